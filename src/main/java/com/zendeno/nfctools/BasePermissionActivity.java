/*
 * Shows or hides a panel that lists the permissions a task type still needs, and starts a
 * permission request through a companion package when the user taps that panel. Subclasses call
 * showPermissionWarning, usually from onResume, with their task type id. That method fills and
 * shows the panel when permissions are missing, and its click listener calls
 * startPermissionRequest. startPermissionRequest picks one of two intent actions from
 * configuration and installed packages, and falls back to a message dialog when neither branch
 * starts an activity.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.PermissionUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.core.WDCore;

import java.util.ArrayList;

public abstract class BasePermissionActivity extends AppCompatActivity {

    /**
     * Does nothing if the layout has no layout_perm panel. Any exception is logged through
     * WDCore.logException, so a failed cast or lookup never reaches the caller.
     */
    protected void showPermissionWarning(int permissionType) {
        try {
            LinearLayout myLayout = (LinearLayout) findViewById(R.id.layout_perm);
            if (myLayout != null) {
                ArrayList<String> missingPerms = PermissionUtils.getMissingPermissions(permissionType);
                if (missingPerms != null && !missingPerms.isEmpty()) {
                    TextView myTextView = (TextView) myLayout.findViewById(R.id.description_perm);
                    // For missing ["A", "B"], the text becomes the default description, a blank
                    // line, then the required label followed by "A, B".
                    String missingPermString = TextUtils.join(", ", missingPerms);
                    if (myTextView != null && missingPermString != null && !missingPermString.isEmpty()) {
                        String message = getString(R.string.perm_default_warning_description) + "\n\n";
                        message += getString(R.string.perm_default_warning_required) + " " + missingPermString;
                        myTextView.setText(message);
                    }
                    myLayout.setVisibility(View.VISIBLE);
                    // Setting the listener again on each call replaces the old one, so repeated
                    // onResume calls do not stack handlers.
                    myLayout.setOnClickListener(view -> startPermissionRequest());
                } else {
                    // A null or empty list hides the panel, so it disappears on the next resume
                    // once the permissions are granted.
                    myLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            WDCore.logException(e);
        }
    }

    protected void startPermissionRequest() {
        int errorMessageId = R.string.need_nfctasks;

        // This branch returns even when the launch throws, so no dialog appears here.
        if (AppConfig.getInstance().isDroidAutomation()) {
            Intent intent = new Intent("com.zendeno.droidautomation.REQUEST_PERMISSIONS");
            try {
                startActivityForResult(intent, 86);
            } catch (Exception e) {
                // Skip...
            }
            return;
        } else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            Intent intent = new Intent("com.zendeno.nfctasks.REQUEST_PERMISSIONS");
            try {
                // The request code here is 85, while the other branch uses 86, so results from the
                // two actions can be told apart.
                startActivityForResult(intent, 85);
                return;
            } catch (Exception e) {
                // The package is installed but could not handle the action, so the update message
                // is shown instead of the install one.
                errorMessageId = R.string.need_update_nfctasks;
            }
        }
        // Reached when no activity was started.
        DialogUtils.showMessage(this, getString(errorMessageId));
    }
}
