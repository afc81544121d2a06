/*
 * Shows text to the user in three ways: a long toast, an alert dialog on an activity, or a
 * status-bar notification. Notifications are built, then extended, then posted. buildNotification
 * sets the shared fields on channel CHANNEL_ID, each public overload adds either a ticker or a
 * watch background, and postNotification makes sure the channel exists before posting under a
 * fresh id. The id counter is static state shared by every call in the process.
 */
package com.zendeno.libs.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.core.WDCore;

/**
 * Messages to the user. showMessage shows a toast, which outlives the activity that many callers
 * finish right after; showDialog shows an alert with an OK button on the
 * activity. Every method may be called from a worker thread: the work is posted to the UI thread.
 */
public class DialogUtils {

    /**
     * The same channel id goes into every builder and is created in postNotification; from API 26
     * the system does not show notifications whose channel was never created.
     */
    private static final String CHANNEL_ID = "notification_alert_channel";
    /**
     * Starts at 1000 and grows by one per notification. Being static and never saved, it starts
     * from 1000 again in a new process, where a repeated id replaces a notification still shown
     * under it.
     */
    private static int notificationId = 1000;

    public static void showMessage(final Activity activity, final String message) {
        // The toast is built on the UI thread with the application context.
        activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * Toast from the application context, for callers that have no activity at hand.
     */
    public static void showMessage(final String message) {
        final Context context = WDCore.getInstance().getApplicationContext();
        // A Handler on the main looper carries the toast to the UI thread without needing an
        // activity.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    public static void showDialog(final Activity activity, final String message) {
        // The dialog belongs to the activity, so it needs a live one; with a null listener, OK
        // simply dismisses it.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    /**
     * Status-bar notification; the ticker is also the text read out by accessibility services.
     */
    public static void showNotification(int smallIcon, String title, String text, String ticker) {
        NotificationCompat.Builder builder = buildNotification(smallIcon, title, text);
        builder.setTicker(ticker);
        postNotification(builder);
    }

    /**
     * Status-bar notification that a paired watch shows over the given background.
     */
    public static void showNotification(int smallIcon, String title, String text, Bitmap background) {
        NotificationCompat.Builder builder = buildNotification(smallIcon, title, text);
        builder.extend(new NotificationCompat.WearableExtender().setBackground(background));
        postNotification(builder);
    }

    private static NotificationCompat.Builder buildNotification(int smallIcon, String title, String text) {
        Context context = WDCore.getInstance().getApplicationContext();
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true);
    }

    private static void postNotification(NotificationCompat.Builder builder) {
        Context context = WDCore.getInstance().getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Channels exist from API 26; creating an existing channel again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is labelled with the app name at default importance.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Each notification gets its own id, so a later one does not replace an earlier one.
        notificationManager.notify(notificationId++, builder.build());
    }
}
