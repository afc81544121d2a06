/*
 * Supplies only the task type, a 300-second ceiling and the description message to the shared
 * seconds editor.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the sleep timer task: the remaining tasks wait 1 to 300 seconds.
 */
public class TaskSleepTimerActivity extends TaskSecondsActivity {

    public TaskSleepTimerActivity() {
        super(TaskType.TASK_MISC_SLEEP_TIMER.id, 300, R.string.exe_task_sleep_timer);
    }
}
