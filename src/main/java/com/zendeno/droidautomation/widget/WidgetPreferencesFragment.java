/*
 * Lets the user pick which enabled automation profile a widget runs. onCreate loads the preference
 * layout, hooks the list's change listener and calls loadProfiles, which fills the list from
 * AutomationProfiles. When a value is picked, the listener stores the profile path and name under
 * keys suffixed with the widget id held by WidgetPreferencesActivity, then asks that activity to
 * finish and schedule the widget.
 */
package com.zendeno.droidautomation.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.libs.commons.AutomationException;
import com.zendeno.libs.commons.AutomationProfiles;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.WDCore;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetPreferencesFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener {

    private ListPreference listPreference;
    private SharedPreferences prefs;

    /**
     * Counts the enabled profiles seen by loadProfiles; it is never reset, so it reflects a single
     * load, which is all onCreate performs.
     */
    private int enabledCount = 0;

    public void loadProfiles() {
        // Manage all enabled profiles
        Context appContext = WDCore.getInstance().getApplicationContext();
        ArrayList<String> profilesList = new ArrayList<>();
        ArrayList<String> profileIds = new ArrayList<>();

        try {
            ArrayList<HashMap<String, String>> profiles = AutomationProfiles.getAutomationProfiles();
            for (HashMap<String, String> profile : profiles) {
                String profileId = profile.get("automation.profile.filepath");
                String profileName = profile.get("automation.profile.name");
                // Boolean.valueOf yields true only for the text "true" in any letter case; a
                // missing or other value counts as disabled.
                boolean profileEnabled = Boolean.valueOf(profile.get("automation.profile.enabled"));

                if (profileEnabled) {
                    enabledCount += 1;
                    profilesList.add(profileName);
                    profileIds.add(profileId);
                }
            }

            // Names become the visible entries and file paths the stored values at matching
            // positions, so a chosen entry's value is the path the change listener imports.
            CharSequence[] entriesList = profilesList.toArray(new CharSequence[profilesList.size()]);
            CharSequence[] entriesNums = profileIds.toArray(new CharSequence[profileIds.size()]);
            listPreference.setEntries(entriesList);
            listPreference.setEntryValues(entriesNums);

        } catch (AutomationException e) {
            int error = e.getErrorCode();
            WidgetPreferencesActivity parent = (WidgetPreferencesActivity) getActivity();
            // -6: no profile found
            if (error != -6) {
                Toast.makeText(appContext, appContext.getString(R.string.load_error), Toast.LENGTH_LONG).show();
            } else {
                DialogUtils.showMessage(parent, getString(R.string.err_no_profiles_found));
            }
        }
        // On the error path the count is still 0, because the exception comes from
        // getAutomationProfiles before the loop, so the list ends up disabled with the no-profiles
        // title.
        if (enabledCount == 0) {
            listPreference.setEnabled(false);
            listPreference.setTitle(getString(R.string.err_no_profiles_found));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.widget_preferences);

        Context appContext = WDCore.getInstance().getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        listPreference = (ListPreference) findPreference("widget_profile_id");
        listPreference.setOnPreferenceClickListener(this);
        listPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            WidgetPreferencesActivity parent = (WidgetPreferencesActivity) getActivity();
            try {
                AutomationProfile profile = new AutomationProfile();
                // Importing from the selected path both checks that the profile loads and supplies
                // its name; if it fails, the catch runs and nothing is stored.
                profile.importProfile((String) newValue);
                String profileName = profile.getName();
                // Keys carry the widget id so that several widgets keep separate choices;
                // WidgetProvider reads the id key on a tap and WidgetService reads the name key
                // for the title.
                prefs.edit().putString("widget_profile_id_" + parent.appWidgetId, (String) newValue).commit();
                prefs.edit().putString("widget_profile_name_" + parent.appWidgetId, profileName).commit();

                parent.saveAndFinish();
            } catch (Exception e) {
                DialogUtils.showMessage(parent, getString(R.string.load_error));
            }
            // Returning false stops the ListPreference from saving the value under its own key,
            // since the value was already stored per widget above.
            return false;
        });
		
		loadProfiles();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return true;
	}
}
