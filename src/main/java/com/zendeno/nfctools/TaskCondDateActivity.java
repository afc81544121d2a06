/*
 * Editor for a condition that checks whether the current date falls inside a range. onCreate binds
 * two date pickers and an include/exclude spinner, defaults the spinner to include, then
 * restoreFields refills all three for an edited item. Dates pass through formatDate and setDate as
 * zero-padded "yyyy-MM-dd" text. That text is the task value, the saved fields and the basis of
 * the order check on validate. onValidateButtonClick accepts a range whose end is not before its
 * start and returns task, description and fields with the item's hash and update flag.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;
import java.util.Locale;

/**
 * @brief Task activity: Condition "check date range"
 */
public class TaskCondDateActivity extends BasePermissionActivity
{
	/**
	 * The task ID
	 */
	private static final int requestType = TaskType.TASK_COND_IS_DATE.id;

	/**
	 * Spinner field used to save the "included or excluded" selection.
	 */
	private Spinner includeExcludeSpinner;

	/**
	 * First and last day of the range, both included.
	 */
	private DatePicker startPicker;
	private DatePicker endPicker;

	/**
	 * Set from the launching intent and returned unchanged on validate, so the caller can tell a
	 * new item from an edited one.
	 */
	private boolean updating = false;
	private String itemHash = null;

	//==============================================================================================

	/**
	 * Sets a picker from a stored "yyyy-MM-dd" date; anything else leaves it on today.
	 */
	private static void setDate(DatePicker picker, String date)
	{
		if (date == null)
			return;

		String[] parts = date.split("-");
		// Text that does not split into three dash-separated parts is ignored; a non-numeric part
		// is caught below.
		if (parts.length == 3)
		{
			try
			{
				// Stored months run 1..12 while DatePicker months run 0..11, so a stored "03"
				// becomes month index 2; formatDate adds the 1 back.
				picker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
						Integer.parseInt(parts[2]));
			}
			catch (NumberFormatException e)
			{
				// Keep today
			}
		}
	}

	/**
	 * A picker's date as "yyyy-MM-dd", the form the runner parses.
	 */
	private static String formatDate(DatePicker picker)
	{
		// Zero padding with four-digit years makes text order equal date order, which
		// onValidateButtonClick relies on. Locale.US keeps the digits ASCII whatever the device
		// language.
		return String.format(Locale.US, "%04d-%02d-%02d",
				picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
	}

	/**
	 * Restores the field values when an existing item is edited.
	 */
	private void restoreFields()
	{
		Intent intentData = getIntent();
		this.updating = intentData.getBooleanExtra("itemUpdate", false);
		// Read even for a new item, because onValidateButtonClick sends both back unchanged.
		this.itemHash = intentData.getStringExtra("itemHash");

		if (this.updating && (this.itemHash != null)) // Update mode
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> fields =
					(HashMap<String, String>)intentData.getSerializableExtra("itemFields");
			if (fields != null)
			{
				setDate(this.startPicker, fields.get("field1"));
				setDate(this.endPicker,   fields.get("field2"));
				// field3 holds the spinner position as text, written by buildFields.
				TextFieldUtils.setValue(this.includeExcludeSpinner, fields.get("field3"));
			}
		}
	}

	/**
	 * Collects the field values so they can be restored when editing
	 */
	private HashMap<String, String> buildFields()
	{
		HashMap<String, String> fields = new HashMap<>();
		fields.put("field1", formatDate(this.startPicker));
		fields.put("field2", formatDate(this.endPicker));
		// The position is stored, not the shown label, so restoring works in any language.
		fields.put("field3", String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition()));
		return fields;
	}

	/**
	 * Builds the task value: "yyyy-MM-dd|yyyy-MM-dd|selection" (0: exclude ; 1: include)
	 */
	private String buildTask()
	{
		// Start, end and selection are joined by "|"; with include selected, the task ends in
		// "|1".
		return formatDate(this.startPicker)
				+ "|" + formatDate(this.endPicker)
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

		// The dates appear in the same yyyy-MM-dd form as the task, not in the device's date
		// format.
		return formatDate(this.startPicker) + " - " + formatDate(this.endPicker) + " : " + includeExclude;
	}

	//==============================================================================================

	/**
	 * Back button.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The slide-right animation after super replaces the default exit transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Cancel button. Exit the activity.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onCancelButtonClick(View v)
	{
		// No data is returned, so the caller receives no task.
		setResult(RESULT_CANCELED, null);
		finish();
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
		setContentView(R.layout.task_cond_date);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);

		// Both pickers start on today, which setDate keeps when a stored date is missing or
		// malformed.
		this.startPicker = (DatePicker) findViewById(R.id.myDatePicker1);
		this.endPicker = (DatePicker) findViewById(R.id.myDatePicker2);
		this.includeExcludeSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);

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
			// The home arrow reuses onBackPressed for the same animation.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Checked on every resume with this condition's task type.
		showPermissionWarning(requestType);
	}

	/**
	 * Validate button. Save the configuration and exit the activity.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onValidateButtonClick(View v)
	{
		// The range must not end before it starts; "yyyy-MM-dd" texts sort as the dates do.
		if (formatDate(this.startPicker).compareTo(formatDate(this.endPicker)) <= 0)
		{
			// Reached when start is on or before end, so a single-day range with equal dates is
			// accepted.
			Intent it = new Intent();
			it.putExtra("requestMode", 2);
			it.putExtra("requestType", requestType);
			// The same formatted dates feed the task, the description and the fields.
			it.putExtra("itemTask", buildTask());
			it.putExtra("itemDescription", buildDescription());
			it.putExtra("itemHash", this.itemHash);
			it.putExtra("itemUpdate", this.updating);
			it.putExtra("itemFields", buildFields());
			setResult(RESULT_OK, it);
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		// Otherwise, display a message
		else
		{
			// The screen stays open so the user can correct the dates.
			DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
		}
	}
}
