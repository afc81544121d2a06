/*
 * Exercises the app and intent tasks. Each editor is checked for refusing an empty form, for
 * storing its field as itemTask and for giving the same value back when reopened with its own
 * result. The runner is then given that result, and the test inspects the text it reports and the
 * activities or broadcasts it starts. install registers a package with a launcher activity in the
 * shadow package manager, which decides whether a target app counts as present. result strips the
 * runner's header line and is reused by the alarm and calendar tests. Starts are consumed one by
 * one, so a test expecting none asserts null after its runs.
 */
package com.zendeno.droidautomation.tasks;

import static com.zendeno.droidautomation.Jobs.app;
import static com.zendeno.droidautomation.Jobs.open;
import static com.zendeno.droidautomation.Jobs.reopen;
import static com.zendeno.droidautomation.Jobs.run;
import static com.zendeno.droidautomation.Jobs.runResults;
import static com.zendeno.droidautomation.Jobs.type;
import static com.zendeno.droidautomation.Jobs.validate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Spinner;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.filelist.ListItem;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.ChoosePackageActivity;
import com.zendeno.nfctools.SendIntentTaskActivity;
import com.zendeno.nfctools.TaskApplicationActivity;
import com.zendeno.nfctools.TaskDisableAppActivity;
import com.zendeno.nfctools.TaskEnableAppActivity;
import com.zendeno.nfctools.TaskExpandNotificationsActivity;
import com.zendeno.nfctools.TaskKillAppActivity;
import com.zendeno.nfctools.TaskKillAppRootActivity;
import com.zendeno.nfctools.TaskRunShortcutActivity;
import com.zendeno.nfctools.TaskRunToolActivity;
import com.zendeno.nfctools.TaskShowAppDetailsActivity;
import com.zendeno.nfctools.TaskTaskerActivity;
import com.zendeno.nfctools.TaskTwitterActivity;
import com.zendeno.nfctools.TaskURLURIActivity;
import com.zendeno.nfctools.TaskUninstallAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** Apps and intents, each task through its editor and the runner. */
@RunWith(RobolectricTestRunner.class)
public class AppTaskJobsTest {

    /**
     * This package exists only after install is called, so every test that needs an installed
     * target calls install first.
     */
    private static final String TARGET = "com.example.target";

