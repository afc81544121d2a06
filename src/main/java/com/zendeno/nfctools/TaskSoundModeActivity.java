/*
 * Lets the user pick a sound-mode option from a spinner and hands the choice back to the calling
 * screen as a task result. onCreate loads the layout, applies the configured orientation, installs
 * the toolbar and then calls loadItem, which restores an earlier choice when the launch intent
 * marks this as an update. onValidateButtonClick packs the spinner position, a matching
 * description, the item hash, the update flag and the buildFields map into a RESULT_OK intent.
 * Cancel, back and the toolbar arrow close the screen with the same slide-right animation.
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

public class TaskSoundModeActivity extends BasePermissionActivity {

	// Task type
	private static final int taskType = TaskType.TASK_SOUND_MODE.id;

	// Items
	private Spinner stateSpinner;
	/**
	 * Read from the launch intent by loadItem and sent back as "itemUpdate", so the caller can
	 * tell an edit from a new task.
	 */
	private boolean isUpdate = false;
	/**
	 * Stays null for a new task; returned unchanged as "itemHash" so the caller can find the item
	 * being edited.
	 */
	private String itemHash = null;


	private void loadItem() {
		// Retrieve values to update the selected item
		Intent lastIntent = getIntent();
		isUpdate = lastIntent.getBooleanExtra("itemUpdate", false);
		itemHash = lastIntent.getStringExtra("itemHash");
		// Both are required: the flag without a hash, or a hash without the flag, leaves the
		// spinner at its layout default.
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
		// The position is stored as text so that loadItem can pass the same value back to
		// setValue when the item is edited.
		fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
		return fields;
	}

	@Override
	public void onBackPressed() {
		// The transition is overridden after super has finished the activity, so this slide
		// replaces the default exit animation.
		super.onBackPressed();
		// Animation
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	public void onCancelButtonClick(View v) {
		// Set result
		setResult(Activity.RESULT_CANCELED, null);
		// The result must be set before finish so that it is delivered to the caller.
		finish();
		// Animation
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_sound_mode);

		//LOCKED ORIENTATION CHECK
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Set the toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		// The navigation icon reaches onOptionsItemSelected as android.R.id.home once the toolbar
		// is the action bar.
		toolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(toolbar);

		// Init the items
		stateSpinner = (Spinner) findViewById(R.id.state_spinner);

		// Load existing item (if exists)
		loadItem();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar arrow takes the same path as the system back key, animation included.
		if (id == android.R.id.home) {
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume, not only on creation, so the warning check runs again whenever
		// the screen returns to the foreground.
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
			// The task value is the position as text, e.g. "1" when the second spinner entry is
			// selected.
			returnIntent.putExtra("itemTask", state);
			String resultDescription = "";
			// Positions 0 to 5 each map to a fixed description string; any other position leaves
			// the description as the empty string.
			switch (stateSpinner.getSelectedItemPosition()) {
				case 0:
					resultDescription = getString(R.string.profile_mute);
					break;
				case 1:
					resultDescription = getString(R.string.profile_vibrate);
					break;
				case 2:
					resultDescription = getString(R.string.profile_normal);
					break;
				case 3:
					resultDescription = getString(R.string.profile_toggle_normal_mute);
					break;
				case 4:
					resultDescription = getString(R.string.profile_toggle_normal_vibrate);
					break;
				case 5:
					resultDescription = getString(R.string.profile_toggle_vibrate_mute);
					break;
			}
			returnIntent.putExtra("itemDescription", resultDescription);
			returnIntent.putExtra("itemHash", itemHash);
			returnIntent.putExtra("itemUpdate", isUpdate);
			// The same position goes under "field1", which loadItem reads back when this item is
			// opened again for editing.
			returnIntent.putExtra("itemFields", buildFields());
			// Set result
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			// Animation
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else {
			DialogUtils.showMessage(TaskSoundModeActivity.this, getString(R.string.err_some_fields_are_incorrect));
		}
	}
}
