/*
 * Keeps automation triggers firing while the app is in the background, as a foreground service
 * with an ongoing notification. onStartCommand does nothing but drop the notification when
 * CoreSettings reports the monitor as off (0). Otherwise it posts the notification, and on the
 * first start only it registers two GlobalReceiver instances for system broadcasts, records
 * baseline values, and starts a polling thread and an accelerometer listener. Each check compares
 * a fresh reading with the stored one and passes old and new values as trigger parameters.
 * onDestroy unregisters everything and clears the running flag, which is what ends the polling
 * loop.
 */
package com.zendeno.droidautomation.receivers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.core.WDCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Foreground service that polls running apps, clipboard and battery every two seconds and watches
 * the accelerometer for face changes and shakes. Every trigger goes through
 * GlobalReceiver.runTriggerProfiles.
 */
public class MonitoringService extends Service {

    /***********************************************************************************************
     * This service is used to monitor system states
     **********************************************************************************************/

    private boolean running = false;

    /**
     * Receives every broadcast action added to the first filter in onStartCommand; registered only
     * on the first real start and unregistered in onDestroy.
     */
    GlobalReceiver actionReceiver;
    /**
     * Kept apart from actionReceiver because its filter carries the "package" data scheme, and a
     * filter with a data scheme only matches intents that carry such data, so the dataless
     * broadcasts above would stop matching if merged.
     */
    GlobalReceiver packageReceiver;

    /**
     * Package names seen at the last poll; checkRunningApps diffs against it and then replaces the
     * whole list.
     */
    private ArrayList<String> runningApps = new ArrayList<>();
    /**
     * Clipboard text seen at the last poll; when it is null the next poll stores the new text
     * without firing a trigger.
     */
    private String lastClipboard = new String();
    /**
     * Battery level scaled by 100 and rounded, e.g. 0.456 gives 46; stays -1 if the first read
     * throws, so the first successful poll then fires with -1 as the old value.
     */
    private int batteryLevel = -1;
    /**
     * Last battery temperature read; -1 if the first read fails.
     */
    private float batteryTemp = -1;

    // Sensor
    private SensorManager sensorManager;
    /**
     * First accelerometer returned by the sensor manager; null when the device has none.
     */
    private Sensor sensor;
    private SensorEventListener sensorListener;
    /**
     * Set only once an accelerometer was found and a listener built, so onDestroy never
     * unregisters a listener that was never created.
     */
    boolean sensorRegistered = false;

    /**
     * -1 until the first decisive reading, then 1 after z reached +faceThreshold and 2 after it
     * reached -faceThreshold.
     */
    private int faceState = -1;
    /**
     * Half of Earth gravity, about 4.9 m/s²; readings between -4.9 and +4.9 leave faceState
     * unchanged, so a phone held near vertical never flips it.
     */
    private float faceThreshold = 0.5f * SensorManager.GRAVITY_EARTH;
    /**
     * Number of shakes counted so far, each no more than 3000 ms after the one before.
     */
    private int shakeCount;
    /**
     * Time in ms of the last counted shake; starting at 0 lets the first shake pass both time
     * checks and reset the count.
     */
    private long lastShakeTime;

    /**
     * Builds the ongoing notification that keeps the service in the foreground; a tap opens the
     * app's launch activity if it has one, and the fixed id 8055 means each call replaces the same
     * notification.
     */
    @SuppressLint("WrongConstant")
    private void startForegroundNotification() {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;

        //check if API is at least Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Uses the same id as the channel created just below.
            mBuilder = new NotificationCompat.Builder(this, "monitoring_channel");

            String id = "monitoring_channel";
            String title = "Monitoring channel";

            //create Channel
            NotificationChannel mChannel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_LOW);
            //set channel attributes
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setBypassDnd(false);

