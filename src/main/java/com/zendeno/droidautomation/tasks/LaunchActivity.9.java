package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.permission.mapping.TaskType;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity that executes automation tasks one at a time. Skipped tasks become localized "ignored"
 * messages, and conditional blocks are tracked with a depth counter.
 */
public class LaunchActivity extends Activity {

    private static final String NO_VALUE = null;

    protected SharedPreferences prefs;

    protected int counter = 0;
    /**
     * When false, action tasks return their "ignored" message and condition tasks return "", and
     * neither runs. ELSE toggles it at the matching depth and END restores it there. Once
     * dialogShown is set, it is forced false at the start of each call.
     */
    protected boolean countExecutedTasks = true;

    /**
     * Current condition nesting depth. Each condition task adds one and each END takes one away,
     * whether or not those tasks run.
     */
    protected int attemptCount = 0;
    /**
     * ELSE and END compare this with attemptCount to find the block that switched execution off.
     * It starts at 0, the same as attemptCount at top level, so the two already match before any
     * condition opens. A matching END lowers it by one.
     */
    protected int ignoredConditionDepth = 0;

    protected boolean busy = false;
    /**
     * Set by an exit task. Once true, executeTask ignores every later task.
     */
    protected boolean dialogShown = false;

    protected String currentVar = null;

    protected HashMap<String, ArrayList<String[]>> pendingTasks = new HashMap<>();

