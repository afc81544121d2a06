/*
 * Lets the user type or pick one file path and hands it back to the calling activity as a task
 * result. onCreate binds the views and then calls populateFields, which refills the path when the
 * launching intent describes an existing item. onSelectFileClick opens an external file-manager
 * activity with request code 1, and onActivityResult copies the chosen path into the edit box.
 * onValidateButtonClick packs the path, the incoming hash and update flag, and the field map into
 * the result intent, then finishes.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class FileToTtsTaskActivity extends BasePermissionActivity
{
	/**
	 * Task id sent back as "requestType" and also given to the permission warning on each resume.
	 */
	private static final int taskType = TaskType.TASK_MISC_FILE2TTS.id;
	private EditText filePathEdit;
	private Button searchButton;
	/**
	 * itemUpdate and itemHash are read from the launching intent in populateFields and returned
	 * unchanged in the result intent.
	 */
	private boolean itemUpdate = false;
	private String itemHash = null;

	private void populateFields()
	{
		Intent queryIntent = getIntent();
		itemUpdate = queryIntent.getBooleanExtra("itemUpdate", false);
		itemHash = queryIntent.getStringExtra("itemHash");
		// Fields are restored only when the update flag is true and a hash is present, so a new
		// item starts with an empty box.
		if (itemUpdate && itemHash != null)
		{
			// Unchecked cast of the serialized map; the "field1" key matches the one buildFieldMap
			// writes, so a saved item round-trips.
			HashMap<String, String> hashMap = (HashMap<String, String>) queryIntent.getSerializableExtra("itemFields");
			if (hashMap != null)
			{
				TextFieldUtils.setValue(filePathEdit, hashMap.get("field1"));
			}
		}
	}

	private HashMap<String, String> buildFieldMap()
	{
		HashMap<String, String>  hashMap = new HashMap<String, String>();
		// Saves the current text under the same key that populateFields reads back.
		hashMap.put("field1", filePathEdit.getText().toString());
		return hashMap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			// Request code 1 is the one onSelectFileClick passes to startActivityForResult.
			if (requestCode == 1)
			{
				String f_path = data.getStringExtra("kIntentKeySelectedPath");
				// A null or empty selection leaves the existing text as it was.
				if ((f_path != null) && (!f_path.isEmpty()))
				{
					filePathEdit.setText(f_path);
					// Puts the cursor after the last character of the inserted path.
					filePathEdit.setSelection(f_path.length());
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
		setContentView(R.layout.task_file2tts);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));
		Toolbar myAwesomeToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myAwesomeToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myAwesomeToolbar);
		filePathEdit = (EditText) findViewById(R.id.myFilePath);
		searchButton = (Button) findViewById(R.id.mySearchButton);
		// Must run after the findViewById calls, because it writes into filePathEdit.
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
		// Called on every resume, including the return from the file picker.
		showPermissionWarning(taskType);
	}

	// Opens the DroidAutomation file manager if available, otherwise the NFC Tasks one
	public void onSelectFileClick(View v)
	{
		Intent fileManagerIntent = new Intent();
		String msgError = null;
		// The first branch is tried when the config flag is set, the second only when the package
		// is installed. A successful start returns early, and every other path ends in the dialog
		// below.
		if (AppConfig.getInstance().isDroidAutomation())
		{
			fileManagerIntent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
			fileManagerIntent.putExtra("kIntentKeySelectionType", 1);		
			fileManagerIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_open_file_select));
			try
			{
				startActivityForResult(fileManagerIntent, 1);
				return;
			}
			catch (Exception e)
			{
				// Any exception while starting the picker shows a generic error.
				msgError = getString(R.string.error);
			}
		}
		else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks"))
		{
			fileManagerIntent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
			fileManagerIntent.putExtra("kIntentKeySelectionType", 1);
			fileManagerIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_open_file_select));
			try
			{
				startActivityForResult(fileManagerIntent, 1);
				return;
			}
			catch (Exception e)
			{
				// The package is installed but its picker could not be started, so the message
				// asks for an update.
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
		String filePath = filePathEdit.getText().toString();
		// Only emptiness is checked; a path of spaces is accepted.
		if ((!filePath.isEmpty()))
		{
			Intent resultIntent = new Intent();
			resultIntent.putExtra("requestMode", 2);
			resultIntent.putExtra("requestType", taskType);
			// The raw path serves as both the task value and its description.
			resultIntent.putExtra("itemTask", filePath);
			resultIntent.putExtra("itemDescription", filePath);
			resultIntent.putExtra("itemHash", itemHash);
			resultIntent.putExtra("itemUpdate", itemUpdate);
			resultIntent.putExtra("itemFields", buildFieldMap());
			setResult(RESULT_OK, resultIntent);
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			return;
		}
		DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
	}
}
