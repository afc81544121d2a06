/*
 * Shared editor for conditions built from one text value and an include/exclude spinner. The
 * constructor fixes the task type and the layout. onCreate inflates that layout, defaults the
 * spinner to include and restores saved fields, and a variable picked in the chooser reaches the
 * field through onVariableSelected. On validate, checkValue decides whether to save, and
 * buildValue then feeds both the task string and the description. Subclasses can override
 * checkValue, buildValue and onVariableSelected, and the static insertVariable is also used by
 * VarEqualConditionActivity.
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

import java.util.HashMap;

/**
 * @brief Base of the condition editors made of one text value (R.id.myText) and the
 * include/exclude choice (R.id.myIncExcSpinner). The task value is "value|selection"
 * (0: exclude ; 1: include).
 */
public abstract class TextConditionActivity extends BasePermissionActivity
{
	/**
	 * The task ID
	 */
	private final int requestType;

	/**
	 * Layout shown by the editor.
	 */
	private final int layoutId;

	/**
	 * Spinner field used to save the "included or excluded" selection.
	 */
	protected Spinner includeExcludeSpinner;

	/**
	 * Text field with the value to check.
	 */
	protected EditText valueInput;

	/**
	 * Set from the launching intent and returned unchanged on validate, so the caller can tell a
	 * new item from an edited one.
	 */
	private boolean updating = false;
	/**
	 * When null, restoreFields restores nothing even if the update flag is set.
	 */
	private String itemHash = null;

	/**
	 * layoutId must contain R.id.myText and R.id.myIncExcSpinner, because onCreate looks up both
	 * and uses them straight away.
	 */
	protected TextConditionActivity(int requestType, int layoutId)
	{
		this.requestType = requestType;
		this.layoutId = layoutId;
	}

	//==============================================================================================

	/**
	 * Restores the field values when an existing item is edited.
	 */
	private void restoreFields()
	{
		Intent intentData = getIntent();
		this.updating = intentData.getBooleanExtra("itemUpdate", false);
		this.itemHash = intentData.getStringExtra("itemHash");

		if (this.updating && (this.itemHash != null)) // Update mode
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> fields =
					(HashMap<String, String>)intentData.getSerializableExtra("itemFields");
			if (fields != null)
			{
				// field1 is the raw text and field2 the spinner position as text, the keys that
				// buildFields writes.
				TextFieldUtils.setValue(this.valueInput,            fields.get("field1"));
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
		fields.put("field1", this.valueInput.getText().toString());
		// The position is stored as text, for example "1" for include, which restoreFields gives
		// back to the spinner.
		fields.put("field2", String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition()));
		return fields;
	}

	/**
	 * The value part of the task, as typed. Subclasses change it where the runner expects another
	 * form.
	 */
	protected String buildValue()
	{
		// checkValue runs on the raw text, not on this result, so a subclass that changes the
		// value here has to keep "|" out of it.
		return this.valueInput.getText().toString();
	}

	/**
	 * Builds the task value: "value|selection" (0: exclude ; 1: include)
	 */
	private String buildTask()
	{
		// For example, the value "Home" with include selected gives "Home|1"; exclude would give
		// "Home|0".
		return buildValue() + "|" + String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition());
	}

	/**
	 * Builds the description shown for the task.
	 */
	private String buildDescription()
	{
		// 0: exclude ; 1: include
		String includeExclude = getString(R.string.cond_desc_exclude);
		if (this.includeExcludeSpinner.getSelectedItemPosition() == 1)
			includeExclude = getString(R.string.cond_desc_include);

		// For example, "Home" followed by " : " and the include label when position 1 is selected;
		// any other position shows the exclude label.
		return buildValue() + " : " + includeExclude;
	}

	/**
	 * Checks the typed value.
	 *
	 * @param value The text of the value field
	 * @return The message to show, or 0 when the value can be saved
	 */
	protected int checkValue(String value)
	{
		if (value.isEmpty())
			return R.string.err_some_fields_are_empty;
		// The runner splits the task on "|", so a value holding one would never match.
		if (value.contains("|"))
			return R.string.err_some_fields_are_incorrect;
		return 0;
	}

	/**
	 * Replaces the value with a picked one and moves the cursor to its end.
	 */
	protected void setValueText(String value)
	{
		this.valueInput.setText(value);
		this.valueInput.setSelection(this.valueInput.length());
	}

	/**
	 * Inserts the variable returned by ChooseVarsActivity into the value field.
	 *
	 * @param value          The variable, e.g. "{VAR_NAME}" or "{BATTERY}"
	 * @param cursorPosition Cursor position when the chooser was opened, -1 to append
	 */
	protected void onVariableSelected(String value, int cursorPosition)
	{
		// The default inserts at the cursor position the chooser sent back, or appends when that
		// position is -1.
		insertVariable(this.valueInput, value, cursorPosition);
	}

	/**
	 * Inserts a variable at the cursor position the chooser was opened with, or appends it when
	 * the position is -1, then moves the cursor after it.
	 */
	static void insertVariable(EditText field, String value, int cursorPosition)
	{
		// For example, the field "Level: %" with position 7 and value "{BATTERY}" becomes "Level:
		// {BATTERY}%", with the cursor at 7 + 9 = 16.
		if (cursorPosition != -1)
		{
			StringBuffer text = new StringBuffer(field.getText().toString());
			field.setText(text.insert(cursorPosition, value).toString());
			field.setSelection(cursorPosition + value.length());
		}
		else
		{
			// -1 is what onActivityResult passes when the chooser sent no position.
			field.setText(field.getText().toString() + value);
			field.setSelection(field.length());
		}
	}

	//==============================================================================================

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only the variable chooser answers with a target field; the other pickers are handled by
		// the subclasses.
		if ((resultCode == RESULT_OK) && (data != null) && "field1".equals(data.getStringExtra("kTargetField")))
		{
			String resultValue = data.getStringExtra("kResultValue");
			// A missing or empty value leaves the field unchanged.
			if ((resultValue != null) && !resultValue.isEmpty())
				onVariableSelected(resultValue, data.getIntExtra("kSelectionField", -1));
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
		// The subclass's layout must be set before the view lookups below.
		setContentView(this.layoutId);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);

		this.valueInput = (EditText) findViewById(R.id.myText);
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
		showPermissionWarning(this.requestType);
	}

	/**
	 * Opens the variable chooser for the value field.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onSelectVarsButtonClick1(View v)
	{
		Intent intent = new Intent(this, ChooseVarsActivity.class);
		// field1 is the key that onActivityResult looks for before taking the result into the
		// value field.
		intent.putExtra("kTargetField", "field1");
		// Sent so the chooser can return it and the variable lands at the cursor rather than at
		// the end.
		intent.putExtra("kSelectionField", this.valueInput.getSelectionStart());
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * Validate button. Save the configuration and exit the activity.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onValidateButtonClick(View v)
	{
		// The raw text is checked first; buildTask and buildDescription run only when the check
		// returns 0.
		int error = checkValue(this.valueInput.getText().toString());
		if (error == 0)
		{
			Intent it = new Intent();
			it.putExtra("requestMode", 2);
			it.putExtra("requestType", this.requestType);
			it.putExtra("itemTask", buildTask());
			it.putExtra("itemDescription", buildDescription());
			// Sent back as received, so the caller can tell an edit from a new item.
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
			DialogUtils.showMessage(this, getString(error));
		}
	}
}
