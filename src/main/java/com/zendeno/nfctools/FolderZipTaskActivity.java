/*
 * Edits a folder-to-zip task made of a source folder, a zip name and a destination folder,
 * starting blank or prefilled from the launch intent's "itemFields" map when editing an existing
 * item. The two folder buttons start a file-manager intent action whose chosen path comes back
 * through onActivityResult under request codes 3 and 4. The variable button opens
 * ChooseVarsActivity, whose value comes back under code 2 and is inserted into the zip name at the
 * saved cursor position. On validation the three values are returned as a pipe-joined task string,
 * a readable description and the field map, with the launch hash and update flag echoed back.
 */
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

public class FolderZipTaskActivity extends BasePermissionActivity
{
    /**
     * Task id sent to showPermissionWarning on every resume and returned to the caller as
     * "requestType".
     */
    private final static int taskType = TaskType.TASK_FOLDER_ZIP.id;
    private EditText sourceFolderField;
    private EditText destinationFolderField;
    private EditText zipNameField;

    /**
     * Both values are read from the launch intent in populateFields and put back unchanged into
     * the result, so the caller receives the same hash and flag it sent; the hash stays null when
     * none was given.
     */
    private String itemHash = null;
    private boolean itemUpdate = false;

    /**
     * Must run only after onCreate has bound the three EditText fields, since it writes into them;
     * fields are prefilled only when itemUpdate is true and a hash is present.
     */
    private void populateFields()
    {
        Intent intent = getIntent();

        itemUpdate = intent.getBooleanExtra("itemUpdate",false);
        itemHash = intent.getStringExtra("itemHash");


        if (itemUpdate && itemHash != null) {
            // A missing "itemFields" extra yields null, and the null check below then leaves every
            // field empty.
            HashMap<String, String> itemFields = (HashMap) intent.getSerializableExtra("itemFields");

            if (itemFields != null) {
                // Key mapping is field1 = source folder, field2 = zip name, field3 = destination
                // folder, matching collectFields and the "field2" target used for the variable
                // chooser.
                String sourceFolderText = itemFields.get("field1");
                String zipNameText = itemFields.get("field2");
                String destinationFolderText = itemFields.get("field3");

                TextFieldUtils.setValue(sourceFolderField,sourceFolderText);
                TextFieldUtils.setValue(zipNameField,zipNameText);
                TextFieldUtils.setValue(destinationFolderField,destinationFolderText);
            }
        }
    }

    /**
     * Produces the map that populateFields reads back when this item is edited again, so the keys
     * here and there must stay in step.
     */
    private HashMap<String,String> collectFields()
    {
        HashMap<String,String> itemFields = new HashMap<String,String>();
        itemFields.put("field1",sourceFolderField.getText().toString());
        itemFields.put("field2",zipNameField.getText().toString());
        itemFields.put("field3",destinationFolderField.getText().toString());
        return itemFields;
    }

    /**
     * Checks run in order and the first failure picks the message: for example, an empty zip name
     * together with a bad source path reports empty fields, not the path. Only when all pass does
     * it return true without showing a dialog.
     */
    private boolean validateInput()
    {
        String zipNameText = zipNameField.getText().toString();
        String sourcePathText = sourceFolderField.getText().toString();
        String destinationPathText = destinationFolderField.getText().toString();
        int errorText;

        if (zipNameText.isEmpty() || sourcePathText.isEmpty() || destinationPathText.isEmpty()) {
            errorText = R.string.err_some_fields_are_empty;
        }
        else if (!FileUtils.isValidPath(sourcePathText)) {
            errorText = R.string.task_folder_zip_err_incorrect_folder_source_path;
        }
        else if (!FileUtils.isValidPath(destinationPathText)) {
            errorText = R.string.task_folder_zip_err_incorrect_folder_destination_path;
        }
        else {
            return true;
        }

        // Update UI
        DialogUtils.showDialog(this, getString(errorText));
        return false;
    }

