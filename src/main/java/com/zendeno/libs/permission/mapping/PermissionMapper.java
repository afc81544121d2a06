/*
 * Maps Android permission strings to small integer group codes, and maps task types and
 * placeholder tokens to the permission strings they depend on. All members are static and keep no
 * shared state, so calls can be made in any order. getPermissionsForTask and
 * getPermissionsForPlaceholder build a new ArrayList on each call and fill it in a fixed order.
 * getPermissionsForTask also reads the running device's SDK level and manufacturer through Build,
 * so its result for the hotspot and Bluetooth types can differ between devices. The group codes
 * from getPermissionCode line up with several of the strings these lists contain: for example,
 * WRITE_SETTINGS is code 10 and WRITE_EXTERNAL_STORAGE is code 9.
 */
package com.zendeno.libs.permission.mapping;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;

/**
 * Stateless utility made only of static lookups, so no instance is ever needed to use it.
 */
public class PermissionMapper {

    /**
     * Return the group code of a permission
     *
     * @param permission Permission string
     * @return Group code, or -1 if the permission is not handled
     */
    public static int getPermissionCode(String permission) {
        // Java switch on a String matches by equals, so the match is exact and case-sensitive, and
        // a null permission throws NullPointerException instead of reaching default. Several
        // permissions share one code: for example, "android.permission.WRITE_CONTACTS" falls
        // through to the same return as READ_CONTACTS and yields 3. The codes run from 1 to 12,
        // with no gaps.
        switch (permission) {
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                return 1;

            case "android.permission.CAMERA":
                return 2;

            case "android.permission.READ_CONTACTS":
            case "android.permission.WRITE_CONTACTS":
            case "android.permission.GET_ACCOUNTS":
                return 3;

            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                return 4;

            case "android.permission.RECORD_AUDIO":
                return 5;

            case "android.permission.READ_PHONE_STATE":
            case "android.permission.CALL_PHONE":
            case "android.permission.READ_CALL_LOG":
            case "android.permission.WRITE_CALL_LOG":
            // This string uses a different prefix from the rest, and the case still has to match
            // it exactly to land in group 6.
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
            case "android.permission.USE_SIP":
            case "android.permission.PROCESS_OUTGOING_CALLS":
            case "android.permission.MODIFY_PHONE_STATE":
                return 6;

            case "android.permission.BODY_SENSORS":
                return 7;

            case "android.permission.SEND_SMS":
            case "android.permission.RECEIVE_SMS":
            case "android.permission.READ_SMS":
            case "android.permission.RECEIVE_WAP_PUSH":
            case "android.permission.RECEIVE_MMS":
                return 8;

            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return 9;

            // The secure and the ordinary settings permissions share code 10, so a caller grouping
            // by code cannot tell them apart.
            case "android.permission.WRITE_SECURE_SETTINGS":
            case "android.permission.WRITE_SETTINGS":
                return 10;

            case "android.permission.PACKAGE_USAGE_STATS":
                return 11;

            case "android.permission.ACCESS_NOTIFICATION_POLICY":
                return 12;

            // Any string not listed yields -1, including permissions that getPermissionsForTask
            // itself returns, such as INTERNET, BLUETOOTH or NFC.
            default:
                return -1;
        }
    }

