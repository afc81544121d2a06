/*
 * Drives the home-screen widget end to end under Robolectric. A shadow AppWidgetManager places it,
 * and the configure activity that the provider XML names picks a saved profile. The scheduled
 * alarm then starts WidgetService, which draws the title, a click runs the profile, and a delete
 * broadcast tears the widget down. Each step uses state the previous one left: the widget id flows
 * from creation into the configure intent, the result extra, the drawn view and the preference
 * key, so the steps must stay in this order. A second test covers a tap before any profile is
 * chosen and a configure screen whose only profile is disabled.
 */
package com.zendeno.droidautomation.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.RunProfileTest;
import com.zendeno.droidautomation.model.AutomationProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The widget placed, configured, refreshed and tapped runs its profile. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void widgetPlacedConfiguredAndTappedRunsItsProfile() throws Exception {
        Context app = Jobs.app();
        // The saved name is what the widget title must show later, and the saved text is what the
        // clipboard must hold after the tap.
        RunProfileTest.saveProfile("Lights", "lights on");
        // The launcher places the widget, then opens the configure activity the provider XML names.
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget returns the id that every later step keys on: the configure intent, the
        // echoed result extra, getViewFor and the preference name.
        int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget);
        XmlResourceParser xml = app.getResources().getXml(R.xml.widget_provider);
        // Advances to the first start tag, the root element, which carries the android:configure
        // attribute; the empty body is enough because next() itself moves the parser.
        while (xml.next() != XmlResourceParser.START_TAG) { }
        assertEquals(WidgetPreferencesActivity.class.getName(),
                xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
        Activity config = Robolectric.buildActivity(WidgetPreferencesActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup().get();

        // The user taps the profile row and picks the profile.
        ListView list = config.findViewById(android.R.id.list);
        // Position 0 is the profile row; the click opens the ListPreference choice dialog, and
        // clickOnItem(0) picks the first listed profile.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        // ListPreference posts its dismiss on the dialog's decor view, which Robolectric leaves unattached.
        dialog.dismiss();
        // Runs the posted work so that the activity has recorded its result before the result is
        // read.
        ShadowLooper.idleMainLooper();
        // The launcher keeps a configured widget only when the activity returns RESULT_OK with the
        // same widget id, so both are checked.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // The refresh alarm repeats hourly and starts WidgetService, which draws the title.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // 3600000 ms is 60 × 60 × 1000, one hour.
        assertEquals(3600000L, alarm.getIntervalMs());
        // Sending the PendingIntent by hand plays the alarm going off, but the shadow only records
        // the started service, so the service is built and started explicitly below.
        alarm.operation.send();
        Intent service = shadowOf(Jobs.app()).getNextStartedService();
        assertEquals(WidgetService.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1; the RemoteViews the service pushes
        // are what getViewFor returns next.
        Robolectric.buildService(WidgetService.class, service).create().startCommand(0, 1);
        TextView title = shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_title);
        assertEquals("Lights", title.getText().toString());

        // A tap on the widget runs the profile.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget).performClick();
        // Idling delivers the widget's click, and runStartedProfile then executes what that click
        // started, after which the clipboard holds the profile's text.
        ShadowLooper.idleMainLooper();
        RunProfileTest.runStartedProfile();
        assertEquals("lights on", Jobs.clipboard());

        // Removing the widget forgets its profile and cancels the refresh.
        new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The delete broadcast is handed straight to onReceive, and it must leave no scheduled
        // alarm behind.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The chosen profile is stored under widget_profile_id_ followed by the widget id, so the
        // key for this id must be gone.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("widget_profile_id_" + id));
    }

    @Test
    public void widgetWithoutProfileOrProfilesSaysSo() {
        // Tapped before any profile was chosen.
        Intent tap = new Intent(Jobs.app(), WidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        new WidgetProvider().onReceive(Jobs.app(), tap);
        assertEquals(Jobs.app().getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Jobs.app()).getNextStartedActivity());

        // Configured with no enabled profile: the list cannot be opened.
        AutomationProfile off = RunProfileTest.saveProfile("Off", "off");
        // The profile is disabled and saved again, so the preference list finds no enabled profile
        // to offer.
        off.setEnabled(false);
        off.save();
        Activity config = Robolectric.buildActivity(WidgetPreferencesActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)).setup().get();
        ListView list = config.findViewById(android.R.id.list);
        // Item 0 is the profile preference; because it is disabled, tapping it cannot open the
        // chooser.
        assertFalse(((Preference) list.getItemAtPosition(0)).isEnabled());
    }
}
