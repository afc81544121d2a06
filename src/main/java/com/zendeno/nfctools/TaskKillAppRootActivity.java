/*
 * Force-stop editor; TaskPackageActivity does everything, set up only with this task id.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the force-stop (root) task: the package name of the app to stop.
 */
public class TaskKillAppRootActivity extends TaskPackageActivity {

    public TaskKillAppRootActivity() {
        super(TaskType.TASK_MISC_KILL_APP_ROOT.id);
    }
}
