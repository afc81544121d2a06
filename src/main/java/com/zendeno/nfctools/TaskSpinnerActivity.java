/*
 * Shared editor for tasks chosen from a fixed list. onCreate fills the spinner from the subclass's
 * string array and then restores the saved position. onValidateButtonClick asks getTaskValue for
 * the runner's value at the chosen position. One array index drives the spinner, the description
 * and the stored field1, so the three stay in step as long as the array order stays the same. A
 * position with no value shows an error and keeps the screen open; any other position returns the
 * item with RESULT_OK.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;

import java.util.HashMap;

/**
 * Base of the task editors made of one spinner. The subclass gives the task type, the spinner
 * entries and the value the runner reads for each position; field1 keeps the position.
 */
public abstract class TaskSpinnerActivity extends BasePermissionActivity {

    // Task type and spinner entries of the subclass
    private final int taskType;
    /**
     * String-array resource that is read twice: once for the adapter, and again on validation to
     * take the description text at the chosen index.
     */
    private final int entriesRes;

    // Views
    private Spinner stateSpinner;

    // Extras values
    private boolean isUpdate = false;
    private String itemHash = null;

    /**
     * Called from each subclass's no-argument constructor, which Android uses to create the
     * activity.
     */
    protected TaskSpinnerActivity(int taskType, int entriesRes) {
        this.taskType = taskType;
        this.entriesRes = entriesRes;
    }

    /**
     * Value the runner parses for the spinner position, or null when the position has none.
     */
    protected abstract String getTaskValue(int position);

    /**
     * The flag and hash are read before the check, so they go back in the result even when nothing
     * is restored.
     */
    private void loadItemFields() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has saved fields to restore
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(stateSpinner, fields.get("field1"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> fields = new HashMap<>();
        // Stores the index and not the entry text, for example "2" for the third entry, so
        // reordering the array makes saved items reopen on a different entry.
        fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return fields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // RESULT_CANCELED with no data intent, so the caller receives no item.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_spinner);

        // Apply the configured screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Set custom actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // The entries differ per subclass, so the adapter is set here rather than in the layout
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, entriesRes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(adapter);

        // Must follow the adapter, since it writes the stored selection into the spinner
        loadItemFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with the task type the subclass passed in.
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View view) {
        int position = stateSpinner.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when nothing is selected, for example with an empty
        // array; that case skips getTaskValue and goes to the error branch.
        String value = (position >= 0) ? getTaskValue(position) : null;

        if (value != null) {
            Intent data = new Intent();
            data.putExtra("requestMode", 2);
            data.putExtra("requestType", taskType);
            data.putExtra("itemTask", value);
            // The description is the entry shown at the same position
            data.putExtra("itemDescription", getResources().getStringArray(entriesRes)[position]);
            // The hash and update flag are returned as they arrived
            data.putExtra("itemHash", itemHash);
            data.putExtra("itemUpdate", isUpdate);
            data.putExtra("itemFields", buildItemFields());

            // This point is reached only with a non-null value, so a returned item always carries
            // a task value.
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            // The screen stays open with the spinner unchanged, so the user can pick another
            // entry.
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        }
    }
}
