/*
 * Collects a single path and returns it to the calling activity as a folder-deletion task.
 * onCreate binds the path field and then calls populateFields, which refills it from the start
 * intent when an existing item is edited. The path can also be set from a file manager picker,
 * whose result arrives in onActivityResult. onValidateButtonClick requires a non-empty path that
 * FileUtils.fileExists accepts, then returns that path as both the task string and the
 * description, along with the field map and the incoming hash and update flag.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskFolderDeleteActivity extends BasePermissionActivity {

    // Define the request type id for the current activity
    private static final int requestTypeId = TaskType.TASK_FOLDER_DELETE.id;

    private EditText filePathField;
    private Button searchButton;

    /**
     * Both values are read from the start intent in populateFields and returned unchanged in the
     * result intent.
     */
    private boolean updateMode = false;
    private String itemHash = null;

    private void populateFields() {
        Intent startIntent = getIntent();
        updateMode = startIntent.getBooleanExtra("itemUpdate", false);
        itemHash = startIntent.getStringExtra("itemHash");

        // Only an edit that carries a hash restores the path; the update flag read above is passed
        // back either way.
        if (!updateMode || itemHash == null)
            return;
        HashMap<String, String> fields = (HashMap<String, String>) startIntent.getSerializableExtra("itemFields");
        if (fields == null)
            return;

        // "field1" is the same key that collectFields writes, so a saved path returns to this
        // field.
        TextFieldUtils.setValue(filePathField, fields.get("field1"));
    }

    private HashMap<String, String> collectFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", filePathField.getText().toString());
        return fields;
    }

    /**
     * Empty input is reported before existence is checked, so exactly one message is shown on
     * failure; returning false keeps onValidateButtonClick from building a result.
     */
    private boolean validateFields() {
        String path = filePathField.getText().toString();
        int errorMessageId;

        if (path.isEmpty()) {
            errorMessageId = R.string.err_some_fields_are_empty;
        } else if (!FileUtils.fileExists(path)) {
            errorMessageId = R.string.task_folder_delete_err_incorrect_folder_path;
        } else {
            // Validate successful
            return true;
        }

        // Unsuccessful validate
        DialogUtils.showMessage(this, getString(errorMessageId));
        return false;
    }

    /**
     * The task string is the raw path text with nothing joined to it; for example, "/sdcard/Old"
     * is returned as-is.
     */
    private String buildTaskString() {
        String path = filePathField.getText().toString();
        return path;
    }

    /**
     * The description is the same raw path, so "itemTask" and "itemDescription" carry identical
     * text.
     */
    private String buildDescription() {
        String path = filePathField.getText().toString();
        return path;
    }

    /**
     * Event when a child Activity stops
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, issued by onSelectFileClick, is handled; a cancelled pick leaves
        // the field as it was.
        super.onActivityResult(requestCode, resultCode, data);

        // Path selected in the file manager
        if (resultCode == RESULT_OK && requestCode == 1) {
            String resultVal = data.getStringExtra("kIntentKeySelectedPath");
            // An empty or absent path is ignored; otherwise the cursor is moved to the end of the
            // new text.
            if (resultVal != null && !resultVal.isEmpty()) {
                filePathField.setText(resultVal);
                filePathField.setSelection(resultVal.length());
            }
        }
    }

    /**
     * Cancel when user press on backPress button
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so that the closing screen slides out to the right, the same as the
        // cancel and validate paths.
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
        setContentView(R.layout.task_folder_delete);

        // Set screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Activity objects to populate fields
        filePathField = (EditText) findViewById(R.id.myFilePath);
        // The warning below is hidden only when isDroidAutomation() is true. populateFields runs
        // last because it writes into filePathField, which is assigned just above.
        searchButton = (Button) findViewById(R.id.mySearchButton);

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

        // The toolbar's home arrow goes through onBackPressed, so it shares the back key's
        // slide-out animation.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The permission warning is checked again on every resume, including after returning from
        // the file manager.
        super.onResume();

        //
        // Show the permission warning if needed
        //
        showPermissionWarning(requestTypeId);
    }

    /**
     * Select file button pressed
     */
    public void onSelectFileClick(View view) {
        // Assigned on each path that fails to launch a picker; a successful launch returns early,
        // so the closing dialog only reports failures.
        int messageId;

        // When isDroidAutomation() is true, the com.zendeno.droidautomation action is used.
        // Otherwise the com.zendeno.nfctasks package must be installed before its action is tried.
        if (AppConfig.getInstance().isDroidAutomation() == true) {
            // Open intent to launch internal File manager App

            Intent fmIntent = new Intent();
            fmIntent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            fmIntent.putExtra("kIntentKeySelectionType", 2);
            fmIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_folder_delete_file_select));

            try {
                // Request code 1 makes onActivityResult put the chosen path into filePathField.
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
                fmIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_folder_delete_file_select));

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
        // setResult is called before finish so the caller receives this data. itemHash and
        // itemUpdate are echoed from the start intent, and itemFields uses the key that
        // populateFields reads.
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
        // Overriding the transition after finish makes this screen slide out to the right.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
