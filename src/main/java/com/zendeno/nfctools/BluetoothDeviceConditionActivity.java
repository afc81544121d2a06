/*
 * Abstract base for conditions keyed on a Bluetooth MAC address; subclasses supply only the
 * request type. The address is upper-cased on save and validated with CoordinateValidator. A
 * picker activity, from the automation app or from the tasks app, can fill the field through
 * onActivityResult.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.view.View;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.CoordinateValidator;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.AppConfig;

/**
 * @brief Base of the Bluetooth device conditions. Task value: "MAC|selection", the address in
 * upper case.
 */
public abstract class BluetoothDeviceConditionActivity extends TextConditionActivity
{
	protected BluetoothDeviceConditionActivity(int requestType)
	{
		super(requestType, R.layout.task_cond_bluetooth_device);
	}

	@Override
	protected String buildValue()
	{
		// Upper-casing here and in checkValue means "aa:bb:cc:dd:ee:ff" and its upper-case form
		// are validated and stored the same way.
		return super.buildValue().toUpperCase();
	}

	@Override
	protected int checkValue(String value)
	{
		// Returns a string resource id for the error, or 0 when the value is valid. The empty test
		// comes first so an empty field gets its own message.
		if (value.isEmpty())
			return R.string.err_mac_address_is_empty;
		if (!CoordinateValidator.isValidMacAddress(value.toUpperCase()))
			return R.string.err_incorrect_mac_address;
		return 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Answer of the Bluetooth device picker; an empty address leaves the field as it is.
		if ((resultCode == RESULT_OK) && (requestCode == 1) && (data != null))
		{
			String macAddress = data.getStringExtra("BluetoothMacAddress");
			if ((macAddress != null) && !macAddress.isEmpty())
				setValueText(macAddress);
		}
	}

	/**
	 * Opens the Bluetooth device picker: the automation app's own, else the tasks package's.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onSelectBluetoothDeviceClick(View v)
	{
		// Set on every path that reaches the message: each branch either returns after starting
		// the picker or assigns its own error.
		int errorId;

		if (AppConfig.getInstance().isDroidAutomation())
		{
			Intent intent = new Intent();
			intent.setAction("com.zendeno.droidautomation.SELECT_BLUETOOTH_DEVICE");
			try
			{
				// startActivityForResult throws ActivityNotFoundException when nothing handles the
				// action. The catch turns that into a message instead of a crash.
				startActivityForResult(intent, 1);
				return;
			}
			catch (Exception e) { errorId = R.string.error; }
		}
		else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks"))
		{
			Intent intent = new Intent();
			intent.setAction("com.zendeno.nfctasks.SELECT_BLUETOOTH_DEVICE");
			try
			{
				startActivityForResult(intent, 1);
				return;
			}
			catch (Exception e) { errorId = R.string.need_update_nfctasks; }
		}
		else
		{
			errorId = R.string.need_nfctasks;
		}

		DialogUtils.showMessage(this, getString(errorId));
	}
}
