/*
 * Lets the user pick one state from a spinner for a battery saver task and returns the choice to
 * the caller as a result intent. onCreate binds the spinner before calling loadItemFields, which
 * in update mode restores the stored choice from the launching intent's field map. On validation,
 * the selected position is sent back three ways: as a string, as a label from state_arrays, and as
 * a field map that loadItemFields can read back later. Each time the screen resumes, a permission
 * warning is shown for this task type.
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

public class TaskBatterySaverActivity extends BasePermissionActivity {

    /**
     * The identifier used both as the result's requestType and as the key for the permission
     * warning.
     */
    private static final int taskType = TaskType.TASK_BATTERY_SAVER.id;
    private Spinner stateSpinner;

    // Mode (update or create) and current item ID (if update mode)
    private boolean updateMode = false;
    /**
     * Null in create mode; it is passed back as received, so the caller can find the item being
     * updated.
     */
    private String itemHash = null;

    /**
     * Applies stored fields only when the update flag is set and a hash exists; if there is no
     * map, the spinner keeps its default. Depends on stateSpinner already being bound in onCreate.
     */
    private void loadItemFields() {
        Intent myIntent = getIntent();
        updateMode = myIntent.getBooleanExtra("itemUpdate", false);
        itemHash = myIntent.getStringExtra("itemHash");
        if (updateMode && itemHash != null) {
            // Unchecked cast; a Serializable extra of a different type throws ClassCastException
            // here.
            HashMap<String, String> fields = (HashMap<String, String>) myIntent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(stateSpinner, fields.get("field1"));
            }
        }
    }

    /**
     * Uses the "field1" key that loadItemFields reads back, e.g. a selection at position 2 is
     * saved as "2" and restored on the next edit.
     */
    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> resultFields = new HashMap<>();
        resultFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return resultFields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed finishes the activity, swapping the default exit
        // animation for the slide-right pair.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // A cancel carries no intent, so nothing is saved by the caller.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_battery_saver);

        // Locks this screen to the orientation chosen in the app-wide AppConfig.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        // With the toolbar as the action bar, its back arrow is delivered to onOptionsItemSelected
        // as android.R.id.home.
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
            // The navigation arrow reuses the back-key path, including its animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume rather than once, so returning from system settings refreshes
        // the warning.
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View view) {
        // The zero-based spinner position is the task value, e.g. "0" for the first state.
        String itemTask = String.valueOf(stateSpinner.getSelectedItemPosition());

        if (!itemTask.isEmpty()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", taskType);
            resultIntent.putExtra("itemTask", itemTask);
            // The readable description is the state_arrays entry at the same index as the
            // selection.
            resultIntent.putExtra("itemDescription", getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", updateMode);
            resultIntent.putExtra("itemFields", buildItemFields());

            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return;
        }
        // Reached only if the check above fails; the activity remains open.
        DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
    }
}
