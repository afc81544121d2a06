/*
 * Extends the text condition editor for paths. checkValue adds the path rules, onSelectFileClick
 * starts a file manager with request code 1, and onActivityResult puts the chosen path into the
 * value field through setValueText.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.core.AppConfig;

/**
 * @brief Base of the "file / folder exists" conditions. Task value: "path|selection".
 */
public abstract class PathConditionActivity extends TextConditionActivity
{
	/**
	 * File manager selection type: 1 file, 2 folder.
	 */
	private final int selectionType;

	/**
	 * Title of the file manager.
	 */
	private final int selectionTitle;

	/**
	 * selectionType is sent to the file manager as kIntentKeySelectionType, and selectionTitle as
	 * the text of its title.
	 */
	protected PathConditionActivity(int requestType, int layoutId, int selectionType, int selectionTitle)
	{
		super(requestType, layoutId);
		this.selectionType = selectionType;
		this.selectionTitle = selectionTitle;
	}

	@Override
	protected int checkValue(String value)
	{
		// Empty is checked first, so it gets the empty-fields message.
		if (value.isEmpty())
			return R.string.err_some_fields_are_empty;
		// The runner splits the task on "|".
		if (value.contains("|") || !FileUtils.isValidPath(value))
			return R.string.task_file_delete_err_incorrect_file_path;
		// 0 means accepted.
		return 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// super runs first, so the text condition's own result handling still applies.
		super.onActivityResult(requestCode, resultCode, data);

		// Answer of the file manager; an empty path leaves the field as it is.
		if ((resultCode == RESULT_OK) && (requestCode == 1) && (data != null))
		{
			String selectedPath = data.getStringExtra("kIntentKeySelectedPath");
			if ((selectedPath != null) && !selectedPath.isEmpty())
				setValueText(selectedPath);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// super builds the layout first, so the warning view can be found.
		super.onCreate(savedInstanceState);

		// The warning is hidden only when the built-in file operations are supported.
		if (AppConfig.getInstance().isDroidAutomation())
			findViewById(R.id.file_operations_warning).setVisibility(View.GONE);
	}

	/**
	 * Opens the file manager: the built-in one, else the tasks package's.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onSelectFileClick(View v)
	{
		int errorId;
		Intent intent = new Intent();

		// The automation app's own manager comes first, then the tasks package's; with neither, a
		// message is shown and nothing starts.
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
			DialogUtils.showMessage(this, getString(R.string.need_nfctasks));
			return;
		}

		intent.putExtra("kIntentKeySelectionType", this.selectionType);
		intent.putExtra("kIntentKeyFileManagerTitle", getString(this.selectionTitle));
		try
		{
			// Throws when no activity handles the action, for example with an older tasks package;
			// errorId then picks the message that fits the branch taken.
			startActivityForResult(intent, 1);
		}
		catch (Exception e)
		{
			DialogUtils.showMessage(this, getString(errorId));
		}
	}
}
