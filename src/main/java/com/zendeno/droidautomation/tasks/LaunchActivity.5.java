package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.commons.BaseLauncher;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.DeviceConnectivityHelper;
import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.HashUtils;
import com.zendeno.libs.commons.MicServiceController;
import com.zendeno.libs.commons.NetworkUtils;
import com.zendeno.libs.commons.PhoneUtils;
import com.zendeno.libs.commons.SensorReader;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.permission.mapping.TaskType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;

/**
 * Runs a list of task maps in order and builds errorText and counter from their results. Tasks
 * behind an asynchronous condition are deferred until the handler receives that condition's hash.
 */
public class LaunchActivity extends Activity {

    protected SensorReader executionTimer;
    protected SharedPreferences prefs;
    protected String errorText = "";
    protected int counter = 0;
    protected String pendingInput = "";
    protected boolean countExecutedTasks = true;
    protected String inputValue = null;
    protected boolean busy = false;
    protected String currentVar = null;
    protected String currentTask = null;
    /**
     * Maps a request hash to deferred {itemTask, resolvedValue} pairs, which are run once that
     * request ends.
     */
    protected HashMap<String, ArrayList<String[]>> pendingTasks = new HashMap<>();

    /**
     * Bound to the main looper so worker threads can hand finished conditions back to the UI
     * thread.
     */
    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what == 1 and a non-null obj are handled. obj must be the String
            // hash posted by httpGetCondition.
            if (msg != null && msg.obj != null && msg.what == 1) {
                String taskHash = (String) msg.obj;
                processPendingTasks(taskHash);
            }
        }
    };

    /**
     * Always returns "", so condition checks are never added to errorText or counted. A
     * non-numeric target or a wrong part count leaves the state unchanged.
     */
    private String checkCondition(String taskParams, int soundType) {
        try {
            // The pipe is escaped because split takes a regex. split also drops trailing empty
            // fields, so "a|b|" yields two parts and fails the length check.
            String[] params = taskParams.split("\\|");
            if (params.length == 3) {
                // "0" : teste un volume inferieur, sinon un volume superieur
                boolean removePositiveSign = params[0].equals("0");
                int volumeToCompare = Integer.valueOf(params[1]);
                String invertCondition = params[2];
                int currentVolume;
                // Any soundType outside 1..7 compares against a volume of 0.
                switch (soundType) {
                    case 1:
                        currentVolume = AudioUtils.getVolume(2);
                        break;
                    case 2:
                        currentVolume = AudioUtils.getVolume(3);
                        break;
                    case 3:
                        currentVolume = AudioUtils.getVolume(4);
                        break;
                    case 4:
                        currentVolume = AudioUtils.getVolume(1);
                        break;
                    case 5:
                        currentVolume = AudioUtils.getVolume(5);
                        break;
                    case 6:
                        currentVolume = AudioUtils.getVolume(8);
                        break;
                    case 7:
                        currentVolume = AudioUtils.getVolume(0);
                        break;
                    default:
                        currentVolume = 0;
                        break;
                }
                // invert is set only on a strict comparison. With mode "0" it needs current <
                // target; with any other mode it needs current > target. Equal volumes never set
                // it. Example: mode "1", target 5, current 7 gives invert = true.
                boolean invert = currentVolume > volumeToCompare && !removePositiveSign;
                if (currentVolume < volumeToCompare && removePositiveSign) invert = true;
                // setEnabled(false) runs when invert differs from (params[2] == "1"). Continuing
                // the example with params[2] = "0", the result is setEnabled(false).
                if (invert ? !invertCondition.equals("1") : invertCondition.equals("1")) {
                    setEnabled(false);
                } else {
                    setEnabled(true);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    private void executeTaskList(ArrayList<HashMap<String, String>> tasks) {
        if (tasks != null) {
            errorText = "";
            counter = 0;

            // A non-null warning aborts the whole list. Nothing runs, and both dialog buttons
            // finish the activity.
            String permissionList = buildPermissionWarning(tasks);

            if (permissionList != null) {
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Wdstyle))
                        .setMessage(permissionList)
                        .setPositiveButton(
                                getString(R.string.perm_default_warning_button_fix),
                                (dialog, which) -> {
                                    Intent localFeaturesIntent = new Intent("com.zendeno.droidautomation.REQUEST_PERMISSIONS");
                                    try {
                                        startActivity(localFeaturesIntent);
                                    } catch (Exception e) {
                                    }
                                    finish();
                                })
                        .setNegativeButton(
                                getString(R.string.perm_default_warning_button_close),
                                (dialogInterface, i) -> finish())
                        .setIcon(R.drawable.police_icon)
                        .setCancelable(false)
                        .setTitle(getString(R.string.perm_default_title))
                        .show();
                // Returning here skips the closing finish check, so the activity stays open until
                // a dialog button is pressed. setCancelable(false) means only the buttons can
                // dismiss it.
                return;
            }

            currentVar = null;
            currentTask = null;

            // When non-null, the pending input is written as a bracketed header line at the start
            // of errorText.
            if (pendingInput != null) {
                errorText += "[ " + pendingInput + " ]\n";
            }

            if (prefs != null && prefs.getBoolean("key_show_confirmation_before", false)) {
                String confirmationExecuteMessage = prefs.getString("key_confirmation_execute_message", getString(R.string.confirmation_execute_message_default));
                HashMap<String, String> map = new HashMap<>();
                map.put("requestType", String.valueOf(TaskType.TASK_COND_YES_NO_DIALOG.id));
                map.put("itemTask", confirmationExecuteMessage + "|1");
                map.put("itemHash", HashUtils.generateHash());
                map.put("itemUpdate", String.valueOf(false));
                // Inserted at index 0 so the confirmation runs before every other task. This
                // changes the caller's list.
                tasks.add(0, map);
            }

            // Stocke les taches qui ont besoin d'une variable
            ArrayList<String[]> pendingTasksTmp = new ArrayList<>();

            // Verifie si on a besoin d'utiliser les capteurs et de faire une attente
            if (hasSensorTask(tasks)) {
                // The timer is started before any task runs. It is stopped below only when the
                // activity finishes here.
                executionTimer = new SensorReader();
                executionTimer.start();
                runDelayed(500);
            }

            // Execute la liste des taches
            for (HashMap<String, String> task : tasks) {
                String itemTask = task.get("itemTask");
                String itemTaskExtra = task.get("itemTaskExtra");
                String itemRequestType = task.get("requestType");

                // Test que les donnees necessaires sont la
                if (itemTask == null || itemRequestType == null) {
                    continue;
                }

                // Convertit le type de la tache
                int itemRequestTypeInt = -1;
                try {
                    itemRequestTypeInt = Integer.valueOf(itemRequestType);
                } catch (Exception e) {
                }
                // -1 marks an unparsable type. Both unparsable and unknown types are skipped
                // silently.
                if (itemRequestTypeInt == -1 || !TaskType.isValid(itemRequestTypeInt)) {
                    continue;
                }

                // Recupere la valeur associee a la tache sans executer
                String resolvedValue = resolveTaskValue(itemRequestTypeInt, itemTaskExtra);
                // A null resolved value means the task is skipped, not deferred.
                if (resolvedValue == null) {
                    continue;
                }

                // busy is read again for every task. httpGetCondition sets it synchronously before
                // its worker starts, so every later task in the same list is held back instead of
                // run. The held-back entries store itemTask at index 0 and the resolved value at
                // index 1.
                if (busy) {
                    // Conserve la tache pour l'executer plus tard
                    pendingTasksTmp.add(new String[]{itemTask, resolvedValue});
                } else {
                    // Execute la tache directement
                    String taskResult = executeTask(resolvedValue, itemTask);
                    // Only non-empty results are logged and counted, so tasks that return "" leave
                    // no trace in errorText.
                    if (!taskResult.isEmpty()) {
                        errorText += taskResult + "\n";
                        if (countExecutedTasks) counter++;
                    }
                }
            }

            // Stocke les taches qui requierent une variable
            if (!pendingTasksTmp.isEmpty()) {
                // Deferred tasks are keyed by inputValue as it stands after the loop.
                // httpGetCondition sets this to its request hash, and the handler receives that
                // same hash when the request ends.
                pendingTasks.put(inputValue, pendingTasksTmp);
            }

            // Affiche les resultats si aucune tache n'est en attente
            if (pendingTasks.isEmpty()) showResults();
        }

        // Si aucune tache en attente ferme l'activite
        if (pendingTasks.isEmpty() && !busy) {
            if (executionTimer != null && executionTimer.isRunning()) executionTimer.stop();
            finish();
        }
    }

    private String enableApp(String taskParams) {
        try {
            // The result text is returned whether or not the call throws, so the task is always
            // logged as done.
            AppUtils.enablePackage(taskParams);
        } catch (Exception err) {
        }
        return getString(R.string.exe_task_enable_app);
    }

    private String disableApp(String taskParams) {
        try {
            AppUtils.disablePackage(taskParams);
        } catch (Exception err) {
        }
        return getString(R.string.exe_task_disable_app);
    }

    private String setZenMode(String taskParams) {
        String resultTxt = "";

        // Only "0", "1" and "2" are recognised. Any other value returns "" and is not logged.
        if (taskParams.equals("0")) {
            BatteryInfo.setZenModeAll();
            resultTxt = getString(R.string.exe_task_zen_mode_all);
        }

        if (taskParams.equals("1")) {
            BatteryInfo.setZenModePriority();
            resultTxt = getString(R.string.exe_task_zen_mode_priority);
        }

        if (taskParams.equals("2")) {
            BatteryInfo.setZenModeNone();
            resultTxt = getString(R.string.exe_task_zen_mode_none);
        }

        return resultTxt;
    }

    private String rebootDevice(String taskParams) {
        try {
            BatteryInfo.reboot();
        } catch (Exception e) {
        }
        return getString(R.string.exe_task_reboot_device);
    }

    private String shutdownDevice(String taskParams) {
        try {
            BatteryInfo.shutdown();
        } catch (Exception e) {
        }
        return getString(R.string.exe_task_shutdown_device);
    }

    private String httpGetCondition(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length == 3) {
                // Device variables are replaced in the URL and the expected body, but not in the
                // condition type.
                final String requestURL = replaceDeviceVariables(params[0]);
                final String responseVal = replaceDeviceVariables(params[1]);
                final String typeCondition = params[2];

                final String requestHash = HashUtils.generateHash();
                // Both fields must be set before the thread starts. executeTaskList checks busy
                // right after this method returns, and the hash has to be known before the worker
                // posts it back.
                inputValue = requestHash;
                busy = true;

                DialogUtils.showMessage(this, getString(R.string.exe_task_cond_http_get) + " " + requestURL);
                new Thread(() -> {

                    try {
                        // currentVar and currentTask are read on the worker thread when the
                        // request is made. executeTaskList resets both to null before the loop.
                        HttpResponse resp = NetworkUtils.httpGet(requestURL, currentVar, currentTask);
                        if (resp == null) throw new Exception();
                        // setEnabled(false) runs when the body match differs from type "1". A
                        // matching body with type "0" gives false; a non-matching body with type
                        // "1" also gives false.
                        if (responseVal.equals(NetworkUtils.readResponse(resp)) ? !typeCondition.equals("1") : typeCondition.equals("1")) {
                            setEnabled(false);
                        } else {
                            setEnabled(true);
                        }
                        // The request hash is posted in the success and failure paths alike, so
                        // deferred tasks for this hash are always handed to processPendingTasks.
                        messageHandler.obtainMessage(1, requestHash).sendToTarget();
                    } catch (Exception e) {
                        // A failed request, including a null response, is handled exactly like a
                        // response that does not match. With type "1" the result is
                        // setEnabled(false), otherwise setEnabled(true).
                        DialogUtils.showMessage(this, getString(R.string.exe_task_http_get_error));
                        if (typeCondition.equals("1")) {
                            setEnabled(false);
                        } else {
                            setEnabled(true);
                        }
                        messageHandler.obtainMessage(1, requestHash).sendToTarget();
                    }

                }).start();
            }
        } catch (Exception e) {
        }
        return "";
    }

    private String checkRadioCondition(String taskParams) {
        try {
            byte[] conditionParams = Conversions.toBytes(taskParams);
            String conditionParams2 = Conversions.toBitString(conditionParams, 2);
            // Anything other than a two-character bit string leaves the state unchanged.
            if (conditionParams2.length() == 2) {
                String status = conditionParams2.substring(0, 1);
                String inverted = conditionParams2.substring(1, 2);
                boolean invertCndValue = DeviceConnectivityHelper.isRadioOn();
                // The first bit is the expected state and the second is the inversion flag.
                // setEnabled(false) runs when (radio state equals the expected state) differs from
                // the flag. Example: radio on, status "1", inverted "0" gives false.
                if (inverted.equals("1") ? ((!invertCndValue || !status.equals("1")) && (invertCndValue || !status.equals("0"))) : (invertCndValue && status.equals("1")) || (!invertCndValue && status.equals("0"))) {
                    setEnabled(false);
                } else {
                    setEnabled(true);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    private String checkDataCondition(String taskParams) {
        try {
            byte[] conditionParams = Conversions.toBytes(taskParams);
            String conditionParams2 = Conversions.toBitString(conditionParams, 2);
            if (conditionParams2.length() == 2) {
                String status = conditionParams2.substring(0, 1);
                String inverted = conditionParams2.substring(1, 2);
                boolean invertCndValue = BatteryInfo.isDataEnabled();
                // Same rule as checkRadioCondition, applied to BatteryInfo.isDataEnabled().
                if (inverted.equals("1") ? ((!invertCndValue || !status.equals("1")) && (invertCndValue || !status.equals("0"))) : (invertCndValue && status.equals("1")) || (!invertCndValue && status.equals("0"))) {
                    setEnabled(false);
                } else {
                    setEnabled(true);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    private String checkRingerModeCondition(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length == 2) {
                String ringerMode = params[0];
                String negativ = params[1];
                boolean invertCndValue = ringerMode.equals(BatteryInfo.getRingerMode());
                // setEnabled(false) runs when the ringer-mode match differs from (negativ == "1").
                if (negativ.equals("1") ? !invertCndValue : invertCndValue) {
                    setEnabled(false);
                } else {
                    setEnabled(true);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    private String checkVolumeCondition(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length == 2) {
                String volumeLevel = params[0];
                String negativ = params[1];
                // This is an exact text comparison, so "05" never matches a level of 5.
                boolean invertCndValue = volumeLevel.equals(String.valueOf(BatteryInfo.getVolumeLevel()));
                if (negativ.equals("1") ? !invertCndValue : invertCndValue) {
                    setEnabled(false);
                } else {
                    setEnabled(true);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    private String toggleOpenVpn(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            String appToggleOpenVPN = "net.openvpn.openvpn";
            if (AppUtils.isPackageInstalled(appToggleOpenVPN)) {
                if (params.length == 2) {
                    // "0" connects and any other value disconnects. A wrong part count returns ""
                    // and nothing is logged.
                    if (params[1].equals("0")) {
                        BaseLauncher.openVpn(true, params[0]);
                        return getString(R.string.exe_task_openvpn_connect);
                    } else {
                        BaseLauncher.openVpn(false, params[0]);
                        return getString(R.string.exe_task_openvpn_disconnect);
                    }
                }
            } else {
                DialogUtils.showMessage(this, getString(R.string.exe_task_openvpn_error));
                return getString(R.string.exe_task_openvpn_ignored);
            }
        } catch (Exception e) {
        }
        return "";
    }

    private String shareOnTwitter(String taskParams) {
        try {
            String appToggleTwitter = "com.twitter.android";
            if (!AppUtils.isPackageInstalled(appToggleTwitter)) {
                DialogUtils.showMessage(this, getString(R.string.exe_task_twitter_error));
                return getString(R.string.exe_task_twitter_ignored);
            }
            // The success text is returned even if starting the intent throws.
            BaseLauncher.startIntent(0, Intent.ACTION_SEND, null, null, appToggleTwitter, null, "text/plain", null, Intent.EXTRA_TEXT, replaceDeviceVariables(taskParams), null, null);
        } catch (Exception e) {
        }
        return getString(R.string.exe_task_twitter);
    }

    private String showAppDetails(String packageName) {
        try {
            if (!AppUtils.isPackageInstalled(packageName)) {
                DialogUtils.showMessage(this, getString(R.string.exe_task_show_app_details_error));
                return getString(R.string.exe_task_show_app_details_ignored);
            }
            BaseLauncher.showAppDetails(packageName);
        } catch (Exception e) {
        }
        return getString(R.string.exe_task_show_app_details);
    }

    private String startMicRecording(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            // A wrong part count or a non-numeric duration shows the error dialog and returns "",
            // so nothing is logged.
            if (params.length != 2) throw new Exception();

            String micFileName = replaceDeviceVariables(params[0]) + ".3gp";
            int recTime = Integer.valueOf(params[1]);

            Calendar releaseDate = Calendar.getInstance();
            // recTime is in seconds. The 1000L keeps the product in long; int arithmetic would
            // overflow above 2147483 seconds.
            releaseDate.setTimeInMillis(recTime * 1000L);

            String hours = String.valueOf(releaseDate.get(Calendar.HOUR_OF_DAY) - 1);
            String minutes = String.valueOf(releaseDate.get(Calendar.MINUTE));
            String secondes = String.valueOf(releaseDate.get(Calendar.SECOND));

            // Single-digit fields are zero-padded, for example 5 becomes "05".
            if (hours.length() == 1) hours = "0" + hours;
            if (minutes.length() == 1) minutes = "0" + minutes;
            if (secondes.length() == 1) secondes = "0" + secondes;

            String timeTxt = hours + getString(R.string.exe_task_start_rec_mic_hours) + minutes + getString(R.string.exe_task_start_rec_mic_minutes) + secondes + getString(R.string.exe_task_start_rec_mic_seconds);
            String notifTitle = getString(R.string.exe_task_start_rec_mic_notif_title) + " " + timeTxt;
            String micNotifTicker = notifTitle;
            String micNotifTitle = micFileName;
            int micNotifIcon = R.drawable.ic_notification;
            int micNotifStopIcon = R.drawable.ic_notification_stop;
            String stopString = getString(R.string.exe_task_start_rec_mic_stop_button);
            MicServiceController.startRecording(micFileName, recTime, micNotifIcon, micNotifTicker, micNotifTitle, micNotifStopIcon, stopString);
            return getString(R.string.exe_task_start_rec_mic) + " " + timeTxt;

        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.exe_task_start_rec_mic_error));
        }
        return "";
    }

    private String stopMicRecording(String taskParams) {
        MicServiceController.stopRecording();
        return getString(R.string.exe_task_stop_rec_mic);
    }

    private String endCall(String taskParams) {
        PhoneUtils.endCall();
        return getString(R.string.exe_task_end_call);
    }

    private String showImage(String imageName) {
        if (BaseLauncher.showImage(imageName)) {
            return getString(R.string.exe_task_show_image);
        } else {
            DialogUtils.showMessage(this, getString(R.string.fm_err_file_not_found));
            return getString(R.string.exe_task_show_image_ignored);
        }
    }

    private String createFolder(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length != 2) throw new Exception();

            final String folderName = replaceDeviceVariables(params[0]);
            final String pathName = params[1];

            // The folder is created on a worker thread, so the success text is returned before the
            // outcome is known. Failures surface only through the dialog, and -4 gets its own
            // message.
            new Thread(() -> {
                int ret = FileUtils.createFolder(pathName, folderName);

                if (ret != 1) {
                    String errTxt = getString(R.string.exe_task_folder_create_error);
                    if (ret == -4) {
                        errTxt = getString(R.string.exe_task_folder_create_error_already_exits);
                    }
                    DialogUtils.showMessage(this, errTxt);
                }
            }).start();

        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
        return getString(R.string.exe_task_folder_create);
    }

    private String copyFile(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length != 3) throw new Exception();

            final String sourcePath = params[0];
            final String destPath = params[1];
            final int overwriteMode = Integer.valueOf(params[2]);
            // Only overwrite modes 0, 1 and 2 are accepted. Anything else goes to the generic
            // error dialog.
            if (overwriteMode < 0 || overwriteMode > 2)
                throw new Exception();

            new Thread(() -> {
                int ret = FileUtils.copyFile(sourcePath, destPath, overwriteMode);
                // 1 means success, -2 means the source is missing and -1 means the copy failed.
                // Any other code shows nothing.
                if (ret == 1) return;
                else if (ret == -2) {
                    // L'emplacement source n'a pas été trouvé.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_file_copy_error_source_not_found));
                } else if (ret == -1) {
                    // Erreur pendant la copie du fichier.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_file_copy_error));
                } else {
                    return;
                }
            }).start();

        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
        return getString(R.string.exe_task_file_copy);
    }

    private String copyFolder(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length != 3) throw new Exception();

            final String sourcePath = params[0];
            final String destPath = params[1];
            final int overwriteMode = Integer.valueOf(params[2]);
            if (overwriteMode < 0 || overwriteMode > 2)
                throw new Exception();

            new Thread(() -> {
                int ret = FileUtils.copyFolder(sourcePath, destPath, overwriteMode);
                if (ret == 1) return;
                else if (ret == -2) {
                    // L'emplacement source n'a pas été trouvé.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_folder_copy_error_source_not_found));
                } else if (ret == -1) {
                    // Erreur pendant la copie du dossier.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_folder_copy_error));
                } else {
                    return;
                }
            }).start();

        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
        return getString(R.string.exe_task_folder_copy);
    }

    private String moveFile(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length != 3) throw new Exception();

            final String sourcePath = params[0];
            final String destPath = params[1];
            final int overwriteMode = Integer.valueOf(params[2]);
            if (overwriteMode < 0 || overwriteMode > 2)
                throw new Exception();

            new Thread(() -> {
                int ret = FileUtils.moveFile(sourcePath, destPath, overwriteMode);
                if (ret == 1) return;
                else if (ret == -2) {
                    // L'emplacement source n'a pas été trouvé.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_file_move_error_source_not_found));
                } else if (ret == -1) {
                    // Erreur pendant le deplacement du fichier.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_file_move_error));
                } else {
                    return;
                }
            }).start();

        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
        return getString(R.string.exe_task_file_move);
    }

    private String moveFolder(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length != 3) throw new Exception();

            final String sourcePath = params[0];
            final String destPath = params[1];
            final int overwriteMode = Integer.valueOf(params[2]);
            if (overwriteMode < 0 || overwriteMode > 2)
                throw new Exception();

            new Thread(() -> {
                int ret = FileUtils.moveFolder(sourcePath, destPath, overwriteMode);
                if (ret == 1) return;
                else if (ret == -2) {
                    // L'emplacement source n'a pas été trouvé.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_folder_move_error_source_not_found));
                } else if (ret == -1) {
                    // Erreur pendant le deplacement du dossier.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_folder_move_error));
                } else {
                    return;
                }
            }).start();

        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
        return getString(R.string.exe_task_folder_move);
    }

    private String deleteFile(String taskParams) {
        try {
            new Thread(() -> {
                int ret = FileUtils.deleteFile(taskParams);
                // Unlike the copy and move tasks, every code other than 1 and -2 shows the generic
                // delete error.
                if (ret == 1) return;
                else if (ret == -2) {
                    // L'emplacement source n'a pas été trouvé.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_file_delete_error_source_not_found));
                } else {
                    // Erreur pendant la suppression du fichier.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_file_delete_error));
                }
            }).start();

        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
        return getString(R.string.exe_task_file_delete);
    }

    private String deleteFolder(String taskParams) {
        try {
            new Thread(() -> {
                int ret = FileUtils.deleteFolder(taskParams);
                if (ret == 1) return;
                else if (ret == -2) {
                    // L'emplacement source n'a pas été trouvé.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_folder_delete_error_source_not_found));
                } else {
                    // Erreur pendant la suppression du dossier.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_folder_delete_error));
                }
            }).start();

        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
        return getString(R.string.exe_task_folder_delete);
    }

    private String zipFolder(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length != 3) throw new Exception();

            final String folderToZip = params[0];
            // Only the destination name has device variables replaced. The compression level is
            // passed through as text without checking.
            final String destinationZip = replaceDeviceVariables(params[1]);
            final String compressionLevel = params[2];

            new Thread(() -> {
                int ret = FileUtils.zipFolder(folderToZip, compressionLevel, destinationZip);
                if (ret == 1) return;
                else if (ret == -2) {
                    // L'emplacement source n'a pas été trouvé.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_folder_zip_error_source_not_found));
                } else {
                    // Erreur pendant la compression du dossier.
                    DialogUtils.showMessage(this, getString(R.string.exe_task_folder_zip_error));
                }
            }).start();

        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
        return getString(R.string.exe_task_folder_zip);
    }

    private String toggleFlashlight(String taskParams) {
        String resultTxt = "";

        // Allume le flash
        if (taskParams.equals("1")) {
            // The stored state and the hardware state are set together, so a later toggle on
            // Android M and above reads the right value from CoreSettings.
            CoreSettings.getInstance().setFlashlightState(true);
            BatteryInfo.setFlashlight(true);
            resultTxt = getString(R.string.exe_task_flash_light_on);
        }

        // Eteins le flash
        if (taskParams.equals("0")) {
            CoreSettings.getInstance().setFlashlightState(false);
            BatteryInfo.setFlashlight(false);
            resultTxt = getString(R.string.exe_task_flash_light_off);
        }

        // Mode toggle
        if (taskParams.equals("2")) {
            boolean flashlightEnabled;
            // From Android M the current state is taken from CoreSettings rather than queried from
            // BatteryInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flashlightEnabled = CoreSettings.getInstance().isFlashlightState();
            } else {
                flashlightEnabled = BatteryInfo.isFlashlightOn();
            }

            CoreSettings.getInstance().setFlashlightState(!flashlightEnabled);
            BatteryInfo.setFlashlight(!flashlightEnabled);

            resultTxt = getString(R.string.exe_task_flash_light_toggle);
        }
        return resultTxt;
    }

}
