/*
 * Ties the phone-number editor to the phone call task type with the task_phone_number layout;
 * contact picking comes from TaskPhoneNumberActivity.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edits a "phone call" task. The value is the number to call, as typed.
 */
public class TaskPhoneCallActivity extends TaskPhoneNumberActivity {

    public TaskPhoneCallActivity() {
        super(TaskType.TASK_MISC_PHONE_CALL.id, R.layout.task_phone_number);
    }
}
