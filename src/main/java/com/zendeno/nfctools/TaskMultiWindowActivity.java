/*
 * Lets the user pick a multi-window setting from a spinner for a task and returns it to the
 * launching activity as a result Intent. onCreate builds the screen, then loadItemExtras reads the
 * launch extras and, when an existing task is being edited, restores the spinner from the saved
 * "field1" value. onValidateButtonClick sends the selected position as the task value and the
 * matching label from state_arrays as its description. It also passes back isUpdate and itemHash,
 * so the caller can tell an edit from a new task.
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

public class TaskMultiWindowActivity extends BasePermissionActivity {

    // Views
    private Spinner stateSpinner;
    // Task types
    private static final int taskType = TaskType.TASK_CONFIG_MULTI_WINDOW.id;
    // Extras values
    private boolean isUpdate = false;
    /**
     * Null unless the launch Intent carried one; it is passed back unchanged.
     */
    private String itemHash = null;

    private void loadItemExtras() {
        Intent mIntent = this.getIntent();
        isUpdate = mIntent.getBooleanExtra("itemUpdate", false);
        itemHash = mIntent.getStringExtra("itemHash");

        // On edit task case
        if (isUpdate && itemHash != null) {
            // The cast is unchecked because getSerializableExtra returns a plain Serializable; the
            // caller has to send a HashMap of strings.
            @SuppressWarnings("unchecked")
            HashMap<String, String> mItemFields = (HashMap<String, String>) mIntent.getSerializableExtra("itemFields");
            if (mItemFields != null) {
                TextFieldUtils.setValue(stateSpinner, mItemFields.get("field1"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> mItemFields = new HashMap<>();
        // The position is saved as a decimal string. For example, the first item gives "0", which
        // loadItemExtras hands back to setValue.
        mItemFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return mItemFields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Cancel button clicked
     */
    public void onCancelButtonClick(View view) {
        // RESULT_CANCELED (0) with no data, so the caller gets nothing to store.
        setResult(0, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_multi_window_state);

        // Apply the configured screen orientation
        this.setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(this.getApplicationContext()));

        // Set custom actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        this.setSupportActionBar(toolbar);

        // Must be found before loadItemExtras runs, because that method restores the saved
        // selection into this spinner.
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);

        // Load extras
        loadItemExtras();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs every time the screen comes back to the front, so the permission check for this
        // task type is repeated after the user returns.
        showPermissionWarning(taskType);
    }

    /**
     * Validate button clicked
     */
    public void onValidateButtonClick(View view) {

        // The task value is the zero-based position, not the label; for example, the first entry
        // is sent as "0".
        String itemState = String.valueOf(stateSpinner.getSelectedItemPosition());

        if (!itemState.isEmpty()) {

            Intent data = new Intent();
            data.putExtra("requestMode", 2);
            data.putExtra("requestType", taskType);
            data.putExtra("itemTask", itemState);
            // The label comes from state_arrays at the same index, so that array needs an entry
            // for every spinner position; position 0 picks its first label.
            data.putExtra("itemDescription", this.getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
            data.putExtra("itemHash", itemHash);
            data.putExtra("itemUpdate", isUpdate);
            data.putExtra("itemFields", buildItemFields());

            // RESULT_OK (-1) tells the caller to read the extras set above.
            setResult(-1, data);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        }

    }

}
