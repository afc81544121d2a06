/*
 * Edits a task that runs a typed command string, and returns it to the activity that launched this
 * one. onCreate binds the text field, then restoreItem prefills it when the launching intent marks
 * an update. The variable button opens ChooseVarsActivity with the current cursor position, and
 * onActivityResult splices the returned text in at that position. On validation the command
 * becomes both the task value and its description, and it is sent back with the hash, the update
 * flag and the field map that restoreItem reads on a later edit.
 */
package com.zendeno.nfctools;

import android.app.Activity;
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
 * Execute a command
 */

public class TaskExeCMDActivity extends BasePermissionActivity {

    // Task
    private static final int taskType = TaskType.TASK_EXE_CMD.id;

    // Layout
    private EditText commandInput;

    // Task item to edit
    private boolean updating = false;
    /**
     * Copied from the launching intent and echoed back unchanged in the result. It stays null when
     * the intent carries no hash.
     */
    private String itemHash = null;

    /**
     * Restore the task item if we are about to edit it
     */
    private void restoreItem() {
        // Get call intent
        final Intent intent = getIntent();
        updating = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // An edit needs both the flag and a hash. If the flag is set without a hash, the field
        // stays unfilled, but updating is still returned as true.
        if (updating && itemHash != null) {
            // Fill fields from HashMap
            @SuppressWarnings("unchecked") final HashMap<String, String> a_items = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (a_items != null) {
                // The key "field1" must match the key that buildFieldMap writes, or saved values
                // will not round-trip.
                TextFieldUtils.setValue(commandInput, a_items.get("field1"));
            }
        }
    }

    /**
     * Build HashMap containing fields of our task
     *
     * @return task fields Hashmap
     */
    private HashMap<String, String> buildFieldMap() {
        final HashMap<String, String> a_items = new HashMap<String, String>();
        a_items.put("field1", commandInput.getText().toString());
        return a_items;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result that carries both keys is handled here.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("kTargetField") && data.hasExtra("kResultValue")) {
            final String resultValue = data.getStringExtra("kResultValue");
            final String targetField = data.getStringExtra("kTargetField");
            // A value of -1 means no cursor position came back, which selects the append branch
            // below.
            final int insertPosition = data.getIntExtra("kSelectionField", -1);
            if (resultValue != null && !resultValue.isEmpty() && targetField != null && !targetField.isEmpty()) {
                switch (targetField) {
                    // Only "field1" is handled; any other target name is ignored.
                    case "field1":
                        if (insertPosition != -1) {
                            // For example, text "ls /" with insert position 4 and value "X"
                            // becomes "ls /X", and the caret moves to 5, just after the inserted
                            // text.
                            commandInput.setText(new StringBuffer(commandInput.getText().toString()).insert(insertPosition, resultValue).toString());
                            commandInput.setSelection(insertPosition + resultValue.length());
                        } else {
                            final String newString = commandInput.getText().toString() + resultValue;
                            commandInput.setText(newString);
                            // The caret goes to the end, after the appended value.
                            commandInput.setSelection(commandInput.length());
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, so the slide-right animation applies to this
        // exit.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    /**
     * Cancel button action
     *
     * @param view Clicked view
     */
    public void onCancelButtonClick(final View view) {
        // The caller receives RESULT_CANCELED with no data.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_exe_cmd);
        // The orientation comes from the app configuration and is applied before the views are set
        // up.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Setup toolbar
        final Toolbar a_toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        a_toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(a_toolbar);

        // Setup layout items
        commandInput = (EditText) findViewById(R.id.myRecord);

        // This must run after commandInput is bound, because restoreItem writes into it.
        restoreItem();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only at creation, so the warning is re-evaluated each time the
        // screen returns.
        super.onResume();

        // Check permission for this task
        showPermissionWarning(taskType);
    }

    /**
     * Select variable to insert into the text field
     *
     * @param view Clicked view
     */
    public void onSelectVarsButtonClick1(final View view) {
        final Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field1");
        // TextView returns -1 when there is no selection, which leads onActivityResult to append
        // instead of insert.
        intent.putExtra("kSelectionField", commandInput.getSelectionStart());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Done button action
     *
     * @param view Clicked view
     */
    public void onValidateButtonClick(final View view) {
        // Get user fields
        final String af_command = commandInput.getText().toString();

        // Check if fields are blank
        if (af_command.isEmpty()) {
            // Fields are empty
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
        } else {
            // All the fields are ok
            final Intent intent = new Intent();

            // Both itemTask and itemDescription carry the raw command text.
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", taskType);
            intent.putExtra("itemTask", af_command);
            intent.putExtra("itemDescription", af_command);

            // These echo back the values that restoreItem read from the launching intent.
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", updating);
            intent.putExtra("itemFields", buildFieldMap());

            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}
