/*
 * Builds the display settings screen, where the notification mode row turns the four toast options
 * on or off together. onCreate sets their enabled state once from the stored mode, and a change
 * listener then follows later edits. The value "1" enables them and any other value disables them.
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

public class PreferencesFragmentDisplay extends PreferenceFragment{

    private SharedPreferences preferences;
    private Preference notificationsConfig;
    private Preference toastThemeConfig;
    private Preference toastPositionConfig;
    private Preference notificationsDisplayTime;
    private Preference toastLogoEnabledConfig;

    /**
     * All four fields must already be set by onCreate before this is called.
     */
    public void setToastOptionsEnabled(boolean enabled){
        toastThemeConfig.setEnabled(enabled);
        toastPositionConfig.setEnabled(enabled);
        notificationsDisplayTime.setEnabled(enabled);
        toastLogoEnabledConfig.setEnabled(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_display);

        Context appContext = WDCore.getInstance().getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        ((PreferencesActivity)getActivity()).setToolbarTitle(getString(R.string.display_configuration));

        notificationsConfig = findPreference("key_notifications_config");
        toastThemeConfig = findPreference("key_toast_theme_config");
        toastPositionConfig = findPreference("key_toast_position_config");
        notificationsDisplayTime = findPreference("key_notifications_display_time");
        toastLogoEnabledConfig = findPreference("key_toast_logo_enabled_config");

        // A missing key falls back to "1", so toast options start enabled on first launch.
        setToastOptionsEnabled(preferences.getString("key_notifications_config", "1").equals("1"));

        // The listener runs before the new value is saved, so the state comes from newValue, not
        // from preferences; returning true lets the change be stored.
        notificationsConfig.setOnPreferenceChangeListener((preference, newValue) -> {
            if (newValue.toString().equals("1")){
                setToastOptionsEnabled(true);
            }else{
                setToastOptionsEnabled(false);
            }
            return true;
        });
    }
}
