/*
 * Lets the user pick a state from a spinner and hands it back to the calling activity as a trigger
 * definition in the result intent. onCreate inflates the layout, applies the orientation from
 * CoreSettings, sets up the toolbar and binds the spinner before calling loadItemFields. In update
 * mode, loadItemFields restores the saved spinner position from the "itemFields" extra.
 * onValidateButtonClick returns the selected position as the trigger value, its label from
 * trigger_state_arrays as the description, and the collectFields map for later edits. Cancel, back
 * and Up all close the screen without setting RESULT_OK.
 */
package com.zendeno.droidautomation.triggers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

public class TriggerAirplaneStateActivity extends AppCompatActivity
{
	// Activity result requirement
	private static final int requestType = TriggerType.TRIGGER_AIRPLANE_STATE.typeValue;

	/**
	 * Read from the launching intent in loadItemFields and echoed back in the result, so the
	 * receiver can tell an edit from a new item.
	 */
	private boolean itemUpdate = false;
	/**
	 * Taken from the launching intent; when it is null, saved fields are not restored, and null is
	 * passed back in the result.
	 */
	private String itemHash = null;

	// Layout views
	private Spinner stateSpinner;
	
	/**
     * Load item fields for update process
     */
    private void loadItemFields()
	{		
    	// Get intent values
    	final Intent intent = getIntent();
    	// Saved fields are restored only when both extras are present; otherwise the spinner keeps
    	// its layout default.
    	itemUpdate = intent.getBooleanExtra("itemUpdate", false);
    	itemHash = intent.getStringExtra("itemHash");
    	
    	if (itemUpdate && itemHash != null)
    	{
    		// Unchecked cast: the key names read here must match the ones collectFields writes,
    		// because this map has the same shape as the one returned in the result.
    		final HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
    		
    		if (itemFields != null)
        	{
    			// field1 holds the spinner position as a decimal string, e.g. "2" for the third
    			// entry.
    			TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
        	}    		
    	}
	}
    
    /**
     * Collect informations for saving cal in update mode
     */
    private HashMap<String, String> collectFields()
    {
    	// Only the spinner position is stored, under the same key that loadItemFields reads.
    	HashMap<String, String> fields = new HashMap<String, String>();
    	fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
    	return fields;
    }

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Called after super so that this slide animation replaces the default exit transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	public void onCancelButtonClick(View view)
	{
		// No data is attached, so the receiver gets only the cancel code.
		setResult(Activity.RESULT_CANCELED, null);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trigger_airplane_state);

		// Enable DefaultStatus
		CoreSettings settings = CoreSettings.getInstance();
		// The orientation comes from the shared CoreSettings instance, so every screen follows the
		// same setting.
		this.setRequestedOrientation(settings.getDefaultStatus(getApplicationContext()));
		
		// START - Restore Toolbar
		Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		mActionBarToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(mActionBarToolbar);		
		// END - Restore Toolbar

		// Get Layout view
		stateSpinner = (Spinner) findViewById(R.id.state_spinner);
		
		// Load item fields
		loadItemFields();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		// Respond to the action bar's Up/Home button
			case android.R.id.home:
			{
				// Up is routed through onBackPressed so it uses the same exit animation.
				this.onBackPressed();
				return true;
			}
		}
		// Other menu items are left to the default handling.
		return super.onOptionsItemSelected(item);
	}

	public void onValidateButtonClick(View view)
	{
		// Define vars
		String triggerName;
		String triggerValue;

		// Get field values
		triggerValue = String.valueOf(stateSpinner.getSelectedItemPosition());

		// Check mandatory fields
		if (triggerValue.isEmpty())
		{
			// Shows the error and keeps the screen open without setting a result.
			DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
			return;
		}
		else
		{
			// The spinner position indexes this array, so the spinner's entries must line up with
			// trigger_state_arrays; e.g. position 1 yields options[1] as the description.
			String[] options = getResources().getStringArray(R.array.trigger_state_arrays);
			triggerName = options[stateSpinner.getSelectedItemPosition()];
		}

		// Build intent
		Intent intent = new Intent();
		// The trigger value, its readable label, itemHash and itemUpdate travel together so the
		// receiver can match the result to the item being edited.
		intent.putExtra("requestMode", 1);
		intent.putExtra("requestType", requestType);
		intent.putExtra("itemTrigger", triggerValue);
		intent.putExtra("itemDescription", triggerName);
		intent.putExtra("itemHash", itemHash);
		intent.putExtra("itemUpdate", itemUpdate);
		// This map is what loadItemFields reads back when the screen is reopened for an edit.
		intent.putExtra("itemFields", collectFields());

		// Close activity
		setResult(Activity.RESULT_OK, intent);
		// finish comes before overridePendingTransition so that the animation applies to this
		// activity closing.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