    /**
     * The handler is bound to the main looper, so processPendingTasks always runs on the UI
     * thread, whichever thread sends the message.
     */
    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            // Messages with a null obj, or with a what other than 1, are dropped silently.
            if ((inputMessage != null) && (inputMessage.obj != null)) {
                if (inputMessage.what == 1) {
                    // The cast assumes obj is a String. Any other type throws ClassCastException
                    // here, on the main thread.
                    final String szNounce = (String) inputMessage.obj;
                    processPendingTasks(szNounce);
                }
            }
        }
    };

    /**
     * Runs one task by name and returns its result text, or "" when there is nothing to report.
     * Condition tasks also update the nesting state in attemptCount, ignoredConditionDepth and
     * countExecutedTasks. Tasks must therefore arrive in sequence order, one call per task, or
     * ELSE and END will match the wrong block.
     */
    public String executeTask(String taskName, String task) {
        // A missing name or task returns "" without a dialog and without touching the condition
        // counters.
        if ((taskName == null) || (task == null)) {
            return "";
        }

        // This check runs at the start of every call. Once an exit task has set dialogShown, each
        // later task runs with execution switched off. An ELSE or END that turns execution back on
        // lasts only until the next call resets it here. Nothing in this method clears
        // dialogShown.
        if (dialogShown) {
            countExecutedTasks = false;
        }
        try
        {
            TaskType taskType = TaskType.fromName(taskName);
            // A taskType with no case here falls through to the final return "". If fromName
            // yields null, the switch throws NullPointerException, and the generic catch below
            // reports it.
            switch (taskType)
            {
                // Every action case has this shape: run the task while countExecutedTasks is true,
                // otherwise return its localized "ignored" message without running it. Action
                // cases never change attemptCount.
                case TASK_WIFI_STATE:
                    return (countExecutedTasks)?setWifi(task):getString(R.string.exe_task_wifi_ignored);
                case TASK_HOTSPOT_STATE:
                    return (countExecutedTasks)?setWifiHotspot(task):getString(R.string.exe_task_wifi_hotspot_ignored);
                case TASK_WIFI_NETWORK_OPEN:
                    return (countExecutedTasks)?connectOpenWifi(task):getString(R.string.exe_task_wifi_network_open_ignored);
                case TASK_WIFI_NETWORK_WEP:
                    return (countExecutedTasks)?connectWepWifi(task):getString(R.string.exe_task_wifi_network_wep_ignored);
                case TASK_WIFI_NETWORK_WPA:
                    return (countExecutedTasks)?connectWpaWifi(task):getString(R.string.exe_task_wifi_network_wpa_ignored);
                case TASK_NETWORK_WOL:
                    return (countExecutedTasks)?sendWakeOnLan(task):getString(R.string.exe_task_wol_ignored);
                case TASK_NETWORK_PING:
                    return (countExecutedTasks)?startPing(task):getString(R.string.exe_task_ping_ignored);
                case TASK_NETWORK_HTTP_AUTH:
                    return (countExecutedTasks)?setHttpAuth(task):getString(R.string.exe_task_http_auth_ignored);
                case TASK_NETWORK_HTTP_GET:
                    return (countExecutedTasks)?sendHttpGet(task):getString(R.string.exe_task_http_get_ignored);
                case TASK_NETWORK_HTTP_GET_TO_VAR:
                    return (countExecutedTasks)?httpGetToVariable(task):getString(R.string.exe_task_http_get_to_var_ignored);
                case TASK_BLUETOOTH_STATE:
                    return (countExecutedTasks)?setBluetooth(task):getString(R.string.exe_task_bluetooth_ignored);
                case TASK_BLUETOOTH_DEVICE_CONNECT:
                    return (countExecutedTasks)?connectBluetooth(task):getString(R.string.exe_task_bluetooth_connect_ignored);
                case TASK_BLUETOOTH_DEVICE_DISCONNECT:
                    return (countExecutedTasks)?disconnectBluetooth(task):getString(R.string.exe_task_bluetooth_disconnect_ignored);
                case TASK_BLUETOOTH_DISCOVERABLE:
                    return (countExecutedTasks)?setBluetoothDiscoverable(task):getString(R.string.exe_task_bluetooth_discoverable_ignored);
                case TASK_MOBILE_DATA_STATE:
                    return (countExecutedTasks)?setMobileData(task):getString(R.string.exe_task_mobile_data_ignored);
                case TASK_END_CALL:
                    return (countExecutedTasks)?endCall(task):getString(R.string.exe_task_end_call_ignored);
                case TASK_SOUND_MODE:
                    return (countExecutedTasks)?setSoundMode(task):getString(R.string.exe_task_sound_profile_ignored);
                case TASK_SOUND_STOP_MEDIA:
                    return (countExecutedTasks)?stopSound(task):getString(R.string.exe_task_stop_sound_ignored);
                case TASK_ALARM_SET:
                    return (countExecutedTasks)?setAlarm(task):getString(R.string.exe_task_alarm_set_ignored);
                case TASK_ALARM_IN:
                    return (countExecutedTasks)?setAlarm2(task):getString(R.string.exe_task_alarm_in_ignored);
                case TASK_TIMER_SET:
                    return (countExecutedTasks)?setTimer(task):getString(R.string.exe_task_timer_set_ignored);
                case TASK_SOUND_LEVEL_1:
                    return (countExecutedTasks)?setSoundLevel1(task):getString(R.string.exe_task_sound_level_1_ignored);
                case TASK_SOUND_LEVEL_2:
                    return (countExecutedTasks)?setSoundLevel2(task):getString(R.string.exe_task_sound_level_2_ignored);
                case TASK_SOUND_LEVEL_3:
                    return (countExecutedTasks)?setSoundLevel3(task):getString(R.string.exe_task_sound_level_3_ignored);
                case TASK_SOUND_LEVEL_4:
                    return (countExecutedTasks)?setSoundLevel4(task):getString(R.string.exe_task_sound_level_4_ignored);
                case TASK_SOUND_LEVEL_5:
                    return (countExecutedTasks)?setSoundLevel5(task):getString(R.string.exe_task_sound_level_5_ignored);
                case TASK_SOUND_LEVEL_6:
                    return (countExecutedTasks)?setSoundLevel6(task):getString(R.string.exe_task_sound_level_6_ignored);
                case TASK_SOUND_LEVEL_7:
                    return (countExecutedTasks)?setSoundLevel7(task):getString(R.string.exe_task_sound_level_7_ignored);
                case TASK_SOUND_RINGTONE1:
                    return (countExecutedTasks)?setRingtone1(task):getString(R.string.exe_task_ringtone_1_ignored);
                case TASK_SOUND_RINGTONE2:
                    return (countExecutedTasks)?setRingtone2(task):getString(R.string.exe_task_ringtone_2_ignored);
                case TASK_SOUND_RINGTONE3:
                    return (countExecutedTasks)?setRingtone3(task):getString(R.string.exe_task_ringtone_3_ignored);
                case TASK_SOUND_MEDIA_CONTROL:
                    return (countExecutedTasks)?mediaControl(task):getString(R.string.exe_task_sound_media_control_ignored);
                case TASK_SOUND_MEDIA_CONTROL_GG_MUSIC:
                    return (countExecutedTasks)?describeMediaControl(task):getString(R.string.exe_task_sound_media_control_gg_music_ignored);
                case TASK_SCREEN_BRIGHTNESS_MODE:
                    return (countExecutedTasks)?setBrightnessMode(task):getString(R.string.exe_task_brightness_mode_ignored);
                case TASK_SCREEN_BRIGHTNESS:
                    return (countExecutedTasks)?setBrightness(task):getString(R.string.exe_task_brightness_level_ignored);
                case TASK_SCREEN_ADAPTIVE_BRIGHTNESS:
                    return (countExecutedTasks)?setAdaptiveBrightness(task):getString(R.string.exe_task_adaptive_brightness_level_ignored);
                case TASK_SCREEN_DISPLAY_SLEEP:
                    return (countExecutedTasks)?setDisplayTimeout(task):getString(R.string.exe_task_display_timeout_ignored);
                case TASK_SCREEN_AUTO_ROTATE:
                    return (countExecutedTasks)?setAutoRotate(task):getString(R.string.exe_task_auto_rotate_ignored);
                case TASK_SCREEN_NOTIFICATION_LIGHT:
                    return (countExecutedTasks)?setNotificationLight(task):getString(R.string.exe_task_notification_light_ignored);
                case TASK_LAUNCH_APP:
                    // runDelayed is called before launchApp, and only when the task runs. A
                    // skipped launch does not call runDelayed.
                    if (countExecutedTasks) {
                        runDelayed(1000);
                        return launchApp(task);
                    }
                    else
                    {
                        return getString(R.string.exe_task_launch_app_ignored);
                    }
                case TASK_LAUNCH_URL:
                    return (countExecutedTasks)?launchUrl(task):getString(R.string.exe_task_launch_url_ignored);
                case TASK_RUN_TOOL:
                    // Same order as the launch-app case: runDelayed first, and only when the task
                    // runs.
                    if (countExecutedTasks) {
                        runDelayed(1000);
                        return runTool(task);
                    }
                    else
                    {
                        return getString(R.string.exe_task_run_tool_ignored);
                    }
                case TASK_MISC_RUN_SHORTCUT:
                    return (countExecutedTasks)?launchShortcut(task):getString(R.string.exe_task_run_shortcut_ignored);
                case TASK_MISC_INPUT_FIELD:
                    return (countExecutedTasks)?showInputDialog(task):getString(R.string.exe_task_input_field_ignored);
                case TASK_SPEAK_TTS:
                    return (countExecutedTasks)?speakText(task):getString(R.string.exe_task_tts_ignored);
                case TASK_MISC_SPEAK_TIME:
                    return (countExecutedTasks)?speakTime(task):getString(R.string.exe_task_speak_time_ignored);
                case TASK_DIALOG:
                    return (countExecutedTasks)?showDialog(task):getString(R.string.exe_task_dialog_ignored);
                case TASK_MISC_NOTIFICATION_ALERT:
                    return (countExecutedTasks)?showNotification(task):getString(R.string.exe_task_notification_alert_ignored);
                case TASK_MISC_WEAR_NOTIFICATION:
                    return (countExecutedTasks)?showWearNotification(task):getString(R.string.exe_task_wear_notification_ignored);
                case TASK_ROLL_DICE:
                    return (countExecutedTasks)?rollDice(task):getString(R.string.exe_task_rolldice_ignored);
                case TASK_MISC_OK_GOOGLE:
                    return (countExecutedTasks)?checkOkGoogle(task):getString(R.string.exe_task_ok_google_ignored);
                case TASK_MISC_DIAL:
                    return (countExecutedTasks)?dialNumber(task):getString(R.string.exe_task_dial_ignored);
                case TASK_MISC_SMS:
                    return (countExecutedTasks)?sendSms(task):getString(R.string.exe_task_sms_ignored);
                case TASK_MISC_MAIL:
                    return (countExecutedTasks)?sendMail(task):getString(R.string.exe_task_mail_ignored);
                case TASK_MISC_GEO:
                    return (countExecutedTasks)?openGeoLocation(task):getString(R.string.exe_task_geo_ignored);
                case TASK_MISC_ADDRESS:
                    return (countExecutedTasks)?openAddress(task):getString(R.string.exe_task_address_ignored);
                case TASK_MISC_EVENT:
                    return (countExecutedTasks)?openCalendarEvent(task):getString(R.string.exe_task_open_event_ignored);
                case TASK_MISC_INSERT_EVENT:
                    return (countExecutedTasks)?insertCalendarEvent(task):getString(R.string.exe_task_insert_event_ignored);
                case TASK_MISC_TIMESTAMPING:
                    return (countExecutedTasks)?insertTimestamp(task):getString(R.string.exe_task_timestamping_ignored);
                case TASK_MISC_GO_HOME:
                    return (countExecutedTasks)?goHome(task):getString(R.string.exe_task_go_home_ignored);
                case TASK_MISC_VIBRATE:
                    return (countExecutedTasks)?vibrateFor(task):getString(R.string.exe_task_vibrate_ignored);
                case TASK_MISC_UNINSTALL_APP:
                    return (countExecutedTasks)?uninstallApp(task):getString(R.string.exe_task_uninstall_app_ignored);
                case TASK_MISC_KILL_APP:
                    return (countExecutedTasks)?killApp(task):getString(R.string.exe_task_kill_app_ignored);
                case TASK_MISC_KILL_APP_ROOT:
                    return (countExecutedTasks)?killApp2(task):getString(R.string.exe_task_kill_app_ignored);
                case TASK_REBOOT_DEVICE:
                    return (countExecutedTasks)?rebootDevice(task):getString(R.string.exe_task_reboot_device_ignored);
                case TASK_SHUTDOWN_DEVICE:
                    return (countExecutedTasks)?shutdownDevice(task):getString(R.string.exe_task_shutdown_device_ignored);
                case TASK_MISC_EXPAND_NOTIFICATIONS:
                    return (countExecutedTasks)?setNotificationsExpanded(task):getString(R.string.exe_task_expand_hide_notifications_ignored);
                case TASK_MISC_COPYINTO_CLIPBOARD:
                    return (countExecutedTasks)?copyToClipboard(task):getString(R.string.exe_task_copy_clipboard_ignored);
                case TASK_MISC_PHONE_CALL:
                    // The preference is read before countExecutedTasks. When it is off, the
                    // refusal message is shown even for a call task inside a skipped branch. prefs
                    // must be assigned before a task of this type arrives.
                    if (prefs.getBoolean("key_allow_sms_email_call_config", false)) {
                        return (countExecutedTasks)?placePhoneCall(task):getString(R.string.exe_task_phone_call_ignored);
                    }
                    else
                    {
                        DialogUtils.showMessage(this, getString(R.string.error_allow_call));
                        return getString(R.string.exe_task_phone_call_ignored);
                    }

                case TASK_MISC_SEND_SMS:
                    // There is no countExecutedTasks check here, so sendSmsRemoved runs for this
                    // task inside skipped branches too.
                    return sendSmsRemoved(task);

                case TASK_CONFIG_CAR_MODE:
                    return (countExecutedTasks)?setCarMode(task):getString(R.string.exe_task_car_mode_ignored);
                case TASK_CONFIG_OPEN_SETTINGS:
                    return (countExecutedTasks)?openSettings(task):getString(R.string.exe_task_open_settings_ignored);
                case TASK_CONFIG_SYNC_STATE:
                    return (countExecutedTasks)?setSyncState(task):getString(R.string.exe_task_sync_ignored);
                case TASK_CONFIG_HAPTIC_FEEDBACK:
                    return (countExecutedTasks)?setHapticFeedback(task):getString(R.string.exe_task_haptic_feedback_ignored);
                case TASK_PLANE_MODE:
                    return (countExecutedTasks)?setPlaneMode(task):getString(R.string.exe_task_plane_mode_ignored);
                case TASK_GPS_MODE:
                    return (countExecutedTasks)?setGpsMode(task):getString(R.string.exe_task_gps_ignored);
                case TASK_RUN_TASKER:
                    return (countExecutedTasks)?runTaskerTask(task):getString(R.string.exe_task_run_tasker_task_ignored);
                case TASK_MISC_SLEEP_TIMER:
                    return (countExecutedTasks)?startSleepTimer(task):getString(R.string.exe_task_sleep_timer_ignored);
                case TASK_MISC_MORSE_CODE:
                    return (countExecutedTasks)?playMorseCode(task):getString(R.string.exe_task_morse_code_ignored);
                case TASK_WIFI_FORGOT_NETWORK:
                    return (countExecutedTasks)?forgetWifi(task):getString(R.string.exe_task_forgot_wifi_ignored);
                case TASK_MOBILE_CALL_LOG:
                    return (countExecutedTasks)?manageCallLog(task):getString(R.string.exe_task_call_log_ignored);
                case TASK_CONFIG_INPUT_METHOD:
                    return (countExecutedTasks)?showInputMethodPicker(task):getString(R.string.exe_task_input_method_ignored);
                case TASK_CONFIG_DRIVING_MODE:
                    return (countExecutedTasks)?setDrivingMode(task):getString(R.string.exe_task_driving_mode_ignored);
                case TASK_CONFIG_POWER_SAVING_MODE:
                    return (countExecutedTasks)?setPowerSaving(task):getString(R.string.exe_task_power_saving_mode_ignored);
                case TASK_CONFIG_BLOCKING_MODE:
                    return (countExecutedTasks)?setBlockingMode(task):getString(R.string.exe_task_blocking_mode_ignored);
                case TASK_CONFIG_MULTI_WINDOW:
                    return (countExecutedTasks)?setMultiWindow(task):getString(R.string.exe_task_multi_window_ignored);
                case TASK_CONFIG_TOOLBOX:
                    return (countExecutedTasks)?setToolbox(task):getString(R.string.exe_task_toolbox_ignored);
                case TASK_CONFIG_AIR_VIEW:
                    return (countExecutedTasks)?setAirView(task):getString(R.string.exe_task_airview_ignored);
                case TASK_CONFIG_SVOICE:
                    return (countExecutedTasks)?checkSVoice(task):getString(R.string.exe_task_svoice_ignored);
                case TASK_CONFIG_SPLANNER:
                    return (countExecutedTasks)?checkSamsungPlanner(task):getString(R.string.exe_task_splanner_ignored);
                case TASK_CONFIG_TIMEZONE:
                    return (countExecutedTasks)?setTimezone(task):getString(R.string.exe_task_timezone_ignored);
                case TASK_DEV_EXIT:
                    // This only sets dialogShown and does not stop anything itself. The effect
                    // comes from the check at the top of the next call, which switches off every
                    // task that follows.
                    if (countExecutedTasks)
                    {
                        dialogShown = true;
                        return getString(R.string.exe_task_exit);
                    }
                    else
                    {
                        return getString(R.string.exe_task_exit_ignored);
                    }
                case TASK_MISC_OPEN_FILE:
                    return (countExecutedTasks)?openFile(task):getString(R.string.exe_task_open_file_ignored);
                case TASK_SCREEN_CHANGE_WALLPAPER:
                    return (countExecutedTasks)?changeWallpaper(task):getString(R.string.exe_task_change_wallpaper_ignored);
                case TASK_SOUND_PLAY_FILE:
                    return (countExecutedTasks)?playSoundTask(task):getString(R.string.exe_task_play_sound_ignored);
                case TASK_BLUETOOTH_DEVICE_UNPAIR:
                    return (countExecutedTasks)?removeBluetooth(task):getString(R.string.exe_task_remove_bluetooth_ignored);
                case TASK_EXE_CMD:
                    return (countExecutedTasks)?runShellCommand(task):getString(R.string.exe_task_exe_cmd_ignored);
                case TASK_SOUND_BEEP:
                    return (countExecutedTasks)?playBeep(task):getString(R.string.exe_task_beep_ignored);
                case TASK_ENABLE_APP:
                    return (countExecutedTasks)?enableApp(task):getString(R.string.exe_task_enable_app_ignored);
                case TASK_DISABLE_APP:
                    return (countExecutedTasks)?disableApp(task):getString(R.string.exe_task_disable_app_ignored);
                case TASK_ZEN_MODE:
                    return (countExecutedTasks)?setZenMode(task):getString(R.string.exe_task_zen_mode_ignored);
                case TASK_NFC_MODE:
                    return (countExecutedTasks)?setNfcMode(task):getString(R.string.exe_task_nfc_ignored);
                case TASK_MISC_SEND_INTENT:
                    return (countExecutedTasks)?sendIntentTask(task):getString(R.string.exe_task_send_intent_ignored);
                case TASK_MISC_WRITE_FILE:
                    return (countExecutedTasks)?writeFile(task):getString(R.string.exe_task_write_file_ignored);
                case TASK_OPENVPN:
                    return (countExecutedTasks)?toggleOpenVpn(task):getString(R.string.exe_task_openvpn_ignored);
                case TASK_SCREEN_SHOW_IMAGE:
                    return (countExecutedTasks)?showImage(task):getString(R.string.exe_task_show_image_ignored);
                case TASK_MISC_TWITTER:
                    return (countExecutedTasks)?shareOnTwitter(task):getString(R.string.exe_task_twitter_ignored);
                case TASK_MISC_SHOW_APP_DETAILS:
                    return (countExecutedTasks)?showAppDetails(task):getString(R.string.exe_task_show_app_details_ignored);
                case TASK_MISC_FILE2TTS:
                    return (countExecutedTasks)?speakFile(task):getString(R.string.exe_task_file2tts_ignored);
                case TASK_SCREENSHOT:
                    return (countExecutedTasks)?takeScreenshot(task):getString(R.string.exe_task_screenshot_ignored);
                case TASK_BUTTON:
                    return (countExecutedTasks)?pressButton(task):getString(R.string.exe_task_button_ignored);
                case TASK_KEYBOARD:
                    return (countExecutedTasks)?pressKeyboard(task):getString(R.string.exe_task_keyboard_ignored);
                case TASK_DPAD:
                    return (countExecutedTasks)?pressDpad(task):getString(R.string.exe_task_dpad_ignored);
                case TASK_NUMPAD:
                    return (countExecutedTasks)?pressNumpad(task):getString(R.string.exe_task_numpad_ignored);
                case TASK_GAMEPAD:
                    return (countExecutedTasks)?pressGamepad(task):getString(R.string.exe_task_gamepad_ignored);
                case TASK_LOCKSCREEN:
                    return (countExecutedTasks)?lockScreen(task):getString(R.string.exe_task_lockscreen_ignored);
                case TASK_MISC_EDITVAR:
                    return (countExecutedTasks)?editVariable(task):getString(R.string.exe_task_editvar_ignored);
                case TASK_MISC_DELVAR:
                    return (countExecutedTasks)?deleteVariable(task):getString(R.string.exe_task_delvar_ignored);
                case TASK_MISC_RUN_PROFILE:
                    return (countExecutedTasks)?runProfile(task):getString(R.string.exe_task_run_profile_ignored);
                case TASK_CONFIG_SECRET_CODE:
                    return (countExecutedTasks)?showSecretCode(task):getString(R.string.exe_task_secret_code_ignored);
                case TASK_ALARM_DISMISS_ALL:
                    return (countExecutedTasks)?dismissAlarms(task):getString(R.string.exe_task_dismiss_alarms_ignored);
                case TASK_NETWORK_HTTP_POST:
                    return (countExecutedTasks)?sendHttpPost(task):getString(R.string.exe_task_http_post_ignored);
                case TASK_NETWORK_HTTP_POST_TO_VAR:
                    return (countExecutedTasks)?httpPostToVariable(task):getString(R.string.exe_task_http_post_to_var_ignored);
                case TASK_SCREEN_START_SCREENSAVER:
                    return (countExecutedTasks)?startScreensaver(task):getString(R.string.exe_task_screensaver_ignored);
                case TASK_SPEAKER_PHONE:
                    return (countExecutedTasks)?setSpeakerPhone(task):getString(R.string.exe_task_speaker_ignored);
                case TASK_DOWNLOAD_FILE:
                    return (countExecutedTasks)?downloadFile(task):getString(R.string.exe_task_download_file_ignored);
                case TASK_BATTERY_SAVER:
                    return (countExecutedTasks)?setBatterySaverMode(task):getString(R.string.exe_task_battery_saver_ignored);
                case TASK_SOUND_DO_NOT_DISTURB:
                    return (countExecutedTasks)?setDoNotDisturb(task):getString(R.string.exe_task_donotdisturb_ignored);
                case TASK_SOUND_DO_NOT_DISTURB_PLUS:
                    return (countExecutedTasks)?setDoNotDisturbPlus(task):getString(R.string.exe_task_donotdisturb_plus_ignored);
                case TASK_MISC_DESTINATION:
                    return (countExecutedTasks)?navigateTo(task):getString(R.string.exe_task_destination_ignored);
                case TASK_MISC_STREETVIEW:
                    return (countExecutedTasks)?openStreetView(task):getString(R.string.exe_task_streetview_ignored);
                case TASK_MISC_GEO_SEARCH:
                    return (countExecutedTasks)?proximitySearch(task):getString(R.string.exe_task_proximity_search_ignored);
                case TASK_MISC_SEARCH:
                    return (countExecutedTasks)?webSearch(task):getString(R.string.exe_task_search_ignored);
                case TASK_SCREEN_PRINT_IMAGE:
                    return (countExecutedTasks)?printImage(task):getString(R.string.exe_task_print_image_ignored);
                case TASK_NETWORK_HTTP_REST:
                    return (countExecutedTasks)?sendRestRequest(task):getString(R.string.exe_task_http_rest_ignored);
                case TASK_MISC_MULTIPLE_INPUT_TO_VAR:
                    return (countExecutedTasks)?showMultipleInputDialog(task):getString(R.string.exe_task_multiple_input2var_ignored);
                case TASK_NETWORK_SEND_UDP:
                    return (countExecutedTasks)?sendUdpPacket(task):getString(R.string.exe_task_send_udp_ignored);
                case TASK_SOUND_START_MIC_RECORDING:
                    return (countExecutedTasks)?startMicRecording(task):getString(R.string.exe_task_start_rec_mic_ignored);
                case TASK_SOUND_STOP_MIC_RECORDING:
                    return (countExecutedTasks)?stopMicRecording(task):getString(R.string.exe_task_stop_rec_mic_ignored);
                case TASK_MISC_TIMESTAMPING_TO_FILE:
                    return (countExecutedTasks)?writeTimestampToFile(task):getString(R.string.exe_task_timestamp_to_file_ignored);
                case TASK_FOLDER_CREATE:
                    return (countExecutedTasks)?createFolder(task):getString(R.string.exe_task_folder_create_ignored);
                case TASK_FILE_COPY:
                    return (countExecutedTasks)?copyFile(task):getString(R.string.exe_task_file_copy_ignored);
                case TASK_FOLDER_COPY:
                    return (countExecutedTasks)?copyFolder(task):getString(R.string.exe_task_folder_copy_ignored);
                case TASK_FILE_MOVE:
                    return (countExecutedTasks)?moveFile(task):getString(R.string.exe_task_file_move_ignored);
                case TASK_FOLDER_MOVE:
                    return (countExecutedTasks)?moveFolder(task):getString(R.string.exe_task_folder_move_ignored);
                case TASK_FILE_DELETE:
                    return (countExecutedTasks)?deleteFileTask(task):getString(R.string.exe_task_file_delete_ignored);
                case TASK_FOLDER_DELETE:
                    return (countExecutedTasks)?deleteFolder(task):getString(R.string.exe_task_folder_delete_ignored);
                case TASK_FOLDER_ZIP:
                    return (countExecutedTasks)?zipFolder(task):getString(R.string.exe_task_folder_zip_ignored);
                case TASK_TOGGLE_FLASHLIGHT:
                    return (countExecutedTasks)?toggleFlashlight(task):getString(R.string.exe_task_flash_light_ignored);
                case TASK_FILE_UNZIP:
                    return (countExecutedTasks)?unzipFile(task):getString(R.string.exe_task_file_unzip_ignored);
                case TASK_CONFIG_ADV_SETTING:
                    return (countExecutedTasks)?applyAdvancedSetting(task):getString(R.string.exe_task_config_adv_setting_ignored);

                // Every condition case raises attemptCount before it looks at countExecutedTasks.
                // Conditions inside a skipped branch therefore still count toward the depth, and
                // their END tasks stay paired with them. A skipped condition returns "" and its
                // check method is not called.
                case TASK_COND_TIME:
                    attemptCount++;
                    return (countExecutedTasks)?checkTimeRange(task):"";
                case TASK_COND_WIFI:
                    attemptCount++;
                    return (countExecutedTasks)?conditionWifi(task):"";
                case TASK_COND_BLUETOOTH:
                    attemptCount++;
                    return (countExecutedTasks)?conditionBluetooth(task):"";
                case TASK_COND_DAY:
                    attemptCount++;
                    return (countExecutedTasks)?checkWeekdays(task):"";
                case TASK_COND_YES_NO_DIALOG:
                    attemptCount++;
                    return (countExecutedTasks)?showConfirmDialog(task):"";
                case TASK_COND_CLIPBOARD:
                    attemptCount++;
                    return (countExecutedTasks)?checkAgainstCurrentValue(task):"";
                case TASK_COND_HTTP_GET:
                    attemptCount++;
                    return (countExecutedTasks)?httpGetCondition(task):"";
                case TASK_COND_INTERNET_AVAILABILITY:
                    attemptCount++;
                    return (countExecutedTasks)?checkRadioCondition(task):"";
                case TASK_COND_IS_WEBSITE_REACHABLE:
                    attemptCount++;
                    return (countExecutedTasks)?checkWebsiteReachable(task):"";
                case TASK_COND_IS_HTTP_STATUS_CODE:
                    attemptCount++;
                    return (countExecutedTasks)?checkHttpResponseCode(task):"";
                case TASK_COND_IMEI:
                    attemptCount++;
                    return (countExecutedTasks)?checkRingerModeCondition(task):"";
                case TASK_COND_IS_PLUGGED_IN:
                    attemptCount++;
                    return (countExecutedTasks)?checkDataCondition(task):"";
                case TASK_COND_IS_APP_INSTALLED:
                    attemptCount++;
                    return (countExecutedTasks)?conditionAppState(task):"";
                case TASK_COND_IS_APP_RUNNING:
                    attemptCount++;
                    return (countExecutedTasks)?conditionAppInList(task):"";
                case TASK_COND_IS_HOTSPOT_WIFI:
                    attemptCount++;
                    return (countExecutedTasks)?conditionHotspotWifi(task):"";
                case TASK_COND_IS_MOBILE_DATA:
                    attemptCount++;
                    return (countExecutedTasks)?conditionMobileData(task):"";
                case TASK_COND_IS_CAR_MODE:
                    attemptCount++;
                    return (countExecutedTasks)?conditionCarMode(task):"";
                case TASK_COND_IS_BRIGHTNESS_MODE:
                    attemptCount++;
                    return (countExecutedTasks)?conditionBrightnessMode(task):"";
                case TASK_COND_IS_AUTO_ROTATE:
                    attemptCount++;
                    return (countExecutedTasks)?conditionAutoRotate(task):"";
                case TASK_COND_IS_NOTIFICATION_LIGHT:
                    attemptCount++;
                    return (countExecutedTasks)?conditionNotificationLight(task):"";
                case TASK_COND_IS_SYNC:
                    attemptCount++;
                    return (countExecutedTasks)?conditionSync(task):"";
                case TASK_COND_IS_HAPTIC_FEEDBACK:
                    attemptCount++;
                    return (countExecutedTasks)?conditionHapticFeedback(task):"";
                case TASK_COND_IS_AIRPLANE:
                    attemptCount++;
                    return (countExecutedTasks)?conditionAirplane(task):"";
                // ELSE leaves attemptCount unchanged. It only flips countExecutedTasks, and only
                // at the matching depth, so an ELSE inside a nested skipped block keeps execution
                // off.
                case TASK_COND_ELSE:
                    // Only the block that switched execution off may switch it back
                    if (ignoredConditionDepth == attemptCount)
                    {
                        countExecutedTasks = !countExecutedTasks;
                    }
                    return "";
                // Worked example with ignoredConditionDepth at 1. An inner END arrives with
                // attemptCount 2, which does not match, so execution stays off and attemptCount
                // drops to 1. The outer END then matches, so ignoredConditionDepth becomes 0,
                // execution resumes and attemptCount returns to 0.
                case TASK_COND_END:
                    // Leaving the block that switched execution off turns it back on
                    if (ignoredConditionDepth == attemptCount)
                    {
                        ignoredConditionDepth--;
                        countExecutedTasks = true;
                    }
                    // This runs whether or not the block matched, so each END undoes exactly one
                    // condition's increment, including the increments of conditions that were
                    // skipped.
                    attemptCount--;
                    return "";
                case TASK_COND_IS_GPS:
                    attemptCount++;
                    return (countExecutedTasks)?conditionGps(task):"";
                case TASK_COND_IS_WIRED_HEADSET:
                    attemptCount++;
                    return (countExecutedTasks)?applyLocationState(task):"";
                case TASK_COND_IS_ZEN_MODE:
                    attemptCount++;
                    return (countExecutedTasks)?checkVolumeCondition(task):"";
                case TASK_COND_IS_FILE_EXIST:
                    attemptCount++;
                    return (countExecutedTasks)?conditionFileExists(task):"";
                case TASK_COND_IS_FILE_CONTENT:
                    attemptCount++;
                    return (countExecutedTasks)?conditionFileContent(task):"";
                case TASK_COND_IS_ROOT:
                    attemptCount++;
                    return (countExecutedTasks)?applyMobileDataState(task):"";
                case TASK_COND_IS_BATTERY_LEVEL:
                    attemptCount++;
                    return (countExecutedTasks)?conditionBatteryPercent(task):"";
                case TASK_COND_IS_BRIGHTNESS_LEVEL:
                    attemptCount++;
                    return (countExecutedTasks)?conditionBrightnessLevel(task):"";
                case TASK_COND_IS_SOUND_PROFILE:
                    attemptCount++;
                    return (countExecutedTasks)?conditionOrientation(task):"";
                // The sound-level conditions share one check method and differ only in the level
                // number passed, 1 to 7.
                case TASK_COND_IS_SOUND_LEVEL_1:
                    attemptCount++;
                    return (countExecutedTasks)?checkCondition(task, 1):"";
                case TASK_COND_IS_SOUND_LEVEL_2:
                    attemptCount++;
                    return (countExecutedTasks)?checkCondition(task, 2):"";
                case TASK_COND_IS_SOUND_LEVEL_3:
                    attemptCount++;
                    return (countExecutedTasks)?checkCondition(task, 3):"";
                case TASK_COND_IS_SOUND_LEVEL_4:
                    attemptCount++;
                    return (countExecutedTasks)?checkCondition(task, 4):"";
                case TASK_COND_IS_SOUND_LEVEL_5:
                    attemptCount++;
                    return (countExecutedTasks)?checkCondition(task, 5):"";
                case TASK_COND_IS_SOUND_LEVEL_6:
                    attemptCount++;
                    return (countExecutedTasks)?checkCondition(task, 6):"";
                case TASK_COND_IS_SOUND_LEVEL_7:
                    attemptCount++;
                    return (countExecutedTasks)?checkCondition(task, 7):"";
                case TASK_COND_IS_DIRECTORY_EXIST:
                    attemptCount++;
                    return (countExecutedTasks)?conditionFileExistsCheck(task):"";
                case TASK_COND_IS_VAR_EXIST:
                    attemptCount++;
                    return (countExecutedTasks)?conditionNetworkKnown(task):"";
                case TASK_COND_IS_VAR_EQUAL:
                    attemptCount++;
                    return (countExecutedTasks)?conditionVarEquals(task):"";
                case TASK_COND_IS_MUSIC:
                    attemptCount++;
                    return (countExecutedTasks)?conditionMusic(task):"";
                case TASK_COND_IS_BATTERY_SAVER:
                    attemptCount++;
                    return (countExecutedTasks)?applyWifiState(task):"";
                case TASK_COND_IS_BATTERY_TEMP:
                    attemptCount++;
                    return (countExecutedTasks)?conditionSensorValue(task):"";
                case TASK_COND_IS_NFC:
                    attemptCount++;
                    return (countExecutedTasks)?conditionNfc(task):"";
                case TASK_COND_IS_VAR_RANGE:
                    attemptCount++;
                    return (countExecutedTasks)?conditionVarCompare(task):"";
                case TASK_COND_IS_DAYOFMONTH:
                    attemptCount++;
                    return (countExecutedTasks)?checkDayOfMonth(task):"";
                case TASK_COND_IS_MONTH:
                    attemptCount++;
                    return (countExecutedTasks)?checkMonth(task):"";
                case TASK_COND_IS_YEAR:
                    attemptCount++;
                    return (countExecutedTasks)?checkYear(task):"";
                case TASK_COND_IS_DATE:
                    attemptCount++;
                    return (countExecutedTasks)?checkDateRange(task):"";
                case TASK_COND_IS_NFC_BEAM:
                    attemptCount++;
                    return (countExecutedTasks)?conditionNfcBeam(task):"";
                case TASK_COND_IS_WIFI_SIGNAL_LEVEL:
                    attemptCount++;
                    return (countExecutedTasks)?conditionWifiSignalLevel(task):"";
                case TASK_COND_IS_CELL_SIGNAL_LEVEL:
                    attemptCount++;
                    return (countExecutedTasks)?conditionCellSignalLevel(task):"";
                case TASK_COND_IS_CELL_NETWORK_TYPE:
                    attemptCount++;
                    return (countExecutedTasks)?checkRotationMatch(task):"";
                case TASK_COND_IS_CELL_NETWORK_AVAILABLE:
                    attemptCount++;
                    return (countExecutedTasks)?applyRotationState(task):"";
                case TASK_COND_IS_DEVICE_PAIRED:
                    attemptCount++;
                    return (countExecutedTasks)?checkFlagAndLookup(task):"";
                case TASK_COND_IS_BLUETOOTH_DEVICE_CONNECTED:
                    attemptCount++;
                    return (countExecutedTasks)?applyBluetoothState(task):"";
                case TASK_COND_WIFI_NETWORK:
                    attemptCount++;
                    return (countExecutedTasks)?checkFlagAndValue(task):"";
                case TASK_COND_IS_PHONE_CALL_STATE:
                    attemptCount++;
                    return (countExecutedTasks)?checkDeviceCondition(task):"";
            }

        }
        catch (SecurityException e)
        {
            // SecurityException must be caught ahead of the generic handler, because Java rejects
            // a catch for a subclass placed after one for its superclass. In both handlers the
            // user sees a dialog and the task result is "".
            DialogUtils.showMessage(this, "Security error: " + e.getLocalizedMessage());
            return "";
        }
        catch (Exception e)
        {
            // Any other failure thrown while running a task ends here, including a null taskType
            // in the switch. The exception does not propagate to the caller.
            DialogUtils.showMessage(this, "Unknown error: " + e.getLocalizedMessage());
            return "";
        }
        // Reached only when taskType matches no case in the switch.
        return "";
    }

}
