/*
 * Ties TaskPackageActivity to the uninstall-app task type; all editing behaviour is inherited from
 * that base class.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the uninstall app task: the package name of the app to remove.
 */
public class TaskUninstallAppActivity extends TaskPackageActivity {

    public TaskUninstallAppActivity() {
        super(TaskType.TASK_MISC_UNINSTALL_APP.id);
    }
}
