/*
 * Condition editor whose text field holds a package name. The user types it or picks one in
 * ChoosePackageActivity, whose answer lands in onActivityResult; the layout and saving come from
 * TextConditionActivity.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.view.View;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "application installed". Task value: "package|selection".
 */
public class AppInstalledConditionActivity extends TextConditionActivity
{
	public AppInstalledConditionActivity()
	{
		super(TaskType.TASK_COND_IS_APP_INSTALLED.id, R.layout.task_cond_app_installed);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Answer of ChoosePackageActivity
		if ((resultCode == RESULT_OK) && (data != null))
		{
			String selectedPackage = data.getStringExtra("packageName");
			if (selectedPackage != null)
				setValueText(selectedPackage);
		}
	}

	/**
	 * Opens the installed-application picker.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onSelectPackageButtonClick(View v)
	{
		Intent intent = new Intent(this, ChoosePackageActivity.class);
		// Request code 1. The chosen package comes back through onActivityResult above.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
