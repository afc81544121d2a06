/*
 * Lets the user pick a dice count and a face count and returns them to the caller as a roll-dice
 * task. onCreate fixes the picker ranges and defaults, then loadItemFields overwrites them from
 * the launching intent when an existing item is edited. On validate, the task and its description
 * are both the "NdM" text. The same two numbers go back as field1 and field2 so the next edit can
 * restore them, and itemHash and isUpdate are echoed back unchanged.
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
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor of the roll-dice task. Two pickers set the number of dice and their faces, and the task
 * value is "NdM", e.g. "3d6". The runner reads the count from one character, so it stays 1..9.
 */
public class RollDiceTaskActivity extends BasePermissionActivity {

    /**
     * Looked up once from TaskType. It is sent back as requestType and passed to the permission
     * warning on every resume.
     */
    private static final int taskType = TaskType.TASK_ROLL_DICE.id;

    // Views
    private NumberPicker dicePicker;
    private NumberPicker facesPicker;

    // Extras values
    private boolean isUpdate = false;
    /**
     * Read from the launching intent and returned unchanged on validate. It stays null for a new
     * item unless the caller sent one.
     */
    private String itemHash = null;

    private void loadItemFields() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has saved fields to restore
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                // field1 holds the dice count and field2 the face count, the same keys
                // buildItemFields writes.
                TextFieldUtils.setValue(dicePicker, fields.get("field1"));
                TextFieldUtils.setValue(facesPicker, fields.get("field2"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> fields = new HashMap<>();
        // Both are stored as decimal strings, e.g. 3 dice of 6 faces gives field1 "3" and field2
        // "6".
        fields.put("field1", String.valueOf(dicePicker.getValue()));
        fields.put("field2", String.valueOf(facesPicker.getValue()));
        return fields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // Null data means the caller gets no item back.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_roll_dice);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Ranges are set before loading, so restored values fall inside them. A new task rolls
        // one six-sided die.
        dicePicker = (NumberPicker) findViewById(R.id.numberPickerDice);
        dicePicker.setMinValue(1);
        dicePicker.setMaxValue(9);
        dicePicker.setValue(1);

        facesPicker = (NumberPicker) findViewById(R.id.numberPickerFaces);
        facesPicker.setMinValue(2);
        facesPicker.setMaxValue(100);
        facesPicker.setValue(6);

        // This needs dicePicker and facesPicker already found, since restoring writes into both.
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
        // The warning is repeated on each resume rather than once in onCreate, so it is checked
        // again whenever the screen comes back to the front.
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View view) {
        // The pickers cannot leave their ranges, so there is nothing to refuse.
        String dice = dicePicker.getValue() + "d" + facesPicker.getValue();

        // For 3 dice of 6 faces the string is "3d6", used as both the task and its description.
        Intent data = new Intent();
        // The same fixed requestMode value is sent by the other editors in their results.
        data.putExtra("requestMode", 2);
        data.putExtra("requestType", taskType);
        data.putExtra("itemTask", dice);
        data.putExtra("itemDescription", dice);
        data.putExtra("itemHash", itemHash);
        data.putExtra("itemUpdate", isUpdate);
        // The fields map lets loadItemFields restore both pickers on the next edit.
        data.putExtra("itemFields", buildItemFields());

        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