    /** An installed app with a launcher activity. */
    private static void install(String pkg) {
        // The component is pkg plus .Main, e.g. com.example.target/com.example.target.Main. The
        // MAIN and LAUNCHER filter makes it resolvable as the app's launch activity.
        // addActivityIfNotPresent leaves an existing entry in place when a package is installed
        // twice.
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Fills the editor's one text field and validates; edit mode must give the same value. */
    private static Intent edit(Class<? extends Activity> editor, int field, String text) {
        Activity activity = open(editor);
        type(activity, field, text);
        Intent result = validate(activity);
        // Edit mode: the stored fields bring the same value back
        assertEquals(result.getStringExtra("itemTask"), validate(reopen(editor, result)).getStringExtra("itemTask"));
        return result;
    }

    /**
     * Clicks valid with nothing filled. The editor must stay open and must not have set RESULT_OK.
     * The editor's simple name labels a failure.
     */
    private static void refused(Class<? extends Activity> editor) {
        Activity activity = open(editor);
        Jobs.click(activity, R.string.valid_button);
        assertFalse(editor.getSimpleName(), activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The runner's result text, without the header line of the run. */
    static String result(LaunchActivity runner) {
        // errorText holds a header line, then the result. With no newline the result is empty, so
        // a run that wrote nothing gives an empty string. For a header, a newline and Sent, the
        // result is Sent.
        int header = runner.errorText.indexOf('\n');
        return header < 0 ? "" : runner.errorText.substring(header + 1);
    }

    private static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Each row holds the editor class, the expected task type, the expected started action (or
     * null when the task starts no activity) and the expected report string.
     */
    @Test
    public void packageEditorsRunTheirTasks() {
        install(TARGET);
        // A normal permission, granted when the app is installed
        shadowOf(app()).grantPermissions(Manifest.permission.KILL_BACKGROUND_PROCESSES);
        Object[][] table = {
                {TaskApplicationActivity.class, TaskType.TASK_LAUNCH_APP, Intent.ACTION_MAIN, R.string.exe_task_launch_app},
                {TaskUninstallAppActivity.class, TaskType.TASK_MISC_UNINSTALL_APP, Intent.ACTION_DELETE, R.string.exe_task_uninstall_app},
                {TaskShowAppDetailsActivity.class, TaskType.TASK_MISC_SHOW_APP_DETAILS, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, R.string.exe_task_show_app_details},
                {TaskKillAppActivity.class, TaskType.TASK_MISC_KILL_APP, null, R.string.exe_task_kill_app},
                // Root: su is absent, the command fails and the runner reports the task as sent
                {TaskKillAppRootActivity.class, TaskType.TASK_MISC_KILL_APP_ROOT, null, R.string.exe_task_kill_app},
                {TaskEnableAppActivity.class, TaskType.TASK_ENABLE_APP, null, R.string.exe_task_enable_app},
                {TaskDisableAppActivity.class, TaskType.TASK_DISABLE_APP, null, R.string.exe_task_disable_app},
        };
        // Every row runs the same sequence: refusal, the edit round trip, the stored type and
        // package, then the runner and its report.
        for (Object[] row : table) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> editor = (Class<? extends Activity>) row[0];
            refused(editor);
            Intent result = edit(editor, R.id.myAppRecord, TARGET);
            assertEquals(((TaskType) row[1]).id, result.getIntExtra("requestType", 0));
            assertEquals(TARGET, result.getStringExtra("itemTask"));
            LaunchActivity runner = runResults(result);
            assertEquals(runner.getString((Integer) row[3]), result(runner));
            Intent sent = started();
            // Kill, root kill, enable and disable start no activity, so the queue must be empty.
            if (row[2] == null) {
                assertNull(editor.getSimpleName(), sent);
            } else {
                assertEquals(row[2], sent.getAction());
                // A started intent may name the package in its component or in its data URI.
                // Whichever form it uses must point at TARGET.
                assertTrue(sent.getComponent() != null ? sent.getComponent().getPackageName().equals(TARGET)
                        : sent.getData().toString().contains(TARGET));
            }
        }
        // The shadow activity manager records the package last passed to killBackgroundProcesses,
        // so the plain kill task must have targeted TARGET.
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals(TARGET, shadowOf(am).getBackgroundPackage());
    }

    /**
     * com.example.none is never installed in any test.
     */
    @Test
    public void appsThatAreMissingAreReported() {
        // Launch: the store page of the app; details and uninstall: an error and the ignored text
        run(TaskType.TASK_LAUNCH_APP, "com.example.none");
        assertEquals("market://details?id=com.example.none", started().getDataString());
        LaunchActivity runner = run(TaskType.TASK_MISC_SHOW_APP_DETAILS, "com.example.none");
        assertEquals(runner.getString(R.string.exe_task_show_app_details_ignored), result(runner));
        runner = run(TaskType.TASK_MISC_UNINSTALL_APP, "com.example.none");
        assertEquals(runner.getString(R.string.exe_task_uninstall_app_ignored), result(runner));
        // Details and uninstall start nothing for a missing app. The launch's store start was
        // already consumed above.
        assertNull(started());
    }

    @Test
    public void launchingAnAppHoldsTheRestOfTheListForASecondUnlessSkipped() {
        install(TARGET);
        // run takes type and value pairs in list order: launch TARGET, then copy after into the
        // clipboard.
        LaunchActivity runner = run(TaskType.TASK_LAUNCH_APP, TARGET, TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "after");
        // The copy has not happened yet, because the rest of the list is held after the launch.
        assertNull(Jobs.clipboard());
        assertFalse(runner.isFinishing());
        // Advancing the main looper by one second releases the held list, so the copy runs and the
        // runner finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("after", Jobs.clipboard());
        assertTrue(runner.isFinishing());
        assertEquals(TARGET, started().getComponent().getPackageName());

        // Skipped by a condition: nothing is started and nothing waits
        runner = run(TaskType.TASK_COND_IS_VAR_EQUAL, "a|b|1", TaskType.TASK_LAUNCH_APP, TARGET,
                TaskType.TASK_COND_END, "1", TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "now");
        assertEquals("now", Jobs.clipboard());
        assertTrue(result(runner).startsWith(runner.getString(R.string.exe_task_launch_app_ignored)));
        assertNull(started());
    }

    @Test
    public void packagePickerReturnsTheChosenApp() {
        install(TARGET);
        // The apps load on the calling thread instead of a worker
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChoosePackageActivity chooser = Robolectric.buildActivity(ChoosePackageActivity.class).setup().get();
        // Runs the posted loading work, so the list adapter is filled before it is searched.
        ShadowLooper.idleMainLooper();
        ListView list = chooser.findViewById(R.id.mylistview_choose);
        // Clicks the item whose subtitle is TARGET's package. install added exactly one such app.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListItem item = (ListItem) list.getAdapter().getItem(i);
            if (TARGET.equals(item.getSubtitle())) {
                chooser.onItemClick(item);
            }
        }
        // picked is the chooser's answer, reused below as the result delivered to each editor.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent picked = shadowOf(chooser).getResultIntent();

        // Every package editor opens the picker and takes its answer into the field
        Class<?>[] editors = {TaskKillAppActivity.class, TaskApplicationActivity.class, TaskEnableAppActivity.class,
                TaskDisableAppActivity.class, TaskShowAppDetailsActivity.class};
        // Each editor's select-app button must start the chooser. receiveResult delivers picked as
        // that request's answer, and validating then stores TARGET.
        for (Class<?> editorClass : editors) {
            @SuppressWarnings("unchecked")
            Activity editor = open((Class<? extends Activity>) editorClass);
            Jobs.click(editor, R.string.lbl_select_app);
            Intent pick = started();
            assertEquals(ChoosePackageActivity.class.getName(), pick.getComponent().getClassName());
            shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, picked);
            assertEquals(TARGET, validate(editor).getStringExtra("itemTask"));
        }
    }

