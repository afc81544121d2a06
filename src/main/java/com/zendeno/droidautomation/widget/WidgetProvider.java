/*
 * Ties each widget to a scheduled redraw and runs its chosen profile on tap. onUpdate sets one
 * repeating alarm per widget that starts WidgetService, and onDeleted cancels those alarms and
 * clears the widget's stored keys. onReceive treats an action-less broadcast as a tap: it looks up
 * the profile path saved by WidgetPreferencesFragment, then imports and executes it. The prefs and
 * pendingIntent fields are overwritten on each call.
 */
package com.zendeno.droidautomation.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.libs.core.WDCore;

import java.util.Calendar;

public class WidgetProvider extends AppWidgetProvider {

    private PendingIntent pendingIntent = null;
    private SharedPreferences prefs;

    private void runProfile(Context context, String profileFilePath) {
        try {
            AutomationProfile profile = new AutomationProfile();
            profile.importProfile(profileFilePath);
            profile.executeProfile();
        } catch (Exception e) {
            Context appContext = WDCore.getInstance().getApplicationContext();
            Toast.makeText(appContext, context.getString(R.string.load_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("widget" + appWidgetId + "time");
            editor.remove("widget_profile_id_" + appWidgetId);
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                    new int[]{appWidgetId});
            // The data URI makes each widget's intent distinct under Intent.filterEquals even
            // though every PendingIntent uses request code 0, and rebuilding it exactly as
            // onUpdate does lets cancel find that alarm.
            intent.setData(Uri.withAppendedPath(
                    Uri.parse("imgwidget://widget/id/"), String
                            .valueOf(appWidgetId)));
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(pendingIntent);
        }
        editor.commit();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Tap intents built by WidgetService carry no action; framework broadcasts do, and they go
        // to super, which dispatches to onUpdate and onDeleted.
        if (intent.getAction() == null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                // A missing id extra becomes 0 and is looked up like any other widget id.
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                String profileId;
                profileId = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("widget_profile_id_" + appWidgetId, null);

                if (profileId != null) {
                    runProfile(context, profileId);
                } else {
                    Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // Rounds the start time down to the top of the current hour, so every widget's first
        // trigger lands on the same hour boundary.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            intent.setData(Uri.withAppendedPath(Uri.parse("imgwidget://widget/id/"), String.valueOf(appWidgetId)));
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // The stored value is treated as minutes: the default "60" becomes 60 * (60 * 1000) =
            // 3,600,000 ms, one hour. A non-numeric value makes Long.valueOf throw
            // NumberFormatException.
            Long secs = Long.valueOf(prefs.getString("widget" + appWidgetId + "time", "60"));
            secs = 60 * (secs * 1000);
            // RTC does not wake the device; each firing starts WidgetService for this widget only.
            manager.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(), secs, pendingIntent);
        }
    }
}
