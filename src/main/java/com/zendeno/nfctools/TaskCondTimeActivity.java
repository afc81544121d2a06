/*
 * Lets the user pick a start time, an end time and an include or exclude choice for the time-range
 * condition, then returns them to the calling screen. onCreate binds the views, forces 24-hour
 * pickers, sets include as the default and then restores a saved item. On validate, buildTask,
 * buildDescription and buildFields all read the same three views, so the stored value, the label
 * and the restorable fields always agree. The hash and update flag read in restoreFields are kept
 * in fields and sent back unchanged.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;
import java.util.Locale;

/**
 * @brief Task activity: Condition "check time range"
 */
public class TaskCondTimeActivity extends BasePermissionActivity
{
	/**
	 * The task ID
	 */
	private static final int requestType = TaskType.TASK_COND_TIME.id;

	/**
	 * Spinner field used to save the "included or excluded" selection.
	 */
	private Spinner includeExcludeSpinner;

	/**
	 * Start and end of the range. The end may be before the start: the range then goes past
	 * midnight.
	 */
	private TimePicker startPicker;
	private TimePicker endPicker;

	/**
	 * Set from the launching intent and returned unchanged on validate, so the caller can tell a
	 * new item from an edited one.
	 */
	private boolean updating = false;
	private String itemHash = null;

	//==============================================================================================

	/**
	 * Restores the field values when an existing item is edited.
	 */
	private void restoreFields()
	{
		Intent intentData = getIntent();
		// A missing extra counts as a new item.
		this.updating = intentData.getBooleanExtra("itemUpdate", false);
		this.itemHash = intentData.getStringExtra("itemHash");

		// Both the flag and a hash are needed; a flag without a hash leaves the defaults set in
		// onCreate in place.
		if (this.updating && (this.itemHash != null)) // Update mode
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> fields =
					(HashMap<String, String>)intentData.getSerializableExtra("itemFields");
			if (fields != null)
			{
				// field1 to field4 hold the hour and minute as decimal text, so a 22:00 start is
				// restored from "22" and "0".
				TextFieldUtils.setValue(this.startPicker, fields.get("field1"), fields.get("field2"));
				TextFieldUtils.setValue(this.endPicker,   fields.get("field3"), fields.get("field4"));
				TextFieldUtils.setValue(this.includeExcludeSpinner, fields.get("field5"));
			}
		}
	}

	/**
	 * Collects the field values so they can be restored when editing
	 */
	private HashMap<String, String> buildFields()
	{
		HashMap<String, String> fields = new HashMap<>();
		// Stored unpadded, e.g. 6:05 gives field1 "6" and field2 "5"; only the task value pads.
		fields.put("field1", String.valueOf(this.startPicker.getCurrentHour()));
		fields.put("field2", String.valueOf(this.startPicker.getCurrentMinute()));
		fields.put("field3", String.valueOf(this.endPicker.getCurrentHour()));
		fields.put("field4", String.valueOf(this.endPicker.getCurrentMinute()));
		// The raw position, the same number the task value ends with.
		fields.put("field5", String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition()));
		return fields;
	}

	/**
	 * A picker's time as "HH:mm", the form the runner parses.
	 */
	private static String formatTime(TimePicker picker)
	{
		// Locale.US keeps ASCII digits whatever the device locale, and %02d pads, so 6:05 becomes
		// "06:05".
		return String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
	}

	/**
	 * Builds the task value: "HH:mm|HH:mm|selection" (0: exclude ; 1: include), e.g.
	 * "22:00|06:30|1".
	 */
	private String buildTask()
	{
		return formatTime(this.startPicker)
				+ "|" + formatTime(this.endPicker)
				+ "|" + String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition());
	}

	/**
	 * Builds the description shown for the task.
	 */
	private String buildDescription()
	{
		// 0: exclude ; 1: include
		String includeExclude = getString(R.string.cond_desc_exclude);
		// Any position other than 1 is described as exclude.
		if (this.includeExcludeSpinner.getSelectedItemPosition() == 1)
			includeExclude = getString(R.string.cond_desc_include);

		// E.g. "22:00 - 06:30 : " followed by the include text.
		return formatTime(this.startPicker) + " - " + formatTime(this.endPicker) + " : " + includeExclude;
	}

	//==============================================================================================

	/**
	 * Back button.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Cancel button. Exit the activity.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onCancelButtonClick(View v)
	{
		setResult(RESULT_CANCELED, null);
		finish();
		// Set after finish so the screen slides out to the right.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * onCreate method. The activity is being created.
	 *
	 * @param savedInstanceState Activity State
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_cond_time);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);

		this.startPicker = (TimePicker) findViewById(R.id.myTimePicker1);
		this.endPicker = (TimePicker) findViewById(R.id.myTimePicker2);
		this.includeExcludeSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);

		// 24-hour mode keeps getCurrentHour in 0..23, the form that is stored.
		this.startPicker.setIs24HourView(true);
		this.endPicker.setIs24HourView(true);

		// Default selection: include
		this.includeExcludeSpinner.setSelection(1);

		// Runs after the default selection is set, so restored values replace it when editing.
		restoreFields();
	}

	/**
	 * Callback to handle click events on the action bar.
	 *
	 * @param item Item clicked
	 * @return true if the event was handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every return to the screen, not only on creation.
		showPermissionWarning(requestType);
	}

	/**
	 * Validate button. Save the configuration and exit the activity. Both pickers always hold a
	 * time, so there is nothing to refuse.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onValidateButtonClick(View v)
	{
		Intent it = new Intent();
		// These result keys are the same ones the other task editors in this package return.
		it.putExtra("requestMode", 2);
		it.putExtra("requestType", requestType);
		it.putExtra("itemTask", buildTask());
		it.putExtra("itemDescription", buildDescription());
		// Null for a new item.
		it.putExtra("itemHash", this.itemHash);
		it.putExtra("itemUpdate", this.updating);
		// The fields map goes with the result so a later edit can reopen this screen with the same
		// picks.
		it.putExtra("itemFields", buildFields());
		setResult(RESULT_OK, it);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
