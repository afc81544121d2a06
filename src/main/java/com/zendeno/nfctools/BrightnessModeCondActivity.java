/*
 * Lets the user set up a brightness-mode condition with two spinners, one for the state and one
 * for include or exclude, and returns the result to the calling activity. When the intent has
 * itemUpdate set to true and an itemHash, restoreFields puts back the spinner positions from the
 * itemFields map. On validate, the same two positions are packed three ways: a map for a later
 * reload, an encoded task code and a readable description. restoreFields writes into the spinners,
 * so it must run after onCreate has found them.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class BrightnessModeCondActivity extends BasePermissionActivity {

	// Fields
	private boolean itemUpdate = false;
	/**
	 * Identifies the item being edited; it is read from the starting intent and put back into the
	 * result as it was received.
	 */
	private String itemHash = null;
	/**
	 * Task type id for this condition; it goes into the result and also selects the permission
	 * warning shown in onResume.
	 */
	private static final int requestType = TaskType.TASK_COND_IS_BRIGHTNESS_MODE.id;
	
	// UI Components
	private Spinner stateSpinner;
	private Spinner incExcSpinner;
	

	/*************************************************
	 * onCreate
	 *************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.task_cond_brightness_mode);
		
		// Set interface orientation
		AppConfig flags = AppConfig.getInstance();
		// The orientation comes from the shared AppConfig settings, so every condition screen
		// follows the same setting.
		this.setRequestedOrientation(flags.getScreenOrientation(this.getApplicationContext()));
		
		// Create toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
	    // Making the toolbar the action bar is what routes its navigation arrow to
	    // onOptionsItemSelected as android.R.id.home.
	    setSupportActionBar(myToolbar);
        
		// Find ui components
        stateSpinner = (Spinner)findViewById(R.id.state_spinner);
        incExcSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);
        // Position 1 is the include choice in buildDescription, so a new item starts as include;
        // restoreFields may replace it when editing.
        incExcSpinner.setSelection(1);

        // Restore fields
        restoreFields();
	}

	/*************************************************
	 * restoreFields
	 *************************************************/
	@SuppressWarnings("unchecked")
    private void restoreFields()
    {
		Intent currentIntent = getIntent();
		// Defaults to false when the extra is absent, so a new item keeps the spinner defaults.
		itemUpdate = currentIntent.getBooleanExtra("itemUpdate", false);
		itemHash = currentIntent.getStringExtra("itemHash");

		// Both are required; without a hash nothing is restored even if itemUpdate is true.
		if ( itemUpdate == true && itemHash != null )
		{
			// getSerializableExtra gives null when the extra is absent, which the next check
			// covers.
			HashMap<String, String> map = (HashMap<String, String>)currentIntent.getSerializableExtra("itemFields");
			
			if ( map != null )
			{
				// The keys field1 and field2 must match the keys written by collectFields.
				TextFieldUtils.setValue(this.stateSpinner, map.get("field1"));
				TextFieldUtils.setValue(this.incExcSpinner, map.get("field2"));
			}
		}
    }
	
	/*************************************************
	 * collectFields
	 *************************************************/
    private HashMap<String, String> collectFields()
    {
    	HashMap<String, String> map = new HashMap<String, String>();
    	// Positions are stored as decimal strings, for example state 1 becomes "1".
    	map.put( "field1", String.valueOf(stateSpinner.getSelectedItemPosition()) );
    	map.put( "field2", String.valueOf(incExcSpinner.getSelectedItemPosition()) );
    	
    	return map;
    }
	
	/*************************************************
	 * buildTaskCode
	 *************************************************/
    private String buildTaskCode()
    {
    	// The state position is followed by the include/exclude position; for example, state 1
    	// with exclude 0 gives "10" before encoding.
    	String code = String.valueOf(stateSpinner.getSelectedItemPosition()) + String.valueOf(incExcSpinner.getSelectedItemPosition());
    	return Conversions.encode(code);
    }
	
	/*************************************************
	 * buildDescription
	 *************************************************/
    private String buildDescription()
    {
    	String excludeString = getString(R.string.cond_desc_exclude);
    	String includeString;
    	
    	// The state spinner position indexes this array, so the array needs an entry for every
    	// spinner position.
    	String[] stateArray = getResources().getStringArray(R.array.cond_brightness_mode_arrays);
        
    	// Only position 1 gives the include text; any other position gives the exclude text.
    	if ( incExcSpinner.getSelectedItemPosition() == 1) {
    		includeString = getString(R.string.cond_desc_include);
		} else {
			includeString = excludeString;
		}
		
    	// For example, state 0 with include gives the first array entry, then " : ", then the
    	// include text.
    	return stateArray[stateSpinner.getSelectedItemPosition()] + " : " + includeString;
    }
    
	/*************************************************
	 * onBackPressed
	 *************************************************/
	@Override
    public void onBackPressed()
	{
		super.onBackPressed();
		
		// Called after the activity starts finishing, so the slide-right animation replaces the
		// default exit animation.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
    
	/*************************************************
	 * onCancelButtonClick
	 *************************************************/
	public void onCancelButtonClick(View view)
	{
		// Send result
		setResult(RESULT_CANCELED, null);
		// setResult comes before finish so that the caller receives RESULT_CANCELED.
		finish();
		
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
	{
	    // The toolbar arrow goes through onBackPressed, so it leaves with the same animation as
	    // the back key.
	    switch(menuItem.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            return true;

	        default:
	            return super.onOptionsItemSelected(menuItem);
	    }
	}
	
	public void onValidateButtonClick(View view)
	{
		// Validate and send the task
		Intent i = new Intent();
		i.putExtra("requestMode", 2);
		i.putExtra("requestType", BrightnessModeCondActivity.requestType);
		i.putExtra("itemTask", buildTaskCode());
		i.putExtra("itemDescription", buildDescription());
		// itemHash and itemUpdate are sent back unchanged, so the caller can tell a new item from
		// an edited one.
		i.putExtra("itemHash", itemHash);
		i.putExtra("itemUpdate", itemUpdate);
		// This map is what a later edit passes back as itemFields for restoreFields.
		i.putExtra("itemFields", collectFields());
		
		setResult(Activity.RESULT_OK, i);
		finish();
		
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, not only on create, so the warning is checked each time the screen
		// returns to the foreground.
		showPermissionWarning(requestType);
	}
}
