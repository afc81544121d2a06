/*
 * Binds BluetoothDeviceConditionActivity to the "device connected" condition id, and the
 * superclass does all the editing.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "Bluetooth device connected". Task value: "MAC|selection".
 */
public class DeviceConnectedConditionActivity extends BluetoothDeviceConditionActivity
{
	public DeviceConnectedConditionActivity()
	{
		super(TaskType.TASK_COND_IS_BLUETOOTH_DEVICE_CONNECTED.id);
	}
}
