/*
 * Do-not-disturb editor that stores the chosen spinner position itself as the task value.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the do-not-disturb (interruption filter) task. The value is the spinner position
 * "0".."3", which the runner turns into filter 1..4.
 */
public class TaskDoNotDisturbPlusActivity extends TaskSpinnerActivity {

    public TaskDoNotDisturbPlusActivity() {
        super(TaskType.TASK_SOUND_DO_NOT_DISTURB_PLUS.id, R.array.donotdisturb_plus_arrays);
    }

    @Override
    protected String getTaskValue(int position) {
        // There is no mapping here, so the array's order must match the order the runner expects.
        return String.valueOf(position);
    }
}
