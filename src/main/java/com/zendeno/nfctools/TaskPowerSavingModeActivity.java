/*
 * Lets the user pick a power-saving mode state for a task item from one spinner and returns the
 * choice to the calling activity. On creation it binds the spinner and, for an update launch
 * carrying an itemHash, restores the previous selection from the field1 entry of itemFields.
 * Validation converts the selected position to text, packs it with the task type, hash, update
 * flag and a field map into a result intent and finishes with RESULT_OK; cancel finishes with
 * RESULT_CANCELED.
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

public class TaskPowerSavingModeActivity extends BasePermissionActivity {

    /**
     * Task type id reused for both the requestType result extra and the permission warning shown
     * on resume.
     */
    private static final int requestType = TaskType.TASK_CONFIG_POWER_SAVING_MODE.id;

    private Spinner stateSpinner;

    /**
     * Launch values kept from restoreItemState until validation copies them into the result;
     * defaults mean a new item.
     */
    private boolean isUpdate = false;
    private String itemHash = null;

    private void restoreItemState() {
        final Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Restoring needs both an update flag and a hash; otherwise the spinner keeps whatever
        // selection the layout gives it.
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
        // The position is stored as a string, e.g. position 0 becomes "0", which is the form
        // restoreItemState later hands back for the same key.
        itemFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return itemFields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Placed after super so the leaving screen uses the same right-slide as the other exits.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // Canceling sends no data, so nothing is saved by the caller from this screen.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_power_saving_state);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        // Called only once the spinner reference exists, since restoring sets its selection.
        restoreItemState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Routes the toolbar arrow through onBackPressed to reuse its exit animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the warning is re-evaluated each time the user comes back to
        // this screen.
        super.onResume();

        // Show a permission warning
        showPermissionWarning(requestType);
    }

    public void onValidateButtonClick(View view) {
        // Example: position 2 yields "2" for itemTask and field1, and state_arrays[2] becomes the
        // itemDescription.
        final String state = String.valueOf(stateSpinner.getSelectedItemPosition());
        if (!state.isEmpty()) {
            final Intent intent = new Intent();
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", requestType);
            intent.putExtra("itemTask", state);
            intent.putExtra("itemDescription",
                    getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
            // A new item returns a null hash and false; an edit returns the values it was launched
            // with.
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", isUpdate);
            intent.putExtra("itemFields", collectItemFields());

            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showMessage(TaskPowerSavingModeActivity.this,
                    getString(R.string.err_some_fields_are_incorrect));
        }
    }
}
