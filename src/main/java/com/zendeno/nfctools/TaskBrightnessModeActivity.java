/*
 * Lets the user pick a brightness mode entry from a spinner and returns it to the calling activity
 * as a TASK_SCREEN_BRIGHTNESS_MODE task item. When the launching intent marks an edit and carries
 * a hash and field map, the stored position is restored into the spinner after it is looked up.
 * Validating returns the position as itemTask, its label from brightness_mode_arrays, the
 * unchanged hash and update flag, and the field map; cancel returns RESULT_CANCELED. Back, up,
 * cancel and validate all close with the same slide-right transition.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/* This class is used to set the current brightness mode */

public class TaskBrightnessModeActivity extends BasePermissionActivity {

    /**
     * Task type id, used both as the returned requestType and for the permission warning shown on
     * resume.
     */
    private static final int requestType = TaskType.TASK_SCREEN_BRIGHTNESS_MODE.id;

    /**
     * Taken from the itemUpdate extra and returned unchanged, so the result tells whether an
     * existing item was edited.
     */
    private boolean updating = false;
    /**
     * Hash of the edited item from the launching intent; null skips restoring and is returned as
     * null.
     */
    private String itemHash = null;

    private Spinner stateSpinner;

    /**
     * Setting the transition after super makes it apply to the closing activity; with no setResult
     * here, the caller sees a cancelled result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View v){
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_brightness_mode);

        // Set the current screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Prepare the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Get fields
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);

        // Has to come after the spinner lookup, since restoring sets its selection.
        restoreItemState();

    }

    // Returns the item hashmap
    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> itemFields = new HashMap<String, String>();
        // Keeps the numeric position as a string; selecting position 2 yields {field1="2"}.
        itemFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return itemFields;
    }

    // Restore item previous state
    private void restoreItemState() {

        Intent requestIntent = getIntent();
        updating = requestIntent.getBooleanExtra("itemUpdate", false);
        itemHash = requestIntent.getStringExtra("itemHash");

        // Restoring requires both the update flag and a non-null hash; a new item keeps the
        // layout's default selection.
        if (updating && itemHash != null) {
            // Unchecked cast; the map is expected in the form buildItemFields produces.
            HashMap<String, String> itemFields = (HashMap<String, String>) requestIntent.getSerializableExtra("itemFields");

            // Without a map the spinner stays at its default.
            if (itemFields != null) {
                TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow reuses onBackPressed for identical behaviour.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on each resume for this task type.
        showPermissionWarning(requestType);
    }

    public void onValidateButtonClick(View v){

        String taskValue = String.valueOf(stateSpinner.getSelectedItemPosition());
        if ( !taskValue.isEmpty() ) {

            Intent returnIntent = new Intent();

            // Request mode
            returnIntent.putExtra("requestMode", 2);

            // Request type
            returnIntent.putExtra("requestType", requestType);

            // Request arguments
            returnIntent.putExtra("itemTask", taskValue);
            // Index into brightness_mode_arrays with the same position as itemTask, so the array's
            // order must match the spinner's entries; position 1 returns itemTask "1" with the
            // second label.
            String sDescription = getResources().getStringArray(R.array.brightness_mode_arrays)[stateSpinner.getSelectedItemPosition()];
            returnIntent.putExtra("itemDescription", sDescription);
            returnIntent.putExtra("itemHash", itemHash);
            returnIntent.putExtra("itemUpdate", updating);
            returnIntent.putExtra("itemFields", buildItemFields());

            // Set before finish so the result reaches the caller.
            setResult(RESULT_OK, returnIntent);

            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        else {
            DialogUtils.showDialog(this, getString(R.string.err_some_fields_are_incorrect));
        }

    }
}
