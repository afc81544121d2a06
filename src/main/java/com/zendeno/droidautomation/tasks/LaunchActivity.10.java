package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.PermissionUtils;
import com.zendeno.libs.commons.SensorReader;
import com.zendeno.libs.commons.ToastUtils;
import com.zendeno.libs.permission.mapping.TaskType;
import java.util.ArrayList;
import java.util.HashMap;

public class LaunchActivity extends Activity {

    protected SharedPreferences prefs;

    protected SensorReader executionTimer;
    protected String notificationsConfig = "";
    protected String errorText = "";
    protected int counter = 0;
    protected String pendingInput = "";
    protected boolean countExecutedTasks = true;
    protected String inputValue = null;
    protected boolean busy = false;
    protected HashMap<String, ArrayList<String[]>> pendingTasks = new HashMap<>();

    /**
     * Reports the run. Appends each line collected in errorText as a toast, a notification or
     * nothing, depending on the notifications setting, and adds counter to the stored task total.
     */
    protected void showResults() {
        notificationsConfig = prefs.getString("key_notifications_config", "1");
        // Any stored value other than 0, 1 or 2 falls back to 1, the toast mode.
        if (!notificationsConfig.equals("0") && !notificationsConfig.equals("1") && !notificationsConfig.equals("2")) {
            notificationsConfig = "1";
        }

        if (counter > 0) {
            int tasksCounter = prefs.getInt("key_tasks_counter_view", 0);
            // Keeps a running total across runs. For example, a stored 10 plus a counter of 3
            // becomes 13.
            prefs.edit().putInt("key_tasks_counter_view", tasksCounter + counter).commit();
        }

        // Each result is added with a trailing newline, so the length must exceed 1 for there to
        // be text. That newline is cut here.
        if (errorText.length() > 1 && !notificationsConfig.equals("0")) {
            errorText = errorText.substring(0, errorText.length() - 1);

            if (notificationsConfig.equals("1")) {
                int res = R.layout.toast_layout;
                String toastPosition = prefs.getString("key_toast_position_config", "1");
                String toastTheme = prefs.getString("key_toast_theme_config", "0");
                // Position values other than 0, 1 or 2 leave this value in place.
                int position = Integer.valueOf("1");
                int displayTime = prefs.getInt("key_notifications_display_time", 2);
                boolean logoEnabled = prefs.getBoolean("key_toast_logo_enabled_config", true);

                if (displayTime < 1)
                    displayTime = 1;

                if (toastPosition.equals("0"))
                    position = Gravity.TOP;

                if (toastPosition.equals("1"))
                    position = Gravity.CENTER_VERTICAL;

                if (toastPosition.equals("2"))
                    position = Gravity.BOTTOM;

                switch (toastTheme) {
                // The default sits above case 0 and falls through to it, so an unknown theme gets
                // the first layout.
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
                // The title carries the plural form for counter. For example, a counter of 3
                // selects the quantity string for 3 with 3 filled in.
                final String finalEventName = getString(R.string.app_name) + " : " + appR.getQuantityString(R.plurals.tasks_executed, counter, counter);

                DialogUtils.showNotification(R.drawable.ic_notification, finalEventName, displayText, finalEventName);
            }
        }
    }

    /**
     * Reruns the batch stored under this key. Once busy turns true during the loop, the remaining
     * tasks are stored under inputValue for a later call. Results show only when no batches
     * remain. The activity finishes only when nothing is pending and busy is false.
     */
    public void processPendingTasks(String pendingTasksKey) {
        ArrayList<String[]> failedTasks = pendingTasks.get(pendingTasksKey);
        // The batch is removed before it is rerun, so a batch stored again at the end is not
        // dropped.
        pendingTasks.remove(pendingTasksKey);
        busy = false;

        if (failedTasks != null) {
            ArrayList<String[]> pending = new ArrayList<String[]>();

            for (String[] failedTask : failedTasks) {
                String itemTaskExtra = failedTask[0];
                String requestType = failedTask[1];

                if (busy) {
                    pending.add(new String[]{itemTaskExtra, requestType});
                } else {
                    String result = executeTask(requestType, itemTaskExtra);

                    // Only non-empty results are reported. They are counted only while
                    // countExecutedTasks is set.
                    if (!result.isEmpty()) {
                        errorText += result + "\n";

                        if (countExecutedTasks) {
                            counter++;
                        }
                    }
                }
            }

            if (!pending.isEmpty()) {
                pendingTasks.put(inputValue, pending);
            }

            if (pendingTasks.isEmpty()) {
                showResults();
            }
        }

        if (pendingTasks.isEmpty() && !busy) {
            // Stop timer
            if (executionTimer != null && executionTimer.isRunning()) {
                executionTimer.stop();
            }

            finish();
        }
    }

    /**
     * Every entry needs a non-null itemTask.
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
     * Joins the permissions the tasks need and do not yet hold, without duplicates, in first-seen
     * order. Returns null when there are none. Entries lacking itemTask or requestType are
     * skipped.
     */
    protected String buildPermissionWarning(ArrayList<HashMap<String, String>> tasksData) {
        ArrayList<String> allNeededPerm = new ArrayList<String>();

        for (HashMap<String, String> map : tasksData) {
            String itemTask = map.get("itemTask");
            String itemTaskExtra = map.get("itemTaskExtra");
            String requestType = map.get("requestType");

            if (itemTask == null || requestType == null)
                continue;

            // A non-numeric requestType leaves -1, and that entry is skipped.
            int requestTypeVal = -1;

            try {
                requestTypeVal = Integer.valueOf(requestType);
            } catch (Exception e) {
            }

            if (requestTypeVal != -1) {
                if (TaskType.requiresPermissions(requestTypeVal)) {
                    String dValue = resolveTaskValue(requestTypeVal, itemTaskExtra);

                    if (dValue != null && !dValue.isEmpty()) {
                        String[] listPermissionNeeded = TaskType.getPermissions(dValue);
                        ArrayList<String> filteredPermissionList = PermissionUtils.filterGrantedPermissions(listPermissionNeeded);

                        if (filteredPermissionList != null && !filteredPermissionList.isEmpty()) {
                            for (String permission : filteredPermissionList) {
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
            String list = TextUtils.join(", ", allNeededPerm);
            String message = getString(R.string.perm_default_warning_description) + "\n\n";

            message += getString(R.string.perm_default_warning_required) + " " + list;
            return message;
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing task list closes the activity at once.
        ArrayList<HashMap<String, String>> tasksData = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("DroidAutomationTasksData");
        pendingInput = intent.getStringExtra("DroidAutomationProfileName");

        if (tasksData != null) {
            executeTaskList(tasksData);
        } else {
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

}
