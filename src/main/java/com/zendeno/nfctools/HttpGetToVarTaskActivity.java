/*
 * Reuses the shared variable and value task editor for the HTTP GET to variable task, passing a
 * URL hint string and a true flag.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the HTTP GET to variable task: the user variable that receives the response, and the
 * URL.
 */
public class HttpGetToVarTaskActivity extends TaskVarValueActivity {

    public HttpGetToVarTaskActivity() {
        super(TaskType.TASK_NETWORK_HTTP_GET_TO_VAR.id, R.string.lbl_hint_myURIRecord, true);
    }
}
