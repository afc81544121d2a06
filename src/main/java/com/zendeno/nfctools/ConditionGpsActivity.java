/*
 * Lets the user pick a state and an include/exclude choice for the GPS condition, then returns
 * them to the calling activity as an activity result. onCreate wires the two spinners, sets
 * include/exclude to position 1, then restores any saved positions from the launching intent. On
 * validate, the same two spinner positions feed three outputs: an encoded task string, a readable
 * description and a field map that a later launch can pass back for editing. Cancel, back and the
 * toolbar home button all close the screen with the same slide animation.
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

public class ConditionGpsActivity extends BasePermissionActivity
{
    // Request type
    private static final int requestType = TaskType.TASK_COND_IS_GPS.id;

    // UI
    private Spinner stateSpinner;
    private Spinner includeExcludeSpinner;

    /**
     * Both values are read from the launching intent in restoreExistingItem and returned unchanged
     * in the result, so the caller can tell an edit of an existing item from a new one; itemHash
     * stays null for a new item.
     */
    private boolean itemUpdate = false;
    private String itemHash = null;

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_cond_gps);

        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Get toolbar reference
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        // Set the toolbar icon
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);

        // Setup as ActionBar
        setSupportActionBar(toolbar);

        // Get UI references
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        includeExcludeSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);
        // Position 1 is what buildDescription reads as include; this must run before
        // restoreExistingItem so that a saved choice overrides the default.
        includeExcludeSpinner.setSelection(1);

        restoreExistingItem();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Called on every resume, not only on create, so the warning call is repeated with this
        // condition's task type after the user comes back to the screen.
        showPermissionWarning(requestType);
    }

    private void restoreExistingItem()
    {
        Intent myIntent = this.getIntent();

        itemUpdate = myIntent.getBooleanExtra("itemUpdate", false);
        itemHash = myIntent.getStringExtra("itemHash");

        // Saved positions are applied only for an update that carries a hash; otherwise the
        // spinners keep the defaults set in onCreate.
        if (itemUpdate && itemHash != null)
        {
            // The map is expected to use the keys written by buildFieldsMap: field1 holds the
            // state position and field2 the include/exclude position, both as strings.
            @SuppressWarnings("unchecked")
            HashMap<String, String> itemFields = (HashMap<String, String>) myIntent.getSerializableExtra("itemFields");

            if (itemFields != null)
            {
                TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
                TextFieldUtils.setValue(includeExcludeSpinner, itemFields.get("field2"));
            }
        }
    }

    public void onValidateButtonClick(View v)
    {
        Intent result = new Intent();

        // The request type lets the caller tell which condition produced the result, while
        // itemHash and itemUpdate go back exactly as they were received.
        result.putExtra("requestMode", 2);
        result.putExtra("requestType", requestType);
        result.putExtra("itemTask", buildTaskHash());
        result.putExtra("itemDescription", buildDescription());
        result.putExtra("itemHash", itemHash);
        result.putExtra("itemUpdate", itemUpdate);
        result.putExtra("itemFields", buildFieldsMap());

        setResult(RESULT_OK, result);
        finish();

        // Called after finish so that closing plays the slide-right animation instead of the
        // default transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View v)
    {
        // No data intent is sent, so the caller gets RESULT_CANCELED with nothing to read.
        setResult(RESULT_CANCELED, null);
        finish();

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    private HashMap<String, String> buildFieldsMap()
    {
        HashMap<String, String> itemFields = new HashMap<>();

        // Positions are stored, not labels, so restoring an item depends on the spinner entries
        // keeping their order.
        itemFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        itemFields.put("field2", String.valueOf(includeExcludeSpinner.getSelectedItemPosition()));
        return itemFields;
    }

    private String buildTaskHash()
    {
        // The two positions are joined before encoding. For example, state 0 and include 1 give
        // "01".
        return Conversions.encode(String.valueOf(stateSpinner.getSelectedItemPosition()) + String.valueOf(includeExcludeSpinner.getSelectedItemPosition()));
    }

    private String buildDescription()
    {
        String descriptionIncExc;
        String excludeString = getString(R.string.cond_desc_exclude);
        String[] conditionStates = getResources().getStringArray(R.array.states_cond_arrays);

        // Only position 1 means include; any other position, including 0, gives the exclude text.
        // For example, state 0 with include 1 gives conditionStates[0] followed by " : " and the
        // include string.
        if (includeExcludeSpinner.getSelectedItemPosition() == 1)
        {
            descriptionIncExc = getString(R.string.cond_desc_include);
        }
        else
        {
            descriptionIncExc = excludeString;
        }

        // The state array is indexed by spinner position, so it needs an entry for every position
        // the state spinner offers.
        return(conditionStates[stateSpinner.getSelectedItemPosition()] + " : " + descriptionIncExc);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The toolbar's navigation icon arrives as android.R.id.home; sending it through
        // onBackPressed gives it the same slide animation as the back key.
        if (id == android.R.id.home)
        {
            // Go back to parent activity
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
