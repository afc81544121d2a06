package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.ContextThemeWrapper;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.AlarmScheduler;
import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.CoordinateValidator;
import com.zendeno.libs.commons.DeviceConnectivityHelper;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.HashUtils;
import com.zendeno.libs.commons.PhoneUtils;
import com.zendeno.libs.commons.ScreenSettings;
import com.zendeno.libs.commons.SensorReader;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.permission.mapping.TaskType;
import java.util.ArrayList;
import java.util.HashMap;

public class LaunchActivity extends Activity {

    // ---------------------------------------------------------------------------------------------
    // Constants & Static members
    // ---------------------------------------------------------------------------------------------

    private static final String NULL_STRING = null;

    // ---------------------------------------------------------------------------------------------
    // Protected/Private members
    // ---------------------------------------------------------------------------------------------

    protected SensorReader sensorReader;
    protected SharedPreferences prefs;
    private TextToSpeech tts;
    private String currentText = "";
    protected String tagId = NULL_STRING;
    protected String notificationsConfig = "";
    protected String taskConfig = "";

    protected int counter = 0;
    protected String pendingInput = "";
    protected boolean countExecutedTasks = true;
    protected int attemptCount = 0;
    protected int ignoredConditionDepth = 0;
    protected String inputValue = NULL_STRING;
    protected boolean busy = false;

    protected boolean dialogShown = false;
    protected String currentVar = NULL_STRING;
    protected String currentTask = NULL_STRING;

    protected HashMap<String, ArrayList<String[]>> pendingTasks = new HashMap<>();

