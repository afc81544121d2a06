/*
 * Helpers the condition tests share. edit opens a condition editor, fills it and checks that
 * reopening it in edit mode gives the same item back; refused checks that bad input keeps the form
 * open. branch runs the condition as an if/else/end block with a clipboard copy in each branch,
 * and holds runs branch once for the true state and once for the false state. The clipboard is the
 * only output read: it is cleared first, so its final text tells which branch ran.
 */
package com.zendeno.nfctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.libs.permission.mapping.PermissionMapper;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.function.Consumer;

/** Shared steps of the condition tests: edit a condition, then run it as if/else/end. */
final class Conditions {

    private Conditions() {
    }

    static Intent task(TaskType type, String value) {
        // Builds a runnable task from its type id and value, the same extras an editor's result
        // carries.
        return new Intent().putExtra("requestType", type.id).putExtra("itemTask", value);
    }

    static void spin(Activity editor, int id, int position) {
        ((Spinner) editor.findViewById(id)).setSelection(position);
    }

    /** Opens the editor, fills and validates it, then checks edit mode gives the same item back. */
    static <T extends Activity> Intent edit(Class<T> editor, Consumer<T> fill) {
        T activity = Jobs.open(editor);
        fill.accept(activity);
        Intent result = Jobs.validate(activity);
        // The editor must return requestMode 2 before the item is reopened.
        assertEquals(2, result.getIntExtra("requestMode", 0));
        // Reopening the editor with its own result must give the same value and description, so
        // saving an unchanged condition leaves it the same.
        Intent again = Jobs.validate(Jobs.reopen(editor, result));
        assertEquals(result.getStringExtra("itemTask"), again.getStringExtra("itemTask"));
        assertEquals(result.getStringExtra("itemDescription"), again.getStringExtra("itemDescription"));
        return result;
    }

    /** The editor keeps the form open on this input. */
    static <T extends Activity> void refused(Class<T> editor, Consumer<T> fill) {
        T activity = Jobs.open(editor);
        fill.accept(activity);
        Jobs.click(activity, R.string.valid_button);
        // Any result code other than RESULT_OK counts as refused, including no result at all.
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    static void setClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) Jobs.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the clip's text is read back; the label plays no part.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", text));
    }

    /**
     * Runs "condition, copy then, ELSE, copy else, END" with the state set, and returns the branch
     * that ran (null if none), waiting a little for the conditions that answer from another thread.
     */
    static String branch(Intent condition, Runnable state) {
        ((ClipboardManager) Jobs.app().getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        state.run();
        // The user has granted what the condition needs; the pre-run warning is tested elsewhere
        shadowOf(Jobs.app()).grantPermissions(PermissionMapper.getPermissionsForTask(
                condition.getIntExtra("requestType", 0)).toArray(new String[0]));
        Jobs.runResults(condition, task(TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "then"),
                task(TaskType.TASK_COND_ELSE, "1"), task(TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "else"),
                task(TaskType.TASK_COND_END, "1"));
        // Polls up to 300 times at 10 ms, about 3 seconds, idling the main looper on each pass so
        // results posted from other threads are delivered; the loop stops as soon as then or else
        // appears.
        for (int i = 0; i < 300 && !isBranch(Jobs.clipboard()); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Any other text, including an empty clipboard, means no branch ran and gives null.
        return isBranch(Jobs.clipboard()) ? Jobs.clipboard() : null;
    }

    private static boolean isBranch(String text) {
        return "then".equals(text) || "else".equals(text);
    }

    /** The block runs when the state holds and the else block when it does not. */
    static void holds(Intent condition, Consumer<Boolean> state) {
        // The message names the task type and value, so a failure shows which condition and which
        // state failed.
        String type = TaskType.fromId(condition.getIntExtra("requestType", 0)) + " " + condition.getStringExtra("itemTask");
        assertEquals(type + " state true", "then", branch(condition, () -> state.accept(true)));
        assertEquals(type + " state false", "else", branch(condition, () -> state.accept(false)));
    }
}
