/*
 * Send-SMS editor that reuses TaskSMSActivity under its own task type and only tightens the check
 * before saving.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edits a "send SMS" task, which the runner sends itself with SmsManager once the user has
 * agreed to it. Same fields and value as TaskSMSActivity, "sms:number?body=message", but the
 * message is required.
 */
public class TaskSendSMSActivity extends TaskSMSActivity {

    public TaskSendSMSActivity() {
        super(TaskType.TASK_MISC_SEND_SMS.id);
    }

    /**
     * Refuses the item when either the checked value or the message field is empty; 0 lets it be
     * saved.
     */
    @Override
    protected int checkValue(String value) {
        if (value.isEmpty() || messageField.getText().toString().isEmpty()) {
            return R.string.err_some_fields_are_empty;
        }
        return 0;
    }
}