    /**
     * Order is source|zip name|destination; for example "/sdcard/Photos", "backup" and
     * "/sdcard/Zips" give "/sdcard/Photos|backup|/sdcard/Zips". The ".zip" extension is not added
     * here.
     */
    private String buildTaskString()
    {
        // Get data
        String zipNameText = zipNameField.getText().toString();
        String sourceFolderText = sourceFolderField.getText().toString();
        String destinationFolderText = destinationFolderField.getText().toString();

        // Build string
        return sourceFolderText + "|" + zipNameText + "|" + destinationFolderText;
    }

    /**
     * For source "/a", destination "/b" and name "x" this gives the source label plus " /a", a
     * newline, then the "to" label plus " /b/x.zip"; the extension is added only in this text.
     */
    private String buildDescription()
    {
        // Get data
        String zipNameText = zipNameField.getText().toString();
        String sourcePathText = sourceFolderField.getText().toString();
        String destinationPathText = destinationFolderField.getText().toString();

        // Build string
        String descriptionText = getString(R.string.task_folder_zip_title_source) + " " + sourcePathText + "\n";
        descriptionText += getString(R.string.task_folder_zip_to) + " " + destinationPathText + "/" + zipNameText + ".zip";

        return descriptionText;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        
        // Request code 2 comes from onSelectVarsButtonClick1, 3 from the source picker and 4 from
        // the destination picker; results that are not RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // Result from ChooseVarsActivity
            if (data.hasExtra("kTargetField") && data.hasExtra("kResultValue")) {
                String resultValue = data.getStringExtra("kResultValue");
                String targetField = data.getStringExtra("kTargetField");
                // -1 means no cursor position was sent back, in which case the value is appended
                // instead of inserted.
                int cursorPosition = data.getIntExtra("kSelectionField", -1);

                if (resultValue != null && !resultValue.isEmpty() && targetField != null && !targetField.isEmpty()) {
                    if ("field2".equals(targetField)) {
                        // Add the variable to the zip name
                        if (cursorPosition != -1) {
                            // Inserts at the position saved when the chooser was opened: text
                            // "backup", cursor 3 and value "_v" give "bac_vkup", and the cursor is
                            // moved to 5, just after the insert.
                            StringBuffer originalString = new StringBuffer(zipNameField.getText().toString());
                            String newText = originalString.insert(cursorPosition, resultValue).toString();
                            zipNameField.setText(newText);
                            // Update Cursor position
                            zipNameField.setSelection(cursorPosition + resultValue.length());
                        }
                        else {
                            // Without a saved position the value goes at the end, and the cursor
                            // follows it there.
                            String zipText = zipNameField.getText().toString();
                            zipText += resultValue;
                            zipNameField.setText(zipText);
                            // Update Cursor position
                            zipNameField.setSelection(zipNameField.length());
                        }
                    }
                }
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            // A null or empty path leaves the current source text untouched; otherwise it replaces
            // the whole field and the cursor goes to its end.
            String selectedPath = data.getStringExtra("kIntentKeySelectedPath");
            if (selectedPath != null && !selectedPath.isEmpty()) {
                // Set folder path
                sourceFolderField.setText(selectedPath);
                // Update Cursor position
                sourceFolderField.setSelection(selectedPath.length());
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            // Same handling as the source branch, but the path goes into the destination field.
            String selectedPath = data.getStringExtra("kIntentKeySelectedPath");
            if (selectedPath != null && !selectedPath.isEmpty()) {
                // Set folder path
                destinationFolderField.setText(selectedPath);
                // Update Cursor position
                destinationFolderField.setSelection(selectedPath.length());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // Returns no data, so the caller gets only the cancel code.
        setResult(Activity.RESULT_CANCELED,null);
        finish();
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout
        setContentView(R.layout.task_folder_zip);

        // Set Orientation
        int orientation = AppConfig.getInstance().getScreenOrientation(getApplicationContext());
        // Orientation comes from the shared app configuration rather than from the layout.
        setRequestedOrientation(orientation);

        // Configure ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Configure EditText
        zipNameField = (EditText) findViewById(R.id.myZipName);
        sourceFolderField = (EditText) findViewById(R.id.myFolderSourcePath);
        destinationFolderField = (EditText) findViewById(R.id.myFolderDestinationPath);

        // Hide warning on file operations ?
        if (AppConfig.getInstance().isDroidAutomation()) {
            // Get warning label
            TextView fileOperationsTextView = (TextView) findViewById(R.id.file_operations_warning);
            // Hide it
            fileOperationsTextView.setVisibility(View.GONE);
        }

        // Called last so that the fields it fills are already bound.
        populateFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves exactly like the back key, including the slide animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public  void onResume() {
        // The permission warning is checked on every resume, not only when the screen is created.
        super.onResume();
        // Manage permission
        showPermissionWarning(taskType);
    }

    /**
     * Which file-manager action is used depends on the configuration; in the other branch the
     * action is tried only if the package is installed. If starting fails, or the package is
     * missing, messageId is set and a dialog is shown; the 0 default is never displayed.
     */
    public void onSelectFolderDestinationClick(View view) {
        boolean showErrorDialog = false;
        int messageId = 0;

        if (AppConfig.getInstance().isDroidAutomation()) {
            Intent intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            intent.putExtra("kIntentKeySelectionType", 2);
            intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_folder_zip_folder_select));
            try {
                startActivityForResult(intent, 4);
            }
            catch (Exception e) {
                messageId = R.string.error;
                showErrorDialog = true;
            }
        }
        else {
            if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
                Intent intent = new Intent();
                intent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
                intent.putExtra("kIntentKeySelectionType", 2);
                intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_folder_zip_folder_select));
                try {
                    startActivityForResult(intent, 4);
                }
                catch (Exception e) {
                    messageId = R.string.need_update_nfctasks;
                    showErrorDialog = true;
                }
            }
            else {
                messageId = R.string.need_nfctasks;
                showErrorDialog = true;
            }
        }

