package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.AppLauncher;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.DeviceConnectivityHelper;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.ScreenSettings;
import java.util.List;
import java.util.Random;

/**
 * Each action method takes its parameter as one string and returns a confirm message, where ""
 * means nothing was done. Each condition method reports only through setEnabled and always returns
 * "". Conditions with pipe-separated fields call setEnabled only when the field count is exact. A
 * wrong count, or any exception, leaves the earlier state as it was.
 */
public class LaunchActivity extends Activity {

    /* ### Private methods ### */

    /**
     * Function to set screen brightness level
     *
     * @param param Brightness level
     * @return Confirm message
     */

    private String setBrightness(String param) {
        String str_return = "";
        int brightness = -1;

        try {
            brightness = Integer.valueOf(param);
        } catch (Exception e) {
            /* ignore */
        }

        // A non-numeric parameter leaves -1, which fails the range check, so nothing changes and
        // "" is returned. The upper bound comes from ScreenSettings rather than a fixed number.
        if (brightness >= 0 && brightness <= ScreenSettings.getMaxBrightness()) {
            // Manual mode is set before the level on every accepted value, so any level given here
            // turns automatic brightness off.
            ScreenSettings.setManualBrightnessMode();
            ScreenSettings.setBrightness(brightness);
            str_return = getString(R.string.exe_task_brightness_level) + " " + param;
        }

        return str_return;
    }

    /**
     * Function to set screen timeout
     *
     * @param param Timeout in ms
     * @return Confirm message
     */

    private String setDisplayTimeout(String param) {
        String str_return = "";
        int timeout = -1;

        try {
            timeout = Integer.valueOf(param);
        } catch (Exception e) {
            /* ignore */
        }

        // The allowed range is 0 to 1800000 ms (30 minutes). Any value in range is applied, but
        // only the seven listed ones produce a message. For example, 45000 changes the timeout and
        // still returns "".
        if (timeout >= 0 && timeout <= 1800000) {
            ScreenSettings.setScreenTimeout(timeout);

            switch (timeout) {
                case 15000:
                    str_return = getString(R.string.exe_task_display_timeout) + " "
                            + getString(R.string.exe_task_display_timeout_15s);
                    break;
                case 30000:
                    str_return = getString(R.string.exe_task_display_timeout) + " "
                            + getString(R.string.exe_task_display_timeout_30s);
                    break;
                case 60000:
                    str_return = getString(R.string.exe_task_display_timeout) + " "
                            + getString(R.string.exe_task_display_timeout_1m);
                    break;
                case 120000:
                    str_return = getString(R.string.exe_task_display_timeout) + " "
                            + getString(R.string.exe_task_display_timeout_2m);
                    break;
                case 300000:
                    str_return = getString(R.string.exe_task_display_timeout) + " "
                            + getString(R.string.exe_task_display_timeout_5m);
                    break;
                case 600000:
                    str_return = getString(R.string.exe_task_display_timeout) + " "
                            + getString(R.string.exe_task_display_timeout_10m);
                    break;
                case 1800000:
                    str_return = getString(R.string.exe_task_display_timeout) + " "
                            + getString(R.string.exe_task_display_timeout_30m);
                    break;
            }
        }

        return str_return;
    }

    /**
     * Function to set screen auto rotate
     *
     * @param param Auto rotate state (OFF, ON, TOGGLE)
     * @return Confirm message
     */

    private String setAutoRotate(String param) {
        String str_return = "";

        // OFF
        if (param.equals("0")) {
            ScreenSettings.setAutoRotate(false);
            str_return = getString(R.string.exe_task_auto_rotate_off);
        }

        // ON
        if (param.equals("1")) {
            ScreenSettings.setAutoRotate(true);
            str_return = getString(R.string.exe_task_auto_rotate_on);
        }

        // TOGGLE
        if (param.equals("2")) {
            if (ScreenSettings.isAutoRotate()) {
                ScreenSettings.setAutoRotate(false);
            } else {
                ScreenSettings.setAutoRotate(true);
            }
            str_return = getString(R.string.exe_task_auto_rotate_toggle);
        }

        return str_return;
    }

    /**
     * Function to set screen notification light
     *
     * @param param Notification light state (OFF, ON, TOGGLE)
     * @return Confirm message
     */

