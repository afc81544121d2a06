/*
 * Bluetooth unpair task editor. TaskBluetoothMacActivity handles entry, validation and the result,
 * so this subclass only passes its task type.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the Bluetooth unpair task: the MAC address of the device to forget.
 */
public class TaskBluetoothDeviceUnpairActivity extends TaskBluetoothMacActivity {

    public TaskBluetoothDeviceUnpairActivity() {
        super(TaskType.TASK_BLUETOOTH_DEVICE_UNPAIR.id);
    }
}
