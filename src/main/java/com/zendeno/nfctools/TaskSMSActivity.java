/*
 * Extends the phone-number editor with a message field: bindViews, restoreFields and buildFields
 * hook the message into the base lifecycle as field2. buildTask and buildDescription shape the
 * result, and onVariableSelected routes variables chosen for field2 into the message at the
 * recorded cursor.
 */
package com.zendeno.nfctools;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Edits an "SMS" task: a phone number, typed or picked from the contacts, and a message. The task
 * value is the URI "sms:number?body=message", number and message URI-encoded except for the
 * braces, so the runner can still expand the variables in them. field1 keeps the number, field2
 * the message.
 */
public class TaskSMSActivity extends TaskPhoneNumberActivity {

    // Views
    protected EditText messageField;

    public TaskSMSActivity() {
        this(TaskType.TASK_MISC_SMS.id);
    }

    /**
     * Protected so a subclass can reuse the SMS layout and behaviour under another task type.
     */
    protected TaskSMSActivity(int taskType) {
        super(taskType, R.layout.task_sms);
    }

    @Override
    protected void bindViews() {
        messageField = (EditText) findViewById(R.id.myMessage);
    }

    @Override
    protected void restoreFields(HashMap<String, String> fields) {
        super.restoreFields(fields);
        TextFieldUtils.setValue(messageField, fields.get("field2"));
    }

    @Override
    protected HashMap<String, String> buildFields() {
        HashMap<String, String> fields = super.buildFields();
        fields.put("field2", messageField.getText().toString());
        return fields;
    }

    @Override
    protected String buildTask(String value) {
        // Uri.encode keeps only "{}" unencoded beyond its own safe set; e.g. number "+33 6" and
        // message "Hi {NAME}" give "sms:%2B33%206?body=Hi%20{NAME}".
        return "sms:" + Uri.encode(value, "{}") + "?body=" + Uri.encode(messageField.getText().toString(), "{}");
    }

    @Override
    protected String buildDescription(String value) {
        String message = messageField.getText().toString();
        // An empty message leaves the description as the number alone.
        return message.isEmpty() ? value : value + "\n" + message;
    }

    @Override
    protected void onVariableSelected(String targetField, String value, int cursorPosition) {
        // The super call keeps the base handling; only field2 is handled here.
        super.onVariableSelected(targetField, value, cursorPosition);
        if ("field2".equals(targetField)) {
            TextConditionActivity.insertVariable(messageField, value, cursorPosition);
        }
    }

    public void onSelectVarsButtonClick2(View view) {
        selectVariable("field2", messageField);
    }
}
