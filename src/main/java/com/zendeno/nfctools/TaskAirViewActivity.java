/*
 * Lets the user pick an Air View state from a spinner and returns that choice to the calling
 * screen as a task result. onCreate binds the spinner, and loadItemFields then restores a saved
 * selection when the launching intent marks an edit with a hash. On validation the selected
 * position, as a string, becomes the task value and the saved "field1". Its label from
 * state_arrays becomes the description. The item hash and update flag are passed back as well.
 * Cancel and back both finish with the same slide-out animation, cancel explicitly setting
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

public class TaskAirViewActivity extends BasePermissionActivity {
    // Variables
    private boolean isUpdate = false;
    private String itemHash = null;
    private Spinner stateSpinner;
    /**
     * Task type id, used for the permission warning and returned as requestType.
     */
    private static final int airViewTaskType = TaskType.TASK_CONFIG_AIR_VIEW.id;

    private void loadItemFields() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");
        // Only an edit of an existing item with a hash restores the earlier selection; otherwise
        // the spinner keeps its default.
        if (isUpdate && itemHash != null) {
            HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (itemFields != null) {
                TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
            }
        }
    }

    private HashMap<String, String> buildFields() {
        HashMap<String, String> itemFields = new HashMap<>();
        // Stores the index rather than the label, for example the second entry becomes "1", under
        // the same key loadItemFields reads.
        itemFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return itemFields;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_airview_state);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Toolbar Style
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        // Components
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);

        // Must run after the spinner is bound so the restored value has a target.
        loadItemFields();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, not only at creation.
        showPermissionWarning(airViewTaskType);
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

    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onValidateButtonClick(View view) {
        String task = String.valueOf(stateSpinner.getSelectedItemPosition());

        if (!task.isEmpty()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", airViewTaskType);
            resultIntent.putExtra("itemTask", task);
            // The description is the state_arrays entry at the same index as the stored task
            // value, so the label shown matches the saved position.
            resultIntent.putExtra("itemDescription", getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", isUpdate);
            resultIntent.putExtra("itemFields", buildFields());

            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        }
    }
}
