/*
 * Lets the user set up a call-log task from a single spinner and returns the selected position as
 * the task and the matching action label as its description. The spinner is disabled at creation,
 * so its selection comes only from the layout default or from the "itemFields" map restored in
 * update mode. Validation is refused with an error dialog when no position is selected. A separate
 * button opens a help page, picking a French or default page from the device language. onResume
 * runs the permission warning for this task type each time the screen comes to the foreground.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.zendeno.libs.commons.BaseLauncher;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class CallLogTaskActivity extends BasePermissionActivity {

    /**
     * Task-type id, sent back as "requestType" and passed to the permission warning.
     */
    private static final int CALL_LOG_REQUEST_TYPE = TaskType.TASK_MOBILE_CALL_LOG.id;

    private Spinner stateSpinner;
    private boolean updateMode = false;
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_calllog);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        stateSpinner = findViewById(R.id.state_spinner);
        // Disabled right after lookup, so the user cannot change it; restoreFromIntent still sets
        // its selection through code.
        stateSpinner.setEnabled(false);

        // Runs after the spinner lookup, since it writes the stored position into it.
        restoreFromIntent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        showPermissionWarning(CALL_LOG_REQUEST_TYPE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        int id = aItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(aItem);
    }

    private void restoreFromIntent() {
        Intent intent = getIntent();
        updateMode = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");
        // Stored fields apply only when both the update flag and a hash are present.
        if (updateMode && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(stateSpinner, fields.get("field1"));
            }
        }
    }

    private HashMap<String, String> buildResultFields() {
        HashMap<String, String> fields = new HashMap<>();
        // Kept as a position string, e.g. "1", matching what restoreFromIntent writes back into
        // the spinner.
        fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return fields;
    }

    /*
    *
    * Events
    *
    * */

    public void onCancelButtonClick(View aView) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onValidateButtonClick(View aView) {

        int itemPos = stateSpinner.getSelectedItemPosition();

        // INVALID_POSITION means nothing is selected; in that case the screen stays open and shows
        // an error dialog instead of returning.
        if (itemPos != AdapterView.INVALID_POSITION) {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("requestMode", 2);
            returnIntent.putExtra("requestType", CALL_LOG_REQUEST_TYPE);
            // The task is the bare position as text, e.g. position 1 gives "1", with no encoding
            // step.
            returnIntent.putExtra("itemTask", String.valueOf(itemPos));
            // The description uses the same index as the task, so the spinner order and this
            // array's order must match.
            returnIntent.putExtra("itemDescription", getResources().getStringArray(R.array.task_call_log_action_arrays)[stateSpinner.getSelectedItemPosition()]);
            returnIntent.putExtra("itemHash", itemHash);
            returnIntent.putExtra("itemUpdate", updateMode);
            returnIntent.putExtra("itemFields", buildResultFields());

            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        }
    }

    public void onMoreInfoButtonClick(View aView) {

        final String kURL = "https://help.example/en/more/wiki/apps/policies-related-to-sms-call-log-permissions.html";
        final String kURLFR = "https://help.example/more/wiki/apps/regles-relatives-aux-autorisations-sms-journal-des-appels.html";
        String url = kURL;

        // Only a French language code selects the second page; every other language gets the
        // default one.
        if (getResources().getConfiguration().locale.getLanguage().equals("fr")) {
            url = kURLFR;
        }

        BaseLauncher.openUrl(url);
    }
}