        if (showErrorDialog) {
            DialogUtils.showDialog(this, getString(messageId));
        }
    }

    /**
     * Same flow as the destination picker, but request code 3 sends the chosen path into the
     * source field.
     */
    public void onSelectFolderSourceClick(View view) {
        boolean showErrorDialog = false;
        int messageId = 0;

        if (AppConfig.getInstance().isDroidAutomation()) {
            Intent intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            intent.putExtra("kIntentKeySelectionType", 2);
            intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_folder_zip_folder_select));
            try {
                startActivityForResult(intent, 3);
            }
            catch (Exception e) {
                messageId = R.string.error;
                showErrorDialog = true;
            }
        }
        else {
            if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
                Intent intent = new Intent();
                intent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
                intent.putExtra("kIntentKeySelectionType", 2);
                intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_folder_zip_folder_select));
                try {
                    startActivityForResult(intent, 3);
                }
                catch (Exception e) {
                    messageId = R.string.need_update_nfctasks;
                    showErrorDialog = true;
                }
            }
            else {
                messageId = R.string.need_nfctasks;
                showErrorDialog = true;
            }
        }

        if (showErrorDialog) {
            DialogUtils.showDialog(this, getString(messageId));
        }
    }

    public void onSelectVarsButtonClick1(View view) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field2");
        // The current cursor position travels to the chooser and back as "kSelectionField", and
        // code 2 routes the result to the zip-name branch.
        intent.putExtra("kSelectionField", zipNameField.getSelectionStart());
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
    }

    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {

        // On failure validateInput has already shown its dialog, and the screen stays open.
        if (validateInput()) {
            // Create the resulting Intent
            final Intent intent = new Intent();
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", taskType);
            intent.putExtra("itemTask", buildTaskString());
            intent.putExtra("itemDescription", buildDescription());
            // Null when creating a new item, since populateFields found no hash.
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", itemUpdate);
            intent.putExtra("itemFields", collectFields());

            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}
