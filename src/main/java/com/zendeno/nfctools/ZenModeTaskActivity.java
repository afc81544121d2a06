/*
 * Lets the user configure a zen-mode condition with two spinners: one picks a state, the other
 * picks include or exclude. When opened for an update, the launching intent's field map resets
 * both spinners. On validate, the positions are packed into a result intent. That intent holds a
 * pipe-joined task string, a readable description and the same field map, which round-trips
 * through populateFromIntent.
 */
package com.zendeno.nfctools;

import android.app.Activity;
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

public class ZenModeTaskActivity extends BasePermissionActivity
{
    /**
     * Task type id used for the permission warning and returned as requestType.
     */
    private static final int taskType = TaskType.TASK_COND_IS_ZEN_MODE.id;

    private Spinner stateSpinner;
    private Spinner includeExcludeSpinner;
    private boolean isUpdate = false;
    private String itemHash = null;

    private void populateFromIntent()
    {
        Intent intent = getIntent();
        this.isUpdate = intent.getBooleanExtra("itemUpdate", false);
        this.itemHash = intent.getStringExtra("itemHash");

        if (!this.isUpdate || this.itemHash == null)
            return;

        HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");

        if (fields == null)
            return;

        // The stored strings are spinner positions written by collectFields.
        TextFieldUtils.setValue(this.stateSpinner, fields.get("field1"));
        TextFieldUtils.setValue(this.includeExcludeSpinner, fields.get("field2"));
    }

    private HashMap<String, String> collectFields()
    {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", String.valueOf(this.stateSpinner.getSelectedItemPosition()));
        fields.put("field2", String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition()));
        return fields;
    }

    /**
     * The state position, then the include/exclude position, for example "0|1".
     */
    private String buildTaskString()
    {
        return String.valueOf(this.stateSpinner.getSelectedItemPosition()) + "|" +
                String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition());
    }

    /**
     * Indexes the zen mode array by the state position, so that array must match the spinner's
     * order. Only position 1 counts as include; any other position gives the exclude text, for
     * example "stateList[0] : include text".
     */
    private String buildDescription()
    {
        String modeExclude = getString(R.string.cond_desc_exclude);
        String incmodeExclude;

        String[] stateList = getResources().getStringArray(R.array.zen_mode_arrays);

        if (this.includeExcludeSpinner.getSelectedItemPosition() == 1)
        {
            incmodeExclude = getString(R.string.cond_desc_include);
        }
        else
        {
            incmodeExclude = modeExclude;
        }

        return stateList[this.stateSpinner.getSelectedItemPosition()] + " : " +
                incmodeExclude;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view)
    {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_cond_zen_mode);

        // Orientation
        setRequestedOrientation(AppConfig.getInstance()
                .getScreenOrientation(getApplicationContext()));

        // ToolBar
        Toolbar myToolbar = (Toolbar)findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        // Views
        this.stateSpinner = findViewById(R.id.state_spinner);
        this.includeExcludeSpinner = findViewById(R.id.myIncExcSpinner);
        // New items default to position 1. populateFromIntent runs afterwards, so a stored value
        // overrides this default.
        this.includeExcludeSpinner.setSelection(1);

        // Populate fields
        populateFromIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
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

        showPermissionWarning(ZenModeTaskActivity.taskType);
    }

    /**
     * No input check is needed here, because both values come from spinners that always have a
     * selection.
     */
    public void onValidateButtonClick(View view)
    {
        Intent returnIntent = new Intent();

        // The hash and update flag are echoed from the launching intent, so the caller can tell an
        // edit from a new item.
        returnIntent.putExtra("requestMode", 2);
        returnIntent.putExtra("requestType", ZenModeTaskActivity.taskType);
        returnIntent.putExtra("itemTask", buildTaskString());
        returnIntent.putExtra("itemDescription", buildDescription());
        returnIntent.putExtra("itemHash", this.itemHash);
        returnIntent.putExtra("itemUpdate", this.isUpdate);
        returnIntent.putExtra("itemFields", collectFields());

        setResult(Activity.RESULT_OK,returnIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
