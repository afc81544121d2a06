package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Choose file location and file copy mode
 */

public class TaskFileCopyActivity extends BasePermissionActivity {

    // Task
    private static final int taskType = TaskType.TASK_FILE_COPY.id;

    // Layout
    private EditText sourcePathInput;
    /**
     * Holds the destination folder. It is stored as "field2" and is the second part of the task
     * string.
     */
    private EditText destPathInput;
    /**
     * The selected position is stored as "field3" and is the last part of the task string.
     */
    private Spinner modeSpinner;

    // Task item to edit
    private boolean updating = false;
    private String itemHash = null;

    /**
     * Restore the task item if we are about to edit it
     */
    private void restoreItem() {
        // Get call intent
        final Intent intent = getIntent();
        updating = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Fields are refilled only when editing an existing item that has a hash. Otherwise they
        // keep their layout defaults.
        if (updating && itemHash != null) {
            // Fill fields from HashMap
            @SuppressWarnings("unchecked") final HashMap<String, String> a_items = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (a_items != null) {
                // Populate fields
                TextFieldUtils.setValue(sourcePathInput, a_items.get("field1"));
                TextFieldUtils.setValue(destPathInput, a_items.get("field2"));
                // field3 holds the mode spinner position as a decimal string, as written by
                // buildFieldMap.
                TextFieldUtils.setValue(modeSpinner, a_items.get("field3"));
            }
        }
    }

    /**
     * Build HashMap containing fields of our task
     *
     * @return task fields Hashmap
     */
    private HashMap<String, String> buildFieldMap() {
        // The keys field1 to field3 must stay in step with restoreItem, or edited items reopen
        // with blank fields.
        final HashMap<String, String> a_items = new HashMap<String, String>();
        a_items.put("field1", sourcePathInput.getText().toString());
        a_items.put("field2", destPathInput.getText().toString());
        a_items.put("field3", String.valueOf(modeSpinner.getSelectedItemPosition()));
        return a_items;
    }

    /**
     * Check if fields have been correctly set
     *
     * @return <code>true</code> if fields are valid, else <code>false</code>
     */
    private boolean validateInputs() {
        // Get user fields
        final String af_iactivity = sourcePathInput.getText().toString();
        // Despite the variable names, these hold the source file path and the destination folder
        // path.
        final String af_package = destPathInput.getText().toString();

        // Check if fields are ok
        if (af_iactivity.isEmpty() || af_package.isEmpty()) {
            // Fields are empty
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return false;
        }

        // Check source file path
        if (!FileUtils.isValidPath(af_iactivity)) {
            // Incorrect input file path
            DialogUtils.showMessage(this, getString(R.string.task_file_copy_err_incorrect_file_path));
            return false;
        }

        // Check destination folder path
        if (!FileUtils.isValidPath(af_package)) {
            // Incorrect destination folder path
            DialogUtils.showMessage(this, getString(R.string.task_file_copy_err_incorrect_folder_path));
            return false;
        }

        // Both paths passed FileUtils.isValidPath; nothing here checks that the file or folder
        // exists.
        return true;

    }

    /**
     * What the task should execute: source_path|destination_folder|mode
     *
     * @return task script
     */
    private String buildItemTask() {
        // Example: source "/sdcard/a.txt", folder "/sdcard/b", mode 0 gives
        // "/sdcard/a.txt|/sdcard/b|0". The part order must stay source, destination, mode.
        return sourcePathInput.getText().toString() +
                "|" + destPathInput.getText().toString() +
                "|" + String.valueOf(modeSpinner.getSelectedItemPosition());
    }

    /**
     * Description: what we see in the list
     *
     * @return task description
     */
    private String buildItemDescription() {
        final String selectedFile = sourcePathInput.getText().toString();
        final String selectedDestinationFolder = destPathInput.getText().toString();
        // The mode label comes from the array at the spinner position, so that position must lie
        // inside this array.
        final String copyMode = getResources().getStringArray(R.array.task_file_copy_mode_arrays)[modeSpinner.getSelectedItemPosition()];

        // Build description
        String itemDescription = getString(R.string.task_file_copy_title_source) + " " + selectedFile + "\n";
        itemDescription += getString(R.string.task_file_copy_title_destination) + " " + selectedDestinationFolder + "\n";
        itemDescription += getString(R.string.task_file_copy_mode) + " " + copyMode;
        return itemDescription;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String selectedPath = null;
        // Request code 1 comes from the file picker and fills the source field. Code 2 comes from
        // the folder picker and fills the destination. The codes must match those in
        // onSelectFileClick and onSelectFolderClick.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            selectedPath = data.getStringExtra("kIntentKeySelectedPath");
            // An empty or missing path leaves the field as it was.
            if (selectedPath != null && !selectedPath.isEmpty()) {
                sourcePathInput.setText(selectedPath);
                // The caret is placed at the end of the new path.
                sourcePathInput.setSelection(selectedPath.length());
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            selectedPath = data.getStringExtra("kIntentKeySelectedPath");
            if (selectedPath != null && !selectedPath.isEmpty()) {
                destPathInput.setText(selectedPath);
                destPathInput.setSelection(selectedPath.length());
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
        setContentView(R.layout.task_file_copy);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Setup toolbar
        final Toolbar a_toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        a_toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(a_toolbar);

        sourcePathInput = (EditText) findViewById(R.id.myFilePath);
        destPathInput = (EditText) findViewById(R.id.myFolderPath);
        modeSpinner = (Spinner) findViewById(R.id.modeSpinner);

        // The warning stays visible only when the built-in file operations are not supported.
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
        // Uses the built-in file manager when supported. Otherwise it falls back to the file
        // manager of the com.zendeno.nfctasks package, if that package is installed.
        if (AppConfig.getInstance().isDroidAutomation()) {
            // Show built-in file manager
            final Intent intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            // Selection type 1 is sent for file selection; onSelectFolderClick sends 2 for
            // folders.
            intent.putExtra("kIntentKeySelectionType", 1);
            intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_copy_file_select));
            // startActivityForResult throws when no activity handles the action; that case is
            // caught and shown as an error dialog.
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
                intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_copy_file_select));
                try {
                    // The package is installed but may not handle this action, so a failure here
                    // asks the user to update it.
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
     * Open a folder selection dialog and update our field
     *
     * @param view Clicked view
     */
    public void onSelectFolderClick(final View view) {
        // Same flow as onSelectFileClick, but with selection type 2 and request code 2, so the
        // result fills the destination field.
        if (AppConfig.getInstance().isDroidAutomation()) {
            // Show built-in file manager
            final Intent intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            intent.putExtra("kIntentKeySelectionType", 2);
            intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_copy_folder_select));
            try {
                startActivityForResult(intent, 2);
            } catch (final Exception e) {
                DialogUtils.showMessage(this, getString(R.string.error));
            }
        } else {
            if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
                // Call NFC Tasks file manager
                final Intent intent = new Intent();
                intent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
                intent.putExtra("kIntentKeySelectionType", 2);
                intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_copy_folder_select));
                try {
                    startActivityForResult(intent, 2);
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
        if (validateInputs()) {
            final Intent intent = new Intent();

            // A result is set only after validateInputs passed. An invalid form keeps the screen
            // open with its dialog.
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", taskType);
            intent.putExtra("itemTask", buildItemTask());
            intent.putExtra("itemDescription", buildItemDescription());

            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", updating);
            // The field map is returned with the item so that editing it later can refill all
            // three inputs.
            intent.putExtra("itemFields", buildFieldMap());

            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}
