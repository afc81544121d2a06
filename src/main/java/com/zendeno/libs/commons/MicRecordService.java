/*
 * Records microphone audio to a file as a started service, optionally as a foreground service
 * whose notification carries a stop button. onStartCommand reads a function code and recording
 * settings from the intent extras; code 1 stores the notification settings in fields and calls
 * startRecording, which configures and starts a MediaRecorder and then shows the notification.
 * Recording ends through stopRecording, reached from the notification's stop broadcast, the
 * maximum-duration callback, a new start or onDestroy; it releases the recorder and, when
 * notifications are on, unregisters the receiver and leaves the foreground state. The recorder and
 * notification fields are shared by all these paths.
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
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;

import com.zendeno.libs.core.WDCore;

public class MicRecordService extends Service
{
    /**
     * The active recorder, or null when nothing is recording; stopRecording relies on null to tell
     * whether there is anything to release.
     */
    private MediaRecorder recorder;
    /**
     * Set from each start intent; when true, startRecording shows the notification and
     * stopRecording tears it down, so both depend on the same value.
     */
    private boolean notificationEnabled = false;
    /**
     * -1 and null mark notification settings that were not supplied; showNotification builds
     * nothing while any of them is still unset.
     */
    private int notificationIcon = -1;
    private String notificationTitle = null;
    private String notificationDescription = null;
    private int notificationStopIcon = -1;
    private String notificationStopLabel = null;

    private android.support.v4.app.NotificationCompat.Builder notificationBuilder;
    /**
     * Receives the broadcast sent by the notification's stop action; it is registered only from
     * showNotification, so it listens only while a foreground notification is being set up or
     * shown.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // получаем действие
            String action = intent.getAction();
            if ("com.zendeno.broadcast.mic.STOP".equals(action)) {
                stopRecording();
            }
        }
    };

    @SuppressLint("WrongConstant")
    private void showNotification() {
        // All six settings must be present; otherwise no notification is shown and the recording
        // already started keeps running without foreground status.
        if (notificationEnabled && notificationIcon != -1 && notificationTitle != null && notificationDescription != null && notificationStopLabel != null && notificationStopIcon != -1) {
            try
            {
                // This registration pairs with the unregister in stopForegroundNotification, which
                // runs only when notifications are enabled.
                registerStopReceiver();
                Intent intent = new Intent("com.zendeno.broadcast.mic.STOP");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending broadcast and updates
                // it on each start instead of creating another.
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationDescription)
                        .setSmallIcon(notificationIcon);

                // Notification for Android Oreo and upper
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // From Android 8 a notification needs a channel; creating a channel with an
                    // existing ID again is allowed, so this runs on every start.
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                            CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    notificationBuilder.setChannelId(CHANNEL_ID);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                notificationBuilder.addAction(notificationStopIcon, notificationStopLabel, pendingIntent);

                // Promotes the service to the foreground with notification id 201; any failure
                // here is only logged and the recording keeps running.
                startForeground(201, notificationBuilder.build());
                WDCore.logDebug("WDMicService", "Start foreground notification");
            }
            catch (Exception e)
            {
                WDCore.logException(e);
            }
        }
        else {
            WDCore.logDebug("WDMicService", "Notification is incorrect!");
        }
    }

    private boolean startRecording(String recFilePath, int nbSeconds)
    {
        try {
            // End any recording still running before starting a new one
            stopRecording();
            //Initialize media recorder
            recorder=new MediaRecorder();
            // MediaRecorder needs this order: audio source, then output format, then encoder and
            // file, then prepare before start; a call out of order throws, and the catch turns
            // that into a false result.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            //Set output file
            recorder.setOutputFile(recFilePath);
            // Maximum recording duration
            recorder.setMaxDuration(nbSeconds * 1000);
            // When the limit set above is reached, e.g. 30 seconds giving 30000 ms, the recorder
            // reports MAX_DURATION_REACHED and the listener releases everything and stops the
            // service, so a timed recording needs no further call. Durations above 2147483 seconds
            // overflow the int multiplication.
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra)
                {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
                    {
                        WDCore.logDebug("WDMicService", "Maximum Duration Reached");
                        stopRecording();
                        stopSelf();

                    }
                }
            });
            recorder.prepare();
            recorder.start();

            // The notification comes only after start succeeds, so a failed start never leaves a
            // foreground notification behind.
            if(notificationEnabled) {
                showNotification();
            }

            WDCore.logDebug("WDMicService", "Recording started!");
            return true;
        }
        catch (Exception e)
        {
            WDCore.logDebug("WDMicService", "Recording error!");
            WDCore.logException(e);
        }
        // False tells onStartCommand that nothing is recording, which leads it to stop the
        // service.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        boolean startRecord = false;
        try {
            // After a START_STICKY restart the system may pass a null intent; the
            // NullPointerException from this call lands in the catch below, which stops the
            // service.
            int funcToDo = intent.getIntExtra("kFunc", -1);
            switch (funcToDo)
            {
                case 1:// Start record
                    String recFilePath = intent.getStringExtra("kRecFilePath");
                    int recSeconds = intent.getIntExtra("kRecSeconds", -1);
                    // Notification elements
                    notificationEnabled = intent.getBooleanExtra("kNotificationEnabled", false);
                    // Notification settings are read only when enabled, so a start without them
                    // keeps the values left in the fields by an earlier start.
                    if(notificationEnabled)
                    {
                        notificationIcon = intent.getIntExtra("kNotificationIcon", -1);
                        notificationTitle = intent.getStringExtra("kNotificationTitle");
                        notificationDescription = intent.getStringExtra("kNotificationDescription");
                        notificationStopIcon = intent.getIntExtra("kNotificationStopIcon", -1);
                        notificationStopLabel = intent.getStringExtra("kNotificationStopLabel");
                    }
                    // For example, a file path with 10 seconds starts a 10-second recording; a
                    // null or empty path, or seconds left at the -1 default, skips recording.
                    if(recFilePath != null && !recFilePath.isEmpty() && recSeconds != -1)
                    {
                        startRecord = startRecording(recFilePath, recSeconds);
                    }
                    break;
                // Stops the recording and the service; startRecord stays false on this path too.
                case 2: // Stop record
                    WDCore.logDebug("WDMicService", "Stop Mic service!");
                    stopRecording();
                    stopSelf();
                    break;
                default:
                    break;
            }

            if(startRecord)
            {
                WDCore.logDebug("WDMicService", "Mic service started!");
            }
            else {
                // Every outcome except a successful start, including code 2 and unknown codes, is
                // routed to the catch block, which stops the service and logs an error.
                throw new Exception();
            }
        }
        catch(Exception e)
        {
            stopSelf();
            WDCore.logError("WDMicService", "Error: Cannot start mic service!");
            WDCore.logException(e);
        }
        // START_STICKY is returned even after stopSelf; it only matters when the system kills a
        // service that is still running.
        return Service.START_STICKY;
    }

    // Required methods in Service class
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Init debug
        WDCore.logDebug("WDMicService", "Service Started!");
    }

    /**
     * Stop foreground notification
     */
    private void stopForegroundNotification() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch keeps that
            // from escaping into stopRecording.
            unregisterReceiver(stopReceiver);
            // Passing true also removes the notification.
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Стоп - получатель сообщений
     */
    private void registerStopReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zendeno.broadcast.mic.STOP");
        // A registration failure is only logged, so the notification is still shown though its
        // stop action would go unheard.
        try {
            // регистрируем (включаем) BroadcastReceiver
            registerReceiver(stopReceiver, intentFilter);
        } catch (Exception e) {
            WDCore.logException(e);
        }
    }
    // Stop recording
    private void stopRecording()
    {
        // The null check makes repeated calls harmless, which matters because a new start, the
        // stop broadcast, the duration callback and onDestroy can all reach this method.
        if(recorder != null)
        {
            try {
                // stop throws if called too soon after start with no data recorded; catching it
                // lets release and the notification teardown still run.
                recorder.stop();
            }
            catch(Exception e)
            {
                WDCore.logException(e);
            }

            recorder.release();

            if(notificationEnabled) {
                stopForegroundNotification();
            }

            // Cleared last so the next call finds nothing left to stop.
            recorder = null;
        }
    }

    /**
     * Shared by the builder and the channel created on Android 8 and later; the builder's channel
     * ID must match the created channel's ID.
     */
    private static String CHANNEL_ID = "record_channel";
    private static String CHANNEL_NAME = "Record Channel";

    public MicRecordService()
    {
    }

    /**
     * Runs when the service is stopped, including by stopService from the controller, so the
     * recorder is released even when no stop code is delivered.
     */
    @Override
    public void onDestroy()
    {
        // Make sure recorder is stopped
        stopRecording();
    }
}
