/*
 * Edits one task whose only setting is a state chosen from a spinner, and returns the choice to
 * the activity that started it. onCreate binds the spinner and then, when an existing item is
 * being edited, passes the stored position string to TextFieldUtils. Validation stores the
 * selected position as text under itemTask and field1, and uses the matching entry of the
 * state_arrays resource as the description. It also echoes back the item hash and update flag,
 * then finishes. Each resume re-shows the permission warning for this task type.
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

public class TaskDoNotDisturbActivity extends BasePermissionActivity {

    /**
     * Sent back as requestType and passed to the permission warning.
     */
    private static final int taskType = TaskType.TASK_SOUND_DO_NOT_DISTURB.id;
    private boolean isUpdate = false;
    private String itemHash = null;
    private Spinner stateSpinner;

    private void loadItemFields() {
        @SuppressWarnings("unchecked")
        HashMap<String, String> fields;

        final Intent intent = getIntent();

        this.isUpdate = intent.getBooleanExtra("itemUpdate", false);
        this.itemHash = intent.getStringExtra("itemHash");

        // Stored values are read only for an update that carries a hash.
        if (this.isUpdate && this.itemHash != null) {
            fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");

            if (fields != null) {
                TextFieldUtils.setValue(this.stateSpinner, fields.get("field1"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {
        final HashMap<String, String> itemFields = new HashMap<String, String>();

        // The spinner position is stored as a decimal string; for example, the third entry gives
        // "2".
        itemFields.put("field1", String.valueOf(this.stateSpinner.getSelectedItemPosition()));
        return itemFields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Override default transition
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View v) {
        setResult(RESULT_CANCELED, null);
        finish();

        // Override default transition
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_donotdisturb);

        this.setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Setup toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);

        setSupportActionBar(toolbar);

        // Bound before loadItemFields, which writes the stored value into this spinner.
        this.stateSpinner = (Spinner) findViewById(R.id.state_spinner);

        this.loadItemFields();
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

        this.showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View v) {
        // Position as text; the same number indexes state_arrays below.
        String state = String.valueOf(this.stateSpinner.getSelectedItemPosition());

        if (!state.isEmpty()) {
            Intent returnIntent = new Intent();

            returnIntent.putExtra("requestMode", 2);
            returnIntent.putExtra("requestType", taskType);

            returnIntent.putExtra("itemTask", state);
            // The description is the label at the chosen position. For example, position 1 gives
            // the second string of state_arrays, while itemTask holds "1".
            returnIntent.putExtra("itemDescription", getResources().getStringArray(R.array.state_arrays)[this.stateSpinner.getSelectedItemPosition()]);

            returnIntent.putExtra("itemHash", this.itemHash);
            returnIntent.putExtra("itemUpdate", this.isUpdate);

            returnIntent.putExtra("itemFields", buildItemFields());

            setResult(RESULT_OK, returnIntent);
            finish();

            // Override default transition
            this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            // Returns here so that the error dialog below runs only when the check fails.
            return;
        }

        DialogUtils.showDialog(this, getString(R.string.err_some_fields_are_incorrect));
    }
}
