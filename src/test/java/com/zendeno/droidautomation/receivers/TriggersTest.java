/*
 * Builds triggers in their editor activities, saves them into profiles and checks which profiles
 * an Android event runs. edit and fill set an editor's views and validate it, and reopened checks
 * that edit mode gives back the same trigger. save writes a profile whose only task copies its
 * name to the clipboard, and profiles saves an enabled match, a disabled copy and an enabled
 * non-match. Events arrive through broadcasts, sensor readings, reflective polls, alarms or
 * geofence intents after monitoring has started MonitoringService. runs then builds each
 * LaunchActivity that was started and collects the copied names, sorted. The static files map and
 * the service field are reset around each test.
 */
package com.zendeno.droidautomation.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.location.Geofence;
import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.SelectBluetoothDeviceActivity;
import com.zendeno.droidautomation.SelectGPSLocationActivity;
import com.zendeno.droidautomation.SelectWiFiNetworkActivity;
import com.zendeno.droidautomation.free.MainActivityFree;
import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.droidautomation.tasks.LaunchActivity;
import com.zendeno.droidautomation.triggers.*;
import com.zendeno.filelist.ListItem;
import com.zendeno.libs.commons.AutomationProfiles;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.permission.mapping.TaskType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A trigger made in its editor and saved as the profile screen saves it; the event as
 * Android delivers it runs the matching enabled profile, not a disabled or a non-matching one.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggersTest {

    /**
     * Null until monitoring() runs; the null check in stopMonitoring skips teardown for tests that
     * never start the service.
     */
    private ServiceController<MonitoringService> service;

    @Before
    public void firstStart() {
        // As SectionCallback does when the app starts: automation is on
        CoreSettings.getInstance().initializeDefaults();
        // files is static, so names saved by an earlier test would remain in it without this.
        files.clear();
    }

    @After
    public void stopMonitoring() throws Exception {
        if (service != null) {
            // The polling thread is stopped before destroy so it no longer touches the service
            // once the test has ended.
            endPollingThread();
            service.destroy();
        }
    }

    /**
     * Spinner position 1 fires when Wi-Fi turns on and position 0 when it turns off. Wi-Fi is
     * turned off first, so the first ENABLED is a change and runs On; a second ENABLED runs
     * nothing, and DISABLED runs only Other.
     */
    @Test
    public void wifiTurnedOnAndOff() {
        Intent on = reopened(TriggerWifiStateActivity.class, edit(TriggerWifiStateActivity.class, R.id.state_spinner, 1));
        profiles("", on, edit(TriggerWifiStateActivity.class, R.id.state_spinner, 0));
        ((WifiManager) Jobs.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        monitoring();
        assertEquals(list("On"), deliver(wifi(WifiManager.WIFI_STATE_ENABLED)));
        assertEquals(list(), deliver(wifi(WifiManager.WIFI_STATE_ENABLED)));
        assertEquals(list("Other"), deliver(wifi(WifiManager.WIFI_STATE_DISABLED)));
    }

    /**
     * The single bonded device is the picker's first item, and picking it stores its MAC as
     * itemTrigger. Other uses a MAC that differs in its last byte, so ACL_CONNECTED for the bonded
     * device runs only On.
     */
    @Test
    public void bluetoothDeviceConnectedFromThePicker() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        TriggerBluetoothConnectActivity editor = Jobs.open(TriggerBluetoothConnectActivity.class);
        editor.findViewById(R.id.mySearchButton).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SelectBluetoothDeviceActivity.class.getName(),
                Jobs.app().getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        SelectBluetoothDeviceActivity picker = Robolectric.buildActivity(SelectBluetoothDeviceActivity.class, new Intent(pick)).setup().get();
        // Item 0 is the only bonded device.
        picker.onItemClick((ListItem) ((ListView) picker.findViewById(R.id.mylistview_choose)).getAdapter().getItem(0));
        // The picker's result code and intent are handed back as if it had returned from
        // startActivityForResult.
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent on = reopened(TriggerBluetoothConnectActivity.class, Jobs.validate(editor));
        assertEquals("00:11:22:AA:BB:CC", on.getStringExtra("itemTrigger"));

        profiles("", on, edit(TriggerBluetoothConnectActivity.class, R.id.myMAC, "00:11:22:AA:BB:DD"));
        monitoring();
        assertEquals(list("On"), deliver(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)));
    }

    @Test
    public void wifiNetworkConnectedFromThePicker() {
        WifiManager wifi = (WifiManager) Jobs.app().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs in quotes, while the stored trigger holds Home without
        // them, as asserted below.
        home.SSID = "\"Home\"";
        wifi.addNetwork(home);
        TriggerWifiNetworkActivity editor = Jobs.open(TriggerWifiNetworkActivity.class);
        editor.onSelectWiFiSSIDClick(null);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SelectWiFiNetworkActivity.class.getName(),
                Jobs.app().getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        SelectWiFiNetworkActivity picker = Robolectric.buildActivity(SelectWiFiNetworkActivity.class, new Intent(pick)).setup().get();
        picker.onItemClick((ListItem) ((ListView) picker.findViewById(R.id.mylistview_choose)).getAdapter().getItem(0));
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent on = reopened(TriggerWifiNetworkActivity.class, Jobs.validate(editor));
        assertEquals("Home", on.getStringExtra("itemTrigger"));

        profiles("", on, edit(TriggerWifiNetworkActivity.class, R.id.mySSID, "Office"));
        monitoring();
        // The service reads the SSID from the connection info and needs an active, connected Wi-Fi
        // network when CONNECTIVITY_ACTION arrives.
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSSID("\"Home\"");
        shadowOf(wifi).setConnectionInfo(connection);
        shadowOf((ConnectivityManager) Jobs.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals(list("On"), deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    /**
     * Each check adds three profiles with its own name prefix, and the profiles of earlier checks
     * stay saved. The exact list therefore also proves that an event runs no other kind's profile.
     * For the dock, the non-matching profile is a desk dock rule against a car dock event.
     */
    @Test
    public void powerHeadsetScreenAndDock() {
        monitoring();
        check("Power", spinner(TriggerPowerStateActivity.class, 1), spinner(TriggerPowerStateActivity.class, 0),
                new Intent(Intent.ACTION_POWER_CONNECTED));
        check("Headset", spinner(TriggerHeadsetStateActivity.class, 1), spinner(TriggerHeadsetStateActivity.class, 0),
                new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        check("Screen", spinner(ScreenStateTriggerActivity.class, 1), spinner(ScreenStateTriggerActivity.class, 0),
                new Intent(Intent.ACTION_SCREEN_ON));
        check("Dock", spinner(CarDockStateTriggerActivity.class, 1), spinner(DeskDockStateTriggerActivity.class, 1),
                new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
    }

    @Test
    public void volumeAndRingerMode() {
        monitoring();
        // The extras raise the value from 3 to 5; position 1 matches that change and position 0
        // does not.
        check("Volume", spinner(VolumeChangedTriggerActivity.class, 1), spinner(VolumeChangedTriggerActivity.class, 0),
                new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 5)
                        .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 3));
        // Ringer positions: 0 any, 1 silent, 2 vibrate, 3 normal
        ((AudioManager) Jobs.app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The broadcast carries no mode, so the vibrate mode set on AudioManager above is what the
        // rule is checked against: position 2 (vibrate) runs and position 3 (normal) does not.
        check("Ringer", spinner(SoundProfileChangedTriggerActivity.class, 2), spinner(SoundProfileChangedTriggerActivity.class, 3),
                new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
    }

    @Test
    public void ringingCallFromANumberAnsweredAndEnded() {
        // The call editors lock their rule to "any number"; a rule on a number comes from an
        // imported profile file
        profiles("", edit(IncomingCallActivity.class), edit(OutgoingCallTriggerActivity.class));
        // Both rules are written in stored form with a number; only 555123 matches the ringing
        // call below, and 999 stays silent.
        save("Caller", true, stored(TriggerType.TRIGGER_INCOMING_CALL, "1|555123", "1", "555123"));
        save("Stranger", true, stored(TriggerType.TRIGGER_INCOMING_CALL, "1|999", "1", "999"));
        save("Answered", true, reopened(StartCallTriggerActivity.class, edit(StartCallTriggerActivity.class)));
        save("Ended", true, edit(EndCallTriggerActivity.class));
        monitoring();
        // RINGING from 555123 runs both the any-number profile and the number rule; OFFHOOK and
        // IDLE run only the answered and ended profiles, and the outgoing-call profile never runs.
        assertEquals(list("Caller", "On"), deliver(call(TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "555123")));
        assertEquals(list("Answered"), deliver(call(TelephonyManager.EXTRA_STATE_OFFHOOK)));
        assertEquals(list("Ended"), deliver(call(TelephonyManager.EXTRA_STATE_IDLE)));
    }

    @Test
    public void smsFromANumberWithThisText() {
        // Both rules share the sender, so the message text alone decides the match: "hello" runs
        // and "bye" does not.
        Intent on = reopened(IncomingSmsActivity.class, sms("hello"));
        profiles("", on, sms("bye"));
        monitoring();
        // A 3GPP PDU from +15551234567 saying "hello"
        byte[] pdu = Base64.decode("AAQLkVFVIUNl9wAAYiFRgCEAAAXoMpv9Bg==", 0);
        assertEquals(list("On"), deliver(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp")));
    }

    @Test
    public void appInstalled() {
        // Position 0 fires when an app is installed, and the package name in the data URI is the
        // one set in the editor.
        Intent on = reopened(TriggerAppInstallActivity.class, app(TriggerAppInstallActivity.class, 0));
        profiles("", on, app(TriggerAppInstallActivity.class, 1));
        monitoring();
        assertEquals(list("On"), deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"))));
    }

    /**
     * Battery, clipboard and foreground app are polled rather than broadcast. The polling thread
     * is stopped right after start, so each check runs only when the test calls it, and runs()
     * sees only that poll's effect.
     */
    @Test
    public void servicePollsBatteryClipboardAndRunningApps() throws Exception {
        Intent battery = reopened(TriggerBatteryLevelChangedActivity.class, battery(0));
        Intent clip = reopened(ClipboardChangedTriggerActivity.class, edit(ClipboardChangedTriggerActivity.class, R.id.state_spinner, 2, R.id.myContent, "world"));
        Intent started = reopened(AppStateTriggerActivity.class, app(AppStateTriggerActivity.class, 0));
        // Rule 0 with threshold 50 matches a drop from 60 to 40, rule 1 does not; clipboard rule 2
        // with "world" matches the new text, rule 1 does not; app state 0 matches the game coming
        // to the foreground.
        profiles("Battery ", battery, battery(1));
        profiles("Clipboard ", clip, edit(ClipboardChangedTriggerActivity.class, R.id.state_spinner, 1, R.id.myContent, "world"));
        profiles("App ", started, app(AppStateTriggerActivity.class, 1));
        // These values are in place before the service starts, so the later values are the changes
        // the checks must notice.
        batteryLevel(60);
        clipboard("start");
        monitoring();
        endPollingThread();

        batteryLevel(40);
        poll("checkBatteryLevel");
        assertEquals(list("Battery On"), runs());
        clipboard("hello world");
        poll("checkClipboard");
        assertEquals(list("Clipboard On"), runs());
        UsageStatsManager usage = (UsageStatsManager) Jobs.app().getSystemService(Context.USAGE_STATS_SERVICE);
        // The foreground event is dated one second back so that it lies within the window the
        // check reads up to the present.
        shadowOf(usage).addEvent("com.example.game", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        poll("checkRunningApps");
        assertEquals(list("App On"), runs());
    }

    @Test
    public void faceDownAndShakeFromTheAccelerometer() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) Jobs.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        // Face positions: 0 down, 1 up, 2 either
        profiles("", reopened(TriggerFaceDetectionActivity.class, spinner(TriggerFaceDetectionActivity.class, 0)),
                spinner(TriggerFaceDetectionActivity.class, 1));
        save("Shake", true, reopened(TriggerShakeActivity.class, edit(TriggerShakeActivity.class, R.id.mySeekbar, 1)));
        save("Shake twice", true, edit(TriggerShakeActivity.class, R.id.mySeekbar, 2));
        monitoring();
        // A first reading with gravity along +z runs nothing, not even Other; flipping to -z runs
        // On; a single jolt of 30 on x runs Shake and not Shake twice.
        assertEquals(list(), move(sensors, accelerometer, 0, 0, 9.8f));
        assertEquals(list("On"), move(sensors, accelerometer, 0, 0, -9.8f));
        assertEquals(list("Shake"), move(sensors, accelerometer, 30, 0, 0));
    }

    /**
     * Each profile holds the same rule twice, at this minute and at the next. On and Disabled name
     * today and tomorrow, Other only the day after tomorrow. Two alarms are scheduled; sending the
     * first runs only On, and two remain scheduled after it has fired.
     */
    @Test
    public void alarmFiresOnItsMinuteAndDay() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.add(Calendar.MINUTE, 1);
        // Maps Calendar's Sunday=1..Saturday=7 to the toggles' Monday=0..Sunday=6: Monday is
        // (2+5)%7=0 and Sunday is (1+5)%7=6.
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // This minute and the next, so that the test holds when the clock turns a minute meanwhile
        Intent thisMinute = reopened(TriggerAlarmSetActivity.class, alarm(now, today, (today + 1) % 7));
        Intent nextMinute = alarm(next, today, (today + 1) % 7);
        save("On", true, thisMinute, nextMinute);
        save("Disabled", false, thisMinute, nextMinute);
        save("Other", true, alarm(now, (today + 2) % 7), alarm(next, (today + 2) % 7));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) Jobs.app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The first scheduled alarm carries the SCHEDULED_ALARM action, and send() delivers it as
        // the system would.
        PendingIntent firing = alarms.getScheduledAlarms().get(0).operation;
        assertEquals("com.zendeno.droidautomation.SCHEDULED_ALARM", shadowOf(firing).getSavedIntent().getAction());
        firing.send();
        assertEquals(list("On"), runs());
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void intervalFiresAndIsArmedAgain() throws Exception {
        Intent minute = reopened(TriggerIntervalSetActivity.class, edit(TriggerIntervalSetActivity.class, R.id.numberPickerMinutes, 1));
        // One minute on the picker is stored as the string "60".
        assertEquals("60", minute.getStringExtra("itemTrigger"));
        // The trigger's item hash is the itemHash extra of its alarm intent, which is how On's
        // alarm is found among the three, one per profile.
        String hash = save("On", true, minute).getTriggers().get(0).getItemHash();
        save("Disabled", false, minute);
        save("Other", true, minute);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) Jobs.app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(3, alarms.getScheduledAlarms().size());
        PendingIntent firing = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (hash.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("itemHash"))) {
                firing = alarm.operation;
            }
        }
        // A one-shot alarm is gone once delivered
        ((AlarmManager) Jobs.app().getSystemService(Context.ALARM_SERVICE)).cancel(firing);
        // Cancelling before send mimics one-shot delivery; after the run, a third alarm is
        // scheduled again, so the interval re-arms itself.
        assertEquals(2, alarms.getScheduledAlarms().size());
        firing.send();
        assertEquals(list("On"), runs());
        assertEquals(3, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bootRunsTheBootProfileAndStartsMonitoring() {
        // A boot trigger is stored directly, and Other's power rule position 2 never matches boot.
        profiles("", stored(TriggerType.TRIGGER_BOOT, "1", "1"), spinner(TriggerPowerStateActivity.class, 2));
        assertEquals(list("On"), deliver(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        // Boot also starts MonitoringService, recorded as the next started service.
        assertEquals(MonitoringService.class.getName(), shadowOf(Jobs.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void variableChangedAndDeleted() {
        // State 0 with content 3 matches setting COUNT to 3, and Other expects 4. State 1 without
        // content matches deletion.
        Intent on = reopened(TriggerUserVarChangedActivity.class, variable(0, "3"));
        profiles("", on, variable(0, "4"));
        save("Deleted", true, variable(1, null));
        monitoring();
        // The variable change reaches the profiles without any broadcast; runs() only idles and
        // collects.
        CoreSettings.getInstance().setUserVariable("COUNT", "3");
        assertEquals(list("On"), runs());
        CoreSettings.getInstance().removeUserVariable("COUNT");
        assertEquals(list("Deleted"), runs());
    }

    @Test
    public void drawerSwitchTurnsAutomationOffAndOn() {
        // The main activity and the saved profiles queue service starts of their own; the empty
        // loop below drains them, so the starts and stops checked afterwards come from the switch.
        MainActivityFree main = Robolectric.buildActivity(MainActivityFree.class).setup().get();
        profiles("", stored(TriggerType.TRIGGER_BOOT, "1", "1"), spinner(TriggerPowerStateActivity.class, 2));
        while (shadowOf(Jobs.app()).getNextStartedService() != null) {
        }
        View appSwitch = main.findViewById(R.id.app_switch);

        // The first tap turns automation off: the flag becomes 0, the service is stopped, and boot
        // then neither runs a profile nor starts the service.
        appSwitch.performClick();
        assertEquals(0, CoreSettings.getInstance().getMonitoringServiceRunning());
        assertEquals(MonitoringService.class.getName(), shadowOf(Jobs.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(list(), deliver(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        assertNull(shadowOf(Jobs.app()).getNextStartedService());

        // The second tap turns automation back on: the flag becomes 1, the service starts, and
        // boot runs On again.
        appSwitch.performClick();
        assertEquals(1, CoreSettings.getInstance().getMonitoringServiceRunning());
        assertEquals(MonitoringService.class.getName(), shadowOf(Jobs.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(list("On"), deliver(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }

    @Test
    public void emptyOrWrongFieldsAreRefused() {
        // Each editor is left with missing or invalid input, for example a three-character MAC
        // "00:11" or latitude 91 beyond the ±90 range; the editor's simple name labels a failing
        // assertion.
        refused(IncomingSmsActivity.class, R.id.checkBoxSMSContent, true);
        refused(ClipboardChangedTriggerActivity.class, R.id.state_spinner, 1);
        refused(TriggerAppInstallActivity.class);
        refused(AppStateTriggerActivity.class);
        refused(TriggerBluetoothConnectActivity.class, R.id.myMAC, "00:11");
        refused(TriggerWifiNetworkActivity.class);
        refused(TriggerAlarmSetActivity.class);
        refused(TriggerIntervalSetActivity.class);
        refused(TriggerUserVarChangedActivity.class);
        refused(TriggerGPSZoneActivity.class, R.id.myLat, "91", R.id.myLng, "2.35");
    }

    @Test
    public void gpsZoneFromTheMapPicker() {
        TriggerGPSZoneActivity editor = Jobs.open(TriggerGPSZoneActivity.class);
        // The editor's fields are filled first so the picker opens with the editor's radius, 300,
        // as checked below.
        fill(editor, R.id.state_spinner, 0, R.id.myLat, "48.85", R.id.myLng, "2.35", R.id.textEditRadius, "300", R.id.myName, "Home");
        editor.onSelectGPSLocationClick(null);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SelectGPSLocationActivity.class.getName(),
                Jobs.app().getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        SelectGPSLocationActivity picker = Robolectric.buildActivity(SelectGPSLocationActivity.class, new Intent(pick)).setup().get();
        assertEquals("300", ((TextView) picker.findViewById(R.id.textEditRadius)).getText().toString());
        // The picker changes the radius to 2 with unit position 1; after the result returns, the
        // editor keeps its state, coordinates and name.
        fill(picker, R.id.textEditRadius, "2", R.id.radius_unit_spinner, 1);
        picker.onValidateButtonClick(null);
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent zone = reopened(TriggerGPSZoneActivity.class, Jobs.validate(editor));
        HashMap<?, ?> fields = (HashMap<?, ?>) zone.getSerializableExtra("itemFields");
        // Stored field order: state, latitude, longitude, radius, radius unit, name.
        assertEquals(Arrays.asList("0", "48.85", "2.35", "2", "1", "Home"), Arrays.asList(fields.get("field1"),
                fields.get("field2"), fields.get("field3"), fields.get("field4"), fields.get("field5"), fields.get("field6")));
    }

    @Test
    public void geofenceTransitionRunsTheEnabledProfilesOfItsZones() {
        Intent zone = edit(TriggerGPSZoneActivity.class, R.id.state_spinner, 2, R.id.myLat, "48.85", R.id.myLng, "2.35",
                R.id.textEditRadius, "300", R.id.myName, "Home");
        // Three profiles share the same zone, one geofence each, and each request id begins with
        // the bracketed file path of its profile.
        profiles("", zone, zone);
        // The geofences CoreSettings registers through Play services, one per zone
        ArrayList<Geofence> geofences = AutomationProfiles.getGeofences();
        assertEquals(3, geofences.size());
        // Entering the zone of the enabled and of the disabled profile, not the other one's
        ArrayList<byte[]> entered = new ArrayList<>();
        for (Geofence geofence : geofences) {
            if (geofence.getRequestId().startsWith("GEOFENCE-ID:[" + files.get("On") + "]")
                    || geofence.getRequestId().startsWith("GEOFENCE-ID:[" + files.get("Disabled") + "]")) {
                // Each geofence is marshalled to bytes, the form the geofence list extra carries.
                Parcel parcel = Parcel.obtain();
                ((Parcelable) geofence).writeToParcel(parcel, 0);
                entered.add(parcel.marshall());
                parcel.recycle();
            }
        }
        assertEquals(2, entered.size());
        GeofenceService geofenceService = Robolectric.buildService(GeofenceService.class).create().get();
        // A DWELL transition runs nothing; ENTER runs nothing while the monitoring flag is 0, and
        // with 1 it runs only On, so the disabled profile's zone is skipped.
        geofenceService.onHandleIntent(geofenceEvent(Geofence.GEOFENCE_TRANSITION_DWELL, entered));
        assertEquals(list(), runs());
        CoreSettings.getInstance().setMonitoringServiceRunning(0);
        geofenceService.onHandleIntent(geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, entered));
        assertEquals(list(), runs());
        CoreSettings.getInstance().setMonitoringServiceRunning(1);
        geofenceService.onHandleIntent(geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, entered));
        assertEquals(list("On"), runs());
    }

    // ---------------------------------------------------------------------------------------------

    private static Intent geofenceEvent(int transition, ArrayList<byte[]> geofences) {
        // Builds an intent shaped as a geofencing event: the transition code and the list of
        // marshalled geofences under these extra keys.
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
    }

    /**
     * Maps profile name to saved file path, filled by save; the geofence test uses it to pick
     * request ids. It is static because the helpers that fill it are static.
     */
    private static final HashMap<String, String> files = new HashMap<>();

    /** Automation on as the app starts it: CoreSettings asks for the service, Android starts it. */
    private void monitoring() {
        // CoreSettings only queues the start intent; that intent is taken and fed to a built
        // service, whose onStartCommand runs with flags 0 and start id 1.
        CoreSettings.getInstance().startMonitoringService();
        Intent start = shadowOf(Jobs.app()).getNextStartedService();
        service = Robolectric.buildService(MonitoringService.class, start).create().startCommand(0, 1);
        // Started as it should be, the service is in the foreground with the currently running
        // title.
        assertEquals(Jobs.app().getString(R.string.currently_running), shadowOf(service.get()).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TITLE));
    }

    /** Stops the service's 2 s polling thread; the test then makes each poll itself. */
    private void endPollingThread() throws Exception {
        // Clears the private running flag, then interrupts and joins every thread whose class is
        // nested in MonitoringService, so the join returns once the loop has seen the flag.
        Field running = MonitoringService.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(service.get(), false);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == MonitoringService.class) {
                thread.interrupt();
                thread.join();
            }
        }
    }

    private static List<String> move(SensorManager sensors, Sensor accelerometer, float x, float y, float z) {
        // One reading is sent to every registered listener, and the runs it caused are collected.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
        return runs();
    }

    private void poll(String check) throws Exception {
        // Looks up a private no-argument check by name and runs it on the test's own thread.
        Method method = MonitoringService.class.getDeclaredMethod(check);
        method.setAccessible(true);
        method.invoke(service.get());
    }

    /** Opens the editor as the chooser does, sets each (view id, value) pair, taps validate. */
    private static Intent edit(Class<? extends Activity> editor, Object... fields) {
        Activity activity = Jobs.open(editor);
        fill(activity, fields);
        return Jobs.validate(activity);
    }

    private static void fill(Activity activity, Object... fields) {
        // fields alternate view id and value; an odd count throws at fields[i + 1]. Values must
        // fit the view: Integer for Spinner, SeekBar and NumberPicker, Calendar for TimePicker,
        // Boolean for CompoundButton, String otherwise. CompoundButton is tested before the
        // TextView fallback because it is itself a TextView.
        for (int i = 0; i < fields.length; i += 2) {
            View view = activity.findViewById((Integer) fields[i]);
            Object value = fields[i + 1];
            if (view instanceof Spinner) {
                ((Spinner) view).setSelection((Integer) value);
            } else if (view instanceof SeekBar) {
                ((SeekBar) view).setProgress((Integer) value);
            } else if (view instanceof NumberPicker) {
                ((NumberPicker) view).setValue((Integer) value);
            } else if (view instanceof TimePicker) {
                ((TimePicker) view).setHour(((Calendar) value).get(Calendar.HOUR_OF_DAY));
                ((TimePicker) view).setMinute(((Calendar) value).get(Calendar.MINUTE));
            } else if (view instanceof CompoundButton) {
                ((CompoundButton) view).setChecked((Boolean) value);
            } else {
                ((TextView) view).setText((String) value);
            }
        }
    }

    /** Edit mode: the editor reopened with the stored fields gives back the same trigger. */
    private static Intent reopened(Class<? extends Activity> editor, Intent result) {
        // The first result is fed back as edit-mode input and validated again; both itemTrigger
        // and itemFields must be equal, and the second result is returned so that saved triggers
        // went through edit mode.
        Intent again = Jobs.validate(Jobs.reopen(editor, result));
        assertEquals(result.getStringExtra("itemTrigger"), again.getStringExtra("itemTrigger"));
        assertEquals(result.getSerializableExtra("itemFields"), again.getSerializableExtra("itemFields"));
        return again;
    }

    private static void refused(Class<? extends Activity> editor, Object... fields) {
        Activity activity = Jobs.open(editor);
        fill(activity, fields);
        // Taps the button labelled valid_button and requires that the result code is anything but
        // RESULT_OK.
        Jobs.click(activity, R.string.valid_button);
        assertNotEquals(editor.getSimpleName(), Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static Intent spinner(Class<? extends Activity> editor, int position) {
        // Only the editor's state spinner is set.
        return edit(editor, R.id.state_spinner, position);
    }

    private static Intent sms(String text) {
        // State 1, fixed sender, content check on and the message text to match.
        return edit(IncomingSmsActivity.class, R.id.state_spinner, 1, R.id.myPhoneNo, "+15551234567",
                R.id.checkBoxSMSContent, true, R.id.myMessage, text);
    }

    private static Intent app(Class<? extends Activity> editor, int state) {
        // Package name and spinner state; both app editors use the same view ids.
        return edit(editor, R.id.myAppRecord, "com.example.game", R.id.state_spinner, state);
    }

    private static Intent battery(int rule) {
        // Rule position with a fixed threshold of 50, which lies between the 60 and 40 used in the
        // battery poll.
        return edit(TriggerBatteryLevelChangedActivity.class, R.id.myBatterySpinner, rule, R.id.myBatterySeekbar, 50);
    }

    private static Intent variable(int state, String value) {
        // A null value leaves the content checkbox untouched, so the rule names only the variable.
        return value == null ? edit(TriggerUserVarChangedActivity.class, R.id.myVarName, "COUNT", R.id.state_spinner, state)
                : edit(TriggerUserVarChangedActivity.class, R.id.myVarName, "COUNT", R.id.state_spinner, state,
                R.id.checkBoxContent, true, R.id.myVarContent, value);
    }

    /** Weekday toggles 0 (Monday) to 6 (Sunday) and the time of the picker. */
    private static Intent alarm(Calendar time, int... days) {
        Activity editor = Jobs.open(TriggerAlarmSetActivity.class);
        // Sets the picker's hour and minute from the Calendar, then turns on the toggle of each
        // day index.
        fill(editor, R.id.myTimePicker, time);
        int[] toggles = {R.id.toggleButton0, R.id.toggleButton1, R.id.toggleButton2, R.id.toggleButton3,
                R.id.toggleButton4, R.id.toggleButton5, R.id.toggleButton6};
        for (int day : days) {
            fill(editor, toggles[day], true);
        }
        return Jobs.validate(editor);
    }

    /** A trigger as a profile file holds it: ChooseTriggerActivity's for a trigger with no settings. */
    private static Intent stored(TriggerType type, String itemTrigger, String... fields) {
        // Fields are named field1..fieldN in argument order; for example stored(TRIGGER_BOOT, "1",
        // "1") gives {field1=1}.
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < fields.length; i++) {
            map.put("field" + (i + 1), fields[i]);
        }
        return new Intent().putExtra("requestMode", 1).putExtra("requestType", type.typeValue)
                .putExtra("itemTrigger", itemTrigger).putExtra("itemFields", map);
    }

    /** The matching trigger enabled and disabled, and a trigger that does not match. */
    private static void profiles(String prefix, Intent matching, Intent other) {
        // Enabled match, disabled copy and enabled non-match; the tests expect only the first to
        // run.
        save(prefix + "On", true, matching);
        save(prefix + "Disabled", false, matching);
        save(prefix + "Other", true, other);
    }

    private static void check(String name, Intent matching, Intent other, Intent event) {
        // The name prefix keeps each check's profiles apart from those that earlier checks left
        // saved.
        profiles(name + " ", matching, other);
        assertEquals(list(name + " On"), deliver(event));
    }

    /**
     * Creates the profile as SaveAutomationProfileActivity does, adds each trigger as
     * MainProfileActivity.onActivityResult does, and a task that copies the profile's name.
     */
    @SuppressWarnings("unchecked")
    private static AutomationProfile save(String name, boolean enabled, Intent... triggers) {
        // The profile is saved once empty, then again after its triggers and task; each save must
        // return 1.
        AutomationProfile profile = new AutomationProfile();
        profile.setName(name);
        profile.setEnabled(enabled);
        // A new profile file is named after the clock's millisecond
        for (long now = System.currentTimeMillis(); now == System.currentTimeMillis(); ) {
            Thread.yield();
        }
        assertEquals(1, profile.save());
        for (Intent data : triggers) {
            // Missing extras become null strings, while requestType defaults to "0" and itemUpdate
            // to "false".
            HashMap<String, String> config = new HashMap<>();
            config.put("requestType", String.valueOf(data.getIntExtra("requestType", 0)));
            config.put("itemTrigger", data.getStringExtra("itemTrigger"));
            config.put("itemTriggerExtra", data.getStringExtra("itemTriggerExtra"));
            config.put("itemDescription", data.getStringExtra("itemDescription"));
            config.put("itemHash", data.getStringExtra("itemHash"));
            config.put("itemUpdate", String.valueOf(data.getBooleanExtra("itemUpdate", false)));
            profile.addTrigger(data.getIntExtra("requestType", 0), config, (HashMap<String, String>) data.getSerializableExtra("itemFields"));
        }
        HashMap<String, String> task = new HashMap<>();
        task.put("requestType", String.valueOf(TaskType.TASK_MISC_COPYINTO_CLIPBOARD.id));
        // The task copies the profile's name, so the clipboard after a run tells which profile
        // ran.
        task.put("itemTask", name);
        profile.addTask(TaskType.TASK_MISC_COPYINTO_CLIPBOARD.id, task, new HashMap<>());
        assertEquals(1, profile.save());
        // Recorded after the second save, with the file that now holds triggers and task.
        files.put(name, profile.getFilePath());
        return profile;
    }

    private static List<String> deliver(Intent event) {
        // The event goes to every receiver registered in code or declared for it, then the runs
        // are collected.
        Jobs.app().sendBroadcast(event);
        return runs();
    }

    /** Runs each LaunchActivity the event started; each run copies its profile's name. */
    private static List<String> runs() {
        // Idling first lets receivers and posted work start their activities. The queue is
        // drained, and starts of anything other than LaunchActivity are dropped. Each
        // LaunchActivity is created and idled before the clipboard is read, so each name comes
        // from its own run. Sorting makes the result independent of start order.
        ShadowLooper.idleMainLooper();
        List<String> ran = new ArrayList<>();
        for (Intent started; (started = shadowOf(Jobs.app()).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && LaunchActivity.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildActivity(LaunchActivity.class, started).create();
                ShadowLooper.idleMainLooper();
                ran.add(Jobs.clipboard());
            }
        }
        Collections.sort(ran);
        return ran;
    }

    private static List<String> list(String... names) {
        return Arrays.asList(names);
    }

    private static Intent wifi(int state) {
        // Wi-Fi state broadcast with the given state code.
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    private static Intent call(String state) {
        // Phone state broadcast; callers add the number for a ringing call.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    private static void batteryLevel(int level) {
        // Sent sticky so that a later read of the battery state finds it; with scale 100 the level
        // is the percentage.
        Jobs.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * Replaces the primary clip with plain text.
     */
    private static void clipboard(String text) {
        ((ClipboardManager) Jobs.app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }
}
