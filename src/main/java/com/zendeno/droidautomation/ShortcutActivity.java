/*
 * Acts as a shortcut-creation screen: it lists the names of the stored automation profiles in a
 * dialog that cannot be dismissed by tapping outside. Choosing a name returns RESULT_OK with an
 * intent describing the shortcut: its label is the name and its icon is the widget drawable. The
 * intent the shortcut fires carries the action "com.zendeno.droidautomation.RUN_PROFILE" and puts
 * the name in "DroidAutomationProfileName". Cancel, or a failure to load the profiles, finishes
 * without a result; a failure shows a message first.
 */
package com.zendeno.droidautomation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.zendeno.libs.commons.AutomationException;
import com.zendeno.libs.commons.AutomationProfiles;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.WDCore;

import java.util.ArrayList;
import java.util.HashMap;

public class ShortcutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtention du context
        final Context mContext = WDCore.getInstance().getApplicationContext();

        // Creation de l'objet
        ArrayList<String> automationProfilesNames = new ArrayList<>();

        try  {
            // Recuperation des profiles existants
            ArrayList<HashMap<String, String>> automationProfilesList = AutomationProfiles.getAutomationProfiles();
            for (HashMap<String, String> ProfileOptions : automationProfilesList) {
                // Each profile map adds its "automation.profile.name" value, and a map without
                // that key adds null.
                automationProfilesNames.add(ProfileOptions.get("automation.profile.name"));
            }

            // Conversion ArrayList to Array (via Java)
            final String[] arrayProfilesNames = (automationProfilesNames.toArray(new String[automationProfilesNames.size()]));

            // Parcelable
            final Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                    mContext, R.drawable.ic_widget);

            // Dialog creation
            AlertDialog.Builder shortDialog = new AlertDialog.Builder(
                    ShortcutActivity.this,R.style.Theme_AppCompat_Light_Dialog);
            shortDialog.setIcon(R.drawable.ic_widget);
            shortDialog.setTitle(
                    getString(R.string.shortcut_profile_selection));
            shortDialog.setItems(arrayProfilesNames,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            // The index of the tapped row matches the array, which keeps the order
                            // the profiles were loaded in.
                            final String item = arrayProfilesNames[which];
                            Intent shortcutIntent = new Intent(
                                    "com.zendeno.droidautomation.RUN_PROFILE");
                            // NEW_TASK is set on the intent the shortcut fires, not on the result
                            // returned here.
                            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shortcutIntent.putExtra("DroidAutomationProfileName", item);

                            // Intent to return
                            Intent intent = new Intent();
                            intent.putExtra(
                                    Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item);
                            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                    iconResource);

                            // Return to the right activity
                            setResult(RESULT_OK, intent);
                            // Finishing right after setResult hands the shortcut description back
                            // to whoever started this screen.
                            finish();
                        }
                    }
            );

            // Negative button creation (cancel)
            shortDialog.setCancelable(false);
            // Cancel closes the dialog and the activity without setting a result.
            shortDialog.setNegativeButton(getString(R.string.cancel_button), (dialog, which) -> {
                dialog.dismiss();
                finish();
            });


            shortDialog.create().show();


        } catch (AutomationException e) {
            // Message d'erreur selon le code retourne

            int _error = e.getErrorCode();
            String _errorMessage = getString(R.string.load_error);

            switch(_error){

                // Only error code -6 gets the no-profiles text; every other code keeps the generic
                // load error.
                case -6: // Aucun profils
                    _errorMessage = getString(R.string.err_no_profiles_found);
                    break;
            }

            DialogUtils.showMessage(_errorMessage);
            // The activity has no layout of its own, so it ends after the message instead of
            // staying open empty.
            finish();
            return;
        }

    }
}
