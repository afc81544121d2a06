/*
 * Drives the free edition's main screen and every screen it opens under Robolectric, the way a
 * user would: launching, opening the drawer, tapping list rows, toolbar items and dialog buttons,
 * typing into editors and confirming. A screen started for a result is built by follow from the
 * intent that was recorded, and its result is returned by hand through answer, so a chain such as
 * profile, chooser and editor is answered from the innermost screen outward. Profiles are seeded
 * by saving AutomationProfile objects directly and are checked by reloading their files, so each
 * job is verified both on screen and in storage. The field main holds the latest launched
 * activity, and most helpers read it.
 */
package com.zendeno.droidautomation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zendeno.droidautomation.free.MainActivityFree;
import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.droidautomation.model.HistoryLog;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.droidautomation.preferences.PreferencesActivity;
import com.zendeno.droidautomation.receivers.MonitoringService;
import com.zendeno.droidautomation.tasks.LaunchActivity;
import com.zendeno.droidautomation.triggers.ChooseTriggerActivity;
import com.zendeno.droidautomation.triggers.TriggerAlarmSetActivity;
import com.zendeno.droidautomation.triggers.TriggerPowerStateActivity;
import com.zendeno.filelist.ListItem;
import com.zendeno.libs.commons.AutomationProfiles;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.ChooseTaskActivity;
import com.zendeno.nfctools.ChooseTaskSettingsActivity;
import com.zendeno.nfctools.ChooseTaskVariousActivity;
import com.zendeno.nfctools.ProEditionActivity;
import com.zendeno.nfctools.TaskEditVarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** The app's start and its profiles, each job from the launcher as the user does it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Set only by launch; drawer, follow, open and pick all dereference it, so each job calls
     * launch before using them. follow also reads screens started by child screens through main's
     * shadow, so the jobs rely on that shadow reporting starts made by any activity.
     */
    private MainActivityFree main;

    // --- what the user does ---

    private MainActivityFree launch() {
        // setup() takes the activity through create, start, resume and visible, and idling the
        // main looper then runs any work posted during start-up, so the profile list is filled
        // before the first assertion.
        main = Robolectric.buildActivity(MainActivityFree.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Opens the drawer, taps a row that the drawer shows, and lets the drawer slide shut. */
    private void drawer(int position) {
        DrawerLayout layout = main.findViewById(R.id.drawer);
        View panel = main.findViewById(R.id.fragment_drawer);
        // Opening without animation means no animation time has to pass; the idle that follows
        // lays out the drawer list so its row view holders exist.
        layout.openDrawer(panel, false);
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.drawerList);
        // A view holder is null for a row that is not laid out, which is why the job that reaches
        // row 6 runs on an 800dp-tall screen.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not in view", row);
        row.itemView.performClick();
        // Closing the drawer after the tap leaves it shut, so the next call opens it from the same
        // state.
        layout.closeDrawer(panel, false);
        ShadowLooper.idleMainLooper();
    }

    /** Follows the screen that was just started for a result, as Android starts it. */
    private <T extends Activity> T follow(Class<T> screen) {
        // Each call consumes the oldest recorded start, so follow calls must come in the order the
        // screens were started.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("nothing started", next);
        // Comparing class names makes a wrong screen fail here, not later with a confusing cast or
        // missing view.
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        // The child is built from the recorded intent so it sees the parent's extras; the child
        // and parent are not linked, so results travel back only through answer.
        T activity = Robolectric.buildActivity(screen, next.intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void answer(Activity parent, Activity child) {
        // The child must have finished, meaning it has set its result, before that result is
        // delivered.
        assertTrue(child.isFinishing());
        // receiveResult finds the parent's request code by the intent it started, which is why the
        // child's own intent, taken from follow, is passed back; the parent's onActivityResult
        // then runs with the child's code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks the first row whose ListItem passes the predicate and returns that item.
     */
    private static ListItem tap(Activity screen, int listId, Predicate<ListItem> which) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListItem item = (ListItem) list.getAdapter().getItem(i);
            if (which.test(item)) {
                // The row is rebuilt with no recycled view and clicked directly, which reaches
                // only listeners set on the row view itself, not a ListView item-click listener.
                list.getAdapter().getView(i, null, list).performClick();
                ShadowLooper.idleMainLooper();
                return item;
            }
        }
        // A missing row fails the job here instead of returning null.
        throw new AssertionError("no such row");
    }

    private static ArrayList<String> titles(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        ArrayList<String> titles = new ArrayList<>();
        // A list with no adapter yields an empty list, which is how the refused-name job sees that
        // no profile was added.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((ListItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Taps an item of the screen's toolbar menu. */
    private static void menu(Activity screen, int toolbarId, int itemId) {
        Menu menu = ((Toolbar) screen.findViewById(toolbarId)).getMenu();
        // performIdentifierAction does nothing for an unknown id, so the item is checked first to
        // make a missing menu entry fail.
        assertNotNull(menu.findItem(itemId));
        menu.performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks by string resource so the helpers match the label the user sees.
     */
    private static void click(Activity screen, int textRes) {
        Jobs.click(screen, textRes);
    }

    /** Opens a profile from the main list, on the given page. */
    private MainProfileActivity open(String name, int page) {
        // Matches by title, so with duplicate names the first matching row is opened.
        tap(main, R.id.listview_automation_profiles, i -> name.equals(i.getTitle()));
        MainProfileActivity screen = follow(MainProfileActivity.class);
        // Pages as the jobs use them: 0 holds the trigger list, 1 the task list, and 2 the rename
        // and enable controls.
        page(screen, page);
        return screen;
    }

    /** Taps a tab of the profile screen. */
    private static void page(MainProfileActivity screen, int page) {
        ((ViewGroup) screen.findViewById(R.id.sliding_tabs)).getChildAt(page).performClick();
        // Assumes each tab is a direct child of the tab strip, in page order.
        ShadowLooper.idleMainLooper();
    }

    // --- the data ---

    private static HashMap<String, String> map(String... keyValues) {
        // Arguments alternate key and value, so map("a", "1", "b", "2") gives {a=1, b=2}; a
        // repeated key keeps its last value and an odd count throws on the unpaired key.
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** New profile files are named by the wall clock in milliseconds: let one pass between saves. */
    private static void tick() {
        long now = System.currentTimeMillis();
        // Spins only until the clock's millisecond changes, so each wait is at most about one
        // millisecond.
        while (System.currentTimeMillis() == now) {
            Thread.yield();
        }
    }

    /**
     * tasks alternate a TaskType and its stored value, as in saved("Home", true,
     * TASK_MISC_GO_HOME, "1").
     */
    private static AutomationProfile saved(String name, boolean enabled, Object... tasks) {
        // Waits before every save so profiles saved back to back get distinct file names, which
        // newest and the list order depend on.
        tick();
        AutomationProfile profile = new AutomationProfile();
        profile.setName(name);
        profile.setEnabled(enabled);
        for (int i = 0; i < tasks.length; i += 2) {
            int type = ((TaskType) tasks[i]).id;
            String value = (String) tasks[i + 1];
            // The fields the editor would have kept: "[{VAR_NAME}]value" is a variable task
            String[] fields = value.startsWith("[{VAR_") ? value.substring(6).split("}]", 2) : new String[] {value, ""};
            // requestType, itemTask and itemDescription all carry the same value, so task() and
            // the row titles read back what was passed here.
            profile.addTask(type, map("requestType", String.valueOf(type), "itemTask", value, "itemDescription", value),
                    map("field1", fields[0], "field2", fields[1]));
        }
        // save returns 1 on success; any other value fails before the profile is used.
        assertEquals(1, profile.save());
        return profile;
    }

    /**
     * Reads the profile fresh from its file, so assertions see what was written, not what a screen
     * holds in memory.
     */
    private static AutomationProfile reload(String fileName) {
        AutomationProfile profile = new AutomationProfile();
        profile.setFilePath(fileName);
        assertEquals(1, profile.reload());
        return profile;
    }

    private static String task(AutomationProfile profile, int index) {
        return profile.getTasks().get(index).getConfig().get("itemTask");
    }

    // --- the jobs ---

    @Test
    public void startShowsTheProfileListAndStartsMonitoring() {
        // The power trigger is added after the first save and saved again; the count of two
        // profiles below shows the second save rewrites the same file.
        AutomationProfile home = saved("Home", true, TaskType.TASK_MISC_GO_HOME, "1");
        int power = TriggerType.TRIGGER_POWER_STATE.typeValue;
        home.addTrigger(power, map("requestType", String.valueOf(power), "itemTrigger", "1"), map("field1", "1"));
        home.save();
        saved("Away", false);
        launch();
        assertEquals(main.getString(R.string.title_section1), main.getTitle().toString());
        ListView list = main.findViewById(R.id.listview_automation_profiles);
        // Both profiles are listed, the disabled one included.
        assertEquals(2, list.getAdapter().getCount());
        ListItem away = (ListItem) list.getAdapter().getItem(0);
        ListItem first = (ListItem) list.getAdapter().getItem(1);
        assertEquals("Away", away.getTitle());
        // A disabled profile's title is drawn red.
        assertEquals(Color.RED, away.getTitleColor());
        assertEquals("Home", first.getTitle());
        // The subtitle counts triggers and tasks, here one of each.
        assertEquals("1 trigger - 1 task", first.getSubtitle());
        // Launching starts the monitoring service.
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(MonitoringService.class.getName(), service.getComponent().getClassName());
        // Launching leaves the core settings' active flag false.
        assertFalse(CoreSettings.getInstance().getActive());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void drawerRowsOpenTheirScreensAndBackTwiceQuits() {
        launch();
        // Drawer rows as used here: 0 profile list, 1 history, 2 preferences, 3 import, 4 export
        // list, 5 store page, 6 quit.
        drawer(1);
        assertEquals(main.getString(R.string.title_section2), main.getTitle().toString());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof HistoryFragment);
        drawer(4);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof ExportProfileFragment);
        drawer(2);
        // Preferences and import open as separate screens started for a result, not as fragments.
        follow(PreferencesActivity.class);
        drawer(3);
        follow(ImportAutomationProfileActivity.class);
        drawer(5);
        assertEquals("market://details?id=com.zendeno.droidautomation.free",
                shadowOf(main).getNextStartedActivity().getDataString());
        drawer(0);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof ProfileListFragment);
        // From the profile list the first back press does not close the app; only a second one
        // finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The previous activity has finished, so a new one is launched before trying the quit row.
        launch();
        drawer(6);
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileIsCreatedAndAnEmptyNameRefused() {
        launch();
        menu(main, R.id.toolbar_actionbar, R.id.action_add_profile);
        SaveAutomationProfileActivity save = follow(SaveAutomationProfileActivity.class);
        // Confirming with no name is refused: the screen stays open and no profile is added.
        click(save, R.string.valid_button);
        assertFalse(save.isFinishing());
        assertTrue(titles(main, R.id.listview_automation_profiles).isEmpty());
        Jobs.type(save, R.id.myFavoriteTitle, "Office");
        click(save, R.string.valid_button);
        assertTrue(save.isFinishing());
        // The main list already shows the new profile while the save screen is closing.
        assertEquals("[Office]", titles(main, R.id.listview_automation_profiles).toString());
        // Saving a new profile goes straight on to that profile's screen.
        MainProfileActivity profile = follow(MainProfileActivity.class);
        assertEquals("Office", profile.getProfile().getName());
        // A newly created profile is stored enabled.
        assertTrue(reload(profile.getProfile().getFilePath()).isEnabled());
        // Creation is written to the history log under its prefix and the profile name.
        assertTrue(HistoryLog.readHistory().contains(main.getString(R.string.history_prefix_profile_created) + " Office"));
    }

    @Test
    public void taskAddedThroughTheChooserAndItsEditorLandsInTheProfileFile() {
        String file = saved("Home", true).getFilePath();
        launch();
        MainProfileActivity profile = open("Home", 1);
        click(profile, R.string.lbl_add_task);
        ChooseTaskActivity chooser = follow(ChooseTaskActivity.class);
        // Chooser rows carry the task type id in their flags, which is how the row is found
        // without its title.
        tap(chooser, R.id.mylistview_choose_task, i -> i.getFlags() == TaskType.TASK_MISC_EDITVAR.id);
        TaskEditVarActivity editor = follow(TaskEditVarActivity.class);
        Jobs.type(editor, R.id.myVar, "MODE");
        Jobs.type(editor, R.id.myValue, "away");
        click(editor, R.string.valid_button);
        // The editor's result goes to the chooser, and the chooser then answers the profile
        // screen; in reverse order the chooser would not yet hold the task.
        answer(chooser, editor);
        answer(profile, chooser);
        // A task with no editor is answered by the chooser at once
        click(profile, R.string.lbl_add_task);
        chooser = follow(ChooseTaskActivity.class);
        tap(chooser, R.id.mylistview_choose_task, i -> i.getFlags() == TaskType.TASK_MISC_GO_HOME.id);
        answer(profile, chooser);
        // A sub-picker's answer is passed up by the chooser
        click(profile, R.string.lbl_add_task);
        chooser = follow(ChooseTaskActivity.class);
        String variousTitle = chooser.getString(R.string.choose_task_various);
        tap(chooser, R.id.mylistview_choose_task, i -> variousTitle.equals(i.getTitle()));
        ChooseTaskVariousActivity various = follow(ChooseTaskVariousActivity.class);
        tap(various, R.id.mylistview_choose_task, i -> i.getFlags() == TaskType.TASK_DEV_EXIT.id);
        answer(chooser, various);
        answer(profile, chooser);
        // Tasks are stored in the order they were added: variable edit, go home, then the task
        // from the sub-picker.
        AutomationProfile stored = reload(file);
        assertEquals(3, stored.getTaskCount());
        assertEquals(TaskType.TASK_DEV_EXIT.id, stored.getTasks().get(2).type);
        assertEquals(TaskType.TASK_MISC_EDITVAR.id, stored.getTasks().get(0).type);
        // The variable editor stores its name and value in the same "[{VAR_name}]value" form that
        // saved builds.
        assertEquals("[{VAR_MODE}]away", task(stored, 0));
        assertEquals(TaskType.TASK_MISC_GO_HOME.id, stored.getTasks().get(1).type);
        assertEquals("1", task(stored, 1));
        assertEquals(3, titles(profile, R.id.mylistview_section1).size());
        // Adding tasks rewrites the existing file; the main list still shows one profile.
        assertEquals("[Home]", titles(main, R.id.listview_automation_profiles).toString());
    }

    @Test
    public void triggerAddedThroughTheChooserAndItsEditorLandsInTheProfileFile() {
        String file = saved("Home", true).getFilePath();
        launch();
        MainProfileActivity profile = open("Home", 0);
        click(profile, R.string.lbl_add_trigger);
        ChooseTriggerActivity chooser = follow(ChooseTriggerActivity.class);
        // Trigger rows carry the trigger type value in their flags.
        tap(chooser, R.id.mylistview_choose_task, i -> i.getFlags() == TriggerType.TRIGGER_POWER_STATE.typeValue);
        TriggerPowerStateActivity editor = follow(TriggerPowerStateActivity.class);
        ((android.widget.Spinner) editor.findViewById(R.id.state_spinner)).setSelection(1);
        click(editor, R.string.valid_button);
        answer(chooser, editor);
        answer(profile, chooser);
        click(profile, R.string.lbl_add_trigger);
        chooser = follow(ChooseTriggerActivity.class);
        tap(chooser, R.id.mylistview_choose_task, i -> i.getFlags() == TriggerType.TRIGGER_BATTERY_LOW.typeValue);
        answer(profile, chooser);
        AutomationProfile stored = reload(file);
        assertEquals(2, stored.getTriggerCount());
        assertEquals(TriggerType.TRIGGER_POWER_STATE.typeValue, stored.getTriggers().get(0).type);
        // The stored value is compared with what the editor returned, so the job does not depend
        // on how the state is encoded.
        assertEquals(shadowOf(editor).getResultIntent().getStringExtra("itemTrigger"),
                stored.getTriggers().get(0).getConfig().get("itemTrigger"));
        assertEquals(TriggerType.TRIGGER_BATTERY_LOW.typeValue, stored.getTriggers().get(1).type);
        // The battery-low trigger has no editor; the chooser answers at once with "1".
        assertEquals("1", stored.getTriggers().get(1).getConfig().get("itemTrigger"));
        assertEquals(2, titles(profile, R.id.mylistview_section0).size());
    }

    /** Taps a row of a profile page, then a button of the row's action dialog. */
    private static void rowAction(MainProfileActivity screen, int listId, String hash, String dialog, int button) {
        // Rows are found by the item hash that each ListItem carries as its action, so a row is
        // still found after it moves.
        tap(screen, listId, i -> hash.equals(i.getAction()));
        // The task page names its row dialog "taskDialog" and the trigger page "recordDialog".
        View view = ((DialogFragment) screen.getFragmentManager().findFragmentByTag(dialog)).getView().findViewById(button);
        // A hidden button means that action is not offered for the row, so clicking one would not
        // be a user's action.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only valid after a row tap has shown the dialog; otherwise the fragment lookup returns null.
     */
    private static boolean shown(MainProfileActivity screen, String dialog, int button) {
        return ((DialogFragment) screen.getFragmentManager().findFragmentByTag(dialog)).getView().findViewById(button).getVisibility() == View.VISIBLE;
    }

    /**
     * Joins the stored itemTask values in file order, such as "[{VAR_A}]a [{VAR_B}]b 1".
     */
    private static String tasks(String file) {
        AutomationProfile profile = reload(file);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < profile.getTaskCount(); i++) text.append(task(profile, i)).append(' ');
        return text.toString().trim();
    }

    @Test
    public void taskRowsAreMovedDuplicatedRemovedAndEdited() {
        AutomationProfile home = saved("Home", true, TaskType.TASK_MISC_EDITVAR, "[{VAR_A}]a",
                TaskType.TASK_MISC_EDITVAR, "[{VAR_B}]b", TaskType.TASK_MISC_GO_HOME, "1");
        // Hashes are taken before any move so each row can still be found after reordering.
        String a = home.getTasks().get(0).getItemHash(), b = home.getTasks().get(1).getItemHash();
        String c = home.getTasks().get(2).getItemHash(), file = home.getFilePath();
        launch();
        MainProfileActivity profile = open("Home", 1);
        tap(profile, R.id.mylistview_section1, i -> a.equals(i.getAction()));
        // The first row offers no up button.
        assertFalse(shown(profile, "taskDialog", R.id.dialog_up_button));
        // Moving A down swaps it with B in the file.
        rowAction(profile, R.id.mylistview_section1, a, "taskDialog", R.id.dialog_down_button);
        assertEquals("[{VAR_B}]b [{VAR_A}]a 1", tasks(file));
        rowAction(profile, R.id.mylistview_section1, a, "taskDialog", R.id.dialog_up_button);
        assertEquals("[{VAR_A}]a [{VAR_B}]b 1", tasks(file));
        tap(profile, R.id.mylistview_section1, i -> c.equals(i.getAction()));
        // The last row offers no down button, and the go-home task offers no edit.
        assertFalse(shown(profile, "taskDialog", R.id.dialog_down_button));
        assertFalse(shown(profile, "taskDialog", R.id.dialog_edit_button));
        // A duplicate is appended at the end of the list, not placed next to its source.
        rowAction(profile, R.id.mylistview_section1, b, "taskDialog", R.id.dialog_duplicate_button);
        assertEquals("[{VAR_A}]a [{VAR_B}]b 1 [{VAR_B}]b", tasks(file));
        // Removing by B's hash removes the original at index 1 and leaves the copy, which shows
        // that the copy got a hash of its own.
        rowAction(profile, R.id.mylistview_section1, b, "taskDialog", R.id.dialog_remove_button);
        assertEquals("[{VAR_A}]a 1 [{VAR_B}]b", tasks(file));
        assertEquals(3, titles(profile, R.id.mylistview_section1).size());
        // Editing reopens the variable editor filled from the stored task.
        rowAction(profile, R.id.mylistview_section1, a, "taskDialog", R.id.dialog_edit_button);
        TaskEditVarActivity editor = follow(TaskEditVarActivity.class);
        assertEquals("A", ((TextView) editor.findViewById(R.id.myVar)).getText().toString());
        Jobs.type(editor, R.id.myValue, "z");
        click(editor, R.string.valid_button);
        answer(profile, editor);
        assertEquals("[{VAR_A}]z 1 [{VAR_B}]b", tasks(file));
        // An edited task keeps its hash and its place.
        assertEquals(a, reload(file).getTasks().get(0).getItemHash());
    }

    /**
     * Adds a trigger and saves again; it returns the same profile so calls can be chained.
     */
    private static AutomationProfile withTrigger(AutomationProfile profile, TriggerType type, String value) {
        int id = type.typeValue;
        profile.addTrigger(id, map("requestType", String.valueOf(id), "itemTrigger", value), map("field1", value));
        assertEquals(1, profile.save());
        return profile;
    }

    @Test
    public void triggerRowsAreEditedAndRemoved() {
        // The power trigger starts with the value "0" so the later edit can be seen to change it.
        AutomationProfile home = withTrigger(withTrigger(saved("Home", true), TriggerType.TRIGGER_POWER_STATE, "0"),
                TriggerType.TRIGGER_BATTERY_LOW, "1");
        String power = home.getTriggers().get(0).getItemHash(), low = home.getTriggers().get(1).getItemHash();
        // A first frame later than the first lookups still fills the list; a row dialog open at a
        // rotation is closed.
        ActivityController<MainProfileActivity> late = Robolectric.buildActivity(MainProfileActivity.class,
                new Intent().putExtra("DroidAutomationProfileFileName", home.getFilePath())).create();
        // Moves the main looper clock 30 ms on, running work posted during create before the
        // screen is started.
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        late.start().resume().visible();
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        assertEquals(2, titles(late.get(), R.id.mylistview_section0).size());
        tap(late.get(), R.id.mylistview_section0, i -> low.equals(i.getAction()));
        // Recreating the screen stands in for a rotation while the row dialog is open.
        late.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(late.get().getFragmentManager().findFragmentByTag("recordDialog"));
        // A normal launch gives a fresh main and profile screen for the rest of the job.
        launch();
        MainProfileActivity profile = open("Home", 0);
        tap(profile, R.id.mylistview_section0, i -> low.equals(i.getAction()));
        // The battery-low row offers neither edit nor duplicate.
        assertFalse(shown(profile, "recordDialog", R.id.dialog_edit_button));
        assertFalse(shown(profile, "recordDialog", R.id.dialog_duplicate_button));
        // Removal is written to the file at once.
        rowAction(profile, R.id.mylistview_section0, low, "recordDialog", R.id.dialog_remove_button);
        assertEquals(1, reload(home.getFilePath()).getTriggerCount());
        rowAction(profile, R.id.mylistview_section0, power, "recordDialog", R.id.dialog_edit_button);
        TriggerPowerStateActivity editor = follow(TriggerPowerStateActivity.class);
        ((android.widget.Spinner) editor.findViewById(R.id.state_spinner)).setSelection(1);
        click(editor, R.string.valid_button);
        answer(profile, editor);
        AutomationProfile stored = reload(home.getFilePath());
        assertEquals(1, stored.getTriggerCount());
        // An edited trigger keeps its hash.
        assertEquals(power, stored.getTriggers().get(0).getItemHash());
        assertEquals(shadowOf(editor).getResultIntent().getStringExtra("itemTrigger"),
                stored.getTriggers().get(0).getConfig().get("itemTrigger"));
        // Confirms the stored value changed from the seeded "0".
        assertFalse("0".equals(stored.getTriggers().get(0).getConfig().get("itemTrigger")));
    }

    @Test
    public void profileIsRenamed() {
        String file = saved("Home", true).getFilePath();
        launch();
        MainProfileActivity profile = open("Home", 2);
        click(profile, R.string.lbl_rename_profile);
        RenameAutomationProfileActivity rename = follow(RenameAutomationProfileActivity.class);
        // The rename field starts with the current name.
        assertEquals("Home", ((TextView) rename.findViewById(R.id.myFavoriteTitle)).getText().toString());
        // Confirming the unchanged name is refused and the screen stays open.
        click(rename, R.string.valid_button);
        assertFalse(rename.isFinishing());
        Jobs.type(rename, R.id.myFavoriteTitle, "House");
        click(rename, R.string.valid_button);
        answer(profile, rename);
        // A rename changes the stored name but not the file path.
        assertEquals("House", reload(file).getName());
        // The profile screen's title follows the new name.
        assertEquals(profile.getString(R.string.profile) + " : House", profile.getTitle().toString());
        // The main list shows the new name without another launch.
        assertEquals("[House]", titles(main, R.id.listview_automation_profiles).toString());
    }

    @Test
    public void profileIsDisabledAndEnabled() {
        String file = saved("Home", true).getFilePath();
        launch();
        MainProfileActivity profile = open("Home", 2);
        // The toggle's text shows the current state.
        TextView toggle = profile.findViewById(R.id.button_toggle_status);
        assertEquals(profile.getString(R.string.profile_enabled), toggle.getText().toString());
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        // Each click is saved to the file at once.
        assertFalse(reload(file).isEnabled());
        assertEquals(profile.getString(R.string.profile_disabled), toggle.getText().toString());
        ListView list = main.findViewById(R.id.listview_automation_profiles);
        // The main list redraws the disabled profile in red.
        assertEquals(Color.RED, ((ListItem) list.getAdapter().getItem(0)).getTitleColor());
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(reload(file).isEnabled());
        assertEquals(profile.getString(R.string.profile_enabled), toggle.getText().toString());
    }

    @Test
    public void profileIsDeletedAfterConfirmation() {
        String file = saved("Home", true).getFilePath();
        launch();
        MainProfileActivity profile = open("Home", 0);
        menu(profile, R.id.my_awesome_toolbar, R.id.action_delete_profile);
        // The negative button cancels and the file stays in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Profile files live under the app's files directory in profiles/automation, named by
        // their file path.
        File stored = new File(Jobs.app().getFilesDir(), "profiles/automation/" + file);
        assertTrue(stored.exists());
        menu(profile, R.id.my_awesome_toolbar, R.id.action_delete_profile);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting closes the profile screen.
        assertTrue(profile.isFinishing());
        assertFalse(stored.exists());
        // With no profiles left, the list shows its help text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_section0_text0).getVisibility());
        assertEquals(main.getString(R.string.profile_help1),
                ((TextView) main.findViewById(R.id.fragment_section0_text0)).getText().toString());
        // Deletion is written to the history log.
        assertTrue(HistoryLog.readHistory().contains(main.getString(R.string.history_prefix_profile_deleted) + " Home"));
    }

    @Test
    public void runNowStartsTheRunnerWithTheProfileTasks() {
        saved("Home", true, TaskType.TASK_MISC_EDITVAR, "[{VAR_MODE}]away");
        launch();
        MainProfileActivity profile = open("Home", 0);
        menu(profile, R.id.my_awesome_toolbar, R.id.action_run_profile);
        // Running a profile starts the runner screen directly, not for a result.
        Intent run = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), run.getComponent().getClassName());
        assertEquals("Home", run.getStringExtra("DroidAutomationProfileName"));
        // Creating the runner alone is enough for it to run the profile's tasks.
        Robolectric.buildActivity(LaunchActivity.class, run).create();
        ShadowLooper.idleMainLooper();
        // The variable task stored MODE with the value "away".
        assertEquals("away", CoreSettings.getInstance().getUserVariable("MODE").get("VALUE"));
        // Running the profile is recorded in the history under its name.
        assertTrue(HistoryLog.readHistory().contains("Home"));
    }

    /** Answers the file manager the screen opened with this path. */
    private void pick(Activity screen, int button, String path) {
        click(screen, button);
        // The browse and folder buttons start the file manager by its action name.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.zendeno.droidautomation.FILE_MANAGER", picker.getAction());
        // The picked path is returned under the extra the screens read; the report is read right
        // after, with no idle in between.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("kIntentKeySelectedPath", path));
    }

    /** Imports a file from the drawer's import row; returns the report shown. */
    private String importFile(String path) {
        // Row 3 of the drawer opens the import screen.
        drawer(3);
        ImportAutomationProfileActivity screen = follow(ImportAutomationProfileActivity.class);
        pick(screen, R.string.lbl_browse, path);
        String report = ((TextView) screen.findViewById(R.id.myReport)).getText().toString();
        // Waits so the imported profile's file name is later than any saved before it, which
        // newest relies on.
        tick();
        click(screen, R.string.valid_button);
        // A successful import closes the screen.
        assertTrue(screen.isFinishing());
        return report;
    }

    private static AutomationProfile newest() throws Exception {
        // Lists the stored profiles, each a map holding its file path.
        ArrayList<HashMap<String, String>> files = AutomationProfiles.getAutomationProfiles();
        String last = null;
        for (HashMap<String, String> file : files) {
            String name = file.get("automation.profile.filepath");
            // Keeps the greatest path by string order, which matches save order while the
            // time-based names have equal length; with no profiles it reloads null.
            if (last == null || name.compareTo(last) > 0) last = name;
        }
        return reload(last);
    }

    /**
     * Builds "name enabled" followed by t<type>=config for each trigger and k<type>=config and
     * fields for each task, so two profiles compare by content while their file paths are ignored.
     */
    private static String describe(AutomationProfile profile) {
        StringBuilder text = new StringBuilder(profile.getName() + " " + profile.isEnabled());
        for (int i = 0; i < profile.getTriggerCount(); i++) {
            text.append(" t").append(profile.getTriggers().get(i).type).append('=').append(profile.getTriggers().get(i).getConfig());
        }
        for (int i = 0; i < profile.getTaskCount(); i++) {
            text.append(" k").append(profile.getTasks().get(i).type).append('=').append(profile.getTasks().get(i).getConfig())
                    .append(profile.getTasks().get(i).getFields());
        }
        return text.toString();
    }

    @Test
    public void exportedProfileImportsAsTheSameProfile() throws Exception {
        // Disabled, with two tasks and one trigger, so state, tasks and triggers all have to
        // survive the round trip.
        AutomationProfile home = withTrigger(saved("Home", false, TaskType.TASK_MISC_EDITVAR, "[{VAR_A}]a",
                TaskType.TASK_MISC_GO_HOME, "1"), TriggerType.TRIGGER_POWER_STATE, "1");
        File folder = new File(Jobs.app().getCacheDir(), "exports");
        // The folder is new, so exactly one written file is expected.
        assertTrue(folder.mkdirs());
        launch();
        drawer(4);
        // The export page lists profiles under the same list id as the main list.
        tap(main, R.id.listview_automation_profiles, i -> "Home".equals(i.getTitle()));
        ExportAutomationProfileActivity export = follow(ExportAutomationProfileActivity.class);
        pick(export, R.string.lbl_select_folder, folder.getPath());
        click(export, R.string.valid_button);
        assertTrue(export.isFinishing());
        File[] written = folder.listFiles();
        assertEquals(1, written.length);
        // The exported file name begins with the profile name in lower case.
        assertTrue(written[0].getName().startsWith("home"));
        // The import report names the profile it found.
        assertTrue(importFile(written[0].getPath()).contains("Home"));
        AutomationProfile copy = newest();
        // The import creates a new file rather than overwriting the source.
        assertFalse(home.getFilePath().equals(copy.getFilePath()));
        assertEquals(describe(home), describe(copy));
        drawer(0);
        // The original and the imported copy are both listed.
        assertEquals("[Home, Home]", titles(main, R.id.listview_automation_profiles).toString());
    }

    @Test
    public void freeEditionImportStripsProItems() throws Exception {
        AutomationProfile full = withTrigger(withTrigger(saved("Full", true, TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "pro",
                TaskType.TASK_MISC_GO_HOME, "1"), TriggerType.TRIGGER_SCREEN_STATE, "1"), TriggerType.TRIGGER_POWER_STATE, "1");
        File file = new File(Jobs.app().getCacheDir(), "full.json");
        // Exported directly, without the export screen, to build the import file.
        assertEquals(1, full.exportProfile(file.getPath()));
        launch();
        // The report warns that items not available in the free edition are left out.
        assertTrue(importFile(file.getPath()).contains(main.getString(R.string.import_profile_report_pro_warning)));
        AutomationProfile imported = newest();
        // Only the go-home task and the power-state trigger remain.
        assertEquals(1, imported.getTaskCount());
        assertEquals(TaskType.TASK_MISC_GO_HOME.id, imported.getTasks().get(0).type);
        assertEquals(1, imported.getTriggerCount());
        assertEquals(TriggerType.TRIGGER_POWER_STATE.typeValue, imported.getTriggers().get(0).type);
    }

    @Test
    public void historyShowsTheRunsAndIsCleared() {
        // Run before launch so the history already holds the run.
        saved("Home", true, TaskType.TASK_MISC_GO_HOME, "1").executeProfile();
        launch();
        drawer(1);
        TextView history = main.findViewById(R.id.textview_history);
        assertTrue(history.getText().toString().contains(main.getString(R.string.history_prefix_profile_executed) + " Home"));
        menu(main, R.id.toolbar_actionbar, R.id.action_clear_history);
        // Confirms clearing; readHistory then gives null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(HistoryLog.readHistory());
        // Looked up again after clearing.
        history = main.findViewById(R.id.textview_history);
        assertFalse(history.getText().toString().contains("Home"));
        // The history page stays shown after clearing.
        assertEquals(main.getString(R.string.title_section2), main.getTitle().toString());
    }

    /** The Pro edition screen opened in place of an editor: it gives back no item. */
    private ProEditionActivity proEdition() {
        // Cancelling gives RESULT_CANCELED, and answer passes that back so the caller adds or
        // changes nothing.
        ProEditionActivity pro = follow(ProEditionActivity.class);
        click(pro, R.string.cancel_button);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pro).getResultCode());
        return pro;
    }

    @Test
    public void proOnlyItemsOpenTheProEditionScreenInTheFreeEdition() {
        String file = withTrigger(saved("Home", true, TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "pro"),
                TriggerType.TRIGGER_SCREEN_STATE, "1").getFilePath();
        launch();
        MainProfileActivity profile = open("Home", 1);
        click(profile, R.string.lbl_add_task);
        ChooseTaskActivity chooser = follow(ChooseTaskActivity.class);
        tap(chooser, R.id.mylistview_choose_task, i -> i.getFlags() == TaskType.TASK_MISC_COPYINTO_CLIPBOARD.id);
        // After a cancelled Pro screen the chooser stays open for another pick.
        answer(chooser, proEdition());
        assertFalse(chooser.isFinishing());
        tap(chooser, R.id.mylistview_choose_task, i -> i.getFlags() == TaskType.TASK_CONFIG_OPEN_SETTINGS.id);
        ChooseTaskSettingsActivity settings = follow(ChooseTaskSettingsActivity.class);
        // Taps the first settings row, which opens the Pro screen in this edition.
        tap(settings, R.id.mylistview_choose_task, i -> true);
        answer(settings, proEdition());
        assertFalse(settings.isFinishing());
        // Editing a stored Pro task opens the Pro screen instead of its editor.
        rowAction(profile, R.id.mylistview_section1, reload(file).getTasks().get(0).getItemHash(), "taskDialog", R.id.dialog_edit_button);
        answer(profile, proEdition());
        // Switches to the trigger page before adding a trigger.
        page(profile, 0);
        click(profile, R.string.lbl_add_trigger);
        ChooseTriggerActivity triggers = follow(ChooseTriggerActivity.class);
        tap(triggers, R.id.mylistview_choose_task, i -> i.getFlags() == TriggerType.TRIGGER_SCREEN_STATE.typeValue);
        answer(triggers, proEdition());
        rowAction(profile, R.id.mylistview_section0, reload(file).getTriggers().get(0).getItemHash(), "recordDialog", R.id.dialog_edit_button);
        answer(profile, proEdition());
        // The stored profile is unchanged: one task with its value and one trigger.
        assertEquals("pro", task(reload(file), 0));
        assertEquals(1, reload(file).getTaskCount());
        assertEquals(1, reload(file).getTriggerCount());
    }

    @Test
    public void timeTriggerIsScheduledWhenAddedAndCancelledWithItsProfile() {
        saved("Home", true);
        launch();
        MainProfileActivity profile = open("Home", 0);
        click(profile, R.string.lbl_add_trigger);
        ChooseTriggerActivity chooser = follow(ChooseTriggerActivity.class);
        tap(chooser, R.id.mylistview_choose_task, i -> i.getFlags() == TriggerType.TRIGGER_ALARM_SET.typeValue);
        TriggerAlarmSetActivity editor = follow(TriggerAlarmSetActivity.class);
        TimePicker time = editor.findViewById(R.id.myTimePicker);
        // 7:05 is stored unpadded, as "7:5".
        time.setCurrentHour(7);
        time.setCurrentMinute(5);
        ((CompoundButton) editor.findViewById(R.id.toggleButton0)).setChecked(true);
        click(editor, R.string.valid_button);
        answer(chooser, editor);
        answer(profile, chooser);
        String hash = profile.getProfile().getTriggers().get(0).getItemHash();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(profile);
        // The schedule is kept in default preferences under "ALARM-ID:" and the trigger's hash.
        assertEquals("7:5", prefs.getString("ALARM-ID:" + hash, null));
        AlarmManager alarms = (AlarmManager) profile.getSystemService(Context.ALARM_SERVICE);
        // Adding the trigger schedules exactly one alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        menu(profile, R.id.my_awesome_toolbar, R.id.action_delete_profile);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting the profile removes the preference entry and cancels the alarm.
        assertNull(prefs.getString("ALARM-ID:" + hash, null));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void importAndExportRefuseWhatTheyCannotUse() throws Exception {
        File file = new File(Jobs.app().getCacheDir(), "notes.json");
        try (FileWriter out = new FileWriter(file)) {
            // Plain text that the import cannot read as a profile.
            out.write("not a profile");
        }
        saved("Home", true);
        launch();
        drawer(3);
        ImportAutomationProfileActivity screen = follow(ImportAutomationProfileActivity.class);
        pick(screen, R.string.lbl_browse, file.getPath());
        // The report shows only the incorrect-file message.
        assertEquals(main.getString(R.string.import_profile_report_file_incorrect),
                ((TextView) screen.findViewById(R.id.myReport)).getText().toString());
        click(screen, R.string.valid_button);
        // Confirming a rejected file leaves the screen open.
        assertFalse(screen.isFinishing());
        // No profile was added.
        assertEquals(1, AutomationProfiles.getAutomationProfiles().size());
        drawer(4);
        tap(main, R.id.listview_automation_profiles, i -> "Home".equals(i.getTitle()));
        ExportAutomationProfileActivity export = follow(ExportAutomationProfileActivity.class);
        // A folder that does not exist is refused; the export screen stays open.
        pick(export, R.string.lbl_select_folder, new File(Jobs.app().getCacheDir(), "missing").getPath());
        click(export, R.string.valid_button);
        assertFalse(export.isFinishing());
    }
}
