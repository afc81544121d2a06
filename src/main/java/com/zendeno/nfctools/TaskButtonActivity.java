/*
 * Lets the user choose a button from a spinner and returns its Android key code to the calling
 * activity as a TASK_BUTTON task item. Two parallel resource arrays map each spinner position to a
 * display name and to a key name that KeyEvent.keyCodeFromString turns into a code. Validation
 * succeeds only once that lookup has produced a code other than -1; the result then carries the
 * code as itemTask, while the field map keeps the spinner position so an edit can reselect it.
 * Cancel returns RESULT_CANCELED, and every exit uses the slide-right transition.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/* This class is used to emulate button press */

public class TaskButtonActivity extends BasePermissionActivity {

    /**
     * Task type id returned as requestType and checked by the permission warning on each resume.
     */
    private static final int requestType = TaskType.TASK_BUTTON.id;

    /**
     * From the itemUpdate extra; echoed back so the result reflects whether an item was edited.
     */
    private boolean updating = false;
    /**
     * Hash of the edited item, returned unchanged; null means nothing is restored.
     */
    private String itemHash = null;

    private Spinner stateSpinner;

    /**
     * The transition follows super so it applies to the closing screen; the caller receives the
     * default cancelled result.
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

        setContentView(R.layout.task_button);

        // Set the current screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Prepare the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Get fields
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);

        // Runs after the spinner lookup because it sets the spinner's selection.
        restoreItemState();

    }

    // Returns the item hashmap
    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> itemFields = new HashMap<String, String>();
        // Saves the spinner position, not the key code, so restoreItemState can reselect the same
        // entry.
        itemFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return itemFields;
    }

    // Restore item previous state
    private void restoreItemState() {

        Intent requestIntent = getIntent();
        updating = requestIntent.getBooleanExtra("itemUpdate", false);
        itemHash = requestIntent.getStringExtra("itemHash");

        // Both the update flag and a hash are needed before any saved fields are applied.
        if (updating && itemHash != null) {
            // Unchecked cast expecting the map written by buildItemFields.
            HashMap<String, String> itemFields = (HashMap<String, String>) requestIntent.getSerializableExtra("itemFields");

            if (itemFields != null) {
                TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up arrow shares the back-key path and its animation.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not just once at creation.
        showPermissionWarning(requestType);
    }

    public void onValidateButtonClick(View v){

        // Names and values are parallel arrays indexed by spinner position: names give the label,
        // values give the key name to resolve.
        String[] buttonNames = getResources().getStringArray(R.array.keycodes_button_names);
        String[] buttonValues = getResources().getStringArray(R.array.keycodes_button_values);
        String buttonDesc = "";

        // -1 means no key code resolved yet.
        int keyCode = -1;
        try {
            buttonDesc = buttonNames[stateSpinner.getSelectedItemPosition()];
            // Same index as the label, so both arrays must list buttons in the same order.
            keyCode = KeyEvent.keyCodeFromString(buttonValues[stateSpinner.getSelectedItemPosition()]);
        }
        catch (Exception ignored) {
            // An invalid selection leaves keyCode at -1
        }

        // A value other than -1 means both array lookups succeeded.
        if ( keyCode != -1 ) {

            Intent returnIntent = new Intent();

            // Request mode
            returnIntent.putExtra("requestMode", 2);

            // Request type
            returnIntent.putExtra("requestType", requestType);

            // Request arguments
            returnIntent.putExtra("itemTask", String.valueOf(keyCode));
            // itemTask carries the resolved code while itemFields keeps the position; position 3
            // resolving to code 24 returns itemTask "24" but field1 "3".
            returnIntent.putExtra("itemDescription", buttonDesc);
            returnIntent.putExtra("itemHash", itemHash);
            returnIntent.putExtra("itemUpdate", updating);
            returnIntent.putExtra("itemFields", buildItemFields());

            // Must be set before finish for the caller to receive it.
            setResult(RESULT_OK, returnIntent);

            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        else {
            DialogUtils.showDialog(this, getString(R.string.err_some_fields_are_incorrect));
        }

    }
}
