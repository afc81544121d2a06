/*
 * Shared editor for tasks whose value is a count of seconds. onCreate inflates the layout, bounds
 * the NumberPicker to 1..maxSeconds and then restores any saved value from the launching intent.
 * onValidateButtonClick turns the picked number into the task value, a description and the stored
 * fields, and closes with RESULT_OK. Cancel, back and the toolbar home button all close the screen
 * with the same right-slide animation, but only validate hands an item back.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;

import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;

import java.util.HashMap;

/**
 * Base of the task editors that take a number of seconds from 1 to the subclass's maximum with a
 * NumberPicker. The value is the number as decimal text; field1 keeps it too.
 */
public abstract class TaskSecondsActivity extends BasePermissionActivity {

    // Task type, highest accepted value and the runner's message of the subclass
    private final int taskType;
    /**
     * Highest number the picker offers, for example 300 for the sleep timer; the lowest is always
     * 1.
     */
    private final int maxSeconds;
    /**
     * String resource that starts the description; it is read with getString only when the user
     * validates.
     */
    private final int messageRes;

    // Views
    private NumberPicker secondsPicker;

    // Extras values
    private boolean isUpdate = false;
    private String itemHash = null;

    /**
     * Subclasses call this from their public no-argument constructor, because Android creates
     * activities through that constructor; the three values are fixed before onCreate runs.
     */
    protected TaskSecondsActivity(int taskType, int maxSeconds, int messageRes) {
        this.taskType = taskType;
        this.maxSeconds = maxSeconds;
        this.messageRes = messageRes;
    }

    /**
     * The flag and hash are read whatever their values, so they go back in the result even for a
     * new item; this must run after the picker range is set.
     */
    private void loadItemFields() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has a saved value; a new item starts at 1
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(secondsPicker, fields.get("field1"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> fields = new HashMap<>();
        // Stored as the same decimal text as the task value, for example "30", so reopening the
        // item shows the number it saved.
        fields.put("field1", String.valueOf(secondsPicker.getValue()));
        return fields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the parent finishes the screen so the closing animation slides right, like
        // the other exit paths.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // A cancel carries no data intent, so the caller gets no item back.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_seconds);

        // Apply the configured screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Set custom actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // The range is set before loading, so a restored value falls inside it
        secondsPicker = (NumberPicker) findViewById(R.id.numberPickerSeconds);
        secondsPicker.setMinValue(1);
        secondsPicker.setMaxValue(maxSeconds);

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
        // Runs on every resume, not only on create, with the task type the subclass passed in.
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View view) {
        // No range check is needed here, because the picker only yields values from 1 to
        // maxSeconds.
        String seconds = String.valueOf(secondsPicker.getValue());

        Intent data = new Intent();
        data.putExtra("requestMode", 2);
        data.putExtra("requestType", taskType);
        data.putExtra("itemTask", seconds);
        // For example the sleep timer message followed by " : 30s"
        data.putExtra("itemDescription", getString(messageRes) + " : " + seconds + "s");
        // The hash and update flag are returned as they arrived
        data.putExtra("itemHash", itemHash);
        data.putExtra("itemUpdate", isUpdate);
        data.putExtra("itemFields", buildItemFields());

        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
