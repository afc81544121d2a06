/*
 * Gives the runner static access to device state and system settings, looking up each system
 * service from getContext on every call, so the only state kept is the camera held open for the
 * pre-M torch. Battery readings all come from the sticky battery intent that getBatteryStatus
 * fetches. Settings calls route a table number 0, 1 or 2 to System, Secure or Global. Every shell
 * operation goes through runAsRoot, which reports failure only by throwing IllegalStateException.
 * Each method starts at getContext, so WDCore.getInstance() must already return a usable core
 * before any of them runs.
 */
package com.zendeno.libs.commons;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Pair;

import com.zendeno.libs.core.WDCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Device state and system settings for the runner: battery and power, memory, sync, haptics, car
 * mode, do-not-disturb, the Samsung modes, the three Settings tables, and the root shell commands
 * (power off, key presses, screenshots). Every service is looked up from the application context
 * held by WDCore.
 */
public class BatteryInfo {

    /**
     * The screens the "open settings" task opens, in the order of settings_title_arrays: the
     * stored task value and the chooser position are the index.
     */
    public static final String[] settingsActions = {
            Settings.ACTION_SETTINGS,
            Settings.ACTION_WIFI_SETTINGS,
            Settings.ACTION_BLUETOOTH_SETTINGS,
            Settings.ACTION_DATA_ROAMING_SETTINGS,
            Settings.ACTION_AIRPLANE_MODE_SETTINGS,
            Settings.ACTION_WIRELESS_SETTINGS,
            Settings.ACTION_NFC_SETTINGS,
            Settings.ACTION_LOCATION_SOURCE_SETTINGS,
            Settings.ACTION_DISPLAY_SETTINGS,
            Settings.ACTION_SOUND_SETTINGS,
            Settings.ACTION_BATTERY_SAVER_SETTINGS,
            Settings.ACTION_APPLICATION_SETTINGS,
            Settings.ACTION_INTERNAL_STORAGE_SETTINGS,
            Settings.ACTION_DATE_SETTINGS,
            Settings.ACTION_LOCALE_SETTINGS,
            Settings.ACTION_INPUT_METHOD_SETTINGS,
            Settings.ACTION_ACCESSIBILITY_SETTINGS,
            Settings.ACTION_SECURITY_SETTINGS,
            Settings.ACTION_SYNC_SETTINGS,
            Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
            Settings.ACTION_DEVICE_INFO_SETTINGS,
            Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
            Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
            Settings.ACTION_USAGE_ACCESS_SETTINGS,
            Settings.ACTION_CAST_SETTINGS
    };

    // Android sends ACTION_BATTERY_LOW at this charge
    private static final float LOW_BATTERY_LEVEL = 0.15f;

    // Samsung settings (Settings.System, 1 = on)
    private static final String SAMSUNG_DRIVING_MODE = "driving_mode_on";
    /**
     * Each of these keys is read by isSystemSettingOn and written by setSystemSetting, so a device
     * that lacks one reads it as off.
     */
    private static final String SAMSUNG_POWER_SAVING = "psm_switch";
    private static final String SAMSUNG_BLOCKING_MODE = "dormant_switch_onoff";
    private static final String SAMSUNG_MULTI_WINDOW = "multi_window_enabled";
    private static final String SAMSUNG_TOOLBOX = "toolbox_onoff";
    private static final String SAMSUNG_AIR_VIEW = "air_view_master_onoff";

    /**
     * Below Android M the torch stays on only while this camera is held open.
     */
    private static Camera torchCamera = null;

    // ---------------------------------------------------------------------------------------------
    // Battery and power
    // ---------------------------------------------------------------------------------------------

    /**
     * Charge as a fraction of full: 0.57 for 57 %. Callers multiply by 100 for a percentage.
     * 0 when no battery broadcast has been sent yet.
     */
    public static float getBatteryLevel() {
        // Level and scale come from one intent snapshot: a level of 114 on a scale of 200 gives
        // 0.57.
        return getLevel(getBatteryStatus());
    }

