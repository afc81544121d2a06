/*
 * Runs task lists through Jobs and reads the clipboard, which the COPY task writes, to tell which
 * branch of an IF/ELSE/END block ran. The clipboard keeps its value between runs within one test,
 * so a later assertion can show that a run copied nothing. The sleep-timer and run-profile tests
 * also drive the main looper and started activities by hand, because the paused work only goes on
 * when the test lets it.
 */
package com.zendeno.nfctools;

import static com.zendeno.nfctools.Conditions.edit;
import static com.zendeno.nfctools.Conditions.refused;
import static com.zendeno.nfctools.Conditions.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.droidautomation.tasks.LaunchActivity;
import com.zendeno.libs.permission.mapping.TaskType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;

/** Flow control: ELSE/END nesting, EXIT, the sleep timer and running another profile. */
@RunWith(RobolectricTestRunner.class)
public class FlowTasksTest {

    /**
     * With these arguments, "a|a|1" takes the THEN branch and "a|b|1" takes the ELSE branch, as
     * the assertions below show.
     */
    private static final TaskType IF = TaskType.TASK_COND_IS_VAR_EQUAL;
    private static final TaskType COPY = TaskType.TASK_MISC_COPYINTO_CLIPBOARD;
    private static final TaskType ELSE = TaskType.TASK_COND_ELSE;
    private static final TaskType END = TaskType.TASK_COND_END;

    @Test
    public void nestedBlocksAndExitKeepTheirDepth() {
        // A condition inside a skipped block is not checked, and its ELSE does not switch execution on
        Jobs.run(IF, "a|b|1", IF, "a|a|1", COPY, "inner then", ELSE, "1", COPY, "inner else", END, "1",
                ELSE, "1", COPY, "outer else", END, "1");
        // The outer condition fails, so the whole inner IF/ELSE/END is skipped and only the outer
        // ELSE copies.
        assertEquals("outer else", Jobs.clipboard());
        Jobs.run(IF, "a|a|1", IF, "a|b|1", COPY, "inner then", ELSE, "1", COPY, "inner else", END, "1",
                ELSE, "1", COPY, "outer else", END, "1");
        // The outer IF holds and the inner one fails; the outer ELSE must pair with the outer IF
        // rather than the inner ELSE, or "outer else" would overwrite "inner else".
        assertEquals("inner else", Jobs.clipboard());
        // EXIT in a skipped block is ignored; after END the list goes on
        Jobs.run(IF, "a|b|1", TaskType.TASK_DEV_EXIT, "1", END, "1", COPY, "after");
        assertEquals("after", Jobs.clipboard());
        // EXIT in a taken block stops the list before COPY "never".
        Jobs.run(IF, "a|a|1", TaskType.TASK_DEV_EXIT, "1", END, "1", COPY, "never");
        // The clipboard still holds "after" from the previous run, which proves nothing was
        // copied.
        assertEquals("after", Jobs.clipboard());
    }

    @Test
    public void sleepTimerParksTheRestOfTheBlock() {
        // The picker is set to 3 seconds, and the editor stores exactly "3" as the task value.
        Intent sleep = edit(TaskSleepTimerActivity.class, a -> ((NumberPicker) a.findViewById(R.id.numberPickerSeconds)).setValue(3));
        assertEquals("3", sleep.getStringExtra("itemTask"));
        // The sleep sits first in the THEN branch, so everything after it in that branch waits.
        LaunchActivity run = Jobs.runResults(task(IF, "a|a|1"), sleep, task(COPY, "then"),
                task(ELSE, "1"), task(COPY, "else"), task(END, "1"));
        // Nothing is copied yet, because the rest of the list is parked.
        assertNull(Jobs.clipboard());
        // Advancing the main looper by the full 3 seconds releases the parked tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("then", Jobs.clipboard());
        // Once the list has finished, the running activity closes.
        assertTrue(run.isFinishing());
    }

    @Test
    public void runProfileStartsTheNamedProfile() {
        // With no profile saved yet, the run-profile editor refuses to validate.
        refused(RunProfileTaskActivity.class, a -> { });
        AutomationProfile evening = new AutomationProfile();
        evening.setName("Evening");
        HashMap<String, String> copy = new HashMap<>();
        copy.put("requestType", String.valueOf(COPY.id));
        copy.put("itemTask", "evening");
        evening.addTask(COPY.id, copy, new HashMap<>());
        assertEquals(1, evening.save());

        // The only saved profile, "Evening", is what the editor stores.
        Intent result = edit(RunProfileTaskActivity.class, a -> { });
        assertEquals("Evening", result.getStringExtra("itemTask"));
        Jobs.runResults(result);
        // Running the result starts a second LaunchActivity for the named profile instead of
        // running its tasks inline.
        Intent second = shadowOf(Jobs.app()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), second.getComponent().getClassName());
        // That activity only runs its tasks once it is created and the main looper is idled.
        Robolectric.buildActivity(LaunchActivity.class, second).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("evening", Jobs.clipboard());
    }
}
