/*
 * Redraws widgets. For each id in the start intent, it sets the title to the stored profile name
 * and makes a tap send a broadcast to WidgetProvider, then it stops. WidgetProvider's repeating
 * alarms and the configuration screen start it.
 */
package com.zendeno.droidautomation.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.zendeno.droidautomation.R;

public class WidgetService extends Service {

	protected boolean started = false;
	protected Handler handler = new Handler();
	protected SharedPreferences prefs;
	protected AppWidgetManager appWidgetManager;
	
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Routes the legacy start callback into onStartCommand so that both entry points run the
        // same redraw.
        onStartCommand(intent, 0, startId);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        
        for (int appWidgetId : appWidgetIds) {
     	   if(appWidgetId != 0) {
	 		   String profileName = prefs.getString("widget_profile_name_" + appWidgetId, "Loading...");
	 		   RemoteViews remoteViews = new RemoteViews(this.getApplicationContext().getPackageName(),
	 				  R.layout.widget);
	 		   remoteViews.setTextViewText(R.id.widget_title, profileName);
	 		   
	 		  Intent configIntent = new Intent(this.getApplicationContext(), WidgetProvider.class);
	 	      configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		 	  // Using the widget id as the request code keeps one PendingIntent per widget, since
		 	  // differing extras alone do not make intents distinct. The broadcast has no action,
		 	  // which is how WidgetProvider.onReceive recognises a tap.
		 	  PendingIntent configPendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), appWidgetId, configIntent, 0);
		 	  remoteViews.setOnClickPendingIntent(R.id.widget, configPendingIntent);
	          appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
     	   }
        }
        
        // All work above runs synchronously, so the service stops right away; the next alarm
        // starts it again.
        stopSelf();
        
        return START_STICKY;
    }
}
