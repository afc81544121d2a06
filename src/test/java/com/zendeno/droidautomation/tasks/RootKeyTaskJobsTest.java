/*
 * Checks that the five key editors and the shell-command editor store their item and restore it in
 * edit mode, and that running it without su ends the way each test asserts. Each case opens an
 * editor through Jobs, sets a spinner or types a command, and validates to get the result Intent.
 * It then reopens the editor with that Intent and validates again, so the stored text must survive
 * the round trip. Finally it hands the Intent to runResults and reads the runner's last report
 * line through AppTaskJobsTest.result, along with any toast ShadowToast recorded.
 */
package com.zendeno.droidautomation.tasks;

import static com.zendeno.droidautomation.Jobs.open;
import static com.zendeno.droidautomation.Jobs.reopen;
import static com.zendeno.droidautomation.Jobs.run;
import static com.zendeno.droidautomation.Jobs.runResults;
import static com.zendeno.droidautomation.Jobs.type;
import static com.zendeno.droidautomation.Jobs.validate;
import static com.zendeno.droidautomation.tasks.AppTaskJobsTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.TaskButtonActivity;
import com.zendeno.nfctools.TaskDPadActivity;
import com.zendeno.nfctools.TaskExeCMDActivity;
import com.zendeno.nfctools.TaskGamePadActivity;
import com.zendeno.nfctools.TaskKeyboardActivity;
import com.zendeno.nfctools.TaskNumPadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Shell, power and keys. Root (su) is absent, so each takes the code's failure path. */
@RunWith(RobolectricTestRunner.class)
public class RootKeyTaskJobsTest {

    @Test
    public void keyEditorsStoreTheKeyCodeAndTheRunNeedsRoot() {
        // Each row holds the editor class, the TaskType its result must carry, the spinner
        // position to choose and the key code the item text must equal; for example, position 1 in
        // the button editor must give KEYCODE_HOME.
        Object[][] table = {
                {TaskButtonActivity.class, TaskType.TASK_BUTTON, 1, KeyEvent.KEYCODE_HOME},
                {TaskKeyboardActivity.class, TaskType.TASK_KEYBOARD, 2, KeyEvent.KEYCODE_C},
                {TaskDPadActivity.class, TaskType.TASK_DPAD, 1, KeyEvent.KEYCODE_DPAD_DOWN},
                {TaskNumPadActivity.class, TaskType.TASK_NUMPAD, 2, KeyEvent.KEYCODE_NUMPAD_2},
                {TaskGamePadActivity.class, TaskType.TASK_GAMEPAD, 1, KeyEvent.KEYCODE_BUTTON_B},
        };
        for (Object[] row : table) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> editor = (Class<? extends Activity>) row[0];
            // A fresh editor for every row, so a selection made for one row never leaks into the
            // next.
            Activity activity = open(editor);
            ((Spinner) activity.findViewById(R.id.state_spinner)).setSelection((Integer) row[2]);
            Intent result = validate(activity);
            // A missing extra would read as the default 0 and fail this comparison.
            assertEquals(((TaskType) row[1]).id, result.getIntExtra("requestType", 0));
            // The item text is the key code written in decimal by String.valueOf, not the key's
            // name.
            assertEquals(String.valueOf(row[3]), result.getStringExtra("itemTask"));
            // Edit mode must put the spinner back on the same key, so validating again yields
            // identical text.
            assertEquals(String.valueOf(row[3]), validate(reopen(editor, result)).getStringExtra("itemTask"));
            // No key can be injected without root: an error and no result
            LaunchActivity runner = runResults(result);
            // The editor's simple name is the failure message, so a broken row can be identified;
            // an empty string is what result gives when the report has no line below the profile
            // header.
            assertEquals(editor.getSimpleName(), "", result(runner));
            // showedToast matches any toast shown during the test with exactly this text.
            assertTrue(ShadowToast.showedToast(runner.getString(R.string.error)));
        }
    }

    @Test
    public void shellCommandRebootAndShutdownAreSentToSu() {
        Activity editor = open(TaskExeCMDActivity.class);
        // Validating with an empty command is refused, so the editor must still be open
        // afterwards.
        Jobs.click(editor, R.string.valid_button);
        assertFalse(editor.isFinishing());
        type(editor, R.id.myRecord, "echo {BRAND}");
        Intent result = validate(editor);
        assertEquals(TaskType.TASK_EXE_CMD.id, result.getIntExtra("requestType", 0));
        assertEquals("echo {BRAND}", result.getStringExtra("itemTask"));
        assertEquals("echo {BRAND}", validate(reopen(TaskExeCMDActivity.class, result)).getStringExtra("itemTask"));
        // su cannot start: the failure is only logged and the command is reported as sent
        LaunchActivity runner = runResults(result);
        // The report line is the plain command text, so a run that only logs the su failure still
        // reads as sent.
        assertEquals(runner.getString(R.string.exe_task_exe_cmd), result(runner));

        // No editor: the root chooser stores "1"
        runner = run(TaskType.TASK_REBOOT_DEVICE, "1");
        // Reboot and shutdown are built straight from their TaskType and "1", with no editor
        // involved.
        assertEquals(runner.getString(R.string.exe_task_reboot_device), result(runner));
        runner = run(TaskType.TASK_SHUTDOWN_DEVICE, "1");
        assertEquals(runner.getString(R.string.exe_task_shutdown_device), result(runner));
        // No activity was queued as started on the application by any of these runs.
        assertNull(shadowOf(Jobs.app()).getNextStartedActivity());
    }
}
