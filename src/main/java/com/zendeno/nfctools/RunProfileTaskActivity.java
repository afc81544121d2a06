/*
 * Lets the user pick one automation profile by name and returns it as a run-profile task. onCreate
 * fills the spinner from AutomationProfiles before loadItem runs, because restoring a choice means
 * finding the saved name in that list. On validate, the name becomes the task, the description and
 * field1 alike, and the item hash and update flag read at start are sent back unchanged. When the
 * list is empty there is no selection, so the user gets an error message instead of a result.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zendeno.libs.commons.AutomationProfiles;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Edits a "run profile" task. The spinner lists the automation profiles; the task value is the
 * exact name of the chosen one, which the runner looks up. field1 keeps the name, not the
 * position, since the list changes as profiles are added or removed.
 */
public class RunProfileTaskActivity extends BasePermissionActivity {

    // Task type
    private static final int taskType = TaskType.TASK_MISC_RUN_PROFILE.id;

    // Views
    private Spinner profileSpinner;
    /**
     * This list backs the spinner's adapter, so its order is the spinner's order and indexOf on it
     * gives a spinner position.
     */
    private final ArrayList<String> profileNames = new ArrayList<>();

    // Extras values
    private boolean isUpdate = false;
    private String itemHash = null;

    private void loadProfileNames() {
        try {
            // Only the "automation.profile.name" entry of each profile map is used. A profile
            // without that key adds null, which validation refuses if it is chosen.
            for (HashMap<String, String> profile : AutomationProfiles.getAutomationProfiles()) {
                profileNames.add(profile.get("automation.profile.name"));
            }
        } catch (Exception e) {
            // No profile: the spinner stays empty and validation refuses it
        }
        // The adapter is built even after a failure, with whatever names were read before it,
        // possibly none.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, profileNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        profileSpinner.setAdapter(adapter);
    }

    private void loadItem() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has saved fields to restore
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                // A profile renamed or deleted since leaves the first entry selected
                int position = profileNames.indexOf(fields.get("field1"));
                // Matching uses equals on the exact saved name, so case and spacing must be
                // identical for the profile to be found again.
                if (position != -1) {
                    profileSpinner.setSelection(position);
                }
            }
        }
    }

    private HashMap<String, String> buildFields(String profileName) {
        HashMap<String, String> fields = new HashMap<>();
        // This is the single entry, the same name that becomes the task value.
        fields.put("field1", profileName);
        return fields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // Null data means the caller gets no item back.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_run_profile);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        profileSpinner = (Spinner) findViewById(R.id.mySpinner);
        // This must run before loadItem, which searches profileNames for the saved name.
        loadProfileNames();

        // Load existing item (if exists)
        loadItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on each resume, not only once at creation.
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View view) {
        // getSelectedItem returns null when the adapter has no entries, so that case falls into
        // the error branch.
        String profileName = (String) profileSpinner.getSelectedItem();
        if (profileName != null && !profileName.isEmpty()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("requestMode", 2);
            returnIntent.putExtra("requestType", taskType);
            // The bare name is the task: a profile named "Night" gives task, description and
            // field1 all equal to "Night".
            returnIntent.putExtra("itemTask", profileName);
            returnIntent.putExtra("itemDescription", profileName);
            returnIntent.putExtra("itemHash", itemHash);
            returnIntent.putExtra("itemUpdate", isUpdate);
            returnIntent.putExtra("itemFields", buildFields(profileName));

            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            // The activity stays open so the user can choose again or cancel.
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
        }
    }
}
