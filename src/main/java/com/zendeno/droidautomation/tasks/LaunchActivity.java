/*
 * Runs the automation tasks passed in the starting intent and reports what they did.
 * executeTaskList checks permissions, turns each entry's type id into a task key, and hands the
 * key and the parameter string to executeTask, which dispatches to one action or condition method.
 * Conditions, ELSE and END decide whether later tasks run, through countExecutedTasks,
 * conditionDepth and ignoredConditionDepth. A task that must wait for a dialog, a delay or a
 * network answer sets busy and waitId, so the tasks after it are parked in pendingTasks until
 * processPendingTasks resumes them. Once nothing is parked, showResults displays the collected
 * text and the activity finishes.
 */
package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.libs.commons.AlarmScheduler;
import com.zendeno.libs.commons.AppLauncher;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.commons.AutomationProfiles;
import com.zendeno.libs.commons.BaseLauncher;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.ConnectivityUtils;
import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.CoordinateValidator;
import com.zendeno.libs.commons.DateUtils;
import com.zendeno.libs.commons.DeviceConnectivityHelper;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.HashUtils;
import com.zendeno.libs.commons.LocationUtils;
import com.zendeno.libs.commons.MicServiceController;
import com.zendeno.libs.commons.MorseVibrator;
import com.zendeno.libs.commons.NetworkUtils;
import com.zendeno.libs.commons.PermissionHelper;
import com.zendeno.libs.commons.PermissionUtils;
import com.zendeno.libs.commons.PhoneUtils;
import com.zendeno.libs.commons.PrintUtils;
import com.zendeno.libs.commons.ScreenSettings;
import com.zendeno.libs.commons.SensorReader;
import com.zendeno.libs.commons.SystemUtils;
import com.zendeno.libs.commons.TaskerIntent;
import com.zendeno.libs.commons.TimeUtils;
import com.zendeno.libs.commons.ToastUtils;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.core.WDCore;
import com.zendeno.libs.permission.mapping.TaskType;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;

/**
 * onCreate is the one place where a task list is taken in. onNewIntent is empty, so an intent
 * delivered to a running instance is not executed. The other lifecycle overrides only call through
 * to Activity, so no task state is saved or restored if the activity is recreated.
 */
public class LaunchActivity extends Activity {

    // ---------------------------------------------------------------------------------------------
    // Constants & Static members
    // ---------------------------------------------------------------------------------------------

    private static final String NULL_STRING = null;

    // ---------------------------------------------------------------------------------------------
    // Protected/Private members
    // ---------------------------------------------------------------------------------------------

    protected SensorReader executionTimer;
    /**
     * Default shared preferences, assigned in onCreate before any task runs. showResults reads its
     * display settings here, executeTaskList reads the confirmation prompt, the phone-call case
     * reads the call permission switch, and conditionScanNumber keeps its run counter here. The
     * methods that use it do not check it for null.
     */
    protected SharedPreferences prefs;
    /**
     * Holds the newest TextToSpeech engine. speakText, speakFile and speakTime each replace it
     * with a new instance, and their init listeners read this field when they fire, not the
     * instance their own call created.
     */
    private TextToSpeech tts;
    /**
     * Collects each non-empty task result, one per line, after an optional "[ profile ]" header
     * line. showResults strips the final newline and displays the text, so ignored-task messages
     * and error texts returned by tasks appear here too.
     */
    protected String errorText = "";
    /**
     * The {TAGID} placeholder reads this field and substitutes "UNKNOWN" while it is null. When it
     * is non-empty, insertTimestamp passes it to AlarmScheduler.insertEvent with a "Tag ID : "
     * prefix.
     */
    protected String tagId = null;
    /**
     * Result display mode taken from key_notifications_config: "0" shows nothing, "1" a toast, "2"
     * a notification. showResults replaces any other stored value with "1" before using it.
     */
    protected String notificationsConfig = "";
    protected String taskConfig = "";

    /**
     * Number of non-empty results produced while countExecutedTasks was true. Ignored-task
     * messages still land in errorText but are not counted, because countExecutedTasks is false
     * when they are produced. showResults adds this number to the stored total and uses it for the
     * notification title's plural.
     */
    protected int counter = 0;
    /**
     * Read from the DroidAutomationProfileName extra. When it is non-null it heads errorText.
     * conditionScanNumber also builds its preference key from it, so two profiles with the same
     * name share one run counter.
     */
    protected String profileName = "";
    // This run's number among the runs of its profile, once a scan-number condition counted it.
    private int scanNumber = 0;
    /**
     * When false, action tasks return their "ignored" message and condition tasks return "", and
     * neither runs. ELSE toggles it at the matching depth and END restores it there. Once
     * exitRequested is set, it is forced false at the start of each call.
     */
    protected boolean countExecutedTasks = true;

    /**
     * Starts at 0 and is never reset between executeTaskList and the later processPendingTasks
     * calls. A block opened before a wait therefore still counts when the parked tasks inside it
     * run after the wait ends.
     */
    protected int conditionDepth = 0;
    /**
     * ELSE and END compare this with conditionDepth to find the block that switched execution off.
     * It starts at 0, the same as conditionDepth at top level, so the two already match before any
     * condition opens. A matching END lowers it by one.
     */
    protected int ignoredConditionDepth = 0;
    /**
     * Key under which processPendingTasks and executeTaskList store the tasks parked after a
     * waiting task. That task writes a fresh HashUtils hash here and hands the same hash to the
     * callback that resumes. Once busy is true no further task runs in that pass, so at most one
     * waiting task starts per pass and one key per pass suffices.
     */
    protected String waitId = null;
    /**
     * True from the moment a waiting task starts until processPendingTasks clears it at the start
     * of a resume. While it is true, both loops park tasks instead of running them, and the
     * activity is not finished.
     */
    protected boolean busy = false;

    /**
     * Set only by TASK_DEV_EXIT and kept for the life of the activity, resumed tasks included.
     * Every later task therefore produces its ignored message or "", and those messages are shown
     * but not counted, because countExecutedTasks is false when they are produced.
     */
    protected boolean exitRequested = false;
    /**
     * httpUsername and httpPassword are set by setHttpAuth and passed as the last two arguments of
     * every HTTP and REST call below. They stay null until setHttpAuth succeeds, and the threads
     * read them when they run, not when they are started.
     */
    protected String httpUsername = null;
    protected String httpPassword = null;

    /**
     * Parked task lists, keyed by the waitId current when they were parked. Each entry is
     * {parameter string, task key}, the reverse of executeTask's argument order, and
     * processPendingTasks swaps them back. The activity is not finished while this map holds
     * anything.
     */
    protected HashMap<String, ArrayList<String[]>> pendingTasks = new HashMap<>();

