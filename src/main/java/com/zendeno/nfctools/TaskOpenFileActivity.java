/*
 * Collects a file path, typed by hand or picked through an external file manager, and returns it
 * as the result for the TASK_MISC_OPEN_FILE task. onCreate binds the path field and calls
 * loadItem, which refills the field with the saved field1 path when an existing item is being
 * updated. onSelectFileClick starts a file manager with request code 1, and onActivityResult
 * copies the kIntentKeySelectedPath extra it returns into the field. On validate, the field text
 * becomes both itemTask and itemDescription and is stored as field1. itemHash and itemUpdate come
 * back out exactly as they came in. A permission warning for the task type is shown on every
 * resume.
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

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskOpenFileActivity
        extends BasePermissionActivity
{
    /* Local members */
    private boolean itemUpdate = false;
    /**
     * Taken from the launching Intent and passed back unchanged; null when no hash was given.
     */
    private String itemHash = null;
    private EditText filePathField;
    private Button searchButton;
    /**
     * Sent as requestType and passed to showPermissionWarning in onResume.
     */
    private static final int taskType = TaskType.TASK_MISC_OPEN_FILE.id;

    //======================================================================
    // Load item
    //======================================================================

    private void loadItem()
    {
        // onCreate calls this after filePathField is bound, because a saved path is written into
        // it.
        Intent myIntent = getIntent();
        itemUpdate = myIntent.getBooleanExtra("itemUpdate", false);
        itemHash = myIntent.getStringExtra("itemHash");
        // Only an update that carries a hash restores the path; a new item starts with the field's
        // layout content.
        if (itemUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> itemFields = (HashMap<String, String>)myIntent.getSerializableExtra("itemFields");
            if (itemFields != null) {
                // field1 is the raw path text that collectFields stored.
                TextFieldUtils.setValue(filePathField, itemFields.get("field1"));
            }
        }
    }

    //======================================================================
    // Collect fields
    //======================================================================

    private HashMap<String, String> collectFields() {

        HashMap<String, String> fields = new HashMap<String, String>();

        // The text is saved exactly as shown in the field, so loadItem restores the same string.
        fields.put("field1", filePathField.getText().toString());

        return fields;
    }

    //======================================================================
    //Activity Events Management
    //======================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves the current field text untouched.
        if (resultCode == RESULT_OK) {

            // Request for a File
            if (requestCode == 1) {

                // Get selected path
                String path = data.getStringExtra("kIntentKeySelectedPath");

                // A null or empty path from the file manager is ignored, so the existing text
                // survives.
                if (path != null && !path.isEmpty()) {
                    filePathField.setText(path);
                    // Puts the cursor after the last character; for a 20-character path the
                    // selection goes to index 20.
                    filePathField.setSelection(path.length());
                }

            }
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

    }

    public void onCancelButtonClick(View v) {

        // No data is attached, so the caller sees only RESULT_CANCELED.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get user's choice for screen orientation
        setContentView(R.layout.task_open_file);
        // The orientation comes from the app-wide setting in AppConfig.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        // Views binding
        filePathField = (EditText)findViewById(R.id.myFilePath);
        searchButton = (Button)findViewById(R.id.mySearchButton);

        // Load item
        loadItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Permission managing
        showPermissionWarning(taskType);
    }

    /**
     * The picker is tried in order. First comes the file manager action allowed by AppConfig, then
     * the one from com.zendeno.nfctasks, then a message asking for that app. Each branch returns,
     * so at most one launch or message happens.
     */
    public void onSelectFileClick(View v) {

        // When this branch applies, the second branch is never tried, even if its launch fails.
        if (AppConfig.getInstance().isDroidAutomation()) {

            Intent fileManagerIntent = new Intent();
            fileManagerIntent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            fileManagerIntent.putExtra("kIntentKeySelectionType", 1);
            fileManagerIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_open_file_select));
            try {
                // Request code 1 is the value onActivityResult checks for before reading the
                // selected path.
                startActivityForResult(fileManagerIntent, 1);
                return;
            }
            catch (Exception e) {
                // A failed launch here shows the generic error string and ends the method.
                DialogUtils.showMessage(this, getString(R.string.error));
                return;
            }
        }

        // Reached only when the first branch did not apply.
        if (AppUtils.isPackageInstalled("com.zendeno.nfctasks"))  {

            Intent fileManagerIntent = new Intent();
            fileManagerIntent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
            fileManagerIntent.putExtra("kIntentKeySelectionType", 1);
            fileManagerIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_open_file_select));
            try {
                startActivityForResult(fileManagerIntent, 1);
                return;
            }
            catch (Exception e) {
                // The package is installed but its file manager did not start, so the update
                // message is shown instead of need_nfctasks.
                DialogUtils.showMessage(this, getString(R.string.need_update_nfctasks));
                return;
            }
        }

        // Reached only when neither picker branch applied.
        DialogUtils.showMessage(this, getString(R.string.need_nfctasks));

    }

    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View v) {

        // Whatever the field holds, typed or picked, is used as is.
        String taskValue = filePathField.getText().toString();

        // Only zero-length text is rejected, so a path made of spaces passes.
        if (!taskValue.isEmpty()) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", taskType);
            resultIntent.putExtra("itemTask", taskValue);
            // The same path serves as the description shown to the caller.
            resultIntent.putExtra("itemDescription", taskValue);
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", itemUpdate);
            // field1 carries the same path, so a later edit reopens with this text.
            resultIntent.putExtra("itemFields", collectFields());

            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        else {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
        }

    }
}
