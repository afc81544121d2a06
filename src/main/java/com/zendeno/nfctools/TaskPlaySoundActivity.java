/*
 * Lets the user type or pick a file path for the sound-play task type and hands it back to the
 * screen that launched it. onCreate looks up the path field and then calls loadItemFields, which
 * in update mode prefills it from the launching intent's itemFields map. onSelectFileClick starts
 * an external file manager with request code 1, and onActivityResult copies the chosen path into
 * the field. Validating returns the path, task type, hash, update flag and a field map with
 * RESULT_OK, while cancelling returns RESULT_CANCELED.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class TaskPlaySoundActivity extends BasePermissionActivity {

    // Constants
    private static final int taskType = TaskType.TASK_SOUND_PLAY_FILE.id;

    // Fields
    private EditText filePathInput;
    private Button searchButton;
    /**
     * Read from the launching intent and sent back unchanged on validate, so the caller receives
     * the same edit flag it passed in.
     */
    private boolean isUpdate = false;
    /**
     * Taken from the launching intent and returned as is; when null, prefilling is skipped even if
     * itemUpdate is true.
     */
    private String itemHash = null;


    // Methods
    private void loadItemFields() {
        // Prefill needs both the update flag and a non-null hash; a missing itemFields map leaves
        // the field as the layout set it.
        Intent intent = getIntent();

        // Update ?
        isUpdate = intent.getBooleanExtra("itemUpdate", false);

        // Task hash
        itemHash = intent.getStringExtra("itemHash");

        if(isUpdate && itemHash != null) {
            // Update mode
            @SuppressWarnings("unchecked")
            HashMap<String,String> fieldsValues = (HashMap<String,String>)intent.getSerializableExtra("itemFields");

            if(fieldsValues != null) {
                TextFieldUtils.setValue(this.filePathInput, fieldsValues.get("field1"));
            }

        }
    }


    /**
     * Uses the key field1, the same key loadItemFields reads, so a map returned here and passed
     * back in a later edit restores the path.
     */
    private HashMap<String, String> buildFields() {
        HashMap<String, String> result = new HashMap<>();
        result.put("field1", this.filePathInput.getText().toString());
        return result;
    }


    /**
     * Only request code 1, used by onSelectFileClick, is handled; a missing or empty
     * kIntentKeySelectedPath keeps the current text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);

        //检测返回码
        if((resultCode == Activity.RESULT_OK) && (requestCode == 1)){
            String filePath = data.getStringExtra("kIntentKeySelectedPath");
            if(filePath != null && !filePath.isEmpty()) {
                this.filePathInput.setText(filePath);
                // Places the cursor after the inserted path, e.g. at position 14 for a
                // 14-character path.
                this.filePathInput.setSelection(filePath.length());
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_play_sound);

        // 设置屏幕方向
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Apply custom Toolbar
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        mActionBarToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(mActionBarToolbar);

        // Get layout controls
        this.filePathInput = (EditText) findViewById(R.id.myFilePath);
        this.searchButton = (Button) findViewById(R.id.mySearchButton);

        // Get task fields
        loadItemFields();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the toolbar home arrow is handled; routing it through onBackPressed gives it the
        // same slide animation, and other items go to the superclass.
        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Passes this screen's task type to the inherited permission warning on every resume,
        // which includes coming back from the file picker.
        showPermissionWarning(this.taskType);
    }


    /**
     * Picks the file manager action: droidautomation when AppConfig reports that mode, otherwise
     * nfctasks if that package is installed, both with selection type 4. A successful start
     * returns early; each failure path sets errorValue and falls through to the single message at
     * the end.
     */
    public void onSelectFileClick(View view) {
        int errorValue;

        if(AppConfig.getInstance().isDroidAutomation()) {
            // Show file selection dialog
            Intent intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            intent.putExtra("kIntentKeySelectionType", 4);
            intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_play_sound_select));

            try {
                startActivityForResult(intent, 1);
                return;

            } catch(Exception e) {
                errorValue = R.string.error;
            }

        } else {
            if(AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
                // Show file selection dialog
                Intent intent = new Intent();
                intent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
                intent.putExtra("kIntentKeySelectionType", 4);
                intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_play_sound_select));

                try {
                    startActivityForResult(intent, 1);
                    return;

                } catch(Exception e) {
                    // The package exists but starting its picker threw, so the message asks for an
                    // updated nfctasks instead of the generic error.
                    errorValue = R.string.need_update_nfctasks;
                }

            } else {
                errorValue = R.string.need_nfctasks;
            }
        }
        DialogUtils.showMessage(this, getString(errorValue));
    }


    /**
     * An empty path blocks saving with a message; otherwise the path is sent as both itemTask and
     * itemDescription.
     */
    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {
        String filePath = this.filePathInput.getText().toString();

        if (!filePath.isEmpty()) {
            // Send result to the parent Activity
            Intent returnIntent = new Intent();
            returnIntent.putExtra("requestMode", 2);
            returnIntent.putExtra("requestType", this.taskType);
            returnIntent.putExtra("itemTask", filePath);
            returnIntent.putExtra("itemDescription", filePath);

            // Task hash
            returnIntent.putExtra("itemHash", this.itemHash);

            // Update ?
            returnIntent.putExtra("itemUpdate", isUpdate);

            // Store fields values
            HashMap<String,String> fieldsValues = buildFields();
            returnIntent.putExtra("itemFields", fieldsValues);


            // The result is set before finish so the caller receives it, and the slide animation
            // is applied right after finish.
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        } else {
            // Error
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
        }
    }


    public void onCancelButtonClick(View view) {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    @Override
    public void onBackPressed() {
        // Adds the slide animation after default back handling, which the toolbar home arrow also
        // reaches.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
