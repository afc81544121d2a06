/*
 * Binds the title-and-text editor of TaskTitleTextActivity to the notification alert task type;
 * all editing behaviour comes from that base class.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the notification task: a title and a text posted as a notification.
 */
public class TaskNotificationAlertActivity extends TaskTitleTextActivity {

    public TaskNotificationAlertActivity() {
        super(TaskType.TASK_MISC_NOTIFICATION_ALERT.id);
    }
}
