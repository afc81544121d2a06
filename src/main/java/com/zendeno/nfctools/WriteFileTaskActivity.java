/*
 * Edits the write-file task from a file name, a folder, a write-mode spinner and the text to
 * write. onCreate binds the views and then calls loadItemState, which refills them when the
 * launching intent marks an edit. Two pickers feed the form: a file manager reached by intent
 * action returns the folder under request code 1, and ChooseVarsActivity returns variables for the
 * name or the text under request code 2. On validate, validateInputs must pass before buildTask,
 * buildDescription and collectFields fill the result intent, and the hash and update flag are sent
 * back unchanged.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor of the write-file task. The task string is "path|mode|text": the path is folder + "/" +
 * file name, the mode is the FileUtils.writeTextFile write mode (0 replace, 1 append, 2 only if
 * the file does not exist) and the text may hold "|". Field keys: field1 is the file name, field2
 * the folder, field3 the mode position and field4 the text.
 */
public class WriteFileTaskActivity extends BasePermissionActivity {

    // Task type
    private static final int taskType = TaskType.TASK_MISC_WRITE_FILE.id;

    // Interface objects
    private EditText fileNameField;
    private EditText folderPathField;
    private Spinner modeSpinner;
    private EditText contentField;

    // Activity status
    private boolean isUpdate = false;
    /**
     * Null for a new item, and sent back unchanged in the result on validate.
     */
    private String itemHash = null;


    /**
     * Reads the update flag and hash before any early return, so both are set even for a new item.
     * The fields are filled only when both mark an edit and a field map was sent.
     */
    private void loadItemState() {
        Intent i = getIntent();
        isUpdate = i.getBooleanExtra("itemUpdate", false);
        itemHash = i.getStringExtra("itemHash");

        if (!isUpdate || itemHash == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        HashMap<String, String> myFields = (HashMap<String, String>) i.getSerializableExtra("itemFields");
        if (myFields == null) {
            return;
        }

        // Keys must match collectFields. The mode arrives as a position string such as "1".
        TextFieldUtils.setValue(fileNameField, myFields.get("field1"));
        TextFieldUtils.setValue(folderPathField, myFields.get("field2"));
        TextFieldUtils.setValue(modeSpinner, myFields.get("field3"));
        TextFieldUtils.setValue(contentField, myFields.get("field4"));
    }


    /**
     * Keeps the folder and the name apart, so a later edit can refill both fields without
     * splitting the joined path.
     */
    private HashMap<String, String> collectFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", fileNameField.getText().toString());
        fields.put("field2", folderPathField.getText().toString());
        fields.put("field3", String.valueOf(modeSpinner.getSelectedItemPosition()));
        fields.put("field4", contentField.getText().toString());
        return fields;
    }


    /**
     * Checks run in order and stop at the first failure, each showing its own message.
     * onValidateButtonClick continues only when this returns true.
     */
    private boolean validateInputs() {
        String tmpFileName = fileNameField.getText().toString();
        String tmpFolderPath = folderPathField.getText().toString();
        String tmpContent = contentField.getText().toString();

        // An empty text would leave the runner two parts, which it refuses.
        if (tmpFileName.isEmpty() || tmpFolderPath.isEmpty() || tmpContent.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return false;
        }

        // The folder must pass FileUtils.isValidPath and hold no "|", since a "|" would end the
        // path part of the task early.
        if (!FileUtils.isValidPath(tmpFolderPath) || tmpFolderPath.contains("|")) {
            DialogUtils.showMessage(this, getString(R.string.task_write_err_incorrect_folder_path));
            return false;
        }

        // The path is the first "|" part, so the name cannot hold one either.
        if (tmpFileName.contains("|") || tmpFileName.contains("/") || modeSpinner.getSelectedItemPosition() < 0) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return false;
        }

