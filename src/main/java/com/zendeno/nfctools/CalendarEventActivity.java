/*
 * Shared editor behind the two calendar event tasks; subclasses pass only their task type.
 * onCreate binds the views, sets the start to now and the end to one hour later, and then loadItem
 * overwrites both with saved values when editing. On validate, the texts and the two picker pairs
 * become the bracketed task string, which is checked for separator characters and for date order.
 * It is returned with the raw fields for the next edit. formatDate is the only producer of dates,
 * so the task, the description and the saved fields all share one format.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base of the two calendar event editors (open the calendar app prefilled, or insert the event
 * directly). Both runners parse "[title|description|location][start|end][allDay]" with dates as
 * "yyyy-MM-dd HH:mm", "#" for no location and "1" for an all-day event. field1 to field3 keep the
 * texts, field4 and field5 the two dates and field6 the all-day box ("true"/"false").
 */
public abstract class CalendarEventActivity extends BasePermissionActivity {

    // Task type of the subclass
    private final int taskType;

    // Views
    private EditText titleField;
    private EditText descriptionField;
    private EditText locationField;
    private DatePicker startDatePicker;
    private TimePicker startTimePicker;
    private DatePicker endDatePicker;
    private TimePicker endTimePicker;
    private CheckBox allDayCheckBox;

    // Extras values
    private boolean isUpdate = false;
    private String itemHash = null;

    protected CalendarEventActivity(int taskType) {
        this.taskType = taskType;
    }

    /**
     * The date of both pickers in the runner's pattern, e.g. "2024-03-09 07:05".
     */
    private static String formatDate(DatePicker datePicker, TimePicker timePicker) {
        // Locale.US keeps ASCII digits whatever the device language. DatePicker months are
        // 0-based, hence the +1: month index 11, day 31, 23:59 gives "...-12-31 23:59".
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
                datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
    }

    /**
     * Sets both pickers from a saved "yyyy-MM-dd HH:mm"; anything else leaves them unchanged.
     */
    private static void setDate(DatePicker datePicker, TimePicker timePicker, String date) {
        // The regex requires the exact fixed-width shape, so the substring offsets below are
        // always in range. A value such as "2024-3-9 7:05" fails and leaves the pickers as they
        // are.
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
            return;
        }
        // The month is turned back into a 0-based index for updateDate, undoing the +1 in
        // formatDate.
        datePicker.updateDate(Integer.parseInt(date.substring(0, 4)),
                Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)));
        TextFieldUtils.setValue(timePicker, date.substring(11, 13), date.substring(14, 16));
    }

    private static void setPickers(DatePicker datePicker, TimePicker timePicker, Calendar cal) {
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // HOUR_OF_DAY gives 0..23, which matches the 24-hour view set in onCreate.
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
    }

    private void loadItem() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has saved fields to restore
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(titleField, fields.get("field1"));
                TextFieldUtils.setValue(descriptionField, fields.get("field2"));
                TextFieldUtils.setValue(locationField, fields.get("field3"));
                setDate(startDatePicker, startTimePicker, fields.get("field4"));
                setDate(endDatePicker, endTimePicker, fields.get("field5"));
                // field6 holds "true" or "false" as written by buildFields, which is what the
                // CompoundButton helper parses.
                TextFieldUtils.setValue(allDayCheckBox, fields.get("field6"));
            }
        }
    }

    private HashMap<String, String> buildFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", titleField.getText().toString());
        fields.put("field2", descriptionField.getText().toString());
        fields.put("field3", locationField.getText().toString());
        fields.put("field4", formatDate(startDatePicker, startTimePicker));
        fields.put("field5", formatDate(endDatePicker, endTimePicker));
        fields.put("field6", String.valueOf(allDayCheckBox.isChecked()));
        return fields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_event);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        titleField = (EditText) findViewById(R.id.myTitle);
        descriptionField = (EditText) findViewById(R.id.myDescription);
        locationField = (EditText) findViewById(R.id.myLocation);
        startDatePicker = (DatePicker) findViewById(R.id.myDatePicker1);
        startTimePicker = (TimePicker) findViewById(R.id.myTimePicker1);
        endDatePicker = (DatePicker) findViewById(R.id.myDatePicker2);
        endTimePicker = (TimePicker) findViewById(R.id.myTimePicker2);
        allDayCheckBox = (CheckBox) findViewById(R.id.myAllDay);

        startTimePicker.setIs24HourView(true);
        endTimePicker.setIs24HourView(true);

        // A new event starts now and lasts one hour; loadItem overwrites this when editing.
        Calendar cal = Calendar.getInstance();
        setPickers(startDatePicker, startTimePicker, cal);
        // Calendar.add carries into the date, so a start at 23:30 gives an end at 00:30 on the
        // following day.
        cal.add(Calendar.HOUR_OF_DAY, 1);
        setPickers(endDatePicker, endTimePicker, cal);

        loadItem();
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
        // Re-evaluated on every resume, like the other task editors.
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View view) {
        String title = titleField.getText().toString();
        String description = descriptionField.getText().toString();
        String location = locationField.getText().toString();
        String start = formatDate(startDatePicker, startTimePicker);
        String end = formatDate(endDatePicker, endTimePicker);
        // Joined only to test all three texts for the forbidden characters in one pass.
        String texts = title + description + location;

        // Only the title is required; the description and the location may be empty.
        if (title.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return;
        }

        // "|", "[" and "]" would break the runner's split; the fixed-width dates compare as text.
        if (texts.contains("|") || texts.contains("[") || texts.contains("]") || end.compareTo(start) < 0) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return;
        }

        // An empty location becomes "#": with a trailing empty part the runner would read the
        // description as the location.
        String task = "[" + title + "|" + description + "|" + (location.isEmpty() ? "#" : location) + "]"
                + "[" + start + "|" + end + "]"
                + "[" + (allDayCheckBox.isChecked() ? "1" : "0") + "]";

        // For title "Lunch", an empty description and location, and not all day, the task reads
        // "[Lunch||#][start|end][0]", with both dates in formatDate's pattern.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("requestMode", 2);
        returnIntent.putExtra("requestType", taskType);
        returnIntent.putExtra("itemTask", task);
        // The newline puts the title on one line and the time range on the next in the item's
        // description.
        returnIntent.putExtra("itemDescription", title + "\n" + start + " - " + end);
        returnIntent.putExtra("itemHash", itemHash);
        returnIntent.putExtra("itemUpdate", isUpdate);
        // The saved fields keep the location as typed, empty rather than "#", so a later edit
        // shows exactly what was entered.
        returnIntent.putExtra("itemFields", buildFields());

        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
