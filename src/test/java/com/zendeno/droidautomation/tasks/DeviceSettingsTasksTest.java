/*
 * Tests the device settings tasks, reusing SoundTasksTest's helpers to pick spinner positions,
 * validate editors and read run results. Each test fills and validates an editor, or taps a
 * chooser row, checks the stored itemTask, and often reopens the editor to confirm the same value
 * comes back. It then runs the item with runResults or builds items with run, and reads the effect
 * from system settings, the UI mode, sync state, the default time zone or the next started
 * activity. grantAll runs before every test so no run is stopped by a missing permission.
 */
package com.zendeno.droidautomation.tasks;

import static com.zendeno.droidautomation.Jobs.app;
import static com.zendeno.droidautomation.Jobs.open;
import static com.zendeno.droidautomation.Jobs.reopen;
import static com.zendeno.droidautomation.Jobs.run;
import static com.zendeno.droidautomation.Jobs.runResults;
import static com.zendeno.droidautomation.Jobs.type;
import static com.zendeno.droidautomation.Jobs.validate;
import static com.zendeno.droidautomation.tasks.SoundTasksTest.pick;
import static com.zendeno.droidautomation.tasks.SoundTasksTest.result;
import static com.zendeno.droidautomation.tasks.SoundTasksTest.text;
import static com.zendeno.droidautomation.tasks.SoundTasksTest.validateRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.zendeno.droidautomation.R;
import com.zendeno.filelist.ListItem;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.AdvancedSettingActivity;
import com.zendeno.nfctools.ChooseTaskSamsungActivity;
import com.zendeno.nfctools.ChooseTaskSettingsActivity;
import com.zendeno.nfctools.HapticFeedbackActivity;
import com.zendeno.nfctools.ProEditionActivity;
import com.zendeno.nfctools.SyncStateActivity;
import com.zendeno.nfctools.TaskAirViewActivity;
import com.zendeno.nfctools.TaskBlockingModeActivity;
import com.zendeno.nfctools.TaskCarModeActivity;
import com.zendeno.nfctools.TaskDrivingModeActivity;
import com.zendeno.nfctools.TaskMultiWindowActivity;
import com.zendeno.nfctools.TaskPowerSavingModeActivity;
import com.zendeno.nfctools.TaskToolboxActivity;
import com.zendeno.nfctools.TimezoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TimeZone;

