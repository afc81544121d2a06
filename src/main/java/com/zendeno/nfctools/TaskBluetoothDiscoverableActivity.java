/*
 * Bluetooth discoverable task editor. TaskSpinnerActivity shows the list, and this subclass maps
 * the chosen list position to a duration string.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the Bluetooth discoverable task. The value is the duration in seconds (1..3600), one
 * per entry of bluetooth_discoverable_arrays.
 */
public class TaskBluetoothDiscoverableActivity extends TaskSpinnerActivity {

    // Same order as bluetooth_discoverable_arrays
    private static final int[] DURATIONS = {30, 60, 120, 300, 600, 1800, 3600};

    public TaskBluetoothDiscoverableActivity() {
        super(TaskType.TASK_BLUETOOTH_DISCOVERABLE.id, R.array.bluetooth_discoverable_arrays);
    }

    @Override
    protected String getTaskValue(int position) {
        // Position 2 gives "120"; a position past the table returns null instead of throwing.
        return (position < DURATIONS.length) ? String.valueOf(DURATIONS[position]) : null;
    }
}
