/*
 * Edits one condition entry with two spinners, a state and an include or exclude choice, and
 * returns it to the calling activity. onCreate binds the spinners and then calls loadExtras, which
 * restores their positions in update mode. Validating turns the positions into an encoded task, a
 * description and a fields map. These go back with the caller's hash and update flag.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import java.util.HashMap;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class MobileDataCondActivity extends BasePermissionActivity
{

    // Task type id, returned as the requestType extra and passed to showPermissionWarning on every
    // resume.
    private static final int requestType = com.zendeno.libs.permission.mapping.TaskType.TASK_COND_IS_MOBILE_DATA.id;
    private Spinner stateSpinner;
    private Spinner includeExcludeSpinner;
    private boolean isUpdate = false;
    private String hash = null;
    //..........................................................................
    //..........................................................................
    // [METHODS]

    private void loadExtras()
    {
        // We load extra data
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        hash = intent.getStringExtra("itemHash");
        // Positions are restored only when the caller asked for an update, supplied a hash and
        // passed a fields map; otherwise the defaults set in onCreate stay.
        if (isUpdate && hash != null)
        {
            // Only if in update mode and hash is not null
            // We load extras fields
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent
                    .getSerializableExtra("itemFields");
            if (fields != null)
            {
                // Extras fields should not be null
                com.zendeno.libs.commons.TextFieldUtils.setValue(stateSpinner, fields.get("field1"));
                com.zendeno.libs.commons.TextFieldUtils.setValue(includeExcludeSpinner, fields.get("field2"));
            }
        }
    }


    // Stores each position as a decimal string, e.g. {field1=2, field2=1}; loadExtras reads the
    // same keys back when the entry is edited again.
    private HashMap<String, String> buildFields()
    {
        // We map fields to spinner positions
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        fields.put("field2", String.valueOf(includeExcludeSpinner.getSelectedItemPosition()));
        return fields;
    }


    // The positions are joined with no separator before encoding, so state 2 with include 1
    // becomes "21".
    private String buildTask()
    {
        // We build encoded cmd from Spinner position
        return com.zendeno.libs.commons.Conversions.encode(
                String.valueOf(stateSpinner.getSelectedItemPosition()) +
                        String.valueOf(includeExcludeSpinner.getSelectedItemPosition()));
    }


    private String buildDescription()
    {
        // We build the description from the spinner selections
        String desc = getString(R.string.cond_desc_exclude);
        String sp1_arr[] = this.getResources().getStringArray(R.array.states_cond_arrays);
        // Only position 1 selects the include text; every other position keeps the exclude text.
        if (includeExcludeSpinner.getSelectedItemPosition() == 1)
        {
            desc = getString(R.string.cond_desc_include);
        }
        // State position 0 with include gives the array's first label, then " : ", then the
        // include text.
        return (sp1_arr[stateSpinner.getSelectedItemPosition()] + " : " + desc);
    }

    //..........................................................................
    //..........................................................................
    // [UI EVENTS METHODS]

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(
                R.anim.slide_right_in,
                R.anim.slide_right_out);
    }


    public void onCancelButtonClick(View v)
    {
        // Cancel definitely our registration
        setResult(Activity.RESULT_CANCELED, null);
        // The cancelled result carries no intent, so the caller gets none of the fields.
        finish();
        overridePendingTransition(
                R.anim.slide_right_in,
                R.anim.slide_right_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // We create our activity layout
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_cond_mobile_data);
        setRequestedOrientation(com.zendeno.libs.core.AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Set our toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Get spinner
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        includeExcludeSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);
        // New entries default to position 1, which buildDescription reads as include; loadExtras
        // runs after this so a stored value can override it.
        includeExcludeSpinner.setSelection(1);

        // We load extras
        loadExtras();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar arrow arrives as android.R.id.home and goes through onBackPressed, so it
            // closes with the same slide animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        showPermissionWarning(requestType);
    }


    public void onValidateButtonClick(View v)
    {
        // We are validating our registration
        // So we create result intent, send it and close
        Intent data = new Intent();
        data.putExtra("requestMode", 2);
        data.putExtra("requestType", requestType);
        data.putExtra("itemTask", buildTask());
        data.putExtra("itemDescription", buildDescription());
        // hash and isUpdate are echoed from the launching intent so the caller can match the
        // result to the entry it opened.
        data.putExtra("itemHash", hash);
        data.putExtra("itemUpdate", isUpdate);
        data.putExtra("itemFields", buildFields());
        setResult(Activity.RESULT_OK, data);
        finish();
        overridePendingTransition(
                R.anim.slide_right_in,
                R.anim.slide_right_out);
    }
}
