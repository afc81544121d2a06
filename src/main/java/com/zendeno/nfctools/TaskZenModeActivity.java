/*
 * Edits a single-spinner task that chooses a mode. It returns the chosen position as both the task
 * code and the stored field. onCreate inflates the layout, applies the configured orientation and
 * toolbar, finds the spinner and then calls restoreFields to reapply a saved position when an
 * existing item is edited. onResume updates the inherited permission warning for this task type.
 * Validate returns code, description, hash, update flag and fields with RESULT_OK. Cancel returns
 * RESULT_CANCELED, and every exit uses the slide-right transition.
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

public class TaskZenModeActivity extends BasePermissionActivity {

    private static final int requestType = TaskType.TASK_ZEN_MODE.id;

    // Editing state
    private boolean isUpdate = false;
    /**
     * The hash from the launching intent, sent back as is with the result.
     */
    private String itemHash = null;

    // Widgets
    private Spinner stateSpinner;

    /**
     * Restoring needs both itemUpdate set and a hash present. Without a field map, the spinner
     * keeps its layout default.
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
     * "field1" holds the position as a string, which is the form restoreFields expects.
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
        setContentView(R.layout.task_zen_mode);
        this.setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        this.setSupportActionBar(toolbar);

        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        // This is called only after the spinner lookup, since restoring writes into it.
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
        // Runs on each resume so the warning tracks permissions granted in the meantime.
        showPermissionWarning(requestType);
    }

    public void onValidateButtonClick(View v) {
        // The position is sent as is. For example, selecting item 1 makes the task code "1".
        String taskCode = String.valueOf(stateSpinner.getSelectedItemPosition());
        // The description comes from zen_mode_arrays at that same position, so the array must have
        // an entry for every spinner item.
        String taskDesc = getResources().getStringArray(R.array.zen_mode_arrays)[stateSpinner.getSelectedItemPosition()];

        // An empty code shows an error dialog and leaves the activity open.
        if (!taskCode.isEmpty()) {
            Intent r = new Intent();
            r.putExtra("requestMode", 2);
            r.putExtra("requestType", requestType);
            r.putExtra("itemTask", taskCode);
            r.putExtra("itemDescription", taskDesc);
            r.putExtra("itemHash", itemHash);
            r.putExtra("itemUpdate", isUpdate);
            // The stored fields let a later edit reopen on the same selection.
            r.putExtra("itemFields", collectFields());

            setResult(RESULT_OK, r);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        }
    }
}
