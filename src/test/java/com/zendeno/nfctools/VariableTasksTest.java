/*
 * Exercises the variable tasks, the question dialogs that write variables, and placeholder
 * expansion. Each editor is filled, validated and reopened, then its result is run through Jobs;
 * the tests read the variables straight from default shared preferences. Picker screens opened for
 * a result are started by hand through answer, which builds the screen, taps a row with pick and
 * delivers the result back to the waiting editor. The input dialogs park the task list, so a
 * clipboard task that follows them only runs after the dialog is answered and the main looper is
 * idled.
 */
package com.zendeno.nfctools;

import static com.zendeno.droidautomation.Jobs.app;
import static com.zendeno.droidautomation.Jobs.clipboard;
import static com.zendeno.droidautomation.Jobs.open;
import static com.zendeno.droidautomation.Jobs.reopen;
import static com.zendeno.droidautomation.Jobs.run;
import static com.zendeno.droidautomation.Jobs.runResults;
import static com.zendeno.droidautomation.Jobs.type;
import static com.zendeno.droidautomation.Jobs.validate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.VarsListActivity;
import com.zendeno.filelist.ListItem;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.permission.mapping.TaskType;

import com.zendeno.libs.commons.TaskCatalog;
import com.zendeno.libs.core.AppConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Variables and input: the variable editors, the pickers and the placeholders. */
@RunWith(RobolectricTestRunner.class)
public class VariableTasksTest {

    @Before
    public void setUp() {
        // The settings singleton outlives a test's application: point it at this one's preferences
        CoreSettings.getInstance().getLastExecuteTime(app());
        // The placeholder and deletion tests expect N to exist with the value 7.
        CoreSettings.getInstance().setUserVariable("N", "7");
        // Every test starts from the same stored value for this notification preference.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_notifications_config", "0").commit();
    }

    private static String var(String name) {
        // Variables are stored under "VARSLIST-ID:" plus the uppercase name; an absent variable
        // gives null.
        return PreferenceManager.getDefaultSharedPreferences(app()).getString("VARSLIST-ID:" + name, null);
    }

    /**
     * The editor must not return RESULT_OK when its input is empty or rejected.
     */
    private static void refused(Activity editor) {
        Jobs.click(editor, R.string.valid_button);
        assertNotEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    private static void sameAfterReopen(Class<? extends Activity> editor, Intent result) {
        // Reopening the editor with its own result and validating again must give back the same
        // stored string.
        assertEquals(result.getStringExtra("itemTask"), validate(reopen(editor, result)).getStringExtra("itemTask"));
    }

    /** Picks the row showing this title in a list screen, as a tap on it does. */
    private static void pick(Activity list, int listId, String title) {
        // Scans the adapter in order and calls the activity's own click handler on the first row
        // whose title matches, so the screen sets its result just as a tap would.
        ListView view = list.findViewById(listId);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            ListItem item = (ListItem) view.getAdapter().getItem(i);
            if (title.equals(item.getTitle())) {
                ((com.zendeno.filelist.ItemListener) list).onItemClick(item);
                return;
            }
        }
        // The named row must exist; a missing row fails the test.
        throw new AssertionError("no row " + title);
    }

    /** Starts the screen the editor asked for, as Android would, and hands its answer back. */
    private static Intent answer(Activity editor, Class<? extends Activity> screen, int listId, String title) {
        // Takes the intent the editor launched for a result and starts the picker with a copy
        // aimed explicitly at the given screen class.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(screen, new Intent(request).setClass(app(), screen)).setup().get();
        pick(picker, listId, title);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result intent back to the editor as though Android returned it;
        // the original request is returned so callers can check what it resolves to.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return request;
    }

