/*
 * Edits the "connected Wi-Fi network" condition on top of TextConditionActivity, adding a button
 * that asks an external picker for an SSID. The picker is reached by intent action under request
 * code 1. onActivityResult copies a non-empty "WiFiSSID" answer into the value field through
 * setValueText.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.view.View;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "connected Wi-Fi network". Task value: "SSID|selection".
 */
public class WifiNetworkConditionActivity extends TextConditionActivity
{
	public WifiNetworkConditionActivity()
	{
		super(TaskType.TASK_COND_WIFI_NETWORK.id, R.layout.task_cond_wifi_network);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The parent sees every result first. This method then reacts only to OK answers for
		// request code 1.
		super.onActivityResult(requestCode, resultCode, data);

		// Answer of the Wi-Fi network picker; an empty SSID leaves the field as it is.
		if ((resultCode == RESULT_OK) && (requestCode == 1) && (data != null))
		{
			String ssid = data.getStringExtra("WiFiSSID");
			if ((ssid != null) && !ssid.isEmpty())
				setValueText(ssid);
		}
	}

	/**
	 * Opens the Wi-Fi network picker: the automation app's own, else the tasks package's.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onSelectWiFiSSIDClick(View v)
	{
		int errorMsg;

		// Each launch returns on success. A failed launch, or neither app being available, falls
		// through with errorMsg set to the matching message, which is shown once at the end.
		if (AppConfig.getInstance().isDroidAutomation())
		{
			Intent intent = new Intent();
			intent.setAction("com.zendeno.droidautomation.SELECT_WIFI_NETWORK");
			try
			{
				startActivityForResult(intent, 1);
				return;
			}
			catch (Exception e) { errorMsg = R.string.error; }
		}
		else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks"))
		{
			Intent intent = new Intent();
			intent.setAction("com.zendeno.nfctasks.SELECT_WIFI_NETWORK");
			try
			{
				startActivityForResult(intent, 1);
				return;
			}
			catch (Exception e) { errorMsg = R.string.need_update_nfctasks; }
		}
		else
		{
			// Without either app there is nothing to launch, so only this message is shown.
			errorMsg = R.string.need_nfctasks;
		}

		DialogUtils.showMessage(this, getString(errorMsg));
	}
}