    /**
     * Return the list of permission strings according a task type
     *
     * @param taskType Internal task type
     * @return List of permission string, or null if the task type is not handled
     */
    public static ArrayList<String> getPermissionsForTask(int taskType) {
        // A new list on each call, so a caller may add to or clear the result without affecting
        // later calls.
        ArrayList<String> permissionsArray = new ArrayList<>();

        TaskType taskTypeFromId = TaskType.fromId(taskType);

        // An id that fromId cannot resolve returns this empty list, not null. Only a resolved type
        // that the switch does not list reaches the null in default, so an empty result and a null
        // result mean different things to callers.
        if (taskTypeFromId == null) {
            return permissionsArray;
        }

        // Each case adds its strings in a fixed order, and no case adds the same string twice.
        // Callers that compare or merge lists should not rely on any sorting beyond this order.
        switch (taskTypeFromId) {
            // Every type grouped here needs no permission from this mapper: the break leaves the
            // list empty but non-null, which callers can tell apart from the null that unlisted
            // types get.
            case TASK_OPENVPN:
            case TASK_MOBILE_CALL_LOG:
            case TASK_SOUND_MEDIA_CONTROL:
            case TASK_SOUND_BEEP:
            case TASK_SOUND_MEDIA_CONTROL_GG_MUSIC:
            case TASK_SOUND_STOP_MEDIA:
            case TASK_SCREEN_START_SCREENSAVER:
            case TASK_TOGGLE_FLASHLIGHT:
            case TASK_CONFIG_CAR_MODE:
            case TASK_CONFIG_OPEN_SETTINGS:
            case TASK_CONFIG_INPUT_METHOD:
            case TASK_CONFIG_SVOICE:
            case TASK_CONFIG_SPLANNER:
            case TASK_CONFIG_SECRET_CODE:
            case TASK_LAUNCH_APP:
            case TASK_LAUNCH_URL:
            case TASK_RUN_TOOL:
            case TASK_RUN_TASKER:
            case TASK_SPEAK_TTS:
            case TASK_DIALOG:
            case TASK_ROLL_DICE:
            case TASK_MISC_OK_GOOGLE:
            case TASK_MISC_NOTIFICATION_ALERT:
            case TASK_MISC_DIAL:
            case TASK_MISC_MAIL:
            case TASK_MISC_SMS:
            case TASK_MISC_GEO:
            case TASK_MISC_ADDRESS:
            case TASK_MISC_EVENT:
            case TASK_MISC_SPEAK_TIME:
            case TASK_MISC_COPYINTO_CLIPBOARD:
            case TASK_MISC_SLEEP_TIMER:
            case TASK_MISC_GO_HOME:
            case TASK_MISC_UNINSTALL_APP:
            case TASK_MISC_SEND_SMS:
            case TASK_MISC_SEND_INTENT:
            case TASK_MISC_TWITTER:
            case TASK_MISC_WEAR_NOTIFICATION:
            case TASK_MISC_SHOW_APP_DETAILS:
            case TASK_MISC_EDITVAR:
            case TASK_MISC_DELVAR:
            case TASK_MISC_RUN_PROFILE:
            case TASK_MISC_RUN_SHORTCUT:
            case TASK_MISC_INPUT_FIELD:
            case TASK_MISC_DESTINATION:
            case TASK_MISC_GEO_SEARCH:
            case TASK_MISC_STREETVIEW:
            case TASK_MISC_SEARCH:
            case TASK_MISC_MULTIPLE_INPUT_TO_VAR:
            case TASK_DEV_EXIT:
            case TASK_COND_END:
            case TASK_COND_TIME:
            case TASK_COND_DAY:
            case TASK_COND_YES_NO_DIALOG:
            case TASK_COND_CLIPBOARD:
            case TASK_COND_IS_PLUGGED_IN:
            case TASK_COND_IS_APP_INSTALLED:
            case TASK_COND_IS_SCAN_NUMBER:
            case TASK_COND_IS_CAR_MODE:
            case TASK_COND_IS_BRIGHTNESS_MODE:
            case TASK_COND_IS_AUTO_ROTATE:
            case TASK_COND_IS_NOTIFICATION_LIGHT:
            case TASK_COND_IS_HAPTIC_FEEDBACK:
            case TASK_COND_IS_AIRPLANE:
            case TASK_COND_IS_GPS:
            case TASK_COND_IS_WIRED_HEADSET:
            case TASK_COND_IS_ZEN_MODE:
            case TASK_COND_IS_VAR_EQUAL:
            case TASK_COND_IS_BATTERY_LEVEL:
            case TASK_COND_IS_BRIGHTNESS_LEVEL:
            case TASK_COND_IS_SOUND_LEVEL_1:
            case TASK_COND_IS_SOUND_LEVEL_2:
            case TASK_COND_IS_SOUND_LEVEL_3:
            case TASK_COND_IS_SOUND_LEVEL_4:
            case TASK_COND_IS_SOUND_LEVEL_5:
            case TASK_COND_IS_SOUND_LEVEL_6:
            case TASK_COND_IS_SOUND_LEVEL_7:
            case TASK_COND_IS_VAR_EXIST:
            case TASK_COND_IS_SOUND_PROFILE:
            case TASK_COND_IS_MUSIC:
            case TASK_COND_IS_BATTERY_SAVER:
            case TASK_COND_IS_BATTERY_TEMP:
            case TASK_COND_IS_VAR_RANGE:
            case TASK_COND_IS_DAYOFMONTH:
            case TASK_COND_IS_MONTH:
            case TASK_COND_IS_YEAR:
            case TASK_COND_IS_DATE:
            case TASK_COND_IS_PHONE_CALL_STATE:
            case TASK_COND_ELSE:
            case TASK_MISC_KILL_APP_ROOT:
            case TASK_REBOOT_DEVICE:
            case TASK_SHUTDOWN_DEVICE:
            case TASK_EXE_CMD:
            case TASK_DISABLE_APP:
            case TASK_ENABLE_APP:
            case TASK_BUTTON:
            case TASK_KEYBOARD:
            case TASK_DPAD:
            case TASK_NUMPAD:
            case TASK_GAMEPAD:
            case TASK_LOCKSCREEN:
                break;

            case TASK_MISC_EXPAND_NOTIFICATIONS:
                permissionsArray.add(Manifest.permission.EXPAND_STATUS_BAR);
                break;

            case TASK_MISC_KILL_APP:
                permissionsArray.add(Manifest.permission.KILL_BACKGROUND_PROCESSES);
                break;

            // Both calendar strings are added, and each maps to group code 1 in getPermissionCode.
            case TASK_MISC_INSERT_EVENT:
            case TASK_MISC_TIMESTAMPING:
                permissionsArray.add(Manifest.permission.READ_CALENDAR);
                permissionsArray.add(Manifest.permission.WRITE_CALENDAR);
                break;

            case TASK_MISC_VIBRATE:
            case TASK_MISC_MORSE_CODE:
                permissionsArray.add(Manifest.permission.VIBRATE);
                break;

            case TASK_CONFIG_TIMEZONE:
                permissionsArray.add(Manifest.permission.SET_TIME_ZONE);
                break;

            case TASK_CONFIG_SYNC_STATE:
                permissionsArray.add(Manifest.permission.READ_SYNC_SETTINGS);
                permissionsArray.add(Manifest.permission.WRITE_SYNC_SETTINGS);
                break;

            // Wi-Fi conditions only read state, so they get ACCESS_WIFI_STATE alone, while the
            // Wi-Fi tasks below also get CHANGE_WIFI_STATE.
            case TASK_COND_WIFI:
            case TASK_COND_WIFI_NETWORK:
            case TASK_COND_IS_HOTSPOT_WIFI:
            case TASK_COND_IS_WIFI_SIGNAL_LEVEL:
                permissionsArray.add(Manifest.permission.ACCESS_WIFI_STATE);
                break;

            case TASK_WIFI_STATE:
            case TASK_WIFI_NETWORK:
            case TASK_WIFI_NETWORK_OPEN:
            case TASK_WIFI_NETWORK_WEP:
            case TASK_WIFI_NETWORK_WPA:
            case TASK_WIFI_FORGOT_NETWORK:
                permissionsArray.add(Manifest.permission.ACCESS_WIFI_STATE);
                permissionsArray.add(Manifest.permission.CHANGE_WIFI_STATE);
                break;

            // Hotspot control gets the three base permissions on every device and two more on
            // newer ones. For example, at SDK 25 the list has 3 entries. From SDK 26, which is
            // Build.VERSION_CODES.O, it has 5, with ACCESS_COARSE_LOCATION before
            // ACCESS_FINE_LOCATION.
            case TASK_HOTSPOT_STATE:
                permissionsArray.add(Manifest.permission.ACCESS_WIFI_STATE);
                permissionsArray.add(Manifest.permission.CHANGE_WIFI_STATE);
                permissionsArray.add(Manifest.permission.WRITE_SETTINGS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    permissionsArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    permissionsArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                break;

            // PACKAGE_USAGE_STATS is the one permission in group 11 of getPermissionCode.
            case TASK_COND_IS_APP_RUNNING:
                permissionsArray.add(Manifest.permission.PACKAGE_USAGE_STATS);
                break;

            case TASK_COND_IS_MOBILE_DATA:
            case TASK_COND_IS_CELL_NETWORK_TYPE:
            case TASK_COND_IS_CELL_SIGNAL_LEVEL:
            case TASK_COND_IS_CELL_NETWORK_AVAILABLE:
                permissionsArray.add(Manifest.permission.ACCESS_NETWORK_STATE);
                break;

            case TASK_COND_IS_SYNC:
                permissionsArray.add(Manifest.permission.READ_SYNC_SETTINGS);
                break;

            case TASK_COND_IS_NFC:
            case TASK_COND_IS_NFC_BEAM:
            case TASK_NFC_MODE:
                permissionsArray.add(Manifest.permission.NFC);
                break;

            case TASK_COND_IS_DEVICE_PAIRED:
            case TASK_COND_BLUETOOTH:
            case TASK_COND_IS_BLUETOOTH_DEVICE_CONNECTED:
                permissionsArray.add(Manifest.permission.BLUETOOTH);
                break;

            case TASK_COND_IMEI:
                permissionsArray.add(Manifest.permission.READ_PHONE_STATE);
                break;

            // All of these get WRITE_SETTINGS alone, which getPermissionCode puts in group 10.
            case TASK_MOBILE_DATA_STATE:
            case TASK_SCREEN_AUTO_ROTATE:
            case TASK_SCREEN_NOTIFICATION_LIGHT:
            case TASK_SCREEN_BRIGHTNESS:
            case TASK_SCREEN_ADAPTIVE_BRIGHTNESS:
            case TASK_SCREEN_DISPLAY_SLEEP:
            case TASK_SCREEN_BRIGHTNESS_MODE:
            case TASK_CONFIG_AIR_VIEW:
            case TASK_CONFIG_ADV_SETTING:
            case TASK_CONFIG_SAMSUNG:
            case TASK_CONFIG_TOOLBOX:
            case TASK_CONFIG_BLOCKING_MODE:
            case TASK_CONFIG_DRIVING_MODE:
            case TASK_CONFIG_MULTI_WINDOW:
            case TASK_CONFIG_POWER_SAVING_MODE:
            case TASK_CONFIG_HAPTIC_FEEDBACK:
            case TASK_PLANE_MODE:
            case TASK_GPS_MODE:
            case TASK_BATTERY_SAVER:
            case TASK_ZEN_MODE:
                permissionsArray.add(Manifest.permission.WRITE_SETTINGS);
                break;

            // File, folder and screen-image tasks, and several file-based conditions, all get
            // WRITE_EXTERNAL_STORAGE, which is group 9 in getPermissionCode.
            case TASK_SCREEN_SHOW_IMAGE:
            case TASK_SCREEN_PRINT_IMAGE:
            case TASK_MISC_OPEN_FILE:
            case TASK_MISC_WRITE_FILE:
            case TASK_MISC_FILE2TTS:
            case TASK_MISC_TIMESTAMPING_TO_FILE:
            case TASK_SCREENSHOT:
            case TASK_COND_IS_FILE_EXIST:
            case TASK_COND_IS_FILE_CONTENT:
            case TASK_COND_IS_DIRECTORY_EXIST:
            case TASK_COND_IS_ROOT:
            case TASK_SOUND_PLAY_FILE:
            case TASK_FOLDER_CREATE:
            case TASK_FILE_COPY:
            case TASK_FOLDER_COPY:
            case TASK_FILE_MOVE:
            case TASK_FOLDER_MOVE:
            case TASK_FILE_DELETE:
            case TASK_FOLDER_DELETE:
            case TASK_FILE_UNZIP:
            case TASK_FOLDER_ZIP:
                permissionsArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            // Downloading needs both network access and storage, in this order: INTERNET first,
            // then WRITE_EXTERNAL_STORAGE.
            case TASK_DOWNLOAD_FILE:
                permissionsArray.add(Manifest.permission.INTERNET);
                permissionsArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            case TASK_SCREEN_CHANGE_WALLPAPER:
                permissionsArray.add(Manifest.permission.SET_WALLPAPER);
                permissionsArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            // Starting and stopping microphone recording get the same two permissions, so
            // RECORD_AUDIO (group 5) comes with storage access either way.
            case TASK_SOUND_STOP_MIC_RECORDING:
            case TASK_SOUND_START_MIC_RECORDING:
                permissionsArray.add(Manifest.permission.RECORD_AUDIO);
                permissionsArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            case TASK_ALARM_SET:
            case TASK_TIMER_SET:
            case TASK_ALARM_IN:
            case TASK_ALARM_DISMISS_ALL:
                // The alarm permission is given as a string literal rather than a
                // Manifest.permission constant, and getPermissionCode returns -1 for it.
                permissionsArray.add("com.android.alarm.permission.SET_ALARM");
                break;

            // Ringtone tasks get the audio permission plus WRITE_SETTINGS. The other sound-level
            // tasks below get only the audio permission.
            case TASK_SOUND_RINGTONE1:
            case TASK_SOUND_RINGTONE2:
            case TASK_SOUND_RINGTONE3:
                permissionsArray.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
                permissionsArray.add(Manifest.permission.WRITE_SETTINGS);
                break;

            case TASK_SPEAKER_PHONE:
            case TASK_SOUND_LEVEL_1:
            case TASK_SOUND_LEVEL_2:
            case TASK_SOUND_LEVEL_3:
            case TASK_SOUND_LEVEL_4:
            case TASK_SOUND_LEVEL_5:
            case TASK_SOUND_LEVEL_6:
            case TASK_SOUND_LEVEL_7:
                permissionsArray.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
                break;

            case TASK_SOUND_MODE:
                // Because this case has no break, TASK_SOUND_MODE yields [MODIFY_AUDIO_SETTINGS,
                // ACCESS_NOTIFICATION_POLICY], while the two do-not-disturb types yield only the
                // second entry. Any statement added after this line and before the next case label
                // would also run for sound mode only.
                permissionsArray.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
                // falls through: sound mode also needs the notification policy
            case TASK_SOUND_DO_NOT_DISTURB:
            case TASK_SOUND_DO_NOT_DISTURB_PLUS:
                // ACCESS_NOTIFICATION_POLICY is group 12 in getPermissionCode.
                permissionsArray.add(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
                break;

            // Ending a call and placing one both add only CALL_PHONE, which is group 6 in
            // getPermissionCode.
            case TASK_END_CALL:
            case TASK_MISC_PHONE_CALL:
                permissionsArray.add(Manifest.permission.CALL_PHONE);
                break;

            // Network requests, email sending and reachability conditions get INTERNET alone,
            // which getPermissionCode does not group (-1).
            case TASK_NETWORK_WOL:
            case TASK_NETWORK_PING:
            case TASK_NETWORK_HTTP_GET:
            case TASK_NETWORK_HTTP_GET_TO_VAR:
            case TASK_NETWORK_HTTP_POST:
            case TASK_NETWORK_HTTP_POST_TO_VAR:
            case TASK_NETWORK_HTTP_AUTH:
            case TASK_NETWORK_HTTP_REST:
            case TASK_NETWORK_SEND_UDP:
            case TASK_MISC_SEND_EMAIL:
            case TASK_COND_HTTP_GET:
            case TASK_COND_INTERNET_AVAILABILITY:
            case TASK_COND_IS_WEBSITE_REACHABLE:
            case TASK_COND_IS_HTTP_STATUS_CODE:
                permissionsArray.add(Manifest.permission.INTERNET);
                break;

            // Bluetooth control adds BLUETOOTH_ADMIN before BLUETOOTH. It adds WRITE_SETTINGS as a
            // third entry only when isSamsungDevice returns true. The same type can therefore give
            // 2 entries on one device and 3 on another.
            case TASK_BLUETOOTH_STATE:
            case TASK_BLUETOOTH_DEVICE_CONNECT:
            case TASK_BLUETOOTH_DISCOVERABLE:
            case TASK_BLUETOOTH_DEVICE_UNPAIR:
            case TASK_BLUETOOTH_DEVICE_DISCONNECT:
                permissionsArray.add(Manifest.permission.BLUETOOTH_ADMIN);
                permissionsArray.add(Manifest.permission.BLUETOOTH);
                if (isSamsungDevice()) {
                    permissionsArray.add(Manifest.permission.WRITE_SETTINGS);
                }
                break;

            // Any TaskType constant not named above lands here and makes the method return null. A
            // new enum constant therefore needs its own case label, or callers get null for it.
            default:
                return null;
        }

        return permissionsArray;
    }

    /**
     * Compares Build.MANUFACTURER with the literal, ignoring case. The literal is the receiver, so
     * a null manufacturer gives false instead of throwing.
     */
    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Returns an ArrayList of Permissions according to a placeholder
     *
     * @param placeholderTxt Placeholder
     * @return Permission string array list
     */
    public static ArrayList<String> getPermissionsForPlaceholder(String placeholderTxt) {
        // A new list for each call, so callers may change the result freely.
        ArrayList<String> permissionsArray = new ArrayList<>();

        // A null or empty placeholder returns the empty list at once, so the chain below never
        // dereferences null.
        if (placeholderTxt == null || placeholderTxt.isEmpty()) {
            return permissionsArray;
        }

        // IMEI - READ_PHONE_STATE
        if ("{IMEI}".equals(placeholderTxt)) {
            // Only an exact, case-sensitive match of the whole token, braces included, selects a
            // branch. Text such as "Hi {IMEI}" or "{imei}" matches nothing and returns an empty
            // list. At most one branch runs per call.
            permissionsArray.add(Manifest.permission.READ_PHONE_STATE);
        } else if ("{PHONENO}".equals(placeholderTxt) || "{SIM}".equals(placeholderTxt) || "{SIMLOC}".equals(placeholderTxt) || "{OPERATOR}".equals(placeholderTxt)) {
            // PHONENO/SIM/SIMLOC/OPERATOR - READ_PHONE_STATE
            permissionsArray.add(Manifest.permission.READ_PHONE_STATE);
        } else if ("{SSID}".equals(placeholderTxt) || "{IPV4}".equals(placeholderTxt) || "{IPV6}".equals(placeholderTxt) || "{WIFIMAC}".equals(placeholderTxt)) {
            // SSID/IPV4/IPV6/WIFIMAC - ACCESS_WIFI_STATE
            permissionsArray.add(Manifest.permission.ACCESS_WIFI_STATE);
        } else if ("{WIFIHOTSPOT}".equals(placeholderTxt) || "{WIFI}".equals(placeholderTxt)) {
            // WIFIHOTSPOT/WIFI - ACCESS_WIFI_STATE
            permissionsArray.add(Manifest.permission.ACCESS_WIFI_STATE);
        } else if ("{BLUETOOTH}".equals(placeholderTxt)) {
            // A single token never yields BLUETOOTH_ADMIN here, unlike the Bluetooth control tasks
            // in getPermissionsForTask.
            permissionsArray.add(Manifest.permission.BLUETOOTH);
        } else if ("{INTERNET}".equals(placeholderTxt)) {
            // "{INTERNET}" adds INTERNET, the same string the network tasks add in
            // getPermissionsForTask.
            permissionsArray.add(Manifest.permission.INTERNET);
        } else if ("{SYNC}".equals(placeholderTxt)) {
            // Reading sync state needs only READ_SYNC_SETTINGS, without the write permission that
            // TASK_CONFIG_SYNC_STATE adds.
            permissionsArray.add(Manifest.permission.READ_SYNC_SETTINGS);
        } else if ("{TAGID}".equals(placeholderTxt)) {
            // "{TAGID}" and "{NFC}" further down both add only NFC.
            permissionsArray.add(Manifest.permission.NFC);
        } else if ("{MOBILEDATA}".equals(placeholderTxt)) {
            // "{MOBILEDATA}" adds ACCESS_NETWORK_STATE, the same string the mobile-data conditions
            // add in getPermissionsForTask.
            permissionsArray.add(Manifest.permission.ACCESS_NETWORK_STATE);
        } else if ("{LAT}".equals(placeholderTxt) || "{LNG}".equals(placeholderTxt)) {
            // Both location tokens yield a two-entry list, coarse before fine, which
            // getPermissionCode puts in group 4.
            permissionsArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionsArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if ("{LATNET}".equals(placeholderTxt) || "{LNGNET}".equals(placeholderTxt)) {
            // The network-based location tokens get the same two permissions, in the same order as
            // "{LAT}" and "{LNG}".
            permissionsArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionsArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if ("{WIFISTR}".equals(placeholderTxt) || "{WIFIDBM}".equals(placeholderTxt)) {
            // Wi-Fi signal tokens need only read access to Wi-Fi state, like "{SSID}" above.
            permissionsArray.add(Manifest.permission.ACCESS_WIFI_STATE);
        } else if ("{CELLTYPE}".equals(placeholderTxt)) {
            // "{CELLTYPE}" adds only ACCESS_NETWORK_STATE, while "{CELLDBM}" below adds location
            // as well.
            permissionsArray.add(Manifest.permission.ACCESS_NETWORK_STATE);
        } else if ("{CELLDBM}".equals(placeholderTxt)) {
            // "{CELLDBM}" is the only token that yields three entries: network state, then coarse
            // location, then fine location.
            permissionsArray.add(Manifest.permission.ACCESS_NETWORK_STATE);
            permissionsArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionsArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if ("{NFC}".equals(placeholderTxt)) {
            // "{NFC}" adds the same single NFC entry as "{TAGID}".
            permissionsArray.add(Manifest.permission.NFC);
        }

        // The result is never null. It is empty when the placeholder was null, was empty, or
        // matched no branch.
        return permissionsArray;
    }
}
