/*
 * Edits a condition that checks a text file for a piece of text, and returns it as the standard
 * task result. onCreate binds the four inputs, sets the include/exclude default and then restores
 * the fields of an item being edited. The file manager and the variable chooser both answer on
 * request code 1, so onActivityResult tells them apart by whether the answer holds
 * kIntentKeySelectedPath. Only a form that passes every check is packed into itemTask, a
 * description and the field1 to field4 map, echoing the incoming hash and update flag.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * @brief Task activity: Condition "text file contains a text". The text may hold variables.
 */
public class FileContentConditionActivity extends BasePermissionActivity
{
	/**
	 * The task ID
	 */
	private static final int requestType = TaskType.TASK_COND_IS_FILE_CONTENT.id;

	/**
	 * Spinner field used to save the "included or excluded" selection.
	 */
	private Spinner includeExcludeSpinner;

	/**
	 * File to read and text to look for.
	 */
	private EditText pathInput;
	/**
	 * Only this field accepts variables, through onSelectVarsButtonClick2 and the target key
	 * field2.
	 */
	private EditText textInput;

	/**
	 * Checked: the case of the text must match.
	 */
	private CheckBox matchCaseCheckBox;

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

		// A restore needs both the update flag and a hash; otherwise the onCreate defaults stay in
		// place.
		if (this.updating && (this.itemHash != null)) // Update mode
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> fields =
					(HashMap<String, String>)intentData.getSerializableExtra("itemFields");
			if (fields != null)
			{
				TextFieldUtils.setValue(this.pathInput,             fields.get("field1"));
				TextFieldUtils.setValue(this.textInput,             fields.get("field2"));
				// field3 and field4 hold the text that buildFields wrote: "true" or "false", and
				// the spinner position such as "1".
				TextFieldUtils.setValue(this.matchCaseCheckBox,  fields.get("field3"));
				TextFieldUtils.setValue(this.includeExcludeSpinner, fields.get("field4"));
			}
		}
	}

	/**
	 * Collects the field values so they can be restored when editing
	 */
	private HashMap<String, String> buildFields()
	{
		// Match case is stored here as "true" or "false", unlike the "1" or "0" used in the task
		// string, so the two formats must not be mixed.
		HashMap<String, String> fields = new HashMap<>();
		fields.put("field1", this.pathInput.getText().toString());
		fields.put("field2", this.textInput.getText().toString());
		fields.put("field3", String.valueOf(this.matchCaseCheckBox.isChecked()));
		fields.put("field4", String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition()));
		return fields;
	}

	/**
	 * Builds the task value: "path|text|match case|selection" (match case: 1 yes, 0 no ;
	 * selection 0: exclude ; 1: include)
	 */
	private String buildTask()
	{
		// For example, path "/notes.txt", text "{DATE}", match case on and include selected give
		// "/notes.txt|{DATE}|1|1".
		return this.pathInput.getText().toString()
				+ "|" + this.textInput.getText().toString()
				+ "|" + (this.matchCaseCheckBox.isChecked() ? "1" : "0")
				+ "|" + String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition());
	}

	/**
	 * Builds the description shown for the task.
	 */
	private String buildDescription()
	{
		// 0: exclude ; 1: include
		String includeExclude = getString(R.string.cond_desc_exclude);
		// Every position other than 1 is described as exclude.
		if (this.includeExcludeSpinner.getSelectedItemPosition() == 1)
			includeExclude = getString(R.string.cond_desc_include);

		// Match case does not appear in the description, only the path, the text and include or
		// exclude.
		return this.pathInput.getText().toString() + " : " + this.textInput.getText().toString()
				+ " : " + includeExclude;
	}

	//==============================================================================================

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled answer or a null intent matches neither branch below, so both fields keep
		// their text.
		super.onActivityResult(requestCode, resultCode, data);

		// Answer of the file manager; an empty path leaves the field as it is.
		if ((resultCode == RESULT_OK) && (data != null) && data.hasExtra("kIntentKeySelectedPath"))
		{
			// An empty path leaves the path field unchanged.
			String selectedPath = data.getStringExtra("kIntentKeySelectedPath");
			if ((selectedPath != null) && !selectedPath.isEmpty())
			{
				this.pathInput.setText(selectedPath);
				// The cursor is moved to the end of the new path.
				this.pathInput.setSelection(selectedPath.length());
			}
		}
		// Answer of the variable chooser: kTargetField tells which field it goes to.
		else if ((resultCode == RESULT_OK) && (data != null))
		{
			// Any other OK answer is taken as the chooser's, and a cursor of -1 comes back when
			// the chooser had none.
			String resultValue = data.getStringExtra("kResultValue");
			String targetField = data.getStringExtra("kTargetField");
			int cursorPosition = data.getIntExtra("kSelectionField", -1);

			if ((resultValue != null) && !resultValue.isEmpty())
			{
				// Only field2 is served, so an answer aimed at any other field is dropped.
				if ("field2".equals(targetField))
					TextConditionActivity.insertVariable(this.textInput, resultValue, cursorPosition);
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
		// Back finishes without a result, so the caller receives RESULT_CANCELED.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Cancel button. Exit the activity.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onCancelButtonClick(View v)
	{
		// An explicit cancel with no data means ChooseTaskActivity, which forwards only OK
		// answers, stays open.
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
		setContentView(R.layout.task_cond_file_content);
		// The orientation comes from the app-wide setting.
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);

		this.pathInput = (EditText) findViewById(R.id.myFilePath);
		this.textInput = (EditText) findViewById(R.id.myText);
		this.matchCaseCheckBox = (CheckBox) findViewById(R.id.myMatchCase);
		// The spinner positions are the stored values, 0 and 1, so the layout's entries must keep
		// that order for buildTask and buildDescription to agree with what the user sees.
		this.includeExcludeSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);

		// The warning is hidden only when the built-in file operations are supported.
		if (AppConfig.getInstance().isDroidAutomation())
			findViewById(R.id.file_operations_warning).setVisibility(View.GONE);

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
			// The toolbar arrow reports android.R.id.home and goes through onBackPressed for the
			// same transition.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This runs on every resume, so the warning is shown again whenever the screen returns to
		// the foreground.
		showPermissionWarning(requestType);
	}

	/**
	 * Opens the variable chooser for a field.
	 */
	private void selectVariable(String targetField, EditText field)
	{
		Intent intent = new Intent(this, ChooseVarsActivity.class);
		intent.putExtra("kTargetField", targetField);
		// The cursor start, which is -1 when the field has none, goes to the chooser and comes
		// back unchanged.
		intent.putExtra("kSelectionField", field.getSelectionStart());
		// This shares request code 1 with the file manager. The chooser's answer has no
		// kIntentKeySelectedPath, which is how onActivityResult routes it to the variable branch.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * Opens the file manager: the built-in one, else the tasks package's.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onSelectFileClick(View v)
	{
		// errorId is chosen together with the intent action, so the catch shows the message that
		// matches whichever manager failed to start.
		int errorId;
		Intent intent = new Intent();

		if (AppConfig.getInstance().isDroidAutomation())
		{
			intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
			errorId = R.string.error;
		}
		else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks"))
		{
			intent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
			errorId = R.string.need_update_nfctasks;
		}
		else
		{
			// With neither manager available, only a message is shown and no intent is sent.
			DialogUtils.showMessage(this, getString(R.string.need_nfctasks));
			return;
		}

		// Both managers receive the same selection type and title, set once after the branch.
		intent.putExtra("kIntentKeySelectionType", 1);
		intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_delete_file_select));
		try
		{
			startActivityForResult(intent, 1);
		}
		catch (Exception e)
		{
			DialogUtils.showMessage(this, getString(errorId));
		}
	}

	public void onSelectVarsButtonClick2(View v)
	{
		// The target key field2 is what onActivityResult checks before inserting into textInput.
		selectVariable("field2", this.textInput);
	}

	/**
	 * Validate button. Save the configuration and exit the activity.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onValidateButtonClick(View v)
	{
		// The checks run in order: empty fields, then the path, then a "|" in the text. The first
		// failure shows its own message, and no result is set.
		String path = this.pathInput.getText().toString();
		String text = this.textInput.getText().toString();

		if (path.isEmpty() || text.isEmpty())
		{
			DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
		}
		// The runner splits the task on "|"
		else if (path.contains("|") || !FileUtils.isValidPath(path))
		{
			// The path gets its own message, whether it contains "|" or fails
			// FileUtils.isValidPath.
			DialogUtils.showMessage(this, getString(R.string.task_file_delete_err_incorrect_file_path));
		}
		else if (text.contains("|"))
		{
			// A "|" in the text would split the task into too many parts.
			DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
		}
		else
		{
			Intent it = new Intent();
			it.putExtra("requestMode", 2);
			it.putExtra("requestType", requestType);
			it.putExtra("itemTask", buildTask());
			it.putExtra("itemDescription", buildDescription());
			// The hash and flag are the ones restoreFields read, so an edited item keeps its
			// identity.
			it.putExtra("itemHash", this.itemHash);
			it.putExtra("itemUpdate", this.updating);
			it.putExtra("itemFields", buildFields());
			setResult(RESULT_OK, it);
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}
}
