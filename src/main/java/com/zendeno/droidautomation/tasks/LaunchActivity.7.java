package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.os.Build;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.PhoneUtils;
import com.zendeno.libs.commons.ScreenSettings;
import com.zendeno.libs.commons.SensorReader;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.DeviceConnectivityHelper;
import com.zendeno.libs.commons.HashUtils;
import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.DateUtils;
import com.zendeno.libs.commons.LocationUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.WDCore;
import com.zendeno.libs.core.CoreSettings;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs automation tasks. Each helper shown returns a status text for the caller and reports
 * problems through DialogUtils rather than by throwing.
 */
public class LaunchActivity extends Activity {
    /**
     * Returns the kill text even when the stop throws, so the caller cannot tell whether the
     * package was stopped.
     */
    private String killApp2(String packageName) {
        try {
            AppUtils.forceStopPackage(packageName);
        } catch (Exception e) {
            // Skip errors
        }

        return getString(R.string.exe_task_kill_app);
    }

    /**
     * Input is "source|destination". The unzip runs in the background, so the returned text
     * reports that the task started, not that it succeeded.
     */
    private String unzipFile(String value) {
        try {
            // String.split drops trailing empty fields: "a.zip|" yields one field and "a|b|c"
            // yields three. Both are rejected, so neither path may contain "|".
            String[] valuesList = value.split("\\|");

            if (valuesList.length != 2) {
                throw new Exception();
            }

            String fileToZip = valuesList[0];
            // Only the destination path gets variable expansion; the source path is used exactly
            // as given.
            final String destinationPath = replaceDeviceVariables(valuesList[1]);

            // Failures inside the thread are reported by dialog only and never reach the caller.
            // The result code 1 means success, -2 means the source is missing, and any other code
            // gets the generic message.
            Thread thread_file_zip = new Thread(() -> {
                int result_zip = FileUtils.unzip(fileToZip, destinationPath);

                if (result_zip == 1) {
                    // Result OK
                } else {
                    final String error_message;

                    if (result_zip == -2) {
                        error_message = getString(R.string.exe_task_file_unzip_error_source_not_found);
                    } else {
                        error_message = getString(R.string.exe_task_file_unzip_error);
                    }

                    DialogUtils.showMessage(LaunchActivity.this, error_message);
                }
            });
            thread_file_zip.start();
        } catch (Exception e) {
            // Reached only for malformed input, before any thread starts. The start text below is
            // still returned.
            DialogUtils.showMessage(this, getString(R.string.error));
        }

        return getString(R.string.exe_task_file_unzip);
    }

    /**
     * Input is "name|value|type". On success it returns the applied text followed by the setting
     * name. On any failure it shows an error dialog and returns the ignored text instead.
     */
    private String applyAdvancedSetting(String value) {
        Boolean result = false;
        String outText = "";

        try {
            String[] splitValues = value.split("\\|");

            // Exactly three fields. An empty trailing value such as "n||1" splits into fewer
            // fields and is rejected.
            if (splitValues.length != 3) {
                throw new Exception();
            }

            String SETTINGS_name = splitValues[0];
            String SETTINGS_value = splitValues[1];
            int SETTINGS_type = Integer.valueOf(splitValues[2]);

            // Only 0, 1 and 2 pass. A non-numeric type throws NumberFormatException, which the
            // catch below turns into failure.
            if ((SETTINGS_type < 0) || (SETTINGS_type > 2)) {
                throw new Exception();
            }

            // Value type of the setting: 1 = int, 2 = float, 3 = long, 4 = string
            switch (BatteryInfo.getSettingType(SETTINGS_type, SETTINGS_name)) {
                case 1:
                    result = BatteryInfo.putSetting(SETTINGS_type, SETTINGS_name, Integer.valueOf(SETTINGS_value));
                    break;
                case 2:
                    result = BatteryInfo.putSetting(SETTINGS_type, SETTINGS_name, Float.valueOf(SETTINGS_value));
                    break;
                case 3:
                    result = BatteryInfo.putSetting(SETTINGS_type, SETTINGS_name, Long.valueOf(SETTINGS_value));
                    break;
                case 4:
                    result = BatteryInfo.putSetting(SETTINGS_type, SETTINGS_name, String.valueOf(SETTINGS_value));
                    // There is no default case. An unlisted reported type leaves result false and
                    // takes the error path.
                    break;
            }

            if (result) {
                outText = getString(R.string.exe_task_config_adv_setting) + " " + SETTINGS_name;
            }
        } catch (Exception e) {
            // A parse error or a failed put ends up in the same error dialog.
            result = false;
        }

        if (!result) {
            DialogUtils.showMessage(this, getString(R.string.exe_task_config_adv_setting_error));
            outText = getString(R.string.exe_task_config_adv_setting_ignored);
        }

        return outText;
    }

