/*
 * Configuration screen for a newly placed widget: onCreate takes the widget id from the launching
 * intent and shows WidgetPreferencesFragment, which calls saveAndFinish once a profile is chosen.
 */
package com.zendeno.droidautomation.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

public class WidgetPreferencesActivity extends Activity {
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public void saveAndFinish() {
        Intent i = new Intent();
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, i);
        finish();

        WidgetProvider self = new WidgetProvider();
        int widgetId[] = {appWidgetId};
        // The host skips onUpdate for a widget that has a configuration activity, so this widget's
        // alarm is scheduled here directly.
        self.onUpdate(this, AppWidgetManager.getInstance(this), widgetId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish();

        getFragmentManager().beginTransaction().replace(android.R.id.content, new WidgetPreferencesFragment()).commit();
    }
}
