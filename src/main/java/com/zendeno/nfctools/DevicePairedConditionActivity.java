/*
 * Binds BluetoothDeviceConditionActivity to the "device paired" condition id, and all the editing
 * is inherited.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "Bluetooth device paired". Task value: "MAC|selection".
 */
public class DevicePairedConditionActivity extends BluetoothDeviceConditionActivity
{
	public DevicePairedConditionActivity()
	{
		super(TaskType.TASK_COND_IS_DEVICE_PAIRED.id);
	}
}
