/*
 * Turns system and app broadcasts into automation triggers: onReceive holds a partial wake lock,
 * matches the intent action, builds a list of filter strings for that event, and passes the
 * trigger type and filters to runTriggerProfiles, which runs every enabled profile that
 * AutomationProfiles returns. For state events such as Wi-Fi, hotspot, network, power, headset and
 * dock, the new value is compared with the last one kept in CoreSettings, so a profile fires on a
 * change rather than on every repeated broadcast. Phone-call events share static fields across
 * separate broadcasts, so the ringing, off-hook and idle states must arrive in that order for the
 * call trigger to be chosen correctly. The wake lock taken at the start is released in the finally
 * block even when handling fails.
 */
package com.zendeno.droidautomation.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.commons.AutomationException;
import com.zendeno.libs.commons.AutomationProfiles;
import com.zendeno.libs.commons.DeviceConnectivityHelper;
import com.zendeno.libs.core.WDCore;
import com.zendeno.libs.core.CoreSettings;

import java.util.ArrayList;

/**
 * Keeps no instance state: anything that must last between broadcasts is kept in static fields or
 * in CoreSettings, because the system may create a new receiver object for each broadcast.
 */
public class GlobalReceiver extends BroadcastReceiver {

    /**
     * The most recently created wake lock; acquireWakeLock replaces it on each call, and
     * releaseWakeLock releases only the lock this field points to.
     */
    private static PowerManager.WakeLock wl;
    /**
     * Dialed number from the last NEW_OUTGOING_CALL, used as the filter when off-hook or idle
     * follows without a ring; reset to empty when the call goes idle.
     */
    private static String outgoingNumber = "";
    /**
     * Caller number from the ringing state; it stays empty when the ringing broadcast carries no
     * number, and it is reset on idle.
     */
    private static String incomingNumber = "";
    /**
     * True from a RINGING state until the next idle state or outgoing call; it decides whether
     * off-hook means an answered incoming call or an outgoing one.
     */
    private static boolean incomingRinging = false;
    /**
     * Set on every off-hook state; at idle, a ring without this flag counts as a missed call.
     * Cleared on idle.
     */
    private static boolean callAnswered = false;

    /*
     * Acquire WakeLock
     */
    public static void acquireWakeLock() {
        try {
            // A partial wake lock keeps the CPU running while the broadcast is handled, and the
            // screen may still turn off. If getting the service or creating the lock throws, wl
            // keeps its previous value and the error is ignored.
            PowerManager pm = (PowerManager) WDCore.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);

            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myWakeLockTag");
        } catch (Exception ignored) {
        }

