/*
 * Edits a single-spinner task that selects a state. It returns the selected position both as the
 * task code and as the field map. onCreate sets up the layout, orientation and toolbar, then calls
 * restoreFields to reapply a saved position when an existing item is being edited. onResume
 * refreshes the inherited permission warning for this task type. Validate returns the code and a
 * description taken from state_arrays with RESULT_OK. Cancel returns RESULT_CANCELED, and both
 * paths finish with the slide-right transition.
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

public class TaskWifiStateActivity extends BasePermissionActivity {

    private static final int requestType = TaskType.TASK_WIFI_STATE.id;

    // Editing state
    private boolean isUpdate = false;
    /**
     * Returned unchanged in the result so the caller can identify the item being updated.
     */
    private String itemHash = null;

    // Widgets
    private Spinner stateSpinner;

    /**
     * Only an update with a non-null hash restores anything. The stored "field1" value is the
     * spinner position as a string.
     */
    private void restoreFields() {
        Intent i = getIntent();
        isUpdate = i.getBooleanExtra("itemUpdate", false);
        itemHash = i.getStringExtra("itemHash");

        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) i.getSerializableExtra("itemFields");
            if (fields != null) {
                String v = fields.get("field1");
                TextFieldUtils.setValue(stateSpinner, v);
            }
        }
    }

    /**
     * The key must match restoreFields so an edited item reopens on its saved position.
     */
    private HashMap<String, String> collectFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return fields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View v) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_wifi_state);
        this.setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        this.setSupportActionBar(toolbar);

        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        // This must run after the spinner is found, because restoreFields sets its value.
        restoreFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so the warning reflects permissions granted while the activity was
        // paused.
        showPermissionWarning(requestType);
    }

    public void onValidateButtonClick(View v) {
        // The raw position is used as the code without encoding. For example, position 2 gives
        // "2".
        String taskCode = String.valueOf(stateSpinner.getSelectedItemPosition());
        // The same position indexes state_arrays, which needs one entry per spinner item.
        String taskDesc = getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()];

        // If the code is empty, an error dialog is shown and the activity stays open.
        if (!taskCode.isEmpty()) {
            Intent r = new Intent();
            r.putExtra("requestMode", 2);
            r.putExtra("requestType", requestType);
            r.putExtra("itemTask", taskCode);
            r.putExtra("itemDescription", taskDesc);
            r.putExtra("itemHash", itemHash);
            r.putExtra("itemUpdate", isUpdate);
            // The field map is included so that a later edit can restore the selection.
            r.putExtra("itemFields", collectFields());

            setResult(RESULT_OK, r);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        }
    }
}
