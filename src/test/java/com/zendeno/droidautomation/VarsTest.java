/*
 * Tests the user-variable screens end to end under Robolectric. The first test opens the list from
 * the Settings header, then adds a variable through the form, edits it and deletes it. Each step
 * is checked in the default shared preferences and in the last broadcast the application sent. The
 * form the list launches is built by hand, and its validated intent is handed back to the list's
 * shadow as the activity result. The second test checks that the form stays open and shows an
 * alert for an empty value, an empty name or a name that already exists.
 */
package com.zendeno.droidautomation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.zendeno.droidautomation.preferences.PreferencesTest;
import com.zendeno.libs.core.CoreSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** A user variable added, edited and deleted from Settings, with its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class VarsTest {

    /** Fills the variable form the list started and hands its result back to the list. */
    private static void fillForm(VarsListActivity list, String name, String value) {
        // The same intent starts the editor, so the form sees the list's extras, and is later
        // matched by receiveResult as the answer to the list's request.
        Intent form = shadowOf(list).getNextStartedActivity();
        VarsActivity editor = Robolectric.buildActivity(VarsActivity.class, form).setup().get();
        // A null name means edit mode: the name field must be disabled, so nothing is typed into
        // it.
        if (name != null) {
            Jobs.type(editor, R.id.myName, name);
        } else {
            assertFalse(editor.findViewById(R.id.myName).isEnabled());
        }
        Jobs.type(editor, R.id.myValue, value);
        shadowOf(list).receiveResult(form, Activity.RESULT_OK, Jobs.validate(editor));
    }

    /** Taps the first row, then, after a rotation when one is given, a button of the variable's dialog. */
    private static VarsListActivity tapRowThen(VarsListActivity list, int button, ActivityController<VarsListActivity> rotated) {
        ListView rows = list.findViewById(R.id.mylistview_vars_list);
        // The row view built for position 0 is clicked directly, so its own click listener fires
        // rather than the ListView's item listener.
        rows.getAdapter().getView(0, null, rows).performClick();
        // Idling lets the posted fragment transaction commit, so the dialog can be found by its
        // tag below.
        ShadowLooper.idleMainLooper();
        if (rotated != null) {
            // recreate destroys the activity, so the dialog is looked up in the new instance's
            // fragment manager and the new instance is returned.
            list = rotated.recreate().get();
        }
        DialogFragment dialog = (DialogFragment) list.getFragmentManager().findFragmentByTag("varsDialog");
        dialog.getView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(Jobs.app()).getBroadcastIntents();
        // Throws if nothing was broadcast yet; each assertion reads only the most recent intent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void variableAddedEditedAndDeleted() {
        Intent open = shadowOf(PreferencesTest.tapHeader(R.string.user_variables)).getNextStartedActivity();
        assertEquals("com.zendeno.droidautomation.SELECT_USER_VARIABLE", open.getAction());
        // Resolving through the package manager checks that the manifest maps this action to the
        // list screen.
        assertEquals(VarsListActivity.class.getName(),
                Jobs.app().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // The controller is kept so that the delete step can rotate this same screen.
        ActivityController<VarsListActivity> screen = Robolectric.buildActivity(VarsListActivity.class, open).setup();
        VarsListActivity list = screen.get();

        // Add: the name keeps letters and digits, in upper case.
        Jobs.click(list, R.string.lbl_add_variable);
        fillForm(list, "city", "Paris");
        // The name typed as "city" is stored under "VARSLIST-ID:CITY", so the key is built from
        // the upper-cased name.
        assertEquals("Paris", PreferenceManager.getDefaultSharedPreferences(list).getString("VARSLIST-ID:CITY", null));
        assertEquals("com.zendeno.droidautomation.USERVAR_CHANGED", lastBroadcast().getAction());
        assertEquals("CITY", lastBroadcast().getStringExtra("DroidAutomationUserVarName"));

        // Edit: the name is locked, the value replaced.
        tapRowThen(list, R.id.edit_button, null);
        fillForm(list, null, "Lyon");
        assertEquals("Lyon", PreferenceManager.getDefaultSharedPreferences(list).getString("VARSLIST-ID:CITY", null));
        assertEquals("Lyon", lastBroadcast().getStringExtra("DroidAutomationUserVarValue"));

        // Delete, from the dialog as a rotation left it, after confirmation.
        list = tapRowThen(list, R.id.delete_button, screen);
        // Deletion waits for this confirmation, so nothing is removed before the positive button
        // is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(list).contains("VARSLIST-ID:CITY"));
        assertEquals("com.zendeno.droidautomation.USERVAR_DELETED", lastBroadcast().getAction());
        assertEquals(0, ((ListView) list.findViewById(R.id.mylistview_vars_list)).getCount());
    }

    @Test
    public void emptyOrDuplicateVariableIsRefused() {
        // The variable is seeded directly in the settings, so the third form has an existing name
        // to collide with.
        CoreSettings.getInstance().setUserVariable("CITY", "Paris");
        // The three forms are an empty value, an empty name, and a name already taken.
        for (String[] form : new String[][]{{"TOWN", ""}, {"", "x"}, {"CITY", "Rome"}}) {
            VarsActivity editor = Jobs.open(VarsActivity.class);
            Jobs.type(editor, R.id.myName, form[0]);
            Jobs.type(editor, R.id.myValue, form[1]);
            Jobs.click(editor, R.string.valid_button);
            // A refused form neither finishes nor returns; the alert explains why.
            assertFalse(editor.isFinishing());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        // The duplicate attempt must not overwrite the stored value.
        assertEquals("Paris", CoreSettings.getInstance().getUserVariable("CITY").get("VALUE"));
    }
}
