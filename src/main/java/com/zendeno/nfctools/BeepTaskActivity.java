/*
 * Editor for the beep task; it is opened with an intent and answers with one. onCreate binds the
 * two fields and then loadItemState refills them from "itemFields" when editing; the order matters
 * because the fields must exist before they are written. Validation turns both texts into positive
 * integers and builds the task and description from those numbers. It returns them together with
 * the raw field texts and with the hash and update flag exactly as received.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor of the beep task: a tone frequency in Hz and a duration in seconds. The task string is
 * "frequency;duration", e.g. "440;2"; field1 and field2 keep both numbers as typed.
 */
public class BeepTaskActivity extends BasePermissionActivity {

    // Task type
    private static final int taskType = TaskType.TASK_SOUND_BEEP.id;

    // Interface objects
    private EditText frequencyField;
    private EditText durationField;

    // Activity status
    private boolean isUpdate = false;
    /**
     * Returned exactly as read from the launching intent. It stays null for a new item.
     */
    private String itemHash = null;

    private void loadItemState() {
        Intent i = getIntent();
        isUpdate = i.getBooleanExtra("itemUpdate", false);
        itemHash = i.getStringExtra("itemHash");

        // Only an edit that carries a hash reloads the fields.
        if (!isUpdate || itemHash == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        HashMap<String, String> myFields = (HashMap<String, String>) i.getSerializableExtra("itemFields");
        // With no saved map the fields keep their layout defaults.
        if (myFields == null) {
            return;
        }

        TextFieldUtils.setValue(frequencyField, myFields.get("field1"));
        TextFieldUtils.setValue(durationField, myFields.get("field2"));
    }

    private HashMap<String, String> collectFields() {
        HashMap<String, String> fields = new HashMap<>();
        // The raw text is stored, not the parsed number, so " 0440" is restored exactly as typed
        // even though the task holds 440.
        fields.put("field1", frequencyField.getText().toString());
        fields.put("field2", durationField.getText().toString());
        return fields;
    }

    /**
     * A positive whole number, or -1 for anything else.
     */
    private static int parsePositive(String value) {
        try {
            // Trim accepts surrounding spaces. "0", "-3", "2.5", "abc" and values beyond int range
            // all give -1.
            int number = Integer.parseInt(value.trim());
            return (number > 0) ? number : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View myView) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_beep);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        frequencyField = (EditText) findViewById(R.id.myFrequency);
        durationField = (EditText) findViewById(R.id.myDuration);

        // Must run after the fields are bound, because it writes into them.
        loadItemState();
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
        // Called on every resume rather than once in onCreate, so the warning is evaluated again
        // each time the screen comes back.
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View myView) {
        String myFrequency = frequencyField.getText().toString();
        String myDuration = durationField.getText().toString();

        // Only truly empty text is caught here. A field of spaces is not empty, so it falls
        // through and gets the "incorrect" message from parsePositive.
        if (myFrequency.isEmpty() || myDuration.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return;
        }

        // The runner parses both parts with Integer.parseInt, so only positive whole numbers pass.
        int frequency = parsePositive(myFrequency);
        int duration = parsePositive(myDuration);
        if (frequency == -1 || duration == -1) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return;
        }

        Intent myIntent = new Intent();
        myIntent.putExtra("requestMode", 2);
        myIntent.putExtra("requestType", taskType);
        // Built from the parsed numbers: typing " 440 " and "2" stores "440;2" and the description
        // "440 Hz - 2 s".
        myIntent.putExtra("itemTask", frequency + ";" + duration);
        myIntent.putExtra("itemDescription", frequency + " Hz - " + duration + " s");
        myIntent.putExtra("itemHash", itemHash);
        myIntent.putExtra("itemUpdate", isUpdate);
        myIntent.putExtra("itemFields", collectFields());

        setResult(RESULT_OK, myIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
