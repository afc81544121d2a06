/*
 * Shows how many tasks have run, read from the stored counter, and offers a reset. onCreate shows
 * the counter once as the summary of the view row. Tapping the reset row writes 0 under the same
 * key, updates the summary and shows a confirmation dialog.
 */
package com.zendeno.droidautomation.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.WDCore;

public class PreferencesFragmentStats extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private SharedPreferences preferences;
    private int tasksCounter;
    private Preference counterViewPref;
    private Preference counterResetPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_stats);

        Context appContext = WDCore.getInstance().getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        // A missing key reads as 0; the value is read only here, so the summary does not change
        // while the screen stays open.
        tasksCounter = preferences.getInt("key_tasks_counter_view", 0);

        counterResetPref = findPreference("key_tasks_counter_reset");
        counterViewPref = findPreference("key_tasks_counter_view");
        counterViewPref.setSummary(String.valueOf(tasksCounter));

        counterResetPref.setOnPreferenceClickListener(this);

        ((PreferencesActivity) getActivity()).setToolbarTitle(getString(R.string.stats_configuration));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        if (key.equals("key_tasks_counter_reset")) {
            SharedPreferences.Editor preferencesEdit = preferences.edit();
            preferencesEdit.putInt("key_tasks_counter_view", 0);
            // commit writes synchronously, so the zero is saved before the summary and dialog
            // update.
            preferencesEdit.commit();

            // Looks the row up again instead of using counterViewPref; it is the same preference,
            // so either works.
            findPreference("key_tasks_counter_view").setSummary(String.valueOf(0));

            DialogUtils.showDialog(getActivity(), getString(R.string.reset_tasks_counter_done));
        }
        return true;
    }

}
