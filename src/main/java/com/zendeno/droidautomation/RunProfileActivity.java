/*
 * Runs a saved automation profile by name without a layout of its own. onCreate reads the
 * "DroidAutomationProfileName" extra, and runProfile looks it up among the profiles returned by
 * AutomationProfiles and executes it. The activity finishes right after in every case. A missing,
 * empty or unknown name and a load failure are reported through DialogUtils instead.
 */
package com.zendeno.droidautomation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.libs.commons.AutomationProfiles;
import com.zendeno.libs.commons.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RunProfileActivity extends Activity {
    /**
     * Uses only the first profile whose name matches exactly, and returns after it whether loading
     * succeeded or not. An empty list, no match, or any exception during lookup or execution ends
     * in the not-found message.
     */
    private void runProfile(String profileName) {
        // Run profile
        try {
            ArrayList<HashMap<String, String>> automationList = AutomationProfiles.getAutomationProfiles();

            for (HashMap<String, String> automation : automationList) {
                // Retrieve automation metadata
                String filePath = automation.get("automation.profile.filepath");
                String currentProfileName = automation.get("automation.profile.name");

                // Compare names
                if (profileName.equals(currentProfileName)) {
                    // Load and execute the matching profile
                    AutomationProfile automationProfile = new AutomationProfile();
                    automationProfile.setFilePath(filePath);
                    // A reload result of 1 is the only value that leads to execution; any other
                    // value shows the load error.
                    int result = automationProfile.reload();

                    if (result == 1) {
                        automationProfile.executeProfile();
                    } else {
                        // Display error message
                        DialogUtils.showMessage(this, getString(R.string.load_error));
                    }

                    return;
                }
            }
        } catch (Exception ex) {
            // Any error falls through to the "not found" message
        }

        // Display error message
        DialogUtils.showMessage(this, getString(R.string.exe_task_run_profile_not_found));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String profileName = intent.getStringExtra("DroidAutomationProfileName");

        // The null check comes first so isEmpty is never called on null.
        if ((profileName != null) && !profileName.isEmpty()) {
            // Run profile
            runProfile(profileName);
        } else {
            // Error
            DialogUtils.showMessage(this, getString(R.string.load_error));
        }

        // Close Activity
        finish();
    }
}
