/*
 * Lets the user enter a user name and password, and returns them to the calling activity as one
 * task. onCreate binds the two fields, then loadItemState refills them from the launching intent
 * when an existing item is being edited. onValidateButtonClick refuses values that are empty or
 * contain the "|" separator. It then builds the result intent from the joined task, a description,
 * the hash and update flag passed through, and the raw field map that loadItemState reads back on
 * the next edit. Cancel and back both leave with the right-slide animation.
 */
package com.zendeno.nfctools;

import android.content.Intent;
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
 * Editor of the HTTP authentication task: the user name and password used by the later HTTP
 * tasks of the profile. The task string is "user|password"; field1 and field2 keep both.
 */
public class HttpAuthTaskActivity extends BasePermissionActivity {

    // Task type
    private static final int taskType = TaskType.TASK_NETWORK_HTTP_AUTH.id;

    // Interface objects
    private EditText userField;
    private EditText passwordField;

    // Activity status
    private boolean isUpdate = false;
    /**
     * Copied from the launching intent and echoed back in the result; null when the intent carries
     * no hash.
     */
    private String itemHash = null;

    /**
     * The flag and hash are read before any early return, so they are always echoed back. Fields
     * are restored only in update mode with a hash and a non-null map. This must run after
     * onCreate binds the EditTexts.
     */
    private void loadItemState() {
        Intent i = getIntent();
        isUpdate = i.getBooleanExtra("itemUpdate", false);
        itemHash = i.getStringExtra("itemHash");

        if (!isUpdate || itemHash == null) {
            return;
        }

        // This is the map collectFields put under "itemFields" when the item was last validated.
        @SuppressWarnings("unchecked")
        HashMap<String, String> myFields = (HashMap<String, String>) i.getSerializableExtra("itemFields");
        if (myFields == null) {
            return;
        }

        TextFieldUtils.setValue(userField, myFields.get("field1"));
        TextFieldUtils.setValue(passwordField, myFields.get("field2"));
    }

    /**
     * Keys must match those read in loadItemState, or an edited item reopens with empty fields.
     */
    private HashMap<String, String> collectFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", userField.getText().toString());
        fields.put("field2", passwordField.getText().toString());
        return fields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View myView) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_http_auth);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        userField = (EditText) findViewById(R.id.myUser);
        passwordField = (EditText) findViewById(R.id.myPassword);

        // Called last, because it writes into the fields bound just above.
        loadItemState();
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
        // Runs on every resume, so the warning shows again after the user returns from another
        // screen.
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View myView) {
        String myUser = userField.getText().toString();
        String myPassword = passwordField.getText().toString();

        // The runner keeps the values only when the task splits into exactly two non-empty parts.
        if (myUser.isEmpty() || myPassword.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return;
        }
        if (myUser.contains("|") || myPassword.contains("|")) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return;
        }

        Intent myIntent = new Intent();
        myIntent.putExtra("requestMode", 2);
        myIntent.putExtra("requestType", taskType);
        // For example, user "user" and password "pass" give the task "user|pass".
        myIntent.putExtra("itemTask", myUser + "|" + myPassword);
        // The password is not shown in the task list.
        myIntent.putExtra("itemDescription", myUser);
        myIntent.putExtra("itemHash", itemHash);
        myIntent.putExtra("itemUpdate", isUpdate);
        // Raw values are stored so the editor can refill each field without splitting the task
        // string.
        myIntent.putExtra("itemFields", collectFields());

        setResult(RESULT_OK, myIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
