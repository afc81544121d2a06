/*
 * Groups the small steps the task tests repeat on top of Jobs. prepare must run first in a test's
 * setUp: it switches the run's notifications preference to "0" and grants every permission the
 * manifest requests. spinner and typed each open an editor, set one control and validate. refused
 * asserts that validation kept the editor open, revalidate reruns an item through edit mode, and
 * report runs results through LaunchActivity and returns the text below the header.
 */
package com.zendeno.droidautomation.tasks;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.zendeno.droidautomation.Jobs;

import org.robolectric.shadows.ShadowLooper;

/** Small steps the task tests share: permissions, spinners, refusals and the run's report. */
final class TaskJobs {

    private TaskJobs() {
    }

    /**
     * The user has granted every permission the manifest asks for, and runs report nothing on
     * screen, so the latest toast is the one a task shows.
     */
    static void prepare() throws Exception {
        // commit writes synchronously, so the preference is in place before any run reads it.
        PreferenceManager.getDefaultSharedPreferences(Jobs.app()).edit().putString("key_notifications_config", "0").commit();
        // GET_PERMISSIONS fills requestedPermissions from the manifest, so every permission the
        // app asks for is granted without listing any by name.
        String[] permissions = Jobs.app().getPackageManager()
                .getPackageInfo(Jobs.app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(Jobs.app()).grantPermissions(permissions);
    }

    static void select(Activity editor, int spinnerId, int position) {
        ((Spinner) editor.findViewById(spinnerId)).setSelection(position);
        // Runs pending main-looper work, such as the spinner's selection callback, so the editor
        // sees the new choice before it validates.
        ShadowLooper.idleMainLooper();
    }

    /** Opens a spinner editor, picks the position and validates. */
    static Intent spinner(Class<? extends Activity> editor, int spinnerId, int position) {
        Activity activity = Jobs.open(editor);
        select(activity, spinnerId, position);
        return Jobs.validate(activity);
    }

    /** Opens a one-field editor, types the text and validates. */
    static Intent typed(Class<? extends Activity> editor, int fieldId, String text) {
        Activity activity = Jobs.open(editor);
        Jobs.type(activity, fieldId, text);
        return Jobs.validate(activity);
    }

    /** The editor stays open: validate gives no RESULT_OK. */
    static void refused(Activity editor) {
        Jobs.click(editor, com.zendeno.droidautomation.R.string.valid_button);
        // Any code other than RESULT_OK counts as refused, including the default code of an
        // activity that never set one.
        assertNotEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /** Edit mode: the reopened editor, validated again, gives the same item. */
    static Intent revalidate(Class<? extends Activity> editor, Intent result) {
        return Jobs.validate(Jobs.reopen(editor, result));
    }

    /** What the run reports: the result lines of its tasks, below the "[ profile ]" header. */
    static String report(Intent... results) {
        // Every result is run in a single LaunchActivity, so their lines come back together.
        return text(Jobs.runResults(results));
    }

    static String text(LaunchActivity run) {
        String text = run.errorText;
        // Keeps everything after the first newline; with no newline, indexOf gives -1, so +1 keeps
        // the whole text. For "[ P ]\nWi-Fi on\n" it returns "Wi-Fi on".
        return text.substring(text.indexOf('\n') + 1).trim();
    }
}
