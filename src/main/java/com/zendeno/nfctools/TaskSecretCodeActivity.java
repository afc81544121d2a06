/*
 * Edits a secret-code task whose only input is one text field and returns it to the launching
 * screen. onCreate finds the field and calls loadItemFields, which in update mode restores it from
 * itemFields. On validate, the raw text becomes itemTask, a wrapped version becomes
 * itemDescription, and buildFields supplies the map for later edits, all in a RESULT_OK intent
 * with the task type, hash and update flag.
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

public class TaskSecretCodeActivity extends BasePermissionActivity {

    // Constants
    private static final int taskType = TaskType.TASK_CONFIG_SECRET_CODE.id;

    // Fields
    private EditText textInput;
    /**
     * Read from the launching intent and sent back unchanged.
     */
    private boolean isUpdate = false;
    /**
     * Returned as received; when null, loadItemFields skips the prefill.
     */
    private String itemHash = null;


    // Methods
    private void loadItemFields() {
        // Prefill needs both the update flag and a non-null hash; only field1 is read, matching
        // the single key buildFields writes.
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
                TextFieldUtils.setValue(this.textInput, fieldsValues.get("field1"));
            }

        }
    }


    private HashMap<String, String> buildFields() {
        HashMap<String, String> result = new HashMap<>();
        result.put("field1", this.textInput.getText().toString());
        return result;
    }


    /**
     * The task text is the input exactly as typed, without trimming.
     */
    private String buildTaskText() {
        return this.textInput.getText().toString();
    }


    private String buildDescription() {
        String result = "";

        String task_text = this.textInput.getText().toString();

        // Puts the typed text between the start and end strings without adding spaces of its own,
        // e.g. 1234 yields the start text, 1234 and the end text run together.
        result += (getString(R.string.task_secret_code_start) + task_text + getString(R.string.task_secret_code_end));
        return result;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_secret_code);

        // 设置屏幕方向
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Apply custom Toolbar
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        mActionBarToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(mActionBarToolbar);

        // Get layout controls
        this.textInput = (EditText) findViewById(R.id.myText);

        // Get task fields
        loadItemFields();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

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

        // Passes this screen's task type to the inherited permission warning each time the screen
        // resumes.
        showPermissionWarning(this.taskType);
    }


    public void onValidateButtonClick(View view) {
        String text = this.textInput.getText().toString();

        // Only an empty string is rejected; text made of spaces passes and is saved as typed.
        if(!text.isEmpty()) {
            // Task
            String task = this.buildTaskText();

            // Description
            String description = this.buildDescription();

            // Send result to the parent Activity
            Intent returnIntent = new Intent();
            returnIntent.putExtra("requestMode", 2);
            returnIntent.putExtra("requestType", this.taskType);
            returnIntent.putExtra("itemTask", task);
            returnIntent.putExtra("itemDescription", description);

            // Task hash
            returnIntent.putExtra("itemHash", this.itemHash);

            // Update ?
            returnIntent.putExtra("itemUpdate", isUpdate);

            // Store fields values
            HashMap<String,String> fieldsValues = buildFields();
            returnIntent.putExtra("itemFields", fieldsValues);


            // Result is set before finish so the caller receives it, and the slide animation
            // follows finish.
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        } else {
            // Error
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
        }
    }


    public void onCancelButtonClick(View view) {
        // Cancels with no data, so the caller gets no fields.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    @Override
    public void onBackPressed() {
        // Adds the slide animation after default back handling, which the toolbar home arrow also
        // reaches through onOptionsItemSelected.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
