/*
 * Editor for a condition that checks the day of the week. onCreate binds seven day toggles in
 * Monday-to-Sunday order and an include/exclude spinner defaulted to include, then restoreFields
 * refills them for an edited item. One index order links each toggle to its field key, its digit
 * in the task value and its name in the description. onValidateButtonClick requires at least one
 * day, then returns the encoded task, the description and the fields with the item's hash and
 * update flag.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * @brief Task activity: Condition "check week days"
 */
public class TaskCondDayActivity extends BasePermissionActivity
{
	/**
	 * The task ID
	 */
	private static final int requestType = TaskType.TASK_COND_DAY.id;

	/**
	 * Spinner field used to save the "included or excluded" selection.
	 */
	private Spinner includeExcludeSpinner;

	/**
	 * Monday to Sunday, the bit order of the task value and the field1 to field7 keys.
	 */
	private ToggleButton[] dayToggles;

	/**
	 * Day names, in the order of dayToggles.
	 */
	private static final int[] dayNames = {
			R.string.toggle_monday, R.string.toggle_tuesday, R.string.toggle_wednesday,
			R.string.toggle_thursday, R.string.toggle_friday, R.string.toggle_saturday,
			R.string.toggle_sunday
	};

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
		this.updating = intentData.getBooleanExtra("itemUpdate", false);
		// Read even for a new item, because validate sends both back unchanged.
		this.itemHash = intentData.getStringExtra("itemHash");

		if (this.updating && (this.itemHash != null)) // Update mode
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> fields =
					(HashMap<String, String>)intentData.getSerializableExtra("itemFields");
			if (fields != null)
			{
				// Toggle i is restored from key field(i+1), so Monday is field1 and Sunday field7;
				// field8 holds the spinner position.
				for (int i = 0; i < this.dayToggles.length; i++)
					TextFieldUtils.setValue(this.dayToggles[i], fields.get("field" + (i + 1)));
				TextFieldUtils.setValue(this.includeExcludeSpinner, fields.get("field8"));
			}
		}
	}

	/**
	 * Collects the field values so they can be restored when editing: the days as "true" or
	 * "false", then the include/exclude position.
	 */
	private HashMap<String, String> buildFields()
	{
		HashMap<String, String> fields = new HashMap<>();
		for (int i = 0; i < this.dayToggles.length; i++)
			fields.put("field" + (i + 1), String.valueOf(this.dayToggles[i].isChecked()));
		// The position, not its text, is saved, so restoring does not depend on the language.
		fields.put("field8", String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition()));
		return fields;
	}

	/**
	 * Builds the task value: eight binary digits, Monday to Sunday then the selection
	 * (0: exclude ; 1: include), stored as their decimal number. Example: Monday and Wednesday
	 * with "include" give "10100001", stored as "161".
	 */
	private String buildTask()
	{
		// Seven day digits plus one selection digit always give eight characters, with Monday
		// first.
		String bits = "";
		for (ToggleButton dayToggle : this.dayToggles)
			bits += dayToggle.isChecked() ? "1" : "0";
		// Appended last, so the selection is always the final digit.
		bits += String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition());

		// The whole digit string is passed to Conversions.encode, whose result becomes the stored
		// task value.
		return Conversions.encode(bits);
	}

	/**
	 * Builds the description shown for the task.
	 */
	private String buildDescription()
	{
		String days = "";

		for (int i = 0; i < this.dayToggles.length; i++)
		{
			if (this.dayToggles[i].isChecked())
				days += (days.isEmpty() ? "" : ",") + getString(dayNames[i]);
		}

		// 0: exclude ; 1: include
		String includeExclude = getString(R.string.cond_desc_exclude);
		// Positions other than 1 read as exclude.
		if (this.includeExcludeSpinner.getSelectedItemPosition() == 1)
			includeExclude = getString(R.string.cond_desc_include);

		// Validation requires at least one checked day, so the day list before the colon is never
		// empty when this result is used.
		return days + " : " + includeExclude;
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
		setContentView(R.layout.task_cond_day);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);

		// The order must match dayNames and the field keys, with toggleButton0 as Monday and
		// toggleButton6 as Sunday; reordering would shift saved items by a day.
		this.dayToggles = new ToggleButton[] {
				(ToggleButton) findViewById(R.id.toggleButton0),
				(ToggleButton) findViewById(R.id.toggleButton1),
				(ToggleButton) findViewById(R.id.toggleButton2),
				(ToggleButton) findViewById(R.id.toggleButton3),
				(ToggleButton) findViewById(R.id.toggleButton4),
				(ToggleButton) findViewById(R.id.toggleButton5),
				(ToggleButton) findViewById(R.id.toggleButton6)
		};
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
		boolean oneDayChecked = false;
		for (ToggleButton dayToggle : this.dayToggles)
			oneDayChecked |= dayToggle.isChecked();

		// At least one day must be checked
		if (oneDayChecked)
		{
			Intent it = new Intent();
			it.putExtra("requestMode", 2);
			it.putExtra("requestType", requestType);
			it.putExtra("itemTask", buildTask());
			it.putExtra("itemDescription", buildDescription());
			// Returned as received so the caller can match the edited item.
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
			// With no day checked the screen stays open and nothing is returned.
			DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
		}
	}
}
