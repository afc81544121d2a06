/*
 * Lets the user pick one state from a spinner for a screen auto-rotate task, then hands the choice
 * back to the calling activity as a result intent. onCreate binds the spinner and only then calls
 * loadItemFields, which in update mode pre-selects the stored value from the launching intent.
 * Validation reads the selected position and returns it several ways: as a string, as a label from
 * the state_arrays resource, and as a field map that loadItemFields can read back later. Each time
 * the screen resumes, a permission warning is shown for this task type.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskAutoRotateActivity extends BasePermissionActivity {

    /**
     * Sent back as requestType and passed to showPermissionWarning, so both use the same task
     * identifier.
     */
    private static final int taskType = TaskType.TASK_SCREEN_AUTO_ROTATE.id;
    private Spinner stateSpinner;

    // Mode (update or create) and current item ID (if update mode)
    private boolean updateMode = false;
    /**
     * Null in create mode; whatever arrived is returned unchanged, letting the caller match the
     * result to the item being edited.
     */
    private String itemHash = null;

    /**
     * Stored fields are applied only when the update flag is true and a hash is present; if the
     * map is missing, the spinner keeps its layout default. Must run after stateSpinner is bound,
     * since it writes to it.
     */
    private void loadItemFields() {
        Intent myIntent = getIntent();
        updateMode = myIntent.getBooleanExtra("itemUpdate", false);
        itemHash = myIntent.getStringExtra("itemHash");
        if (updateMode && itemHash != null) {
            // Unchecked cast; a Serializable extra of another type fails here with
            // ClassCastException.
            HashMap<String, String> fields = (HashMap<String, String>) myIntent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(stateSpinner, fields.get("field1"));
            }
        }
    }

    /**
     * Writes under the same "field1" key that loadItemFields reads, so a saved item reopens on the
     * same choice, e.g. position 1 is stored as "1".
     */
    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> resultFields = new HashMap<>();
        resultFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return resultFields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, replacing the default exit
        // transition with the slide-right pair.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // Cancelling returns no data, so the caller receives only RESULT_CANCELED.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_auto_rotate);

        // Applies the app-wide orientation setting from AppConfig to this screen.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        // Installing the toolbar as the action bar routes its navigation arrow to
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);

        // Get views
        stateSpinner = findViewById(R.id.state_spinner);

        // Load item fields (update mode)
        loadItemFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar arrow behaves like the back key, including its slide animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeated on every resume, so the warning can reflect permissions changed while the user
        // was away.
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View view) {
        // The zero-based position becomes the task value, e.g. the first entry gives "0".
        String itemTask = String.valueOf(stateSpinner.getSelectedItemPosition());

        if (!itemTask.isEmpty()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", taskType);
            resultIntent.putExtra("itemTask", itemTask);
            // The description is the label at the same index in state_arrays, e.g. position 1
            // gives the array's second string.
            resultIntent.putExtra("itemDescription", getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", updateMode);
            resultIntent.putExtra("itemFields", buildItemFields());

            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return;
        }
        // Shown only when the check above fails, and the screen stays open.
        DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
    }
}
