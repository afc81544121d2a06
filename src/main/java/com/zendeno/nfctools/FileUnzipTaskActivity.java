/*
 * Collects a source file path and a destination folder path and returns them to the caller as a
 * configured task. Each path can be typed or picked from an external file manager:
 * onSelectFileClick uses request code 1, onSelectFolderClick uses code 2, and onActivityResult
 * routes the returned path into the matching box by that code. populateFields, run at the end of
 * onCreate, refills both boxes from "field1" and "field2" when the launching intent marks an
 * update and carries a hash. onValidateButtonClick calls validateInputs first and only then builds
 * the result intent from buildTaskName, buildDescription and buildFieldMap.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class FileUnzipTaskActivity extends BasePermissionActivity
{
	/**
	 * Task id returned as "requestType" and passed to the permission warning on each resume.
	 */
	private static final int taskType = TaskType.TASK_FILE_UNZIP.id;
	private EditText filePathEdit;
	private EditText folderPathEdit;
	/**
	 * Update flag and hash come from the launching intent and are returned unchanged in the
	 * result.
	 */
	private boolean itemUpdate = false;
	private String itemHash = null;

	private void populateFields()
	{
		Intent queryIntent = getIntent();
		itemUpdate = queryIntent.getBooleanExtra("itemUpdate", false);
		itemHash = queryIntent.getStringExtra("itemHash");
		// Both the update flag and a non-null hash are needed before anything is restored.
		if (itemUpdate && itemHash != null)
		{
			// The keys "field1" and "field2" must match buildFieldMap for an edited item to reload
			// correctly.
			HashMap<String, String>  hashMap = (HashMap<String, String>) queryIntent.getSerializableExtra("itemFields");
			if (hashMap != null)
			{
				TextFieldUtils.setValue(filePathEdit, hashMap.get("field1"));
				TextFieldUtils.setValue(folderPathEdit, hashMap.get("field2"));
			}
		}
	}

	private HashMap<String, String> buildFieldMap()
	{
		HashMap<String, String>  hashMap = new HashMap<String, String>();
		hashMap.put("field1", filePathEdit.getText().toString());
		// The folder path goes under "field2", the key populateFields reads for folderPathEdit.
		hashMap.put("field2", folderPathEdit.getText().toString());
		return hashMap;
	}

	private boolean validateInputs()
	{
		String filePath = filePathEdit.getText().toString();
		String folderPath = folderPathEdit.getText().toString();
		// The empty-field message is the default and is kept when either box is empty.
		String msgError = getString(R.string.err_some_fields_are_empty);
		if ((!filePath.isEmpty()) && (!folderPath.isEmpty()))
		{
			// The file path is checked before the folder, so when both are bad only the file error
			// is shown.
			if (!FileUtils.isValidPath(filePath))
			{
				msgError = getString(R.string.task_file_unzip_err_incorrect_file_path);
			}
			else if (!FileUtils.isValidPath(folderPath))
			{
				msgError = getString(R.string.task_file_unzip_err_incorrect_folder_destination_path);
			}
			else
			{
				return true;
			}
		}
		// Every failing case reaches this dialog, and the caller gets false and builds no result.
		DialogUtils.showMessage(this, msgError);
		return false;
	}

	private String buildTaskName()
	{
		// Joins both paths with "|"; for example "/sdcard/a.zip" and "/sdcard/out" give
		// "/sdcard/a.zip|/sdcard/out".
		String taskName = filePathEdit.getText().toString() + "|" + folderPathEdit.getText().toString();
		return taskName;
	}

	private String buildDescription()
	{
		String filePath = filePathEdit.getText().toString();
		String folderPath = folderPathEdit.getText().toString();
		// Two labelled lines, source then destination, each ending in a newline.
		String description = getString(R.string.task_file_move_title_source) + " " + filePath + "\n";
		description += getString(R.string.task_file_move_title_destination) + " " + folderPath + "\n";
		return description;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			// Code 1 comes from onSelectFileClick and fills the file box.
			if (requestCode == 1)
			{
				String filePath = data.getStringExtra("kIntentKeySelectedPath");
				if ((filePath != null) && (!filePath.isEmpty()))
				{
					filePathEdit.setText(filePath);
					filePathEdit.setSelection(filePath.length());
				}
			}
			else if (requestCode == 2)
			{
				String folderPath = data.getStringExtra("kIntentKeySelectedPath");
				// A null or empty selection leaves the folder box unchanged.
				if ((folderPath != null) && (!folderPath.isEmpty()))
				{
					folderPathEdit.setText(folderPath);
					folderPathEdit.setSelection(folderPath.length());
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	public void onCancelButtonClick(View v)
	{
		setResult(RESULT_CANCELED, null);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_file_unzip);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));
		Toolbar myAwesomeToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myAwesomeToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myAwesomeToolbar);
		filePathEdit = (EditText) findViewById(R.id.myFilePath);
		folderPathEdit = (EditText) findViewById(R.id.myFolderPath);
		// The warning text in the layout is hidden when the config flag is set.
		if (AppConfig.getInstance().isDroidAutomation())
		{
			TextView warnMessage = (TextView) findViewById(R.id.file_operations_warning);
			warnMessage.setVisibility(View.GONE);
		}
		// Runs last, once both edit boxes are bound.
		populateFields();
	}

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
		showPermissionWarning(taskType);
	}

	// Opens the DroidAutomation file manager if available, otherwise the NFC Tasks one
	public void onSelectFileClick(View v)
	{
		Intent fileManagerIntent = new Intent();
		String msgError = null;
		// A successful start returns early. A failed start or a missing package sets a message
		// that the dialog at the end shows.
		if (AppConfig.getInstance().isDroidAutomation())
		{
			fileManagerIntent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
			// Selection type 5 is sent here, while the folder picker sends 2.
			fileManagerIntent.putExtra("kIntentKeySelectionType", 5);
			fileManagerIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_unzip_file_select));
			try
			{
				startActivityForResult(fileManagerIntent, 1);
				return;
			}
			catch (Exception e)
			{
				msgError = getString(R.string.error);
			}
		}
		else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks"))
		{
			fileManagerIntent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
			fileManagerIntent.putExtra("kIntentKeySelectionType", 5);
			fileManagerIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_unzip_file_select));
			try
			{
				startActivityForResult(fileManagerIntent, 1);
				return;
			}
			catch (Exception e)
			{
				// The package exists but its picker could not be started, so the message asks for
				// an update.
				msgError = getString(R.string.need_update_nfctasks);
			}
		}
		else
		{
			msgError = getString(R.string.need_nfctasks);
		}
		DialogUtils.showMessage(this, msgError);
	}

	/**
	 * Same fallback order as onSelectFileClick, but with selection type 2, a folder title and
	 * request code 2, so the result lands in folderPathEdit.
	 */
	public void onSelectFolderClick(View v)
	{
		Intent fileManagerIntent = new Intent();
		String msgError = null;
		if (AppConfig.getInstance().isDroidAutomation())
		{
			fileManagerIntent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
			fileManagerIntent.putExtra("kIntentKeySelectionType", 2);		
			fileManagerIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_unzip_folder_select));
			try
			{
				startActivityForResult(fileManagerIntent, 2);
				return;
			}
			catch (Exception e)
			{
				msgError = getString(R.string.error);
			}
		}
		else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks"))
		{
			fileManagerIntent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
			fileManagerIntent.putExtra("kIntentKeySelectionType", 2);
			fileManagerIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_unzip_folder_select));
			try
			{
				startActivityForResult(fileManagerIntent, 2);
				return;
			}
			catch (Exception e)
			{
				msgError = getString(R.string.need_update_nfctasks);
			}
		}
		else
		{
			msgError = getString(R.string.need_nfctasks);
		}
		DialogUtils.showMessage(this, msgError);
	}

	@SuppressLint({"DefaultLocale"})
	public void onValidateButtonClick(View v)
	{
		// When validation fails, validateInputs has already shown the dialog and the activity
		// stays open.
		if (validateInputs())
		{
			Intent resultIntent = new Intent();
			resultIntent.putExtra("requestMode", 2);
			resultIntent.putExtra("requestType", taskType);
			resultIntent.putExtra("itemTask", buildTaskName());
			resultIntent.putExtra("itemDescription", buildDescription());
			resultIntent.putExtra("itemHash", itemHash);
			resultIntent.putExtra("itemUpdate", itemUpdate);
			resultIntent.putExtra("itemFields", buildFieldMap());
			setResult(RESULT_OK, resultIntent);
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}
}
