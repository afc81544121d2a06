/*
 * Uses the spinner editor over run_tool_arrays, mapping each entry to a one-based number string.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the run-tool task. The runner reads "1".."4", so the value is the position plus one.
 */
public class TaskRunToolActivity extends TaskSpinnerActivity {

    public TaskRunToolActivity() {
        super(TaskType.TASK_RUN_TOOL.id, R.array.run_tool_arrays);
    }

    @Override
    protected String getTaskValue(int position) {
        // E.g. position 0 gives "1" and position 3 gives "4".
        return String.valueOf(position + 1);
    }
}