    private String setNotificationLight(String param) {
        String str_return = "";

        // OFF
        if (param.equals("0")) {
            ScreenSettings.setNotificationLight(false);
            str_return = getString(R.string.exe_task_notification_light_off);
        }

        // ON
        if (param.equals("1")) {
            ScreenSettings.setNotificationLight(true);
            str_return = getString(R.string.exe_task_notification_light_on);
        }

        // TOGGLE
        if (param.equals("2")) {
            if (ScreenSettings.isNotificationLightOn()) {
                ScreenSettings.setNotificationLight(false);
            } else {
                ScreenSettings.setNotificationLight(true);
            }
            str_return = getString(R.string.exe_task_notification_light_toggle);
        }

        return str_return;
    }

    /**
     * Function to launch an application
     *
     * @param param Application to launch
     * @return Confirm message
     */

    private String launchApp(String param) {
        // The message is returned whatever launchApp does, because no result is checked.
        AppLauncher.launchApp(param);
        return getString(R.string.exe_task_launch_app);
    }

    /**
     * Function to uninstall an application
     *
     * @param param Application identifier (e.g a package name)
     * @return Confirm message
     */

    private String uninstallApp(String param) {
        String str_return;

        // On failure an error dialog is shown and an "ignored" message is returned, so the caller
        // always gets non-empty text.
        if (AppUtils.uninstallPackage(param)) {
            str_return = getString(R.string.exe_task_uninstall_app);
        } else {
            DialogUtils.showErrorDialog(this,
                    getString(R.string.exe_task_uninstall_app_error));
            str_return = getString(R.string.exe_task_uninstall_app_ignored);
        }

        return str_return;
    }

    /**
     * Holds the most recent engine. Each speak call replaces it.
     */
    private TextToSpeech tts;

    /**
     * Function to speak text
     *
     * @param param Text
     * @return Confirm message
     */

