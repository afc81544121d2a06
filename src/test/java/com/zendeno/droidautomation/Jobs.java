/*
 * Static helpers that let the Robolectric tests act as the user and as the app. open builds an
 * editor the way the choosers start it, and reopen builds it in edit mode from an earlier result.
 * type and click drive its views, and validate taps the validate button and returns the result
 * intent. runResults and run turn results, or (type, value) pairs, into an AutomationProfile,
 * execute it, and build the LaunchActivity that the execution started. Each UI step idles the main
 * looper so that posted work finishes before the test reads state.
 */
package com.zendeno.droidautomation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.droidautomation.tasks.LaunchActivity;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.permission.mapping.TaskType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/**
 * What the tests do as the user and as the app: open an editor as the choosers and the profile
 * screen open it, fill and validate it, and run the result as MainProfileActivity stores it and
 * AutomationProfile.executeProfile runs it.
 */
public final class Jobs {

    private Jobs() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new item: the choosers start the editor with no extras. */
    public static <T extends Activity> T open(Class<T> editor) {
        // setup drives the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(editor, new Intent(app(), editor)).setup().get();
    }

    /** Edit mode: MainProfileActivity.editTask sends the stored hash and fields. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T reopen(Class<T> editor, Intent result) {
        // The hash is a fixed value and only the fields come from the earlier result, so the
        // reopened editor shows what it saved.
        Intent intent = new Intent(app(), editor)
                .putExtra("itemHash", "h1")
                .putExtra("itemFields", (HashMap<String, String>) result.getSerializableExtra("itemFields"))
                .putExtra("itemUpdate", true);
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the visible view that shows this text, as a user taps a button. */
    public static void click(Activity activity, int textRes) {
        // The search runs depth first from the decor view and takes the first match, so of two
        // shown views with the same text, the one earlier in the tree is clicked.
        View view = find(activity.getWindow().getDecorView(), activity.getString(textRes));
        assertNotNull("no view shows " + activity.getString(textRes), view);
        view.performClick();
        // Runs the work the click posted to the main looper, such as finishing the screen or
        // showing a dialog, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // contentEquals compares against the displayed CharSequence whether it is styled or not.
        // isShown drops views that are hidden themselves or sit under a hidden parent.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the validate button and returns the item the editor hands back. */
    public static Intent validate(Activity editor) {
        click(editor, R.string.valid_button);
        // Fails unless the editor set RESULT_OK, so input the editor refused stops the test here
        // instead of yielding an empty intent.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent();
    }

    /** Stores each editor result as MainProfileActivity.onActivityResult does, then runs the profile. */
    public static LaunchActivity runResults(Intent... results) {
        AutomationProfile profile = new AutomationProfile();
        for (Intent data : results) {
            HashMap<String, String> filters = new HashMap<>();
            // An intent without requestType yields 0, which then becomes both the stored string
            // and the type passed to addTask.
            filters.put("requestType", String.valueOf(data.getIntExtra("requestType", 0)));
            filters.put("itemTask", data.getStringExtra("itemTask"));
            filters.put("itemTaskExtra", data.getStringExtra("itemTaskExtra"));
            filters.put("itemDescription", data.getStringExtra("itemDescription"));
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) data.getSerializableExtra("itemFields");
            profile.addTask(data.getIntExtra("requestType", 0), filters, fields);
        }
        return run(profile);
    }

    /** Runs a profile of (TaskType, itemTask) pairs. */
    public static LaunchActivity run(Object... tasks) {
        AutomationProfile profile = new AutomationProfile();
        // Arguments come in pairs, type then value: run(TaskType.TASK_MISC_GO_HOME, "1") adds one
        // task. An odd count throws ArrayIndexOutOfBoundsException at the last pair.
        for (int i = 0; i < tasks.length; i += 2) {
            int type = ((TaskType) tasks[i]).id;
            HashMap<String, String> config = new HashMap<>();
            config.put("requestType", String.valueOf(type));
            config.put("itemTask", (String) tasks[i + 1]);
            // Tasks added this way get an empty fields map and only requestType and itemTask in
            // their config.
            profile.addTask(type, config, new HashMap<>());
        }
        return run(profile);
    }

    private static LaunchActivity run(AutomationProfile profile) {
        // The same profile each time, run longer ago than the repeat check looks back
        profile.setName("Run");
        CoreSettings.getInstance().saveLastExecution(-1, "");
        profile.executeProfile();
        // executeProfile is expected to start LaunchActivity. The next started intent is taken and
        // its class is checked before it is built.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        // Only create is called. Idling then lets the work the activity posted during create run
        // before the caller checks results.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, started).create().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when nothing has been copied; otherwise the text of the first item of the primary
        // clip.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }
}
