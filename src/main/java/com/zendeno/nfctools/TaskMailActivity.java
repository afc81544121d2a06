/*
 * Lets the user enter a recipient, subject and body for a mail task, and returns them as a mailto
 * URI plus restorable fields. onCreate binds the three fields and loadItem restores saved text.
 * The two variable buttons start ChooseVarsActivity with request code 1, and onActivityResult
 * inserts the answer into the field named by kTargetField at the saved caret. Validate requires
 * only a recipient and sends back the hash and update flag read at load.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Edits a "send mail" task: recipient, subject and body. The task value is the mailto URI the
 * runner opens, e.g. "mailto:a@b.com?subject=Hello&body=Battery%20{BATTERY}". Subject and body
 * are URI-encoded except for the braces, so the runner can still expand the variables in them.
 */
public class TaskMailActivity extends BasePermissionActivity {

    // Task type
    private static final int taskType = TaskType.TASK_MISC_MAIL.id;

    // Views
    private EditText toField;
    private EditText subjectField;
    private EditText bodyField;

    // Extras values
    private boolean isUpdate = false;
    private String itemHash = null;

    private void loadItem() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has saved fields to restore
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(toField, fields.get("field1"));
                TextFieldUtils.setValue(subjectField, fields.get("field2"));
                TextFieldUtils.setValue(bodyField, fields.get("field3"));
            }
        }
    }

    private HashMap<String, String> buildFields() {
        HashMap<String, String> fields = new HashMap<>();
        // The raw text is kept, not the encoded form, so editing restores exactly what was typed.
        fields.put("field1", toField.getText().toString());
        fields.put("field2", subjectField.getText().toString());
        fields.put("field3", bodyField.getText().toString());
        return fields;
    }

    /**
     * The mailto URI; an empty subject or body is left out.
     */
    private String buildTask(String to, String subject, String body) {
        // The recipient is appended without encoding.
        String uri = "mailto:" + to;
        String separator = "?";
        if (!subject.isEmpty()) {
            // The second argument lists characters Uri.encode leaves as they are, so "{BATTERY}
            // low" becomes "{BATTERY}%20low".
            uri += separator + "subject=" + Uri.encode(subject, "{}");
            separator = "&";
        }
        if (!body.isEmpty()) {
            uri += separator + "body=" + Uri.encode(body, "{}");
        }
        return uri;
    }

    /**
     * Opens the variable chooser for the given field.
     */
    private void selectVariable(String targetField, EditText field) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", targetField);
        // The caret position goes out with the request so the variable can be inserted there on
        // return.
        intent.putExtra("kSelectionField", field.getSelectionStart());
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String resultValue = data.getStringExtra("kResultValue");
            String targetField = data.getStringExtra("kTargetField");
            // -1 means no caret position was saved, so the value is appended at the end
            int selectionStart = data.getIntExtra("kSelectionField", -1);
            // An empty or missing value changes nothing.
            if (resultValue != null && !resultValue.isEmpty()) {
                // Only field2 and field3 are handled; any other target is ignored, so the
                // recipient never receives a variable.
                if ("field2".equals(targetField)) {
                    TextConditionActivity.insertVariable(subjectField, resultValue, selectionStart);
                } else if ("field3".equals(targetField)) {
                    TextConditionActivity.insertVariable(bodyField, resultValue, selectionStart);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_mail);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        toField = (EditText) findViewById(R.id.myAddress);
        subjectField = (EditText) findViewById(R.id.myTitle);
        bodyField = (EditText) findViewById(R.id.myMessage);

        // Load existing item (if exists)
        loadItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        showPermissionWarning(taskType);
    }

    public void onSelectVarsButtonClick2(View view) {
        selectVariable("field2", subjectField);
    }

    public void onSelectVarsButtonClick3(View view) {
        selectVariable("field3", bodyField);
    }

    /**
     * Only the recipient is required; subject and body may stay empty.
     */
    public void onValidateButtonClick(View view) {
        String to = toField.getText().toString();
        String subject = subjectField.getText().toString();
        String body = bodyField.getText().toString();

        // An empty recipient only shows a message and keeps the screen open.
        if (!to.isEmpty()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("requestMode", 2);
            returnIntent.putExtra("requestType", taskType);
            returnIntent.putExtra("itemTask", buildTask(to, subject, body));
            returnIntent.putExtra("itemDescription", subject.isEmpty() ? to : to + "\n" + subject);
            // The hash and update flag are returned as they arrived.
            returnIntent.putExtra("itemHash", itemHash);
            returnIntent.putExtra("itemUpdate", isUpdate);
            returnIntent.putExtra("itemFields", buildFields());

            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
        }
    }
}
