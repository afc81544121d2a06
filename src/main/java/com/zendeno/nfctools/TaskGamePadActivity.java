/*
 * Lets the user pick a gamepad key from a spinner and returns its Android key code to the calling
 * screen as an activity result. Two string-array resources run parallel to the spinner rows. One
 * gives the display name; the other gives the key code constant name that
 * KeyEvent.keyCodeFromString turns into a number. The number becomes the task value and the name
 * becomes the description. The spinner position is stored under "field1" so loadItemData can
 * reselect it when the item is edited. Cancel and back finish without data, all with the same
 * slide-right transition.
 */
package com.zendeno.nfctools;

import android.app.Activity;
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

public class TaskGamePadActivity extends BasePermissionActivity {

    private static final int requestType = TaskType.TASK_GAMEPAD.id;

    /**
     * Its selected position indexes both keycode arrays in onValidateButtonClick and is the value
     * saved under field1.
     */
    private Spinner stateSpinner;

    private boolean isUpdate = false;
    private String itemHash = null;

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void loadItemData(){
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate",false);
        itemHash = intent.getStringExtra("itemHash");

        // Restoring runs only for an update that carries a hash. New items keep the layout's
        // default row.
        if(isUpdate && itemHash != null){
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if(fields != null) {
                // field1 holds a row position, not a key code, so the restore reselects by index.
                TextFieldUtils.setValue(stateSpinner, fields.get("field1"));
            }
        }
    }

    private HashMap<String,String> buildItemFields(){
        HashMap<String,String> fields = new HashMap<>();
        // Saves the position rather than the resolved key code, so reopening an item needs no
        // reverse lookup from code to row.
        fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return fields;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Slides the closing screen out to the right, matching cancel and validate.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("UnusedParameters")
    public void onCancelButtonClick(View view){
        // No result intent is attached, so the caller receives no item data.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_gamepad);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Must be bound before loadItemData below, which sets its selection.
        this.stateSpinner = (Spinner) findViewById(R.id.state_spinner);

        loadItemData();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow takes the same path as the hardware back key.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on each resume for the gamepad task type.
        showPermissionWarning(requestType);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public void onValidateButtonClick(View view) {

        String[] keycodesValues = this.getResources().getStringArray(R.array.keycodes_gamepad_values);
        String[] keycodesNames = this.getResources().getStringArray(R.array.keycodes_gamepad_names);

        String fieldValue = "";
        int keyCode;

        // Any exception in the lookup, such as an index past the end of either array, sets keyCode
        // to -1, which the check below treats as invalid.
        try{
            // Both arrays are read at the same position, so they must match the spinner's order
            // and be at least as long as its list.
            fieldValue = keycodesNames[stateSpinner.getSelectedItemPosition()];
            // Resolves a constant name to its number. For example, a values entry
            // "KEYCODE_BUTTON_A" gives KeyEvent.KEYCODE_BUTTON_A, which is 96.
            keyCode = KeyEvent.keyCodeFromString(keycodesValues[stateSpinner.getSelectedItemPosition()]);
        } catch (Exception e) { keyCode = -1; }

        if((keyCode != -1)) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", requestType);
            // The task value is the numeric code as text, e.g. "96", while the description carries
            // the display name.
            resultIntent.putExtra("itemTask", String.valueOf(keyCode));
            resultIntent.putExtra("itemDescription",fieldValue);
            resultIntent.putExtra("itemHash",itemHash);
            resultIntent.putExtra("itemUpdate",isUpdate);
            resultIntent.putExtra("itemFields", buildItemFields());

            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

            return;
        }

        // A failed lookup shows this dialog and keeps the screen open for another choice.
        DialogUtils.showMessage(TaskGamePadActivity.this, getString(R.string.err_some_fields_are_incorrect));
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

}

/////////////////////////////////////////////////////////////////////////////////////////////////
// EOF