    // A message with what == 1 carries the hash of the pending tasks to resume
    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message != null && message.obj != null && message.what == 1) {
                String hash = (String) message.obj;
                processPendingTasks(hash);
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Audio part
    // ---------------------------------------------------------------------------------------------

    private String playSoundTask(String value) {
        int resultTextId = R.string.exe_task_play_sound_ignored;
        String url = value;

        boolean result = AudioUtils.startSoundService(
            url,
            R.drawable.ic_notification,
            getString(R.string.exe_task_play_sound_notif_title),
            url,
            R.drawable.ic_notification_stop,
            getString(R.string.exe_task_play_sound_stop_button)
        );

        if (result) {
            resultTextId = R.string.exe_task_play_sound;
        } else {
            DialogUtils.showMessage(this, getString(R.string.error));
        }

        return getString(resultTextId);
    }

    // ---------------------------------------------------------------------------------------------
    // Automation part
    // ---------------------------------------------------------------------------------------------

    private String setTimezone(String value) {
        String resultText = "";
        String timeZoneId = value;

        if (BatteryInfo.setTimeZone(timeZoneId)) {
            resultText = getString(R.string.exe_task_timezone) + " " + timeZoneId;
        } else {
            DialogUtils.showMessage(this, getString(R.string.error));
            resultText = getString(R.string.exe_task_timezone_ignored);
        }

        return resultText;
    }

    private String runShellCommand(String value) {
        String resultText = "";
        String cmd = value;

        cmd = replaceDeviceVariables(cmd);

        BatteryInfo.execCommand("-c", cmd);
        resultText = getString(R.string.exe_task_exe_cmd);

        return resultText;
    }

    private String startScreensaver(String value) {
        String resultText = "";

        ScreenSettings.startDream();
        resultText = getString(R.string.exe_task_screensaver);

        return resultText;
    }

    // ---------------------------------------------------------------------------------------------
    // Speaker part
    // ---------------------------------------------------------------------------------------------

    private String setSpeakerPhone(String value) {
        String resultText = "";

        if (value.equals("1")) {
            PhoneUtils.setSpeakerphone(true);
            resultText = getString(R.string.exe_task_speaker_on);
        }

        if (value.equals("0")) {
            PhoneUtils.setSpeakerphone(false);
            resultText = getString(R.string.exe_task_speaker_off);
        }

        if (value.equals("2")) {
            PhoneUtils.setSpeakerphone(!PhoneUtils.isSpeakerphoneOn2());
            resultText = getString(R.string.exe_task_speaker_toggle);
        }

        return resultText;
    }

    // ---------------------------------------------------------------------------------------------
    // Telephony part
    // ---------------------------------------------------------------------------------------------

    private String placePhoneCall(String value) {
        String resultText = "";
        String phone = value;

        if (PhoneUtils.callNumber(phone)) {
            resultText = getString(R.string.exe_task_phone_call);
        } else {
            DialogUtils.showMessage(this, getString(R.string.error));
        }

        return resultText;
    }

    private String sendSms(String value) {
        String url = value;
        url = url.replace("&dlr=1", "");

        boolean isSmsMappingEnabled = CoreSettings.getInstance().isSmsMappingEnabled();
        if (isSmsMappingEnabled) {
            return executeSendSms(url);
        } else {
            try {
                final String hash = HashUtils.generateHash();
                final String _url = url;
                inputValue = hash;
                busy = true;

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                CoreSettings.getInstance().setSmsMappingEnabled(true);

                                executeSendSms(_url);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;

                            default:
                                return;
                        }

                        processPendingTasks(hash);
                    }
                };

                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        processPendingTasks(hash);
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Wdstyle));
                builder.setMessage(getString(R.string.task_send_sms_removed_dialog_message))
                    .setPositiveButton(R.string.task_send_sms_removed_dialog_yes, dialogClickListener)
                    .setNegativeButton(R.string.task_send_sms_removed_dialog_no, dialogClickListener)
                    .setOnCancelListener(onCancelListener)
                    .setIcon(R.drawable.ic_launcher).setTitle(getString(R.string.task_send_sms_removed_dialog_title))
                    .show();
            } catch (Exception e) {
            }
        }
        return getString(R.string.exe_task_send_sms_ignored);
    }

    // ---------------------------------------------------------------------------------------------
    // Configuration part
    // ---------------------------------------------------------------------------------------------

    private String setDrivingMode(String value) {
        String resultText = "";

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_driving_mode_on);
            BatteryInfo.setDrivingMode(true);
        }

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_driving_mode_off);
            BatteryInfo.setDrivingMode(false);
        }

        if (value.equals("2")) {
            resultText = getString(R.string.exe_task_driving_mode_toggle);

            boolean currentState = BatteryInfo.isDrivingMode();
            BatteryInfo.setDrivingMode(!currentState);
        }

        return resultText;
    }

    private String setPowerSaving(String value) {
        String resultText = "";

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_power_saving_mode_on);
            BatteryInfo.setPowerSavingMode(true);
        }

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_power_saving_mode_off);
            BatteryInfo.setPowerSavingMode(false);
        }

        if (value.equals("2")) {
            resultText = getString(R.string.exe_task_power_saving_mode_toggle);

            boolean currentState = BatteryInfo.isPowerSavingMode();
            BatteryInfo.setPowerSavingMode(!currentState);
        }

        return resultText;
    }

    private String setBlockingMode(String value) {
        String resultText = "";

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_blocking_mode_on);
            BatteryInfo.setBlockingMode(true);
        }

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_blocking_mode_off);
            BatteryInfo.setBlockingMode(false);
        }

        if (value.equals("2")) {
            resultText = getString(R.string.exe_task_blocking_mode_toggle);

            boolean currentState = BatteryInfo.isBlockingMode();
            BatteryInfo.setBlockingMode(!currentState);
        }

        return resultText;
    }

    private String setMultiWindow(String value) {
        String resultText = "";

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_multi_window_on);
            BatteryInfo.setMultiWindow(true);
        }

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_multi_window_off);
            BatteryInfo.setMultiWindow(false);
        }

        if (value.equals("2")) {
            resultText = getString(R.string.exe_task_multi_window_toggle);

            boolean currentState = BatteryInfo.isMultiWindow();
            BatteryInfo.setMultiWindow(!currentState);
        }

        return resultText;
    }

    private String setToolbox(String value) {
        String resultText = "";

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_toolbox_on);
            BatteryInfo.setToolbox(true);
        }

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_toolbox_off);
            BatteryInfo.setToolbox(false);
        }

        if (value.equals("2")) {
            resultText = getString(R.string.exe_task_toolbox_toggle);

            boolean currentState = BatteryInfo.isToolbox();
            BatteryInfo.setToolbox(!currentState);
        }

        return resultText;
    }

    private String setAirView(String value) {
        String resultText = "";

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_airview_on);
            BatteryInfo.setAirView(true);
        }

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_airview_off);
            BatteryInfo.setAirView(false);
        }

        if (value.equals("2")) {
            resultText = getString(R.string.exe_task_airview_toggle);

            boolean currentState = BatteryInfo.isAirView();
            BatteryInfo.setAirView(!currentState);
        }

        return resultText;
    }

    // ---------------------------------------------------------------------------------------------
    // Connectivity part
    // ---------------------------------------------------------------------------------------------

    private String setWifi(String value) {
        String resultText = "";

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_wifi_on);
            DeviceConnectivityHelper.setWifiEnabled2(true);
        }

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_wifi_off);
            DeviceConnectivityHelper.setWifiEnabled2(false);
        }

        if (value.equals("2")) {
            resultText = getString(R.string.exe_task_wifi_toggle);

            boolean currentState = DeviceConnectivityHelper.isWifiEnabled2();
            DeviceConnectivityHelper.setWifiEnabled2(!currentState);
        }

        return resultText;
    }

    private String setWifiHotspot(String value) {
        String resultText = "";

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_wifi_hotspot_on);
            DeviceConnectivityHelper.setHotspotEnabled(null, true);
        }

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_wifi_hotspot_off);
            DeviceConnectivityHelper.setHotspotEnabled(null, false);
        }

        if (value.equals("2")) {
            // Toggle
            resultText = getString(R.string.exe_task_wifi_hotspot_toggle);

            boolean currentState = DeviceConnectivityHelper.isHotspotEnabled();
            if (currentState) {
                DeviceConnectivityHelper.setHotspotEnabled(null, false);
            } else {
                DeviceConnectivityHelper.setHotspotEnabled(null, true);
            }
        }

        return resultText;
    }

    private String connectOpenWifi(String value) {
        String ssid = value;
        String resultText = "";

        DeviceConnectivityHelper.setWifiEnabled2(true);

        boolean result = DeviceConnectivityHelper.connectToWifi(ssid, 0, "");
        if (result) {
            resultText = getString(R.string.exe_task_wifi_network_open);
        } else {
            resultText = getString(R.string.exe_task_wifi_network_open_err);
        }

        return resultText;
    }

    private String connectWepWifi(String value) {
        String resultText = "";
        String[] config = value.split("/");
        final String ssid, password;

        if (config[0] != null && config[1] != null) {
            ssid = config[0];
            password = config[1];

            DeviceConnectivityHelper.setWifiEnabled2(true);

            boolean result = DeviceConnectivityHelper.connectToWifi(ssid, 1, password);
            if (result) {
                resultText = getString(R.string.exe_task_wifi_network_wep);
            } else {
                resultText = getString(R.string.exe_task_wifi_network_wep_err);
            }
        }

        return resultText;
    }

    private String connectWpaWifi(String value) {
        String resultText = "";
        String[] config = value.split("/");
        final String ssid, password;

        if (config[0] != null && config[1] != null) {
            ssid = config[0];
            password = config[1];

            DeviceConnectivityHelper.setWifiEnabled2(true);

            boolean result = DeviceConnectivityHelper.connectToWifi(ssid, 2, password);
            if (result) {
                resultText = getString(R.string.exe_task_wifi_network_wpa);
            } else {
                resultText = getString(R.string.exe_task_wifi_network_wpa_err);
            }
        }

        return resultText;
    }

    private String setBluetooth(String value) {
        String resultText = "";

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_bluetooth_on);
            DeviceConnectivityHelper.setBluetoothEnabled(true);
        }

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_bluetooth_off);
            DeviceConnectivityHelper.setBluetoothEnabled(false);
        }

        if (value.equals("2")) {
            resultText = getString(R.string.exe_task_bluetooth_toggle);

            boolean currentState = DeviceConnectivityHelper.isBluetoothEnabled();
            DeviceConnectivityHelper.setBluetoothEnabled(!currentState);
        }

        return resultText;
    }

    private String connectBluetooth(String value) {
        final String address = value;
        String resultText = "";

        if (CoordinateValidator.isValid(address)) {
            // Enable Bluetooth
            DeviceConnectivityHelper.setBluetoothEnabled(true);

            DeviceConnectivityHelper.requestBluetoothProxies(new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    // -2: device not found
                    if (DeviceConnectivityHelper.connectProfileDevice(address, proxy, profile) == -2) {
                        DialogUtils.showMessage(getString(R.string.exe_task_bluetooth_connect_error_device_not_found));
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {}
            });

            resultText = getString(R.string.exe_task_bluetooth_connect);
        }

        return resultText;
    }

    private String disconnectBluetooth(String value) {
        final String address = value;
        String resultText = "";

        if (CoordinateValidator.isValid(address)) {
            if (DeviceConnectivityHelper.isBluetoothEnabled()) {
                DeviceConnectivityHelper.requestBluetoothProxies(new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        // -2: device not found
                        if (DeviceConnectivityHelper.disconnectProfileDevice(address, proxy, profile) == -2) {
                            DialogUtils.showMessage(getString(R.string.exe_task_bluetooth_disconnect_error_device_not_found));
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {}
                });

                resultText = getString(R.string.exe_task_bluetooth_disconnect);
            }
        }

        return resultText;
    }

    private String setBluetoothDiscoverable(String input) {
        int time = 0;
        String resultText = "";

        try {
            time = Integer.valueOf(input);

            if ((time > 0) && (time <= 3600)) {
                DeviceConnectivityHelper.requestDiscoverable(time);
                resultText = getString(R.string.exe_task_bluetooth_discoverable);
            }
        } catch (Exception e) {
        }

        return resultText;
    }

    private String setMobileData(String value) {
        String resultText = "";

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_mobile_data_on);
            DeviceConnectivityHelper.setMobileDataEnabled(true);
        }

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_mobile_data_off);
            DeviceConnectivityHelper.setMobileDataEnabled(false);
        }

        if (value.equals("2")) {
            resultText = getString(R.string.exe_task_mobile_data_toggle);
            boolean isEnabled = DeviceConnectivityHelper.isMobileDataEnabled();
            DeviceConnectivityHelper.setMobileDataEnabled(!isEnabled);
        }

        return resultText;
    }

    // ---------------------------------------------------------------------------------------------
    // Sound part
    // ---------------------------------------------------------------------------------------------

    private String setDoNotDisturb(String value) {
        String resultText = "";

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_donotdisturb_on);
            AudioUtils.setSilentMode(true);
        }

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_donotdisturb_off);
            AudioUtils.setSilentMode(false);
        }

        if (value.equals("2")) {
            resultText = getString(R.string.exe_task_donotdisturb_toggle);

            boolean isSilent = AudioUtils.isSilent();
            AudioUtils.setSilentMode(!isSilent);
        }

        return resultText;
    }

    // Ringer modes: 1 = mute, 2 = vibrate, 3 = normal (a state of 0 counts as mute too)
    private String setSoundMode(String value) {
        String resultText = "";

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_sound_profile_mute);
            AudioUtils.setRingerMode(1);
        }

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_sound_profile_vibrate);
            AudioUtils.setRingerMode(2);
        }

        if (value.equals("2")) {
            resultText = getString(R.string.exe_task_sound_profile_normal);
            AudioUtils.setRingerMode(3);
        }

        if (value.equals("3")) {
            // Toggles between "Normal" and "Mute"
            if ((AudioUtils.getRingerState() == 1) || (AudioUtils.getRingerState() == 0)) {
                resultText = getString(R.string.exe_task_sound_profile_normal);
                AudioUtils.setRingerMode(3);
            } else {
                resultText = getString(R.string.exe_task_sound_profile_mute);
                AudioUtils.setRingerMode(1);
            }
        }

        if (value.equals("4")) {
            // Toggles between "Normal" and "Vibrate"
            if (AudioUtils.getRingerState() == 2) {
                resultText = getString(R.string.exe_task_sound_profile_normal);
                AudioUtils.setRingerMode(3);
            } else {
                resultText = getString(R.string.exe_task_sound_profile_vibrate);
                AudioUtils.setRingerMode(2);
            }
        }

        if (value.equals("5")) {
            // Toggles between "Vibrate" and "Mute"
            if ((AudioUtils.getRingerState() == 1) || (AudioUtils.getRingerState() == 0)) {
                resultText = getString(R.string.exe_task_sound_profile_vibrate);
                AudioUtils.setRingerMode(2);
            } else {
                resultText = getString(R.string.exe_task_sound_profile_mute);
                AudioUtils.setRingerMode(1);
            }
        }

        return resultText;
    }

    // ---------------------------------------------------------------------------------------------
    // Alarm part
    // ---------------------------------------------------------------------------------------------

    private String setAlarm(String value) {
        int hour, minute;
        String alarmName = "";
        String resultText = "";

        // Verify input format
        if (value.contains(":")) {
            // Check for alarm name
            if (value.contains(";")) {
                String alarmInfo = value.substring(0, value.indexOf(";"));
                alarmName = value.substring(value.indexOf(";") + 1);
                String[] alarmTime = alarmInfo.split(":");

                if (alarmTime[0] != null && alarmTime[1] != null) {
                    hour = Integer.parseInt(alarmTime[0]);
                    minute = Integer.parseInt(alarmTime[1]);
                } else {
                    hour = 0;
                    minute = 0;
                }
            } else {
                String[] alarmTime = value.split(":");

                if (alarmTime[0] != null && alarmTime[1] != null) {
                    hour = Integer.parseInt(alarmTime[0]);
                    minute = Integer.parseInt(alarmTime[1]);
                } else {
                    hour = 0;
                    minute = 0;
                }
            }
            alarmName = replaceDeviceVariables(alarmName);

            // Set the alarm
            AlarmScheduler.setAlarm(alarmName, hour, minute);

            resultText = getString(R.string.exe_task_alarm_set);
        }

        return resultText;
    }

    // ---------------------------------------------------------------------------------------------
    // Task helpers
    // ---------------------------------------------------------------------------------------------

    private String resolveTaskValue(int taskId, String configValue) {
        if (taskId == TaskType.TASK_WIFI_NETWORK.id) {
            int networkType = -1;
            try {
                networkType = Integer.valueOf(configValue);
            } catch (Exception e) {}

            if (networkType != -1) {
                switch (networkType) {
                    case 0:
                        return TaskType.TASK_WIFI_NETWORK_OPEN.key;

                    case 1:
                        return TaskType.TASK_WIFI_NETWORK_WEP.key;

                    case 2:
                        return TaskType.TASK_WIFI_NETWORK_WPA.key;

                    default:
                        return NULL_STRING;
                }
            } else {
                return NULL_STRING;
            }
        } else {
            return TaskType.getKeyById(taskId);
        }
    }

    private void runDelayed(int delay) {
        final String hash = HashUtils.generateHash();
        inputValue = hash;
        busy = true;

        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                processPendingTasks(hash);
            }
        }, delay);
    }

    // ---------------------------------------------------------------------------------------------
    // Logic
    // ---------------------------------------------------------------------------------------------

    private void setEnabled(boolean taskEnabled) {
        ignoredConditionDepth++;
        countExecutedTasks = taskEnabled;
    }

    // ---------------------------------------------------------------------------------------------
    // Variable part
    // ---------------------------------------------------------------------------------------------

    private String editVariable(String value) {
        String resultText = "";
        String usrVar = "";
        String usrVal = "";
        String matchText = value;

        if (matchText.startsWith("[") && matchText.contains("]")) {
            usrVar = matchText.substring(1, matchText.indexOf("]"));
            usrVal = matchText.substring(matchText.indexOf("]") + 1);

            if (usrVar.contains("{VAR_")) {
                usrVar = usrVar.replace("{VAR_", "").replace("}", "");
                usrVal = replaceDeviceVariables(usrVal);

                boolean result = CoreSettings.getInstance().hasUserVariable(usrVar);
                if (result) {
                    // Edit an existing variable
                    CoreSettings.getInstance().setUserVariable(usrVar, usrVal);
                    resultText = getString(R.string.exe_task_editvar_edit) + " : " + usrVar;
                } else {
                    // Create a new variable
                    CoreSettings.getInstance().setUserVariable(usrVar, usrVal);
                    resultText = getString(R.string.exe_task_editvar_save) + " : " + usrVar;
                }
            } else {
                DialogUtils.showMessage(this, getString(R.string.exe_task_editvar_err_var_bad_format));
            }
        }

        return resultText;
    }

    private String deleteVariable(String value) {
        String resultText = "";
        String usrVar = value;

        usrVar = usrVar.replace("{VAR_", "").replace("}", "");
        boolean result = CoreSettings.getInstance().hasUserVariable(usrVar);
        if (result) {
            // Delete variable
            CoreSettings.getInstance().removeUserVariable(usrVar);

        } else {
            // Can't delete a non-existent variable
            usrVar = getString(R.string.exe_task_delvar_var_not_found);
        }
        resultText = getString(R.string.exe_task_delvar) + " : " + usrVar;

        return resultText;
    }

    // ---------------------------------------------------------------------------------------------
    // Notifications part
    // ---------------------------------------------------------------------------------------------

    private String showNotification(String value) {
        String matchText = value;
        String title = "", text = "";

        if (matchText.startsWith("[") && matchText.contains("]")) {
            title = matchText.substring(1, matchText.indexOf("]"));
            matchText = matchText.substring(matchText.indexOf("]") + 1);
        }

        title = replaceDeviceVariables(title);
        text = replaceDeviceVariables(matchText);

        DialogUtils.showNotification(R.drawable.ic_notification, title, text, title);

        return getString(R.string.exe_task_notification_alert);
    }

}
