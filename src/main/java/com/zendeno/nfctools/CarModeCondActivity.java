/*
 * Lets the user set up a car-mode condition with a state spinner and an include/exclude spinner,
 * and returns the choice to the calling activity. onCreate finds the spinners, defaults
 * include/exclude to position 1, and then calls restoreFields. When the intent has itemUpdate and
 * an itemHash, restoreFields fills the spinners from the itemFields map. Validating puts into one
 * result intent the encoded task code, a description built from the states_cond_arrays labels and
 * the raw positions for a later reload. Cancel and validate finish with the same slide-right
 * animation.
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

public class CarModeCondActivity extends BasePermissionActivity {

	// Fields
	private boolean itemUpdate = false;
	/**
	 * The hash of the item being edited; it stays null for a new item and is passed back in the
	 * result unchanged.
	 */
	private String itemHash = null;
	/**
	 * Task type id for the car-mode condition; it is used in the result and for the permission
	 * warning.
	 */
	private static final int requestType = TaskType.TASK_COND_IS_CAR_MODE.id;
	
	// UI Components
	private Spinner stateSpinner;
	private Spinner incExcSpinner;

	/*************************************************
	 * onCreate
	 *************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.task_cond_car_mode);
		
		// Set interface orientation
		AppConfig flags = AppConfig.getInstance();
		// Screen orientation follows the shared AppConfig setting, read through the application
		// context.
		this.setRequestedOrientation(flags.getScreenOrientation(this.getApplicationContext()));
		
		// Create toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
	    // With the toolbar as the action bar, taps on its arrow reach onOptionsItemSelected as
	    // android.R.id.home.
	    setSupportActionBar(myToolbar);
        
		// Find ui components
        stateSpinner = (Spinner)findViewById(R.id.state_spinner);
        incExcSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);
        // Position 1 maps to the include text in buildDescription, so a new condition starts as
        // include.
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
		// A missing extra reads as false, so a plain launch is treated as a new item.
		itemUpdate = currentIntent.getBooleanExtra("itemUpdate", false);
		itemHash = currentIntent.getStringExtra("itemHash");

		// Restoring needs both the update flag and a hash; if either is missing, the spinner
		// defaults stay.
		if ( itemUpdate == true && itemHash != null )
		{
			// Unchecked cast of the stored map; a missing extra returns null and is skipped below.
			HashMap<String, String> map = (HashMap<String, String>)currentIntent.getSerializableExtra("itemFields");
			
			if ( map != null )
			{
				/*
				 * Uses utility functions to restore state
				 */
				TextFieldUtils.setValue(this.stateSpinner, map.get("field1"));
				// field2 holds the include/exclude position, as written by collectFields.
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
    	
    	/*
    	 * Save fields for later reload
    	 */
    	map.put( "field1", String.valueOf(stateSpinner.getSelectedItemPosition()) );
    	// The include/exclude position is stored under field2 and read back from the same key by
    	// restoreFields.
    	map.put( "field2", String.valueOf(incExcSpinner.getSelectedItemPosition()) );
    	
    	return map;
    }
	
	/*************************************************
	 * buildTaskCode
	 *************************************************/
    private String buildTaskCode()
    {
    	// The task code is state position followed by include/exclude position. For example, state
    	// 0 with include 1 gives "01" before encode.
    	String code = String.valueOf(stateSpinner.getSelectedItemPosition()) + String.valueOf(incExcSpinner.getSelectedItemPosition());
    	// The digit string is passed through Conversions.encode before it is returned as the task
    	// code.
    	return Conversions.encode(code);
    }
	
	/*************************************************
	 * buildDescription
	 *************************************************/
    private String buildDescription()
    {
    	String excludeString = getString(R.string.cond_desc_exclude);
    	String includeString;
    	
    	// This array is indexed by the state spinner position and must have an entry for each
    	// position.
    	String[] stateArray = getResources().getStringArray(R.array.states_cond_arrays);
        
    	// Position 1 selects the include text; any other position falls back to the exclude text.
    	if ( incExcSpinner.getSelectedItemPosition() == 1) {
    		includeString = getString(R.string.cond_desc_include);
		} else {
			includeString = excludeString;
		}
		
    	// For example, state 1 with exclude gives the second array entry, then " : ", then the
    	// exclude text.
    	return stateArray[stateSpinner.getSelectedItemPosition()] + " : " + includeString;
    }
    
	/*************************************************
	 * onBackPressed
	 *************************************************/
	@Override
    public void onBackPressed()
	{
		super.onBackPressed();
		
		// Replaces the default exit animation with a slide to the right, matching the other exits
		// of this screen.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
    
	/*************************************************
	 * onCancelButtonClick
	 *************************************************/
	public void onCancelButtonClick(View view)
	{
		// Send result
		setResult(RESULT_CANCELED, null);
		// The result is set before finish so that the cancel reaches the caller.
		finish();
		
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
	    switch(menuItem.getItemId()) {
	        case android.R.id.home:
	            // The arrow is routed through onBackPressed, so both paths leave the screen the
	            // same way.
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
		i.putExtra("requestType", CarModeCondActivity.requestType);
		i.putExtra("itemTask", buildTaskCode());
		i.putExtra("itemDescription", buildDescription());
		// The hash and update flag are returned unchanged, so the caller knows which item, if any,
		// to replace.
		i.putExtra("itemHash", itemHash);
		i.putExtra("itemUpdate", itemUpdate);
		// The raw positions are sent back so that a later edit can restore them through
		// itemFields.
		i.putExtra("itemFields", collectFields());
		
		setResult(Activity.RESULT_OK, i);
		finish();
		
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The permission warning is checked on each resume for this condition's task type.
		showPermissionWarning(requestType);
	}
}
