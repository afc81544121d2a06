/*
 * Lets the user choose one spinner entry for the TASK_NFC_MODE task and hands that choice back to
 * the launching screen as a result Intent. onCreate binds the layout, the toolbar and
 * stateSpinner, then calls loadItem, which preselects a stored entry when the caller is editing an
 * existing item. On validate, the spinner position becomes both itemTask and the field1 value. Its
 * label from R.array.state_arrays becomes itemDescription, and itemHash and itemUpdate go back as
 * they were received. Cancel returns RESULT_CANCELED, and every exit path slides out to the right.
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

public class TaskNFCStateActivity
        extends BasePermissionActivity
{
    /* Local members */
    private boolean itemUpdate = false;
    /**
     * Identifies the item being edited. It is read from the launching Intent and returned
     * untouched in the result, and it is null when the Intent carries none.
     */
    private String itemHash = null;
    private Spinner stateSpinner;
    /**
     * Sent back as requestType and passed to showPermissionWarning on each resume.
     */
    private static final int taskType = TaskType.TASK_NFC_MODE.id;

    //======================================================================
    // Load item intent
    //======================================================================

    private void loadItem()
    {
        // Called from onCreate only after stateSpinner is bound, because a stored selection is
        // written straight into it.
        Intent myIntent = getIntent();
        itemUpdate = myIntent.getBooleanExtra("itemUpdate", false);
        itemHash = myIntent.getStringExtra("itemHash");
        // Both the update flag and a hash are required; otherwise the spinner keeps its layout
        // default.
        if (itemUpdate && itemHash != null) {
            // The extra is expected to be the map collectFields built earlier; at runtime only the
            // HashMap part of the cast is checked.
            @SuppressWarnings("unchecked")
            HashMap<String, String> itemFields = (HashMap<String, String>)myIntent.getSerializableExtra("itemFields");
            if (itemFields != null) {
                // field1 holds a spinner position as decimal text, such as "1" for the second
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
        // Storing the position rather than the label lets loadItem restore the same entry; the
        // first entry is saved as "0".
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

        // No Intent is attached, so the caller gets RESULT_CANCELED and no item data.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get user's choice for screen orientation
        setContentView(R.layout.task_nfc_state);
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
                // Up is routed through onBackPressed so it leaves the same way, slide included.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        // showPermissionWarning(taskType) runs on every resume, not only after the first creation.
        super.onResume();
        // Permission managing
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View v) {

        String taskValue = String.valueOf(stateSpinner.getSelectedItemPosition());

        if (!taskValue.isEmpty()) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", taskType);
            resultIntent.putExtra("itemTask", taskValue);
            // The label is read at the same position, so R.array.state_arrays must list its
            // entries in the spinner's order; position 1 yields the array's second string.
            resultIntent.putExtra("itemDescription", getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
            // The hash and the update flag go back exactly as loadItem read them.
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", itemUpdate);
            resultIntent.putExtra("itemFields", collectFields());

            // The result has to be set before finish so that the caller receives it.
            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        else {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        }

    }
}
