/*
 * Screen-timeout editor: the spinner lists the choices, and getTaskValue maps the chosen position
 * to a millisecond count through TIMEOUTS.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the screen timeout task. The value is the timeout in milliseconds, one per entry of
 * display_timeout_arrays.
 */
public class TaskDisplayTimeOutActivity extends TaskSpinnerActivity {

    // Same order as display_timeout_arrays: 15 s, 30 s, 1 min, 2 min, 5 min, 10 min, 30 min
    private static final int[] TIMEOUTS = {15000, 30000, 60000, 120000, 300000, 600000, 1800000};

    public TaskDisplayTimeOutActivity() {
        super(TaskType.TASK_SCREEN_DISPLAY_SLEEP.id, R.array.display_timeout_arrays);
    }

    @Override
    protected String getTaskValue(int position) {
        // A position past the table yields null instead of throwing; e.g. position 2 gives
        // "60000".
        return (position < TIMEOUTS.length) ? String.valueOf(TIMEOUTS[position]) : null;
    }
}
