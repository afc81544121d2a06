/*
 * Edits a sync-state task through a single spinner. When the launching intent marks an update and
 * carries a hash, the spinner is restored from a saved field map. On validation, the selected
 * position goes back to the caller as the task value, with the state-array entry at that position
 * as the description. The field map stores the same position so a later edit can restore it.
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

public class SyncStateActivity extends BasePermissionActivity
{

	/**
	 * Task type id that is passed to the permission warning on resume and returned to the caller
	 * as requestType.
	 */
	private static final int taskType = TaskType.TASK_CONFIG_SYNC_STATE.id;


    // Our spinner
    private Spinner stateSpinner;

    private boolean isUpdate = false;
    /**
     * Null unless the launching intent supplies one; restoring the spinner needs both this hash
     * and the update flag.
     */
    private String itemHash = null;

    // Our methods
    private void loadItemFields() {

        Intent resultIntent = this.getIntent();

        // Update mode
        isUpdate = resultIntent.getBooleanExtra("itemUpdate", false);
        // Get task item hash
        itemHash = resultIntent.getStringExtra("itemHash");
        // Only an update with a known hash restores the spinner, so a new task keeps the layout's
        // default selection.
        if ((isUpdate) && (itemHash != null)) {

            @SuppressWarnings("unchecked")
            HashMap<String, String> fieldsMap = (HashMap<String, String>) resultIntent.getSerializableExtra("itemFields");

            if (fieldsMap != null) {

                // The "field1" key must match the one written by buildItemFields, which stores the
                // position as a decimal string.
                TextFieldUtils.setValue(stateSpinner, fieldsMap.get("field1"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {

        HashMap<String, String> fieldsMap = new HashMap<String, String>();

        int selectedIndex = stateSpinner.getSelectedItemPosition();
        // The position is saved as text, so the first entry is stored as "0".
        fieldsMap.put("field1", String.valueOf(selectedIndex));

        return fieldsMap;
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // This runs after super so the slide-out animation applies to the closing of this
        // activity.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // Our buttons callback
    public void onCancelButtonClick(View view) {

        // Set result
        setResult(RESULT_CANCELED, null);

        // Close current Activity
        finish();

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The spinner has to be looked up before loadItemFields runs, because that method sets the
        // saved selection on it.
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.task_sync_state);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Enable toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);


        // Assign views
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);


        // Load fields
        loadItemFields();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle menu clicks
        switch (item.getItemId()) {
            // Back button
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The warning is checked on every resume, so it shows again when the user comes back from
        // another screen.
        showPermissionWarning(taskType);
    }

    // Our buttons callback
    public void onValidateButtonClick(View view) {

        String value = String.valueOf(stateSpinner.getSelectedItemPosition());
        if (!value.isEmpty()) {

            int selectedIndex = stateSpinner.getSelectedItemPosition();
            // The spinner position indexes the state array directly, so the array needs at least
            // as many entries as the spinner shows.
            String description = getResources().getStringArray(R.array.state_arrays)[selectedIndex];

            // Send back to main Activity
            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            // The hash and update flag go back exactly as loadItemFields read them from the
            // launching intent.
            resultIntent.putExtra("requestType", taskType);
            resultIntent.putExtra("itemTask", value);
            resultIntent.putExtra("itemDescription", description);
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", isUpdate);
            resultIntent.putExtra("itemFields", buildItemFields());

            // Set result
            setResult(RESULT_OK, resultIntent);

            // Close current Activity
            finish();

            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        } else {
            // Error input message
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        }
    }
}
