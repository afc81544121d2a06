/*
 * Edits the HTTP status code condition: onCreate binds the URL field, the expected-code field and
 * the include/exclude spinner and selects include by default. restoreFields then overwrites those
 * values from the launching intent when an existing item is edited. The variable chooser is opened
 * through selectVariable, and onActivityResult inserts its answer into the URL field. On validate,
 * the inputs are checked and the results of buildTask, buildDescription and buildFields go into
 * the result intent, together with the unchanged updating flag and item hash.
 */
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

import java.util.HashMap;

/**
 * @brief Task activity: Condition "HTTP status code". The runner requests the address (which may
 * hold variables) and compares the status code of the answer with the expected one.
 */
public class HttpStatusCodeConditionActivity extends BasePermissionActivity
{
	/**
	 * The task ID
	 */
	private static final int requestType = TaskType.TASK_COND_IS_HTTP_STATUS_CODE.id;

	/**
	 * Spinner field used to save the "included or excluded" selection.
	 */
	private Spinner includeExcludeSpinner;

	/**
	 * Address to request, and the expected answer.
	 */
	private EditText urlInput;
	/**
	 * Expected status code; validation accepts only digits here.
	 */
	private EditText valueInput;

	/**
	 * Set from the launching intent and returned unchanged on validate, so the caller can tell a
	 * new item from an edited one.
	 */
	private boolean updating = false;
	/**
	 * Stays null for a new item and is passed back as it is.
	 */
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

		// Both the flag and a hash are needed; an update flag without a hash keeps the defaults
		// set in onCreate.
		if (this.updating && (this.itemHash != null)) // Update mode
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> fields =
					(HashMap<String, String>)intentData.getSerializableExtra("itemFields");
			// A missing map also leaves the defaults in place.
			if (fields != null)
			{
				// Keys must match buildFields: field1 holds the URL, field2 the code and field3
				// the spinner position stored as text.
				TextFieldUtils.setValue(this.urlInput,              fields.get("field1"));
				TextFieldUtils.setValue(this.valueInput,            fields.get("field2"));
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
		// Raw texts and the position as a string, in the layout that restoreFields reads back.
		fields.put("field1", this.urlInput.getText().toString());
		fields.put("field2", this.valueInput.getText().toString());
		fields.put("field3", String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition()));
		return fields;
	}

	/**
	 * Builds the task value: "url|code|selection" (0: exclude ; 1: include), e.g. "http://host/|404|1"
	 */
	private String buildTask()
	{
		return this.urlInput.getText().toString()
				+ "|" + this.valueInput.getText().toString()
				+ "|" + String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition());
	}

	/**
	 * Builds the description shown for the task.
	 */
	private String buildDescription()
	{
		// 0: exclude ; 1: include
		String includeExclude = getString(R.string.cond_desc_exclude);
		// Any position other than 1 reads as exclude.
		if (this.includeExcludeSpinner.getSelectedItemPosition() == 1)
			includeExclude = getString(R.string.cond_desc_include);

		return this.urlInput.getText().toString() + " = " + this.valueInput.getText().toString()
				+ " : " + includeExclude;
	}

	//==============================================================================================

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Answer of the variable chooser: kTargetField tells which field it goes to.
		if ((resultCode == RESULT_OK) && (data != null))
		{
			// The chooser's answer holds the value to insert, the field it was opened for and the
			// cursor position, which is -1 when missing.
			String resultValue = data.getStringExtra("kResultValue");
			String targetField = data.getStringExtra("kTargetField");
			int cursorPosition = data.getIntExtra("kSelectionField", -1);

			// An empty or missing value changes nothing.
			if ((resultValue != null) && !resultValue.isEmpty())
			{
				// Only the URL field takes variables; any other target is ignored.
				if ("field1".equals(targetField))
					TextConditionActivity.insertVariable(this.urlInput, resultValue, cursorPosition);
			}
		}
	}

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
		// Returns a cancel result with no intent.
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
		setContentView(R.layout.task_cond_http_code);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);

		this.urlInput = (EditText) findViewById(R.id.myURIRecord);
		this.valueInput = (EditText) findViewById(R.id.myCode);
		// These ids must exist in task_cond_http_code; a missing one leaves the field null, and
		// the later calls on it fail.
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
		// Runs on every return to the screen, so the warning is checked again each time.
		showPermissionWarning(requestType);
	}

	/**
	 * Opens the variable chooser for a field.
	 */
	private void selectVariable(String targetField, EditText field)
	{
		Intent intent = new Intent(this, ChooseVarsActivity.class);
		intent.putExtra("kTargetField", targetField);
		// The current cursor position is sent along; onActivityResult reads kSelectionField to
		// insert the variable at that point.
		intent.putExtra("kSelectionField", field.getSelectionStart());
		// Request code 1; onActivityResult does not check it, only the result code and the target
		// field.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	public void onSelectVarsButtonClick1(View v)
	{
		selectVariable("field1", this.urlInput);
	}

	/**
	 * Validate button. Save the configuration and exit the activity.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onValidateButtonClick(View v)
	{
		String url = this.urlInput.getText().toString();
		String value = this.valueInput.getText().toString();

		// Emptiness is checked first, so an empty code gets the empty-fields message rather than
		// the incorrect one.
		if (url.isEmpty() || value.isEmpty())
		{
			DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
		}
		// The runner splits the task on "|" and reads the code as an integer
		else if (url.contains("|") || !value.matches("[0-9]+"))
		{
			// matches needs the whole text to be digits: "404" passes, while " 404", "-1" or "40a"
			// land here.
			DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
		}
		else
		{
			Intent it = new Intent();
			// The caller receives requestMode 2, the task id, the task text, its description, the
			// unchanged hash and flag, and the field map.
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
	}
}
