/*
 * Shows the About screen and sends each tapped row to an outside destination: a store page, a
 * share action, a web page, an email draft or a terms page in the user's language. onCreate loads
 * R.xml.prefs_about, looks up seven keyed rows and makes this fragment the click listener for all
 * of them. onPreferenceClick switches on the tapped row's key. The version, rate and share rows
 * choose between the pro and free package ids from the CoreSettings active flag.
 */
package com.zendeno.droidautomation.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.AppLauncher;
import com.zendeno.libs.commons.BaseLauncher;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.core.WDCore;

public class PreferencesFragmentAbout extends PreferenceFragment implements Preference.OnPreferenceClickListener{

    private SharedPreferences preferences;
    private Preference versionPref;
    private Preference developedPref;
    private Preference ratePref;
    private Preference sharePref;
    private Preference contactPref;
    private Preference termsPref;
    private Preference releaseNotesPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_about);

        Context appContext = WDCore.getInstance().getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        // Each key must exist in R.xml.prefs_about; findPreference returns null for a missing key,
        // and the listener call below would then throw NullPointerException.
        versionPref = findPreference("key_preferences_version");
        developedPref = findPreference("key_preferences_developped");
        ratePref = findPreference("key_preferences_rate");
        sharePref = findPreference("key_preferences_share");
        contactPref = findPreference("key_preferences_contact");
        termsPref = findPreference("key_preferences_terms");
        releaseNotesPref = findPreference("key_preferences_release_notes");

        versionPref.setOnPreferenceClickListener(this);
        developedPref.setOnPreferenceClickListener(this);
        ratePref.setOnPreferenceClickListener(this);
        sharePref.setOnPreferenceClickListener(this);
        contactPref.setOnPreferenceClickListener(this);
        termsPref.setOnPreferenceClickListener(this);
        releaseNotesPref.setOnPreferenceClickListener(this);

        ((PreferencesActivity)getActivity()).setToolbarTitle(getString(R.string.about));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // Replaced in every branch that uses it, so the empty value never reaches a launcher call.
        String appId = "";

        switch (key) {
            case "key_preferences_version":
                // When the active flag is true the pro package is chosen, otherwise the free one;
                // the rate and share cases repeat the same choice.
                if (CoreSettings.getInstance().getActive()) {
                    appId = "com.zendeno.droidautomation.pro";
                } else {
                    appId = "com.zendeno.droidautomation.free";
                }
                AppLauncher.openAppPage(appId, 1);
                break;
            case "key_preferences_developped":
                BaseLauncher.openUrl("http://www.app-maker.example");
                break;
            case "key_preferences_rate":
                if (CoreSettings.getInstance().getActive()) {
                    appId = "com.zendeno.droidautomation.pro";
                } else {
                    appId = "com.zendeno.droidautomation.free";
                }
                // Rate and version lead to the same store page with the same arguments.
                AppLauncher.openAppPage(appId, 1);
                break;
            case "key_preferences_share":
                if (CoreSettings.getInstance().getActive()) {
                    appId = "com.zendeno.droidautomation.pro";
                } else {
                    appId = "com.zendeno.droidautomation.free";
                }
                // Share passes the same package id to shareApp instead of opening the store page.
                AppLauncher.shareApp(appId, 1);
                break;
            case "key_preferences_contact":
                BaseLauncher.openUrl("mailto:support@app-maker.example?subject=Droid Automation");
                break;
            case "key_preferences_terms":
                // Only the language code "fr" picks the French terms page; any other code, for
                // example "de" or "en", gets the English page.
                String localeLang = getResources().getConfiguration().locale.getLanguage();
                if (localeLang.equals("fr")) {
                    BaseLauncher.openUrl("http://fr.terms.app-maker.example/");
                } else {
                    BaseLauncher.openUrl("http://en.terms.app-maker.example/");
                }
                break;
            case "key_preferences_release_notes":
                BaseLauncher.openUrl("http://release-notes.app-maker.example/");
                break;
        }
        // Returns true for every key, including keys the switch does not match, so each click
        // counts as handled.
        return true;
    }
}
