/*
 * Loads the security preference screen from R.xml.prefs_security and sets the hosting
 * PreferencesActivity's toolbar title.
 */
package com.zendeno.droidautomation.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.core.WDCore;

public class PreferencesFragmentSecurity extends PreferenceFragment implements Preference.OnPreferenceClickListener{

    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_security);

        Context appContext = WDCore.getInstance().getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        ((PreferencesActivity)getActivity()).setToolbarTitle(getString(R.string.security_configuration));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        // Any click passed here is reported as handled.
        return true;
    }
}