/** Device settings: each editor filled and validated, its item stored and run. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTasksTest {

    /**
     * Shared resolver for reading Settings.System and Settings.Global after the runs.
     */
    private final ContentResolver settings = app().getContentResolver();

    @Before
    public void setUp() {
        SoundTasksTest.grantAll();
    }

    /** Taps the chooser row of this task type, as the user does. */
    private static void tapRow(Activity chooser, TaskType type) {
        // Goes through the chooser's adapter, matches each item's flags to the type's id, and
        // builds that row's view with getView. Clicking the view triggers the same handler a
        // user's tap would. It stops at the first match.
        ListView list = (ListView) chooser.findViewById(R.id.mylistview_choose_task);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListItem) list.getAdapter().getItem(i)).getFlags() == type.id) {
                View row = list.getAdapter().getView(i, null, list);
                row.performClick();
                return;
            }
        }
        // Reached only when no row carries the type, so a missing chooser entry fails loudly.
        throw new AssertionError("no row for " + type);
    }

    @Test
    public void carModeSwitchesTheUiMode() {
        Intent item = pick(TaskCarModeActivity.class, 1);
        assertEquals("1", item.getStringExtra("itemTask"));
        // Reopening with the stored item and validating again must give back the same "1".
        assertEquals("1", validate(reopen(TaskCarModeActivity.class, item)).getStringExtra("itemTask"));
        runResults(item);
        UiModeManager uiMode = (UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE);
        assertEquals(Configuration.UI_MODE_TYPE_CAR, uiMode.getCurrentModeType());
        // Value "2" turns car mode off, checked through BatteryInfo rather than the UiModeManager.
        run(TaskType.TASK_CONFIG_CAR_MODE, "2");
        assertTrue(!BatteryInfo.isCarModeEnabled());
    }

    @Test
    public void openSettingsIsProInTheChooserAndOpensTheScreen() {
        // The free edition's chooser sends the tap to the Pro screen
        ChooseTaskSettingsActivity chooser = open(ChooseTaskSettingsActivity.class);
        ListView list = (ListView) chooser.findViewById(R.id.mylistview_choose_task);
        // Clicks the first row of the free chooser, which starts ProEditionActivity instead of
        // returning a task.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(ProEditionActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        // The value the Pro chooser returns is the index of the settings action
        assertEquals(text(R.string.exe_task_open_settings), result(run(TaskType.TASK_CONFIG_OPEN_SETTINGS, "0")));
        // Index 0 starts the activity action at settingsActions[0].
        assertEquals(BatteryInfo.settingsActions[0], shadowOf(app()).getNextStartedActivity().getAction());
        // An index past the end of the actions reports an empty result.
        assertEquals("", result(run(TaskType.TASK_CONFIG_OPEN_SETTINGS, "999")));
    }

    @Test
    public void syncStateSwitchesMasterSync() {
        // Starting with sync off makes the on choice visible.
        ContentResolver.setMasterSyncAutomatically(false);
        Intent item = pick(SyncStateActivity.class, 1);
        assertEquals("1", item.getStringExtra("itemTask"));
        runResults(item);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        run(TaskType.TASK_CONFIG_SYNC_STATE, "2");
        assertTrue(!ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void hapticFeedbackSwitchesTheSetting() throws Exception {
        Intent item = pick(HapticFeedbackActivity.class, 1);
        assertEquals("1", item.getStringExtra("itemTask"));
        runResults(item);
        // Position 1 writes 1 to HAPTIC_FEEDBACK_ENABLED, and value "2" writes 0.
        assertEquals(1, Settings.System.getInt(settings, Settings.System.HAPTIC_FEEDBACK_ENABLED));
        run(TaskType.TASK_CONFIG_HAPTIC_FEEDBACK, "2");
        assertEquals(0, Settings.System.getInt(settings, Settings.System.HAPTIC_FEEDBACK_ENABLED));
    }

    @Test
    public void inputMethodAsksForThePicker() {
        assertEquals(text(R.string.exe_task_input_method), result(run(TaskType.TASK_CONFIG_INPUT_METHOD, "1")));
    }

    @Test
    public void timezoneSetsTheZone() {
        // The run changes the JVM-wide default zone, so it is saved here and restored in finally
        // to keep it from leaking into other tests.
        TimeZone before = TimeZone.getDefault();
        TimezoneActivity activity = open(TimezoneActivity.class);
        // The spinner's positions follow TimeZone.getAvailableIDs order, so Tokyo's index in that
        // list selects it.
        int tokyo = Arrays.asList(TimeZone.getAvailableIDs()).indexOf("Asia/Tokyo");
        ((Spinner) activity.findViewById(R.id.state_spinner)).setSelection(tokyo);
        Intent item = validate(activity);
        assertEquals("Asia/Tokyo", item.getStringExtra("itemTask"));
        assertEquals("Asia/Tokyo", validate(reopen(TimezoneActivity.class, item)).getStringExtra("itemTask"));
        try {
            // The report is the task text, a space, then the zone ID.
            assertEquals(text(R.string.exe_task_timezone) + " Asia/Tokyo", result(runResults(item)));
            assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void advancedSettingWritesTheNamedSetting() throws Exception {
        AdvancedSettingActivity activity = open(AdvancedSettingActivity.class);
        // Both fields empty: validation is refused.
        validateRefused(activity);
        type(activity, R.id.mySettingName, "screen_off_timeout");
        type(activity, R.id.mySettingValue, "45000");
        Intent item = validate(activity);
        // Stored as name|value|table; table 0 writes Settings.System, so screen_off_timeout
        // becomes 45000.
        assertEquals("screen_off_timeout|45000|0", item.getStringExtra("itemTask"));
        assertEquals(item.getStringExtra("itemTask"), validate(reopen(AdvancedSettingActivity.class, item)).getStringExtra("itemTask"));
        runResults(item);
        assertEquals(45000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        // Table 2 is the global one; a malformed value is not written
        run(TaskType.TASK_CONFIG_ADV_SETTING, "my_flag|on|2", TaskType.TASK_CONFIG_ADV_SETTING, "my_flag|off");
        // The table 2 item wrote "on" into Settings.Global. The later two-field item was not
        // written, so "on" remains.
        assertEquals("on", Settings.Global.getString(settings, "my_flag"));
    }

    @Test
    public void deviceMakerSettingsOpenFromTheirChooserAndSwitchTheirSetting() throws Exception {
        // Each row holds the task type, its editor class and the Settings.System key that position
        // 1 sets to 1.
        Object[][] editors = {{TaskType.TASK_CONFIG_DRIVING_MODE, TaskDrivingModeActivity.class, "driving_mode_on"},
                {TaskType.TASK_CONFIG_POWER_SAVING_MODE, TaskPowerSavingModeActivity.class, "psm_switch"},
                {TaskType.TASK_CONFIG_BLOCKING_MODE, TaskBlockingModeActivity.class, "dormant_switch_onoff"},
                {TaskType.TASK_CONFIG_MULTI_WINDOW, TaskMultiWindowActivity.class, "multi_window_enabled"},
                {TaskType.TASK_CONFIG_TOOLBOX, TaskToolboxActivity.class, "toolbox_onoff"},
                {TaskType.TASK_CONFIG_AIR_VIEW, TaskAirViewActivity.class, "air_view_master_onoff"}};
        for (Object[] row : editors) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> editor = (Class<? extends Activity>) row[1];
            // Opens a fresh chooser for each row so getNextStartedActivity sees only that row's
            // tap.
            ChooseTaskSamsungActivity chooser = open(ChooseTaskSamsungActivity.class);
            tapRow(chooser, (TaskType) row[0]);
            // These rows open their editor rather than returning a result.
            assertEquals(new ComponentName(app(), editor), shadowOf(chooser).getNextStartedActivity().getComponent());
            Intent item = pick(editor, 1);
            // The editor's simple name labels each assertion, so a failure shows which editor
            // broke.
            assertEquals(editor.getSimpleName(), "1", item.getStringExtra("itemTask"));
            runResults(item);
            assertEquals(editor.getSimpleName(), 1, Settings.System.getInt(settings, (String) row[2]));
        }
    }

    @Test
    public void voiceAssistantAndPlannerLaunchTheirApp() {
        ChooseTaskSamsungActivity chooser = open(ChooseTaskSamsungActivity.class);
        tapRow(chooser, TaskType.TASK_CONFIG_SPLANNER);
        // The planner row returns its item straight away instead of opening an editor.
        Intent item = shadowOf(chooser).getResultIntent();
        assertEquals(TaskType.TASK_CONFIG_SPLANNER.id, item.getIntExtra("requestType", 0));
        // Not installed: the runner says so
        assertEquals(text(R.string.exe_task_splanner_error), result(runResults(item)));
        // Both apps are missing at first, so each run reports its own error text.
        assertEquals(text(R.string.exe_task_svoice_error), result(run(TaskType.TASK_CONFIG_SVOICE, "1")));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.calendar");
        // Registering a launcher activity in com.android.calendar, with a MAIN/LAUNCHER filter, is
        // what lets the same planner item succeed below.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.calendar", "com.android.calendar.Main"));
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.calendar", "com.android.calendar.Main"),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        assertEquals(text(R.string.exe_task_splanner), result(runResults(item)));
        // The successful run starts that package's activity.
        assertEquals("com.android.calendar", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
    }
}