    private String speakText(final String param) {
        final String str_return;

        // Variables are replaced once, before the engine starts, so the spoken text reflects their
        // values at call time.
        final String str_to_speak = replaceDeviceVariables(param);

        // The listener calls speak on the field rather than on a local, because a local cannot be
        // referenced inside the expression that initialises it. The confirmation below is returned
        // without waiting for onInit, so it is returned even when the engine fails to start.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    try {
                        // QUEUE_FLUSH drops anything already queued on this engine. Exceptions
                        // from speak are swallowed, so failures after init are silent.
                        tts.speak(str_to_speak, TextToSpeech.QUEUE_FLUSH, null);
                    } catch (Exception e) {
                        /* nothing to do */
                    }
                }
            }
        });

        str_return = getString(R.string.exe_task_tts);

        return str_return;
    }

    /**
     * Function to speak a file content
     *
     * @param param Filename
     * @return Confirm message
     */

    private String speakFile(final String param) {
        final String str_return;

        // A missing file, and null or empty content, both show an error dialog and return the
        // "ignored" message. Speech starts only for non-empty text.
        if (!FileUtils.fileExists(param)) {
            DialogUtils.showErrorDialog(this,
                    getString(R.string.exe_task_file2tts_err_file_not_found));
            str_return = getString(R.string.exe_task_file2tts_ignored);
        } else {
            final String text_to_speak = FileUtils.readTextFile(param);
            if (!(text_to_speak == null || text_to_speak.isEmpty())) {
                tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status != TextToSpeech.ERROR) {
                            try {
                                tts.speak(text_to_speak, TextToSpeech.QUEUE_FLUSH, null);
                            } catch (Exception e) {
                                /* nothing to do */
                            }
                        }
                    }
                });

                str_return = getString(R.string.exe_task_file2tts);

            } else {
                DialogUtils.showErrorDialog(this,
                        getString(R.string.exe_task_file2tts_err_loading_file));
                str_return = getString(R.string.exe_task_file2tts_ignored);
            }
        }

        return str_return;
    }


    /**
     * Function to Roll Dice
     *
     * @param param Parameter
     * @return Confirm message
     */

    private String rollDice(String param) {
        String str_return = "";

        final String substring_requested = "d";
        // The parameter must have at least two characters, as in "3d6". Because index 1 must be
        // 'd', the roll count is limited to a single digit.
        final String substring = param.substring(1, 2);

        if (substring.equals(substring_requested)) {
            /* split to extract number of launch and dice */
            String[] params = param.split("d");
            try {
                int number_of_launch = Integer.valueOf(params[0]);
                int dice = Integer.valueOf(params[1]);

                String str_result = "";
                // A count of 0 leaves str_result empty, so the substring below throws and the
                // method returns "". A die with 0 faces makes nextInt throw the same way. Extra
                // "d" segments, as in "2d6d4", are ignored.
                for (int i = 0; i < number_of_launch; i++) {
                    Random rnd = new Random();
                    // nextInt(dice) yields 0 to dice-1, so adding 1 gives 1 to dice. For "3d6"
                    // that is three rolls, each from 1 to 6.
                    int result = 1 + rnd.nextInt(dice);
                    str_result = str_result + getString(R.string.exe_task_rollnumber) + String.valueOf(i + 1) + " : " + String.valueOf(result) + "\n";
                }

                // Drops the trailing newline after the last roll line.
                str_result = str_result.substring(0, str_result.length() - 1);

                Intent myIntent = new Intent(this, DialogActivity.class);
                myIntent.putExtra("DialogIcon", R.drawable.icon_roll_dice);
                myIntent.putExtra("DialogTitle", getString(R.string.exe_task_rolldice_title));
                myIntent.putExtra("DialogMessage", str_result);
                startActivityForResult(myIntent, 1);

                str_return = getString(R.string.exe_task_rolldice);
            } catch (Exception e) {
                /* ignore */
            }
        }

        return str_return;
    }


    /**
     * Function to show a dialog
     *
     * @param param Parameter
     * @return Confirm message
     */

    private String showDialog(String param) {
        String title = "";
        String message = param;

        // "[Title]Body" becomes the title "Title" and the message "Body", split at the first "]".
        // Text that starts with "[" but has no "]" is shown whole, with an empty title.
        if ((param.startsWith("[")) && param.contains("]")) {
            title = param.substring(1, param.indexOf("]"));
            message = param.substring(param.indexOf("]") + 1);
        }

        Intent myIntent = new Intent(this, DialogActivity.class);
        myIntent.putExtra("DialogTitle", replaceDeviceVariables(title));
        myIntent.putExtra("DialogMessage", replaceDeviceVariables(message));
        startActivityForResult(myIntent, 1);

        return getString(R.string.exe_task_dialog);
    }

    /**
     * Condition to control if an application is installed or not
     *
     * @param param Condition parameters (Application identifier and condition)
     * @return Empty string
     */

    private String conditionAppState(String param) {
        try {
            // split takes a regular expression, so the pipe is escaped. Trailing empty fields are
            // dropped, so "pkg|" yields one field and no state is set.
            String[] params = param.split("\\|");
            if (params.length == 2) {
                String relative_path = params[0];
                String condi = params[1];

                /* check if application is installed or not */
                boolean bool = AppUtils.isPackageInstalled(relative_path);
                // A flag of "1" requires the app to be installed; any other value requires it to
                // be absent. setEnabled(true) is reached only when the actual state agrees with
                // the flag.
                if (bool && !condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                if (!bool && condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                setEnabled(true);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if a file exists or not
     *
     * @param param Condition parameters (Filename and condition)
     * @return Empty string
     */

    private String conditionFileExists(String param) {
        try {
            String[] params = param.split("\\|");

            if (params.length == 2) {
                String filename = params[0];
                String condi = params[1];

                /* check if file exist or not */
                boolean bool = FileUtils.fileExists(filename);
                if (bool && !condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                if (!bool && condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                setEnabled(true);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if a specified text is contained in a specified text file
     *
     * @param param Condition parameters (Filename, word to check, case sensitivity and condition)
     * @return Empty string
     */

    private String conditionFileContent(String param) {
        try {
            String[] params = param.split("\\|");

            if (params.length == 4) {
                String filename = params[0];
                String word = replaceDeviceVariables(params[1]);
                // Matching is case-sensitive only when the third field is exactly "1".
                boolean matchcase = params[2].equals("1");
                String condi = params[3];

                /* If file doesn't exist, show error dialog message */
                if (!FileUtils.fileExists(filename)) {
                    DialogUtils.showErrorDialog(this,
                            getString(R.string.exe_task_cond_file_content_err_file_not_found));
                    return "";
                }

                /* Check if text is contained in file */
                boolean text_found = FileUtils.fileContainsText(filename, word, matchcase);
                if (text_found && !condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                if (!text_found && condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                setEnabled(true);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if a variable is equal to a value
     *
     * @param param Condition parameters (Variable, value and condition)
     * @return Empty string
     */

    private String conditionVarEquals(String param) {
        try {
            String[] params = param.split("\\|");

            if (params.length == 3) {
                // Values are compared as strings after replacement, so "1" and "1.0" are not
                // equal.
                String var = replaceDeviceVariables(params[0]);
                String value = replaceDeviceVariables(params[1]);
                String condi = params[2];

                /* Check if var and value are equal */
                boolean equal = var.equals(value);
                if (equal && !condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                if (!equal && condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                setEnabled(true);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if an application is running or not
     *
     * @param param Condition parameters (Application identifier and condition)
     * @return Empty string
     */

    private String conditionAppInList(String param) {
        try {

            String[] params = param.split("\\|");
            if (params.length == 2) {
                String package_name = params[0];
                String condi = params[1];

                boolean bool;
                // From API 20 on, the running package list is used. Older releases look up a
                // process id, where -1 means not found.
                if (Build.VERSION.SDK_INT > 19) {
                    /* new method to get running process */
                    List<String> runningApps = AppUtils.getRunningPackageNames();
                    bool = runningApps.contains(package_name);

                } else {
                    int res = AppUtils.getProcessPid(package_name);
                    bool = (res != -1);
                }

                if (bool && !condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                if (!bool && condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                setEnabled(true);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if hotspot is on or off
     *
     * @param param Condition parameters (On, Off)
     * @return Empty string
     */

    private String conditionStateFirst(String param) {
        try {
            // The first character of the two-character string is the expected state and the second
            // is the check flag. With the flag "1", the task is enabled when the hotspot state
            // matches the expected state. With "0" the test is inverted and the task is enabled
            // only when they differ. For example, with the hotspot on, "11" enables and "10"
            // disables. A result that is not exactly two characters leaves setEnabled uncalled.
            String binaryvalues = Conversions.padToWidth(Conversions.toBinary(param), 2);

            if (binaryvalues.length() == 2) {
                String csecond_value = binaryvalues.substring(0, 1);
                String hotspot_checked = binaryvalues.substring(1, 2);

                boolean state = DeviceConnectivityHelper.isHotspotEnabled();

                if (hotspot_checked.equals("1")) {
                    /* Check if states match */
                    if (state && csecond_value.equals("1")) {
                        setEnabled(true);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state && csecond_value.equals("1")) {
                        setEnabled(false);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if mobile data is on or off
     *
     * @param param Condition parameters (On, Off)
     * @return Empty string
     */

    private String conditionStateSecond(String param) {
        try {
            // Same two-character layout and rule as conditionStateFirst; only the device state
            // read differs.
            String binaryvalues = Conversions.padToWidth(Conversions.toBinary(param), 2);

            if (binaryvalues.length() == 2) {
                String csecond_value = binaryvalues.substring(0, 1);
                String mobiledata_checked = binaryvalues.substring(1, 2);

                boolean state;

                // From API 21 on, isDataEnabled is used; older releases use isMobileDataEnabled.
                if (Build.VERSION.SDK_INT >= 21) {
                    state = DeviceConnectivityHelper.isDataEnabled();
                } else {
                    state = DeviceConnectivityHelper.isMobileDataEnabled();
                }

                if (mobiledata_checked.equals("1")) {
                    /* Check if states match */
                    if (state && csecond_value.equals("1")) {
                        setEnabled(true);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state && csecond_value.equals("1")) {
                        setEnabled(false);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if phone is charging or not
     *
     * @param param Condition parameters
     * @return Empty string
     */

    private String conditionStateThird(String param) {
        try {
            // Same two-character layout and rule as conditionStateFirst, applied to the charging
            // state.
            String binaryvalues = Conversions.padToWidth(Conversions.toBinary(param), 2);
            if (binaryvalues.length() == 2) {
                String csecond_value = binaryvalues.substring(0, 1);
                String charging_checked = binaryvalues.substring(1, 2);
                boolean state = BatteryInfo.isCharging();

                if (charging_checked.equals("1")) {
                    /* Check if states match */
                    if (state && csecond_value.equals("1")) {
                        setEnabled(true);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state && csecond_value.equals("1")) {
                        setEnabled(false);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if auto-brightness is enabled or not
     *
     * @param param Condition parameters (On, Off)
     * @return Empty string
     */

    private String conditionStateFourth(String param) {
        try {
            // Same two-character layout and rule as conditionStateFirst, applied to the
            // auto-brightness mode.
            String binaryvalues = Conversions.padToWidth(Conversions.toBinary(param), 2);

            if (binaryvalues.length() == 2) {
                String csecond_value = binaryvalues.substring(0, 1);
                String auto_brightness_checked = binaryvalues.substring(1, 2);
                boolean state = ScreenSettings.isAutoBrightnessMode();

                if (auto_brightness_checked.equals("1")) {
                    /* Check if states match */
                    if (state && csecond_value.equals("1")) {
                        setEnabled(true);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state && csecond_value.equals("1")) {
                        setEnabled(false);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if auto-rotate is enabled or not
     *
     * @param param Condition parameters (On, Off)
     * @return Empty string
     */

    private String conditionAutoRotate(String param) {
        try {
            // Same two-character layout and rule as conditionStateFirst, applied to the
            // auto-rotate state.
            String binaryvalues = Conversions.padToWidth(Conversions.toBinary(param), 2);

            if (binaryvalues.length() == 2) {
                String csecond_value = binaryvalues.substring(0, 1);
                String auto_rotate_checked = binaryvalues.substring(1, 2);
                boolean state = ScreenSettings.isAutoRotate();

                if (auto_rotate_checked.equals("1")) {
                    /* Check if states match */
                    if (state && csecond_value.equals("1")) {
                        setEnabled(true);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state && csecond_value.equals("1")) {
                        setEnabled(false);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if notification light is enabled or not
     *
     * @param param Condition parameters (On, Off)
     * @return Empty string
     */

    private String conditionNotificationLight(String param) {
        try {
            // Same two-character layout and rule as conditionStateFirst, applied to the
            // notification light.
            String binaryvalues = Conversions.padToWidth(Conversions.toBinary(param), 2);

            if (binaryvalues.length() == 2) {
                String csecond_value = binaryvalues.substring(0, 1);
                String auto_rotate_checked = binaryvalues.substring(1, 2);
                boolean state = ScreenSettings.isNotificationLightOn();

                if (auto_rotate_checked.equals("1")) {
                    /* Check if states match */
                    if (state && csecond_value.equals("1")) {
                        setEnabled(true);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state && csecond_value.equals("1")) {
                        setEnabled(false);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if phone is USB powered
     *
     * @param param Condition parameters (On, Off)
     * @return Empty string
     */

    private String conditionStateSixth(String param) {
        try {
            // Same two-character layout and rule as conditionStateFirst, applied to USB power.
            String binaryvalues = Conversions.padToWidth(Conversions.toBinary(param), 2);

            if (binaryvalues.length() == 2) {
                String csecond_value = binaryvalues.substring(0, 1);
                String usbcaable_on_checked = binaryvalues.substring(1, 2);
                boolean state = BatteryInfo.isUsbPowered();

                if (usbcaable_on_checked.equals("1")) {
                    /* Check if states match */
                    if (state && csecond_value.equals("1")) {
                        setEnabled(true);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state && csecond_value.equals("1")) {
                        setEnabled(false);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control battery level
     *
     * @param param Condition parameters (Comparison mode, battery level and condition)
     * @return Empty string
     */

    private String conditionBatteryPercent(String param) {
        try {
            String[] params = param.split("\\|");

            if (params.length == 3) {
                boolean normal = params[0].equals("0");
                // A non-numeric level throws, is caught below, and leaves setEnabled uncalled.
                int batterypercent = Integer.valueOf(params[1]);
                String condi = params[2];

                // The level is scaled by 100 and rounded, so 0.456 becomes 46. Mode "0" means
                // lower than and anything else means greater than. Equality never matches, so 46
                // against 46 fails in both modes.
                int batteryLevel = Math.round(BatteryInfo.getBatteryLevel() * 100);

                /* Check if battery level matches condition ("0" means lower than) */
                boolean batteryLevelMatched =
                        (!normal && batteryLevel > batterypercent) ||
                                (normal && batteryLevel < batterypercent);

                if (batteryLevelMatched && !condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                if (!batteryLevelMatched && condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                setEnabled(true);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control battery temperature
     *
     * @param param Condition parameters (Comparison mode, battery temperature and condition)
     * @return Empty string
     */

    private String conditionSensorValue(String param) {
        try {
            String[] params = param.split("\\|");

            if (params.length == 3) {
                boolean normal = params[0].equals("0");
                int sensorVal = Integer.valueOf(params[1]);
                String condi = params[2];

                // The float temperature is compared with a whole-number threshold using strict
                // less-than or greater-than, so an equal value never matches.
                float batteryTemp = BatteryInfo.getBatteryTemperature();

                /* Check if battery temperature matches condition ("0" means lower than) */
                boolean batteryTempMatched =
                        (!normal && batteryTemp > sensorVal) ||
                                (normal && batteryTemp < sensorVal);

                if (batteryTempMatched && !condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                if (!batteryTempMatched && condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                setEnabled(true);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control screen brightness level
     *
     * @param param Condition parameters (Comparison mode, screen brightness level and condition)
     * @return Empty string
     */

    private String conditionBrightnessLevel(String param) {
        try {
            String[] params = param.split("\\|");

            if (params.length == 3) {
                boolean normal = params[0].equals("0");
                int brightnesslevelval = Integer.valueOf(params[1]);
                String condi = params[2];

                // Strict comparison, as for battery level, so a brightness equal to the threshold
                // never matches.
                int brightness = ScreenSettings.getBrightness();

                /* Check if brightness matches condition ("0" means lower than) */
                boolean brightnessMatched =
                        (!normal && brightness > brightnesslevelval) ||
                                (normal && brightness < brightnesslevelval);

                if (brightnessMatched && !condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                if (!brightnessMatched && condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                setEnabled(true);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control ringer mode
     *
     * @param param Condition parameters (Ringer mode and condition)
     * @return Empty string
     */

    private String conditionOrientation(String param) {
        try {
            String[] params = param.split("\\|");
            if (params.length == 2) {
                String profile_valuetocompare = params[0];
                String condi = params[1];

                /* Check if audio mode is enabled or not */
                int audiomode = AudioUtils.getRingerState();

                boolean audioModeEnabled = false;
                // Selectors "0", "1" and "2" match ringer states 1, 2 and 3. Any other selector
                // never matches, so with flag "1" the task is disabled.
                if (profile_valuetocompare.equals("0")) {
                    if (audiomode == 1) {
                        audioModeEnabled = true;
                    }
                }

                if (profile_valuetocompare.equals("1")) {
                    if (audiomode == 2) {
                        audioModeEnabled = true;
                    }
                }

                if (profile_valuetocompare.equals("2")) {
                    if (audiomode == 3) {
                        audioModeEnabled = true;
                    }
                }

                if (audioModeEnabled && !condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                if (!audioModeEnabled && condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                setEnabled(true);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if a network is known or not
     *
     * @param param Condition parameters (Network name, Condition)
     * @return Empty string
     */

    private String conditionNetworkKnown(String param) {
        try {
            String[] params = param.split("\\|");
            if (params.length == 2) {
                String network = replaceDeviceVariables(params[0]);
                String condi = params[1];

                /* Check if network is known or not */
                boolean networkIsKnown = !((network.equals(params[0])) || (network.equals("UNKNOWN")));

                if (networkIsKnown && !condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                if (!networkIsKnown && condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                setEnabled(true);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if a variable matches a specified value
     *
     * @param param Condition parameters (Variable, value, operator and condition)
     * @return Empty string
     */

    private String conditionVarCompare(String param) {
        try {
            String[] params = param.split("\\|");
            if (params.length == 4) {
                String var = replaceDeviceVariables(params[0]);
                String value = replaceDeviceVariables(params[1]);
                String operator = params[2];
                String condi = params[3];

                /* Check if variable and value matches regarding the operator */
                float valFloat;
                float varFloat;
                try {
                    // Both sides are parsed as floats, so "1" and "1.0" compare equal here, unlike
                    // conditionVarEquals, which compares the replaced strings. A parse failure
                    // shows an error dialog and disables the task, whereas most other conditions
                    // leave the state untouched on bad input.
                    varFloat = Float.valueOf(var);
                    valFloat = Float.valueOf(value);
                } catch (Exception e) {
                    DialogUtils.showErrorDialog(this,
                            getString(R.string.exe_task_cond_if_var_range_convert_error));
                    setEnabled(false);
                    return "";
                }

                boolean matched;
                // Operator "0" means less than, "1" equal and "2" greater than. Equality is an
                // exact float comparison.
                if ("0".equals(operator)) {
                    matched = varFloat < valFloat;
                } else if ("1".equals(operator)) {
                    matched = varFloat == valFloat;
                } else if ("2".equals(operator)) {
                    matched = varFloat > valFloat;
                } else {
                    //Invalid operator, disabling by default
                    setEnabled(false);
                    return "";
                }

                // With flag "1" the task stays enabled only when matched; with any other flag,
                // only when not matched.
                if (matched && !condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                if (!matched && condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                setEnabled(true);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control if a file exists
     *
     * @param param Condition parameters (Filename and condition)
     * @return Empty string
     */

    private String conditionFileExistsCheck(String param) {
        try {
            String[] params = param.split("\\|");
            if (params.length == 2) {
                String filename = params[0];
                String condi = params[1];

                /* check if file exist or not */

                boolean fileExists = FileUtils.fileExists(filename);
                if (fileExists && !condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                if (!fileExists && condi.equals("1")) {
                    setEnabled(false);
                    return "";
                }
                setEnabled(true);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Function to set adaptive screen brightness level
     *
     * @param param Adaptive Brightness level
     * @return Confirm message
     */

    private String setAdaptiveBrightness(String param) {
        String str_return = "";
        int brightness = -1;

        try {
            brightness = Integer.valueOf(param);
        } catch (Exception e) {
            /* ignore */
        }

        // Uses the same parse and range rule as setBrightness, but switches to automatic mode
        // before writing the level.
        if (brightness >= 0 && brightness <= ScreenSettings.getMaxBrightness()) {
            ScreenSettings.setAutoBrightnessMode();
            ScreenSettings.setAutoBrightness(brightness);
            str_return = getString(R.string.exe_task_adaptive_brightness_level) + " " + param;
        }

        return str_return;
    }

    /**
     * Condition to control battery saver mode
     *
     * @param param Condition parameters
     * @return Empty string
     */

    private String conditionStateSeventh(String param) {
        try {
            // Same two-character layout and rule as conditionStateFirst, applied to battery saver.
            String binaryvalues = Conversions.padToWidth(Conversions.toBinary(param), 2);
            if (binaryvalues.length() == 2) {
                String csecond_value = binaryvalues.substring(0, 1);
                String bsaver_mode_checked = binaryvalues.substring(1, 2);
                boolean state = BatteryInfo.isSaverOn();

                if (bsaver_mode_checked.equals("1")) {
                    /* Check if states match */
                    if (state && csecond_value.equals("1")) {
                        setEnabled(true);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state && csecond_value.equals("1")) {
                        setEnabled(false);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }

    /**
     * Condition to control airplane mode
     *
     * @param param Condition parameters
     * @return Empty string
     */

    private String conditionStateEighth(String param) {
        try {
            // Same two-character layout and rule as conditionStateFirst, applied to airplane mode.
            String binaryvalues = Conversions.padToWidth(Conversions.toBinary(param), 2);
            if (binaryvalues.length() == 2) {
                String csecond_value = binaryvalues.substring(0, 1);
                String airplane_mode_checked = binaryvalues.substring(1, 2);
                boolean state = DeviceConnectivityHelper.isAirplaneModeOn();

                if (airplane_mode_checked.equals("1")) {
                    /* Check if states match */
                    if (state && csecond_value.equals("1")) {
                        setEnabled(true);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state && csecond_value.equals("1")) {
                        setEnabled(false);
                    } else if (!state && csecond_value.equals("0")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            /* ignore */
        }

        return "";
    }
}
