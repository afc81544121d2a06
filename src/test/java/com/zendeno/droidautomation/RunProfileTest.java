/*
 * Covers the two outside ways to run a stored profile: a home-screen shortcut built by
 * ShortcutActivity, and the RUN_PROFILE action sent to RunProfileActivity with the profile name as
 * an extra. Each path is driven as a launcher would, resolving the intent through the manifest
 * first. Each ends with LaunchActivity being started, which the test then builds itself from the
 * recorded intent. Every profile copies a known text to the clipboard, so the clipboard content
 * shows which profile actually ran.
 */
package com.zendeno.droidautomation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.droidautomation.tasks.LaunchActivity;
import com.zendeno.libs.permission.mapping.TaskType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** A home-screen shortcut and the RUN_PROFILE action run a stored profile. */
@RunWith(RobolectricTestRunner.class)
public class RunProfileTest {

    /** A saved profile whose one task copies text to the clipboard. */
    public static AutomationProfile saveProfile(String name, String text) {
        // The task config carries requestType and the text to copy under itemTask; the second map
        // is left empty.
        AutomationProfile profile = new AutomationProfile();
        profile.setName(name);
        profile.setEnabled(true);
        HashMap<String, String> config = new HashMap<>();
        config.put("requestType", String.valueOf(TaskType.TASK_MISC_COPYINTO_CLIPBOARD.id));
        config.put("itemTask", text);
        profile.addTask(TaskType.TASK_MISC_COPYINTO_CLIPBOARD.id, config, new HashMap<>());
        assertEquals(1, profile.save());
        return profile;
    }

    /** Runs the LaunchActivity the app started last, as Android would. */
    public static void runStartedProfile() {
        // getNextStartedActivity removes the intent from the recorded queue, so each started
        // launch is consumed once and a later call sees the next one or null.
        Intent started = shadowOf(Jobs.app()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent, extras included, is handed to the activity. The main looper is then
        // drained so work it posted finishes before the caller checks the clipboard.
        Robolectric.buildActivity(LaunchActivity.class, started).create();
        ShadowLooper.idleMainLooper();
    }

    /** Sends an intent as the launcher does: resolved through the manifest. */
    static void launch(Intent intent) {
        // Resolving with flags 0 proves the manifest routes this intent to RunProfileActivity
        // before the activity is built directly.
        ResolveInfo info = Jobs.app().getPackageManager().resolveActivity(intent, 0);
        assertEquals(RunProfileActivity.class.getName(), info.activityInfo.name);
        Robolectric.buildActivity(RunProfileActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shortcutCreatedAndTappedRunsItsProfile() {
        saveProfile("Morning", "good morning");
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        ResolveInfo info = Jobs.app().getPackageManager().resolveActivity(create, 0);
        assertEquals(ShortcutActivity.class.getName(), info.activityInfo.name);

        Activity picker = Robolectric.buildActivity(ShortcutActivity.class, create).setup().get();
        // The picker lists saved profiles in a dialog; with only Morning saved, item 0 is that
        // profile.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Morning", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // The shortcut's payload intent is what a launcher fires when the shortcut is tapped.
        launch(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        runStartedProfile();
        assertEquals("good morning", Jobs.clipboard());
    }

    @Test
    public void shortcutWithoutProfilesSaysSo() {
        Activity picker = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        // With no profile saved the picker shows a toast instead of a dialog and cancels; idling
        // lets the toast post.
        ShadowLooper.idleMainLooper();
        assertEquals(picker.getString(R.string.err_no_profiles_found), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void runProfileByKnownAndUnknownName() {
        // A second profile is saved first, so the lookup has to pick by name instead of taking the
        // only one.
        saveProfile("Other", "other");
        saveProfile("Evening", "good evening");
        launch(new Intent("com.zendeno.droidautomation.RUN_PROFILE").putExtra("DroidAutomationProfileName", "Evening"));
        runStartedProfile();
        assertEquals("good evening", Jobs.clipboard());

        launch(new Intent("com.zendeno.droidautomation.RUN_PROFILE").putExtra("DroidAutomationProfileName", "Nobody"));
        // An unknown name starts nothing at all and reports the failure through a toast.
        assertNull(shadowOf(Jobs.app()).getNextStartedActivity());
        assertEquals(Jobs.app().getString(R.string.exe_task_run_profile_not_found), ShadowToast.getTextOfLatestToast());
    }
}
