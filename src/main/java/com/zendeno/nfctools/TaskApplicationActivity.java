/*
 * Launch-app task editor. TaskPackageActivity does all the editing, and this subclass only
 * supplies the task type.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the launch app task: the package name of the app to start.
 */
public class TaskApplicationActivity extends TaskPackageActivity {

    public TaskApplicationActivity() {
        super(TaskType.TASK_LAUNCH_APP.id);
    }
}
