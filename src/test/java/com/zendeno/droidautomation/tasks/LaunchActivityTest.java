/*
 * Runs task lists through LaunchActivity using Jobs.run, which takes TaskType and value pairs and
 * returns the runner. Tests check the effect of a run through the clipboard, the bookkeeping after
 * it (finishing, a counter in default shared preferences, a notification), condition branches, a
 * sleep timer that defers later tasks on the main looper, an exit task, and a permission warning
 * shown before any task runs.
 */
package com.zendeno.droidautomation.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import static com.zendeno.droidautomation.Jobs.clipboard;
import static com.zendeno.droidautomation.Jobs.run;

import com.zendeno.libs.permission.mapping.TaskType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import java.time.Duration;

/** The runner, started as AutomationProfile.executeProfile starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void actionTaskRunsAndIsReportedAsTheSettingsSay() {
        // commit writes synchronously, so the run sees notification mode "2" and a counter of 10,
        // which must then be 11 with one notification posted.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_notifications_config", "2").putInt("key_tasks_counter_view", 10).commit();
        LaunchActivity activity = run(TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "hello");
        assertEquals("hello", clipboard());
        assertTrue(activity.isFinishing());
        assertEquals(11, PreferenceManager.getDefaultSharedPreferences(activity).getInt("key_tasks_counter_view", 0));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void conditionRunsOneBranchAndSkipsTheOther() {
        // The two condition values differ only in their second field; equal fields run the then
        // branch and skip the else branch, so only "then" is copied, and "a|b|1" below copies only
        // "else".
        run(TaskType.TASK_COND_IS_VAR_EQUAL, "a|a|1", TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "then",
                TaskType.TASK_COND_ELSE, "1", TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "else", TaskType.TASK_COND_END, "1");
        assertEquals("then", clipboard());
        run(TaskType.TASK_COND_IS_VAR_EQUAL, "a|b|1", TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "then",
                TaskType.TASK_COND_ELSE, "1", TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "else", TaskType.TASK_COND_END, "1");
        assertEquals("else", clipboard());
    }

    @Test
    public void sleepTimerParksTheRestUntilItEnds() {
        // The timer with value "2" parks the copy: nothing is copied and the runner stays open
        // until the main looper is advanced by two seconds.
        LaunchActivity activity = run(TaskType.TASK_MISC_SLEEP_TIMER, "2", TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "later");
        assertNull(clipboard());
        assertTrue(!activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("later", clipboard());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitStopsTheList() {
        // Nothing after the exit task runs, so the clipboard stays empty.
        run(TaskType.TASK_DEV_EXIT, "1", TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "never");
        assertNull(clipboard());
    }

    @Test
    public void missingPermissionIsWarnedBeforeAnythingRuns() {
        // No permissions are granted in this class, so the call task raises a dialog and the copy
        // after it never runs.
        run(TaskType.TASK_MISC_PHONE_CALL, "123", TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "never");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(clipboard());
    }
}
