package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.Calendar;
import java.util.HashMap;

/**
 * @brief Task activity: Condition "check year"
 */
public class TaskCondYearActivity extends BasePermissionActivity
{
	/**
	 * The task ID
	 */
	private static final int requestType = TaskType.TASK_COND_IS_YEAR.id;

	/**
	 * Spinner field used to save the "included or excluded" selection.
	 */
	private Spinner includeExcludeSpinner;

	/**
	 * Text field with the value to check.
	 */
	private EditText yearInput;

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
		this.itemHash = intentData.getStringExtra("itemHash");

		// Update mode needs both the flag and a hash; otherwise the fields keep their defaults
		// (include, empty year).
		if (this.updating && (this.itemHash != null)) // Update mode
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> fields =
					(HashMap<String, String>)intentData.getSerializableExtra("itemFields");
			if (fields != null)
			{
				TextFieldUtils.setValue(this.yearInput,       fields.get("field1"));
				// field2 holds the spinner position as a string, the same value buildFields
				// writes.
				TextFieldUtils.setValue(this.includeExcludeSpinner, fields.get("field2"));
			}
		}
	}

	/**
	 * Collects the field values so they can be restored when editing
	 */
	private HashMap<String, String> buildFields()
	{
		HashMap<String, String> fields = new HashMap<>();
		fields.put("field1", this.yearInput.getText().toString());
		// Saved as a position index, so reordering the spinner entries changes what saved items
		// restore to.
		fields.put("field2", String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition()));
		return fields;
	}

	/**
	 * Builds the task value: "year|selection" (0: exclude ; 1: include)
	 */
	private String buildTask()
	{
		// The year is only checked for being non-empty, so it is passed as typed. Example: year
		// "2024" with "include" selected gives "2024|1".
		return ""
				+ this.yearInput.getText().toString()
				+ "|" + String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition())
		;
	}

	/**
	 * Builds the description shown for the task.
	 */
	private String buildDescription()
	{
		String tmp = "";

		// 0: exclude ; 1: include
		String includeExclude = getString(R.string.cond_desc_exclude);
		// Any position other than 1 is described as "exclude", matching the 0/1 coding in
		// buildTask.
		if (this.includeExcludeSpinner.getSelectedItemPosition() == 1)
			includeExclude = getString(R.string.cond_desc_include);

		tmp += this.yearInput.getText().toString();
		tmp += " : " + includeExclude;

		return tmp;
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
		setContentView(R.layout.task_cond_year);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);

		this.yearInput = (EditText) findViewById(R.id.myText);
		this.includeExcludeSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);

		// Default selection: include
		this.includeExcludeSpinner.setSelection(1);

		// Display the current year as a hint
		this.yearInput.setHint(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));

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
		int id = item.getItemId();
		if (id == android.R.id.home)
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
		// Runs on every resume, not only when the activity is created.
		showPermissionWarning(requestType);
	}

	/**
	 * Validate button. Save the configuration and exit the activity.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onValidateButtonClick(View v)
	{
		// If the year is not empty
		if (! this.yearInput.getText().toString().isEmpty())
		{
			Intent it = new Intent();
			it.putExtra("requestMode", 2);
			it.putExtra("requestType", requestType);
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
			DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
		}
	}
}
