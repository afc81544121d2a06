/*
 * Bluetooth disconnect task editor. TaskBluetoothMacActivity handles entry, validation and the
 * result, so this subclass only passes its task type.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the Bluetooth device disconnect task: the MAC address of the device.
 */
public class TaskBluetoothDeviceDisconnectActivity extends TaskBluetoothMacActivity {

    public TaskBluetoothDeviceDisconnectActivity() {
        super(TaskType.TASK_BLUETOOTH_DEVICE_DISCONNECT.id);
    }
}
