/*
 * Lets the user pick a state for a plane-mode task item from one spinner and returns the choice to
 * the activity that started it. When launched with itemUpdate true and an itemHash, it preselects
 * the spinner from the field1 value of the itemFields extra. Validation turns the selected
 * position into a decimal string and packs it with the task type, the hash, the update flag and a
 * field map into a result intent, then finishes. Cancel finishes with RESULT_CANCELED instead.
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

public class TaskPlaneStateActivity extends BasePermissionActivity {

    /**
     * Task type id, sent back as requestType and also passed to the permission warning, so both
     * always use the same value.
     */
    private static final int requestType = TaskType.TASK_PLANE_MODE.id;

    private Spinner stateSpinner;

    /**
     * Both default to describing a new item; restoreItemState overwrites them from the launch
     * intent and onValidateButtonClick echoes them back unchanged.
     */
    private boolean isUpdate = false;
    private String itemHash = null;

    private void restoreItemState() {
        final Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Fields are restored only when both the flag and the hash are present; an update flag
        // without a hash leaves the spinner at its default selection.
        if (isUpdate && itemHash != null) {
            // Update task item, get task existing fields
            final HashMap<String, String> itemFields =
                    (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (itemFields != null) {
                TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
            }
        }
    }

    private HashMap<String, String> collectItemFields() {
        final HashMap<String, String> itemFields = new HashMap<>();
        // Stores the zero-based position, not the item text, so position 2 becomes "2";
        // restoreItemState reads this same key back on a later edit.
        itemFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return itemFields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the closing screen slides out to the right, matching the cancel and
        // validate exits.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // No data intent is attached, so the caller receives only the canceled code.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_plane_state);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        // Must come after the spinner is bound, because restoring writes into stateSpinner.
        restoreItemState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // The toolbar's back arrow goes through onBackPressed so it gets the same slide
            // animation.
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

        // Show a permission warning
        showPermissionWarning(requestType);
    }

    public void onValidateButtonClick(View view) {
        // Example: selecting position 1 gives state "1", which is sent as itemTask, stored as
        // field1 and used to index state_arrays for itemDescription.
        final String state = String.valueOf(stateSpinner.getSelectedItemPosition());
        if (!state.isEmpty()) {
            final Intent intent = new Intent();
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", requestType);
            intent.putExtra("itemTask", state);
            intent.putExtra("itemDescription",
                    getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
            // Echoes the launch values, so a new item returns a null hash and false.
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", isUpdate);
            intent.putExtra("itemFields", collectItemFields());

            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showMessage(TaskPlaneStateActivity.this,
                    getString(R.string.err_some_fields_are_incorrect));
        }
    }
}
