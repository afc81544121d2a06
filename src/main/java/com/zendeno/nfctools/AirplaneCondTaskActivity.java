/*
 * Lets the user set up an airplane-mode condition with two spinners, one for the state and one for
 * include or exclude, and hands the choice back to the caller as a result Intent. When the screen
 * is launched with "itemUpdate" true and a non-null "itemHash", restoreFromIntent preselects both
 * spinners from the "itemFields" map. onValidateButtonClick packs an encoded task string, a
 * readable description, a fresh fields map, and the hash and update flag it was given. onResume
 * runs the permission warning for this task type each time the screen comes to the foreground.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class AirplaneCondTaskActivity extends BasePermissionActivity {

    /**
     * Task-type id, sent back as "requestType" and used for the permission warning in onResume.
     */
    private static final int AIRPLANE_REQUEST_TYPE = TaskType.TASK_COND_IS_AIRPLANE.id;

    private Spinner stateSpinner;
    private Spinner incExcSpinner;
    /**
     * updateMode and itemHash are read once from the launching Intent and returned unchanged in
     * the result.
     */
    private boolean updateMode = false;
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_cond_airplane);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        stateSpinner = findViewById(R.id.state_spinner);
        incExcSpinner = findViewById(R.id.myIncExcSpinner);
        // Defaults to position 1, which describeCondition treats as include; restoreFromIntent
        // runs afterwards, so a stored value replaces this default.
        incExcSpinner.setSelection(1);

        // Must come after both spinners are found, because it writes into them.
        restoreFromIntent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        showPermissionWarning(AIRPLANE_REQUEST_TYPE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        int id = aItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(aItem);
    }

    private void restoreFromIntent() {
        Intent intent = getIntent();
        updateMode = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");
        // Stored fields are applied only when the update flag is set and a hash is present;
        // otherwise the defaults stay.
        if (updateMode && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(stateSpinner, fields.get("field1"));
                TextFieldUtils.setValue(incExcSpinner, fields.get("field2"));
            }
        }
    }

    private HashMap<String, String> buildResultFields() {
        HashMap<String, String> fields = new HashMap<>();
        // Positions are stored as strings, e.g. state 0 with include 1 gives field1 "0" and field2
        // "1", the form that restoreFromIntent feeds back into the spinners.
        fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        fields.put("field2", String.valueOf(incExcSpinner.getSelectedItemPosition()));
        return fields;
    }

    private String computeItemTask() {
        // Joins the two positions as text before encoding, e.g. state 2 with exclude 0 gives "20".
        String itemTask = String.valueOf(stateSpinner.getSelectedItemPosition()) + String.valueOf(incExcSpinner.getSelectedItemPosition());
        return Conversions.encode(itemTask);
    }

    private String describeCondition() {
        String excludeDesc = getString(R.string.cond_desc_exclude);
        String[] items = getResources().getStringArray(R.array.states_cond_arrays);

        // Only position 1 counts as include; any other position keeps the exclude text.
        if (incExcSpinner.getSelectedItemPosition() == 1) {
            excludeDesc = getString(R.string.cond_desc_include);
        }

        // The state label comes from the same array index as the spinner position, e.g. position 0
        // gives items[0] followed by " : " and the include or exclude text.
        return items[stateSpinner.getSelectedItemPosition()] + " : " + excludeDesc;
    }

    /*
    *
    * Events
    *
    * */

    public void onCancelButtonClick(View aView) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onValidateButtonClick(View aView) {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("requestMode", 2);
        returnIntent.putExtra("requestType", AIRPLANE_REQUEST_TYPE);
        returnIntent.putExtra("itemTask", computeItemTask());
        returnIntent.putExtra("itemDescription", describeCondition());
        returnIntent.putExtra("itemHash", itemHash);
        returnIntent.putExtra("itemUpdate", updateMode);
        // The map travels as a Serializable extra, the same "itemFields" key restoreFromIntent
        // reads when the item is edited again.
        returnIntent.putExtra("itemFields", buildResultFields());

        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
