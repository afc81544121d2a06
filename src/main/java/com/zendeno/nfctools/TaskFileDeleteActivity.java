package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.app.Activity;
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

/**
 * Delete a file
 */

public class TaskFileDeleteActivity extends BasePermissionActivity {

    // Task
    private static final int taskType = TaskType.TASK_FILE_DELETE.id;

    // Layout
    private EditText filePathInput;

    // Task item to edit
    private boolean updating = false;
    /**
     * Null for a new item. It is returned unchanged in the result so the edited item keeps its
     * hash.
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

        // The path is restored only when editing with a hash. A new item starts with an empty
        // field.
        if (updating && itemHash != null) {
            // Fill fields from HashMap
            @SuppressWarnings("unchecked") final HashMap<String, String> a_items = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            // A missing field map in update mode leaves the field empty rather than failing.
            if (a_items != null) {
                // Populate fields
                TextFieldUtils.setValue(filePathInput, a_items.get("field1"));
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
        // The key "field1" must match the one read in restoreItem.
        a_items.put("field1", filePathInput.getText().toString());
        return a_items;
    }

    /**
     * Check if fields have been correctly set
     *
     * @return <code>true</code> if fields are valid, else <code>false</code>
     */
    private boolean validateInput() {
        // Get user fields
        final String path = filePathInput.getText().toString();

        // Check if fields are ok
        if (path.isEmpty()) {
            // Fields are empty
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return false;
        }

        // Check given file path
        if (!FileUtils.isValidPath(path)) {
            // Incorrect file path
            DialogUtils.showMessage(this, getString(R.string.task_file_delete_err_incorrect_file_path));
            return false;
        }

        // The path passed FileUtils.isValidPath. Whether the file exists is not checked here.
        return true;

    }

    /**
     * What the task should execute: path
     *
     * @return task script
     */
    private String buildItemTask() {
        // The task is the bare path, with no separator or mode, e.g. "/sdcard/a.txt".
        return filePathInput.getText().toString();
    }

    /**
     * Description: what we see in the list
     *
     * @return task description
     */
    private String buildItemDescription() {
        // Build description
        return filePathInput.getText().toString();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String selectedPath = null;
        // Only request code 1 is ever started here; any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            selectedPath = data.getStringExtra("kIntentKeySelectedPath");
            // An empty or missing path leaves the current text untouched.
            if (selectedPath != null && !selectedPath.isEmpty()) {
                filePathInput.setText(selectedPath);
                // The caret is moved to the end of the chosen path.
                filePathInput.setSelection(selectedPath.length());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    /**
     * Cancel button action
     *
     * @param view Clicked view
     */
    public void onCancelButtonClick(final View view) {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_file_delete);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Setup toolbar
        final Toolbar a_toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        a_toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(a_toolbar);

        // Setup main layout
        filePathInput = (EditText) findViewById(R.id.myFilePath);

        // The warning is hidden only when the built-in file operations are supported.
        if (AppConfig.getInstance().isDroidAutomation()) {
            final TextView fileOperationsWarning = (TextView) findViewById(R.id.file_operations_warning);
            fileOperationsWarning.setVisibility(View.GONE);
        }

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
        super.onResume();

        // Check permission for this task
        showPermissionWarning(taskType);
    }

    /**
     * Open a file selection dialog and update our field
     *
     * @param view Clicked view
     */
    public void onSelectFileClick(final View view) {
        // Uses the built-in file manager if supported, else the com.zendeno.nfctasks file manager.
        // When neither is available, only a message is shown.
        if (AppConfig.getInstance().isDroidAutomation()) {
            // Show built-in file manager
            final Intent intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            // Selection type 1 is the value these screens send when asking for a file.
            intent.putExtra("kIntentKeySelectionType", 1);
            intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_delete_file_select));
            // No activity for the action throws, which is caught and reported as a generic error.
            try {
                startActivityForResult(intent, 1);
            } catch (final Exception e) {
                DialogUtils.showMessage(this, getString(R.string.error));
            }
        } else {
            if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
                // Call NFC Tasks file manager
                final Intent intent = new Intent();
                intent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
                intent.putExtra("kIntentKeySelectionType", 1);
                intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_delete_file_select));
                try {
                    // The package is installed but the action may not be handled, so a failure
                    // here asks the user to update it.
                    startActivityForResult(intent, 1);
                } catch (final Exception e) {
                    DialogUtils.showMessage(this, getString(R.string.need_update_nfctasks));
                }
            } else {
                // NFC Tasks is not installed
                DialogUtils.showMessage(this, getString(R.string.need_nfctasks));
            }
        }
    }

    /**
     * Done button action
     *
     * @param view Clicked view
     */
    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(final View view) {
        // Check if our current data is valid
        if (validateInput()) {
            final Intent intent = new Intent();

            // The result is sent only after validateInput passed. An invalid path keeps the screen
            // open.
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", taskType);
            intent.putExtra("itemTask", buildItemTask());
            intent.putExtra("itemDescription", buildItemDescription());

            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", updating);
            // The field map lets a later edit refill the path input through restoreItem.
            intent.putExtra("itemFields", buildFieldMap());

            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}
