/*
 * Phone number editor that uses the dial task type and the shared phone number layout.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edits a "dial a number" task. The value is the number the dialer opens with, as typed.
 */
public class TaskTelActivity extends TaskPhoneNumberActivity {

    public TaskTelActivity() {
        super(TaskType.TASK_MISC_DIAL.id, R.layout.task_phone_number);
    }
}