        // Acquired without a timeout, so the lock is held until releaseWakeLock runs.
        if (wl != null) {
            try {
                wl.acquire();
            } catch (Exception e) {
                WDCore.logException(e);
            }
        }
    }

    /*
     * Run profiles based on specific trigger and filters
     */
    public static void runTriggerProfiles(TriggerType triggerToExecute, ArrayList<String> filters) {
        // Does nothing unless getMonitoringServiceRunning returns exactly 1, so no trigger fires
        // while monitoring is off.
        if (CoreSettings.getInstance().getMonitoringServiceRunning() == 1) {
            ArrayList<AutomationProfile> profilesToExecute;

            try {
                // Filters may be null, as the scheduled-alarm branch passes; a null result or an
                // AutomationException ends the call without running anything.
                profilesToExecute = AutomationProfiles.getMatchingProfiles(triggerToExecute, filters);
                if (profilesToExecute == null) return;
            } catch (AutomationException e) {
                return;
            }

            if (profilesToExecute.isEmpty()) return;

            // Runs the matching enabled profiles one after another on the calling thread, in list
            // order; a runtime exception from a profile stops the loop and propagates to
            // onReceive's catch.
            for (AutomationProfile profileToExecute : profilesToExecute) {
                if (profileToExecute.isEnabled()) {
                    profileToExecute.executeProfile();
                }
            }
        }
    }

    /*
     * Release WakeLock
     */
    public static void releaseWakeLock() {
        try {
            // The isHeld check skips a lock that was never acquired or is already released,
            // because releasing such a lock throws.
            if (wl != null && wl.isHeld()) wl.release();
        } catch (Exception e) {
            WDCore.logException(e);
        }
    }

    /*
     * Broadcast receiver logic
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Acquired before any other work so the device can't sleep partway through handling;
            // the finally block below pairs with it.
            acquireWakeLock();

            // A fresh list for each broadcast; the branch for the action appends its filter
            // strings here before it calls runTriggerProfiles.
            ArrayList<String> filters = new ArrayList<>();

            String action = intent.getAction();

            // Runs for every action, so any broadcast delivered here also starts the monitoring
            // service.
            CoreSettings.getInstance().startMonitoringService();

            // Boot
            if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                // The same refresh and reschedule pair runs again on each SCHEDULED_ALARM
                // broadcast; intervals and the Google API are set up again only here, at boot.
                CoreSettings coreSettings = CoreSettings.getInstance();
                coreSettings.refreshAlarms();
                coreSettings.rescheduleAlarms();
                coreSettings.refreshIntervals();
                coreSettings.initGoogleApi();

                TriggerType triggerToExecute = TriggerType.TRIGGER_BOOT;
                filters.add("1");
                runTriggerProfiles(triggerToExecute, filters);
            }

            // The user is making a call
            if ("android.intent.action.NEW_OUTGOING_CALL".equals(action)) {
                // NEW_OUTGOING_CALL is an ordered broadcast whose result data is the dialed
                // number. Clearing incomingRinging makes the next off-hook count as outgoing.
                outgoingNumber = getResultData();
                incomingRinging = false;
            }

            if ("android.intent.action.PHONE_STATE".equals(action)) {
                // A PHONE_STATE intent without a state extra throws a NullPointerException here,
                // which the outer catch logs.
                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    incomingRinging = true;
                    // The caller's number, kept for the answered, missed and ended call triggers
                    if (intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) != null) {
                        incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    }

                    TriggerType triggerToExecute = TriggerType.TRIGGER_INCOMING_CALL;
                    // The filter is an empty string when no number has arrived yet.
                    filters.add(incomingNumber);
                    runTriggerProfiles(triggerToExecute, filters);
                }

                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    TriggerType triggerToExecute = TriggerType.TRIGGER_OUTGOING_CALL;

                    callAnswered = true;

                    // Example: RINGING from a caller and then OFFHOOK gives TRIGGER_START_CALL
                    // with the caller's number; NEW_OUTGOING_CALL and then OFFHOOK gives
                    // TRIGGER_OUTGOING_CALL with the dialed number.
                    if (incomingRinging) {
                        triggerToExecute = TriggerType.TRIGGER_START_CALL;
                    }

                    filters.add(incomingRinging ? incomingNumber : outgoingNumber);
                    runTriggerProfiles(triggerToExecute, filters);
                }

                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    TriggerType triggerToExecute;

                    triggerToExecute = TriggerType.TRIGGER_END_CALL;

                    // Example: RINGING and then IDLE with no OFFHOOK gives TRIGGER_MISSED_CALL;
                    // any sequence that went off-hook gives TRIGGER_END_CALL. The number is chosen
                    // the same way as for off-hook.
                    if (incomingRinging && !callAnswered) {
                        triggerToExecute = TriggerType.TRIGGER_MISSED_CALL;
                    }

                    filters.add(incomingRinging ? incomingNumber : outgoingNumber);
                    runTriggerProfiles(triggerToExecute, filters);

                    // All call state is cleared after the idle triggers run, so the next call
                    // starts with no stale number or flags.
                    incomingRinging = false;
                    callAnswered = false;
                    outgoingNumber = "";
                    incomingNumber = "";
                }
            }

            // Incoming SMS
            if ("android.provider.Telephony.SMS_RECEIVED".equals(action) && Build.VERSION.SDK_INT >= 19) {
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);

                if (messages != null && messages.length > 0) {
                    // A long message arrives in several parts from the same sender
                    StringBuilder smsBody = new StringBuilder();
                    for (SmsMessage message : messages) {
                        smsBody.append(message.getMessageBody());
                    }

                    TriggerType triggerToExecute = TriggerType.TRIGGER_INCOMING_SMS;
                    // The filters are, in order, the sender taken from the first part and the full
                    // joined body.
                    filters.add(messages[0].getOriginatingAddress());
                    filters.add(smsBody.toString());
                    runTriggerProfiles(triggerToExecute, filters);
                }
            }

            // WIFI state (on / off)
            if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
                // A missing extra reads as WIFI_STATE_UNKNOWN, which fires nothing and is not
                // stored.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                int lastWifiState = CoreSettings.getInstance().getLastWifiState(context);

                // Only a move between the two stable states fires. Example: DISABLED is stored,
                // ENABLING arrives (nothing fires or is stored), then ENABLED arrives, fires with
                // "1","2" and stores ENABLED.
                if (state == WifiManager.WIFI_STATE_ENABLED && lastWifiState == WifiManager.WIFI_STATE_DISABLED) {
                    TriggerType triggerToExecute = TriggerType.TRIGGER_WIFI_STATE;
                    filters.add("1");
                    filters.add("2");
                    runTriggerProfiles(triggerToExecute, filters);
                }

                if (state == WifiManager.WIFI_STATE_DISABLED && lastWifiState == WifiManager.WIFI_STATE_ENABLED) {
                    TriggerType triggerToExecute = TriggerType.TRIGGER_WIFI_STATE;
                    filters.add("0");
                    filters.add("2");
                    runTriggerProfiles(triggerToExecute, filters);
                }

                // Intermediate states are never stored, so the stored value is always the last
                // stable state. The first stable state seen after an unknown start is stored
                // without firing.
                if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED) {
                    CoreSettings.getInstance().setLastWifiState(state);
                }
            }

            // WIFI hotspot state (on /off)
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                // Defaults to -1 when the extra is missing; only the values 13 and 11 take part
                // below.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                int lastHotspotState = CoreSettings.getInstance().getLastWifiApState(context);

                // As with Wi-Fi, a trigger fires only when state moves between 13 and 11; values
                // outside that pair neither fire nor change the stored state.
                if (state == 13 && lastHotspotState == 11) { // HOTSPOT_ENABLED
                    TriggerType triggerToExecute = TriggerType.TRIGGER_WIFI_HOTSPOT_STATE;
                    filters.add("1");
                    filters.add("2");
                    runTriggerProfiles(triggerToExecute, filters);
                }

                if (state == 11 && lastHotspotState == 13) { // HOTSPOT_DISABLED
                    TriggerType triggerToExecute = TriggerType.TRIGGER_WIFI_HOTSPOT_STATE;
                    filters.add("0");
                    filters.add("2");
                    runTriggerProfiles(triggerToExecute, filters);
                }

                if (state == 13 || state == 11) {
                    CoreSettings.getInstance().setLastWifiApState(state);
                }
            }

            // WIFI network changed
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {

                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only the active network is checked. A null network or a non-Wi-Fi type takes the
                // else branch, which treats it as Wi-Fi being lost.
                NetworkInfo mWifi = connManager.getActiveNetworkInfo();

                if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                    String currentNetwork = DeviceConnectivityHelper.getWifiSsid();

                    // An empty or null SSID fires nothing and leaves the stored network unchanged.
                    if (currentNetwork != null && !currentNetwork.isEmpty()) {
                        TriggerType triggerToExecute;
                        // The previous network is read before the current one is stored, so the
                        // comparisons below use the old value. The stored value keeps any quotes,
                        // while filters have them stripped.
                        String lastNetworkConnected = CoreSettings.getInstance().getLastWifiNetworkConnected(context);
                        CoreSettings.getInstance().setLastWifiNetworkConnected(currentNetwork);

                        if (lastNetworkConnected != null && !lastNetworkConnected.equals(currentNetwork)) {
                            triggerToExecute = TriggerType.TRIGGER_WIFI_NETWORK_DISCONNECTED;
                            filters.add(lastNetworkConnected.replace("\"", ""));
                            runTriggerProfiles(triggerToExecute, filters);

                            // Cleared so the DISCONNECTED_ALL trigger receives only "1" rather
                            // than the network name as well.
                            filters.clear();

                            // All networks disconnected
                            triggerToExecute = TriggerType.TRIGGER_WIFI_NETWORK_DISCONNECTED_ALL;
                            filters.add("1");
                            runTriggerProfiles(triggerToExecute, filters);
                        }

                        // Example: stored "Home", now "Office": DISCONNECTED fires for Home,
                        // DISCONNECTED_ALL fires, then CONNECTED fires for Office and
                        // CONNECTED_ALL follows. The same SSID again fires nothing.
                        if (lastNetworkConnected == null || !lastNetworkConnected.equals(currentNetwork)) {
                            triggerToExecute = TriggerType.TRIGGER_WIFI_NETWORK_CONNECTED;
                            filters.add(currentNetwork.replace("\"", ""));
                            runTriggerProfiles(triggerToExecute, filters);

                            // All networks connected
                            triggerToExecute = TriggerType.TRIGGER_WIFI_NETWORK_CONNECTED_ALL;
                            filters.add("1");
                            runTriggerProfiles(triggerToExecute, filters);
                        }

                    }
                } else {
                    String lastNetworkConnected = CoreSettings.getInstance().getLastWifiNetworkConnected(context);

                    // The stored network is set to null right after the disconnect fires, so later
                    // non-Wi-Fi changes don't fire it again.
                    if (lastNetworkConnected != null) {
                        TriggerType triggerToExecute;

                        triggerToExecute = TriggerType.TRIGGER_WIFI_NETWORK_DISCONNECTED;
                        filters.add(lastNetworkConnected.replace("\"", ""));
                        runTriggerProfiles(triggerToExecute, filters);

                        CoreSettings.getInstance().setLastWifiNetworkConnected((String) null);

                        // All networks disconnected
                        triggerToExecute = TriggerType.TRIGGER_WIFI_NETWORK_DISCONNECTED_ALL;
                        filters.add("1");
                        runTriggerProfiles(triggerToExecute, filters);
                    }
                }
            }

            // Bluetooth adapter status
            if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                // The extra is read separately for each check; only STATE_ON and STATE_OFF fire,
                // and the turning states are ignored. No state is stored, so every such broadcast
                // fires.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                    TriggerType triggerToExecute = TriggerType.TRIGGER_BLUETOOTH_STATE;
                    filters.add("1");
                    filters.add("2");
                    runTriggerProfiles(triggerToExecute, filters);
                }

                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
                    TriggerType triggerToExecute = TriggerType.TRIGGER_BLUETOOTH_STATE;
                    filters.add("0");
                    filters.add("2");
                    runTriggerProfiles(triggerToExecute, filters);
                }
            }

            // Bluetooth device connected
            if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The hardware address is the only filter; a device with no address fires nothing.
                if (device != null) {
                    String deviceAddress = device.getAddress();

                    if (deviceAddress != null && !deviceAddress.isEmpty()) {
                        TriggerType triggerToExecute;
                        triggerToExecute = TriggerType.TRIGGER_BLUETOOTH_DEVICE_CONNECTED;
                        filters.add(deviceAddress);
                        runTriggerProfiles(triggerToExecute, filters);
                    }
                }
            }

            // Bluetooth device disconnected
            if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    String deviceAddress = device.getAddress();

                    if (deviceAddress != null && !deviceAddress.isEmpty()) {
                        TriggerType triggerToExecute;

                        triggerToExecute = TriggerType.TRIGGER_BLUETOOTH_DEVICE_DISCONNECTED;
                        filters.add(deviceAddress);
                        runTriggerProfiles(triggerToExecute, filters);
                    }
                }
            }

            // Power
            if (("android.intent.action.ACTION_POWER_CONNECTED".equals(action)) && (!CoreSettings.getInstance().isPowerConnected(context))) {
                TriggerType triggerToExecute = TriggerType.TRIGGER_POWER_STATE;
                filters.add("1");
                filters.add("2");
                runTriggerProfiles(triggerToExecute, filters);
                CoreSettings.getInstance().setPowerConnected(true);
            }

            // Power
            if (("android.intent.action.ACTION_POWER_DISCONNECTED".equals(action)) && (CoreSettings.getInstance().isPowerConnected(context))) {
                TriggerType triggerToExecute = TriggerType.TRIGGER_POWER_STATE;
                filters.add("0");
                filters.add("2");
                runTriggerProfiles(triggerToExecute, filters);
                CoreSettings.getInstance().setPowerConnected(false);
            }

            // Headset state (connect /disconnect)
            if ("android.intent.ACTION_HEADSET_PLUG".equals(action) || "android.intent.action.HEADSET_PLUG".equals(action)) {
                // A missing or unexpected state extra (-1 or any other value) matches no case and
                // fires nothing. Both action spellings share this handling.
                switch (intent.getIntExtra("state", -1)) {
                    case 0:
                        // As with power, the stored headset flag limits firing to real transitions
                        // and is updated after the profiles run.
                        if (CoreSettings.getInstance().isHeadSetConnected(context)) {
                            TriggerType triggerToExecute = TriggerType.TRIGGER_HEADSET_STATE;
                            filters.add("0");
                            filters.add("2");
                            runTriggerProfiles(triggerToExecute, filters);
                            CoreSettings.getInstance().setHeadSetConnected(false);
                        }
                        break;
                    case 1:
                        if (!CoreSettings.getInstance().isHeadSetConnected(context)) {
                            TriggerType triggerToExecute = TriggerType.TRIGGER_HEADSET_STATE;
                            filters.add("1");
                            filters.add("2");
                            runTriggerProfiles(triggerToExecute, filters);
                            CoreSettings.getInstance().setHeadSetConnected(true);
                        }
                        break;
                }
            }

            // Alarm clock set
            if ("com.zendeno.droidautomation.SCHEDULED_ALARM".equals(action)) {
                CoreSettings coreSettings = CoreSettings.getInstance();
                coreSettings.refreshAlarms();
                coreSettings.rescheduleAlarms();
                // Passes null filters, so every profile that matches the trigger alone is
                // returned.
                runTriggerProfiles(TriggerType.TRIGGER_ALARM_SET, null);
            }

            // Interval alarm set
            if ("com.zendeno.droidautomation.SCHEDULED_INTERVAL".equals(action)) {
                // The hash names the interval; it is rescheduled before its profiles run, so the
                // next run is set up even if a profile throws.
                String itemHash = intent.getStringExtra("itemHash");

                if (itemHash != null && !itemHash.isEmpty()) {
                    CoreSettings.getInstance().rescheduleInterval(itemHash);
                    TriggerType triggerToExecute = TriggerType.TRIGGER_INTERVAL_SET;
                    filters.add(itemHash);
                    runTriggerProfiles(triggerToExecute, filters);
                }
            }

            // Screen on
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Screen events keep no stored state and fire on every broadcast.
                TriggerType triggerToExecute = TriggerType.TRIGGER_SCREEN_STATE;
                filters.add("1");
                filters.add("2");
                runTriggerProfiles(triggerToExecute, filters);
            }

            // Screen off
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                TriggerType triggerToExecute = TriggerType.TRIGGER_SCREEN_STATE;
                filters.add("0");
                filters.add("2");
                runTriggerProfiles(triggerToExecute, filters);
            }

            // Airplane mode
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                TriggerType triggerToExecute;
                // The state is read from the helper at handling time, not from the intent, so the
                // trigger reflects the current mode.
                if (DeviceConnectivityHelper.isAirplaneModeOn()) {
                    triggerToExecute = TriggerType.TRIGGER_AIRPLANE_STATE;
                    filters.add("1");
                    filters.add("2");
                } else {
                    triggerToExecute = TriggerType.TRIGGER_AIRPLANE_STATE;
                    filters.add("0");
                    filters.add("2");
                }

                runTriggerProfiles(triggerToExecute, filters);
            }

            // GPS
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                TriggerType triggerToExecute;

                // Any provider change fires; it reports "1" or "0" from whether GPS is on now, so
                // a change to another provider repeats the current GPS state.
                if (DeviceConnectivityHelper.isGpsEnabled()) {
                    triggerToExecute = TriggerType.TRIGGER_GPS_STATE;
                    filters.add("1");
                    filters.add("2");
                } else {
                    triggerToExecute = TriggerType.TRIGGER_GPS_STATE;
                    filters.add("0");
                    filters.add("2");
                }

                runTriggerProfiles(triggerToExecute, filters);
            }

            // Car / desk dock
            if (Intent.ACTION_DOCK_EVENT.equals(action)) {
                // A missing extra gives -1, which is not UNDOCKED, so it enters the docked branch
                // but matches neither car nor desk and fires nothing.
                int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);

                boolean carDockStateChanged = (dockState == Intent.EXTRA_DOCK_STATE_CAR);
                boolean deskDockStateChanged = (dockState == Intent.EXTRA_DOCK_STATE_DESK || dockState == Intent.EXTRA_DOCK_STATE_LE_DESK || dockState == Intent.EXTRA_DOCK_STATE_HE_DESK);
                boolean isDocked = (dockState != Intent.EXTRA_DOCK_STATE_UNDOCKED);

                if (isDocked) {

                    if (carDockStateChanged) {
                        TriggerType triggerToExecute = TriggerType.TRIGGER_CAR_DOCK_STATE;
                        filters.add("1");
                        filters.add("2");
                        runTriggerProfiles(triggerToExecute, filters);
                        CoreSettings.getInstance().setCarDockState(true);
                    }

                    if (deskDockStateChanged) {
                        TriggerType triggerToExecute = TriggerType.TRIGGER_DESK_DOCK_STATE;
                        filters.add("1");
                        filters.add("2");
                        runTriggerProfiles(triggerToExecute, filters);
                        CoreSettings.getInstance().setDeskDockState(true);
                    }

                } else {

                    // On undock, only the dock types that were stored as docked fire "0"; both
                    // flags are then cleared whichever ones fired.
                    if (CoreSettings.getInstance().isCarDockState(context)) {
                        TriggerType triggerToExecute = TriggerType.TRIGGER_CAR_DOCK_STATE;
                        filters.add("0");
                        filters.add("2");
                        runTriggerProfiles(triggerToExecute, filters);
                    }

                    if (CoreSettings.getInstance().isDeskDockState(context)) {
                        TriggerType triggerToExecute = TriggerType.TRIGGER_DESK_DOCK_STATE;
                        filters.add("0");
                        filters.add("2");
                        runTriggerProfiles(triggerToExecute, filters);
                    }

                    CoreSettings.getInstance().setDeskDockState(false);
                    CoreSettings.getInstance().setCarDockState(false);
                }

            }

            // Battery alert
            if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                TriggerType triggerToExecute = TriggerType.TRIGGER_BATTERY_LOW;
                filters.add("1");
                runTriggerProfiles(triggerToExecute, filters);
            }

            // Application add / remove
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                TriggerType triggerToExecute = TriggerType.TRIGGER_APP_INSTALL;
                // The data string has the form "package:" followed by the package name; a null
                // data string throws and is logged by the outer catch.
                String packageName = intent.getDataString().replace("package:", "");
                // Example: adding com.example gives "com.example|0" and "com.example|2"; removing
                // it gives "|1" and "|2" on the same name.
                filters.add(packageName + "|0");
                filters.add(packageName + "|2");
                runTriggerProfiles(triggerToExecute, filters);
            }

            // Application add / remove
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                TriggerType triggerToExecute = TriggerType.TRIGGER_APP_INSTALL;
                String packageName = intent.getDataString().replace("package:", "");
                filters.add(packageName + "|1");
                filters.add(packageName + "|2");
                runTriggerProfiles(triggerToExecute, filters);
            }

            // User unlock
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                TriggerType triggerToExecute = TriggerType.TRIGGER_UNLOCK;
                filters.add("1");
                runTriggerProfiles(triggerToExecute, filters);
            }

            // Volume changed
            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                // Despite the names, both values are the new and previous volume levels from the
                // extras, and both default to 0, so a broadcast without them fires nothing.
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                int oldIndexStream = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);

                // Trigger only when volume differs from old one
                if (streamType != oldIndexStream) {
                    TriggerType triggerToExecute;
                    triggerToExecute = TriggerType.TRIGGER_VOLUME_CHANGED;
                    // Example: level 5 to 7 gives filters "1","2"; 7 to 5 gives "0","2".
                    if (streamType > oldIndexStream) {
                        filters.add("1");
                    }
                    if (streamType < oldIndexStream) {
                        filters.add("0");
                    }
                    filters.add("2");
                    runTriggerProfiles(triggerToExecute, filters);
                }
            }

            // Ringer mode changed
            if ("android.media.RINGER_MODE_CHANGED".equals(action)) {
                TriggerType triggerToExecute;
                triggerToExecute = TriggerType.TRIGGER_SOUND_PROFILE_CHANGED;
                try {
                    // If reading the ringer state throws, the trigger still runs with only the
                    // trailing "0".
                    filters.add(String.valueOf(AudioUtils.getRingerState()));
                } catch (Exception ignored) {
                }
                filters.add("0");
                runTriggerProfiles(triggerToExecute, filters);
            }

            // User var created / updated
            if ("com.zendeno.droidautomation.USERVAR_CHANGED".equals(action)) {
                String varName = intent.getStringExtra("DroidAutomationUserVarName");
                String varValue = intent.getStringExtra("DroidAutomationUserVarValue");
                TriggerType triggerToExecute;
                triggerToExecute = TriggerType.TRIGGER_USERVAR_CHANGED;
                // The leading "0" marks a change and "1" a deletion on the same trigger type; a
                // missing name or value is added as a null entry.
                filters.add("0");
                filters.add(varName);
                filters.add(varValue);
                runTriggerProfiles(triggerToExecute, filters);
            }

            // User var deleted
            if ("com.zendeno.droidautomation.USERVAR_DELETED".equals(action)) {
                String varName = intent.getStringExtra("DroidAutomationUserVarName");
                TriggerType triggerToExecute;
                triggerToExecute = TriggerType.TRIGGER_USERVAR_CHANGED;
                filters.add("1");
                filters.add(varName);
                runTriggerProfiles(triggerToExecute, filters);
            }

        } catch (Exception e) {
            // Any exception from a branch ends handling for this broadcast and is only logged;
            // later branches are not reached.
            WDCore.logException(e);
        } finally {
            // Runs on both success and failure, so the lock from acquireWakeLock is always
            // released.
            releaseWakeLock();
        }

    }
}
