/*
 * Creates a new automation profile from a name typed by the user, then hands over to
 * MainProfileActivity to edit it. onStart binds the name field and, when the intent flags an item
 * update, prefills it from the passed field map. Validation builds and saves the profile,
 * broadcasts a profile-list change locally, appends a history entry and returns RESULT_OK. Empty
 * names and failed saves show an error dialog and keep the screen open.
 */
package com.zendeno.droidautomation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.droidautomation.model.HistoryLog;
import com.zendeno.libs.commons.DateHelper;
import com.zendeno.libs.commons.DialogUtils;

import java.util.HashMap;

public class SaveAutomationProfileActivity extends AppCompatActivity {

    // Views
    private EditText nameInput;

    // Variables
    private boolean isItemUpdate = false;
    /**
     * Both are read from the intent only to decide whether to prefill the field; the save path
     * does not use them.
     */
    private String itemHash = null;

    private void loadItemForEdit() {

        // Get Intent parameters
        Intent intent = getIntent();
        // Read in onStart, so the prefill is applied again each time the screen becomes visible.
        isItemUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Loading informations
        final String kmTextEditKey = "mTextEdit";

        // Prefill needs both the update flag and a non-null itemHash; a missing itemFields map or
        // "mTextEdit" entry leaves the field as it is.
        if (isItemUpdate && (itemHash != null)) {

            // Loading current item fields
            HashMap<String, String> hashItemFields = (HashMap<String, String>)intent.getSerializableExtra(
                    "itemFields");
            if (hashItemFields != null) {
                String textString = hashItemFields.get(kmTextEditKey);

                if (textString != null) {
                    nameInput.setText(textString);
                    nameInput.setSelection(textString.length());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.save_automation_profiles);
        setRequestedOrientation(com.zendeno.libs.core.CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        // Configure ToolBar
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.my_awesome_toolbar);
        // Set back button
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Add a nice animation :) Just simulate the Back Button Behavior
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        nameInput = (EditText) findViewById(R.id.myFavoriteTitle);

        // Load informations if necessary
        loadItemForEdit();
    }

    public void onValidateButtonClick(View view) {
        String profileName = nameInput.getText().toString();
        int errorMsgId;

        // Only zero-length input is rejected, so a name made of spaces is saved.
        if (!profileName.isEmpty()) {
            // OK valid string

            // Create the new profile
            AutomationProfile automationProfile = new AutomationProfile();
            automationProfile.setName(profileName);
            String dateStamp = DateHelper.getCurrentDate();
            automationProfile.setDate(dateStamp);
            automationProfile.setEnabled(true);
            // A save result of 1 counts as success; any other value shows the save error and
            // leaves the screen open.
            int result = automationProfile.save();

            if (result == 1) {
                // Notify that the list of profiles has changed
                Intent intent = new Intent("com.zendeno.core.WDAutomationApplication.UPDATE_PROFILE_LIST");
                // Sent through LocalBroadcastManager, so only receivers registered in this app's
                // process see the update.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                // Log History
                HistoryLog.appendHistory(getString(R.string.history_prefix_profile_created) + " " + profileName);

                // Stop this activity
                setResult(RESULT_OK);
                finish();

                // Send Intent to edit the profile
                Intent viewIntent = new Intent(getApplicationContext(), MainProfileActivity.class);
                // The editor receives the profile's file path as read after save() returned 1.
                viewIntent.putExtra("DroidAutomationProfileFileName", automationProfile.getFilePath());
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(viewIntent, 1);
                // The slide-left transition marks moving forward into the editor, unlike the
                // slide-right used when leaving a screen.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                return;
            } else {
                // Error when saving
                errorMsgId = R.string.save_error;
            }
        } else {
            // Empty string
            errorMsgId = R.string.err_text_is_empty;
        }

        DialogUtils.showMessage(this, getString(errorMsgId));
    }
}
