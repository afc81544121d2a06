/*
 * Picks one numeric keypad key for the TASK_NUMPAD task and returns it to the caller as a key
 * code. onCreate binds the layout and stateSpinner, and loadItem then restores a saved spinner
 * position for updates. On validate, the selected position indexes two parallel arrays:
 * R.array.keycodes_numpad_names supplies the description, and R.array.keycodes_numpad_values is
 * turned into a key code by KeyEvent.keyCodeFromString. The key code is sent as itemTask, while
 * the field map keeps the raw spinner position, so loading and saving work on positions and only
 * the result carries the code. A failed lookup shows an error and the screen stays open.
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

public class TaskNumPadActivity
        extends BasePermissionActivity
{
    /* Local members */
    private boolean itemUpdate = false;
    /**
     * Read from the launching Intent and returned unchanged; null when no hash was supplied.
     */
    private String itemHash = null;
    private Spinner stateSpinner;
    /**
     * Used as requestType in the result and for the permission warning in onResume.
     */
    private static final int taskType = TaskType.TASK_NUMPAD.id;

    //======================================================================
    // Load item intent
    //======================================================================

    private void loadItem()
    {
        // Must run after stateSpinner is bound, since any stored position is written into it.
        Intent myIntent = getIntent();
        itemUpdate = myIntent.getBooleanExtra("itemUpdate", false);
        itemHash = myIntent.getStringExtra("itemHash");
        // Fields are restored only for an update with a hash; otherwise the spinner keeps its
        // default entry.
        if (itemUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> itemFields = (HashMap<String, String>)myIntent.getSerializableExtra("itemFields");
            if (itemFields != null) {
                // field1 is a spinner position, not a key code; for example "3" selects the fourth
                // entry.
                TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
            }
        }
    }

    //======================================================================
    // Collect fields
    //======================================================================

    private HashMap<String, String> collectFields()
    {
        HashMap<String, String> fields = new HashMap<>();
        // Position is saved rather than the key code, so loadItem can reselect the entry directly.
        fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return fields;
    }

    //======================================================================
    //Activity Events Management
    //======================================================================

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View v) {

        // Cancel attaches no data, so the caller gets only RESULT_CANCELED.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get user's choice for screen orientation
        setContentView(R.layout.task_numpad);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        // Spinner
        stateSpinner = (Spinner)findViewById(R.id.state_spinner);

        // Load item
        loadItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes through onBackPressed so the slide animation matches.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        // The permission warning for taskType is shown again on every resume.
        super.onResume();
        // Permission managing
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View v) {

        // Both arrays are indexed by the same spinner position, so they must stay the same length
        // and in the same order.
        String[] stringsList = getResources().getStringArray(R.array.keycodes_numpad_names);
        String[] stringsValues = getResources().getStringArray(R.array.keycodes_numpad_values);

        String itemDescription = "";
        int taskValue;
        try {
            // A position outside the arrays, such as -1 when the spinner has no selection, throws
            // here and is caught below.
            itemDescription = stringsList[stateSpinner.getSelectedItemPosition()];
            // The value string is converted to a KeyEvent key code; this code, not the position,
            // becomes itemTask.
            taskValue = KeyEvent.keyCodeFromString(stringsValues[stateSpinner.getSelectedItemPosition()]);
        }
        catch (Exception e) {
            // -1 marks a failed lookup and sends control to the error message below.
            taskValue = -1;
        }

        // Only a lookup that completed without throwing gets past this check.
        if (taskValue != -1) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", taskType);
            // The key code is sent as text, for example the code from values[2] when the third
            // entry is selected.
            resultIntent.putExtra("itemTask", String.valueOf(taskValue));
            resultIntent.putExtra("itemDescription", itemDescription);
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", itemUpdate);
            // The map still carries the spinner position for a later edit.
            resultIntent.putExtra("itemFields", collectFields());

            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        else {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        }

    }
}
