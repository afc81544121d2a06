/*
 * Lets the user pick a state and an include/exclude choice for a battery-saver condition, then
 * hands them back to the calling activity. onCreate binds both spinners, defaults include/exclude
 * to position 1, then populateFromIntent overwrites both from the "itemFields" map when the caller
 * sends an update flag and a hash. On validation the three builders read the current spinner
 * positions, and their output goes into a RESULT_OK intent with the received hash and flag. The
 * spinners must be bound before populateFromIntent or any builder runs.
 */
package com.zendeno.nfctools;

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

public class ConditionBatterySaverActivity extends BasePermissionActivity {

    // Local variables
    private Spinner stateSpinner = null;
	private Spinner incExcSpinner = null;

	// Intent vars
	private boolean isUpdate = false;
	/**
	 * Stays null when the caller sends no hash; it is returned unchanged in the result.
	 */
	private String itemHash = null;

	// Permissions
	private static final int taskType = TaskType.TASK_COND_IS_BATTERY_SAVER.id;

	// Does the intent have optional parameters ?
    private void populateFromIntent() {

        Intent intent = getIntent();

		this.isUpdate = intent.getBooleanExtra("itemUpdate", false);
		this.itemHash = intent.getStringExtra("itemHash");

		// Without both the update flag and a hash, the spinners keep the selections set in
		// onCreate.
		if (this.isUpdate && this.itemHash != null) {

			// Get Fields map
            HashMap<String, String> fieldsMap = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
			if (fieldsMap != null) {

				// Populate fields
				TextFieldUtils.setValue(stateSpinner, fieldsMap.get("field1"));
				// These keys match those written by buildFieldsMap, so a saved item reopens with
				// its stored positions.
				TextFieldUtils.setValue(incExcSpinner, fieldsMap.get("field2"));

			}

		}
    }

	private HashMap<String, String> buildFieldsMap() {
		HashMap<String, String> fieldsMap = new HashMap<String, String>();
		// Positions are stored as decimal strings, e.g. state 2 with include gives
		// {"field1":"2","field2":"1"}.
		fieldsMap.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
		fieldsMap.put("field2", String.valueOf(incExcSpinner.getSelectedItemPosition()));
		return fieldsMap;
	}

	private String buildItemTask() {
        String selectedItemString;
        // Build message template depending on the selected elements
        String myItem = String.valueOf(stateSpinner.getSelectedItemPosition()) + String.valueOf(incExcSpinner.getSelectedItemPosition());
        selectedItemString = Conversions.encode(myItem);
        return selectedItemString;
	}

	private String buildDescription() {

		String strFieldDesc;

		// Get element for Exclude state
		String isIncludeElement = getString(R.string.cond_desc_exclude);

		String[] stateChoiceElements = getResources().getStringArray(R.array.states_cond_arrays);
		// Only position 1 selects the include text; any other position keeps exclude.
		if (incExcSpinner.getSelectedItemPosition() == 1)
			isIncludeElement = this.getString(R.string.cond_desc_include);

		// The state position indexes states_cond_arrays, so that array needs an entry for every
		// state spinner position.
		strFieldDesc = stateChoiceElements[stateSpinner.getSelectedItemPosition()] + " : " + isIncludeElement;

		return strFieldDesc;

	}

    @Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	// Button listener
    public void onCancelButtonClick(View v) {
    	setResult(RESULT_CANCELED, null);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
        // Standard creation tasks
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_cond_battery_saver);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Set up the toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(toolbar);

		// Get local variables from UI
		stateSpinner = (Spinner)findViewById(R.id.state_spinner);
		incExcSpinner = (Spinner)findViewById(R.id.myIncExcSpinner);
		// Selecting include here gives new items a default, and populateFromIntent runs afterwards
		// so saved values win.
		incExcSpinner.setSelection(1);

		// Take into account intent fields
		populateFromIntent();

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's back arrow behaves like the back button, including the slide
                // animation.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onResume() {
		super.onResume();
        // The warning is shown on every resume, not just on creation, so it reappears when the
        // user returns to this screen.
        showPermissionWarning(taskType);
    }

	// Validation button listener
	public void onValidateButtonClick(View v) {

		// Build result message
		Intent result = new Intent();
		result.putExtra("requestMode", 2);
		result.putExtra("requestType", ConditionBatterySaverActivity.taskType);
		result.putExtra("itemTask", buildItemTask());
		result.putExtra("itemDescription", buildDescription());
		// The hash and flag go back exactly as received, so the caller can match the result to the
		// item being edited.
		result.putExtra("itemHash", itemHash);
		result.putExtra("itemUpdate", isUpdate);
		result.putExtra("itemFields", buildFieldsMap());

		// Send result message
		setResult(RESULT_OK, result);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

	}

}
