/*
 * Drives PreferencesActivity through Robolectric and checks what each setting changes. tapHeader
 * builds the settings activity and clicks the header whose title matches, openHeader takes the
 * fragment that header shows, and tapPreference clicks one row of that fragment by preference key.
 * seekBar finds the slider inside a dialog's view tree. Each test then reads the value written to
 * the default SharedPreferences and checks its effect on Jobs.run, on started activities or on the
 * permissions screen. Clicks post their work to the main looper, so every helper idles it before
 * the caller reads any result.
 */
package com.zendeno.droidautomation.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.RequestPermissionsActivity;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.StartMicRecActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings screens change what the runner reads; the permissions screen. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Opens Settings and taps the header with this title; returns the screen it shows. */
    private static PreferenceFragment openHeader(int titleRes) {
        // The shown screen is taken as the first fragment the manager holds; this only works
        // because tapHeader has idled the looper, so the fragment transaction has already run.
        return (PreferenceFragment) tapHeader(titleRes).getFragmentManager().getFragments().get(0);
    }

    /**
     * Each header's title is resolved to text and compared with the string for titleRes; every
     * matching header is clicked, and if none match nothing is clicked and the activity is
     * returned as built.
     */
    public static PreferenceActivity tapHeader(int titleRes) {
        PreferenceActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ListView headers = settings.getListView();
        for (int i = 0; i < headers.getCount(); i++) {
            if (settings.getString(titleRes).equals(((PreferenceActivity.Header) headers.getItemAtPosition(i)).getTitle(settings.getResources()).toString())) {
                headers.performItemClick(null, i, i);
            }
        }
        // Header clicks start fragments or activities through posted work, and idling makes them
        // happen before the activity is returned.
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** Taps the row of this preference in the screen's list. */
    private static void tapPreference(PreferenceFragment screen, String key) {
        // A PreferenceFragment lays out its rows in the ListView with id android.R.id.list, and
        // each row item is the Preference itself, so the key can be matched directly.
        ListView list = screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        // Idling lets the dialog or value change posted by the click take effect before the test
        // inspects it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first SeekBar in pre-order, or null if there is none;
     * for a view that is not a ViewGroup, the loop condition fails at once.
     */
    private static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void resultShownAsNotificationInsteadOfToast() {
        PreferenceFragment display = openHeader(R.string.display_configuration);
        // The display time slider stores its value as it moves.
        tapPreference(display, "key_notifications_display_time");
        // The display time dialog is the most recent dialog, and its decor view holds the slider.
        SeekBar slider = seekBar(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView());
        slider.setProgress(5);
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(Jobs.app()).getInt("key_notifications_display_time", -1));

        tapPreference(display, "key_notifications_config");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item index 2 is the third entry, stored as the string "2", as asserted below.
        shadowOf(dialog).clickOnItem(2);
        // ListPreference posts its dismiss on the dialog's decor view, which Robolectric leaves unattached.
        dialog.dismiss();
        // Idling runs the posted dismiss and the preference listeners, which write the value and
        // disable the toast position row.
        ShadowLooper.idleMainLooper();
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(Jobs.app()).getString("key_notifications_config", null));
        assertFalse(display.findPreference("key_toast_position_config").isEnabled());

        // With results set to go to a notification, the clipboard task shows no toast and posts
        // exactly one notification.
        Jobs.run(TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "hello");
        assertNull(ShadowToast.getLatestToast());
        NotificationManager notifications = (NotificationManager) Jobs.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * Tapping the checkbox turns it from its default false to true; a run then waits on a dialog
     * with the default message and copies nothing until the positive button is pressed.
     */
    @Test
    public void confirmationAskedBeforeTheRun() {
        PreferenceFragment security = openHeader(R.string.security_configuration);
        tapPreference(security, "key_show_confirmation_before");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(Jobs.app()).getBoolean("key_show_confirmation_before", false));

        Jobs.run(TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "hello");
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Jobs.app().getString(R.string.confirmation_execute_message_default), shadowOf(question).getMessage().toString());
        assertNull(Jobs.clipboard());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button posts the run, so the clipboard is checked only after idling.
        ShadowLooper.idleMainLooper();
        assertEquals("hello", Jobs.clipboard());
    }

    /**
     * The Permissions header starts RequestPermissionsActivity directly, and the same activity
     * also resolves for the REQUEST_PERMISSIONS action, which the editor banner sends.
     */
    @Test
    public void permissionsScreenRequestsWhatIsMissing() {
        Intent started = shadowOf(tapHeader(R.string.pref_header_permissions)).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), started.getComponent().getClassName());
        Intent action = new Intent("com.zendeno.droidautomation.REQUEST_PERMISSIONS");
        assertEquals(RequestPermissionsActivity.class.getName(),
                Jobs.app().getPackageManager().resolveActivity(action, 0).activityInfo.name);

        // The screen is built from the very intent the header started.
        RequestPermissionsActivity screen = Robolectric.buildActivity(RequestPermissionsActivity.class, started).setup().get();
        TextView microphone = screen.findViewById(R.id.textview_microphone_perm);
        // The microphone row shows the fix label while RECORD_AUDIO is not granted.
        assertEquals(screen.getString(R.string.perm_button_fix), microphone.getText().toString());
        ((View) microphone.getParent()).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made on the shadow application before the callback, with request code 1 and
        // result 0 (PERMISSION_GRANTED), so the screen refreshes, sees the permission and shows
        // the ok label.
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEquals(screen.getString(R.string.perm_button_ok), microphone.getText().toString());

        // Write-settings access is granted on the system screen for this app.
        ((View) screen.findViewById(R.id.textview_write_settings_perm).getParent()).performClick();
        // The package URI limits the system write-settings screen to this app.
        Intent system = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, system.getAction());
        assertEquals("package:" + screen.getPackageName(), system.getDataString());
    }

    /**
     * The editor shows its permission banner while RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are
     * missing. A tap sends the REQUEST_PERMISSIONS action, and once both are granted a pause and
     * resume hides the banner, so the editor must recheck on resume.
     */
    @Test
    public void editorBannerOpensThePermissionsScreen() {
        ActivityController<StartMicRecActivity> editor = Robolectric.buildActivity(StartMicRecActivity.class).setup();
        View banner = editor.get().findViewById(R.id.layout_perm);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals("com.zendeno.droidautomation.REQUEST_PERMISSIONS", shadowOf(editor.get()).getNextStartedActivity().getAction());

        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * The rate row starts an ACTION_VIEW on the store URI of the free edition, and the start is
     * recorded on the application.
     */
    @Test
    public void aboutRateOpensTheFreeEditionsStorePage() {
        tapPreference(openHeader(R.string.about), "key_preferences_rate");
        Intent store = shadowOf(Jobs.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zendeno.droidautomation.free", store.getDataString());
    }

    @Test
    public void taskCounterIsShownAndReset() {
        // commit() writes synchronously, so the fragment finds 7 when it fills in its summary; the
        // reset then stores 0, updates the summary to "0" and shows a dialog with the done
        // message.
        PreferenceManager.getDefaultSharedPreferences(Jobs.app()).edit().putInt("key_tasks_counter_view", 7).commit();
        PreferenceFragment stats = openHeader(R.string.stats_configuration);
        assertEquals("7", stats.findPreference("key_tasks_counter_view").getSummary().toString());
        tapPreference(stats, "key_tasks_counter_reset");
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(Jobs.app()).getInt("key_tasks_counter_view", -1));
        assertEquals("0", stats.findPreference("key_tasks_counter_view").getSummary().toString());
        assertEquals(Jobs.app().getString(R.string.reset_tasks_counter_done),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