        return true;
    }


    /**
     * For example folder "/sdcard/notes", name "a.txt", mode 1 and text "x" give
     * "/sdcard/notes/a.txt|1|x".
     */
    private String buildTask() {
        // Folder and name are joined with exactly one "/", so a folder ending in "/" gives "//" in
        // the path.
        return folderPathField.getText().toString() + "/" + fileNameField.getText().toString()
                + "|" + modeSpinner.getSelectedItemPosition()
                + "|" + contentField.getText().toString();
    }


    private String buildDescription() {
        // Indexes the mode labels by spinner position, which validateInputs has checked is not
        // negative. With the example above, the result is "/sdcard/notes/a.txt (", the mode 1
        // label, ")" and a newline, followed by "x".
        String mode = getResources().getStringArray(R.array.task_write_file_mode_arrays)[modeSpinner.getSelectedItemPosition()];
        return folderPathField.getText().toString() + "/" + fileNameField.getText().toString()
                + " (" + mode + ")\n" + contentField.getText().toString();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the folder picker
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            // The picked folder replaces the whole field, and the cursor moves to its end.
            String tmpSelectedFilePath = data.getStringExtra("kIntentKeySelectedPath");
            if (tmpSelectedFilePath != null && !tmpSelectedFilePath.isEmpty()) {
                folderPathField.setText(tmpSelectedFilePath);
                folderPathField.setSelection(tmpSelectedFilePath.length());
            }
        }

        // Request code 2 is ChooseVarsActivity, for the file name (field1) or the text (field4)
        if (resultCode == RESULT_OK && requestCode == 2 && data != null) {
            String myResultValue = data.getStringExtra("kResultValue");
            String myTargetField = data.getStringExtra("kTargetField");
            int myFieldSelection = data.getIntExtra("kSelectionField", -1);

            // An empty answer ends here. The two request codes differ, so at most one of these
            // branches acts on any result.
            if (myResultValue == null || myResultValue.isEmpty()) {
                return;
            }

            if ("field1".equals(myTargetField)) {
                // Inserts at the cursor position captured when the chooser opened, through
                // HttpPostTaskActivity.insertValue. The folder field has no variable button, so no
                // answer targets it.
                HttpPostTaskActivity.insertValue(fileNameField, myResultValue, myFieldSelection);
            } else if ("field4".equals(myTargetField)) {
                HttpPostTaskActivity.insertValue(contentField, myResultValue, myFieldSelection);
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    public void onCancelButtonClick(android.view.View myView) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_write_file);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        fileNameField = (EditText) findViewById(R.id.myFileName);
        folderPathField = (EditText) findViewById(R.id.myFolderPath);
        modeSpinner = (Spinner) findViewById(R.id.modeSpinner);
        contentField = (EditText) findViewById(R.id.myContent);

        // Runs after the views are bound, because it writes into them. No defaults are set first,
        // so a new item starts with the layout's own values.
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
        showPermissionWarning(taskType);
    }


    /**
     * Select folder button: the built-in file manager, else the one of NFC Tasks
     */
    public void onSelectFileClick(android.view.View myView) {
        String action;
        // The built-in manager is used when this build is the automation app. Otherwise the
        // external package's manager is used, if that package is installed.
        if (AppConfig.getInstance().isDroidAutomation()) {
            action = "com.zendeno.droidautomation.FILE_MANAGER";
        } else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            action = "com.zendeno.nfctasks.FILE_MANAGER";
        } else {
            DialogUtils.showMessage(this, getString(R.string.need_nfctasks));
            return;
        }

        Intent myIntent = new Intent();
        myIntent.setAction(action);
        // A selection type of 2 and a title go to the file manager. Its answer returns under
        // request code 1 as kIntentKeySelectedPath.
        myIntent.putExtra("kIntentKeySelectionType", 2);
        myIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_write_file_select));
        try {
            startActivityForResult(myIntent, 1);
        } catch (Exception e) {
            // Reaching the catch means one of the two launch branches was taken, so checking the
            // build again picks the message that matches that branch.
            DialogUtils.showMessage(this, getString(AppConfig.getInstance().isDroidAutomation() ? R.string.error : R.string.need_update_nfctasks));
        }
    }


    public void onSelectVarsButtonClick1(android.view.View myView) {
        Intent myIntent = new Intent(this, ChooseVarsActivity.class);
        myIntent.putExtra("kTargetField", "field1");
        myIntent.putExtra("kSelectionField", fileNameField.getSelectionStart());
        // Request code 2 keeps variable answers apart from the folder picker's code 1, and
        // kTargetField picks the file name field.
        startActivityForResult(myIntent, 2);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }


    public void onSelectVarsButtonClick2(android.view.View myView) {
        Intent myIntent = new Intent(this, ChooseVarsActivity.class);
        myIntent.putExtra("kTargetField", "field4");
        // The same chooser, this time targeting the text field as field4, starting from its
        // current cursor position.
        myIntent.putExtra("kSelectionField", contentField.getSelectionStart());
        startActivityForResult(myIntent, 2);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }


    public void onValidateButtonClick(android.view.View myView) {
        // Nothing is returned until every check passes. Any error dialog comes from
        // validateInputs.
        if (!validateInputs()) {
            return;
        }

        Intent myIntent = new Intent();
        myIntent.putExtra("requestMode", 2);
        myIntent.putExtra("requestType", taskType);
        myIntent.putExtra("itemTask", buildTask());
        myIntent.putExtra("itemDescription", buildDescription());
        myIntent.putExtra("itemHash", itemHash);
        myIntent.putExtra("itemUpdate", isUpdate);
        // The field map must use the same keys that loadItemState reads, or a later edit would
        // reopen with empty fields.
        myIntent.putExtra("itemFields", collectFields());

        // The result is set before finish so that the caller receives it.
        setResult(RESULT_OK, myIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
