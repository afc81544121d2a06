/*
 * Lets the user pick one state from a spinner for a blocking-mode task and returns the choice as a
 * result intent. onCreate binds the spinner and, on Android 5.0 (API 21) and later, swaps the
 * warning text. It then calls loadItemFields, which in update mode restores the stored choice.
 * Validation sends the selected position back three ways: as a string, as a state_arrays label,
 * and as a field map that loadItemFields can read back on the next edit. A permission warning for
 * this task type is shown on each resume.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskBlockingModeActivity extends BasePermissionActivity {

    /**
     * Identifier reported as requestType and checked by showPermissionWarning.
     */
    private static final int taskType = TaskType.TASK_CONFIG_BLOCKING_MODE.id;
    private Spinner stateSpinner;

    // Mode (update or create) and current item ID (if update mode)
    private boolean updateMode = false;
    /**
     * Stays null when creating; echoed back unchanged so the caller can tell which existing item
     * was edited.
     */
    private String itemHash = null;

    /**
     * Pre-selects the spinner only when both the update flag and a hash are present; an absent
     * field map leaves the layout default. Needs stateSpinner bound first, so onCreate calls it
     * last.
     */
    private void loadItemFields() {
        Intent myIntent = getIntent();
        updateMode = myIntent.getBooleanExtra("itemUpdate", false);
        itemHash = myIntent.getStringExtra("itemHash");
        if (updateMode && itemHash != null) {
            // Unchecked cast; a non-HashMap Serializable extra throws ClassCastException.
            HashMap<String, String> fields = (HashMap<String, String>) myIntent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(stateSpinner, fields.get("field1"));
            }
        }
    }

    /**
     * Saves under the key that loadItemFields reads, e.g. position 1 becomes "1" and is restored
     * when the item is reopened.
     */
    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> resultFields = new HashMap<>();
        resultFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return resultFields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so the slide-right pair
        // replaces the default exit transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // A cancel returns no data to the caller.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_blocking_state);

        // Applies the orientation configured app-wide in AppConfig.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        // Making the toolbar the action bar sends its arrow to onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);

        // Get views
        stateSpinner = findViewById(R.id.state_spinner);

        // Below API 21, the warning text set in the layout stays as it is; from API 21 up, it is
        // replaced with the rooted-device warning.
        if (Build.VERSION.SDK_INT >= 21) {
            // Android >= Lollipop
            ((TextView) findViewById(R.id.textview_warning)).setText(R.string.task_blocking_warning_rooted);
        }

        // Load item fields (update mode)
        loadItemFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The arrow follows the same path as the back key, including its animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-run on every resume, so permission changes made outside the app are picked up.
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View view) {
        // The selected zero-based position becomes the task value, e.g. "2" for the third state.
        String itemTask = String.valueOf(stateSpinner.getSelectedItemPosition());

        if (!itemTask.isEmpty()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", taskType);
            resultIntent.putExtra("itemTask", itemTask);
            // Description is the state_arrays label at the selected index.
            resultIntent.putExtra("itemDescription", getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", updateMode);
            resultIntent.putExtra("itemFields", buildItemFields());

            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return;
        }
        // Shown only when the check above fails; the screen stays open.
        DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
    }
}