    /**
     * An empty form is refused. The stored URL keeps the typed {BRAND}, and the runner expands it
     * before opening, so the data keeps the fixed prefix and holds no brace.
     */
    @Test
    public void urlOpensInTheBrowserWithVariables() {
        refused(TaskURLURIActivity.class);
        Intent result = edit(TaskURLURIActivity.class, R.id.myText, "http://127.0.0.1/page?d={BRAND}");
        assertEquals(TaskType.TASK_LAUNCH_URL.id, result.getIntExtra("requestType", 0));
        runResults(result);
        Intent sent = started();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertTrue(sent.getDataString(), sent.getDataString().startsWith("http://127.0.0.1/page?d="));
        assertFalse(sent.getDataString().contains("{"));
    }

    /**
     * Spinner position 2 is stored as 3, the position plus one. The companion app is installed
     * only after editing, because it has to exist only at run time.
     */
    @Test
    public void runToolLaunchesTheChosenCompanionApp() {
        Activity editor = open(TaskRunToolActivity.class);
        ((Spinner) editor.findViewById(R.id.state_spinner)).setSelection(2);
        Intent result = validate(editor);
        assertEquals("3", result.getStringExtra("itemTask"));
        assertEquals("3", validate(reopen(TaskRunToolActivity.class, result)).getStringExtra("itemTask"));
        install("com.zendeno.infinitecompass");
        runResults(result);
        assertEquals("com.zendeno.infinitecompass", started().getComponent().getPackageName());
    }

    /**
     * Three stages. Without the receiving app the report is err1. With the app and a resolvable
     * receiver but no run permission it is err2. With the permission the broadcast goes out with
     * the typed task name.
     */
    @Test
    public void taskerTaskIsBroadcastOnlyWhenTaskerTakesIt() {
        refused(TaskTaskerActivity.class);
        Intent result = edit(TaskTaskerActivity.class, R.id.myText, "Lights");
        LaunchActivity runner = runResults(result);
        assertEquals(runner.getString(R.string.exe_task_run_tasker_err1), result(runner));

        String tasker = "net.dinglisch.android.taskerm";
        install(tasker);
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = tasker;
        receiver.name = tasker + ".TaskReceiver";
        receiver.exported = true;
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = receiver;
        // The resolve entry is keyed by the exact action and package set here. An intent lacking
        // either would not resolve to this receiver.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent("net.dinglisch.android.tasker.ACTION_TASK").setPackage(tasker), info);
        runner = runResults(result);
        assertEquals(runner.getString(R.string.exe_task_run_tasker_err2), result(runner));

        shadowOf(app()).grantPermissions("net.dinglisch.android.tasker.PERMISSION_RUN_TASKS");
        runner = runResults(result);
        assertEquals(runner.getString(R.string.exe_task_run_tasker_task), result(runner));
        // The last recorded broadcast is the one made by this run.
        Intent sent = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("net.dinglisch.android.tasker.ACTION_TASK", sent.getAction());
        assertEquals(tasker, sent.getPackage());
        assertEquals("Lights", sent.getStringExtra("task_name"));
    }

