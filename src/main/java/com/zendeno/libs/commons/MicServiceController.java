/*
 * Starts and stops MicRecordService from the application context, packing the recording path,
 * duration and notification settings into intent extras that the service reads under the same
 * keys.
 */
package com.zendeno.libs.commons;

import android.content.Context;
import android.content.Intent;

import com.zendeno.libs.core.WDCore;

public class MicServiceController
{
    /**
     * Every start enables the notification, so all five notification arguments must be valid or
     * the service records without foreground status; a recSeconds of -1 prevents recording.
     */
    public static void startMicService(String recFilePath, int recSeconds, int notificationIcon, String notificationTitle, String notificationDescription, int notificationStopIcon, String notificationStopLabel)
    {
        // Get application context
        Context context = WDCore.getInstance().getApplicationContext();
        Intent startRecordIntent = new Intent(context, MicRecordService.class);
        startRecordIntent.putExtra("kFunc", 1); // 1 start record service
        startRecordIntent.putExtra("kRecFilePath", recFilePath);
        startRecordIntent.putExtra("kRecSeconds", recSeconds);

        // Informations for notification
        startRecordIntent.putExtra("kNotificationEnabled", true);
        startRecordIntent.putExtra("kNotificationIcon", notificationIcon);
        startRecordIntent.putExtra("kNotificationTitle", notificationTitle);
        startRecordIntent.putExtra("kNotificationDescription", notificationDescription);
        startRecordIntent.putExtra("kNotificationStopIcon", notificationStopIcon);
        startRecordIntent.putExtra("kNotificationStopLabel", notificationStopLabel);

        // Restart the service if it is already running
        context.stopService(startRecordIntent);
        // Delivers the extras to the service's onStartCommand, creating the service first if it is
        // not running.
        context.startService(startRecordIntent);
    }

    public static void stopMicService()
    {
        // Get application context
        Context context = WDCore.getInstance().getApplicationContext();
        Intent startRecordIntent = new Intent(context, MicRecordService.class);
        startRecordIntent.putExtra("kFunc", 2); // 2 stop record service
        // stopService destroys the service, whose onDestroy stops the recorder and removes the
        // notification.
        context.stopService(startRecordIntent);
    }
}
