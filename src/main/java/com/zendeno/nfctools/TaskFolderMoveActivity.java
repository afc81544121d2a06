/*
 * Collects a source folder, a destination folder and a mode chosen in a spinner, and returns them
 * to the caller as a folder-move task. onCreate binds the three widgets and calls populateFields,
 * which restores them from the start intent when an item is edited. Two picker buttons launch a
 * file manager with request codes 1 and 2, and onActivityResult uses that code to route the
 * returned path into the source or destination field. onValidateButtonClick checks both paths,
 * then packs the joined task string, a three-line description, the field map and the incoming hash
 * and update flag into the result.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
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

public class TaskFolderMoveActivity extends BasePermissionActivity {

    // Define the request type id for the current activity
    private static final int requestTypeId = TaskType.TASK_FOLDER_MOVE.id;

    private EditText sourcePathField;
    private EditText destinationPathField;
    /**
     * Its selected position is stored in both the task string and "field3", and it also indexes
     * the mode label array in buildDescription.
     */
    private Spinner modeSpinner;

    /**
     * Both values are read from the start intent in populateFields and returned unchanged with the
     * result.
     */
    private boolean updateMode = false;
    private String itemHash = null;

    private void populateFields() {
        Intent startIntent = getIntent();
        updateMode = startIntent.getBooleanExtra("itemUpdate", false);
        itemHash = startIntent.getStringExtra("itemHash");

        // Widgets are restored only for an edit that carries a hash; the update flag read above is
        // still passed back as received.
        if (!updateMode || itemHash == null)
            return;
        HashMap<String, String> fields = (HashMap<String, String>) startIntent.getSerializableExtra("itemFields");
        if (fields == null)
            return;

        TextFieldUtils.setValue(sourcePathField, fields.get("field1"));
        TextFieldUtils.setValue(destinationPathField, fields.get("field2"));
        // "field3" holds the spinner position as a decimal string, written by collectFields; for
        // example, "1" for the second entry.
        TextFieldUtils.setValue(modeSpinner, fields.get("field3"));
    }

    private HashMap<String, String> collectFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", sourcePathField.getText().toString());
        fields.put("field2", destinationPathField.getText().toString());
        fields.put("field3", String.valueOf(modeSpinner.getSelectedItemPosition()));
        return fields;
    }

    /**
     * The checks run in order: both paths non-empty, then the source exists, then the destination
     * exists. Only the first failure's message is shown, and false stops onValidateButtonClick.
     */
    private boolean validateFields() {

        String sourcePath = sourcePathField.getText().toString();
        String destinationPath = destinationPathField.getText().toString();
        int errorMessageId;

        if (sourcePath.isEmpty() || destinationPath.isEmpty()) {
            errorMessageId = R.string.err_some_fields_are_empty;
        } else if (!FileUtils.fileExists(sourcePath)) {
            errorMessageId = R.string.task_folder_move_err_incorrect_folder_source_path;
        } else if (!FileUtils.fileExists(destinationPath)) {
            errorMessageId = R.string.task_folder_move_err_incorrect_folder_destination_path;
        } else {
            // Validate successful
            return true;
        }

        // Unsuccessful validate
        DialogUtils.showMessage(this, getString(errorMessageId));
        return false;
    }

    private String buildTaskString() {

        String sourcePath = sourcePathField.getText().toString();
        String destinationPath = destinationPathField.getText().toString();
        int mode = modeSpinner.getSelectedItemPosition();

        // Joins the parts with pipes, with the mode as the spinner index; for example, "/a", "/b"
        // and the second mode give "/a|/b|1".
        return sourcePath + "|" + destinationPath + "|" + String.valueOf(mode);
    }

    private String buildDescription() {

        String sourcePath = sourcePathField.getText().toString();
        String destinationPath = destinationPathField.getText().toString();
        // The label is picked from task_folder_move_mode_arrays at the spinner position, so that
        // array needs an entry for every position the spinner can report.
        String modeDescription = getResources().getStringArray(R.array.task_folder_move_mode_arrays)[this.modeSpinner.getSelectedItemPosition()];

        // Builds three newline-separated lines (source, destination, mode label), each prefixed by
        // its title string and a space.
        String descriptionTxt = getString(R.string.task_folder_move_title_source) + " " + sourcePath + "\n";
        descriptionTxt += getString(R.string.task_folder_move_title_destination) + " " + destinationPath + "\n";
        descriptionTxt += getString(R.string.task_folder_move_mode) + " " + modeDescription;

        return descriptionTxt;
    }

    /**
     * Event when a child Activity stops
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes from onSelectFolderSourceClick and code 2 from
        // onSelectFolderDestinationClick; swapping the code in either launcher would fill the
        // wrong field.
        super.onActivityResult(requestCode, resultCode, data);

        // Source folder selected in the file manager
        if (resultCode == RESULT_OK && requestCode == 1) {
            String resultVal = data.getStringExtra("kIntentKeySelectedPath");
            // An empty or absent path is ignored; otherwise the cursor is placed at the end of the
            // new text.
            if (resultVal != null && !resultVal.isEmpty()) {
                sourcePathField.setText(resultVal);
                sourcePathField.setSelection(resultVal.length());
            }
        }

        // Destination folder selected in the file manager
        if (resultCode == RESULT_OK && requestCode == 2) {
            String resultVal = data.getStringExtra("kIntentKeySelectedPath");
            // Same handling as the source branch, applied to the destination field.
            if (resultVal != null && !resultVal.isEmpty()) {
                destinationPathField.setText(resultVal);
                destinationPathField.setSelection(resultVal.length());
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
        // other exit paths.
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
        setContentView(R.layout.task_folder_move);

        // Set screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Activity objects to populate fields
        sourcePathField = (EditText) findViewById(R.id.myFolderSourcePath);
        destinationPathField = (EditText) findViewById(R.id.myFolderDestinationPath);
        // The warning below is hidden only when isDroidAutomation() is true. populateFields runs
        // last because it writes into the three widgets assigned here.
        modeSpinner = (Spinner) findViewById(R.id.modeSpinner);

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
        // animation.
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
        // either picker.
        super.onResume();

        //
        // Show the permission warning if needed
        //
        showPermissionWarning(requestTypeId);
    }

    /**
     * Select folder destination button pressed
     */
    public void onSelectFolderDestinationClick(View view) {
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
            fmIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_folder_move_folder_select));

            try {
                // Request code 2 makes onActivityResult write the chosen path into
                // destinationPathField.
                startActivityForResult(fmIntent, 2);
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
                fmIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_folder_move_folder_select));

                try {
                    startActivityForResult(fmIntent, 2);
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
     * Select folder source button pressed
     */
    public void onSelectFolderSourceClick(View view) {
        // Same flow as the destination picker; only the request code, 1 here, differs, and that
        // code is what sends the result to the source field.
        int messageId;

        if (AppConfig.getInstance().isDroidAutomation() == true) {
            // Open intent to launch internal File manager App

            Intent fmIntent = new Intent();
            fmIntent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            fmIntent.putExtra("kIntentKeySelectionType", 2);
            fmIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_folder_move_folder_select));

            try {
                // Request code 1 makes onActivityResult write the chosen path into
                // sourcePathField.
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
                fmIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_folder_move_folder_select));

                try {
                    startActivityForResult(fmIntent, 1);
                    return;
                } catch (Exception e) {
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
        // itemUpdate are echoed from the start intent, and itemFields uses the keys that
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
