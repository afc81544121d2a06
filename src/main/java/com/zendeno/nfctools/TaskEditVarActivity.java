/*
 * Edit-variable editor: TaskVarValueActivity does all the work, given this task id, the value hint
 * and false.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the edit variable task: the user variable and its new value, which may be empty.
 */
public class TaskEditVarActivity extends TaskVarValueActivity {

    public TaskEditVarActivity() {
        super(TaskType.TASK_MISC_EDITVAR.id, R.string.lbl_hint_mySettingValue, false);
    }
}
