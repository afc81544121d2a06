/*
 * Timer task editor with three two-digit NumberPickers for hours, minutes and seconds. onCreate
 * sets their ranges and then restores the three saved parts. onValidateButtonClick adds them up
 * into seconds for the task value, and keeps the separate parts in field1..field3 so later edits
 * can show them again. The description repeats the parts as zero-padded numbers, each followed by
 * its interval unit string. A zero total shows an error and keeps the screen open; any other total
 * returns the item with RESULT_OK.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor of the timer task. Three pickers set hours, minutes and seconds, and the task value is
 * their total in seconds (1..86400), as the interval trigger does.
 */
public class TaskTimerSetActivity extends BasePermissionActivity {

    /**
     * Static because this editor's task type never changes; it feeds both the permission warning
     * and the result.
     */
    private static final int taskType = TaskType.TASK_TIMER_SET.id;

    // Views
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    private NumberPicker secondsPicker;

    // Extras values
    private boolean isUpdate = false;
    private String itemHash = null;

    // Shows picker values with two digits
    private class TwoDigitFormatter implements NumberPicker.Formatter {

        @SuppressLint("DefaultLocale")
        @Override
        public String format(int value) {
            // Example: 5 is shown as "05" and 23 as "23".
            return String.format("%02d", value);
        }
    }

    /**
     * Restores the three parts one by one; the total stored in itemTask is never read back.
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
                TextFieldUtils.setValue(hoursPicker, fields.get("field1"));
                TextFieldUtils.setValue(minutesPicker, fields.get("field2"));
                TextFieldUtils.setValue(secondsPicker, fields.get("field3"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> fields = new HashMap<>();
        // Each part is stored on its own, for example "1", "30" and "15", so a reopened item shows
        // the same picker values.
        fields.put("field1", String.valueOf(hoursPicker.getValue()));
        fields.put("field2", String.valueOf(minutesPicker.getValue()));
        fields.put("field3", String.valueOf(secondsPicker.getValue()));
        return fields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

        // Same pickers as the interval trigger
        setContentView(R.layout.trigger_interval_set);

        // Apply the configured screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Set custom actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Ranges are set before loading, so restored values fall inside 0-23 and 0-59
        hoursPicker = (NumberPicker) findViewById(R.id.numberPickerHours);
        hoursPicker.setFormatter(new TwoDigitFormatter());
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);

        minutesPicker = (NumberPicker) findViewById(R.id.numberPickerMinutes);
        minutesPicker.setFormatter(new TwoDigitFormatter());
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);

        secondsPicker = (NumberPicker) findViewById(R.id.numberPickerSeconds);
        secondsPicker.setFormatter(new TwoDigitFormatter());
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);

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
        // Runs on every resume with the timer task type.
        showPermissionWarning(taskType);
    }

    /**
     * The description also uses %02d, so the same suppression as the formatter applies here.
     */
    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {
        int hours = hoursPicker.getValue();
        int minutes = minutesPicker.getValue();
        int seconds = secondsPicker.getValue();

        // Example: 1 h 30 min 15 s gives 5415. The runner refuses 0 and more than one day.
        int totalSeconds = (hours * 3600) + (minutes * 60) + seconds;

        // With the picker limits the largest total is 23:59:59, which is 86399, so only a 0 total
        // can fail this test.
        if (totalSeconds > 0 && totalSeconds <= 86400) {
            // Example: 1 h 30 min 15 s gives the timer label, a space, then 01, 30 and 15, each
            // followed by its unit string.
            String description = getString(R.string.task_timer_set) + " "
                    + String.format("%02d", hours) + getString(R.string.trigger_interval_hours)
                    + String.format("%02d", minutes) + getString(R.string.trigger_interval_minutes)
                    + String.format("%02d", seconds) + getString(R.string.trigger_interval_seconds);

            Intent data = new Intent();
            data.putExtra("requestMode", 2);
            data.putExtra("requestType", taskType);
            // Only the total goes into the task value; the separate parts travel in itemFields.
            data.putExtra("itemTask", String.valueOf(totalSeconds));
            data.putExtra("itemDescription", description);
            // The hash and update flag are returned as they arrived
            data.putExtra("itemHash", itemHash);
            data.putExtra("itemUpdate", isUpdate);
            data.putExtra("itemFields", buildItemFields());

            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            // An all-zero duration: the screen stays open
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        }
    }
}
