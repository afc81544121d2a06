/*
 * Lets the user enter a folder name and a parent path, then returns them to the calling activity
 * as a folder-creation task. onCreate binds the two text fields and then calls populateFields,
 * which refills them from the start intent when an existing item is being edited. The path can be
 * filled from a file manager picker, and a variable can be inserted into the name at the cursor;
 * both results arrive through onActivityResult. onValidateButtonClick checks the fields, then
 * packs the task string, description, field map and the incoming hash and update flag into the
 * result intent before finishing.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskFolderCreateActivity extends BasePermissionActivity {

    // Define the request type id for the current activity
    private static final int requestTypeId = TaskType.TASK_FOLDER_CREATE.id;

    private EditText folderNameField;
    private EditText folderPathField;

    /**
     * Both values are read from the start intent's "itemUpdate" and "itemHash" extras in
     * populateFields and sent back unchanged in the result intent.
     */
    private boolean updateMode = false;
    private String itemHash = null;

    private void populateFields() {
        Intent startIntent = getIntent();
        updateMode = startIntent.getBooleanExtra("itemUpdate", false);
        itemHash = startIntent.getStringExtra("itemHash");

        // Fields are restored only for an edit that carries a hash; otherwise they keep the
        // layout's defaults, although the update flag read above is still returned as received.
        if (!updateMode || itemHash == null)
            return;
        // The map uses the same "field1"/"field2" keys that collectFields writes, so a saved item
        // comes back into the same text boxes.
        HashMap<String, String> fields = (HashMap<String, String>) startIntent.getSerializableExtra("itemFields");
        if (fields == null)
            return;

        TextFieldUtils.setValue(folderNameField, fields.get("field1"));
        TextFieldUtils.setValue(folderPathField, fields.get("field2"));
    }

    private HashMap<String, String> collectFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", folderNameField.getText().toString());
        fields.put("field2", folderPathField.getText().toString());
        return fields;
    }

    /**
     * Returns true only when both fields are non-empty and FileUtils.fileExists accepts the path.
     * The empty check is tested first, so exactly one message is shown on failure, and false makes
     * onValidateButtonClick stop before building a result.
     */
    private boolean validateFields() {

        String folderName = folderNameField.getText().toString();
        String folderPath = folderPathField.getText().toString();
        int errorMessageId;

        if (folderName.isEmpty() || folderPath.isEmpty()) {
            errorMessageId = R.string.err_some_fields_are_empty;
        } else if (!FileUtils.fileExists(folderPath)) {
            errorMessageId = R.string.task_folder_create_err_incorrect_folder_path;
        } else {
            // Validate successful
            return true;
        }

        // Unsuccessful validate
        DialogUtils.showMessage(this, getString(errorMessageId));
        return false;
    }

    private String buildTaskString() {
        String folderName = folderNameField.getText().toString();
        String folderPath = folderPathField.getText().toString();
        // Joins the name and path with a pipe; for example, name "Docs" and path "/sdcard" give
        // "Docs|/sdcard".
        return folderName + "|" + folderPath;
    }

    private String buildDescription() {

        String folderName = folderNameField.getText().toString();
        String folderPath = folderPathField.getText().toString();

        // With the same inputs this yields "/sdcard/Docs", the readable text sent as
        // "itemDescription" alongside the pipe-joined task string.
        String descriptionTxt = folderPath + "/" + folderName;
        return descriptionTxt;
    }

    /**
     * Event when a child Activity stops
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is issued by onSelectFolderClick and 2 by onSelectVarsButtonClick1;
        // results with any other code, or without RESULT_OK, are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        // Folder selected in the file manager
        if (resultCode == RESULT_OK && requestCode == 1) {
            String resultVal = data.getStringExtra("kIntentKeySelectedPath");
            // An empty or absent path leaves the current text untouched; otherwise the cursor is
            // moved to the end of the new value.
            if (resultVal != null && !resultVal.isEmpty()) {
                folderPathField.setText(resultVal);
                folderPathField.setSelection(resultVal.length());
            }
        }

        // Variable chosen in ChooseVarsActivity
        if (resultCode == RESULT_OK && requestCode == 2) {
            // Both the target key and the value must be present, and only the "field1" target (the
            // folder name) is acted on below; any other target is dropped.
            if (!data.hasExtra("kTargetField")
                    || !data.hasExtra("kResultValue"))
                return;

            String inputText = data.getStringExtra("kResultValue");
            String targetField = data.getStringExtra("kTargetField");
            int selectionField = data.getIntExtra("kSelectionField", -1);

            if (inputText == null || inputText.isEmpty() || targetField == null || targetField.isEmpty())
                return;

            if ("field1".equals(targetField)) {
                // kSelectionField echoes the cursor position captured when the chooser was opened.
                // getSelectionStart gives -1 when the field has no cursor, and in that case the
                // value is appended at the end instead.
                if (selectionField != -1) {
                    String current = folderNameField.getText().toString();
                    StringBuffer sb = new StringBuffer(current);
                    // Inserts at the recorded position and then places the cursor right after the
                    // inserted text: text "abc", position 1 and value "X" give "aXbc" with the
                    // cursor at 2.
                    sb.insert(selectionField, inputText);
                    current = sb.toString();

                    folderNameField.setText(current);
                    folderNameField.setSelection(selectionField+inputText.length());
                } else {
                    String current = folderNameField.getText().toString();
                    current += inputText;
                    folderNameField.setText(current);
                    folderNameField.setSelection(folderNameField.length());
                }
            }
        }
    }

    /**
     * Cancel when user press on backPress button
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so that the closing screen slides out to the right, the same as on
        // the other exit paths.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Cancel button pressed
     */
    public void onCancelButtonClick(View view) {
        // Go back to the previous activity
        setResult(RESULT_CANCELED, null);
        // Finishing with RESULT_CANCELED and no data tells the caller that nothing was saved.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Event when create Activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init the activity
        setContentView(R.layout.task_folder_create);

        // Set screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Activity objects to populate fields
        folderNameField = (EditText) findViewById(R.id.myFolderName);
        // The warning view is hidden only when isDroidAutomation() is true. populateFields runs
        // last because it writes into the EditText references assigned here.
        folderPathField = (EditText) findViewById(R.id.myFolderPath);

        //
        // Internal file manager ?
        //
        if (AppConfig.getInstance().isDroidAutomation() == true) {
            // Hide warning message
            ((TextView) findViewById(R.id.file_operations_warning)).setVisibility(View.GONE);
        }

        // Populate default values
        populateFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow goes through onBackPressed, so it gets the same slide-out
        // animation as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // showPermissionWarning runs on every resume, so it is checked again after returning from
        // the file manager or the variable chooser.
        super.onResume();

        //
        // Show the permission warning if needed
        //
        showPermissionWarning(requestTypeId);
    }

    /**
     * Select folder button pressed
     */
    public void onSelectFolderClick(View view) {
        // Assigned on each path that fails to launch a picker; a successful launch returns early,
        // so the dialog at the end only ever reports a failure.
        int messageId;

        // When isDroidAutomation() is true, the picker is requested through the
        // com.zendeno.droidautomation action. Otherwise the com.zendeno.nfctasks package must be
        // installed before its action is tried.
        if (AppConfig.getInstance().isDroidAutomation() == true) {
            // Open intent to launch internal File manager App

            Intent fmIntent = new Intent();
            fmIntent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            fmIntent.putExtra("kIntentKeySelectionType", 2);
            fmIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_folder_create_folder_select));

            try {
                // Request code 1 makes onActivityResult put the chosen path into folderPathField.
                startActivityForResult(fmIntent, 1);
                return;
            } catch (Exception e) {
                messageId = R.string.error;
            }

        } else {
            // Open intent to launch the external File manager App

            boolean isInstalled = AppUtils.isPackageInstalled("com.zendeno.nfctasks");
            if (!isInstalled) {
                messageId = R.string.need_nfctasks;
            } else {
                // NFC Tasks is installed.
                Intent fmIntent = new Intent();
                fmIntent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
                fmIntent.putExtra("kIntentKeySelectionType", 2);
                fmIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_folder_create_folder_select));

                try {
                    startActivityForResult(fmIntent, 1);
                    return;
                } catch (Exception e) {
                    // If the package is installed but the launch throws, the failure is reported
                    // as needing an update rather than as a missing app.
                    messageId = R.string.need_update_nfctasks;
                }
            }
        }

        DialogUtils.showMessage(this, getString(messageId));
    }

    /**
     * Select vars button pressed
     */
    public void onSelectVarsButtonClick1(View view) {

        Intent goChooseVarsActivity = new Intent(TaskFolderCreateActivity.this, ChooseVarsActivity.class);
        goChooseVarsActivity.putExtra("kTargetField", "field1");
        // The current cursor position travels with the request and is echoed back as
        // kSelectionField, so the variable lands where the user was typing.
        goChooseVarsActivity.putExtra("kSelectionField", folderNameField.getSelectionStart());
        startActivityForResult(goChooseVarsActivity, 2);

        TaskFolderCreateActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Validate button pressed
     */
    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {

        //
        // Validate fields
        //
        if (validateFields() == false)
            return;

        //
        // Validate successful
        //

        // Prepare the data that will be send back to the calling activity
        Intent data = new Intent();
        // setResult is called before finish so that this data reaches the caller. itemHash and
        // itemUpdate are passed back as received, and itemFields uses the keys that populateFields
        // reads.
        data.putExtra("requestMode", 2);
        data.putExtra("requestType", requestTypeId);
        data.putExtra("itemTask", buildTaskString());
        data.putExtra("itemDescription", buildDescription());
        data.putExtra("itemHash", itemHash);
        data.putExtra("itemUpdate", updateMode);
        data.putExtra("itemFields", collectFields());

        // Send back the data
        setResult(RESULT_OK, data);

        // Go back to the previous activity
        finish();
        // Overriding the transition after finish makes this screen slide out to the right as it
        // closes.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
