/*
 * Edits a task that chooses one state from a spinner to expand or hide notifications. restoreItem
 * reselects the saved entry when the launching intent marks an update. On validation, the selected
 * position as a decimal string becomes both the task value and "field1". The entry at that
 * position in task_expand_hide_notifications_array becomes the description, so the description is
 * correct only if the spinner lists its states in that array's order.
 */
package com.zendeno.nfctools;

import android.app.Activity;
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

/**
 * Expand or hide notifications.
 */

public class TaskExpandNotificationsActivity extends BasePermissionActivity {

    // Task
    private static final int taskType = TaskType.TASK_MISC_EXPAND_NOTIFICATIONS.id;

    // Layout
    private Spinner stateSpinner;

    // Task item to edit
    private boolean updating = false;
    /**
     * Copied from the launching intent and echoed back unchanged in the result. It stays null when
     * the intent carries no hash.
     */
    private String itemHash = null;

    /**
     * Restore the task item if we are about to edit it
     */
    private void restoreItem() {
        // Get call intent
        final Intent intent = getIntent();
        updating = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // An edit needs both the update flag and a hash. Otherwise the spinner keeps its default
        // selection while updating is still returned as read.
        if (updating && itemHash != null) {
            // Fill fields from HashMap
            @SuppressWarnings("unchecked") final HashMap<String, String> a_items = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (a_items != null) {
                // Populate fields
                TextFieldUtils.setValue(stateSpinner, a_items.get("field1"));
            }
        }
    }

    /**
     * Build HashMap containing fields of our task
     *
     * @return task fields Hashmap
     */
    private HashMap<String, String> buildFieldMap() {
        final HashMap<String, String> a_items = new HashMap<String, String>();
        // This stores the index, not the label: selecting the second entry stores "1". restoreItem
        // hands that string back to TextFieldUtils.setValue for the spinner.
        a_items.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return a_items;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    /**
     * Cancel button action
     *
     * @param view Clicked view
     */
    public void onCancelButtonClick(final View view) {
        // The caller receives RESULT_CANCELED with no data.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_expand_notifications);
        // The orientation comes from the app configuration and is applied before the views are set
        // up.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Setup toolbar
        final Toolbar a_toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        a_toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(a_toolbar);

        // Setup main layout
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);

        // This must run after stateSpinner is bound, because restoreItem writes into it.
        restoreItem();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow shares the back path, so it gets the same exit
                // animation.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the permission warning is re-evaluated each time the screen
        // returns.
        super.onResume();

        // Check permission for this task
        showPermissionWarning(taskType);
    }

    /**
     * Done button action
     *
     * @param view Clicked view
     */
    public void onValidateButtonClick(final View view) {
        // Get user fields
        final String af_selected_state = String.valueOf(stateSpinner.getSelectedItemPosition());

        // Check if fields are blank
        if (af_selected_state.isEmpty()) {
            // Fields are empty
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        } else {
            final Intent intent = new Intent();

            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", taskType);
            // The task value is the position string, such as "0" for the first state.
            intent.putExtra("itemTask", af_selected_state);

            // The same position indexes the string array; for example, position 1 takes the
            // array's second entry as the visible description.
            final String selected_desc = getResources().getStringArray(R.array.task_expand_hide_notifications_array)[stateSpinner.getSelectedItemPosition()];
            intent.putExtra("itemDescription", selected_desc);

            // These echo back the values that restoreItem read from the launching intent.
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", updating);
            intent.putExtra("itemFields", buildFieldMap());

            setResult(Activity.RESULT_OK, intent);
            // finish comes before overridePendingTransition so the slide-right animation applies
            // to this exit.
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}