    /**
     * Until the share target package is installed, the task is reported ignored. Afterwards an
     * ACTION_SEND carrying the typed text goes to that package.
     */
    @Test
    public void twitterSharesTheTextWhenTheAppIsInstalled() {
        refused(TaskTwitterActivity.class);
        Intent result = edit(TaskTwitterActivity.class, R.id.myText, "Hello");
        LaunchActivity runner = runResults(result);
        assertEquals(runner.getString(R.string.exe_task_twitter_ignored), result(runner));
        install("com.twitter.android");
        runResults(result);
        Intent sent = started();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("Hello", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shortcutStartsItsIntent() {
        Activity editor = open(TaskRunShortcutActivity.class);
        // The picked app's create-shortcut screen is started and its shortcut fills the form
        Jobs.click(editor, R.string.lbl_select_shortcut);
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
        // The pick answer is a create-shortcut intent for a component of TARGET, which the editor
        // then starts.
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(TARGET, TARGET + ".Shortcut");
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, create);
        Intent shortcut = started();
        assertEquals(TARGET + ".Shortcut", shortcut.getComponent().getClassName());
        Intent target = new Intent(Intent.ACTION_VIEW).setClassName(TARGET, TARGET + ".Main");
        // The shortcut screen returns a name and the intent to run. The stored value is the name,
        // a |, and that intent's toUri(0) form.
        shadowOf(editor).receiveResult(shortcut, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Picked").putExtra(Intent.EXTRA_SHORTCUT_INTENT, target));
        assertEquals("Picked|" + target.toUri(0), validate(editor).getStringExtra("itemTask"));

        editor = open(TaskRunShortcutActivity.class);
        type(editor, R.id.myName, "Target");
        // This text does not parse as an intent URI, so validation keeps the editor open until a
        // valid URI is typed.
        type(editor, R.id.myURIRecord, "bad uri #Intent;");
        Jobs.click(editor, R.string.valid_button);
        assertFalse(editor.isFinishing());
        String uri = target.toUri(0);
        type(editor, R.id.myURIRecord, uri);
        Intent result = validate(editor);
        assertEquals("Target|" + uri, result.getStringExtra("itemTask"));
        assertEquals(result.getStringExtra("itemTask"), validate(reopen(TaskRunShortcutActivity.class, result)).getStringExtra("itemTask"));
        LaunchActivity runner = runResults(result);
        // The report appends the shortcut name after a space.
        assertEquals(runner.getString(R.string.exe_task_run_shortcut) + " Target", result(runner));
        assertEquals(TARGET + ".Main", started().getComponent().getClassName());
    }

    @Test
    public void sendIntentBroadcastsWhatTheFormDescribes() {
        // Pro-only: started directly, behind the gate
        Activity editor = open(SendIntentTaskActivity.class);
        Jobs.click(editor, R.string.valid_button);
        assertFalse(editor.isFinishing());
        ((Spinner) editor.findViewById(R.id.kindSpinner)).setSelection(2);
        type(editor, R.id.myAction, "com.example.ACTION");
        type(editor, R.id.myExtraKey, "k");
        type(editor, R.id.myExtraValue, "v");
        // x1 is not an accepted flag value, so validation is refused until it becomes 0x20.
        type(editor, R.id.myFlags, "x1");
        Jobs.click(editor, R.string.valid_button);
        assertFalse(editor.isFinishing());
        type(editor, R.id.myFlags, "0x20");
        Intent result = validate(editor);
        // Fields are joined by |, and the ones left empty are stored as the text null.
        assertEquals("2|com.example.ACTION|null|null|null|null|null|k|v|0x20|null", result.getStringExtra("itemTask"));
        assertEquals(result.getStringExtra("itemTask"), validate(reopen(SendIntentTaskActivity.class, result)).getStringExtra("itemTask"));
        LaunchActivity runner = runResults(result);
        assertEquals(runner.getString(R.string.task_send_intent), result(runner));
        Intent sent = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("com.example.ACTION", sent.getAction());
        assertEquals("v", sent.getStringExtra("k"));
        // 0x20 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, and the sent flags are exactly that value.
        assertEquals(Intent.FLAG_INCLUDE_STOPPED_PACKAGES, sent.getFlags());
    }

    @Test
    public void notificationsPanelHomeAndVoiceAssistant() {
        // EXPAND_STATUS_BAR is granted before running the panel task. Spinner position 1 is stored
        // as 1 and reported as the expand text.
        shadowOf(app()).grantPermissions(Manifest.permission.EXPAND_STATUS_BAR);
        Activity editor = open(TaskExpandNotificationsActivity.class);
        ((Spinner) editor.findViewById(R.id.state_spinner)).setSelection(1);
        Intent result = validate(editor);
        assertEquals("1", result.getStringExtra("itemTask"));
        assertEquals("1", validate(reopen(TaskExpandNotificationsActivity.class, result)).getStringExtra("itemTask"));
        LaunchActivity runner = runResults(result);
        assertEquals(runner.getString(R.string.exe_task_expand_hide_notifications_expand), result(runner));

        // No editor: the chooser stores "1"
        run(TaskType.TASK_MISC_GO_HOME, "1");
        // The home task starts an intent with the home category. The voice task below starts
        // ACTION_VOICE_COMMAND.
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        runner = run(TaskType.TASK_MISC_OK_GOOGLE, "1");
        assertEquals(runner.getString(R.string.exe_task_ok_google), result(runner));
        assertEquals(Intent.ACTION_VOICE_COMMAND, started().getAction());
    }
}
