/*
 * Editor screen for an alarm at a fixed time of day. onCreate puts the time picker in 24-hour mode
 * at the current time. loadItemFields then overwrites the picker and the label with a saved item's
 * values when editing. The variable picker, started with request code 2, inserts text into the
 * label at the saved cursor. onValidateButtonClick accepts any time and returns the task string, a
 * padded description and the field map with the item's hash and update flag.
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
import android.widget.TimePicker;

import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Editor of the task that sets an alarm in the clock app at a time of day (24-hour clock) with an
 * optional label. The task string is "H:M" or "H:M;label", unpadded as in the alarm trigger;
 * field1 and field2 keep hour and minute, field3 the label.
 */
public class TaskAlarmSetActivity extends BasePermissionActivity {

    /**
     * Sent as requestType and checked by showPermissionWarning on each resume.
     */
    private static final int taskType = TaskType.TASK_ALARM_SET.id;

    private TimePicker timePicker;
    private EditText labelField;

    private boolean itemUpdate = false;
    /**
     * Read from the launching intent and sent back unchanged, so the caller can tell which stored
     * item was edited.
     */
    private String itemHash = null;

    private void loadItemFields() {
        final Intent intent = getIntent();
        itemUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        if (itemUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            final HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (itemFields != null) {
                // Hour and minute go to the picker together from field1 and field2, the keys
                // written by collectFields.
                TextFieldUtils.setValue(timePicker, itemFields.get("field1"), itemFields.get("field2"));
                TextFieldUtils.setValue(labelField, itemFields.get("field3"));
            }
        }
    }

    private HashMap<String, String> collectFields() {
        HashMap<String, String> fields = new HashMap<>();
        // Stored as decimal strings, so 7:05 gives "7" and "5"; loadItemFields reads them back
        // with the same keys.
        fields.put("field1", String.valueOf(timePicker.getCurrentHour()));
        fields.put("field2", String.valueOf(timePicker.getCurrentMinute()));
        fields.put("field3", labelField.getText().toString());
        return fields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of ChooseVarsActivity for the label
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null
                && "field3".equals(data.getStringExtra("kTargetField"))) {
            // Request code 2 and target "field3" both match onSelectVarsButtonClick1. An empty or
            // missing value leaves the label as it is.
            String value = data.getStringExtra("kResultValue");
            if (value != null && !value.isEmpty()) {
                // The cursor position sent at launch comes back in the result, -1 if absent, and
                // insertValue places the variable there.
                HttpPostTaskActivity.insertValue(labelField, value, data.getIntExtra("kSelectionField", -1));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-right animation is applied after super so it replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // No data is returned, so the caller gets no task.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_alarm_set);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        timePicker = (TimePicker) findViewById(R.id.myTimePicker);
        labelField = (EditText) findViewById(R.id.myLabel);

        // 24-hour mode keeps getCurrentHour in 0..23. A new task starts at the current time.
        timePicker.setIs24HourView(true);
        Calendar cal = Calendar.getInstance();
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

        // Called last so the views are already bound and a saved item's values replace the
        // current-time default.
        loadItemFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow reuses onBackPressed for the same exit animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        showPermissionWarning(taskType);
    }

    public void onSelectVarsButtonClick1(View view) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field3");
        // The label's cursor position goes with the request so the chosen variable lands where the
        // user was typing.
        intent.putExtra("kSelectionField", labelField.getSelectionStart());
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {
        // No check is needed here: every hour and minute the picker allows gives a valid task.
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        String label = labelField.getText().toString();

        // Everything after the first ";" is the label, so the label itself may hold any text.
        String task = hour + ":" + minute + (label.isEmpty() ? "" : ";" + label);
        // Padded for display only. For example, 7:05 with no label gives task "7:5" and
        // description "07:05"; with label Work, "7:5;Work" and "07:05 - Work".
        String description = String.format("%02d:%02d", hour, minute) + (label.isEmpty() ? "" : " - " + label);

        Intent intent = new Intent();
        intent.putExtra("requestMode", 2);
        intent.putExtra("requestType", taskType);
        intent.putExtra("itemTask", task);
        intent.putExtra("itemDescription", description);
        // Returned as received so the caller can match the edited item.
        intent.putExtra("itemHash", itemHash);
        intent.putExtra("itemUpdate", itemUpdate);
        intent.putExtra("itemFields", collectFields());

        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
