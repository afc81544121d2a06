package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the vibrate task: the device vibrates 1 to 10 seconds.
 */
public class VibrateTaskActivity extends TaskSecondsActivity {

    public VibrateTaskActivity() {
        super(TaskType.TASK_MISC_VIBRATE.id, 10, R.string.exe_task_vibrate);
    }
}