    /**
     * Exposed as "{TAGID}" in variable expansion, and read as "UNKNOWN" while null.
     */
    protected String tagId = null;
    protected HashMap<String, ArrayList<String[]>> pendingTasks = new HashMap<>();
    /**
     * Provides the "{SENSOR...}" readings during variable expansion.
     */
    protected SensorReader executionTimer;

    /**
     * Expands "{NAME}" device tokens, then user "{VAR_x}" tokens. Null in gives null out. Each
     * token is only queried when it appears, so unused tokens cost no system calls. A value that
     * cannot be read becomes "UNKNOWN", and switch-like states become "ON" or "OFF".
     */
    private String replaceDeviceVariables(String value) {
        if (value == null) {
            return null;
        }

        // Every "contains" test below reads the original value, while the replacements build up in
        // newValue. Text inserted by one token, such as clipboard text holding "{SSID}", is only
        // expanded later if the original value also held that token.
        String newValue = value;

        try {
            if (value.contains("{IMEI}")) {
                String imei = PhoneUtils.getImei();

                if (imei != null) {
                    newValue = newValue.replace("{IMEI}", imei);
                } else {
                    newValue = newValue.replace("{IMEI}", "UNKNOWN");
                }
            }

            if (value.contains("{BRAND}")) {
                newValue = newValue.replace("{BRAND}", Build.BRAND);
            }

            if (value.contains("{DEVICE}")) {
                newValue = newValue.replace("{DEVICE}", Build.MODEL);
            }

            if (value.contains("{VERSION}")) {
                newValue = newValue.replace("{VERSION}", Build.VERSION.RELEASE);
            }

            if (value.contains("{SDK}")) {
                newValue = newValue.replace("{SDK}", String.valueOf(Build.VERSION.SDK_INT));
            }

            if (value.contains("{BUILD}")) {
                newValue = newValue.replace("{BUILD}", Build.ID);
            }

            if (value.contains("{SERIAL}")) {
                newValue = newValue.replace("{SERIAL}", Build.SERIAL);
            }

            if (value.contains("{PHONENO}")) {
                String phone_no = PhoneUtils.getPhoneNumber();

                if (phone_no != null) {
                    newValue = newValue.replace("{PHONENO}", phone_no);
                } else {
                    newValue = newValue.replace("{PHONENO}", "UNKNOWN");
                }
            }

            if (value.contains("{SIM}")) {
                String sim = PhoneUtils.getSimSerialNumber();

                if (sim != null) {
                    newValue = newValue.replace("{SIM}", sim);
                } else {
                    newValue = newValue.replace("{SIM}", "UNKNOWN");
                }
            }

            if (value.contains("{SIMLOC}")) {
                String sim_location = PhoneUtils.getSimCountry();

                if (sim_location != null) {
                    newValue = newValue.replace("{SIMLOC}", sim_location);
                } else {
                    newValue = newValue.replace("{SIMLOC}", "UNKNOWN");
                }
            }

            if (value.contains("{OPERATOR}")) {
                String operator = PhoneUtils.getOperatorName();

                if (operator != null) {
                    newValue = newValue.replace("{OPERATOR}", operator);
                } else {
                    newValue = newValue.replace("{OPERATOR}", "UNKNOWN");
                }
            }

            if (value.contains("{CLIP}")) {
                String clip = FileUtils.getClipboardText();

                if (clip != null) {
                    newValue = newValue.replace("{CLIP}", clip);
                } else {
                    newValue = newValue.replace("{CLIP}", "UNKNOWN");
                }
            }

            // Every date token makes its own clock read. "{DATE} {HOUR}" evaluated across midnight
            // can pair the old date with the new hour.
            if (value.contains("{DATEUS}")) {
                newValue = newValue.replace("{DATEUS}", DateUtils.formatCurrentDate("MM-dd-yyyy"));
            }

            if (value.contains("{DATEEU}")) {
                newValue = newValue.replace("{DATEEU}", DateUtils.formatCurrentDate("dd-MM-yyyy"));
            }

            // The closing brace keeps this from matching "{DATEUS}" or "{DATEEU}". The same holds
            // for {HOUR}/{HOUR12}, {WIFI}/{WIFIHOTSPOT}, {POWER}/{POWERLEVEL}, {NFC}/{NFCBEAM} and
            // {BATTERYTEMP}/{BATTERYTEMPF}, so their order in this method does not matter.
            if (value.contains("{DATE}")) {
                newValue = newValue.replace("{DATE}", DateUtils.formatCurrentDate("yyyy-MM-dd"));
            }

            if (value.contains("{MONTH}")) {
                newValue = newValue.replace("{MONTH}", DateUtils.formatCurrentDate("MM"));
            }

            if (value.contains("{MONTHNAME}")) {
                newValue = newValue.replace("{MONTHNAME}", DateUtils.formatCurrentDate("MMMM"));
            }

            if (value.contains("{DAY}")) {
                newValue = newValue.replace("{DAY}", DateUtils.formatCurrentDate("dd"));
            }

            if (value.contains("{DAYNAME}")) {
                newValue = newValue.replace("{DAYNAME}", DateUtils.formatCurrentDate("EEEE"));
            }

            if (value.contains("{HOUR}")) {
                newValue = newValue.replace("{HOUR}", DateUtils.formatCurrentDate("HH"));
            }

            if (value.contains("{HOUR12}")) {
                newValue = newValue.replace("{HOUR12}", DateUtils.formatCurrentDate("hh a"));
            }

            if (value.contains("{MINUTES}")) {
                newValue = newValue.replace("{MINUTES}", DateUtils.formatCurrentDate("mm"));
            }

            if (value.contains("{SECONDS}")) {
                newValue = newValue.replace("{SECONDS}", DateUtils.formatCurrentDate("ss"));
            }

            if (value.contains("{TAGID}")) {
                // tagId stays null until it is assigned, and then expands to "UNKNOWN".
                newValue = newValue.replace("{TAGID}", this.tagId != null ? this.tagId : "UNKNOWN");
            }

            if (value.contains("{SSID}")) {
                String ssid = DeviceConnectivityHelper.getWifiSsid();

                if (ssid != null) {
                    newValue = newValue.replace("{SSID}", ssid);
                } else {
                    newValue = newValue.replace("{SSID}", "UNKNOWN");
                }
            }

            if (value.contains("{IPV4}")) {
                String ipv4 = DeviceConnectivityHelper.getIpAddress(true);

                if (ipv4 != null) {
                    newValue = newValue.replace("{IPV4}", ipv4);
                } else {
                    newValue = newValue.replace("{IPV4}", "UNKNOWN");
                }
            }

            if (value.contains("{IPV6}")) {
                String ipv6 = DeviceConnectivityHelper.getIpAddress(false);

                if (ipv6 != null) {
                    newValue = newValue.replace("{IPV6}", ipv6);
                } else {
                    newValue = newValue.replace("{IPV6}", "UNKNOWN");
                }
            }

            if (value.contains("{WIFIMAC}")) {
                String wifimac = DeviceConnectivityHelper.getMacAddress("wlan0");
                newValue = newValue.replace("{WIFIMAC}", wifimac);
            }

            if (value.contains("{POWERLEVEL}")) {
                // The cast truncates rather than rounds: a level of 0.876f gives 87, and 0.999f
                // gives 99.
                int batteryStatus = (int)(BatteryInfo.getBatteryLevel() * 100.0f);
                newValue = newValue.replace("{POWERLEVEL}", String.valueOf(batteryStatus));
            }

            if (value.contains("{WIFI}")) {
                boolean wifiStatus = DeviceConnectivityHelper.isWifiEnabled();
                newValue = newValue.replace("{WIFI}", wifiStatus ? "ON" : "OFF");
            }

            if (value.contains("{WIFIHOTSPOT}")) {
                boolean hotspotStatus = DeviceConnectivityHelper.isWifiHotspotEnabled();
                newValue = newValue.replace("{WIFIHOTSPOT}", hotspotStatus ? "ON" : "OFF");
            }

            if (value.contains("{BLUETOOTH}")) {
                boolean bluetoothStatus = DeviceConnectivityHelper.isBluetoothEnabled();
                newValue = newValue.replace("{BLUETOOTH}", bluetoothStatus ? "ON" : "OFF");
            }

            if (value.contains("{INTERNET}")) {
                boolean internetStatus = DeviceConnectivityHelper.isInternetAvailable();
                newValue = newValue.replace("{INTERNET}", internetStatus ? "ON" : "OFF");
            }

            if (value.contains("{POWER}")) {
                boolean powerStatus = BatteryInfo.isPowerConnected();
                newValue = newValue.replace("{POWER}", powerStatus ? "ON" : "OFF");
            }

            if (value.contains("{AIRPLANE}")) {
                boolean airplaneStatus = DeviceConnectivityHelper.isAirplaneModeEnabled();
                newValue = newValue.replace("{AIRPLANE}", airplaneStatus ? "ON" : "OFF");
            }

            if (value.contains("{GPS}")) {
                boolean gpsStatus = DeviceConnectivityHelper.isGpsEnabled();
                newValue = newValue.replace("{GPS}", gpsStatus ? "ON" : "OFF");
            }

            if (value.contains("{CARMODE}")) {
                boolean carStatus = BatteryInfo.isCarModeEnabled();
                newValue = newValue.replace("{CARMODE}", carStatus ? "ON" : "OFF");
            }

            if (value.contains("{MOBILEDATA}")) {
                // This status is a nullable Boolean. Null means the state could not be read and
                // maps to "UNKNOWN" rather than "OFF".
                Boolean mobileDataStatus = DeviceConnectivityHelper.isMobileDataEnabled();

                if (mobileDataStatus != null) {
                    newValue = newValue.replace("{MOBILEDATA}", mobileDataStatus ? "ON" : "OFF");
                } else {
                    newValue = newValue.replace("{MOBILEDATA}", "UNKNOWN");
                }
            }

            if (value.contains("{SYNC}")) {
                boolean syncStatus = BatteryInfo.isAutoSyncEnabled();
                newValue = newValue.replace("{SYNC}", syncStatus ? "ON" : "OFF");
            }

            if (value.contains("{NOTIFLIGHT}")) {
                boolean notiflightStatus = ScreenSettings.isNotificationLightEnabled();
                newValue = newValue.replace("{NOTIFLIGHT}", notiflightStatus ? "ON" : "OFF");
            }

            if (value.contains("{HAPTIC}")) {
                boolean hapticStatus = BatteryInfo.isHapticFeedbackEnabled();
                newValue = newValue.replace("{HAPTIC}", hapticStatus ? "ON" : "OFF");
            }

            if (value.contains("{AUTOROTATE}")) {
                boolean autoRotateStatus = ScreenSettings.isAutoRotateEnabled();
                newValue = newValue.replace("{AUTOROTATE}", autoRotateStatus ? "ON" : "OFF");
            }

            if (value.contains("{HEADSET}")) {
                boolean headsetStatus = AudioUtils.isHeadsetPlugged();
                newValue = newValue.replace("{HEADSET}", headsetStatus ? "ON" : "OFF");
            }

            if (value.contains("{LAT}")) {
                String lat = LocationUtils.getLatitude("gps");

                if (lat != null) {
                    newValue = newValue.replace("{LAT}", lat);
                } else {
                    newValue = newValue.replace("{LAT}", "UNKNOWN");
                }
            }

            if (value.contains("{LNG}")) {
                String lng = LocationUtils.getLongitude("gps");

                if (lng != null) {
                    newValue = newValue.replace("{LNG}", lng);
                } else {
                    newValue = newValue.replace("{LNG}", "UNKNOWN");
                }
            }

            if (value.contains("{LATNET}")) {
                String lat_net = LocationUtils.getLatitude("network");

                if (lat_net != null) {
                    newValue = newValue.replace("{LATNET}", lat_net);
                } else {
                    newValue = newValue.replace("{LATNET}", "UNKNOWN");
                }
            }

            if (value.contains("{LNGNET}")) {
                String lng_net = LocationUtils.getLongitude("network");

                if (lng_net != null) {
                    newValue = newValue.replace("{LNGNET}", lng_net);
                } else {
                    newValue = newValue.replace("{LNGNET}", "UNKNOWN");
                }
            }

            if (value.contains("{VOLRING}")) {
                int vol_ring = AudioUtils.getVolume(2);
                newValue = newValue.replace("{VOLRING}", String.valueOf(vol_ring));
            }

            if (value.contains("{VOLMEDIA}")) {
                int vol_media = AudioUtils.getVolume(3);
                newValue = newValue.replace("{VOLMEDIA}", String.valueOf(vol_media));
            }

            if (value.contains("{VOLALARM}")) {
                int vol_alarm = AudioUtils.getVolume(4);
                newValue = newValue.replace("{VOLALARM}", String.valueOf(vol_alarm));
            }

            if (value.contains("{VOLSYSTEM}")) {
                int vol_system = AudioUtils.getVolume(1);
                newValue = newValue.replace("{VOLSYSTEM}", String.valueOf(vol_system));
            }

            if (value.contains("{VOLNOTIF}")) {
                int vol_notif = AudioUtils.getVolume(5);
                newValue = newValue.replace("{VOLNOTIF}", String.valueOf(vol_notif));
            }

            if (value.contains("{VOLDTMF}")) {
                int vol_dtmf = AudioUtils.getVolume(8);
                newValue = newValue.replace("{VOLDTMF}", String.valueOf(vol_dtmf));
            }

            if (value.contains("{VOLCALL}")) {
                int vol_call = AudioUtils.getVolume(0);
                newValue = newValue.replace("{VOLCALL}", String.valueOf(vol_call));
            }

            if (value.contains("{BRIGHTNESS}")) {
                int vol_brightness = ScreenSettings.getBrightness();
                newValue = newValue.replace("{BRIGHTNESS}", String.valueOf(vol_brightness));
            }

            if (value.contains("{FREERAM}")) {
                long memoryAmount = BatteryInfo.getFreeMemory();
                newValue = newValue.replace("{FREERAM}", String.valueOf(memoryAmount));
            }

            if (value.contains("{CPUFREQ}")) {
                int cpuAmount = BatteryInfo.getCpuFrequency();
                newValue = newValue.replace("{CPUFREQ}", String.valueOf(cpuAmount));
            }

            // One id is generated per call, and replace() puts that same id in every occurrence.
            // "{UUID}-{UUID}" gives two equal numbers.
            if (value.contains("{UUID}")) {
                long uuid_long = HashUtils.generateUniqueId();
                newValue = newValue.replace("{UUID}", String.valueOf(uuid_long));
            }

            if (value.contains("{UPTIME}")) {
                long uptime = BatteryInfo.getUptime();
                newValue = newValue.replace("{UPTIME}", String.valueOf(uptime));
            }

            if (value.contains("{SCREENWIDTH}")) {
                int screenWidth = ScreenSettings.getScreenWidth();
                newValue = newValue.replace("{SCREENWIDTH}", String.valueOf(screenWidth));
            }

            if (value.contains("{SCREENHEIGHT}")) {
                int screenHeight = ScreenSettings.getScreenHeight();
                newValue = newValue.replace("{SCREENHEIGHT}", String.valueOf(screenHeight));
            }

            if (value.contains("{SENSORLIGHT}")) {
                // The sensor tokens read executionTimer and need it assigned first. If it is null,
                // the exception handler below returns a partially expanded string. An empty
                // reading is reported as "UNKNOWN", the same as null.
                String lightSensorValue = this.executionTimer.getLightValue();

                if ((lightSensorValue != null) && ( !lightSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORLIGHT}", lightSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORLIGHT}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORPRESS}")) {
                String pressureSensorValue = this.executionTimer.getPressureValue();

                if ((pressureSensorValue != null) && ( !pressureSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORPRESS}", pressureSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORPRESS}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORHUMI}")) {
                String humiditySensorValue = this.executionTimer.getHumidityValue();

                if ((humiditySensorValue != null) && ( !humiditySensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORHUMI}", humiditySensorValue);
                } else {
                    newValue = newValue.replace("{SENSORHUMI}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORTEMP}")) {
                String temperatureSensorValue = this.executionTimer.getTemperatureValue();

                if ((temperatureSensorValue != null) && ( !temperatureSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORTEMP}", temperatureSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORTEMP}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORPROX}")) {
                String proximitySensorValue = this.executionTimer.getProximityValue();

                if ((proximitySensorValue != null) && ( !proximitySensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORPROX}", proximitySensorValue);
                } else {
                    newValue = newValue.replace("{SENSORPROX}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORMAGNX}")) {
                String magXSensorValue = this.executionTimer.getMagneticX();

                if ((magXSensorValue != null) && ( !magXSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORMAGNX}", magXSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORMAGNX}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORMAGNY}")) {
                String magYSensorValue = this.executionTimer.getMagneticY();

                if ((magYSensorValue != null) && ( !magYSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORMAGNY}", magYSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORMAGNY}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORMAGNZ}")) {
                String magZSensorValue = this.executionTimer.getMagneticZ();

                if ((magZSensorValue != null) && ( !magZSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORMAGNZ}", magZSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORMAGNZ}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORGRAVX}")) {
                String gravXSensorValue = this.executionTimer.getGravityX();

                if ((gravXSensorValue != null) && ( !gravXSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORGRAVX}", gravXSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORGRAVX}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORGRAVY}")) {
                String gravYSensorValue = this.executionTimer.getGravityY();

                if ((gravYSensorValue != null) && ( !gravYSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORGRAVY}", gravYSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORGRAVY}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORGRAVZ}")) {
                String gravZSensorValue = this.executionTimer.getGravityZ();

                if ((gravZSensorValue != null) && ( !gravZSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORGRAVZ}", gravZSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORGRAVZ}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORCOMP}")) {
                String compSensorValue = this.executionTimer.getCompassValue();

                if ((compSensorValue != null) && ( !compSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORCOMP}", compSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORCOMP}", "UNKNOWN");
                }
            }

            if (value.contains("{BATTERYTEMP}")) {
                float batteryTempCelsius = BatteryInfo.getBatteryTemperature();
                newValue = newValue.replace("{BATTERYTEMP}", String.valueOf(batteryTempCelsius));
            }

            if (value.contains("{BATTERYTEMPF}")) {
                float batteryTempFahrenheit = Conversions.celsiusToFahrenheit(BatteryInfo.getBatteryTemperature());
                newValue = newValue.replace("{BATTERYTEMPF}", String.valueOf(batteryTempFahrenheit));
            }

            if (value.contains("{BATTERYSAVER}")) {
                boolean batterySaverStatus = BatteryInfo.isBatterySaverEnabled();
                newValue = newValue.replace("{BATTERYSAVER}", batterySaverStatus ? "ON" : "OFF");
            }

            if (value.contains("{MUSICACTIVE}")) {
                boolean musicStatus = AudioUtils.isMusicActive();
                newValue = newValue.replace("{MUSICACTIVE}", musicStatus ? "ON" : "OFF");
            }

            if (value.contains("{NFC}")) {
                boolean nfcStatus = BatteryInfo.isNfcEnabled();
                newValue = newValue.replace("{NFC}", nfcStatus ? "ON" : "OFF");
            }

            if (value.contains("{NFCBEAM}")) {
                boolean nfcBeamStatus = BatteryInfo.isNfcBeamEnabled();
                newValue = newValue.replace("{NFCBEAM}", nfcBeamStatus ? "ON" : "OFF");
            }

            if (value.contains("{WIFISTR}")) {
                int wifiStrength = DeviceConnectivityHelper.getWifiSignalStrength();
                newValue = newValue.replace("{WIFISTR}", String.valueOf(wifiStrength));
            }

            if (value.contains("{WIFIDBM}")) {
                int wifiDBM = DeviceConnectivityHelper.getWifiDbm();
                newValue = newValue.replace("{WIFIDBM}", String.valueOf(wifiDBM));
            }

            if (value.contains("{CELLTYPE}")) {
                String cellType = DeviceConnectivityHelper.getCellType();
                newValue = newValue.replace("{CELLTYPE}", cellType);
            }

            if (value.contains("{CELLDBM}")) {

                // Below API level 18 the helper is never called, and the token always becomes
                // "UNKNOWN".
                if (Build.VERSION.SDK_INT >= 18) {
                    int cellDBM = DeviceConnectivityHelper.getCellDbm();
                    newValue = newValue.replace("{CELLDBM}", String.valueOf(cellDBM));
                } else {
                    newValue = newValue.replace("{CELLDBM}", "UNKNOWN");
                }
            }

            // Device tokens are expanded before user variables. A user variable's value that
            // contains "{DATE}" therefore stays literal, but device output that contains "{VAR_x}"
            // is still replaced by the user pass.
            return replaceUserVariables(newValue);
        } catch (Exception e) {
            // Any exception stops the chain and returns newValue as it stands: tokens already
            // handled are replaced, later ones stay literal, and no user variables are
            // substituted.
            WDCore.logException(e);
        }

        return newValue;
    }

    private String replaceUserVariables(String value) {
        // Null in gives null out.
        if (value == null) {
            return null;
        }

        // Entries are applied in list order, and each entry scans text already changed by earlier
        // ones. With A = "{VAR_B}" and B = "x", "{VAR_A}" becomes "x" only if A comes before B;
        // otherwise the result is "{VAR_B}".
        for (HashMap<String, String> item : CoreSettings.getInstance().getUserVariables()) {
            // An entry with no NAME builds the token "{VAR_null}" through string concatenation.
            String varName = "{VAR_" + item.get("NAME") + "}";
            String varValue = item.get("VALUE");

            if (value.contains(varName)) {
                // replace() substitutes every occurrence, so a variable used twice is expanded
                // twice.
                value = value.replace(varName, varValue);
            }
        }

        return value;
    }
}
