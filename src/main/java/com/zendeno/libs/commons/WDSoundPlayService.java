/*
 * Plays one audio file from a path in a started service, optionally keeping the service in the
 * foreground with a notification that carries a Stop action. onStartCommand reads the path and
 * notification settings from intent extras, replaces the MediaPlayer, starts playback and then
 * calls showNotification. The notification's action sends a broadcast that the service's own
 * stopReceiver turns into stopPlayback. Reaching the end of the file calls stopSelf, and onDestroy
 * runs stopPlayback, which releases the player and, when notifications are on, drops the
 * foreground state and the receiver.
 */
package com.zendeno.libs.commons;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zendeno.libs.core.WDCore;

public class WDSoundPlayService extends Service {

    /**
     * Created in onCreate and replaced on every start command, so only the most recent request
     * plays.
     */
    private MediaPlayer mediaPlayer;

    private NotificationCompat.Builder notificationBuilder;
    /**
     * The notification fields below are filled from extras only when kNotificationEnabled is true;
     * otherwise they keep whatever an earlier start set.
     */
    private boolean notificationEnabled = false;
    private int notificationIcon = -1;
    private String notificationTitle = null;
    private String notificationDescription = null;
    private int notificationStopIcon = -1;
    private String notificationStopLabel = null;
    private static String CHANNEL_ID = "sound_channel";
    private static String channelName = "Sound Channel";

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @SuppressLint("WrongConstant")
    private void showNotification() {
        // Each field must be set, and a -1 icon or a null text skips the notification, so playback
        // continues without foreground status.
        if (!notificationEnabled
            || notificationIcon == -1
            || notificationTitle == null
            || notificationDescription == null
            || notificationStopLabel == null
            || notificationStopIcon == -1) {
            WDCore.logDebug("WDSoundPlayService", "Notification is incorrect!");
            return;
        }

        try {
            // Register stop receiver
            registerStopReceiver();

            // Intent for STOP broadcast
            Intent stopIntent = new Intent("com.zendeno.broadcast.sound.STOP");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for this
            // action across calls.
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Posting the notification
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationDescription)
                    .setSmallIcon(notificationIcon);
            // Notification channels exist only from API 26, so the channel is created and attached
            // only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationBuilder.setChannelId(CHANNEL_ID);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            notificationBuilder.addAction(notificationStopIcon, notificationStopLabel, stopPendingIntent);
            // The fixed notification id means a later start replaces the same notification rather
            // than adding another.
            startForeground(301, notificationBuilder.build());
            WDCore.logDebug("WDSoundPlayService", "Start foreground notification");
        } catch (Exception e) {
            WDCore.logException(e);
        }
    }

    private void stopForegroundNotification() {
        try {
            unregisterStopReceiver();
            // Passing true also removes the notification.
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerStopReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zendeno.broadcast.sound.STOP");
        try {
            registerReceiver(stopReceiver, filter);
        } catch (Exception e) {
            WDCore.logException(e);
        }
    }

    private void unregisterStopReceiver() {
        try {
            unregisterReceiver(stopReceiver);
        } catch (Exception e) {
            WDCore.logException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WDCore.logDebug("WDSoundPlayService", "Service Started!");
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        stopPlayback();
    }

    private void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                if (notificationEnabled)
                    stopForegroundNotification();
            } catch (Exception e) {
                WDCore.logException(e);
            }
        }
    }

    /**
     * Registered at the start of showNotification and unregistered in stopForegroundNotification,
     * so it listens only while notifications are enabled.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zendeno.broadcast.sound.STOP".equals(action)) {
                stopPlayback();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent or a missing kSoundFilePath ends up in the catch block, which stops
            // the service.
            String filePath = intent.getStringExtra("kSoundFilePath");
            notificationEnabled = intent.getBooleanExtra("kNotificationEnabled", false);
            if (notificationEnabled) {
                notificationIcon = intent.getIntExtra("kNotificationIcon", -1);
                notificationTitle = intent.getStringExtra("kNotificationTitle");
                notificationDescription = intent.getStringExtra("kNotificationDescription");
                notificationStopIcon = intent.getIntExtra("kNotificationStopIcon", -1);
                notificationStopLabel = intent.getStringExtra("kNotificationStopLabel");
            }
            if (filePath == null)
                throw new Exception();

            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            // prepare is synchronous, so it blocks the main thread that onStartCommand runs on
            // until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            // Playing to the end stops the service, which leads to onDestroy and stopPlayback.
            mediaPlayer.setOnCompletionListener(mp -> stopSelf());
            mediaPlayer.start();

            if (notificationEnabled)
                showNotification();

            WDCore.logDebug("WDSoundPlayService", "Media Player started!");
        } catch (Exception e) {
            stopSelf();
            WDCore.logError("WDSoundPlayService", "Error: Cannot start Media Player!");
            WDCore.logException(e);
        }

        // START_STICKY asks the system to recreate the service after it is killed; that restart
        // can deliver a null intent, which the catch block above handles.
        return START_STICKY;
    }
}
