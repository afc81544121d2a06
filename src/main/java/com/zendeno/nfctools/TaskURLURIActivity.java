/*
 * Sets up the launch URL task on TaskTextFieldActivity with its task type and URL layout;
 * checkValue gives the incorrect-URL message for an empty text and 0 for anything else.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edits a "launch URL" task. The URL or URI is kept as typed: the runner expands the variables
 * and opens it. Only emptiness is checked.
 */
public class TaskURLURIActivity extends TaskTextFieldActivity {

    public TaskURLURIActivity() {
        super(TaskType.TASK_LAUNCH_URL.id, R.layout.task_url);
    }

    @Override
    protected int checkValue(String value) {
        return value.isEmpty() ? R.string.err_incorrect_url : 0;
    }
}