            // With no NotificationManager the channel is not created, but the notification is
            // still built and passed to startForeground.
            if (mNotificationManager != null) {
                //create notification channel
                mNotificationManager.createNotificationChannel(mChannel);
            }

        } else {

            // NotificationCompat ignores the channel id on versions before Oreo.
            mBuilder = new NotificationCompat.Builder(this, "monitoring_channel");
        }

        PackageManager pm = WDCore.getInstance().getApplicationContext().getPackageManager();
        // Null when the package has no launcher activity; the notification is then built without a
        // content intent.
        Intent intent = pm.getLaunchIntentForPackage(WDCore.getInstance().getPackageName());

        if (intent != null) {

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Masking the time before the cast keeps the request code non-negative.
            int requestID = (int) (System.currentTimeMillis() & 0xfffffff);

            // FLAG_UPDATE_CURRENT makes a PendingIntent that matches an existing one replace that
            // one's extras.
            PendingIntent pIntent = PendingIntent.getActivity(MonitoringService.this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder = mBuilder.setContentIntent(pIntent);
        }

        // An ongoing notification cannot be swiped away by the user.
        mBuilder = mBuilder.setOngoing(true);

        // Priority only affects versions before Oreo; from Oreo on, the channel's low importance
        // takes its place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            mBuilder = mBuilder.setPriority(Notification.PRIORITY_LOW);
        }

        mBuilder = mBuilder.setContentTitle(getString(R.string.currently_running));
        mBuilder = mBuilder.setSmallIcon(R.drawable.ic_notification);

        startForeground(8055, mBuilder.build());
    }

    /**
     * Baselines are read before the thread starts so that the first poll compares against real
     * values; with the empty initial list every running app would be reported as newly started.
     */
    private void startMonitoring() {

        // Get running apps
        this.runningApps = AppUtils.getRunningPackageNames();
        // Get clipboard content
        this.lastClipboard = FileUtils.getClipboardText();

        // Get battery infos
        try {

            // If either battery read throws, the remaining fields keep their defaults and nothing
            // is logged.
            this.batteryLevel = Math.round(BatteryInfo.getBatteryLevel() * 100.0F);
            this.batteryTemp = BatteryInfo.getBatteryTemperature();

        } catch (Exception e) {
        }

        // Start monitoring thread
        new Thread() {

            // Each pass sleeps first, so the first check runs 2 s after start. running is read
            // only between passes, so the loop ends up to about 2 s after onDestroy clears it.
            public void run() {

                while (running) {

                    try {

                        // An interruption here lands in the catch below, is logged, and the loop
                        // goes on.
                        sleep(2000);

                        // Check running apps
                        checkRunningApps();
                        // Check clipboard
                        checkClipboard();
                        // Check battery level
                        checkBatteryLevel();
                        // Check battery temp
                        checkBatteryTemp();

                    } catch (Exception ex) {

                        // Any failure in one pass is logged and the loop continues, so a single
                        // bad read never stops monitoring.
                        WDCore.logException(ex);
                    }
                }
            }
        }.start();

        // Register sensor listener
        registerSensorListener();
    }

    /**
     * With no sensor manager or no accelerometer this returns without registering anything, and no
     * face or shake triggers ever fire.
     */
    private void registerSensorListener() {

        // Sensor
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {

            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {

                sensorRegistered = true;
                sensor = sensors.get(0);

                sensorListener = new SensorEventListener() {

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    }

                    @Override
                    public void onSensorChanged(SensorEvent event) {

                        // z is the acceleration along the axis through the screen; a phone lying
                        // flat reads about +g or -g here, depending on which side faces up.
                        float z = event.values[2];

                        if (z >= faceThreshold) {

                            // The first decisive reading only records the state without firing, so
                            // starting the service never raises a face trigger by itself.
                            if (faceState == -1) {
                                faceState = 1;
                            }

                            // Fires only on a 2 to 1 transition, with parameters "1" and "2".
                            if (faceState == 2) {
                                faceState = 1;

                                ArrayList<String> params = new ArrayList<>();
                                params.add("1");
                                params.add("2");
                                GlobalReceiver.runTriggerProfiles(TriggerType.TRIGGER_FACE_DETECTION, params);
                            }

                        } else if (z <= -faceThreshold) {

                            if (faceState == -1) {
                                faceState = 2;
                            }

                            // Fires only on a 1 to 2 transition: z going from +9.8 to -9.8 moves
                            // state 1 to 2 and sends "0" and "2".
                            if (faceState == 1) {
                                faceState = 2;

                                ArrayList<String> params = new ArrayList<>();
                                params.add("0");
                                params.add("2");
                                GlobalReceiver.runTriggerProfiles(TriggerType.TRIGGER_FACE_DETECTION, params);
                            }
                        }

                        // Shake
                        float x = event.values[0];
                        float y = event.values[1];
                        // Reads the same value as z above, which the face check did not change.
                        z = event.values[2];

                        // Shake gravity threshold
                        float shakeGravityG = 2.7F;
                        // Minimum delay between two shakes (ms)
                        int shakeDelay = 500;
                        // A gap longer than this since the last counted shake restarts the count.
                        int resetShakeCountDelay = 3000;

                        float gX = x / SensorManager.GRAVITY_EARTH;
                        float gY = y / SensorManager.GRAVITY_EARTH;
                        float gZ = z / SensorManager.GRAVITY_EARTH;

                        // Vector magnitude in units of g; at rest it is about 1. For example x=20,
                        // y=15, z=9.8 m/s² gives roughly 2.04, 1.53 and 1.0 g, and sqrt(7.50) ≈
                        // 2.74, which is above 2.7 and counts as a shake.
                        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
                        if (gForce > shakeGravityG) {

                            long now = System.currentTimeMillis();
                            // Samples within 500 ms of the last counted shake are dropped without
                            // updating lastShakeTime, so one hard movement spanning several
                            // samples counts once.
                            if (lastShakeTime + shakeDelay > now) {
                                return;
                            }

                            // Reset shake count ?
                            if (lastShakeTime + resetShakeCountDelay < now) {
                                // Shakes at 0, 1000 and 2000 ms give counts 1, 2 and 3; a shake at
                                // 5500 ms comes more than 3000 ms after 2000, so the count
                                // restarts and becomes 1.
                                shakeCount = 0;
                            }

                            lastShakeTime = now;
                            shakeCount++;

                            WDCore.logDebug("DroidAutomation", "Shake count : " + shakeCount);

                            ArrayList<String> params = new ArrayList<>();
                            params.add(String.valueOf(shakeCount));
                            // Fires on every counted shake with the running count, so profiles can
                            // match a given count.
                            GlobalReceiver.runTriggerProfiles(TriggerType.TRIGGER_SHAKE, params);
                        }
                    }
                };

                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Runs on the polling thread and diffs the new package list against runningApps in both
     * directions, then fires one trigger per started and per stopped app.
     */
    private void checkRunningApps() {

        try {

            ArrayList<String> activityPs = AppUtils.getRunningPackageNames();

            ArrayList<String> localRunningApps = new ArrayList<String>();
            ArrayList<String> localRunningAppsStopped = new ArrayList<String>();

            // An empty list is treated as a failed read: the snapshot is kept, and no app is
            // reported as stopped.
            if (activityPs.isEmpty()) {
                return;
            }

            // Check running apps
            for (String app : activityPs) {

                if (!runningApps.contains(app)) {
                    localRunningApps.add(app);
                }
            }

            // Check stopped applications
            for (String stoppedApp : runningApps) {

                if (!activityPs.contains(stoppedApp)) {
                    localRunningAppsStopped.add(stoppedApp);
                }
            }

            // Begin running app(s)
            for (final String localRunningApp : localRunningApps) {

                ArrayList<String> params = new ArrayList<>();
                // Previous [a, b] and now [b, c] gives "c|0" and "c|2" for c here, and "a|1" and
                // "a|2" for a below; b fires nothing.
                params.add(localRunningApp + "|0");
                params.add(localRunningApp + "|2");
                GlobalReceiver.runTriggerProfiles(TriggerType.TRIGGER_APP_STATE, params);
            }

            // Stopped app(s)
            for (final String localStoppedApp : localRunningAppsStopped) {

                ArrayList<String> params = new ArrayList<>();
                params.add(localStoppedApp + "|1");
                params.add(localStoppedApp + "|2");
                GlobalReceiver.runTriggerProfiles(TriggerType.TRIGGER_APP_STATE, params);
            }

            // The snapshot is replaced only after every trigger of this pass has fired.
            runningApps = activityPs;

        } catch (Exception ex) {

            WDCore.logException(ex);
        }
    }

    /**
     * Fires with the new text when it differs from the stored text; a change from text to null
     * also fires, with null as the parameter.
     */
    private void checkClipboard() {

        try {

            String lastClip = FileUtils.getClipboardText();

            // When the stored text is null the change is not reported; the new text is only
            // stored, so it becomes the base for the next poll.
            if (this.lastClipboard != null) {

                if (!this.lastClipboard.equals(lastClip)) {

                    ArrayList<String> params = new ArrayList<>();
                    params.add(lastClip);
                    GlobalReceiver.runTriggerProfiles(TriggerType.TRIGGER_CLIPBOARD_CHANGED, params);
                }
            }

            this.lastClipboard = lastClip;

        } catch (Exception ex) {

            WDCore.logException(ex);
        }
    }

    /**
     * Fires with old and new level, e.g. 46 then 45 sends "46" and "45"; a failed read is ignored
     * silently and leaves the stored level as it was.
     */
    private void checkBatteryLevel() {

        try {

            int lastBatteryLevel = Math.round(BatteryInfo.getBatteryLevel() * 100.0F);

            if (this.batteryLevel != lastBatteryLevel) {

                ArrayList<String> params = new ArrayList<>();
                params.add(String.valueOf(batteryLevel));
                params.add(String.valueOf(lastBatteryLevel));
                GlobalReceiver.runTriggerProfiles(TriggerType.TRIGGER_BATTERY_LEVEL, params);
            }

            this.batteryLevel = lastBatteryLevel;

        } catch (Exception ex) {
        }
    }

    /**
     * The exact float comparison fires on any change in the value read; parameters are old then
     * new.
     */
    private void checkBatteryTemp() {

        try {

            float lastBatteryTemp = BatteryInfo.getBatteryTemperature();

            if (this.batteryTemp != lastBatteryTemp) {

                ArrayList<String> params = new ArrayList<>();
                params.add(String.valueOf(batteryTemp));
                params.add(String.valueOf(lastBatteryTemp));
                GlobalReceiver.runTriggerProfiles(TriggerType.TRIGGER_BATTERY_TEMP, params);
            }

            this.batteryTemp = lastBatteryTemp;

        } catch (Exception ex) {
        }
    }

    /**
     * The framework creates services through a public no-argument constructor.
     */
    public MonitoringService() {

    }

    @Override
    public void onCreate() {
    }

    /**
     * Returning null means clients cannot bind; the service only works when started.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Runs on every start request: the notification is posted again each time, while the running
     * guard makes receivers, the thread and the sensor listener get set up only once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Check if service is started
        if (CoreSettings.getInstance().getMonitoringServiceRunning() == 0) {

            // This branch only removes the notification; it registers nothing and starts no
            // monitoring.
            WDCore.logDebug(MonitoringService.class.getSimpleName(), "On start service aborted!");

            // Hide notification
            stopForeground(true);

            // START_STICKY asks the system to recreate the service after it is killed and call
            // this method again, possibly with a null intent, which is unused here.
            return Service.START_STICKY;
        }

        // Notification
        startForegroundNotification();

        if (!running) {

            // Set before startMonitoring because the polling loop exits as soon as it reads false.
            running = true;

            IntentFilter actionIntent = new IntentFilter();

            actionIntent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            actionIntent.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // This action has no public constant in the SDK, so its string is used.
            actionIntent.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            actionIntent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            actionIntent.addAction(Intent.ACTION_POWER_CONNECTED);
            actionIntent.addAction(Intent.ACTION_POWER_DISCONNECTED);
            actionIntent.addAction("android.intent.ACTION_HEADSET_PLUG");
            actionIntent.addAction(AudioManager.ACTION_HEADSET_PLUG);
            actionIntent.addAction(Intent.ACTION_BOOT_COMPLETED);
            // SCHEDULED_ALARM and SCHEDULED_INTERVAL reach the receiver declared in the manifest,
            // which gets them even when this service is not running; registering them here too
            // would run those triggers twice.
            actionIntent.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            actionIntent.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            actionIntent.addAction(Intent.ACTION_DOCK_EVENT);
            actionIntent.addAction(Intent.ACTION_SCREEN_ON);
            actionIntent.addAction(Intent.ACTION_SCREEN_OFF);
            actionIntent.addAction(Intent.ACTION_BATTERY_LOW);
            actionIntent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            actionIntent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            actionIntent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            actionIntent.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            actionIntent.addAction("android.provider.Telephony.SMS_RECEIVED");
            actionIntent.addAction(Intent.ACTION_USER_PRESENT);
            actionIntent.addAction("android.media.VOLUME_CHANGED_ACTION");
            actionIntent.addAction("android.media.RINGER_MODE_CHANGED");
            actionIntent.addAction("com.zendeno.droidautomation.USERVAR_CHANGED");
            actionIntent.addAction("com.zendeno.droidautomation.USERVAR_DELETED");
            actionIntent.addAction("android.intent.action.NEW_OUTGOING_CALL");

            actionReceiver = new GlobalReceiver();
            registerReceiver(actionReceiver, actionIntent);

            IntentFilter packageIntent = new IntentFilter();

            packageIntent.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packageIntent.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageIntent.addDataScheme("package");

            packageReceiver = new GlobalReceiver();
            registerReceiver(packageReceiver, packageIntent);

            // Started only after both receivers are registered.
            startMonitoring();

            WDCore.logDebug(MonitoringService.class.getSimpleName(), "Monitoring service started!");
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {

        try {

            // An exception from any unregister call is caught and logged, and running is still
            // cleared below.
            unregisterReceiver(actionReceiver);
            unregisterReceiver(packageReceiver);

            if (sensorManager != null) {

                if (sensorRegistered) {
                    sensorManager.unregisterListener(sensorListener);
                }
            }

        } catch (Exception ex) {

            WDCore.logException(ex);
        }

        // The polling thread ends after its current sleep, once it reads this value.
        running = false;

        WDCore.logDebug(MonitoringService.class.getSimpleName(), "Monitoring service stopped!");
    }

}