    /**
     * In degrees Celsius; the battery broadcast gives tenths of a degree.
     */
    public static float getBatteryTemperature() {
        Intent battery = getBatteryStatus();
        // Dividing by 10f keeps the tenth, so 312 becomes 31.2; a missing extra or a missing
        // broadcast both give 0.
        return battery != null ? battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f : 0f;
    }

    public static boolean isBatteryLow() {
        Intent battery = getBatteryStatus();
        // The null check is needed because getLevel returns 0 without a broadcast, which would
        // pass the 0.15 test and report low, so no broadcast gives false instead. A level of 15 on
        // a scale of 100 is exactly 0.15 and counts as low.
        return battery != null && getLevel(battery) <= LOW_BATTERY_LEVEL;
    }

    /**
     * True while charging, and once full on the charger.
     */
    public static boolean isCharging() {
        Intent battery = getBatteryStatus();
        // -1 stands for no broadcast and matches neither status, so a missing intent reads as not
        // charging.
        int status = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Plugged in to any power source (AC, USB or wireless).
     */
    public static boolean isPowerConnected() {
        // EXTRA_PLUGGED is 0 on battery and a BATTERY_PLUGGED_* value otherwise, and getPlugged
        // also gives 0 without a broadcast, so any non-zero value means connected.
        return getPlugged() != 0;
    }

    public static boolean isUsbPowered() {
        // This is an exact match on the USB value, so AC or wireless power reads false even though
        // isPowerConnected is true.
        return getPlugged() == BatteryManager.BATTERY_PLUGGED_USB;
    }

    public static boolean isBatterySaverEnabled() {
        // PowerManager.isPowerSaveMode exists from API 21, so older devices answer false without
        // reaching the call.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    /**
     * Needs root; throws when the command cannot run.
     */
    public static void setBatterySaver(boolean enabled) {
        runAsRoot("settings put global low_power " + (enabled ? 1 : 0));
    }

    // The battery broadcast is sticky: registering no receiver returns the last one sent
    private static Intent getBatteryStatus() {
        // Every public battery read calls this afresh, so each sees the latest broadcast; every
        // caller handles a null result, which means none has been sent.
        return getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private static float getLevel(Intent battery) {
        if (battery == null) {
            return 0f;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // The float cast keeps 57/100 from truncating to 0; a scale of 0 or below returns 0
        // instead of dividing, and a missing scale defaults to 100.
        return scale > 0 ? level / (float) scale : 0f;
    }

    private static int getPlugged() {
        Intent battery = getBatteryStatus();
        return battery != null ? battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) : 0;
    }

    // ---------------------------------------------------------------------------------------------
    // Device information
    // ---------------------------------------------------------------------------------------------

    /**
     * Available memory in megabytes.
     */
    public static long getFreeMemory() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Without the service the new MemoryInfo is never filled, and its unfilled availMem is
        // what gets converted.
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        // Integer division by 1048576 drops the remainder: 1,610,612,736 bytes gives 1536.
        return memoryInfo.availMem / (1024L * 1024L);
    }

    /**
     * Current frequency of the first CPU core in MHz, 0 when the kernel does not expose it.
     */
    public static int getCpuFrequency() {
        // A missing or unreadable file, an empty one (readLine gives null) or non-numeric text all
        // land in the catch and give 0, and try-with-resources closes the reader either way; a
        // reading of 1804800 kHz gives 1804.
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"))) {
            // The file holds kHz
            return Integer.parseInt(reader.readLine().trim()) / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Seconds since boot, deep sleep included.
     */
    public static long getUptime() {
        // Integer division truncates, so 90,999 ms reads as 90 seconds.
        return SystemClock.elapsedRealtime() / 1000;
    }

    /**
     * True when the developer option "Don't keep activities" is on.
     */
    public static boolean hasAlwaysFinishActivities() {
        ContentResolver resolver = getContext().getContentResolver();
        // The setting lives in Settings.Global from API 17 and in Settings.System before that, so
        // the table is picked by version; a missing key defaults to 0, off, in both.
        if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getInt(resolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1;
        }
        return Settings.System.getInt(resolver, Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) == 1;
    }

    public static boolean isNfcBeamEnabled() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getContext());
        // getDefaultAdapter gives null on devices without NFC, which reads as false.
        return nfcAdapter != null && nfcAdapter.isNdefPushEnabled();
    }

    // ---------------------------------------------------------------------------------------------
    // Settings screens and tables
    // ---------------------------------------------------------------------------------------------

    public static void openSettingsAction(String action) {
        Intent intent = new Intent(action);
        // The flag is needed because the application context is not an activity, and without it
        // startActivity throws. An action the device lacks throws ActivityNotFoundException, so
        // getRequiredSdk gives the version to check first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * The Android version a settings screen of settingsActions appeared in, or -1 for the screens
     * every supported version has.
     */
    public static int getRequiredSdk(String action) {
        // Only the five newer actions have cases, and every other string falls to -1, whether it
        // is in settingsActions or not. For example, ACTION_CAST_SETTINGS gives 21, which is above
        // the API level of a device running 19.
        switch (action) {
            case Settings.ACTION_USAGE_ACCESS_SETTINGS:
            case Settings.ACTION_CAST_SETTINGS:
                return 21;
            case Settings.ACTION_BATTERY_SAVER_SETTINGS:
            case Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS:
                return 22;
            case Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS:
                return 23;
            default:
                return -1;
        }
    }

    /**
     * Every (name, value) of a settings table, sorted by name.
     *
     * @param type 0 System, 1 Secure, 2 Global
     */
    public static List<Pair<String, String>> getInfoPairs(int type) {
        List<Pair<String, String>> pairs = new ArrayList<>();
        // The projection puts NAME at column 0 and VALUE at column 1, which the loop relies on,
        // and NAME is also the sort order.
        Cursor cursor = getContext().getContentResolver().query(getSettingsUri(type),
                new String[]{Settings.NameValueTable.NAME, Settings.NameValueTable.VALUE}, null, null,
                Settings.NameValueTable.NAME);
        // A null cursor leaves the list empty, and finally closes the cursor even if reading
        // throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    pairs.add(new Pair<>(cursor.getString(0), cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
        }
        return pairs;
    }

    /**
     * Kind of value a setting holds now: 1 int, 2 float, 3 long, 4 text (also for a missing one).
     *
     * @param type 0 System, 1 Secure, 2 Global
     */
    public static int getSettingType(int type, String name) {
        ContentResolver resolver = getContext().getContentResolver();
        String value;
        switch (type) {
            case 0:
                value = Settings.System.getString(resolver, name);
                break;
            case 1:
                value = Settings.Secure.getString(resolver, name);
                break;
            default:
                value = Settings.Global.getString(resolver, name);
                break;
        }
        if (value == null) {
            return 4;
        }
        // The checks run int, then long, then float, because every int also parses as a long and a
        // float. "42" gives 1, "5000000000" overflows int and gives 3, "0.5" fails both integer
        // parses and gives 2, and "abc" ends at 4.
        try {
            Integer.parseInt(value);
            return 1;
        } catch (NumberFormatException e) {
            // not an int
        }
        try {
            Long.parseLong(value);
            return 3;
        } catch (NumberFormatException e) {
            // not a long
        }
        try {
            Float.parseFloat(value);
            return 2;
        } catch (NumberFormatException e) {
            return 4;
        }
    }

    // Settings keeps every value as text, so the typed overloads store the value's text
    public static boolean putSetting(int type, String name, Integer value) {
        // Each overload stores String.valueOf of the value, so a value of 1.5f is stored as "1.5"
        // and getSettingType later reports it as a float.
        return putSetting(type, name, String.valueOf(value));
    }

    public static boolean putSetting(int type, String name, Float value) {
        return putSetting(type, name, String.valueOf(value));
    }

    public static boolean putSetting(int type, String name, Long value) {
        // A small long such as 7L is stored as "7", so getSettingType reports it as an int; only
        // values outside int range come back as long.
        return putSetting(type, name, String.valueOf(value));
    }

    /**
     * Secure and Global need WRITE_SECURE_SETTINGS, System needs WRITE_SETTINGS; without it the
     * write throws a SecurityException.
     *
     * @param type 0 System, 1 Secure, 2 Global
     * @return true when the value was stored
     */
    public static boolean putSetting(int type, String name, String value) {
        ContentResolver resolver = getContext().getContentResolver();
        switch (type) {
            case 0:
                return Settings.System.putString(resolver, name, value);
            case 1:
                return Settings.Secure.putString(resolver, name, value);
            // Any type other than 0 or 1, not only 2, writes Global, and getSettingType and
            // getSettingsUri route numbers the same way, so reads and writes agree. putString's
            // own result is returned.
            default:
                return Settings.Global.putString(resolver, name, value);
        }
    }

    private static Uri getSettingsUri(int type) {
        switch (type) {
            case 0:
                return Settings.System.CONTENT_URI;
            case 1:
                return Settings.Secure.CONTENT_URI;
            default:
                return Settings.Global.CONTENT_URI;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Device settings
    // ---------------------------------------------------------------------------------------------

    public static boolean isSyncEnabled() {
        // Master sync is the single switch over automatic sync for every account and provider.
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static void setSyncEnabled(boolean enabled) {
        // Changing it needs the WRITE_SYNC_SETTINGS permission.
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    public static boolean isHapticFeedbackEnabled() {
        // Through isSystemSettingOn, only exactly 1 counts as on, and a missing key reads as off.
        return isSystemSettingOn(Settings.System.HAPTIC_FEEDBACK_ENABLED);
    }

    public static void setHapticFeedbackEnabled(boolean enabled) {
        setSystemSetting(Settings.System.HAPTIC_FEEDBACK_ENABLED, enabled);
    }

    public static boolean isCarModeEnabled() {
        UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        // This compares the current mode type, so it is true in car mode however that mode was
        // entered.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    public static void setCarModeEnabled(boolean enabled) {
        UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null) {
            if (enabled) {
                // Flags 0 sets neither ENABLE_CAR_MODE_GO_CAR_HOME nor
                // ENABLE_CAR_MODE_ALLOW_SLEEP, and disabling with 0 omits
                // DISABLE_CAR_MODE_GO_HOME, so no home screen is launched either way.
                uiModeManager.enableCarMode(0);
            } else {
                uiModeManager.disableCarMode(0);
            }
        }
    }

    /**
     * Needs notification-policy access (Android M and later).
     *
     * @param filter a NotificationManager.INTERRUPTION_FILTER_* value: 1 all, 2 priority, 3 none,
     *               4 alarms
     * @return false before Android M or without the access
     */
    public static boolean setInterruptionFilter(int filter) {
        // The version check comes first because setInterruptionFilter does not exist before API
        // 23; a missing service is also reported as false.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        try {
            notificationManager.setInterruptionFilter(filter);
            return true;
        } catch (SecurityException e) {
            WDCore.logException(e);
            return false;
        }
    }

    /**
     * 0 off (all), 1 priority only, 2 total silence, 3 alarms only.
     */
    public static int getZenMode() {
        // This reads the raw Global key directly, so it reflects do-not-disturb however it was
        // set; a missing key gives 0.
        return Settings.Global.getInt(getContext().getContentResolver(), "zen_mode", 0);
    }

    // The zen mode setters need root; they throw when the command cannot run
    public static void setZenModeAll() {
        // These write the same Global zen_mode key that getZenMode reads, through the shell
        // instead of NotificationManager, so they need root but not policy access. On success
        // getZenMode then returns 0, 1 or 2 respectively.
        runAsRoot("settings put global zen_mode 0");
    }

    public static void setZenModePriority() {
        runAsRoot("settings put global zen_mode 1");
    }

    public static void setZenModeNone() {
        runAsRoot("settings put global zen_mode 2");
    }

    /**
     * Needs SET_TIME_ZONE, which only system apps get from Android O.
     *
     * @return false when the zone is unknown or the change is refused
     */
    public static boolean setTimeZone(String timeZoneId) {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        try {
            // Every exception is caught: an unknown zone id (IllegalArgumentException) or a
            // refused permission (SecurityException) is logged and reported as false.
            alarmManager.setTimeZone(timeZoneId);
            return true;
        } catch (Exception e) {
            WDCore.logException(e);
            return false;
        }
    }

    public static void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The int widens to vibrate(long), and the platform requires the VIBRATE permission;
            // without a vibrator service nothing happens.
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * @return false when the file is missing, is not an image or the wallpaper cannot be set
     */
    public static boolean setWallpaper(String path) {
        // The existence check comes first because decodeFile gives null both for a missing file
        // and for a file that is not an image; both cases end in false.
        if (!new File(path).exists()) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        try {
            // setBitmap replaces the system wallpaper and needs SET_WALLPAPER; it throws
            // IOException on failure, which is logged.
            WallpaperManager.getInstance(getContext()).setBitmap(bitmap);
            return true;
        } catch (IOException e) {
            WDCore.logException(e);
            return false;
        }
    }

    /**
     * Broadcasts the code the way the dialer does for *#*#code#*#*.
     */
    public static void dialSecretCode(String code) {
        Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
        getContext().sendBroadcast(intent);
    }

    // ---------------------------------------------------------------------------------------------
    // Flashlight
    // ---------------------------------------------------------------------------------------------

    /**
     * From Android M through the camera service's torch mode, before that by holding the camera
     * open with its flash in torch mode.
     */
    public static void setFlashlight(boolean on) {
        Context context = getContext();
        if (Build.VERSION.SDK_INT >= 23) {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null) {
                return;
            }
            try {
                // This switches the torch of the first camera that reports a flash and then stops;
                // with no such camera nothing changes. A camera in use or another camera error is
                // logged, not thrown.
                for (String cameraId : cameraManager.getCameraIdList()) {
                    Boolean hasFlash = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (Boolean.TRUE.equals(hasFlash)) {
                        cameraManager.setTorchMode(cameraId, on);
                        return;
                    }
                }
            } catch (Exception e) {
                WDCore.logException(e);
            }
        } else if (on) {
            // The null check stops a second "on" from opening the camera again. Holding the object
            // in torchCamera is what keeps the light on until "off" releases it.
            if (torchCamera == null) {
                // Camera.open takes the first back-facing camera and throws RuntimeException when
                // it is busy. That exception is not caught here, so torchCamera stays null and the
                // caller sees the exception.
                torchCamera = Camera.open();
                Camera.Parameters parameters = torchCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                torchCamera.setParameters(parameters);
                torchCamera.startPreview();
            }
        } else if (torchCamera != null) {
            // The preview stops before release, and clearing the field lets the next "on" reopen
            // the camera and makes isFlashlightOn false.
            torchCamera.stopPreview();
            torchCamera.release();
            torchCamera = null;
        }
    }

    /**
     * Only tracks the torch below Android M; from M the runner keeps the state in CoreSettings.
     */
    public static boolean isFlashlightOn() {
        return torchCamera != null;
    }

    // ---------------------------------------------------------------------------------------------
    // Samsung modes
    // ---------------------------------------------------------------------------------------------

    public static boolean isDrivingMode() {
        // The six vendor modes share one shape: the getter reads through isSystemSettingOn, and
        // the setter writes 1 or 0 through setSystemSetting, which needs WRITE_SETTINGS like any
        // Settings.System write.
        return isSystemSettingOn(SAMSUNG_DRIVING_MODE);
    }

    public static void setDrivingMode(boolean enabled) {
        setSystemSetting(SAMSUNG_DRIVING_MODE, enabled);
    }

    public static boolean isPowerSavingMode() {
        return isSystemSettingOn(SAMSUNG_POWER_SAVING);
    }

    public static void setPowerSavingMode(boolean enabled) {
        setSystemSetting(SAMSUNG_POWER_SAVING, enabled);
    }

    public static boolean isBlockingMode() {
        return isSystemSettingOn(SAMSUNG_BLOCKING_MODE);
    }

    public static void setBlockingMode(boolean enabled) {
        setSystemSetting(SAMSUNG_BLOCKING_MODE, enabled);
    }

    public static boolean isMultiWindow() {
        return isSystemSettingOn(SAMSUNG_MULTI_WINDOW);
    }

    public static void setMultiWindow(boolean enabled) {
        setSystemSetting(SAMSUNG_MULTI_WINDOW, enabled);
    }

    public static boolean isToolbox() {
        return isSystemSettingOn(SAMSUNG_TOOLBOX);
    }

    public static void setToolbox(boolean enabled) {
        setSystemSetting(SAMSUNG_TOOLBOX, enabled);
    }

    public static boolean isAirView() {
        return isSystemSettingOn(SAMSUNG_AIR_VIEW);
    }

    public static void setAirView(boolean enabled) {
        setSystemSetting(SAMSUNG_AIR_VIEW, enabled);
    }

    private static boolean isSystemSettingOn(String name) {
        // getInt with default 0 turns a missing key, or text that is not a number, into off; any
        // number other than 1, such as 2, also reads as off.
        return Settings.System.getInt(getContext().getContentResolver(), name, 0) == 1;
    }

    private static void setSystemSetting(String name, boolean on) {
        Settings.System.putInt(getContext().getContentResolver(), name, on ? 1 : 0);
    }

    // ---------------------------------------------------------------------------------------------
    // Root commands
    // ---------------------------------------------------------------------------------------------

    public static void reboot() {
        runAsRoot("reboot");
    }

    public static void shutdown() {
        // The -p option of reboot powers off instead of restarting.
        runAsRoot("reboot -p");
    }

    /**
     * Presses a key as if on the device (a KeyEvent.KEYCODE_* value). Needs root.
     */
    public static void sendKeyEvent(int keyCode) {
        // keyCode goes in as decimal text, so KEYCODE_HOME, which is 3, gives "input keyevent 3".
        runAsRoot("input keyevent " + keyCode);
    }

    /**
     * Saves a PNG of the screen. Needs root.
     *
     * @return false when the folder of the path does not exist or the command fails
     */
    public static boolean takeScreenshot(String path) {
        File folder = new File(path).getParentFile();
        // getParentFile is null for a bare name such as "shot.png", so a name without a folder is
        // refused, along with a folder that does not exist.
        if (folder == null || !folder.isDirectory()) {
            return false;
        }
        try {
            // The path is wrapped in single quotes, and each quote inside it becomes '\''. A path
            // a'b.png is passed as 'a'\''b.png', which the shell reads back as a'b.png.
            runAsRoot("screencap -p '" + path.replace("'", "'\\''") + "'");
            return true;
        } catch (IllegalStateException e) {
            WDCore.logException(e);
            return false;
        }
    }

    /**
     * Runs a shell command through su and waits for it.
     *
     * @throws IllegalStateException when su cannot be started (no root) or the command fails;
     *                               the runner reports it as a task that needs root
     */
    static void runAsRoot(String command) {
        try {
            // Passing an array keeps the command as one argument after -c, because exec does not
            // split array elements on spaces; su's shell then parses it.
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
            // waitFor blocks the calling thread until the command ends, and any non-zero exit code
            // counts as failure.
            if (process.waitFor() != 0) {
                throw new IllegalStateException("Root command failed: " + command);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Root command not run: " + command, e);
        }
    }

    private static Context getContext() {
        // All service lookups pass through here, so they all use the application context, never an
        // activity.
        return WDCore.getInstance().getApplicationContext();
    }
}
