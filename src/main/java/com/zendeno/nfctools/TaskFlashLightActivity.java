/*
 * Builds or edits a flashlight toggle task whose only input is a state spinner. onCreate finds the
 * spinner and then calls restoreFromIntent, which preselects the stored position when the
 * launching intent marks an update. On validate, the result carries the spinner position as the
 * task string, the matching label from state_arrays as the description, the echoed hash and update
 * flag, and a one-entry field map.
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

public class TaskFlashLightActivity extends BasePermissionActivity
{

    // Request Type associated with this Activity
    private static final int requestType = TaskType.TASK_TOGGLE_FLASHLIGHT.id;

    // Fields
    private Spinner stateSpinner;

    // Fields (update mode)
    private boolean isUpdate = false;
    /**
     * Copied from the launching intent and returned unchanged in the result; it stays null when a
     * new task is created.
     */
    private String itemHash = null;

    /**
     * Preselects the spinner only when itemUpdate is true and itemHash is non-null. "field1" holds
     * a position written by collectFields, such as "2". It must run after the spinner is found in
     * onCreate.
     */
    private void restoreFromIntent()
    {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> existingFields =
                (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (existingFields != null) {
                TextFieldUtils.setValue(stateSpinner,
                    existingFields.get("field1"));
            }
        }
    }

    /**
     * Holds the single key "field1" with the selected position, the same key restoreFromIntent
     * reads back.
     */
    private HashMap<String, String> collectFields()
    {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("field1", String.valueOf(
            this.stateSpinner.getSelectedItemPosition()));
        return fields;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in,
            R.anim.slide_right_out);
    }

    /**
     * Returns RESULT_CANCELED with no data, so the caller receives no task.
     */
    public void onCancelButtonClick(View view)
    {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in,
            R.anim.slide_right_out);
    }

    /**
     * The spinner must be found before restoreFromIntent runs, because it sets the spinner's
     * selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Init the UI
        setContentView(R.layout.task_flash_light);

        // Set orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Set ToolBar presence
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Load views
        this.stateSpinner =
            (Spinner) findViewById(R.id.state_spinner);

        // Restore field values if in update mode
        restoreFromIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
            	onBackPressed();
            	return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the permission warning for this task type every time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        showPermissionWarning(requestType);
    }

    /**
     * Builds the result from the spinner position. For example, position 1 gives itemTask "1" and
     * the second entry of state_arrays as itemDescription. The screen then finishes with the slide
     * animation.
     */
    public void onValidateButtonClick(View view)
    {
        // Validate fields
        String taskValue = String.valueOf(
            this.stateSpinner.getSelectedItemPosition());
        if (!taskValue.isEmpty()) {
            // Create intent with result and field datas
            Intent intent = new Intent();
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", requestType);
            intent.putExtra("itemTask", taskValue);
            intent.putExtra("itemDescription", getResources()
                .getStringArray(R.array.state_arrays)[
                this.stateSpinner.getSelectedItemPosition()]);
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", isUpdate);
            intent.putExtra("itemFields", collectFields());
            setResult(RESULT_OK, intent);

            // Close it
            finish();
            overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
        }
        else {
            // Show error dialog
        	DialogUtils.showDialog(this,
        	    getString(
        	    R.string.err_some_fields_are_incorrect));
        }
    }
}