    @Test
    public void editVariableStoresTheExpandedValueAndTellsTheTriggers() {
        TaskEditVarActivity editor = open(TaskEditVarActivity.class);
        type(editor, R.id.myVar, "city");
        type(editor, R.id.myValue, "{BRAND}-{VAR_N}");
        Intent result = validate(editor);
        // The variable name is uppercased and stored as "[{VAR_CITY}]", and the value keeps its
        // placeholders unexpanded.
        assertEquals("[{VAR_CITY}]{BRAND}-{VAR_N}", result.getStringExtra("itemTask"));
        sameAfterReopen(TaskEditVarActivity.class, result);
        runResults(result);
        // At run time the value is expanded: {BRAND} becomes Build.BRAND and {VAR_N} becomes 7.
        assertEquals(Build.BRAND + "-7", var("CITY"));
        // The last broadcast sent announces which variable changed.
        Intent changed = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("com.zendeno.droidautomation.USERVAR_CHANGED", changed.getAction());
        assertEquals("CITY", changed.getStringExtra("DroidAutomationUserVarName"));

        refused(open(TaskEditVarActivity.class));
        // "[CITY]" lacks the {VAR_...} wrapper that the editor writes, so the run shows an error
        // toast and leaves CITY unchanged.
        run(TaskType.TASK_MISC_EDITVAR, "[CITY]x");
        assertEquals(Build.BRAND + "-7", var("CITY"));
        assertEquals(app().getString(R.string.exe_task_editvar_err_var_bad_format), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteVariablePickedFromTheVariablesList() {
        TaskDelVarActivity editor = open(TaskDelVarActivity.class);
        // The button handler does not need a view here, so null is passed.
        editor.onSelectVarsButtonClick1(null);
        Intent request = answer(editor, VarsListActivity.class, R.id.mylistview_vars_list, "N");
        // The editor's request resolves to the variables list screen.
        assertEquals(VarsListActivity.class.getName(), app().getPackageManager().resolveActivity(request, 0).activityInfo.name);
        Intent result = validate(editor);
        assertEquals("N", result.getStringExtra("itemTask"));
        sameAfterReopen(TaskDelVarActivity.class, result);
        runResults(result);
        assertNull(var("N"));
        refused(open(TaskDelVarActivity.class));
    }

    @Test
    public void inputFieldParksTheListUntilTheAnswer() {
        InputFieldTaskActivity editor = open(InputFieldTaskActivity.class);
        type(editor, R.id.myQuestion, "Name?");
        type(editor, R.id.myVar, "ans");
        Intent result = validate(editor);
        // The stored form is the question, "||", then the uppercased variable name.
        assertEquals("Name?||ANS", result.getStringExtra("itemTask"));
        sameAfterReopen(InputFieldTaskActivity.class, result);

        Activity clip = open(ClipboardTaskActivity.class);
        type(clip, R.id.myText, "got {VAR_ANS}");
        // The clipboard task runs only after the input is answered, so the clipboard is still
        // empty.
        runResults(result, validate(clip));
        assertNull(clipboard());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Name?", shadowOf(dialog).getTitle().toString());
        // The answer field is found by searching the dialog's content views.
        EditText answer = findEditText((ViewGroup) dialog.findViewById(android.R.id.content));
        answer.setText("Bob");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the parked tasks run after OK has stored the answer.
        ShadowLooper.idleMainLooper();
        assertEquals("Bob", var("ANS"));
        assertEquals("got Bob", clipboard());

        InputFieldTaskActivity bad = open(InputFieldTaskActivity.class);
        // "|" in the question would clash with the "||" separator of the stored form, so the
        // editor refuses it.
        type(bad, R.id.myQuestion, "a|b");
        type(bad, R.id.myVar, "X");
        refused(bad);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) {
                return (EditText) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void multipleInputStoresTheChosenAnswer() {
        MultipleInputActivity editor = open(MultipleInputActivity.class);
        type(editor, R.id.myQuestion, "Pick");
        type(editor, R.id.myVar, "c");
        // Two calls add two empty answer rows, which the loop below fills in order.
        editor.onAddParamsButtonClick(null);
        editor.onAddParamsButtonClick(null);
        ViewGroup rows = editor.findViewById(R.id.myAnswers);
        String[][] answers = {{"One", "1"}, {"Two=2", "a;b|c"}};
        for (int i = 0; i < answers.length; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.myName)).setText(answers[i][0]);
            ((EditText) rows.getChildAt(i).findViewById(R.id.myValue)).setText(answers[i][1]);
        }
        Intent result = validate(editor);
        // Pairs are written as name=value; with '=', ';' and '|' percent-encoded inside them, so
        // "Two=2" becomes "Two%3D2" and "a;b|c" becomes "a%3Bb%7Cc".
        assertEquals("Pick|C|One=1;Two%3D2=a%3Bb%7Cc;", result.getStringExtra("itemTask"));
        sameAfterReopen(MultipleInputActivity.class, result);

        Activity clip = open(ClipboardTaskActivity.class);
        type(clip, R.id.myText, "chose {VAR_C}");
        runResults(result, validate(clip));
        assertNull(clipboard());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the decoded name, not the encoded form.
        assertEquals("Two=2", dialog.getListView().getAdapter().getItem(1).toString());
        shadowOf(dialog).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        // The decoded value of the chosen row is what gets stored.
        assertEquals("a;b|c", var("C"));
        assertEquals("chose a;b|c", clipboard());

        // An editor with no answer rows is refused.
        MultipleInputActivity none = open(MultipleInputActivity.class);
        type(none, R.id.myQuestion, "Pick");
        type(none, R.id.myVar, "c");
        refused(none);
    }

    @Test
    public void chooseVarsInsertsTheTokenAtTheCursor() {
        ClipboardTaskActivity editor = open(ClipboardTaskActivity.class);
        EditText text = editor.findViewById(R.id.myText);
        text.setText("ab");
        // Putting the cursor between "a" and "b" is where the chosen token goes.
        text.setSelection(1);
        editor.onSelectVarsButtonClick1(null);
        answer(editor, ChooseVarsActivity.class, R.id.mylistview_choose, "{VAR_N}");
        assertEquals("a{VAR_N}b", text.getText().toString());
        editor.onSelectVarsButtonClick1(null);
        // The second token lands right after the first, which shows the cursor moves past each
        // inserted token.
        answer(editor, ChooseVarsActivity.class, R.id.mylistview_choose, "{SDK}");
        Intent result = validate(editor);
        assertEquals("a{VAR_N}{SDK}b", result.getStringExtra("itemTask"));
        sameAfterReopen(ClipboardTaskActivity.class, result);
        runResults(result);
        // {VAR_N} becomes 7 and {SDK} becomes Build.VERSION.SDK_INT.
        assertEquals("a7" + Build.VERSION.SDK_INT + "b", clipboard());
    }

    @Test
    public void placeholdersExpandDeviceTokensThenUserVariables() {
        // A's value itself contains a user variable and a device token.
        CoreSettings.getInstance().setUserVariable("A", "{VAR_N}{BRAND}");
        run(TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "{DEVICE}|{VAR_A}|{VAR_NONE}|{TAGID}");
        // {DEVICE} becomes Build.MODEL; A's value gets its {VAR_N} expanded but its {BRAND} stays
        // literal, because device tokens are replaced before user variables; an unknown variable
        // is left as written; and, with no tag read here, {TAGID} becomes UNKNOWN.
        assertEquals(Build.MODEL + "|7{BRAND}|{VAR_NONE}|UNKNOWN", clipboard());
        CoreSettings.getInstance().removeUserVariable("N");
        run(TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "{VAR_N}");
        // Once removed, a variable is no longer expanded.
        assertEquals("{VAR_N}", clipboard());
    }

    @Test
    public void chooserOpensTheEditorOrInTheFreeEditionTheProScreen() {
        // With AppConfig inactive, pro-only tasks map to ProEditionActivity; each row holds the
        // task type, its editor, and whether it is pro-only.
        AppConfig.getInstance().setActive(false);
        Object[][] table = {
                {TaskType.TASK_MISC_EDITVAR, TaskEditVarActivity.class, false},
                {TaskType.TASK_MISC_DELVAR, TaskDelVarActivity.class, false},
                {TaskType.TASK_MISC_INPUT_FIELD, InputFieldTaskActivity.class, true},
                {TaskType.TASK_MISC_MULTIPLE_INPUT_TO_VAR, MultipleInputActivity.class, true}
        };
        for (Object[] row : table) {
            boolean pro = (Boolean) row[2];
            assertEquals(row[0].toString(), pro ? ProEditionActivity.class : row[1], TaskCatalog.getActivityClass((TaskType) row[0]));
            assertEquals(row[0].toString(), pro, TaskCatalog.isProOnly((TaskType) row[0]));
            // Every editor must still be declared and resolvable, whether or not it is pro-only.
            assertNotNull(app().getPackageManager().resolveActivity(new Intent(app(), (Class<?>) row[1]), 0));
        }
    }
}
