/*
 * Edits a driving-mode task whose setting is a state picked from a spinner, and returns it to the
 * calling activity. onCreate binds the spinner before loadItemFields hands it the stored position,
 * which happens when an existing item with a hash is being edited. Validation writes the selected
 * position as text into itemTask and field1, and takes the description from the state_arrays entry
 * at that position. It echoes the item hash and update flag and finishes with a slide-right
 * transition. Each resume re-shows the permission warning for this task type.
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

public class TaskDrivingModeActivity extends BasePermissionActivity {

    /**
     * Task type id returned as requestType and passed to the permission warning on every resume.
     */
    private static final int taskType = TaskType.TASK_CONFIG_DRIVING_MODE.id;
    /**
     * Taken from the launching intent in loadItemFields and returned unchanged with the result.
     */
    private boolean isUpdate = false;
    private String itemHash = null;
    private Spinner stateSpinner;

    private void loadItemFields() {
        @SuppressWarnings("unchecked")
        HashMap<String, String> fields;

        final Intent intent = getIntent();

        this.isUpdate = intent.getBooleanExtra("itemUpdate", false);
        this.itemHash = intent.getStringExtra("itemHash");

        // Without both an update flag and a hash, the spinner keeps the selection the layout gives
        // it.
        if (this.isUpdate && this.itemHash != null) {
            fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");

            if (fields != null) {
                TextFieldUtils.setValue(this.stateSpinner, fields.get("field1"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {
        final HashMap<String, String> itemFields = new HashMap<String, String>();

        // The same position string that onValidateButtonClick sends as itemTask; for example, "0"
        // for the first entry.
        itemFields.put("field1", String.valueOf(this.stateSpinner.getSelectedItemPosition()));

        return itemFields;
    }

    // Back button
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Override default transition
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // Cancel button
    public void onCancelButtonClick(View v) {
        setResult(RESULT_CANCELED, null);
        finish();

        // Override default transition
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_driving_state);

        this.setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Setup toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);

        setSupportActionBar(toolbar);

        // Assigned before loadItemFields, which writes the saved state into it.
        this.stateSpinner = (Spinner) findViewById(R.id.state_spinner);

        this.loadItemFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        this.showPermissionWarning(taskType);
    }

    // Validate button
    public void onValidateButtonClick(View v) {
        final String state = String.valueOf(this.stateSpinner.getSelectedItemPosition());

        if (!state.isEmpty()) {
            final Intent returnIntent = new Intent();

            returnIntent.putExtra("requestMode", 2);

            returnIntent.putExtra("requestType", taskType);

            returnIntent.putExtra("itemTask", state);
            // The same index into state_arrays gives the description; for example, position 2
            // gives its third string.
            returnIntent.putExtra("itemDescription", getResources().getStringArray(R.array.state_arrays)[this.stateSpinner.getSelectedItemPosition()]);

            returnIntent.putExtra("itemHash", this.itemHash);
            returnIntent.putExtra("itemUpdate", this.isUpdate);

            returnIntent.putExtra("itemFields", this.buildItemFields());

            setResult(RESULT_OK, returnIntent);

            finish();

            // Override default transition
            this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            // Error: some fields are incorrect
            DialogUtils.showDialog(TaskDrivingModeActivity.this, getString(R.string.err_some_fields_are_incorrect));
        }
    }
}
