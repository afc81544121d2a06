package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the wear notification task: a title and a body posted for a watch.
 */
public class WearNotificationTaskActivity extends TaskTitleTextActivity {

    public WearNotificationTaskActivity() {
        super(TaskType.TASK_MISC_WEAR_NOTIFICATION.id);
    }
}
