/*
 * Lets the user set up or edit a sound profile condition with two spinners: a profile state and an
 * include/exclude choice. onCreate binds the spinners, defaults include/exclude to position 1 and
 * then calls populateFields, which restores saved positions when the launching intent marks an
 * update with a hash. onValidateButtonClick hands the caller the selected positions three ways: a
 * "|"-separated task string, a readable description and a field map that populateFields can read
 * back later. Cancel and back return without data, and onResume re-shows the permission warning
 * for this task type.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class SoundProfileConditionActivity extends BasePermissionActivity {

    /**
     * Sent back as "requestType" and used by onResume to choose which permission warning to show.
     */
    private static final int taskType = TaskType.TASK_COND_IS_SOUND_PROFILE.id;

    private Spinner stateSpinner;
    private Spinner incExcSpinner;

    /**
     * Set only from the launching intent and returned unchanged, so the caller can tell an edit
     * from a new item.
     */
    private boolean update = false;
    private String hash = null;

    private void populateFields() {
        // Get data from Intent
        Intent intent = getIntent();

        // Runs on every launch, so a new item keeps update false and hash null, and both are
        // echoed back in the result.
        update = intent.getBooleanExtra("itemUpdate", false);
        hash = intent.getStringExtra("itemHash");

        // Both flags are required; without them the spinners keep their layout defaults and the
        // include/exclude default of 1.
        if (update && hash != null) {
            // Populate UI fields with existing data
            HashMap<String, String> buildFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (buildFields != null) {
                String buildValue1 = buildFields.get("field1");
                String buildValue2 = buildFields.get("field2");

                TextFieldUtils.setValue(stateSpinner, buildValue1);
                TextFieldUtils.setValue(incExcSpinner, buildValue2);
            }
        }
    }

    /**
     * Uses the same "field1"/"field2" keys that populateFields reads, so the map can be passed
     * back in "itemFields" to reopen this screen in edit mode.
     */
    private HashMap<String, String> buildFieldsMap() {
        HashMap<String, String> buildFields = new HashMap<>();

        // Store spinner positions
        buildFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        buildFields.put("field2", String.valueOf(incExcSpinner.getSelectedItemPosition()));

        return buildFields;
    }

    /**
     * For example, state position 2 with include/exclude position 0 gives "2|0".
     */
    private String buildTaskString() {
        // Spinner positions separated by "|"
        return String.valueOf(stateSpinner.getSelectedItemPosition())
                + "|"
                + String.valueOf(incExcSpinner.getSelectedItemPosition());
    }

    /**
     * Any include/exclude position other than 1 reads as exclude. For example, state 2 with
     * include/exclude 1 gives the third entry of sound_profile_cond_arrays, then " : ", then the
     * include text. The state position must be within the array's range.
     */
    private String buildDescription() {
        // Build description
        String tmpDesc = getString(R.string.cond_desc_exclude);
        String[] tmpArray = getResources().getStringArray(R.array.sound_profile_cond_arrays);

        int incExcPos = incExcSpinner.getSelectedItemPosition();
        if (incExcPos == 1) {
            tmpDesc = getString(R.string.cond_desc_include);
        }

        return tmpArray[stateSpinner.getSelectedItemPosition()] + " : " + tmpDesc;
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
        setContentView(R.layout.task_cond_sound_profile);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        stateSpinner = (Spinner)findViewById(R.id.state_spinner);
        incExcSpinner = (Spinner)findViewById(R.id.myIncExcSpinner);
        // Set before populateFields so that a restored value replaces this default instead of
        // being replaced by it.
        incExcSpinner.setSelection(1);

        // Must come after the findViewById calls, because it writes into both spinners.
        populateFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // toolbar home button clicked; go back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        showPermissionWarning(taskType);
    }

    @SuppressWarnings("unused")
    public void onValidateButtonClick(View view) {
        Intent intent = new Intent();

        // The caller receives mode 2 along with the task string, description, hash, update flag
        // and field map.
        intent.putExtra("requestMode", 2);
        intent.putExtra("requestType", taskType);
        intent.putExtra("itemTask", buildTaskString());
        intent.putExtra("itemDescription", buildDescription());
        intent.putExtra("itemHash", hash);
        intent.putExtra("itemUpdate", update);
        intent.putExtra("itemFields", buildFieldsMap());

        setResult(RESULT_OK, intent);
        finish();

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
