/*
 * Editor screen for an alarm that rings a delay after the task runs. onCreate binds two number
 * pickers limited to 0-23 hours and 0-59 minutes, plus a label field. loadItemFields then refills
 * them when an existing item is edited. The variable picker, started with request code 2, inserts
 * text into the label at the saved cursor position. onValidateButtonClick rejects a zero delay,
 * builds the unpadded task string, a padded description and the field map, and returns them to the
 * caller with the item's hash and update flag.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor of the task that sets an alarm in the clock app a delay after the task runs. Two pickers
 * set the delay in hours and minutes; the task string is "H:M" or "H:M;label", and the runner
 * adds the delay to the time it runs. field1 and field2 keep hours and minutes, field3 the label.
 */
public class TaskAlarmInActivity extends BasePermissionActivity {

    /**
     * Task type passed to showPermissionWarning on each resume and returned as requestType.
     */
    private static final int taskType = TaskType.TASK_ALARM_IN.id;

    // Views
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    private EditText labelField;

    // Extras values
    private boolean isUpdate = false;
    /**
     * Both are read in loadItemFields and sent back unchanged in onValidateButtonClick, so the
     * caller can match an edited item. When the launching intent carries no hash, null is
     * returned.
     */
    private String itemHash = null;

    // Shows picker values with two digits
    private class TwoDigitFormatter implements NumberPicker.Formatter {

        @SuppressLint("DefaultLocale")
        @Override
        public String format(int value) {
            // Display only: a value of 5 shows as "05" while getValue still returns the int 5, so
            // the task string stays unpadded.
            return String.format("%02d", value);
        }
    }

    private void loadItemFields() {
        Intent intent = getIntent();
        // Both extras are read on every launch, even for a new item, because onValidateButtonClick
        // echoes them back.
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has saved fields to restore
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                // The keys match buildItemFields: hours in field1, minutes in field2, label in
                // field3.
                TextFieldUtils.setValue(hoursPicker, fields.get("field1"));
                TextFieldUtils.setValue(minutesPicker, fields.get("field2"));
                TextFieldUtils.setValue(labelField, fields.get("field3"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> fields = new HashMap<>();
        // Stored as decimal strings. For example, 1 hour 30 minutes gives field1 "1" and field2
        // "30", which loadItemFields reads back into the same pickers.
        fields.put("field1", String.valueOf(hoursPicker.getValue()));
        fields.put("field2", String.valueOf(minutesPicker.getValue()));
        fields.put("field3", labelField.getText().toString());
        return fields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of ChooseVarsActivity for the label
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null
                && "field3".equals(data.getStringExtra("kTargetField"))) {
            // Request code 2 and the "field3" target both match onSelectVarsButtonClick1, so only
            // the label's result is handled. An empty or missing value changes nothing.
            String value = data.getStringExtra("kResultValue");
            if (value != null && !value.isEmpty()) {
                // The cursor position sent when the picker was launched is read back from the
                // result, with -1 when the extra is absent, and insertValue places the text there.
                HttpPostTaskActivity.insertValue(labelField, value, data.getIntExtra("kSelectionField", -1));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing slide-right animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // Canceled with no data, so no task extras reach the caller.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_alarm_in);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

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

        labelField = (EditText) findViewById(R.id.myLabel);

        // Must run after all three views are found, since it writes into them; called earlier, the
        // fields would still be null.
        loadItemFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home arrow goes through onBackPressed, so it gets the same animation
            // as the system back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the variable picker, so the check
        // repeats each time the screen comes back.
        showPermissionWarning(taskType);
    }

    public void onSelectVarsButtonClick1(View view) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field3");
        // The label's cursor position travels with the request so the chosen variable can be
        // inserted where the user was typing.
        intent.putExtra("kSelectionField", labelField.getSelectionStart());
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {
        int hours = hoursPicker.getValue();
        int minutes = minutesPicker.getValue();
        String label = labelField.getText().toString();

        // A zero delay would ring at once (or, in the clock app, tomorrow): the screen stays open.
        if (hours == 0 && minutes == 0) {
            // Any nonzero pair passes, so the accepted delay spans 0:01 to 23:59.
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return;
        }

        // Shown as the runner reports it, e.g. "01:30" for an alarm in 1 h 30 min.
        String description = String.format("%02d:%02d", hours, minutes) + (label.isEmpty() ? "" : " - " + label);

        Intent data = new Intent();
        data.putExtra("requestMode", 2);
        data.putExtra("requestType", taskType);
        // Hours and minutes are unpadded and joined by ":", with ";label" appended only when a
        // label exists. For example, 1 h 5 min labeled Wake gives "1:5;Wake", while the
        // description shows "01:05 - Wake".
        data.putExtra("itemTask", hours + ":" + minutes + (label.isEmpty() ? "" : ";" + label));
        data.putExtra("itemDescription", description);
        // Hash and update flag go back exactly as received so the caller can replace the edited
        // item.
        data.putExtra("itemHash", itemHash);
        data.putExtra("itemUpdate", isUpdate);
        data.putExtra("itemFields", buildItemFields());

        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
