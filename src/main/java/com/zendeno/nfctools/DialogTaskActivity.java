/*
 * Reuses the title-and-text editor of TaskTitleTextActivity, passing only the dialog task's id.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the dialog task: a title and a message shown in a dialog at run time.
 */
public class DialogTaskActivity extends TaskTitleTextActivity {

    public DialogTaskActivity() {
        super(TaskType.TASK_DIALOG.id);
    }
}