    /**
     * Bound to the main looper, so worker threads (the HTTP GET condition, status-code,
     * reachability and REST tasks) can resume parked tasks on the UI thread. They post what 1 with
     * their waitId hash as obj. Messages with another what or a null obj are dropped.
     */
    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            if ((inputMessage != null) && (inputMessage.obj != null)) {
                if (inputMessage.what == 1) {
                    final String szNounce = (String) inputMessage.obj;
                    processPendingTasks(szNounce);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Each map carries requestType (the numeric task type), itemTask (the task's parameter
        // string) and optionally itemTaskExtra, which only the Wi-Fi network type uses to pick its
        // security variant. The cast is unchecked, so an extra of another shape fails later, when
        // its elements are used.
        ArrayList<HashMap<String, String>> tasksData = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("DroidAutomationTasksData");
        profileName = intent.getStringExtra("DroidAutomationProfileName");

        if (tasksData != null) {
            executeTaskList(tasksData);
        } else {
            // Without a task list nothing runs and no result is shown; the activity closes
            // straight away.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Runs one pass over the list in order, which the block bookkeeping in executeTask relies on.
     * Entries with a missing field, an unparsable or invalid type, or no resolvable key are
     * skipped without a message. The rest run at once or, once busy is true, are parked for
     * processPendingTasks.
     */
    private void executeTaskList(ArrayList<HashMap<String, String>> tasks) {
        if (tasks != null) {
            // Reset for the pass. From here errorText and counter grow across this pass and each
            // later resume until showResults reads them.
            errorText = "";
            counter = 0;

            // Checked before anything runs, so one task with a missing permission stops the whole
            // list, not just that task.
            String permissionList = buildPermissionWarning(tasks);

            if (permissionList != null) {
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Wdstyle))
                        .setMessage(permissionList)
                        .setPositiveButton(
                                getString(R.string.perm_default_warning_button_fix),
                                (dialog, which) -> {
                                    // The fix button starts a screen by action name. If no
                                    // activity answers that action, the exception is swallowed and
                                    // the activity still finishes.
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
                // Returning here skips the finish check at the bottom. The activity stays open
                // behind the dialog, which cannot be cancelled, until one of its two buttons calls
                // finish.
                return;
            }

            // Credentials start empty for each pass, so only a TASK_NETWORK_HTTP_AUTH task inside
            // this list can set them for the HTTP tasks that follow it.
            httpUsername = null;
            httpPassword = null;

            if (profileName != null) {
                // This header makes errorText longer than one character even when no task reports
                // anything, so showResults still displays the header alone when a profile name is
                // present.
                errorText += "[ " + profileName + " ]\n";
            }

            // With key_show_confirmation_before on, a yes/no condition is inserted at the front.
            // Its parameter "message|1" makes Yes run the list and No skip it. No END follows, so
            // that block stays open to the end of the list. It is added after the permission check
            // and is not part of it.
            if (prefs != null && prefs.getBoolean("key_show_confirmation_before", false)) {
                String confirmationExecuteMessage = prefs.getString("key_confirmation_execute_message", getString(R.string.confirmation_execute_message_default));
                HashMap<String, String> map = new HashMap<>();
                map.put("requestType", String.valueOf(TaskType.TASK_COND_YES_NO_DIALOG.id));
                map.put("itemTask", confirmationExecuteMessage + "|1");
                map.put("itemHash", HashUtils.generateHash());
                map.put("itemUpdate", String.valueOf(false));
                tasks.add(0, map);
            }

            // Stocke les taches qui ont besoin d'une variable
            ArrayList<String[]> pendingTasksTmp = new ArrayList<>();

            // Verifie si on a besoin d'utiliser les capteurs et de faire une attente
            if (hasSensorTask(tasks)) {
                // When some parameter mentions a {SENSOR...} placeholder, the sensors start first.
                // runDelayed(500) sets busy before the loop, so the whole list is parked and runs
                // 500 ms later from processPendingTasks, by which time the SensorReader has been
                // reading for that long.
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
                    // Integer.valueOf takes only decimal text. Anything else leaves -1, and so
                    // does the value "-1" itself; either way the entry is skipped below.
                    itemRequestTypeInt = Integer.valueOf(itemRequestType);
                } catch (Exception e) {
                }
                if (itemRequestTypeInt == -1 || !TaskType.isValid(itemRequestTypeInt)) {
                    continue;
                }

                // Recupere la valeur associee a la tache sans executer
                String resolvedValue = resolveTaskValue(itemRequestTypeInt, itemTaskExtra);
                // A null key drops the entry. resolveTaskValue gives null for a Wi-Fi network
                // entry whose itemTaskExtra is not "0", "1" or "2".
                if (resolvedValue == null) {
                    continue;
                }

                // busy can become true part way through this loop when a task waits. From then on
                // each remaining entry is parked with its already-resolved key, in list order.
                if (busy) {
                    // Conserve la tache pour l'executer plus tard
                    pendingTasksTmp.add(new String[]{itemTask, resolvedValue});
                } else {
                    // Execute la tache directement
                    String taskResult = executeTask(resolvedValue, itemTask);
                    // Conditions, ELSE, END and most rejected inputs return "", which keeps them
                    // out of the report. A non-empty result is counted only if countExecutedTasks
                    // is true after the task ran, which leaves the ignored messages of skipped
                    // tasks uncounted.
                    if (!taskResult.isEmpty()) {
                        errorText += taskResult + "\n";
                        if (countExecutedTasks) counter++;
                    }
                }
            }

            // Stocke les taches qui requierent une variable
            if (!pendingTasksTmp.isEmpty()) {
                // Deferred tasks are keyed by waitId as it stands after the loop.
                // httpGetCondition sets this to its request hash, and the handler receives that
                // same hash when the request ends.
                pendingTasks.put(waitId, pendingTasksTmp);
            }

            // Affiche les resultats si aucune tache n'est en attente
            if (pendingTasks.isEmpty()) showResults();
        }

        // Si aucune tache en attente ferme l'activite
        if (pendingTasks.isEmpty() && !busy) {
            // Reached with nothing parked and nothing waiting. When the waiting task is the last
            // in the list, nothing is parked, so showResults has already run above; the later
            // processPendingTasks call finds no list under its key and only finishes. The sensor
            // reader is stopped before finishing.
            if (executionTimer != null && executionTimer.isRunning()) executionTimer.stop();
            finish();
        }
    }

    /**
     * Reads the display preferences fresh, adds counter to the stored total, then shows errorText
     * in the form chosen by notificationsConfig. It is called once nothing is parked, so results
     * that finish after that moment are not shown.
     */
    protected void showResults() {
        notificationsConfig = prefs.getString("key_notifications_config", "1");
        if (!notificationsConfig.equals("0") && !notificationsConfig.equals("1") && !notificationsConfig.equals("2")) {
            notificationsConfig = "1";
        }

        if (counter > 0) {
            // The total is raised even when notificationsConfig is "0", so the stored count
            // includes tasks whose results were not displayed.
            int tasksCounter = prefs.getInt("key_tasks_counter_view", 0);
            // commit writes synchronously, so the new total is stored before the activity can
            // finish.
            prefs.edit().putInt("key_tasks_counter_view", tasksCounter + counter).commit();
        }

        if (errorText.length() > 1 && !notificationsConfig.equals("0")) {
            // Drops the newline that ends the last appended result or header line.
            errorText = errorText.substring(0, errorText.length() - 1);

            if (notificationsConfig.equals("1")) {
                int res = R.layout.toast_layout;
                String toastPosition = prefs.getString("key_toast_position_config", "1");
                String toastTheme = prefs.getString("key_toast_theme_config", "0");
                // Starting value kept when the stored position is none of "0", "1" or "2"; the
                // checks below map those three to top, vertical centre and bottom.
                int position = Integer.valueOf("1");
                int displayTime = prefs.getInt("key_notifications_display_time", 2);
                boolean logoEnabled = prefs.getBoolean("key_toast_logo_enabled_config", true);

                // A stored display time below 1 is raised to 1 before it reaches ToastUtils.show.
                if (displayTime < 1)
                    displayTime = 1;

                if (toastPosition.equals("0"))
                    position = Gravity.TOP;

                if (toastPosition.equals("1"))
                    position = Gravity.CENTER_VERTICAL;

                if (toastPosition.equals("2"))
                    position = Gravity.BOTTOM;

                // The default label sits on case "0", so an unknown theme value falls through to
                // the first toast layout.
                switch (toastTheme) {
                default:
                case "0":
                    res = R.layout.toast_layout;
                    break;
                case "1":
                    res = R.layout.toast_layout2;
                    break;
                case "2":
                    res = R.layout.toast_layout3;
                    break;
                case "3":
                    res = R.layout.toast_layout4;
                    break;
                case "4":
                    res = R.layout.toast_layout5;
                    break;
                case "5":
                    res = R.layout.toast_layout6;
                    break;
                case "6":
                    res = R.layout.toast_layout7;
                    break;
                case "7":
                    res = R.layout.toast_layout8;
                    break;
                case "8":
                    res = R.layout.toast_layout9;
                    break;
                }

                ToastUtils.show(this, errorText, position, 0.0f, logoEnabled, res, displayTime);
            }

            if (notificationsConfig.equals("2")) {
                Resources appR = getResources();
                final String displayText = errorText;
                // counter both picks the plural form and fills the format, so 3 gives the form for
                // three executed tasks in the current language.
                final String finalEventName = getString(R.string.app_name) + " : " + appR.getQuantityString(R.plurals.tasks_executed, counter, counter);

                // The same title text is also passed as the last argument, next to the body text.
                DialogUtils.showNotification(R.drawable.ic_notification, finalEventName, displayText, finalEventName);
            }
        }
    }

    /**
     * Reruns the batch stored under this key. Once busy turns true during the loop, the remaining
     * tasks are stored under waitId for a later call. Results show only when no batches
     * remain. The activity finishes only when nothing is pending and busy is false.
     */
    public void processPendingTasks(String pendingTasksKey) {
        // The list is removed before its tasks run. A task in it that waits can therefore park the
        // rest under a fresh waitId without clashing, and a repeated call with the same key finds
        // nothing.
        ArrayList<String[]> failedTasks = pendingTasks.get(pendingTasksKey);
        pendingTasks.remove(pendingTasksKey);
        // Cleared before the loop so the parked tasks can run. A waiting task among them sets it
        // again, and everything after that task is parked anew.
        busy = false;

        if (failedTasks != null) {
            ArrayList<String[]> pending = new ArrayList<String[]>();

            for (String[] failedTask : failedTasks) {
                // Element 0 is the parameter string and element 1 the resolved task key, in the
                // order executeTaskList stores them.
                String itemTaskExtra = failedTask[0];
                String requestType = failedTask[1];

                if (busy) {
                    pending.add(new String[]{itemTaskExtra, requestType});
                } else {
                    String result = executeTask(requestType, itemTaskExtra);

                    if (!result.isEmpty()) {
                        errorText += result + "\n";

                        if (countExecutedTasks) {
                            counter++;
                        }
                    }
                }
            }

            if (!pending.isEmpty()) {
                // Stored under the waitId of the task that has just started waiting; the previous
                // key was already removed at the top.
                pendingTasks.put(waitId, pending);
            }

            // Results are shown only after the last parked list has run. A list that ends with a
            // new wait but leaves nothing parked still shows here.
            if (pendingTasks.isEmpty()) {
                showResults();
            }
        }

        // Also reached when the key is unknown, for example when the waiting task was the last of
        // its pass and nothing was parked. With nothing parked and nothing waiting, the sensor
        // reader stops and the activity finishes.
        if (pendingTasks.isEmpty() && !busy) {
            // Stop timer
            if (executionTimer != null && executionTimer.isRunning()) {
                executionTimer.stop();
            }

            finish();
        }
    }

    /**
     * Scans the raw parameter strings for "{SENSOR", the start shared by all the sensor
     * placeholders in replaceDeviceVariables, such as "{SENSORLIGHT}". The task type is not
     * considered. Each entry must carry itemTask, since contains is called on it directly.
     */
    public boolean hasSensorTask(ArrayList<HashMap<String, String>> tasksData) {
        for (HashMap<String, String> map : tasksData) {
            String itemTask = map.get("itemTask");

            if (itemTask.contains("{SENSOR"))
                return true;
        }

        return false;
    }

    /**
     * Builds one localized message listing the permissions still missing for the entries TaskType
     * marks as needing them, or returns null when nothing is missing. Entries without itemTask or
     * requestType, or with an unparsable type, are skipped. The confirmation prompt added later in
     * executeTaskList is not checked here.
     */
    protected String buildPermissionWarning(ArrayList<HashMap<String, String>> tasksData) {
        ArrayList<String> allNeededPerm = new ArrayList<String>();

        for (HashMap<String, String> map : tasksData) {
            String itemTask = map.get("itemTask");
            String itemTaskExtra = map.get("itemTaskExtra");
            String requestType = map.get("requestType");

            if (itemTask == null || requestType == null)
                continue;

            int requestTypeVal = -1;

            try {
                requestTypeVal = Integer.valueOf(requestType);
            } catch (Exception e) {
            }

            if (requestTypeVal != -1) {
                if (TaskType.requiresPermissions(requestTypeVal)) {
                    // For a Wi-Fi network entry this is the key of the chosen security variant.
                    // Turning the key back into a TaskType means the permissions looked up are
                    // those of the variant's id, not of the generic type.
                    String dValue = resolveTaskValue(requestTypeVal, itemTaskExtra);

                    if (dValue != null && !dValue.isEmpty()) {
                        ArrayList<String> filteredPermissionList = PermissionUtils.getMissingPermissions(TaskType.fromName(dValue).id);

                        if (filteredPermissionList != null && !filteredPermissionList.isEmpty()) {
                            for (String permission : filteredPermissionList) {
                                // The contains check keeps each permission once, even when several
                                // tasks need it.
                                if (!allNeededPerm.contains(permission)) {
                                    allNeededPerm.add(permission);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!allNeededPerm.isEmpty()) {
            // Example: missing permissions A and B give the description, a blank line, the
            // "required" label, a space and "A, B".
            String list = TextUtils.join(", ", allNeededPerm);
            String message = getString(R.string.perm_default_warning_description) + "\n\n";

            message += getString(R.string.perm_default_warning_required) + " " + list;
            return message;
        }

        return null;
    }

    /**
     * Runs one task by name and returns its result text, or "" when there is nothing to report.
     * Condition tasks also update the nesting state in conditionDepth, ignoredConditionDepth and
     * countExecutedTasks. Tasks must therefore arrive in sequence order, one call per task, or
     * ELSE and END will match the wrong block.
     */
    public String executeTask(String taskName, String task) {
        // A missing key or parameter gives "", which is neither reported nor counted.
        if ((taskName == null) || (task == null)) {
            return "";
        }

        // This check runs at the start of every call. Once an exit task has set exitRequested, each
        // later task runs with execution switched off. An ELSE or END that turns execution back on
        // lasts only until the next call resets it here. Nothing in this method clears
        // exitRequested.
        if (exitRequested) {
            countExecutedTasks = false;
        }
        try
        {
            // taskName is the key string from resolveTaskValue. A TaskType with no case below
            // reaches the final return and yields "".
            TaskType taskType = TaskType.fromName(taskName);
            switch (taskType)
            {
                // Every action case has this shape: run the task while countExecutedTasks is true,
                // otherwise return its localized "ignored" message without running it. Action
                // cases never change conditionDepth.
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
                    if (countExecutedTasks) {
                        // runDelayed sets busy before the app is launched, so every later task in
                        // this pass is parked and resumes 1000 ms later under the delay's hash.
                        // The launch message itself is reported now.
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
                    if (countExecutedTasks) {
                        // Same one-second parking as TASK_LAUNCH_APP; the delay is posted even
                        // when runTool launches nothing.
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
                    // The preference is read before countExecutedTasks. With calls not allowed,
                    // the error message appears even for a call task inside a skipped block, and
                    // the ignored text is returned in both situations.
                    if (prefs.getBoolean("key_allow_sms_email_call_config", false)) {
                        return (countExecutedTasks)?placePhoneCall(task):getString(R.string.exe_task_phone_call_ignored);
                    }
                    else
                    {
                        DialogUtils.showMessage(this, getString(R.string.error_allow_call));
                        return getString(R.string.exe_task_phone_call_ignored);
                    }

                case TASK_MISC_SEND_SMS:
                    return (countExecutedTasks)?sendSmsRemoved(task):getString(R.string.exe_task_send_sms_ignored);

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
                    // This only sets exitRequested and does not stop anything itself. The effect
                    // comes from the check at the top of the next call, which switches off every
                    // task that follows.
                    if (countExecutedTasks)
                    {
                        exitRequested = true;
                        // The exit message is itself reported and counted, because
                        // countExecutedTasks is still true while this task runs.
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

                // Every condition case raises conditionDepth before it looks at countExecutedTasks.
                // Conditions inside a skipped branch therefore still count toward the depth, and
                // their END tasks stay paired with them. A skipped condition returns "" and its
                // check method is not called.
                case TASK_COND_TIME:
                    // The check methods give their verdict through setEnabled rather than through
                    // their return value. Every condition method in this switch returns "", so
                    // conditions never appear in the report.
                    conditionDepth++;
                    return (countExecutedTasks)?checkTimeRange(task):"";
                case TASK_COND_WIFI:
                    conditionDepth++;
                    return (countExecutedTasks)?checkWifiState(task):"";
                case TASK_COND_BLUETOOTH:
                    conditionDepth++;
                    return (countExecutedTasks)?checkBluetoothState(task):"";
                case TASK_COND_DAY:
                    conditionDepth++;
                    return (countExecutedTasks)?checkWeekdays(task):"";
                case TASK_COND_YES_NO_DIALOG:
                    conditionDepth++;
                    return (countExecutedTasks)?showConfirmDialog(task):"";
                case TASK_COND_CLIPBOARD:
                    conditionDepth++;
                    return (countExecutedTasks)?checkAgainstCurrentValue(task):"";
                case TASK_COND_HTTP_GET:
                    conditionDepth++;
                    return (countExecutedTasks)?httpGetCondition(task):"";
                case TASK_COND_INTERNET_AVAILABILITY:
                    conditionDepth++;
                    return (countExecutedTasks)?checkRadioCondition(task):"";
                case TASK_COND_IS_WEBSITE_REACHABLE:
                    conditionDepth++;
                    return (countExecutedTasks)?checkWebsiteReachable(task):"";
                case TASK_COND_IS_HTTP_STATUS_CODE:
                    conditionDepth++;
                    return (countExecutedTasks)?checkHttpResponseCode(task):"";
                case TASK_COND_IMEI:
                    conditionDepth++;
                    return (countExecutedTasks)?checkDeviceCondition(task):"";
                case TASK_COND_IS_PLUGGED_IN:
                    conditionDepth++;
                    return (countExecutedTasks)?checkDataCondition(task):"";
                case TASK_COND_IS_APP_INSTALLED:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionAppState(task):"";
                case TASK_COND_IS_APP_RUNNING:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionAppInList(task):"";
                case TASK_COND_IS_HOTSPOT_WIFI:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionStateFirst(task):"";
                case TASK_COND_IS_MOBILE_DATA:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionStateSecond(task):"";
                case TASK_COND_IS_CAR_MODE:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionCarMode(task):"";
                case TASK_COND_IS_BRIGHTNESS_MODE:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionStateFourth(task):"";
                case TASK_COND_IS_AUTO_ROTATE:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionAutoRotate(task):"";
                case TASK_COND_IS_NOTIFICATION_LIGHT:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionNotificationLight(task):"";
                case TASK_COND_IS_SYNC:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionSync(task):"";
                case TASK_COND_IS_HAPTIC_FEEDBACK:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionHapticFeedback(task):"";
                case TASK_COND_IS_SCAN_NUMBER:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionScanNumber(task):"";
                case TASK_COND_IS_AIRPLANE:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionStateEighth(task):"";
                // ELSE leaves conditionDepth unchanged. It only flips countExecutedTasks, and only
                // at the matching depth, so an ELSE inside a nested skipped block keeps execution
                // off.
                case TASK_COND_ELSE:
                    // Only the block that switched execution off may switch it back
                    if (ignoredConditionDepth == conditionDepth)
                    {
                        // Example: a condition at depth 1 switched execution off, so
                        // ignoredConditionDepth is 1 as well. An ELSE at depth 1 matches and turns
                        // execution on for the else branch; a second ELSE at the same depth would
                        // turn it off again.
                        countExecutedTasks = !countExecutedTasks;
                    }
                    return "";
                // Worked example with ignoredConditionDepth at 1. An inner END arrives with
                // conditionDepth 2, which does not match, so execution stays off and conditionDepth
                // drops to 1. The outer END then matches, so ignoredConditionDepth becomes 0,
                // execution resumes and conditionDepth returns to 0.
                case TASK_COND_END:
                    // Leaving the block that switched execution off turns it back on
                    if (ignoredConditionDepth == conditionDepth)
                    {
                        ignoredConditionDepth--;
                        countExecutedTasks = true;
                    }
                    // conditionDepth drops even when END does not match, which keeps the pairing
                    // of outer blocks intact. An END with no open condition takes it below 0.
                    conditionDepth--;
                    return "";
                case TASK_COND_IS_GPS:
                    conditionDepth++;
                    return (countExecutedTasks)?checkGpsState(task):"";
                case TASK_COND_IS_WIRED_HEADSET:
                    conditionDepth++;
                    return (countExecutedTasks)?applyLocationState(task):"";
                case TASK_COND_IS_ZEN_MODE:
                    conditionDepth++;
                    return (countExecutedTasks)?checkVolumeCondition(task):"";
                case TASK_COND_IS_FILE_EXIST:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionFileExists(task):"";
                case TASK_COND_IS_FILE_CONTENT:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionFileContent(task):"";
                case TASK_COND_IS_ROOT:
                    conditionDepth++;
                    return (countExecutedTasks)?applyRootState(task):"";
                case TASK_COND_IS_BATTERY_LEVEL:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionBatteryPercent(task):"";
                case TASK_COND_IS_BRIGHTNESS_LEVEL:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionBrightnessLevel(task):"";
                case TASK_COND_IS_SOUND_PROFILE:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionOrientation(task):"";
                case TASK_COND_IS_SOUND_LEVEL_1:
                    conditionDepth++;
                    return (countExecutedTasks)?checkCondition(task, 1):"";
                case TASK_COND_IS_SOUND_LEVEL_2:
                    conditionDepth++;
                    return (countExecutedTasks)?checkCondition(task, 2):"";
                case TASK_COND_IS_SOUND_LEVEL_3:
                    conditionDepth++;
                    return (countExecutedTasks)?checkCondition(task, 3):"";
                case TASK_COND_IS_SOUND_LEVEL_4:
                    conditionDepth++;
                    return (countExecutedTasks)?checkCondition(task, 4):"";
                case TASK_COND_IS_SOUND_LEVEL_5:
                    conditionDepth++;
                    return (countExecutedTasks)?checkCondition(task, 5):"";
                case TASK_COND_IS_SOUND_LEVEL_6:
                    conditionDepth++;
                    return (countExecutedTasks)?checkCondition(task, 6):"";
                case TASK_COND_IS_SOUND_LEVEL_7:
                    conditionDepth++;
                    return (countExecutedTasks)?checkCondition(task, 7):"";
                case TASK_COND_IS_DIRECTORY_EXIST:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionFileExistsCheck(task):"";
                case TASK_COND_IS_VAR_EXIST:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionNetworkKnown(task):"";
                case TASK_COND_IS_VAR_EQUAL:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionVarEquals(task):"";
                case TASK_COND_IS_MUSIC:
                    conditionDepth++;
                    return (countExecutedTasks)?checkMusicState(task):"";
                case TASK_COND_IS_BATTERY_SAVER:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionStateSeventh(task):"";
                case TASK_COND_IS_BATTERY_TEMP:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionSensorValue(task):"";
                case TASK_COND_IS_NFC:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionNfc(task):"";
                case TASK_COND_IS_VAR_RANGE:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionVarCompare(task):"";
                case TASK_COND_IS_DAYOFMONTH:
                    conditionDepth++;
                    return (countExecutedTasks)?checkDayOfMonth(task):"";
                case TASK_COND_IS_MONTH:
                    conditionDepth++;
                    return (countExecutedTasks)?checkMonth(task):"";
                case TASK_COND_IS_YEAR:
                    conditionDepth++;
                    return (countExecutedTasks)?checkYear(task):"";
                case TASK_COND_IS_DATE:
                    conditionDepth++;
                    return (countExecutedTasks)?checkDateRange(task):"";
                case TASK_COND_IS_NFC_BEAM:
                    conditionDepth++;
                    return (countExecutedTasks)?conditionNfcBeam(task):"";
                case TASK_COND_IS_WIFI_SIGNAL_LEVEL:
                    conditionDepth++;
                    return (countExecutedTasks)?checkWifiSignalLevel(task):"";
                case TASK_COND_IS_CELL_SIGNAL_LEVEL:
                    conditionDepth++;
                    return (countExecutedTasks)?checkCellSignalLevel(task):"";
                case TASK_COND_IS_CELL_NETWORK_TYPE:
                    conditionDepth++;
                    return (countExecutedTasks)?checkRotationMatch(task):"";
                case TASK_COND_IS_CELL_NETWORK_AVAILABLE:
                    conditionDepth++;
                    return (countExecutedTasks)?applyRotationState(task):"";
                case TASK_COND_IS_DEVICE_PAIRED:
                    conditionDepth++;
                    return (countExecutedTasks)?checkFlagAndLookup(task):"";
                case TASK_COND_IS_BLUETOOTH_DEVICE_CONNECTED:
                    conditionDepth++;
                    return (countExecutedTasks)?applyBluetoothState(task):"";
                case TASK_COND_WIFI_NETWORK:
                    conditionDepth++;
                    return (countExecutedTasks)?checkFlagAndValue(task):"";
                case TASK_COND_IS_PHONE_CALL_STATE:
                    conditionDepth++;
                    return (countExecutedTasks)?checkRingerModeCondition(task):"";
            }

        }
        catch (SecurityException e)
        {
            // A SecurityException becomes a dialog and "", so the task is neither reported nor
            // counted and the list goes on with the next task.
            DialogUtils.showMessage(this, "Security error: " + e.getLocalizedMessage());
            return "";
        }
        catch (Exception e)
        {
            // Any other exception, such as a parse error a task method does not catch itself, ends
            // the same way with a different prefix in the dialog.
            DialogUtils.showMessage(this, "Unknown error: " + e.getLocalizedMessage());
            return "";
        }
        // Reached by task types that have no case above.
        return "";
    }


    // ---------------------------------------------------------------------------------------------
    // Task helpers
    // ---------------------------------------------------------------------------------------------

    private String resolveTaskValue(int taskId, String configValue) {
        // Maps a numeric task type to the key string that executeTask switches on. For the Wi-Fi
        // network type, itemTaskExtra decides: "0" gives the open-network key, "1" the WEP key and
        // "2" the WPA key. Any other value, including null or unparsable text, gives null. Other
        // types go through TaskType.getKeyById.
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

    /**
     * Parks the rest of the current pass for delay milliseconds. It sets a fresh waitId and busy,
     * then posts processPendingTasks with that same hash. new Handler() binds to the calling
     * thread's looper, so this must be called on a thread that has one.
     */
    private void runDelayed(int delay) {
        final String hash = HashUtils.generateHash();
        waitId = hash;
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
        // Records a condition's verdict. Raising ignoredConditionDepth to the conditionDepth its
        // case just raised marks this block as the deciding one, so its ELSE can flip and its END
        // can reset. A check that returns without calling this, for example on a malformed
        // parameter, leaves the depths unequal; its ELSE then does nothing and its END leaves
        // execution as it was.
        ignoredConditionDepth++;
        countExecutedTasks = taskEnabled;
    }
    /**
     * Expands the {NAME} placeholders of a task parameter, then the user's {VAR_...} variables.
     * Each check tests the original value, so a placeholder that only appears inside substituted
     * text stays as typed: "{CLIP}" with clipboard text "{DATE}" keeps "{DATE}". User variables
     * are applied last to the result, so {VAR_...} text brought in by a device value is expanded.
     * Null gives null.
     */
    private String replaceDeviceVariables(String value) {
        if (value == null) {
            return null;
        }

        String newValue = value;

        // Any exception below is logged by the catch, which returns the text as replaced so far,
        // without the user-variable pass.
        try {
            // Device values that can be null are replaced by "UNKNOWN". The placeholders that end
            // in a brace cannot match inside longer ones, so "{DATE}" does not touch "{DATEUS}"
            // and "{WIFI}" does not touch "{WIFIHOTSPOT}".
            if (value.contains("{IMEI}")) {
                String imei = PhoneUtils.getDeviceId();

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
                String phone_no = PhoneUtils.getLine1Number();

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
                String sim_location = PhoneUtils.getSimCountryIso();

                if (sim_location != null) {
                    newValue = newValue.replace("{SIMLOC}", sim_location);
                } else {
                    newValue = newValue.replace("{SIMLOC}", "UNKNOWN");
                }
            }

            if (value.contains("{OPERATOR}")) {
                String operator = PhoneUtils.getNetworkOperatorName();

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

            // Each date and time placeholder formats the clock separately with its own pattern, so
            // {HOUR} and {MINUTES} in one text come from two separate reads.
            if (value.contains("{DATEUS}")) {
                newValue = newValue.replace("{DATEUS}", DateUtils.formatCurrentDate("MM-dd-yyyy"));
            }

            if (value.contains("{DATEEU}")) {
                newValue = newValue.replace("{DATEEU}", DateUtils.formatCurrentDate("dd-MM-yyyy"));
            }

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
                // "hh a" gives a two-digit 12-hour value followed by the AM/PM marker, for example
                // 07 PM.
                newValue = newValue.replace("{HOUR12}", DateUtils.formatCurrentDate("hh a"));
            }

            if (value.contains("{MINUTES}")) {
                newValue = newValue.replace("{MINUTES}", DateUtils.formatCurrentDate("mm"));
            }

            if (value.contains("{SECONDS}")) {
                newValue = newValue.replace("{SECONDS}", DateUtils.formatCurrentDate("ss"));
            }

            if (value.contains("{TAGID}")) {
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
                // The MAC address is read for the interface named "wlan0".
                String wifimac = DeviceConnectivityHelper.getMacAddress("wlan0");
                newValue = newValue.replace("{WIFIMAC}", wifimac);
            }

            if (value.contains("{POWERLEVEL}")) {
                // The fraction is multiplied by 100 and truncated, so a level of 0.566 gives 56.
                // conditionBatteryPercent rounds the same reading and would use 57.
                int batteryStatus = (int)(BatteryInfo.getBatteryLevel() * 100.0f);
                newValue = newValue.replace("{POWERLEVEL}", String.valueOf(batteryStatus));
            }

            // On/off placeholders become the literal text ON or OFF, which conditionVarEquals can
            // compare against.
            if (value.contains("{WIFI}")) {
                boolean wifiStatus = DeviceConnectivityHelper.isWifiEnabled();
                newValue = newValue.replace("{WIFI}", wifiStatus ? "ON" : "OFF");
            }

            if (value.contains("{WIFIHOTSPOT}")) {
                boolean hotspotStatus = DeviceConnectivityHelper.isHotspotEnabled();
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
                boolean airplaneStatus = DeviceConnectivityHelper.isAirplaneModeOn();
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
                Boolean mobileDataStatus = DeviceConnectivityHelper.isMobileDataEnabled();

                // A null answer about mobile data is written as "UNKNOWN" rather than OFF.
                if (mobileDataStatus != null) {
                    newValue = newValue.replace("{MOBILEDATA}", mobileDataStatus ? "ON" : "OFF");
                } else {
                    newValue = newValue.replace("{MOBILEDATA}", "UNKNOWN");
                }
            }

            if (value.contains("{SYNC}")) {
                boolean syncStatus = BatteryInfo.isSyncEnabled();
                newValue = newValue.replace("{SYNC}", syncStatus ? "ON" : "OFF");
            }

            if (value.contains("{NOTIFLIGHT}")) {
                boolean notiflightStatus = ScreenSettings.isNotificationLightOn();
                newValue = newValue.replace("{NOTIFLIGHT}", notiflightStatus ? "ON" : "OFF");
            }

            if (value.contains("{HAPTIC}")) {
                boolean hapticStatus = BatteryInfo.isHapticFeedbackEnabled();
                newValue = newValue.replace("{HAPTIC}", hapticStatus ? "ON" : "OFF");
            }

            if (value.contains("{AUTOROTATE}")) {
                boolean autoRotateStatus = ScreenSettings.isAutoRotate();
                newValue = newValue.replace("{AUTOROTATE}", autoRotateStatus ? "ON" : "OFF");
            }

            if (value.contains("{HEADSET}")) {
                boolean headsetStatus = AudioUtils.isHeadsetPlugged();
                newValue = newValue.replace("{HEADSET}", headsetStatus ? "ON" : "OFF");
            }

            if (value.contains("{LAT}")) {
                // {LAT} and {LNG} read the "gps" provider; {LATNET} and {LNGNET} below read
                // "network". Each falls back to "UNKNOWN".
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
                // The stream numbers used here (2 for {VOLRING}, 3 media, 4 alarm, 1 system, 5
                // notification, 8 DTMF, 0 call) are the same ones that setSoundLevel1 to
                // setSoundLevel7 and checkCondition use.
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
                // executionTimer exists only when executeTaskList found "{SENSOR" in some
                // parameter. Otherwise these sensor calls throw, and the catch returns the text
                // replaced so far.
                String lightSensorValue = this.executionTimer.getLight();

                if ((lightSensorValue != null) && ( !lightSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORLIGHT}", lightSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORLIGHT}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORPRESS}")) {
                String pressureSensorValue = this.executionTimer.getPressure();

                if ((pressureSensorValue != null) && ( !pressureSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORPRESS}", pressureSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORPRESS}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORHUMI}")) {
                String humiditySensorValue = this.executionTimer.getHumidity();

                if ((humiditySensorValue != null) && ( !humiditySensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORHUMI}", humiditySensorValue);
                } else {
                    newValue = newValue.replace("{SENSORHUMI}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORTEMP}")) {
                String temperatureSensorValue = this.executionTimer.getAmbientTemperature();

                if ((temperatureSensorValue != null) && ( !temperatureSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORTEMP}", temperatureSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORTEMP}", "UNKNOWN");
                }
            }

            if (value.contains("{SENSORPROX}")) {
                String proximitySensorValue = this.executionTimer.getProximity();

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
                String compSensorValue = this.executionTimer.getCompassHeading();

                if ((compSensorValue != null) && ( !compSensorValue.isEmpty())) {
                    newValue = newValue.replace("{SENSORCOMP}", compSensorValue);
                } else {
                    newValue = newValue.replace("{SENSORCOMP}", "UNKNOWN");
                }
            }

            if (value.contains("{BATTERYTEMP}")) {
                // {BATTERYTEMP} and {BATTERYTEMPF} are told apart by the closing brace. The second
                // is Conversions.celsiusToFahrenheit applied to the same reading.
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
                boolean musicStatus = AudioUtils.isMusicPlaying();
                newValue = newValue.replace("{MUSICACTIVE}", musicStatus ? "ON" : "OFF");
            }

            if (value.contains("{NFC}")) {
                boolean nfcStatus = DeviceConnectivityHelper.isNfcEnabled();
                newValue = newValue.replace("{NFC}", nfcStatus ? "ON" : "OFF");
            }

            if (value.contains("{NFCBEAM}")) {
                boolean nfcBeamStatus = BatteryInfo.isNfcBeamEnabled();
                newValue = newValue.replace("{NFCBEAM}", nfcBeamStatus ? "ON" : "OFF");
            }

            if (value.contains("{WIFISTR}")) {
                int wifiStrength = DeviceConnectivityHelper.getWifiSignalLevel();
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

                // Below API 18 the cell signal strength is not read, and "UNKNOWN" is written
                // instead.
                if (Build.VERSION.SDK_INT >= 18) {
                    int cellDBM = DeviceConnectivityHelper.getCellDbm();
                    newValue = newValue.replace("{CELLDBM}", String.valueOf(cellDBM));
                } else {
                    newValue = newValue.replace("{CELLDBM}", "UNKNOWN");
                }
            }

            // User variables are applied only on this successful path.
            return replaceUserVariables(newValue);
        } catch (Exception e) {
            WDCore.logException(e);
        }

        return newValue;
    }

    /**
     * Replaces {VAR_NAME} for each stored variable, in the order CoreSettings returns them, each
     * step working on the previous result. With A = "{VAR_B}" listed before B = "x", "{VAR_A}"
     * becomes "x"; in the reverse order it stays "{VAR_B}".
     */
    private String replaceUserVariables(String value) {
        if (value == null) {
            return null;
        }

        for (HashMap<String, String> item : CoreSettings.getInstance().getUserVariables()) {
            String varName = "{VAR_" + item.get("NAME") + "}";
            String varValue = item.get("VALUE");

            if (value.contains(varName)) {
                value = value.replace(varName, varValue);
            }
        }

        return value;
    }


    // ---------------------------------------------------------------------------------------------
    // Audio part
    // ---------------------------------------------------------------------------------------------

    private String playSoundTask(String value) {
        // Starts the playback service for the parameter as given, without placeholder expansion,
        // with a notification that carries a stop action. On failure a dialog appears but the
        // ignored text is still returned, so the attempt is reported and counted.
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
        // Sets the device time zone to the given id. On success the report names the id; on
        // failure a dialog appears and the ignored text is reported instead.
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
        // Expands the placeholders, then hands the command to AppUtils.runRootCommand together
        // with "-c". The command's outcome is not checked, so the done message is returned in
        // every case that does not throw.
        String resultText = "";
        String cmd = value;

        cmd = replaceDeviceVariables(cmd);

        AppUtils.runRootCommand("-c", cmd);
        resultText = getString(R.string.exe_task_exe_cmd);

        return resultText;
    }

    private String startScreensaver(String value) {
        // Starts the screen saver; the parameter is not used.
        String resultText = "";

        ScreenSettings.startDream();
        resultText = getString(R.string.exe_task_screensaver);

        return resultText;
    }

    // ---------------------------------------------------------------------------------------------
    // Speaker part
    // ---------------------------------------------------------------------------------------------

    private String setSpeakerPhone(String value) {
        // "1" turns the speakerphone on, "0" off, and "2" inverts the current state read from
        // PhoneUtils.isSpeakerphoneOn2. Any other value changes nothing and returns "", so nothing
        // is reported.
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
        // Calls the number exactly as given; executeTask only gets here when the call preference
        // is on. A refused call shows an error dialog and returns "", so nothing is reported.
        String resultText = "";
        String phone = value;

        if (PhoneUtils.callNumber(phone)) {
            resultText = getString(R.string.exe_task_phone_call);
        } else {
            DialogUtils.showMessage(this, getString(R.string.error));
        }

        return resultText;
    }

    /**
     * Sends an SMS directly, but only once the user has agreed in a dialog; that consent is stored
     * through CoreSettings.setSmsMappingEnabled. With consent already stored, executeSendSms runs
     * now and its result is returned. Otherwise the dialog parks the rest of the pass, and the
     * ignored text is reported even if the user then agrees and the message goes out.
     */
    private String sendSmsRemoved(String value) {
        String url = value;
        // Removes a "&dlr=1" parameter from the value before it is parsed.
        url = url.replace("&dlr=1", "");

        boolean isSmsMappingEnabled = CoreSettings.getInstance().isSmsMappingEnabled();
        if (isSmsMappingEnabled) {
            return executeSendSms(url);
        } else {
            try {
                final String hash = HashUtils.generateHash();
                final String _url = url;
                waitId = hash;
                busy = true;

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the two buttons fall through to resume the parked tasks; other
                        // values return without resuming. Yes stores consent before sending, so
                        // later SMS tasks send without asking.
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
                        // Dismissing the dialog resumes the parked tasks without sending anything.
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

    /**
     * Sends the text of an "sms:number?body=text" value (as the mail task's "mailto:" value) with
     * SmsManager. Returns the confirm message, or "" when the value has no number or sending fails.
     */
    private String executeSendSms(String url) {
        // Example: "sms:12345?body=Hello%20you" gives the number "12345" and the text "Hello you".
        // Placeholders are expanded in the decoded text, not in the number. A long text is split
        // by divideMessage and sent as several parts.
        try {
            String number = url.substring(url.indexOf(':') + 1);
            String text = "";
            int queryStart = number.indexOf('?');
            if (queryStart != -1) {
                for (String param : number.substring(queryStart + 1).split("&")) {
                    if (param.startsWith("body=")) {
                        text = Uri.decode(param.substring(5));
                    }
                }
                number = number.substring(0, queryStart);
            }
            number = Uri.decode(number);
            if (number.isEmpty()) {
                return "";
            }

            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(replaceDeviceVariables(text)), null, null);
            return getString(R.string.exe_task_send_sms) + " " + number;
        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
        return "";
    }

    // ---------------------------------------------------------------------------------------------
    // Configuration part
    // ---------------------------------------------------------------------------------------------

    private String setDrivingMode(String value) {
        // Same "1" on, "0" off, "2" toggle scheme as the other switches; any other value returns
        // "". The message is chosen before the setter is called, so a throwing setter ends in
        // executeTask's catch instead.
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

    /**
     * Power saving mode through BatteryInfo, with the "1"/"0"/"2" scheme. The toggle reads
     * isPowerSavingMode and writes its opposite.
     */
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

    /**
     * Blocking mode through BatteryInfo, with the same scheme. Unknown values report nothing.
     */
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

    /**
     * Multi-window mode through BatteryInfo, with the same scheme; the toggle inverts
     * isMultiWindow.
     */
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

    /**
     * Toolbox mode through BatteryInfo, with the same scheme; the toggle inverts isToolbox.
     */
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

    /**
     * Air view mode through BatteryInfo, with the same scheme; the toggle inverts isAirView.
     */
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
        // "1" turns Wi-Fi on, "0" off, and "2" inverts isWifiEnabled, all through setWifiEnabled2.
        // Any other value returns "".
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

            boolean currentState = DeviceConnectivityHelper.isWifiEnabled();
            DeviceConnectivityHelper.setWifiEnabled2(!currentState);
        }

        return resultText;
    }

    /**
     * The hotspot helper receives null as its first argument in all three branches. The toggle
     * reads isHotspotEnabled and sets the opposite.
     */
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

    /**
     * Turns Wi-Fi on, then connects to the SSID with security type 0 and an empty password. The
     * report differs between success and failure, and both are counted.
     */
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

    /**
     * Parameter "ssid/password", connected with security type 1. String.split yields no null
     * elements, so the check passes whenever there are two parts; a value without "/" throws on
     * config[1] and ends in executeTask's catch. A "/" inside a value cuts it: "net/pa/ss"
     * connects to "net" with password "pa".
     */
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

    /**
     * Same "ssid/password" parsing as connectWepWifi, with security type 2.
     */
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

    /**
     * "1", "0" and "2" switch Bluetooth on, off or to the opposite of isBluetoothEnabled; other
     * values return "".
     */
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

    /**
     * Needs a valid MAC address, else it returns "". Bluetooth is switched on and the profile
     * proxies are requested; the connection is made in the callback, after this method has already
     * returned the connect message. A callback result of -2 shows the not-found message.
     */
    private String connectBluetooth(String value) {
        final String address = value;
        String resultText = "";

        if (CoordinateValidator.isValidMacAddress(address)) {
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

    /**
     * Returns "" and does nothing when the address is invalid or Bluetooth is off. Otherwise the
     * disconnect happens in the proxy callback, after the message has been returned.
     */
    private String disconnectBluetooth(String value) {
        final String address = value;
        String resultText = "";

        if (CoordinateValidator.isValidMacAddress(address)) {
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

    /**
     * Asks for discoverability for 1 to 3600 seconds. Values outside that range and non-numbers
     * give "" and send no request.
     */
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

    /**
     * "1", "0" and "2" set mobile data on, off or to the opposite of isMobileDataEnabled; other
     * values return "".
     */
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
        // "1" and "0" switch AudioUtils silent mode on and off; "2" inverts AudioUtils.isSilent.
        // Other values return "".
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
        // Task values: "0" mute, "1" vibrate, "2" normal, "3" toggles normal and mute, "4" normal
        // and vibrate, "5" vibrate and mute. Each toggle reports the mode it switched to; for
        // example "4" while vibrating switches to normal and reports normal. Other values return
        // "".
        String resultText = "";

        if (value.equals("0")) {
            resultText = getString(R.string.exe_task_sound_profile_mute);
            AudioUtils.setRingerMode(AudioUtils.Ringer.SILENT);
        }

        if (value.equals("1")) {
            resultText = getString(R.string.exe_task_sound_profile_vibrate);
            AudioUtils.setRingerMode(AudioUtils.Ringer.VIBRATE);
        }

        if (value.equals("2")) {
            resultText = getString(R.string.exe_task_sound_profile_normal);
            AudioUtils.setRingerMode(AudioUtils.Ringer.NORMAL);
        }

        if (value.equals("3")) {
            // Toggles between "Normal" and "Mute"
            if ((AudioUtils.getRingerState() == AudioUtils.Ringer.SILENT) || (AudioUtils.getRingerState() == 0)) {
                resultText = getString(R.string.exe_task_sound_profile_normal);
                AudioUtils.setRingerMode(AudioUtils.Ringer.NORMAL);
            } else {
                resultText = getString(R.string.exe_task_sound_profile_mute);
                AudioUtils.setRingerMode(AudioUtils.Ringer.SILENT);
            }
        }

        if (value.equals("4")) {
            // Toggles between "Normal" and "Vibrate"
            if (AudioUtils.getRingerState() == AudioUtils.Ringer.VIBRATE) {
                resultText = getString(R.string.exe_task_sound_profile_normal);
                AudioUtils.setRingerMode(AudioUtils.Ringer.NORMAL);
            } else {
                resultText = getString(R.string.exe_task_sound_profile_vibrate);
                AudioUtils.setRingerMode(AudioUtils.Ringer.VIBRATE);
            }
        }

        if (value.equals("5")) {
            // Toggles between "Vibrate" and "Mute"
            if ((AudioUtils.getRingerState() == AudioUtils.Ringer.SILENT) || (AudioUtils.getRingerState() == 0)) {
                resultText = getString(R.string.exe_task_sound_profile_vibrate);
                AudioUtils.setRingerMode(AudioUtils.Ringer.VIBRATE);
            } else {
                resultText = getString(R.string.exe_task_sound_profile_mute);
                AudioUtils.setRingerMode(AudioUtils.Ringer.SILENT);
            }
        }

        return resultText;
    }

    // ---------------------------------------------------------------------------------------------
    // Alarm part
    // ---------------------------------------------------------------------------------------------

    private String setAlarm(String value) {
        // Parameter "H:M" or "H:M;name", for example "7:30;Wake", which sets a 7:30 alarm named
        // "Wake". A value without ":" returns "" and sets nothing.
        int hour, minute;
        String alarmName = "";
        String resultText = "";

        // Verify input format
        if (value.contains(":")) {
            // Check for alarm name
            if (value.contains(";")) {
                // The name is everything after the first ";", so it may itself contain ";".
                String alarmInfo = value.substring(0, value.indexOf(";"));
                alarmName = value.substring(value.indexOf(";") + 1);
                String[] alarmTime = alarmInfo.split(":");

                if (alarmTime[0] != null && alarmTime[1] != null) {
                    // parseInt throws on text such as "7h", and "7:" splits into a single element;
                    // both end in executeTask's catch with nothing set.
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
            // Without a ";" the name stays "" and is passed through as the empty name.
            alarmName = replaceDeviceVariables(alarmName);

            // Set the alarm
            AlarmScheduler.setAlarm(alarmName, hour, minute);

            resultText = getString(R.string.exe_task_alarm_set);
        }

        return resultText;
    }

    // ---------------------------------------------------------------------------------------------
    // Variable part
    // ---------------------------------------------------------------------------------------------

    private String editVariable(String value) {
        // Parameter "[{VAR_name}]value": "[{VAR_count}]5" stores "5" under "count". Placeholders
        // are expanded in the value only. New and existing variables are both written with
        // setUserVariable; only the report differs. Without the leading "[" nothing happens and ""
        // is returned; a name lacking "{VAR_" shows a format error.
        String resultText = "";
        String usrVar = "";
        String usrVal = "";
        String matchText = value;

        if (matchText.startsWith("[") && matchText.contains("]")) {
            usrVar = matchText.substring(1, matchText.indexOf("]"));
            usrVal = matchText.substring(matchText.indexOf("]") + 1);

            if (usrVar.contains("{VAR_")) {
                // Every "}" in the name is removed, not only the closing one.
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

    /**
     * Accepts "{VAR_name}" or a bare name. The report names the deleted variable, or carries the
     * not-found text in its place; both reports are non-empty, so both are counted.
     */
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
        // Parameter "[title]text". Without a leading bracketed part the title is "" and the whole
        // value is the text. Both parts are expanded before the notification is posted.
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

	
	/**
	 * Same "[title]text" parsing and expansion as showNotification, but passes a fixed background
	 * bitmap to the bitmap form of showNotification.
	 */
	private String showWearNotification(String actionData){
	  
	    String title="";
	  
	    if (actionData.startsWith("[") && actionData.contains("]") ) {
	    	title = actionData.substring(1,actionData.indexOf("]"));
	          
	    	actionData = actionData.substring(actionData.indexOf("]")+1);
	    }
	  
	    title = replaceDeviceVariables(title);
	    actionData = replaceDeviceVariables(actionData);
	  
	    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.wear_background);
	    DialogUtils.showNotification(R.drawable.ic_notification, title, actionData, bm);
	      
	    return getString(R.string.exe_task_wear_notification);
	}
	
	
	
	
	/**
	 * Expands placeholders, then opens the result as a URL through AppLauncher.
	 */
	private String launchUrl(String actionData) {
		String url = replaceDeviceVariables(actionData);
		AppLauncher.openUrl(url);
		return getString(R.string.exe_task_launch_url); 
	}
	
	/**
	 * Values "1" to "4" each launch one fixed package through AppLauncher; any other value gives
	 * "". executeTask has already posted its 1000 ms delay, so later tasks wait even when nothing
	 * is launched.
	 */
	private String runTool(String actionData){
		String result = "";
				
		if("1".equals(actionData)){
			AppLauncher.launchApp("com.zendeno.infinitelight");
			result = getString(R.string.exe_task_run_tool);
		}
		
		if("2".equals(actionData)){
			AppLauncher.launchApp("com.zendeno.heartmonitor");
			result = getString(R.string.exe_task_run_tool);
		}
		
		if("3".equals(actionData)){
			AppLauncher.launchApp("com.zendeno.infinitecompass");
			result = getString(R.string.exe_task_run_tool);
		}
		
		if("4".equals(actionData)){
			AppLauncher.launchApp("com.zendeno.infiniteweather");
			result = getString(R.string.exe_task_run_tool);
		}
		
		return result; 
	}
	
	/**
	 * Parameter "name|intent URI". It is split at the first "|", so the URI may contain more.
	 * parseUri turns it back into an Intent, which is started in a new task. A value without "|",
	 * or a URI that fails to parse or start, shows the shortcut error and returns "".
	 */
	private String launchShortcut(String actionData){
		try{
			if(!actionData.contains("|")){
				throw new Exception();
			}
						
			int index = actionData.indexOf("|");
			String shortcutName = actionData.substring(0,index);
			String shortcutURI = actionData.substring(index+1, actionData.length());
			
			Intent it = Intent.parseUri(shortcutURI, 0);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			
			return getString(R.string.exe_task_run_shortcut)+" "+shortcutName;
						
		}catch(Exception e){
			DialogUtils.showMessage(this, getString(R.string.exe_task_run_shortcut_error));
		}
		
		return "";
	}
	
	
	/**
	 * "1", "0" and "2" set car mode on, off or to the opposite of isCarModeEnabled; other values
	 * return "".
	 */
	private String setCarMode(String actionData) {
		String result = "";
		
		if (actionData.equals("1")){	
			BatteryInfo.setCarModeEnabled(true);
			result = getString(R.string.exe_task_car_mode_on);
		}
		
		if (actionData.equals("0")){	
			BatteryInfo.setCarModeEnabled(false);
			result = getString(R.string.exe_task_car_mode_off);	
		}
		
		if (actionData.equals("2")){	
			BatteryInfo.setCarModeEnabled(!BatteryInfo.isCarModeEnabled());
			result = getString(R.string.exe_task_car_mode_toggle);
		
		}
		
		return result;
	}	
	
	/**
	 * An action, not a condition: it starts voice command input and reports either the success
	 * text or the error text, both of which are counted.
	 */
	private String checkOkGoogle(String actionData) {
		int r = AppLauncher.startVoiceCommand() ? R.string.exe_task_ok_google : R.string.exe_task_ok_google_error;
		return getString(r);
	}
	
	/**
	 * Launches a fixed package when it is installed; otherwise the error text is reported.
	 */
	private String checkSVoice(String actionData) {
		int r = AppLauncher.launchAppIfInstalled("com.vlingo.midas") ? R.string.exe_task_svoice : R.string.exe_task_svoice_error;
		return getString(r);
	}
	
	/**
	 * Launches the com.android.calendar package when it is installed; otherwise the error text is
	 * reported.
	 */
	private String checkSamsungPlanner(String actionData) {
		int r = AppLauncher.launchAppIfInstalled("com.android.calendar") ? R.string.exe_task_splanner : R.string.exe_task_splanner_error;
		return getString(r);
	}
	
	
	/**
	 * Passes the number to BaseLauncher.dial as given, without placeholder expansion.
	 */
	private String dialNumber(String actionData) {
		BaseLauncher.dial(actionData);
		
		return getString(R.string.exe_task_dial);
	}
	
	/**
	 * Hands the expanded value to BaseLauncher.composeSms. There is no consent dialog and no
	 * SmsManager here, unlike sendSmsRemoved.
	 */
	private String sendSms(String actionData) {
		actionData = replaceDeviceVariables(actionData);
		BaseLauncher.composeSms(actionData);
		return getString(R.string.exe_task_sms);
	}
	
	/**
	 * The expanded value is opened as a URL, such as a mailto: link with its own query.
	 */
	private String sendMail(String actionData) {
		actionData = replaceDeviceVariables(actionData);
		BaseLauncher.openUrl(actionData);
		return getString(R.string.exe_task_mail);
	}
	
	/**
	 * The value is opened as a URL exactly as given, without placeholder expansion.
	 */
	private String openGeoLocation(String actionData) {
		BaseLauncher.openUrl(actionData);
		return getString(R.string.exe_task_geo);
	}
	
	/**
	 * A value that already holds "geo:0,0?q=" is opened as given, without expansion. Any other
	 * text is expanded and sent as a map query with the coordinates "0" and "0".
	 */
	private String openAddress(String actionData) {
		
		if(actionData.contains("geo:0,0?q=")){
			BaseLauncher.openUrl(actionData);
		}else{
			actionData = replaceDeviceVariables(actionData);
			BaseLauncher.openMapQuery("0", "0", actionData);
		}
		
		return getString(R.string.exe_task_address);
	}
	
	
	/**
	 * Expands placeholders, then starts navigation to the resulting destination text.
	 */
	private String navigateTo(String actionData) {
		actionData = replaceDeviceVariables(actionData);		
		AppLauncher.startNavigation(actionData);
		return getString(R.string.exe_task_destination);
	}
	
	/**
	 * Opens street-level imagery for the value as given, without placeholder expansion.
	 */
	private String openStreetView(String actionData) {
		AppLauncher.showStreetView(actionData);
		return getString(R.string.exe_task_streetview);
	}
	
	/**
	 * Parameter "first|second|query": the first two parts go, as given, where openAddress passes
	 * "0" and "0", and only the query is expanded. Any other part count returns "" without a
	 * message.
	 */
	private String proximitySearch(String actionData) {
		String result = "";
		
		try{
			String[] args = actionData.split("\\|");
			
			if (args.length == 3){
				BaseLauncher.openMapQuery(args[0], args[1], replaceDeviceVariables(args[2]));
				result =  getString(R.string.exe_task_proximity_search);
			}
		}catch(Exception e){
		}
		
		return result;
	}
	
	/**
	 * Parameter "index|text". The index picks a URL pattern from exe_task_search_urls_arrays, and
	 * the expanded text is URL-encoded into it: "0|cats and dogs" fills the first pattern with
	 * "cats+and+dogs". A bad index or a non-number is caught and returns "" silently.
	 */
	private String webSearch(String actionData) {
		String result = "";
		
		try{
			String[] args = actionData.split("\\|");
			
			if (args.length == 2){
				int index = Integer.valueOf(args[0]);
				String search = replaceDeviceVariables(args[1]);
				
				String url = getResources().getStringArray(R.array.exe_task_search_urls_arrays)[index];
				url = String.format(url, URLEncoder.encode(search, "utf-8") );
				
				AppLauncher.openUrl(url);
				
				result =  getString(R.string.exe_task_search);
			}
		}catch(Exception e){
		}
		
		return result;
	}
	
	
	/**
	 * "1", "0" and "2" switch airplane mode on, off or to the opposite state. Any exception
	 * becomes the need-root message instead of reaching executeTask's catch, so the failure is
	 * still reported and counted.
	 */
	private String setPlaneMode(String actionData){
		String result = "";
		
		try{
			if(actionData.equals("1")){	
				DeviceConnectivityHelper.setAirplaneMode(true);	
				result =  getString(R.string.exe_task_plane_mode_on);
			}
			
			if(actionData.equals("0")){	
				 
				DeviceConnectivityHelper.setAirplaneMode(false);
				result =  getString(R.string.exe_task_plane_mode_off);
			}
			
			if(actionData.equals("2")){
				DeviceConnectivityHelper.setAirplaneMode(!DeviceConnectivityHelper.isAirplaneModeOn());
				result =  getString(R.string.exe_task_plane_mode_toggle);
			}
		}catch(Exception e){
			result = getString(R.string.exe_task_need_root);
		}
		
		return result;
	}
	
	/**
	 * GPS on, off or toggled with the same scheme. An exception is reported as the need-root text.
	 */
	private String setGpsMode(String actionData){
		String result = "";
		
		try{
			if(actionData.equals("1")){	
				DeviceConnectivityHelper.setGps(true);
				result =  getString(R.string.exe_task_gps_on);
			}
			
			if(actionData.equals("0")){	
				DeviceConnectivityHelper.setGps(false);
				result =  getString(R.string.exe_task_gps_off);
			}
			
			if(actionData.equals("2")){
				
				boolean isActive = DeviceConnectivityHelper.isGpsEnabled();
				
				if(isActive){
					DeviceConnectivityHelper.setGps(false);
				}else{
					DeviceConnectivityHelper.setGps(true);
				}
				
				result =  getString(R.string.exe_task_gps_toggle);
			}
		}catch(Exception e){
			result = getString(R.string.exe_task_need_root);
		}
		
		return result;
	}
	
	/**
	 * NFC on, off or toggled with the same scheme; the toggle reads isNfcEnabled first. Exceptions
	 * become the need-root text.
	 */
	private String setNfcMode(String actionData){
		String result = "";
		try{
			if(actionData.equals("1")){	
				DeviceConnectivityHelper.setNfc(true);
				result =  getString(R.string.exe_task_nfc_on);
			}
			
			if(actionData.equals("0")){	
				DeviceConnectivityHelper.setNfc(false);
				result =  getString(R.string.exe_task_nfc_off);
			}
			
			if(actionData.equals("2")){
				
				boolean isActive = DeviceConnectivityHelper.isNfcEnabled();
				
				if(isActive){
					DeviceConnectivityHelper.setNfc(false);
				}else{
					DeviceConnectivityHelper.setNfc(true);
				}
				
				result =  getString(R.string.exe_task_nfc_toggle);
			}
		}catch(Exception e){
			result = getString(R.string.exe_task_need_root);
		}
		
		return result;
	}
	
	/**
	 * Battery saver on, off or toggled through BatteryInfo, with exceptions reported as the
	 * need-root text.
	 */
	private String setBatterySaverMode(String actionData){
		
		String result = "";
		
		try{
			if(actionData.equals("1")){	
				BatteryInfo.setBatterySaver(true);
				result =  getString(R.string.exe_task_battery_saver_on);
			}
			
			if(actionData.equals("0")){	
				BatteryInfo.setBatterySaver(false);
				result =  getString(R.string.exe_task_battery_saver_off);
			}
			
			if(actionData.equals("2")){

				boolean isActive = BatteryInfo.isBatterySaverEnabled();
				
				if(isActive){
					BatteryInfo.setBatterySaver(false);
				}else{
					BatteryInfo.setBatterySaver(true);
				}
				
				result =  getString(R.string.exe_task_battery_saver_toggle);
			}
		}catch(Exception e){
			result = getString(R.string.exe_task_need_root);
		}
		
		return result;
	}
	
	/**
	 * Sends the parameter through AppLauncher and reports the text matching the returned Status. A
	 * status not listed keeps the err0 text, the same text NoReceiver gets.
	 */
	private String runTaskerTask(String actionData){
		
		int rId = R.string.exe_task_run_tasker_err0;
		
		TaskerIntent.Status error = AppLauncher.sendTaskerIntent(actionData);
		
		if(error.equals(TaskerIntent.Status.OK)){
			rId = R.string.exe_task_run_tasker_task;
		}else if(error.equals(TaskerIntent.Status.NotInstalled)){
			rId = R.string.exe_task_run_tasker_err1;
		}else if(error.equals(TaskerIntent.Status.NoPermission)){
			rId = R.string.exe_task_run_tasker_err2;
		}else if(error.equals(TaskerIntent.Status.NotEnabled)){
			rId = R.string.exe_task_run_tasker_err3;
		}else if(error.equals(TaskerIntent.Status.AccessBlocked)){
			rId = R.string.exe_task_run_tasker_err4;
		}else if(error.equals(TaskerIntent.Status.NoReceiver)){
			rId = R.string.exe_task_run_tasker_err0;
		}
					
		return getString(rId);
	}
	
	
	/**
	 * The parameter indexes BatteryInfo.settingsActions. A non-number or an index outside the
	 * array is caught here and gives "" with no message.
	 */
	private String openSettings(String actionData) {
		
		int settings = -1;
		
		try {
			settings = Integer.valueOf(actionData);
			
			String action = BatteryInfo.settingsActions[settings];
			
			BatteryInfo.openSettingsAction(action);
			
			return getString(R.string.exe_task_open_settings);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Same "H:M" or "H:M;name" parameter as setAlarm. Example: "1:5;Tea" at 22:58 adds 1 h 5 min,
	 * so the alarm is set for 00:03, while the report shows "01:05". A value without ":" returns
	 * "".
	 */
	private String setAlarm2(String actionData){
		int hour = 0;
		int minutes = 0;
		String hour2 = "";
		String minutes2 = "";
		String string_time="";
		String msg ="";
		
		if(actionData.contains(":")){
			if(actionData.contains(";")){
				string_time = actionData.substring(actionData.indexOf(";")+1,actionData.length());
				
				actionData = actionData.substring(0, actionData.indexOf(";"));
				String[] times = actionData.split(":");
		
           		if( times[0] != null && times[1] != null ){
           			hour = Integer.parseInt(times[0]);
   					minutes = Integer.parseInt(times[1]);
   				
           			hour2 = times[0];
           			minutes2 = times[1];
   					if(hour2.length() == 1) hour2 = "0"+hour2;
           			if(minutes2.length() == 1)minutes2= "0"+minutes2;
           			msg = hour2+":"+minutes2;
           		}
			}
			else{
					String[] times = actionData.split(":");
			
					if( times[0] != null && times[1] != null ){
	           			hour = Integer.parseInt(times[0]);
	   					minutes = Integer.parseInt(times[1]);
	   					hour2 = times[0];
	           			minutes2 = times[1];
	   					if(hour2.length() == 1) hour2 = "0"+hour2;
	           			if(minutes2.length() == 1)minutes2= "0"+minutes2;
	           			msg = hour2+":"+minutes2;
	           		}          
			} 
		
			string_time = replaceDeviceVariables(string_time);
			// H:M is a delay, while AlarmScheduler.setAlarm takes a clock time (as for
			// TASK_ALARM_SET): the alarm rings at now + delay. The message keeps the delay.
			Calendar alarmTime = Calendar.getInstance();
			alarmTime.add(Calendar.HOUR_OF_DAY, hour);
			alarmTime.add(Calendar.MINUTE, minutes);
			AlarmScheduler.setAlarm(string_time, alarmTime.get(Calendar.HOUR_OF_DAY), alarmTime.get(Calendar.MINUTE));
			
			return getString(R.string.exe_task_alarm_in)+" "+msg;
		}
		
		return "";
	}
	
	/**
	 * Needs API 19; below it a fixed English text is returned and counted. A parsed value of 0,
	 * which is also what unparsable text leaves, or anything above 86400 seconds returns ""
	 * without starting a timer.
	 */
	private String setTimer(String actionData){		
		int seconds = 0;
		
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			return "Need Android 4.4 for this task !";
		}
		
		try{
			seconds = Integer.valueOf(actionData);
		}catch(Exception e){
			// ignore
		}
		
		// at most one day
		if(seconds == 0 || seconds > 86400 ){
			return "";
		}
		
		AlarmScheduler.startTimer(seconds);
		
		return getString(R.string.exe_task_timer_set);
	}
	
	/**
	 * Sets the stream {VOLRING} reads (stream 2) to the given level, which must lie between 0 and
	 * that stream's maximum. Outside that range or on unparsable text nothing is set and "" is
	 * returned. The report echoes the raw parameter.
	 */
	private String setSoundLevel1(String actionData) {
		
		int currentLevel = -1;
		
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
		
	
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(2) ){
			return "";
		}
	
		AudioUtils.setVolume(currentLevel, 2);
		
		return getString(R.string.exe_task_sound_level_1)+" "+actionData;
	}
	
	
	/**
	 * Same checks as setSoundLevel1, for the stream {VOLMEDIA} reads (stream 3).
	 */
	private String setSoundLevel2(String actionData) {
		int currentLevel = -1;
	
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
	
		
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(3) ){
			return "";
		}
	
		AudioUtils.setVolume(currentLevel, 3);

		return getString(R.string.exe_task_sound_level_2)+" "+actionData;
	}
	
	/**
	 * Same checks for the stream {VOLALARM} reads (stream 4).
	 */
	private String setSoundLevel3(String actionData) {
		int currentLevel = -1;
	
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
	
		
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(4) ){
			return "";
		}
	
		AudioUtils.setVolume(currentLevel, 4);
	
		return getString(R.string.exe_task_sound_level_3)+" "+actionData;
	}
	
	/**
	 * Same checks for the stream {VOLSYSTEM} reads (stream 1).
	 */
	private String setSoundLevel4(String actionData) {
		int currentLevel = -1;
	
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
	
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(1) ){
			return "";
		}
		
		AudioUtils.setVolume(currentLevel, 1);
	
		return getString(R.string.exe_task_sound_level_4)+" "+actionData;
	}
	
	/**
	 * Same checks for the stream {VOLNOTIF} reads (stream 5).
	 */
	private String setSoundLevel5(String actionData) {
		int currentLevel = -1;
	
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
	
		
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(5) ){
			return "";
		}
	
		AudioUtils.setVolume(currentLevel, 5);
	
		return getString(R.string.exe_task_sound_level_5)+" "+actionData;
	}
	
	/**
	 * Same checks for the stream {VOLDTMF} reads (stream 8).
	 */
	private String setSoundLevel6(String actionData) {
		int currentLevel = -1;
	
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
	
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(8) ){
			return "";
		}
	
		AudioUtils.setVolume(currentLevel, 8);

		return getString(R.string.exe_task_sound_level_6)+" "+actionData;
	}
	
	/**
	 * Same checks for the stream {VOLCALL} reads (stream 0).
	 */
	private String setSoundLevel7(String actionData) {
		int currentLevel = -1;
	
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
	
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(0) ){
			return "";
		}
	
		AudioUtils.setVolume(currentLevel, 0);
	
		return getString(R.string.exe_task_sound_level_7)+" "+actionData;
	}
	
	/**
	 * Looks the ringtone up by title for type 1. A result other than 1 shows the not-found dialog,
	 * but the same text is returned either way, so a failed lookup is still reported as set.
	 */
	private String setRingtone1(String actionData){
	
		int error = AudioUtils.setRingtoneByTitle(actionData, 1);
		
		if(error != 1){
			DialogUtils.showMessage(this, getString(R.string.exe_task_ringtone_err_not_found));
		}
		
		return getString(R.string.exe_task_ringtone_1)+" "+actionData;
	}
	
	/**
	 * Same as setRingtone1 with type 2.
	 */
	private String setRingtone2(String actionData){
		
		int error = AudioUtils.setRingtoneByTitle(actionData, 2);
	
		if(error != 1){
			DialogUtils.showMessage(this, getString(R.string.exe_task_ringtone_err_not_found));
		}
				
		return getString(R.string.exe_task_ringtone_2)+" "+actionData;
	}
	
	/**
	 * Same as setRingtone1 with type 4.
	 */
	private String setRingtone3(String actionData){
		
		int error = AudioUtils.setRingtoneByTitle(actionData, 4);
		
		if(error != 1){
			DialogUtils.showMessage(this, getString(R.string.exe_task_ringtone_err_not_found));
		}
		
		return getString(R.string.exe_task_ringtone_3)+" "+actionData;
	}
	
	
	/**
	 * Stops the playback service that playSoundTask starts; the parameter is not used.
	 */
	private String stopSound(String actionData){
		AudioUtils.stopSoundService();
		return getString(R.string.exe_task_stop_sound);
	}
	
	
	/**
	 * Sends one media key by number: 0 play, 1 pause, 2 stop, 3 next, 4 previous, 5 play/pause.
	 * Unparsable text or another number sends nothing and returns "".
	 */
	private String mediaControl(String actionData){
		
		int key = -1;
		
		try{
			key = Integer.valueOf(actionData);
		}catch(Exception e){
			// ignore
		}	
		
		switch(key){
			case 0:
				AudioUtils.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
				return getString(R.string.exe_task_sound_media_control)+" "+getString(R.string.exe_task_sound_media_control_play);
			case 1:
				AudioUtils.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
				return getString(R.string.exe_task_sound_media_control)+" "+getString(R.string.exe_task_sound_media_control_pause);
			case 2:
				AudioUtils.sendMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
				return getString(R.string.exe_task_sound_media_control)+" "+getString(R.string.exe_task_sound_media_control_stop);
			case 3:
				AudioUtils.sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
				return getString(R.string.exe_task_sound_media_control)+" "+getString(R.string.exe_task_sound_media_control_next);
			case 4:
				AudioUtils.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
				return getString(R.string.exe_task_sound_media_control)+" "+getString(R.string.exe_task_sound_media_control_previous);
			case 5:
				AudioUtils.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
				return getString(R.string.exe_task_sound_media_control)+" "+getString(R.string.exe_task_sound_media_control_toggle_play_pause);		
		}
		
		return "";
	}
	
	
	/**
	 * Needs notification policy access; without it a dialog explains and "" is returned. Values
	 * "0" to "3" pass 1 to 4, one more than the task value, to BatteryInfo.setInterruptionFilter.
	 * A refused change also ends in a dialog and "". Any other value returns "" silently.
	 */
	private String setDoNotDisturbPlus(String actionData){
		String res = "";
		
		// 0 means no error to report
		int error = 0;
		
		if(!PermissionHelper.isNotificationPolicyGranted(this)){
			error = R.string.exe_task_donotdisturb_plus_error_access;
		}else{
	
			if(actionData.equals("0")){
				
				if(BatteryInfo.setInterruptionFilter(1)){
					res = getString(R.string.exe_task_donotdisturb_plus_1);
				}else{
					error = R.string.exe_task_donotdisturb_plus_error_unknown;
					res="";
				}
					
			}
	
			if(actionData.equals("1")){
				
				if(BatteryInfo.setInterruptionFilter(2)){
					res = getString(R.string.exe_task_donotdisturb_plus_2);
				}else{
					error = R.string.exe_task_donotdisturb_plus_error_unknown;
					res="";
				}
			}
	
			if(actionData.equals("2")){
				
				if(BatteryInfo.setInterruptionFilter(3)){
					res = getString(R.string.exe_task_donotdisturb_plus_3);
				}else{
					error = R.string.exe_task_donotdisturb_plus_error_unknown;
					res="";
				}
				
			}
	
			if(actionData.equals("3")){
				
				if(BatteryInfo.setInterruptionFilter(4)){
					res = getString(R.string.exe_task_donotdisturb_plus_4);
				}else{
					error = R.string.exe_task_donotdisturb_plus_error_unknown;
					res="";
				}
			}
		
		}
		
		if(error != 0){
			DialogUtils.showMessage(this, getString(error));
			res="";
		}
		
		return res;
	}
	
	
	/**
	 * "1" sets automatic brightness and "0" manual. "2" switches to the other mode and reports the
	 * mode it ends in. Other values return "".
	 */
	private String setBrightnessMode(String actionData) {
		
		String result = "";
		
		if (actionData.equals("1")){	
			ScreenSettings.setAutoBrightnessMode();
			result = getString(R.string.exe_task_brightness_mode_automatic);
		}
		
		if (actionData.equals("0")){	
			ScreenSettings.setManualBrightnessMode();
			result = getString(R.string.exe_task_brightness_mode_manual);
		}
		
		if (actionData.equals("2")){	
			
			int msg = R.string.exe_task_brightness_mode_manual;
			
			if(ScreenSettings.isAutoBrightnessMode()){
				ScreenSettings.setManualBrightnessMode();
				msg = R.string.exe_task_brightness_mode_manual;
			}else{
				ScreenSettings.setAutoBrightnessMode();
				msg = R.string.exe_task_brightness_mode_automatic;
			}
			
			result = getString(msg);
		}
		
		
		return result;
	}
	
	


    /* ### Private methods ### */

    /**
     * Function to set screen brightness level
     *
     * @param param Brightness level
     * @return Confirm message
     */

    private String setBrightness(String param) {
        // Accepts 0 up to ScreenSettings.getMaxBrightness. Manual mode is set before the level is
        // written. Out-of-range or unparsable values change nothing and return "".
        String str_return = "";
        int brightness = -1;

        try {
            brightness = Integer.valueOf(param);
        } catch (Exception e) {
            /* ignore */
        }

        if (brightness >= 0 && brightness <= ScreenSettings.getMaxBrightness()) {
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
        // Accepts 0 to 1800000 ms and sets any value in that range. Only the seven listed presets
        // produce a report, so 45000 sets the timeout but returns "" and is not counted.
        String str_return = "";
        int timeout = -1;

        try {
            timeout = Integer.valueOf(param);
        } catch (Exception e) {
            /* ignore */
        }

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
        // "0" turns auto-rotate off, "1" on, "2" inverts isAutoRotate; other values return "".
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
        // "0", "1" and "2" switch the notification light off, on or to the opposite of
        // isNotificationLightOn; other values return "".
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
        // Starts the app named by the parameter. executeTask has already posted a 1000 ms delay,
        // so the tasks after this one run a second later.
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
        // On failure a dialog explains and the ignored text is returned, so the failed uninstall
        // is still reported and counted.
        String str_return;

        if (AppUtils.uninstallPackage(param)) {
            str_return = getString(R.string.exe_task_uninstall_app);
        } else {
            DialogUtils.showDialog(this,
                    getString(R.string.exe_task_uninstall_app_error));
            str_return = getString(R.string.exe_task_uninstall_app_ignored);
        }

        return str_return;
    }


    /**
     * Function to speak text
     *
     * @param param Text
     * @return Confirm message
     */

    private String speakText(final String param) {
        // Creates a fresh engine on each call; speech starts in onInit once the engine is ready,
        // after this method has returned its message. QUEUE_FLUSH drops anything that engine was
        // still saying. Placeholders are expanded before the engine is created.
        final String str_return;

        final String str_to_speak = replaceDeviceVariables(param);

        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    try {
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
        // A missing file or an empty read shows a dialog and reports the ignored text. Otherwise
        // the file's text is spoken without placeholder expansion once the new engine initialises.
        final String str_return;

        if (!FileUtils.fileExists(param)) {
            DialogUtils.showDialog(this,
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
                DialogUtils.showDialog(this,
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
        // Parameter "NdM" with a one-digit count: the character at index 1 must be "d", so "3d6"
        // rolls three six-sided dice while "10d6" returns "". A one-character value throws from
        // substring and ends in executeTask's catch. The rolls are shown in DialogActivity, one
        // line each.
        String str_return = "";

        final String substring_requested = "d";
        final String substring = param.substring(1, 2);

        if (substring.equals(substring_requested)) {
            /* split to extract number of launch and dice */
            String[] params = param.split("d");
            try {
                int number_of_launch = Integer.valueOf(params[0]);
                int dice = Integer.valueOf(params[1]);

                String str_result = "";
                for (int i = 0; i < number_of_launch; i++) {
                    Random rnd = new Random();
                    // nextInt(dice) gives 0 to dice-1, so each result runs from 1 to dice. A die
                    // size of 0 or less throws, and the catch returns "".
                    int result = 1 + rnd.nextInt(dice);
                    str_result = str_result + getString(R.string.exe_task_rollnumber) + String.valueOf(i + 1) + " : " + String.valueOf(result) + "\n";
                }

                // Drops the last newline. With a count of 0 the string is empty, substring throws,
                // and the catch returns "".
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
        // Parameter "[title]message"; without a leading bracketed part the title is "". Both parts
        // are expanded and shown in DialogActivity.
        String title = "";
        String message = param;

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
        // Parameter "package|flag": flag "1" keeps the block when the package is installed, any
        // other flag when it is not. With flag "1" and the package missing, setEnabled(false) is
        // called. A part count other than two calls setEnabled not at all.
        try {
            String[] params = param.split("\\|");
            if (params.length == 2) {
                String relative_path = params[0];
                String condi = params[1];

                /* check if application is installed or not */
                boolean bool = AppUtils.isPackageInstalled(relative_path);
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
        // Same "name|flag" rule as conditionAppState, tested on FileUtils.fileExists for the path
        // as given.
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
        // Parameter "file|text|matchcase|flag". Only the text is expanded, and matchcase "1" asks
        // for a case-sensitive search. A missing file shows a dialog and returns without calling
        // setEnabled. Flag "1" keeps the block when the text is found.
        try {
            String[] params = param.split("\\|");

            if (params.length == 4) {
                String filename = params[0];
                String word = replaceDeviceVariables(params[1]);
                boolean matchcase = params[2].equals("1");
                String condi = params[3];

                /* If file doesn't exist, show error dialog message */
                if (!FileUtils.fileExists(filename)) {
                    DialogUtils.showDialog(this,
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
        // Parameter "left|right|flag". Both sides are expanded and compared as exact text, so
        // "{WIFI}|ON|1" keeps the block while Wi-Fi is on.
        try {
            String[] params = param.split("\\|");

            if (params.length == 3) {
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
        // Above API 19 the package name is looked up in AppUtils.getRunningPackageNames; otherwise
        // a process id other than -1 counts as running. Flag "1" keeps the block while the package
        // runs.
        try {

            String[] params = param.split("\\|");
            if (params.length == 2) {
                String package_name = params[0];
                String condi = params[1];

                boolean bool;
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
        // Conversions turns the parameter into two binary digits. The first is the hotspot state
        // looked for; the second is "1" to keep the block on a match, else to keep it on a
        // mismatch. With the hotspot on, "11" gives setEnabled(true) and "10" gives
        // setEnabled(false).
        try {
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
        // Same two-digit rule as conditionStateFirst for mobile data. From API 21 the state comes
        // from isDataEnabled, below that from isMobileDataEnabled.
        try {
            String binaryvalues = Conversions.padToWidth(Conversions.toBinary(param), 2);

            if (binaryvalues.length() == 2) {
                String csecond_value = binaryvalues.substring(0, 1);
                String mobiledata_checked = binaryvalues.substring(1, 2);

                boolean state;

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
        // Same two-digit rule as conditionStateFirst, tested against BatteryInfo.isCharging.
        try {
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
        // Same two-digit rule, tested against automatic brightness mode.
        try {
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
        // Same two-digit rule, tested against the auto-rotate setting.
        try {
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
        // Same two-digit rule, tested against the notification light setting.
        try {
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
        // Same two-digit rule, tested against BatteryInfo.isUsbPowered.
        try {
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
        // Parameter "mode|level|flag": mode "0" tests below, any other mode above; equality
        // matches neither. The level is rounded to a whole percent: at 0.42 the "0|50|1" check
        // finds 42 below 50, and flag "1" keeps the block.
        try {
            String[] params = param.split("\\|");

            if (params.length == 3) {
                boolean normal = params[0].equals("0");
                int batterypercent = Integer.valueOf(params[1]);
                String condi = params[2];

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
        // Same "mode|value|flag" rule against the battery temperature. The float reading is
        // compared with an integer threshold, so 30.5 counts as above "30".
        try {
            String[] params = param.split("\\|");

            if (params.length == 3) {
                boolean normal = params[0].equals("0");
                int sensorVal = Integer.valueOf(params[1]);
                String condi = params[2];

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
        // Same "mode|value|flag" rule against ScreenSettings.getBrightness.
        try {
            String[] params = param.split("\\|");

            if (params.length == 3) {
                boolean normal = params[0].equals("0");
                int brightnesslevelval = Integer.valueOf(params[1]);
                String condi = params[2];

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
        // Parameter "mode|flag": "0" looks for SILENT, "1" for VIBRATE, "2" for NORMAL; any other
        // mode never matches. Flag "1" keeps the block when the ringer is in the named mode.
        try {
            String[] params = param.split("\\|");
            if (params.length == 2) {
                String profile_valuetocompare = params[0];
                String condi = params[1];

                /* Check if audio mode is enabled or not */
                int audiomode = AudioUtils.getRingerState();

                boolean audioModeEnabled = false;
                if (profile_valuetocompare.equals("0")) {
                    if (audiomode == AudioUtils.Ringer.SILENT) {
                        audioModeEnabled = true;
                    }
                }

                if (profile_valuetocompare.equals("1")) {
                    if (audiomode == AudioUtils.Ringer.VIBRATE) {
                        audioModeEnabled = true;
                    }
                }

                if (profile_valuetocompare.equals("2")) {
                    if (audiomode == AudioUtils.Ringer.NORMAL) {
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
        // The first part counts as known when expansion changed it and the result is not
        // "UNKNOWN". "{VAR_city}" is known when that variable exists; "{SSID}" with no network
        // gives "UNKNOWN" and is not known. Flag "1" keeps the block when it is known.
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
        // Parameter "left|right|operator|flag", both sides expanded and read as floats. Operator
        // "0" tests less than, "1" equal, "2" greater than. A side that is not a number shows a
        // dialog and disables the block, and so does an unknown operator, whatever the flag.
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
                    varFloat = Float.valueOf(var);
                    valFloat = Float.valueOf(value);
                } catch (Exception e) {
                    DialogUtils.showDialog(this,
                            getString(R.string.exe_task_cond_if_var_range_convert_error));
                    setEnabled(false);
                    return "";
                }

                boolean matched;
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
        // Same "name|flag" rule as conditionFileExists, used for the directory condition.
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
        // Accepts the same range as setBrightness, but sets automatic mode first and passes the
        // level to setAutoBrightness.
        String str_return = "";
        int brightness = -1;

        try {
            brightness = Integer.valueOf(param);
        } catch (Exception e) {
            /* ignore */
        }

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
        // Same two-digit rule as conditionStateFirst, tested against battery saver.
        try {
            String binaryvalues = Conversions.padToWidth(Conversions.toBinary(param), 2);
            if (binaryvalues.length() == 2) {
                String csecond_value = binaryvalues.substring(0, 1);
                String bsaver_mode_checked = binaryvalues.substring(1, 2);
                boolean state = BatteryInfo.isBatterySaverEnabled();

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
        // Same two-digit rule, tested against airplane mode.
        try {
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



    /**
     * Check GPS state
     */
    private String checkGpsState(String content) {

        // Conversions yields two binary digits: the first is the GPS state looked for, the second
        // is "1" to keep the block on a match or anything else to keep it on a mismatch. With GPS
        // on, "10" matches, so setEnabled(false). Output of any other length leaves the block
        // state untouched.
        String msgResult = "";

        try {
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = DeviceConnectivityHelper.isGpsEnabled();
                // True when the feature is in the state given by the context digit
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        return msgResult;
    }

    /**
     * Check charging state
     */
    private String checkChargingState(String content) {

        // Same two-digit rule as checkGpsState, tested against BatteryInfo.isCharging.
        String msgResult = "";

        try {
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = BatteryInfo.isCharging();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        return msgResult;
    }

    /**
     * Check low battery state
     */
    private String checkBatteryLowState(String content) {

        // Same two-digit rule, tested against BatteryInfo.isBatteryLow.
        String msgResult = "";

        try {
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = BatteryInfo.isBatteryLow();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        return msgResult;
    }

    /**
     * Check music state
     */
    private String checkMusicState(String content) {

        // Same two-digit rule, tested against AudioUtils.isMusicPlaying.
        String msgResult = "";

        try {
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = AudioUtils.isMusicPlaying();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        return msgResult;
    }

    /**
     * Check car mode state
     */
    private String conditionCarMode(String content) {

        // Same two-digit rule, tested against car mode.
        String msgResult = "";

        try {
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = BatteryInfo.isCarModeEnabled();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        return msgResult;
    }

    /**
     * Counts this run of the profile once, in the preferences beside the tasks counter, and
     * enables the block when the count fits the chosen entry: odd runs, even runs, every 3rd, 4th
     * or 5th run. The stored value is what Conversions.encode made of "entry flag", so 2 x entry +
     * flag, and flag 1 is include.
     */
    private String conditionScanNumber(String content) {
        try {
            long value = Conversions.parseValues(content);
            // scanNumber stays non-zero after the first such condition in this activity, so
            // several scan-number conditions in one run share a single increment of the stored
            // count.
            if (scanNumber == 0) {
                String key = "key_scan_number_" + profileName;
                scanNumber = prefs.getInt(key, 0) + 1;
                prefs.edit().putInt(key, scanNumber).commit();
            }
            // Value 5 gives entry 2 and flag 1, so the block runs when scanNumber is a multiple of
            // 3; on the 6th run 6 % 3 == 0 and setEnabled(true) is called. Value 0 gives entry 0
            // and flag 0, which keeps the block on even runs.
            long entry = value / 2;
            boolean matches = (entry == 0) ? scanNumber % 2 == 1 : scanNumber % (entry + 1) == 0;
            setEnabled(matches == (value % 2 == 1));
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Check auto-sync state
     */
    private String conditionSync(String content) {

        // Same two-digit rule as checkGpsState, tested against auto-sync.
        String msgResult = "";

        try {
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = BatteryInfo.isSyncEnabled();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        return msgResult;
    }

    /**
     * Check haptic feedback state
     */
    private String conditionHapticFeedback(String content) {

        // Same two-digit rule, tested against haptic feedback.
        String msgResult = "";

        try {
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = BatteryInfo.isHapticFeedbackEnabled();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        return msgResult;
    }

    /**
     * Check NFC state
     */
    private String conditionNfc(String content) {

        // Same two-digit rule, tested against NFC.
        String msgResult = "";

        try {
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = DeviceConnectivityHelper.isNfcEnabled();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        return msgResult;
    }

    /**
     * Check NFC beam state
     */
    private String conditionNfcBeam(String content) {

        // Same two-digit rule, tested against NFC beam.
        String msgResult = "";

        try {
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = BatteryInfo.isNfcBeamEnabled();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        return msgResult;
    }

    /**
     * Set sync state
     */
    private String setSyncState(String content) {
        // "1" and "0" turn sync on and off; "2" inverts isSyncEnabled. Other values return "".
        String msgResult = "";

        if (content.equals("1")) {
            BatteryInfo.setSyncEnabled(true);
            msgResult = getString(R.string.exe_task_sync_on);
        }

        if (content.equals("0")) {
            BatteryInfo.setSyncEnabled(false);
            msgResult = getString(R.string.exe_task_sync_off);
        }

        if (content.equals("2")) {
            BatteryInfo.setSyncEnabled(!BatteryInfo.isSyncEnabled());
            msgResult = getString(R.string.exe_task_sync_toggle);
        }

        return msgResult;
    }

    /**
     * Set haptic feedback
     */
    private String setHapticFeedback(String content) {
        // "1", "0" and "2" set haptic feedback on, off or inverted; other values return "".
        String msgResult = "";

        if (content.equals("1")) {
            BatteryInfo.setHapticFeedbackEnabled(true);
            msgResult = getString(R.string.exe_task_haptic_feedback_on);
        }

        if (content.equals("0")) {
            BatteryInfo.setHapticFeedbackEnabled(false);
            msgResult = getString(R.string.exe_task_haptic_feedback_off);
        }

        if (content.equals("2")) {
            BatteryInfo.setHapticFeedbackEnabled(!BatteryInfo.isHapticFeedbackEnabled());
            msgResult = getString(R.string.exe_task_haptic_feedback_toggle);
        }

        return msgResult;
    }

    /**
     * Open an event
     */
    private String openCalendarEvent(String content) {
        // Returns "" without opening anything when the value is not bracketed or lacks two "]["
        // separators. One text part is the title, two are title and location, three are title,
        // description and location; a location of "#" means none. Times use "yyyy-MM-dd HH:mm". A
        // times part without "|" throws and ends in executeTask's catch.
        String msgResult = "";
        boolean isInvalidContent = false;

        if (content.equals("")) {
            isInvalidContent = true;
        } else if (!content.startsWith("[") || !content.endsWith("]")) {
            isInvalidContent = true;
        }

        if (isInvalidContent) {
            return msgResult;
        }

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        boolean isAllDay = false;

        int pos1 = content.indexOf("][", 1);
        if (pos1 == -1) {
            return msgResult;
        }

        int pos2 = content.indexOf("][", pos1 + 1);
        if (pos2 == -1) {
            return msgResult;
        }

        String eventText = content.substring(1, pos1);
        String eventTimes = content.substring(pos1 + 2, pos2);
        // Layout is "[title|description|location][start|end][all-day]". eventText is the text
        // between the opening "[" and the first "][". eventTimes lies between the first and second
        // "][". eventAllDay is the rest before the final "]".
        String eventAllDay = content.substring(pos2 + 2, content.length() - 1);

        String[] calendarArr;
        String descrStr = "";
        String LocStr = "";

        calendarArr = eventText.split("\\|");

        String rTitle = calendarArr[0];

        switch (calendarArr.length) {
            case 2:
                LocStr = calendarArr[1];
                break;
            case 3:
                descrStr = calendarArr[1];
                LocStr = calendarArr[2];
                break;
        }

        if (LocStr.equals("#")) {
            LocStr = "";
        }

        calendarArr = eventTimes.split("\\|");

        start = AlarmScheduler.parseDate(calendarArr[0], "yyyy-MM-dd HH:mm");
        end = AlarmScheduler.parseDate(calendarArr[1], "yyyy-MM-dd HH:mm");

        isAllDay = eventAllDay.equals("1");

        try {
            AlarmScheduler.openEvent(start, end, replaceDeviceVariables(rTitle), replaceDeviceVariables(descrStr), replaceDeviceVariables(LocStr), null, isAllDay, 2, 0);

            msgResult = getString(R.string.exe_task_open_event);
        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Insert an event
     */
    private String insertCalendarEvent(String content) {
        // Same layout and parsing as openCalendarEvent; the event is inserted through
        // AlarmScheduler.insertEvent instead of being opened.
        String msgResult = "";
        boolean isInvalidContent = false;

        if (content.equals("")) {
            isInvalidContent = true;
        } else if (!content.startsWith("[") || !content.endsWith("]")) {
            isInvalidContent = true;
        }

        if (isInvalidContent) {
            return msgResult;
        }

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        boolean isAllDay = false;

        int pos1 = content.indexOf("][", 1);
        if (pos1 == -1) {
            return msgResult;
        }

        int pos2 = content.indexOf("][", pos1 + 1);
        if (pos2 == -1) {
            return msgResult;
        }

        String eventText = content.substring(1, pos1);
        String eventTimes = content.substring(pos1 + 2, pos2);
        String eventAllDay = content.substring(pos2 + 2, content.length() - 1);

        String[] calendarArr;
        String descrStr = "";
        String LocStr = "";

        calendarArr = eventText.split("\\|");

        String rTitle = calendarArr[0];

        switch (calendarArr.length) {
            case 2:
                LocStr = calendarArr[1];
                break;
            case 3:
                descrStr = calendarArr[1];
                LocStr = calendarArr[2];
                break;
        }

        if (LocStr.equals("#")) {
            LocStr = "";
        }

        calendarArr = eventTimes.split("\\|");

        start = AlarmScheduler.parseDate(calendarArr[0], "yyyy-MM-dd HH:mm");
        end = AlarmScheduler.parseDate(calendarArr[1], "yyyy-MM-dd HH:mm");

        isAllDay = eventAllDay.equals("1");

        try {
            AlarmScheduler.insertEvent(start, end, replaceDeviceVariables(rTitle), replaceDeviceVariables(descrStr), replaceDeviceVariables(LocStr), null, isAllDay, 2, 0);

            msgResult = getString(R.string.exe_task_insert_event);
        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Timestamping
     */
    private String insertTimestamp(String content) {
        // Inserts an event that starts and ends now, titled with the expanded parameter. When
        // tagId is set, its text is passed in the slot openCalendarEvent uses for the location.
        String msgResult = "";
        String descrStr = "";
        // Set the description with the tag id informations
        if (tagId != null && !tagId.isEmpty()) {
            descrStr = "Tag ID : " + tagId;
        }

        Calendar now = Calendar.getInstance();

        boolean isAllDay = false;

        try {
            AlarmScheduler.insertEvent(now, now, replaceDeviceVariables(content), null, descrStr, null, isAllDay, 2, 0);

            msgResult = getString(R.string.exe_task_timestamping);
        } catch (Exception e) {

        }

        return msgResult;
    }


    /**
     * Start a sleep timer
     */
    private String startSleepTimer(String content) {
        // Accepts 1 to 300 seconds and parks the rest of the pass for that long, while the message
        // appears at once. Other values and non-numbers return "" and do not wait.
        String msgResult = "";

        try {
            final int time = Integer.valueOf(content);

            if (time > 0 && time <= 300) {

                // The token goes into waitId and busy is set before the delay is posted. The
                // delayed call later hands this same token to processPendingTasks.
                final String str = HashUtils.generateHash();

                waitId = str;
                busy = true;

                // time * 1000 stays well inside int for the allowed range: 300 seconds give 300000
                // ms.
                new Handler().postDelayed(

                        () -> processPendingTasks(str), time * 1000);

                DialogUtils.showMessage(this, getString(R.string.exe_task_sleep_timer) + " : " + content + "s");
                msgResult = getString(R.string.exe_task_sleep_timer);
            }

        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Copy to clipboard
     */
    private String copyToClipboard(String content) {
        // Copies the expanded parameter to the clipboard, where {CLIP} and the clipboard condition
        // can read it back.
        String msgResult = "";

        FileUtils.copyToClipboard(replaceDeviceVariables(content));
        msgResult = getString(R.string.exe_task_copy_clipboard);
        return msgResult;
    }

    /**
     * Go Home
     */
    private String goHome(String content) {
        // Goes to the home screen; the parameter is not used.
        String msgResult = "";

        BaseLauncher.goHome();
        msgResult = getString(R.string.exe_task_go_home);
        return msgResult;
    }

    /**
     * Expand/Hide notifications
     */
    private String setNotificationsExpanded(String content) {
        // "1" expands the notification shade and "0" collapses it. There is no toggle, and other
        // values return "".
        String msgResult = "";

        if (content.equals("1")) {
            BaseLauncher.expandNotifications();
            msgResult = getString(R.string.exe_task_expand_hide_notifications_expand);
        }

        if (content.equals("0")) {
            BaseLauncher.collapseNotifications();
            msgResult = getString(R.string.exe_task_expand_hide_notifications_hide);
        }

        return msgResult;
    }

    /**
     * Vibrate
     */
    private String vibrateFor(String content) {
        // Vibrates for 1 to 10 seconds; other values and non-numbers return "" without vibrating.
        String msgResult = "";

        try {
            int seconds = Integer.valueOf(content);

            if (seconds > 0 && seconds <= 10) {
                BatteryInfo.vibrate(seconds * 1000);
                msgResult = getString(R.string.exe_task_vibrate);
            }

        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Check day of month state
     */
    private String checkDayOfMonth(String content) {

        // Parameter "day|flag". The reference day is zero-based: the current day of month minus
        // one is compared as text, so "0" matches the 1st and "30" the 31st. Flag "1" keeps the
        // block on that day.
        try {
            String[] contentArr;
            String currentDay;

            contentArr = content.split("\\|");

            if (contentArr.length == 2) {

                String dayRef = contentArr[0];
                String state_user = contentArr[1];

                Calendar calendarState = Calendar.getInstance();

                currentDay = String.valueOf(calendarState.get(Calendar.DAY_OF_MONTH) - 1);

                boolean state = currentDay.equals(dayRef);

                if (state_user.equals("1")) {
                    if (!state) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                } else {
                    if (state) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Check month state
     */
    private String checkMonth(String content) {

        // Calendar.MONTH is zero-based, so "0" matches January and "11" December. Flag "1" keeps
        // the block in that month.
        try {
            String[] contentArr;
            String currentMonth;

            contentArr = content.split("\\|");

            if (contentArr.length == 2) {

                String monthRef = contentArr[0];
                String state_user = contentArr[1];

                Calendar calendarState = Calendar.getInstance();

                currentMonth = String.valueOf(calendarState.get(Calendar.MONTH));

                boolean state = monthRef.equals(currentMonth);

                if (state_user.equals("1")) {
                    if (!state) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                } else {
                    if (state) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Check year state
     */
    private String checkYear(String content) {

        // The year is compared as plain text, so a leading zero or a space never matches. Flag "1"
        // keeps the block in that year.
        try {
            String[] contentArr;
            String currentYear;

            contentArr = content.split("\\|");

            if (contentArr.length == 2) {

                String yearRef = contentArr[0];
                String state_user = contentArr[1];

                Calendar calendarState = Calendar.getInstance();

                currentYear = String.valueOf(calendarState.get(Calendar.YEAR));

                boolean state = yearRef.equals(currentYear);

                if (state_user.equals("1")) {
                    if (!state) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                } else {
                    if (state) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Check date range state
     */
    private String checkDateRange(String content) {

        // Parameter "start|end|flag" in "yyyy-MM-dd". A date that fails to parse throws and leaves
        // the block state untouched. Flag "1" keeps the block inside the range.
        String msgResult = "";

        try {

            String[] contentArr;

            contentArr = content.split("\\|");

            if (contentArr.length == 3) {

                String userValue1 = contentArr[0];
                String userValue2 = contentArr[1];
                String userState = contentArr[2];

                boolean currentState = false;

                Calendar userCal1 = AlarmScheduler.parseDate(userValue1, "yyyy-MM-dd");
                Calendar userCal2 = AlarmScheduler.parseDate(userValue2, "yyyy-MM-dd");

                if (userCal1 == null || userCal2 == null) {
                    throw new Exception();
                }
                // The end moves to 23:59:59 of its day, so the whole end day counts. after and
                // before are strict, so the exact start instant falls outside.
                userCal2.set(Calendar.HOUR, 23);
                userCal2.set(Calendar.MINUTE, 59);
                userCal2.set(Calendar.SECOND, 59);

                Calendar calendarState = Calendar.getInstance();

                if (calendarState.after(userCal1) && calendarState.before(userCal2)) {
                    currentState = true;
                }

                if (userState.equals("1")) {
                    if (!currentState) {
                        setEnabled(false);
                    } else if (currentState) {
                        setEnabled(true);
                    }
                } else {
                    if (currentState) {
                        setEnabled(false);
                    } else if (!currentState) {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Check time range state
     */
    private String checkTimeRange(String content) {

        // Parameter "from|to|flag" in "HH:mm". Both limits take today's date, and the seconds of
        // the moment they were built.
        String msgResult = "";

        try {

            String[] contentArr;

            contentArr = content.split("\\|");

            if (contentArr.length == 3) {

                String userValue1 = contentArr[0];
                String userValue2 = contentArr[1];
                String userState = contentArr[2];

                boolean currentState = false;

                Calendar userCal1 = Calendar.getInstance();
                Calendar userCal2 = Calendar.getInstance();

                userCal1.set(Calendar.HOUR_OF_DAY, AlarmScheduler.parseDate(userValue1, "HH:mm").get(Calendar.HOUR_OF_DAY));
                userCal1.set(Calendar.MINUTE, AlarmScheduler.parseDate(userValue1, "HH:mm").get(Calendar.MINUTE));

                userCal2.set(Calendar.HOUR_OF_DAY, AlarmScheduler.parseDate(userValue2, "HH:mm").get(Calendar.HOUR_OF_DAY));
                userCal2.set(Calendar.MINUTE, AlarmScheduler.parseDate(userValue2, "HH:mm").get(Calendar.MINUTE));

                Calendar calendarState = Calendar.getInstance();

                boolean reverse = false;

                // A range that goes past midnight is checked as its inverted range
                if (userCal2.before(userCal1)) {
                    reverse = true;
                    Calendar userCalTemp = userCal2;
                    userCal2 = userCal1;
                    userCal1 = userCalTemp;
                }

                // Example "22:00|06:00|1" at 23:00: the limits were swapped to 06:00 and 22:00,
                // 23:00 is outside them so currentState is false, and reverse gives
                // setEnabled(true). With flag "1" the state means "inside", otherwise "outside".
                if (userState.equals("1")) {
                    if (calendarState.after(userCal1) && calendarState.before(userCal2)) {
                        currentState = true;
                    }
                } else {
                    if (calendarState.after(userCal1) && calendarState.before(userCal2)) {
                        currentState = false;
                    } else {
                        currentState = true;
                    }
                }

                if (reverse) {
                    setEnabled(!currentState);
                } else {
                    setEnabled(currentState);
                }
            }

        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Check week days state
     */
    private String checkWeekdays(String content) {

        // Eight digits: Monday to Sunday, then the include flag. "10000011" on a Sunday finds
        // Sunday selected with the flag set, so setEnabled(true). Output of another length leaves
        // the block state untouched.
        String msgResult = "";

        try {

            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 8);

            if (xToBinary.length() == 8) {

                int iM = Integer.valueOf(xToBinary.substring(0, 1));
                int iT = Integer.valueOf(xToBinary.substring(1, 2));
                int iW = Integer.valueOf(xToBinary.substring(2, 3));
                int iTh = Integer.valueOf(xToBinary.substring(3, 4));
                int iF = Integer.valueOf(xToBinary.substring(4, 5));
                int iSa = Integer.valueOf(xToBinary.substring(5, 6));
                int iSu = Integer.valueOf(xToBinary.substring(6, 7));
                int iK = Integer.valueOf(xToBinary.substring(7, 8));

                Calendar calendarState = Calendar.getInstance();

                boolean daySelectedState = false;
                // Check whether today is one of the selected days
                if (iM == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    daySelectedState = true;
                }
                if (iT == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                    daySelectedState = true;
                }
                if (iW == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                    daySelectedState = true;
                }
                if (iTh == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                    daySelectedState = true;
                }
                if (iF == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                    daySelectedState = true;
                }
                if (iSa == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    daySelectedState = true;
                }
                if (iSu == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    daySelectedState = true;
                }

                if (iK == 1) {
                    if (daySelectedState) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (!daySelectedState) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }

            }

        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Check Wifi state
     */
    private String checkWifiState(String content) {

        // Same two-digit rule as checkGpsState, tested against Wi-Fi being enabled.
        String msgResult = "";

        try {

            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = DeviceConnectivityHelper.isWifiEnabled();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Check Bluetooth state
     */
    private String checkBluetoothState(String content) {

        // Same two-digit rule, tested against Bluetooth being enabled.
        String msgResult = "";

        try {

            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = DeviceConnectivityHelper.isBluetoothEnabled();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }

        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Compare the Wifi signal level with a value
     */
    private String checkWifiSignalLevel(String content) {

        // Same "mode|value|flag" rule as conditionBatteryPercent against getWifiSignalLevel.
        // Equality matches neither direction, and flag "1" keeps the block on a match.
        try {

            //[0]=0 lower than / other greater than
            //[1]=value
            //[2]=flag

            String[] contentArr;

            contentArr = content.split("\\|");

            if (contentArr.length == 3) {

                boolean userValue1 = contentArr[0].equals("0");
                int userValue2 = Integer.valueOf(contentArr[1]);

                String state_user = contentArr[2];

                int value = DeviceConnectivityHelper.getWifiSignalLevel();

                boolean state_context = false;

                if (!userValue1 && value > userValue2) {
                    state_context = true;
                } else if (userValue1 && value < userValue2) {
                    state_context = true;
                }

                if (state_user.equals("1")) {
                    if (state_context) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state_context) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Compare the cellular signal level with a value
     */
    private String checkCellSignalLevel(String content) {

        // Same "mode|value|flag" rule, against getCellSignalLevel.
        try {

            //[0]=0 lower than / other greater than
            //[1]=value
            //[2]=flag

            String[] contentArr;

            contentArr = content.split("\\|");

            if (contentArr.length == 3) {

                boolean userValue1 = contentArr[0].equals("0");
                int userValue2 = Integer.valueOf(contentArr[1]);

                String state_user = contentArr[2];

                int value = DeviceConnectivityHelper.getCellSignalLevel();

                boolean state_context = false;

                if (!userValue1 && value > userValue2) {
                    state_context = true;
                } else if (userValue1 && value < userValue2) {
                    state_context = true;
                }

                if (state_user.equals("1")) {
                    if (state_context) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state_context) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Check the mobile network generation against a selected value
     */
    private String checkRotationMatch(String content) {

        // The first part names a generation 1, 2 or 3 as reported by getMobileNetworkGeneration,
        // or "0" for the -1 it returns without a network. Flag "1" keeps the block on a match.
        try {

            //[0]=selected value (0 = none, 1, 2, 3)
            //[1]=flag

            String[] contentArr;

            contentArr = content.split("\\|");

            if (contentArr.length == 2) {

                String userValue1 = contentArr[0];

                String state_user = contentArr[1];

                int value = DeviceConnectivityHelper.getMobileNetworkGeneration();

                boolean state_context = false;

                if ("0".equals(userValue1) && value == -1) {
                    state_context = true;
                } else if ("1".equals(userValue1) && value == 1) {
                    state_context = true;
                } else if ("2".equals(userValue1) && value == 2) {
                    state_context = true;
                } else if ("3".equals(userValue1) && value == 3) {
                    state_context = true;
                }

                if (state_user.equals("1")) {
                    if (state_context) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state_context) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception ignored) {

        }

        return "";
    }

    /**
     * Check whether a mobile network is available
     */
    private String applyRotationState(String content) {

        // Same two-digit rule as checkGpsState; a mobile network counts as available whenever the
        // generation is not -1.
        String msgResult = "";

        try {

            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);
                boolean state_feature = DeviceConnectivityHelper.getMobileNetworkGeneration() != -1;
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }

        } catch (Exception e) {
        }

        return msgResult;
    }


    /**
     * Check the connected Wifi SSID
     */
    private String checkFlagAndValue(String content) {

        // Parameter "ssid|flag". With Wi-Fi off the block is disabled whatever the flag. Otherwise
        // the SSID is compared as exact text with getWifiSsid, and flag "1" keeps the block on a
        // match.
        try {
            if (DeviceConnectivityHelper.isWifiEnabled()) {
                String[] contentArr;
                contentArr = content.split("\\|");
                if (contentArr.length != 2) {
                    return "";
                }
                String userValue1 = contentArr[0];
                String state_user = contentArr[1];
                boolean state_context = false;

                if (userValue1.equals(DeviceConnectivityHelper.getWifiSsid())) {
                    state_context = true;
                }
                if (state_user.equals("1")) {
                    if (state_context) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state_context) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            } else {
                setEnabled(false);
            }
        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Check a Bluetooth device
     */
    private String checkFlagAndLookup(String content) {

        // Parameter "address|flag". With Bluetooth off the block is disabled whatever the flag.
        // Otherwise isBondedDevice decides, and flag "1" keeps the block for a paired device.
        try {
            if (DeviceConnectivityHelper.isBluetoothEnabled()) {
                String[] contentArr;

                contentArr = content.split("\\|");

                if (contentArr.length != 2) {
                    return "";
                }
                String userValue1 = contentArr[0];
                String state_user = contentArr[1];
                boolean state_context = false;

                state_context = DeviceConnectivityHelper.isBondedDevice(userValue1);

                if (state_user.equals("1")) {
                    if (state_context) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state_context) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            } else {
                setEnabled(false);
            }

        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Confirm dialog state
     */
    private String showConfirmDialog(String content) {

        // Parameter "question|flag", question expanded. Flag "1" keeps the block on Yes; any other
        // flag keeps it on No. Dismissing the dialog counts as No. A part count other than two
        // shows nothing and leaves the block state untouched.
        try {

            String[] contentArr;

            contentArr = content.split("\\|");

            if (contentArr.length == 2) {
                String userValue1 = replaceDeviceVariables(contentArr[0]);
                String flag = contentArr[1];

                // Token used to resume the pending tasks once the dialog is answered
                final String str = HashUtils.generateHash();

                // waitId and busy are set before the dialog is shown. Both listeners below
                // pass the same token back once the user answers.
                waitId = str;
                busy = true;

                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            if (flag.equals("1")) {
                                setEnabled(false);
                            } else {
                                setEnabled(true);
                            }
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            if (flag.equals("1")) {
                                setEnabled(true);
                            } else {
                                setEnabled(false);
                            }
                            break;
                        default:
                            // Other button values return before resuming, which leaves the parked
                            // tasks waiting.
                            return;
                    }
                    processPendingTasks(str);
                };

                DialogInterface.OnCancelListener listener2 = (dialog) -> {
                    if (flag.equals("1")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                    processPendingTasks(str);
                };

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Wdstyle));
                alertDialogBuilder.setMessage(userValue1).setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener).setOnCancelListener(listener2).setIcon(R.drawable.ic_launcher).setTitle(R.string.question).show();
            }


        } catch (Exception e) {
            WDCore.logException(e);
        }

        return "";
    }

    /**
     * Check value against current clipboard value
     */
    private String checkAgainstCurrentValue(String content) {

        // Parameter "text|flag"; the expanded text is compared as exact text with the clipboard,
        // and flag "1" keeps the block when they are equal.
        try {
            String[] contentArr;

            contentArr = content.split("\\|");

            if (contentArr.length == 2) {

                String userValue1 = replaceDeviceVariables(contentArr[0]);
                String state_user = contentArr[1];

                boolean state_context = false;

                if (userValue1.equals(FileUtils.getClipboardText())) {
                    state_context = true;
                }

                if (state_user.equals("1")) {
                    if (state_context) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state_context) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }

            }
        } catch (Exception e) {

        }

        return "";
    }




    /**
     * Parameter "mode|level|flag" for the volume conditions; soundType 1 to 7 reads the same
     * stream as setSoundLevel1 to setSoundLevel7. "0|5|1" with volume 3 finds 3 below 5, so invert
     * becomes true, and flag "1" then gives setEnabled(true).
     */
    private String checkCondition(String taskParams, int soundType) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length == 3) {
                // "0" : teste un volume inferieur, sinon un volume superieur
                boolean removePositiveSign = params[0].equals("0");
                int volumeToCompare = Integer.valueOf(params[1]);
                String invertCondition = params[2];
                int currentVolume;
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
                boolean invert = currentVolume > volumeToCompare && !removePositiveSign;
                if (currentVolume < volumeToCompare && removePositiveSign) invert = true;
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


    /**
     * Errors are swallowed, so the enable text is reported even when nothing changed.
     */
    private String enableApp(String taskParams) {
        try {
            AppUtils.enablePackage(taskParams);
        } catch (Exception err) {
        }
        return getString(R.string.exe_task_enable_app);
    }

    /**
     * Errors are swallowed, so the disable text is reported even when nothing changed.
     */
    private String disableApp(String taskParams) {
        try {
            AppUtils.disablePackage(taskParams);
        } catch (Exception err) {
        }
        return getString(R.string.exe_task_disable_app);
    }

    /**
     * "0", "1" and "2" call the three BatteryInfo zen setters; other values return "".
     */
    private String setZenMode(String taskParams) {
        String resultTxt = "";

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

    /**
     * The done text is returned even if the call throws.
     */
    private String rebootDevice(String taskParams) {
        try {
            BatteryInfo.reboot();
        } catch (Exception e) {
        }
        return getString(R.string.exe_task_reboot_device);
    }

    /**
     * The done text is returned even if the call throws.
     */
    private String shutdownDevice(String taskParams) {
        try {
            BatteryInfo.shutdown();
        } catch (Exception e) {
        }
        return getString(R.string.exe_task_shutdown_device);
    }

    /**
     * Parameter "url|expected|flag", both first parts expanded. The response body is compared as
     * exact text with expected; flag "1" keeps the block on a match, other flags on a mismatch. A
     * null response or any error shows a message and is handled as a mismatch.
     */
    private String httpGetCondition(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length == 3) {
                final String requestURL = replaceDeviceVariables(params[0]);
                final String responseVal = replaceDeviceVariables(params[1]);
                final String typeCondition = params[2];

                final String requestHash = HashUtils.generateHash();
                waitId = requestHash;
                busy = true;

                DialogUtils.showMessage(this, getString(R.string.exe_task_cond_http_get) + " " + requestURL);
                new Thread(() -> {

                    try {
                        // httpUsername and httpPassword are read on the worker thread when the
                        // request is made. executeTaskList resets both to null before the loop.
                        HttpResponse resp = NetworkUtils.httpGet(requestURL, httpUsername, httpPassword);
                        if (resp == null) throw new Exception();
                        if (responseVal.equals(NetworkUtils.readResponseBody(resp)) ? !typeCondition.equals("1") : typeCondition.equals("1")) {
                            setEnabled(false);
                        } else {
                            setEnabled(true);
                        }
                        // setEnabled runs on this worker thread before the message is posted, so
                        // the verdict is in place when processPendingTasks runs the parked tasks
                        // on the main thread.
                        messageHandler.obtainMessage(1, requestHash).sendToTarget();
                    } catch (Exception e) {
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
            // Conversions turns the parameter into a bit string; output of any length other than
            // two leaves the block state untouched.
            byte[] conditionParams = Conversions.toBytes(taskParams);
            String conditionParams2 = Conversions.toBitString(conditionParams, 2);
            if (conditionParams2.length() == 2) {
                String status = conditionParams2.substring(0, 1);
                String inverted = conditionParams2.substring(1, 2);
                boolean invertCndValue = DeviceConnectivityHelper.isInternetAvailable();
                // The first bit is the expected state and the second is the inversion flag.
                // setEnabled(false) runs when (internet availability equals the expected state)
                // differs from the flag. Example: internet available, status "1", inverted "0"
                // gives false.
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
            // Same conversion and length check as in checkRadioCondition.
            byte[] conditionParams = Conversions.toBytes(taskParams);
            String conditionParams2 = Conversions.toBitString(conditionParams, 2);
            if (conditionParams2.length() == 2) {
                String status = conditionParams2.substring(0, 1);
                String inverted = conditionParams2.substring(1, 2);
                boolean invertCndValue = BatteryInfo.isPowerConnected();
                // Same rule as checkRadioCondition, applied to BatteryInfo.isPowerConnected().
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

    /**
     * Parameter "state|negativ". The first part must equal the decimal value
     * PhoneUtils.getCallState returns; with negativ "1" the block runs when it matches, otherwise
     * when it does not.
     */
    private String checkRingerModeCondition(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length == 2) {
                String ringerMode = params[0];
                String negativ = params[1];
                boolean invertCndValue = ringerMode.equals(String.valueOf(PhoneUtils.getCallState()));
                // setEnabled(false) runs when the call-state match differs from (negativ == "1").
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

    /**
     * Parameter "mode|negativ", compared with BatteryInfo.getZenMode; negativ "1" keeps the block
     * on a match, otherwise on a mismatch.
     */
    private String checkVolumeCondition(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length == 2) {
                String volumeLevel = params[0];
                String negativ = params[1];
                // This is an exact text comparison, so "01" never matches zen mode 1.
                boolean invertCndValue = volumeLevel.equals(String.valueOf(BatteryInfo.getZenMode()));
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

    /**
     * Parameter "profile|mode": mode "0" connects the named profile, any other mode disconnects
     * it. A fixed VPN client package must be installed; without it a dialog appears and the
     * ignored text is reported. A part count other than two returns "".
     */
    private String toggleOpenVpn(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            String appToggleOpenVPN = "net.openvpn.openvpn";
            if (AppUtils.isPackageInstalled(appToggleOpenVPN)) {
                if (params.length == 2) {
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

    /**
     * Shares the expanded text as plain text with a fixed app package through
     * BaseLauncher.sendIntent with type 0. Without that package a dialog appears and the ignored
     * text is returned. Errors while sending are swallowed, and the done text is still returned.
     */
    private String shareOnTwitter(String taskParams) {
        try {
            String appToggleTwitter = "com.twitter.android";
            if (!AppUtils.isPackageInstalled(appToggleTwitter)) {
                DialogUtils.showMessage(this, getString(R.string.exe_task_twitter_error));
                return getString(R.string.exe_task_twitter_ignored);
            }
            BaseLauncher.sendIntent(0, Intent.ACTION_SEND, null, null, "text/plain", appToggleTwitter, null, null, Intent.EXTRA_TEXT, replaceDeviceVariables(taskParams), null, null);
        } catch (Exception e) {
        }
        return getString(R.string.exe_task_twitter);
    }

    /**
     * Opens the system settings page of an installed package; for a package that is not installed
     * a dialog appears and the ignored text is returned.
     */
    private String showAppDetails(String packageName) {
        try {
            if (!AppUtils.isPackageInstalled(packageName)) {
                DialogUtils.showMessage(this, getString(R.string.exe_task_show_app_details_error));
                return getString(R.string.exe_task_show_app_details_ignored);
            }
            PermissionHelper.openAppSettings(packageName);
        } catch (Exception e) {
        }
        return getString(R.string.exe_task_show_app_details);
    }

    /**
     * Parameter "name|seconds"; the expanded name gets ".3gp" appended. 3725 seconds give hours
     * "01", minutes 62 % 60 = "02" and seconds "05" in the text. A part count other than two, or a
     * non-number, shows an error and returns "".
     */
    private String startMicRecording(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length != 2) throw new Exception();

            String micFileName = replaceDeviceVariables(params[0]) + ".3gp";
            int recTime = Integer.valueOf(params[1]);

            // recTime is in seconds.
            String hours = String.valueOf(recTime / 3600);
            String minutes = String.valueOf(recTime / 60 % 60);
            String secondes = String.valueOf(recTime % 60);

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
            MicServiceController.startMicService(micFileName, recTime, micNotifIcon, micNotifTicker, micNotifTitle, micNotifStopIcon, stopString);
            return getString(R.string.exe_task_start_rec_mic) + " " + timeTxt;

        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.exe_task_start_rec_mic_error));
        }
        return "";
    }

    /**
     * Stops the recording service started by startMicRecording.
     */
    private String stopMicRecording(String taskParams) {
        MicServiceController.stopMicService();
        return getString(R.string.exe_task_stop_rec_mic);
    }

    /**
     * Ends the current call; the parameter is not used.
     */
    private String endCall(String taskParams) {
        PhoneUtils.endCall();
        return getString(R.string.exe_task_end_call);
    }

    /**
     * On failure the file-not-found dialog appears and the ignored text is reported.
     */
    private String showImage(String imageName) {
        if (BaseLauncher.showImage(imageName)) {
            return getString(R.string.exe_task_show_image);
        } else {
            DialogUtils.showMessage(this, getString(R.string.fm_err_file_not_found));
            return getString(R.string.exe_task_show_image_ignored);
        }
    }

    /**
     * Parameter "name|parent"; only the name is expanded. The folder is created on a worker
     * thread, so the done text is reported before it exists. Result -4 (already exists) and other
     * failures show their message later from that thread.
     */
    private String createFolder(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length != 2) throw new Exception();

            final String folderName = replaceDeviceVariables(params[0]);
            final String pathName = params[1];

            new Thread(() -> {
                int ret = FileUtils.createDirectory(pathName, folderName);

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

    /**
     * Parameter "source|destination|mode" with mode 0 to 2, paths used as given. The copy runs on
     * a worker thread, so the done text comes first. Result -2 reports a missing source, -1 a copy
     * error; other codes show nothing.
     */
    private String copyFile(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length != 3) throw new Exception();

            final String sourcePath = params[0];
            final String destPath = params[1];
            final int overwriteMode = Integer.valueOf(params[2]);
            if (overwriteMode < 0 || overwriteMode > 2)
                throw new Exception();

            new Thread(() -> {
                int ret = FileUtils.copyFile(sourcePath, destPath, overwriteMode);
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

    /**
     * Same parameter, threading and result handling as copyFile, for a whole folder.
     */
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
                int ret = FileUtils.copyDirectory(sourcePath, destPath, overwriteMode);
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

    /**
     * Same parameter, threading and result handling as copyFile, moving a file.
     */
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

    /**
     * Same parameter, threading and result handling as copyFile, moving a folder.
     */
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
                int ret = FileUtils.moveDirectory(sourcePath, destPath, overwriteMode);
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

    /**
     * The whole parameter is the path, used without expansion. Deletion runs on a worker thread;
     * -2 reports a missing file and any other failure the generic delete error.
     */
    private String deleteFileTask(String taskParams) {
        try {
            new Thread(() -> {
                int ret = FileUtils.deleteRegularFile(taskParams);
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

    /**
     * Same as deleteFileTask, removing a folder.
     */
    private String deleteFolder(String taskParams) {
        try {
            new Thread(() -> {
                int ret = FileUtils.deleteDirectory(taskParams);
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

    /**
     * Parameter "folder|zip|level"; only the destination is expanded, and the level is passed on
     * as text. The work happens on a worker thread after the done text has been returned.
     */
    private String zipFolder(String taskParams) {
        try {
            String[] params = taskParams.split("\\|");
            if (params.length != 3) throw new Exception();

            final String folderToZip = params[0];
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

    /**
     * CoreSettings keeps the last state written here. From API M on, the toggle reads that stored
     * value rather than asking the device, so it inverts the last state this code set.
     */
    private String toggleFlashlight(String taskParams) {
        String resultTxt = "";

        // Allume le flash
        if (taskParams.equals("1")) {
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


/**
 * Each task method takes its task's pipe-separated parameter string and returns text describing
 * what was done. An empty string means nothing ran or the input was rejected. Most parse errors
 * are swallowed.
 */

    // Apply WiFi state
    private String applyWifiState(final String data) {
        // Same two-digit idea as checkWifiState, written out case by case. Wi-Fi off with state
        // "0" and include "1" gives setEnabled(true); Wi-Fi on with the same digits gives
        // setEnabled(false).
        try {
            String values = Conversions.toBinaryString(Conversions.parseValues(data), 2);
            if (values.length() == 2) {
                final String state = values.substring(0, 1);
                final String include = values.substring(1, 2);
                if (DeviceConnectivityHelper.isWifiEnabled()) {
                    if (include.equals("1") && state.equals("1")) {
                        setEnabled(true);
                    } else if (!include.equals("1") && !state.equals("1")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (include.equals("1") && state.equals("0")) {
                        setEnabled(true);
                    } else if (!include.equals("1") && !state.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    // Apply root state
    private String applyRootState(final String data) {
        // Same two-digit rule as applyWifiState, tested against root access.
        try {
            String values = Conversions.toBinaryString(Conversions.parseValues(data), 2);
            if (values.length() == 2) {
                final String state = values.substring(0, 1);
                final String include = values.substring(1, 2);
                if (AppUtils.isRootAvailable()) {
                    if (include.equals("1") && state.equals("1")) {
                        setEnabled(true);
                    } else if (!include.equals("1") && !state.equals("1")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (include.equals("1") && state.equals("0")) {
                        setEnabled(true);
                    } else if (!include.equals("1") && !state.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    // Apply Bluetooth state
    private String applyBluetoothState(String data) {
        // Parameter "address|flag": flag "1" keeps the block when the device is connected, other
        // flags when it is not. With Bluetooth off or an invalid address the device counts as not
        // connected at once, without waiting. Otherwise the verdict arrives in the profile
        // callback, which resumes the parked tasks itself.
        try {
            String[] split = data.split("\\|");
            if (split.length != 2) {
                return "";
            }
            final String address = split[0];
            final String flag = split[1];
            if (DeviceConnectivityHelper.isBluetoothEnabled() && CoordinateValidator.isValidMacAddress(address)) {
                waitId = HashUtils.generateHash();
                final String pendingWaitId = waitId;
                busy = true;
                DeviceConnectivityHelper.requestBluetoothProxies(new BluetoothProfile.ServiceListener() {
                    // Two profiles are asked and each answers; the first answer that finds the
                    // device connected, or else the second answer, sets the state
                    private boolean answered = false;
                    private int answers = 0;

                    @Override
                    public void onServiceDisconnected(final int i) {
                    }

                    @Override
                    public void onServiceConnected(final int i, final BluetoothProfile bluetoothProfile) {
                        if (answered) {
                            return;
                        }
                        answers++;
                        boolean connected = ConnectivityUtils.isDeviceConnected(address, bluetoothProfile, i);
                        if (!connected && answers < 2) {
                            return;
                        }
                        answered = true;
                        if (connected) {
                            if (!flag.equals("1")) {
                                setEnabled(false);
                            } else {
                                setEnabled(true);
                            }
                        } else {
                            if (!flag.equals("1")) {
                                setEnabled(true);
                            } else {
                                setEnabled(false);
                            }
                        }
                        // Called directly with the hash captured before the request, not through
                        // messageHandler.
                        processPendingTasks(pendingWaitId);
                    }
                });
            } else {
                if (flag.equals("1")) {
                    setEnabled(false);
                } else {
                    setEnabled(true);
                }
            }
        } catch (Exception ex) {
            // Do nothing
        }
        return "";
    }

    // Check HTTP response code
    private String checkHttpResponseCode(String data) {
        // Parameter "url|code|flag". checkUrlStatus gets the expected code and 2000 as its last
        // argument; flag "1" keeps the block when it returns true, other flags when it returns
        // false. A code that is not a number is caught outside the thread, before anything waits.
        try {
            final String[] split = data.split("\\|");
            if (split.length == 3) {
                final String url = replaceDeviceVariables(split[0]);
                final Integer expectedCode = Integer.valueOf(split[1]);
                final String flag = split[2];
                waitId = HashUtils.generateHash();
                final String pendingWaitId = waitId;
                busy = true;
                DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_cond_is_http_response_code) + " " + url);
                // Run thread
                new Thread(() -> {
                    // The check runs off the main thread. Both the normal path and the error path
                    // post what 1 with pendingWaitId so the waiting tasks resume. An exception is
                    // treated as "code not matched".
                    try {
                        // Test connection
                        if (!NetworkUtils.checkUrlStatus(url, expectedCode, 2000)) {
                            if (!flag.equals("1")) {
                                setEnabled(true);
                            } else {
                                setEnabled(false);
                            }
                        } else {
                            if (!flag.equals("1")) {
                                setEnabled(false);
                            } else {
                                setEnabled(true);
                            }
                        }
                        // Process pending task
                        messageHandler.obtainMessage(1, pendingWaitId).sendToTarget();
                    } catch (Exception e) {
                        // Display error notification
                        DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_cond_is_http_response_code_error));
                        // Set enabled state
                        if (flag.equals("1")) {
                            setEnabled(false);
                        } else {
                            setEnabled(true);
                        }
                        // Process pending task
                        messageHandler.obtainMessage(1, pendingWaitId).sendToTarget();
                    }

                }).start();
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    // Check if a website is reachable
    private String checkWebsiteReachable(String data) {
        // Parameter "url|expected|flag": expected "1" looks for a reachable site and "0" for an
        // unreachable one, judged by checkUrlStatus with 200 and 2000. Flag "1" keeps the block
        // when the expectation holds. Another expected value never holds, and an exception counts
        // as not holding.
        try {
            final String[] split = data.split("\\|");
            if (split.length == 3) {
                final String url = replaceDeviceVariables(split[0]);
                final String expected = split[1];
                final String flag = split[2];
                waitId = HashUtils.generateHash();
                final String pendingWaitId = waitId;
                busy = true;
                DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_cond_is_website_reachable) + " " + url);
                // Run thread
                new Thread(() -> {
                    try {
                        // Test connection
                        boolean reachable = NetworkUtils.checkUrlStatus(url, 200, 2000);
                        boolean reachableAsExpected = ("1".equals(expected) && reachable);
                        boolean unreachableAsExpected = ("0".equals(expected) && !reachable);
                        if (reachableAsExpected || unreachableAsExpected) {
                            if (!flag.equals("1")) {
                                setEnabled(false);
                            } else {
                                setEnabled(true);
                            }
                        } else {
                            if (!flag.equals("1")) {
                                setEnabled(true);
                            } else {
                                setEnabled(false);
                            }
                        }
                        // Process pending task
                        messageHandler.obtainMessage(1, pendingWaitId).sendToTarget();
                    } catch (Exception e) {
                        // Display error notification
                        DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_cond_is_website_reachable_error));
                        // Set enabled state
                        if (flag.equals("1")) {
                            setEnabled(false);
                        } else {
                            setEnabled(true);
                        }
                        // Process pending task
                        messageHandler.obtainMessage(1, pendingWaitId).sendToTarget();
                    }

                }).start();
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    private String applyLocationState(final String data) {
        // Same two-digit rule as applyWifiState, tested against a wired headset being plugged in.
        try {
            String values = Conversions.toBinaryString(Conversions.parseValues(data), 2);
            if (values.length() == 2) {
                final String pts = values.substring(0, 1);
                final String exls = values.substring(1, 2);
                if (AudioUtils.isHeadsetPlugged()) {
                    if (exls.equals("1") && pts.equals("1")) {
                        setEnabled(true);
                    } else if (!exls.equals("1") && !pts.equals("1")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (exls.equals("1") && pts.equals("0")) {
                        setEnabled(true);
                    } else if (!exls.equals("1") && !pts.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    // Check device ID
    private String checkDeviceCondition(final String data) {
        // Parameter "id|flag". String.valueOf turns a null device id into "null". Flag "1" keeps
        // the block when the ids are equal.
        try {
            String[] split = data.split("\\|");
            if (split.length == 2) {
                String deviceID = split[0];
                String enable = split[1];
                String currId = String.valueOf(PhoneUtils.getDeviceId());
                if (currId.equals(deviceID)) {
                    if (!enable.equals("1")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                } else {
                    if (!enable.equals("1")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    // Speak time
    private String speakTime(String languageType) {
        // "1" picks the French sentence, "2" Spanish, and anything else English. Hour (0 to 23)
        // and minute are inserted unpadded, so 14:05 inserts "14" and "5". The engine takes that
        // locale only if isLanguageAvailable reports LANG_COUNTRY_AVAILABLE; otherwise it uses the
        // device locale.
        String sentence = "";
        Locale lc = new Locale("en");
        Calendar now = Calendar.getInstance();
        switch (languageType) {
            case "1":
                sentence = String.format(getString(R.string.exe_task_speak_time_fr), String.valueOf(now.get(Calendar.HOUR_OF_DAY)), String.valueOf(now.get(Calendar.MINUTE)));
                lc = new Locale("fr");
                break;
            case "2":
                sentence = String.format(getString(R.string.exe_task_speak_time_es), String.valueOf(now.get(Calendar.HOUR_OF_DAY)), String.valueOf(now.get(Calendar.MINUTE)));
                lc = new Locale("es");
                break;
            case "0":
            default:
            {
                sentence = String.format(getString(R.string.exe_task_speak_time_en), String.valueOf(now.get(Calendar.HOUR_OF_DAY)), String.valueOf(now.get(Calendar.MINUTE)));
                lc = new Locale("en");
                break;
            }
        }
        final Locale speakLocale = lc;
        final String speakSentence = sentence;
        tts = new TextToSpeech(getApplicationContext(), initStatus -> {
            if (initStatus != TextToSpeech.ERROR) {
                try {
                    if (tts.isLanguageAvailable(speakLocale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        tts.setLanguage(speakLocale);
                    } else {
                        tts.setLanguage(getResources().getConfiguration().locale);
                    }
                    tts.speak(speakSentence, TextToSpeech.QUEUE_FLUSH, null);
                } catch (Exception e) {
                    // Do nothing
                }
            }
        });
        return getString(R.string.exe_task_speak_time);
    }

    // Send Wake On Lan packet
    private String sendWakeOnLan(String data) {
        // Format "broadcast|mac", as WolActivity builds it. Returns "" unless there are exactly
        // two parts and the send doesn't throw.
        String txt = "";
        try {
            String[] split = data.split("\\|");
            if (split.length == 2) {
                final String broadcast = split[0];
                final String mac = split[1];
                NetworkUtils.sendWakeOnLan(broadcast, mac);
                txt = getString(R.string.exe_task_wol);
            }
        } catch (Exception e) {
            // Do nothing
        }
        return txt;
    }

    // Ping server
    private String startPing(final String pingAdress) {
        // Run thread
        new Thread(() -> {
            // Ping
            String result = NetworkUtils.ping(pingAdress);
            // Launch activity
            Intent pingAct = new Intent(LaunchActivity.this, PingActivity.class);
            // The ping runs on a worker thread, and its text result is handed to PingActivity,
            // started in a new task. The task reports the ping message at once, before the ping
            // has finished.
            pingAct.putExtra("key_intent_ping_result", result);
            pingAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(pingAct);
        }).start();
        return getString(R.string.exe_task_ping) + " " + pingAdress;
    }

    // Send HTTP GET request
    private String sendHttpGet(String address) {
        // Variables are replaced now, but httpUsername and httpPassword are read inside the thread,
        // when the request is actually sent.
        final String url = replaceDeviceVariables(address);
        // Run thread
        new Thread(() -> {
            // A null response shows the error dialog from the thread; the done text has already
            // been reported by then.
            HttpResponse response = NetworkUtils.httpGet(url, httpUsername, httpPassword);
            if (response == null) {
                DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_http_get_error));
            }
        }).start();
        return getString(R.string.exe_task_http_get);
    }

    // Set HTTP authentication
    private String setHttpAuth(final String data) {
        // Parameter "user|password", both expanded. Another part count changes nothing and returns
        // "". The pair then applies to every later HTTP and REST task of this activity until
        // another auth task replaces it or a new pass clears it.
        String txt = "";
        try {
            String[] split = data.split("\\|");
            if (split.length == 2) {
                httpUsername = replaceDeviceVariables(split[0]);
                httpPassword = replaceDeviceVariables(split[1]);
                txt = getString(R.string.exe_task_http_auth);
            }
        } catch (Exception e) {
            // Do nothing
        }
        return txt;
    }

    // Send HTTP GET and save to variable
    private String httpGetToVariable(final String data) {
        // Parameter "[{VAR_name}]url". The variable is written from the worker thread when the
        // body arrives, so tasks later in the same pass may still read the old value. Without the
        // brackets nothing is requested, yet the same done text is returned.
        if (data.startsWith("[") && data.contains("]")) {
            String iname = data.substring(1, data.indexOf("]"));
            String addr = data.substring(data.indexOf("]") + 1);
            if (!iname.contains("{VAR_")) {
                // Bad format
                DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_http_get_to_var_bad_format));
                return "";
            }
            iname = iname.replace("{VAR_","");
            iname = iname.replace("}","");
            final String varName = String.valueOf(iname);
            final String decodedValue = replaceDeviceVariables(addr);
            // Run thread
            new Thread(() -> {
                HttpResponse response = NetworkUtils.httpGet(decodedValue, httpUsername, httpPassword);
                if (response != null) {
                    String resp = NetworkUtils.readResponseBody(response);
                    if (resp != null) {
                        CoreSettings.getInstance().setUserVariable(varName, resp);
                        return;
                    }
                }
                // Display notification
                DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_http_get_to_var_error));
            }).start();
            return getString(R.string.exe_task_http_get_to_var);
        }
        return getString(R.string.exe_task_http_get_to_var);
    }

    // Send HTTP POST request
    private String sendHttpPost(String address) {
        // Parameter "url|k=v;k2=v2", every piece expanded. The pair list needs a ";":
        // "url|a=1;b=2" sends a and b, "url|a=1" sends no pairs, "url|a=1;" sends a. A pair like
        // "k=v=w" splits into three pieces and is dropped.
        HashMap<String, String> hashMapPOST = new HashMap<String, String>();
        // Generate parameters list
        String decodedValue = address;
        String[] segs = address.split("\\|");
        if (segs.length == 2) {
            // Decode address
            decodedValue = replaceDeviceVariables(segs[0]);
            if (!segs[1].isEmpty() && segs[1].contains(";")) {
                String[] strKV = segs[1].split(";");
                for (String kv : strKV) {
                    if (!kv.isEmpty() && kv.contains("=")) {
                        String[] kvl = kv.split("=");
                        if (kvl.length == 2) {
                            hashMapPOST.put(replaceDeviceVariables(kvl[0]), replaceDeviceVariables(kvl[1]));
                        }
                    }
                }
            }
        } else {
            // Decode address
            decodedValue = replaceDeviceVariables(address);
        }
        final String post_add = decodedValue;
        // Run thread
        new Thread(() -> {
            HttpResponse response = NetworkUtils.httpPost(post_add, hashMapPOST, httpUsername, httpPassword);
            if (response == null) {
                DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_http_post_error));
            }
        }).start();
        return getString(R.string.exe_task_http_post);
    }

    // Send HTTP POST request and save result to variable
    private String httpPostToVariable(String address) {
        // Example: "url|res|a=1;b=2" posts a and b and stores the body in the user variable res
        // once the thread receives it. As with httpGetToVariable, later tasks in the same pass do
        // not wait for it.
        HashMap<String, String> hashMapPOST = new HashMap<String, String>();
        // Generate parameters list
        String decodedValue = address;
        String variableName = "";
        // Format "address|var|params" or "address|var", with params following the sendHttpPost
        // rules. The variable name is used as given, without variable replacement. Any other part
        // count shows an error and returns "".
        String[] segs = address.split("\\|");
        if (segs.length == 3) {
            // Decode address
            decodedValue = replaceDeviceVariables(segs[0]);
            // Variable name
            variableName = segs[1];
            if (!segs[2].isEmpty() && segs[2].contains(";")) {
                String[] strKV = segs[2].split(";");
                for (String kv : strKV) {
                    if (!kv.isEmpty() && kv.contains("=")) {
                        String[] kvl = kv.split("=");
                        if (kvl.length == 2) {
                            hashMapPOST.put(replaceDeviceVariables(kvl[0]), replaceDeviceVariables(kvl[1]));
                        }
                    }
                }
            }
        } else if (segs.length == 2) {
            // Empty params list
            // Decode address
            decodedValue = replaceDeviceVariables(segs[0]);
            // Variable name
            variableName = segs[1];
        } else {
            // Wrong parameters number
            DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_http_post_to_var_error));
            return "";
        }
        final String post_add = decodedValue;
        final String v_name = variableName;
        // Run thread
        new Thread(() -> {
            HttpResponse response = NetworkUtils.httpPost(post_add, hashMapPOST, httpUsername, httpPassword);
            if (response != null) {
                String resp = NetworkUtils.readResponseBody(response);
                if (resp != null) {
                    CoreSettings.getInstance().setUserVariable(v_name, resp);
                    return;
                }
            }
            // Display notification
            DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_http_post_to_var_error));
        }).start();
        return getString(R.string.exe_task_http_post_to_var);
    }

    // Send UDP packet
    private String sendUdpPacket(String data) {
        // A port that is not a number throws into the catch, which reports the send error together
        // with the ignored text. A part count other than three returns "" silently.
        String txt = "";
        try {
            String[] split = data.split("\\|");
            if (split.length == 3) {
                // UDP packet message content have to be decoded
                // to handle special characters such as "|"
                split[0] = Uri.decode(split[0]);
                split[1] = Uri.decode(split[1]);
                split[2] = Uri.decode(split[2]);
                if (NetworkUtils.sendUdpBroadcast(replaceDeviceVariables(split[0]), Integer.valueOf(split[1]), replaceDeviceVariables(split[2]))) {
                    txt = getString(R.string.exe_task_send_udp);
                } else {
                    DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_send_udp_error));
                    txt = getString(R.string.exe_task_send_udp_ignored);
                }
            }
        } catch (Exception e) {
            DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_send_udp_error));
            txt = getString(R.string.exe_task_send_udp_ignored);
        }
        return txt;
    }

    // Show multiple inputs dialog
    private String showMultipleInputDialog(String data) {
        final ArrayList<String> items = new ArrayList<String>();
        final ArrayList<String> params_values = new ArrayList<String>();
        // Format "title|var|label=value;...". Labels and values are decoded after splitting, so an
        // encoded "=" or ";" survives. items and params_values stay index-aligned because each
        // pair adds to both. As in sendHttpPost, the list needs a ";". A list with no valid pair
        // still shows an empty dialog, and any other shape shows an error and returns "".
        String[] split = data.split("\\|");
        if (split.length == 3) {
            String dialog_title = replaceDeviceVariables(split[0]);
            String selected_value_var = split[1];
            if (!split[2].isEmpty() && split[2].contains(";")) {
                String[] strKV = split[2].split(";");
                for (String kv : strKV) {
                    if (!kv.isEmpty() && kv.contains("=")) {
                        String[] kvl = kv.split("=");
                        if (kvl.length == 2) {
                            // Item labels and values have to be decoded
                            // to handle special characters such as "="
                            kvl[0] = Uri.decode(kvl[0]);
                            kvl[1] = Uri.decode(kvl[1]);
                            items.add(replaceDeviceVariables(kvl[0]));
                            params_values.add(replaceDeviceVariables(kvl[1]));
                        }
                    }
                }
                final String v_name = selected_value_var;
                final CharSequence[] mitems = items.toArray(new CharSequence[items.size()]);
                waitId = HashUtils.generateHash();
                final String inputId = waitId;
                busy = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LaunchActivity.this, R.style.Theme_Wdstyle));
                builder.setTitle(dialog_title);
                // Dialog cancel
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        processPendingTasks(inputId);
                    }
                });
                // Validate item
                builder.setItems(mitems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int itemNumber) {
                        // Choosing an item stores its value under the variable named in the second
                        // part, as given without expansion, and then resumes. Dismissing the
                        // dialog resumes without storing anything.
                        if (itemNumber >= 0 && itemNumber < params_values.size()) {
                            CoreSettings.getInstance().setUserVariable(v_name, params_values.get(itemNumber));
                        }
                        // Continue with pending task
                        processPendingTasks(inputId);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return getString(R.string.exe_task_multiple_input2var);
            }
        }
        DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_multiple_input2var_error));
        return "";
    }

    // Send REST WEB Service Request
    private String sendRestRequest(String dataFormat) {
        // Parameter "address|method|body|result var|wait". An empty body or result variable counts
        // as none. With wait "1" the rest of the pass is parked until the request ends; otherwise
        // the request runs while the next tasks go on.
        try {
            // data
            String[] segs = dataFormat.split("\\|");
            // Check segments length and if address is not empty
            if (segs.length != 5 || segs[0].isEmpty())
                throw new Exception();
            // Decode address
            final String address = replaceDeviceVariables(segs[0]).replace("{#^]", "|");
            // The method part indexes this array, 0 for GET through 8 for CONNECT. The address and
            // body above turn "{#^]" into "|", so they can hold pipes without breaking the split.
            final String[] methods = new String[]{"GET", "PUT", "POST", "DELETE", "OPTIONS", "HEAD", "PATCH", "TRACE", "CONNECT"};
            final String jsonbody = segs[2].isEmpty() ? null : replaceDeviceVariables(segs[2].replace("{#^]", "|"));
            final String jsonresult = segs[3].isEmpty() ? null : segs[3];
            final String inputId = HashUtils.generateHash();
            if ("1".equals(segs[4])) {
                waitId = inputId;
                busy = true;
            }
            final String method = methods[Integer.valueOf(segs[1])];
            final boolean notifyWhenDone = "1".equals(segs[4]);
            // Run thread
            new Thread(() -> {
                try {
                    String result = NetworkUtils.httpRequest(address, method, jsonbody, httpUsername, httpPassword);
                    if (jsonresult != null && !jsonresult.isEmpty()) {
                        if (result != null) {
                            CoreSettings.getInstance().setUserVariable(jsonresult, result);
                        }
                    }
                } catch (Exception e) {
                    DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_http_rest_error));
                }
                // Continue with pending task
                if (notifyWhenDone) {
                    // Posted after errors too, so a waiting pass resumes whether or not the
                    // request succeeded.
                    messageHandler.obtainMessage(1, inputId).sendToTarget();
                }
            }).start();
            return getString(R.string.exe_task_http_rest);
        } catch (Exception e) {
            WDCore.logException(e);
            DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_http_rest_error));
        }
        return "";
    }

    // Print image
    private String printImage(String dataFormat) {
        // Parameter "path|color|scale|orientation", the path expanded and each mode 0 or 1. The
        // thread only starts PrintActivity in a new task with these values. A bad value shows the
        // print error and returns "".
        try {
            // Check if printing is supported
            if (!PrintUtils.isPrintSupported()) {
                DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_print_image_error_not_compatible));
                return "";
            }
            // data
            String[] segs = dataFormat.split("\\|");
            // Check segments length
            if (segs.length != 4) {
                throw new Exception();
            }
            // Decode file path
            final String imageFilePath = replaceDeviceVariables(segs[0]);
            // Get color mode, scale mode, orientation
            final int color = Integer.valueOf(segs[1]);
            final int scale = Integer.valueOf(segs[2]);
            final int orientation = Integer.valueOf(segs[3]);
            // Check color mode, scale mode, orientation
            if (color < 0 || color > 1) {
                throw new Exception();
            }
            if (scale < 0 || scale > 1) {
                throw new Exception();
            }
            if (orientation < 0 || orientation > 1) {
                throw new Exception();
            }
            // Check image file
            if (!FileUtils.fileExists(imageFilePath)) {
                DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_print_image_error_image_not_found));
                return "";
            }
            // Run thread
            new Thread(() -> {
                Intent printIntent = new Intent(LaunchActivity.this, PrintActivity.class);
                printIntent.putExtra("kIntentImageFile", imageFilePath);
                printIntent.putExtra("kIntentColorMode", color);
                printIntent.putExtra("kIntentScaleMode", scale);
                printIntent.putExtra("kIntentOrientation", orientation);
                printIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(printIntent);
            }).start();
            // return value
            return getString(R.string.exe_task_print_image);
        } catch (Exception e) {
            DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_print_image_error));
        }
        return "";
    }

    // Download file
    private String downloadFile(String dataFormat) {
        // Parameter "url|folder", both expanded. The folder must already exist; otherwise a dialog
        // appears and "" is returned. The download itself is started through FileUtils with a
        // notification title.
        try {
            // data
            String[] segs = dataFormat.split("\\|");
            // Check segments length
            if (segs.length != 2) {
                throw new Exception();
            }
            // Decode address
            final String address = replaceDeviceVariables(segs[0]);
            final String folder = replaceDeviceVariables(segs[1]);
            // Check if folder exist
            if (FileUtils.fileExists(folder)) {
                FileUtils.downloadFile(address, folder, getString(R.string.exe_task_download_file_notification_title));
            } else {
                DialogUtils.showMessage(LaunchActivity.this, getString(R.string.exe_task_download_file_error_folder_not_found));
                return "";
            }
            // return
            return getString(R.string.exe_task_download_file);
        } catch (Exception e) {
            DialogUtils.showMessage(LaunchActivity.this, getString(R.string.error));
        }
        return "";
    }

    // Play morse code
    private String playMorseCode(String text) {
        // Errors are swallowed, so the done text is reported in every case.
        try {
            MorseVibrator.playMorse(replaceDeviceVariables(text));
        } catch (Exception e) {
            // Do nothing
        }
        return getString(R.string.exe_task_morse_code);
    }

    // Forgot WiFi AP
    private String forgetWifi(String apname) {
        // Errors are swallowed, so the done text is reported even when nothing was forgotten.
        try {
            ConnectivityUtils.forgetWifi(apname);
        } catch (Exception e) {
            // Do nothing
        }
        return getString(R.string.exe_task_forgot_wifi);
    }

    // Manage call log
    private String manageCallLog(String actionType) {
        // "0" clears the call log at once. "1" clears it directly only after consent has been
        // stored; before that, a dialog parks the rest of the pass and the ignored text is
        // reported. Other numbers and non-numbers return "".
        String txt = "";
        try{
            String[] stringArray = getResources().getStringArray(R.array.exe_task_call_log);
            switch (Integer.valueOf(actionType)) {
                default:
                    break;
                case 1: {
                    if (!CoreSettings.getInstance().isClearLogMappingEnabled()) {
                        try {
                            final String inputId = HashUtils.generateHash();
                            waitId = inputId;
                            busy = true;
                            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                switch (which){
                                    // POSITIVE has no break, so after storing consent and clearing
                                    // the log it falls into the NEGATIVE case and resumes; No
                                    // resumes without clearing.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        CoreSettings.getInstance().setClearLogMappingEnabled(true);
                                        SystemUtils.clearCallLog();
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        processPendingTasks(inputId);
                                        break;
                                }
                            };
                            DialogInterface.OnCancelListener cancelListener = dialog -> processPendingTasks(inputId);
                            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LaunchActivity.this, R.style.Theme_Wdstyle));
                            builder.setMessage(getString(R.string.task_call_log_removed_dialog_message)).setPositiveButton(R.string.task_call_log_removed_dialog_yes, dialogClickListener)
                                    .setNegativeButton(R.string.task_call_log_removed_dialog_no, dialogClickListener).setOnCancelListener(cancelListener).setIcon(R.drawable.ic_launcher)
                                    .setTitle(getString(R.string.task_call_log_removed_dialog_title)).show();
                        } catch (Exception e) {
                            // Do nothing
                        }
                        txt = getString(R.string.exe_task_call_log_ignored);
                    } else {
                        SystemUtils.clearCallLog();
                        txt = stringArray[0];
                    }
                    break;
                }
                case 0: {
                    SystemUtils.clearCallLog();
                    txt = stringArray[0];
                    break;
                }
            }
        }catch (Exception e){
            // Do nothing
        }
        return txt;
    }

    // Show input method picker
    private String showInputMethodPicker(String something) {
        // Errors are swallowed, and the done text is reported in every case.
        try {
            SystemUtils.showInputMethodPicker();
        } catch (Exception e) {
            // Do nothing
        }
        return getString(R.string.exe_task_input_method);
    }

    /**
     * Asks the system to kill the package's background processes; errors are swallowed and the
     * done text is reported.
     */
    private String killApp(String packageName) {
        try {
            AppUtils.killBackgroundProcess(packageName);
        } catch (Exception e) {
            // Do nothing
        }
        return getString(R.string.exe_task_kill_app);
    }


    /**
     * Force-stops the package; errors are skipped, and the same done text as killApp is reported.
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
     * Parameter "zip|destination"; only the destination is expanded. Extraction runs on a worker
     * thread after the done text has been returned. Result -2 reports a missing source, and other
     * failures the generic unzip error.
     */
    private String unzipFile(String value) {
        try {
            String[] valuesList = value.split("\\|");

            if (valuesList.length != 2) {
                throw new Exception();
            }

            String fileToZip = valuesList[0];
            final String destinationPath = replaceDeviceVariables(valuesList[1]);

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
            DialogUtils.showMessage(this, getString(R.string.error));
        }

        return getString(R.string.exe_task_file_unzip);
    }

    /**
     * Parameter "name|value|table", with table 0 to 2. The value is converted to the type
     * BatteryInfo reports for that setting. An unknown type, a failed write or any exception
     * leaves result false, which shows the error dialog and reports the ignored text.
     */
    private String applyAdvancedSetting(String value) {
        Boolean result = false;
        String outText = "";

        try {
            String[] splitValues = value.split("\\|");

            if (splitValues.length != 3) {
                throw new Exception();
            }

            String SETTINGS_name = splitValues[0];
            String SETTINGS_value = splitValues[1];
            int SETTINGS_type = Integer.valueOf(splitValues[2]);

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
                    break;
            }

            if (result) {
                outText = getString(R.string.exe_task_config_adv_setting) + " " + SETTINGS_name;
            }
        } catch (Exception e) {
            result = false;
        }

        if (!result) {
            DialogUtils.showMessage(this, getString(R.string.exe_task_config_adv_setting_error));
            outText = getString(R.string.exe_task_config_adv_setting_ignored);
        }

        return outText;
    }



	/**
	 * Sends one of six text commands by number (0 play, 1 pause, 2 stop, 3 next, 4 previous, 5
	 * togglepause) through AudioUtils.sendMusicCommand. Other values and non-numbers return "".
	 */
	private String describeMediaControl(String function) {
		int f = -1;
		
		try {
			// Get function
			f = Integer.valueOf(function).intValue();
		} catch (Exception e) { }
		
		switch(f) {
		
		case 0:
			// Play command
			AudioUtils.sendMusicCommand("play");
			
			// Returns the description of the task
			return getString(
					R.string.exe_task_sound_media_control_gg_music)
					+ " " 
					+ getString(R.string.exe_task_sound_media_control_play);
	
		case 1:
			// Pause command
			AudioUtils.sendMusicCommand("pause");
			
			// Returns the description of the task
			return getString(
					R.string.exe_task_sound_media_control_gg_music)
					+ " " 
					+ getString(R.string.exe_task_sound_media_control_pause);
			
		case 2:
			// Stop command
			AudioUtils.sendMusicCommand("stop");
			
			// Returns the description of the task
			return getString(
					R.string.exe_task_sound_media_control_gg_music)
					+ " " 
					+ getString(R.string.exe_task_sound_media_control_stop);

		case 3:
			// Next command
			AudioUtils.sendMusicCommand("next");
			
			// Returns the description of the task
			return getString(
					R.string.exe_task_sound_media_control_gg_music)
					+ " " 
					+ getString(R.string.exe_task_sound_media_control_next);			

		case 4:
			// Previous command
			AudioUtils.sendMusicCommand("previous");
			
			// Returns the description of the task
			return getString(
					R.string.exe_task_sound_media_control_gg_music)
					+ " " 
					+ getString(R.string.exe_task_sound_media_control_previous);	

		case 5:
			// Toggle play/pause command
			AudioUtils.sendMusicCommand("togglepause");
			
			// Returns the description of the task
			return getString(
					R.string.exe_task_sound_media_control_gg_music)
					+ " " 
					+ getString(R.string.exe_task_sound_media_control_toggle_play_pause);	

		default:
			// Unknown function, error
			return "";
		}
		
	}	
	
	/**
	 * Parameter "path|text"; any further "|" parts are joined back into the text, so "log|a|b"
	 * writes "a|b". One quoted CSV line with the date-time and the expanded text goes to path +
	 * ".csv". The parent folder must exist.
	 */
	private String writeTimestampToFile(String params) {

		try {
			
			// Split params
			String[] tmp = params.split("\\|");
			
			// Check params length
			if(tmp.length < 2) {
				throw new Exception();
			}
			
			// Get the file path
			String path = replaceDeviceVariables(tmp[0]);
			
			// Check folder
			if(!FileUtils.fileExists(FileUtils.getParentPath(path))) {
				
				// Dialog
				DialogUtils.showMessage(this, 
						getString(
								R.string.exe_task_timestamp_to_file_error_folder_not_found
						)
				);
				return "";
				
			}
			
			// Get the text to write into the file
			String text = tmp[1];
			
			// Check for other |
			if(tmp.length > 2) {
				for(int i=2; i<tmp.length; i++) {
					text += "|" + tmp[i];
				}
			}
			
			// Build the content to write
			String content = "\"" + TimeUtils.getDateTime() + "\""
					+ "," + "\"" + replaceDeviceVariables(text) + "\"" + "\n";
			
			// Write content
			if(!FileUtils.writeTextFile(
					(path + ".csv"),
					content,
					1,
					false
			)) {
				throw new Exception();
			}
			
			// Ok
			return getString(R.string.exe_task_timestamp_to_file);
			
		} catch(Exception e) {
			
			// Dialog
			DialogUtils.showMessage(this, 
					getString(R.string.exe_task_timestamp_to_file_error)
			);
			
		}
		
		// Returns empty string
		return "";

	}	
	
	/**
	 * Parameter "path|encoding|text" with encoding 0 to 2; extra "|" parts are rejoined into the
	 * text as in writeTimestampToFile. The text is expanded, and the parent folder must exist.
	 */
	private String writeFile(String params) {
		
		try {

			// Split params
			String tmp[] = params.split("\\|");
			
			// Check params length
			if(tmp.length < 3) {
				throw new Exception();
			}
			
			// Get the file path
			String path = replaceDeviceVariables(tmp[0]);
			
			// Get the encoding
			int encoding = Integer.valueOf(tmp[1]).intValue();
			
			// Check encoding
			if(encoding < 0 || encoding > 2) {
				throw new Exception();
			}
			
			// Check folder
			if(!FileUtils.fileExists(FileUtils.getParentPath(path))) {
				
				// Dialog
				DialogUtils.showMessage(this, 
						getString(
								R.string.exe_task_write_file_error_folder_not_found
						)
				);
				return "";

			}
			
			// Get the text to write into the file
			String text = tmp[2];
			
			// Check for other |
			if(tmp.length > 3) {
				for(int i=3; i<tmp.length; i++) {
					text += "|" + tmp[i];
				}
			}
			
			// Write file
			if(!FileUtils.writeTextFile(path, replaceDeviceVariables(text), encoding)) {
				throw new Exception();
			}
						
			// Ok
			return getString(R.string.exe_task_write_file);
					
		} catch (Exception e) {
			
			// Dialog
			DialogUtils.showMessage(this, getString(R.string.exe_task_write_file_error));
			
		}
		
		// Returns empty string
		return "";
		
	}	
	
	/**
	 * Parameter "message|hint|variable"; all three are expanded, the variable name included. The
	 * dialog cannot be cancelled, so only OK (stores the typed text) or Cancel (stores nothing)
	 * resumes the parked tasks. A part count other than three shows the error and returns "".
	 */
	private String showInputDialog(String params) {		
    	
		try {
			
			// Get application context
			WDCore.getInstance().getApplicationContext();
			
			// Split params
			String[] tmp = params.split("\\|");
			
			// Check params length
			if(tmp.length != 3) {
				throw new Exception();
			}
			
			String message = replaceDeviceVariables(tmp[0]);
	    	String hint = replaceDeviceVariables(tmp[1]);
	    	String var = replaceDeviceVariables(tmp[2]);
	    	
	    	// Generate task ID
	    	String taskID = HashUtils.generateHash();
	    	waitId = taskID;
	    	
	    	busy = true;
	    	
	    	// Create edittext view
			final EditText editText = new EditText(new ContextThemeWrapper(this, R.style.Theme_Wdstyle));
			
			// Create ContextThemeWrapper
			ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.myPaddingDialogStyle);
			
			// Create container layout
			LinearLayout mainLayout = new LinearLayout(ctw);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.addView(editText);
			
			// OK/Cancel listener
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int position) {
					
					switch(position) {
					
						case DialogInterface.BUTTON_POSITIVE: {
							
							// Get entered text
							String entered = editText.getText().toString();
							
							// Store entered text to the specified variable
							CoreSettings.getInstance().setUserVariable(var, entered);
						}
						break;
					
						case DialogInterface.BUTTON_NEGATIVE: {
							// Nothing
						}
						break;
						
						default: {
							return;
						}
					
					}
					
					// Process pending tasks
					processPendingTasks(taskID);
					
				}
			}; 
			
	    	// Prepare new dialog box
	    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Wdstyle));
	    	
	    	// Configure dialog
	    	builder.setTitle(message)
	    	.setMessage(hint)
	    	.setPositiveButton(R.string.valid_button, l)
		   	.setNegativeButton(R.string.cancel_button, l)
		   	.setIcon(R.drawable.ic_launcher)
		   	.setView(mainLayout)
		   	.setCancelable(false)
	        .show();
        
	    	// Returns the description of the task
	    	return getString(R.string.exe_task_input_field);
	    	
		} catch(Exception e) { }
		
		// Dialog
		DialogUtils.showMessage(this, getString(R.string.error));
		
		// Returns empty string
		return "";
		
	}	
	
	/**
	 * Up to eleven "|" parts: kind (0 activity, 1 service, 2 broadcast), action, category, data,
	 * type, package, component, extra name, extra value, flags, receiver permission. The text
	 * "null" in a part means none. Only the extra value and the receiver permission are expanded.
	 */
	private String sendIntentTask(String params) {

		try {
			
			// Split params
			String tmp[] = params.split("\\|");
			
			// Check params length
			if(tmp == null || tmp.length < 2) {
				throw new Exception();
			}
		
			// Send Intent using BaseLauncher
			String intentCategory = tmp[0];
			
			String action = (tmp.length > 1 && !tmp[1].equals("null")) ? tmp[1] : null;
			String category = (tmp.length > 2 && !tmp[2].equals("null")) ? tmp[2] : null;
			String data = (tmp.length > 3 && !tmp[3].equals("null")) ? tmp[3] : null;
			String dataType = (tmp.length > 4 && !tmp[4].equals("null")) ? tmp[4] : null;
			String packageName = (tmp.length > 5 && !tmp[5].equals("null")) ? tmp[5] : null;
			String componentName = null;
			String componentClass = null;
			
			if(tmp.length > 6) {
				componentName = tmp[6];
				if(componentName.equals("null")) {
					componentName = null;
				}
				
				// A component written as "pkg.app[pkg.app.Main]" splits into the name "pkg.app"
				// and the class "pkg.app.Main"; either half may be "null".
				if(componentName != null && componentName.endsWith("]") && componentName.contains("[")) {
					// Split off the trailing bracketed part
					int pos = componentName.lastIndexOf("[");
					
					if(pos != -1 && pos < componentName.length()) {
						componentClass = componentName.substring(pos + 1, componentName.length() - 1); // Ignore the last ]
						componentName = componentName.substring(0, pos);
						
						if(componentName.equals("null")) {
							componentName = null;
						}
						if(componentClass.equals("null")) {
							componentClass = null;
						}
					}
				}
			
			}
			
			String extra = (tmp.length > 7 && !tmp[7].equals("null")) ? tmp[7] : null;
			String valueExtra = null;
			
			if(tmp.length > 8) {
				valueExtra = tmp[8];
				if(valueExtra.equals("null")) {
					valueExtra = null;
				}
				if(valueExtra != null) {
					valueExtra = replaceDeviceVariables(valueExtra);
				}
			}
			
			String flags = (tmp.length > 9 && !tmp[9].equals("null")) ? tmp[9] : null;
			
			String receiverPermission = null;
			
			if(tmp.length > 10) {
				receiverPermission = tmp[10];
				if(receiverPermission.equals("null")) {
					receiverPermission = null;
				}
				if(receiverPermission != null) {
					receiverPermission = replaceDeviceVariables(receiverPermission);
				}
			}
					
			
			// Check the Intent's type
			switch (intentCategory) {
			
				case "0":
					// ACTIVITY
					// Launch activity
					if(!BaseLauncher.sendIntent(
							0,
							action,
							category,
							data,
							dataType,
							packageName,
							componentName,
							componentClass,
							extra,
							valueExtra,
							flags,
							receiverPermission
					)) {
						throw new Exception();
					}
					break;
			
				case "1":
					// SERVICE
					// Launch service
					if(!BaseLauncher.sendIntent(
							1,
							action,
							category,
							data,
							dataType,
							packageName,
							componentName,
							componentClass,
							extra,
							valueExtra,
							flags,
							receiverPermission
					)) {
						throw new Exception();
					}						
					break;
					
				case "2":
					// BROADCAST
					// Send broadcast
					if(!BaseLauncher.sendIntent(
							2,
							action,
							category,
							data,
							dataType,
							packageName,
							componentName,
							componentClass,
							extra,
							valueExtra,
							flags,
							receiverPermission
					)) {
						throw new Exception();
					}						
					break;
					
				default:
					// Unknown : exception
					throw new Exception();					
			}
			
			// Returns the description of the task
			return getString(R.string.task_send_intent);
				
		} catch(Exception e) {
			
			// Dialog
			DialogUtils.showMessage(this, getString(R.string.exe_task_send_intent_error));
			
		}
		
		// Returns empty string
		return "";

	}
	
	/**
	 * Two numbers separated by ";"; the first and second go to AudioUtils.playTone around a fixed
	 * 8000. A value without ";" returns "" and plays nothing, and a non-number throws into
	 * executeTask's catch.
	 */
	private String playBeep(String parameters) {
		
		// Returns the description of the task
		String outDescription = "";
		
		// Check format
		if(parameters.contains(";")) {
			
			// Get values
			String[] tmp = parameters.split(";");
				
			// Proceed
			if(tmp[0] != null && tmp[1] != null) {
				
				// Play beep
				AudioUtils.playTone(Integer.parseInt(tmp[0]), 8000, Integer.parseInt(tmp[1]));
				
			}

			// Returns the description of the task
			outDescription = getString(R.string.exe_task_beep);

		}
		
		// Returns
		return outDescription;
		
	}	
	
	/**
	 * Saves a screenshot to the expanded path. A refusal reports the folder-not-found text, which
	 * is still reported and counted.
	 */
	private String takeScreenshot(String parameters) {
		
		// Take the screenshot
		if(BatteryInfo.takeScreenshot(replaceDeviceVariables(parameters))) {
			return getString(R.string.exe_task_screenshot);
		} else {
			return getString(R.string.exe_task_screenshot_error_folder_not_found);
		}

	}
	
	/**
	 * The parameter is a decimal key code sent through BatteryInfo.sendKeyEvent; a non-number
	 * shows the error and returns "".
	 */
	private String pressButton(String parameters) {
		
		try {
			
			// Get keycode
			int keyCode = Integer.valueOf(parameters).intValue();
			
			// Press key
			BatteryInfo.sendKeyEvent(keyCode);
			
			// Returns the description of the task
			return getString(R.string.exe_task_button);
			
		} catch(Exception e) { }
		
		// Dialog
		DialogUtils.showMessage(this, getString(R.string.error));
		
		// Returns empty string
		return "";
		
	}
	
	/**
	 * Same as pressButton, reporting the keyboard text.
	 */
	private String pressKeyboard(String parameters) {
		
		try {
			
			// Get keycode
			int keyCode = Integer.valueOf(parameters).intValue();
			
			// Press key
			BatteryInfo.sendKeyEvent(keyCode);
			
			// Returns the description of the task
			return getString(R.string.exe_task_keyboard);
			
		} catch(Exception e) { }
		
		// Dialog
		DialogUtils.showMessage(this, getString(R.string.error));
		
		// Returns empty string
		return "";
		
	}
	
	/**
	 * Same as pressButton, reporting the D-pad text.
	 */
	private String pressDpad(String parameters) {
		
		try {
			
			// Get keycode
			int keyCode = Integer.valueOf(parameters).intValue();
			
			// Press key
			BatteryInfo.sendKeyEvent(keyCode);
			
			// Returns the description of the task
			return getString(R.string.exe_task_dpad);
			
		} catch(Exception e) { }
		
		// Dialog
		DialogUtils.showMessage(this, getString(R.string.error));
		
		// Returns empty string
		return "";
		
	}
	
	/**
	 * Same as pressButton, reporting the number-pad text.
	 */
	private String pressNumpad(String parameters) {
		
		try {
			
			// Get keycode
			int keyCode = Integer.valueOf(parameters).intValue();
			
			// Press key
			BatteryInfo.sendKeyEvent(keyCode);
			
			// Returns the description of the task
			return getString(R.string.exe_task_numpad);
			
		} catch(Exception e) { }
		
		// Dialog
		DialogUtils.showMessage(this, getString(R.string.error));
		
		// Returns empty string
		return "";
		
	}
	
	/**
	 * Same as pressButton, reporting the gamepad text.
	 */
	private String pressGamepad(String parameters) {
		
		try {
						
			// Get keycode
			int keyCode = Integer.valueOf(parameters).intValue();
			
			// Press key
			BatteryInfo.sendKeyEvent(keyCode);
			
			// Returns the description of the task
			return getString(R.string.exe_task_gamepad);
			
		} catch(Exception e) { }
		
		// Dialog
		DialogUtils.showMessage(this, getString(R.string.error));
		
		// Returns empty string
		return "";
		
	}
	
	/**
	 * Sends KEYCODE_POWER; the parameter is not used.
	 */
	private String lockScreen(String parameters) {
		
		// Lock screen
		BatteryInfo.sendKeyEvent(KeyEvent.KEYCODE_POWER);
		
		// Returns the description of the task
		return getString(R.string.exe_task_lockscreen);
		
	}
	
	/**
	 * Finds a saved profile by exact name and runs the first match through
	 * AutomationProfile.executeProfile. A reload result other than 1 shows the load error. No
	 * match and exceptions both report the not-found text.
	 */
	private String runProfile(String parameters) {
		
		try {
			
			// Profiles list
			ArrayList<HashMap<String, String>> profilesList = AutomationProfiles.getAutomationProfiles();
			
			// Search profile
			for(HashMap<String, String> profile : profilesList) {
				
				// Get profile path
				String path = profile.get("automation.profile.filepath");
				String profile_name = profile.get("automation.profile.name");
				
				// Compare name
				if(parameters.equals(profile_name)) {
					
					// Instantiate a new automation profile
					AutomationProfile newProfile = new AutomationProfile();
					newProfile.setFilePath(path);
					
					// Load profile
					if(newProfile.reload() == 1) {
					
						// Execute selected profile
						newProfile.executeProfile();
						
						// Returns the description of the task
						return getString(R.string.exe_task_run_profile) + " : " + profile_name;
						
					} else {
						
						// Profile error
						DialogUtils.showMessage(this, getString(R.string.load_error));
						
						// Returns the description of the task
						return getString(R.string.exe_task_run_profile) + " : " +
							getString(R.string.exe_task_run_profile_not_found);
						
					}
					
				}
				
			}
			
		} catch(Exception e) { }
		
		// Exception or profile not found
		return getString(R.string.exe_task_run_profile) + " : " +
				getString(R.string.exe_task_run_profile_not_found);
		
	}
	
	/**
	 * Dials the code through BatteryInfo; the report places it between the start and end strings.
	 */
	private String showSecretCode(String parameters) {
		
		// Show secret code
		BatteryInfo.dialSecretCode(parameters);
		
		// Returns the description of the task
		return getString(R.string.exe_task_secret_code) + " " + 
			getString(R.string.exe_task_secret_code_start) +
			parameters +
			getString(R.string.exe_task_secret_code_end);
		
	}
	
	/**
	 * Dismisses alarms through AlarmScheduler; the parameter is not used.
	 */
	private String dismissAlarms(String parameters) {
		
		// Stop alarms
		AlarmScheduler.dismissAlarms();		
		
		// Returns the description of the task
		return getString(R.string.exe_task_dismiss_alarms);
		
	}
	
	/**
	 * On failure the file-not-found dialog appears and the ignored text is reported.
	 */
	private String openFile(String parameters) {
		
		// Returns the description of the task
		int resID = -1;
		
		// Open file
		if(BaseLauncher.openFile(parameters)) {
			resID = R.string.exe_task_open_file;	
		} else {
			DialogUtils.showMessage(this, getString(R.string.fm_err_file_not_found));
			resID = R.string.exe_task_open_file_ignored;
		}
		
		// Returns
		return getString(resID);
		
	}
	
	/**
	 * Sets the wallpaper from the given path; on failure the file-not-found dialog appears and the
	 * ignored text is reported.
	 */
	private String changeWallpaper(String parameters) {
		
		// Returns the description of the task
		int resID = -1;
		
		// Change wallpaper
		if(BatteryInfo.setWallpaper(parameters)) {
			resID = R.string.exe_task_change_wallpaper;	
		} else {
			DialogUtils.showMessage(this, getString(R.string.fm_err_file_not_found));
			resID = R.string.exe_task_change_wallpaper_ignored;
		}
		
		// Returns
		return getString(resID);
		
	}
	
	/**
	 * An invalid address returns "" silently. A valid one whose bond removal fails shows an error
	 * and reports the ignored text.
	 */
	private String removeBluetooth(String parameters) {
		
		// Returns the description of the task
		int resID;		
		
		// Check Bluetooth address
		if(CoordinateValidator.isValidMacAddress(parameters)) {
			
			// Remove Bluetooth
			if(DeviceConnectivityHelper.removeBluetoothBond(parameters)) {
				resID = R.string.exe_task_remove_bluetooth;	
			} else {
				DialogUtils.showMessage(this, getString(R.string.error));
				resID = R.string.exe_task_remove_bluetooth_ignored;
			}
			
			// Returns
			return getString(resID);	
			
		}
		
		// Error
		return "";
		
	}

}
