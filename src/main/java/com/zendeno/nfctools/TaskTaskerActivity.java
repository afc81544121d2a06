/*
 * Text editor with the Tasker task type and its own layout; the typed name is passed on unchanged.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edits a "run a Tasker task" task. The value is the name of the task to run, as typed.
 */
public class TaskTaskerActivity extends TaskTextFieldActivity {

    public TaskTaskerActivity() {
        super(TaskType.TASK_RUN_TASKER.id, R.layout.task_tasker);
    }
}
