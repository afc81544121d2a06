/*
 * Lets the user pick a speaker state from a spinner and returns that choice to the calling screen
 * as a task result. onCreate loads the layout, applies the configured orientation and toolbar,
 * then loadItem restores the spinner from "field1" of "itemFields" when the intent carries both
 * the update flag and an item hash. onValidateButtonClick sends back the selected position, its
 * description from a string array, the hash, the update flag and the buildFields map with
 * RESULT_OK. Cancel returns RESULT_CANCELED with no data.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskSpeakerStateActivity extends BasePermissionActivity {

	// Task type
	private static final int taskType = TaskType.TASK_SPEAKER_PHONE.id;

	// Items
	private Spinner stateSpinner;
	/**
	 * Filled by loadItem and echoed as "itemUpdate" so the caller knows whether to replace an item
	 * or add one.
	 */
	private boolean isUpdate = false;
	/**
	 * Null unless an existing item is being edited; passed back as "itemHash".
	 */
	private String itemHash = null;


	private void loadItem() {
		// Retrieve values to update the selected item
		Intent lastIntent = getIntent();
		isUpdate = lastIntent.getBooleanExtra("itemUpdate", false);
		itemHash = lastIntent.getStringExtra("itemHash");
		// Without both the flag and the hash the spinner keeps its layout default.
		if(isUpdate && itemHash != null) {
			// Get the data
			@SuppressWarnings("unchecked")
			HashMap<String, String> items = (HashMap<String, String>) lastIntent.getSerializableExtra("itemFields");
			if(items != null) {
				// Set the values
				TextFieldUtils.setValue(this.stateSpinner, items.get("field1"));
			}
		}
	}

	private HashMap<String,String> buildFields() {
		// Build the fields HashMap
		HashMap<String,String> fields = new HashMap<>();
		// Stored as text so that loadItem can pass it back to setValue on edit.
		fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
		return fields;
	}

	@Override
	public void onBackPressed() {
		// Overriding the transition after super has finished the activity swaps in the slide-right
		// exit.
		super.onBackPressed();
		// Animation
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	public void onCancelButtonClick(View v) {
		// Set result
		setResult(Activity.RESULT_CANCELED, null);
		// setResult comes before finish so the cancel result reaches the caller.
		finish();
		// Animation
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_speaker_state);

		//LOCKED ORIENTATION CHECK
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Set the toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbar.setNavigationIcon(R.drawable.arrow_back_white);
		// After this the navigation arrow is reported as android.R.id.home.
		setSupportActionBar(toolbar);

		// Init the items
		stateSpinner = (Spinner) findViewById(R.id.state_spinner);

		// Load existing item (if exists)
		loadItem();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The arrow is routed through onBackPressed so it closes the screen with the same
			// animation as the back key.
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so the warning check is repeated whenever the screen comes back.
		this.showPermissionWarning(taskType);
	}

	public void onValidateButtonClick(View v) {
		// Get the spinner value
		String state = String.valueOf(stateSpinner.getSelectedItemPosition());
		// Verify if the spinner value
		if (!state.isEmpty()) {
			// Set intent
			Intent returnIntent = new Intent();
			returnIntent.putExtra("requestMode", 2);
			returnIntent.putExtra("requestType", taskType);
			returnIntent.putExtra("itemTask", state);
			// The position indexes state_arrays directly, so that array must list descriptions in
			// the spinner's order; position 1, for example, takes the array's second string.
			returnIntent.putExtra("itemDescription", getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
			returnIntent.putExtra("itemHash", itemHash);
			returnIntent.putExtra("itemUpdate", isUpdate);
			// "field1" holds the same position text that loadItem later restores.
			returnIntent.putExtra("itemFields", buildFields());
			// Set result
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			// Animation
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else {
			DialogUtils.showMessage(TaskSpeakerStateActivity.this, getString(R.string.err_some_fields_are_incorrect));
		}
	}
}
