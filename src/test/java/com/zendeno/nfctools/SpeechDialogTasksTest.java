/*
 * Each test builds a task through its editor activity, checks the stored "itemTask" string,
 * reopens the editor with that result to confirm it restores the same string, then runs the result
 * through Jobs.runResults and inspects the effect. Effects are read from Robolectric shadows: the
 * text-to-speech engine, the started activities, the posted notifications and the clipboard. setUp
 * fixes a user variable N=7, so every {VAR_N} expands to a known number, and placeholders are
 * checked as kept in the stored value but expanded at run time.
 */
package com.zendeno.nfctools;

import static com.zendeno.droidautomation.Jobs.app;
import static com.zendeno.droidautomation.Jobs.clipboard;
import static com.zendeno.droidautomation.Jobs.open;
import static com.zendeno.droidautomation.Jobs.reopen;
import static com.zendeno.droidautomation.Jobs.runResults;
import static com.zendeno.droidautomation.Jobs.type;
import static com.zendeno.droidautomation.Jobs.validate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.tasks.DialogActivity;
import com.zendeno.libs.core.CoreSettings;

import com.zendeno.libs.commons.TaskCatalog;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

/** Speech, dialogs, notifications and clipboard: editor, stored value, run. */
@RunWith(RobolectricTestRunner.class)
public class SpeechDialogTasksTest {

    @Before
    public void setUp() {
        // The settings singleton outlives a test's application: point it at this one's preferences
        CoreSettings.getInstance().getLastExecuteTime(app());
        // Every {VAR_N} expansion asserted below relies on this value of 7.
        CoreSettings.getInstance().setUserVariable("N", "7");
        // Every test starts from the same stored value for this notification preference.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_notifications_config", "0").commit();
    }

    /**
     * Types text into the editor's single text field and returns the result intent; its "itemTask"
     * extra is the stored task value.
     */
    private static Intent editText(Class<? extends Activity> editor, String text) {
        Activity activity = open(editor);
        type(activity, R.id.myText, text);
        return validate(activity);
    }

    /**
     * Same as editText, for editors with a title field and a text field.
     */
    private static Intent editTitleText(Class<? extends Activity> editor, String title, String text) {
        Activity activity = open(editor);
        type(activity, R.id.myTitle, title);
        type(activity, R.id.myText, text);
        return validate(activity);
    }

    /**
     * The editor must keep its screen open rather than return RESULT_OK when its input is empty or
     * rejected.
     */
    private static void refused(Activity editor) {
        Jobs.click(editor, R.string.valid_button);
        assertNotEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /** Lets the engine report ready, as it does once it has started, and returns what it said. */
    private static String spoken() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Speech is read only after the init callback reports SUCCESS, so text spoken once the
        // engine is ready is captured.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts.getLastSpokenText();
    }

    private static Intent nextStarted() {
        // Pops the next intent the application started, in start order.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static List<Notification> notifications() {
        // Lists every notification posted through the shadowed NotificationManager.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void speakTextSaysItWithVariables() {
        Intent result = editText(TaskTTSActivity.class, "hi {VAR_N} {BRAND}");
        // The stored value keeps placeholders unexpanded; expansion happens only when the task
        // runs.
        assertEquals("hi {VAR_N} {BRAND}", result.getStringExtra("itemTask"));
        assertEquals(result.getStringExtra("itemTask"), validate(reopen(TaskTTSActivity.class, result)).getStringExtra("itemTask"));
        runResults(result);
        // {VAR_N} becomes 7 from setUp and {BRAND} becomes Build.BRAND, so the engine says "hi 7 "
        // followed by the brand.
        assertEquals("hi 7 " + Build.BRAND, spoken());
        // An empty text is refused.
        refused(open(TaskTTSActivity.class));
    }

    @Test
    public void speakTimeSaysTheHourInTheChosenLanguage() {
        // Spinner position 1 is stored as "1" and yields the French sentence the pattern below
        // expects.
        SpeakTimeActivity editor = open(SpeakTimeActivity.class);
        ((Spinner) editor.findViewById(R.id.state_spinner)).setSelection(1);
        Intent result = validate(editor);
        assertEquals("1", result.getStringExtra("itemTask"));
        assertEquals("1", validate(reopen(SpeakTimeActivity.class, result)).getStringExtra("itemTask"));
        runResults(result);
        String said = spoken();
        // The hour and minute come from the real clock, so only their digits are matched.
        assertTrue(said, said.matches("Il est \\d+ heures et \\d+ minutes"));
    }

    @Test
    public void dialogShowsTitleAndMessage() {
        Intent result = editTitleText(DialogTaskActivity.class, "T {VAR_N}", "M");
        // The stored form is "[title]text", with the title's placeholder left unexpanded.
        assertEquals("[T {VAR_N}]M", result.getStringExtra("itemTask"));
        runResults(result);
        Intent dialog = nextStarted();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The title is expanded by the time DialogActivity is started and travels in the
        // "DialogTitle" extra.
        assertEquals("T 7", dialog.getStringExtra("DialogTitle"));
        // setup() takes the activity through its start, which is when it shows the alert.
        Robolectric.buildActivity(DialogActivity.class, dialog).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("M", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void titleTextEditorIsRestoredAndRefusesBadInput() {
        Intent result = editTitleText(TaskNotificationAlertActivity.class, "", "only text");
        // An empty title is allowed and stored as "[]".
        assertEquals("[]only text", result.getStringExtra("itemTask"));
        Activity again = reopen(TaskNotificationAlertActivity.class, result);
        assertEquals(result.getStringExtra("itemTask"), validate(again).getStringExtra("itemTask"));
        // With nothing typed, the dialog editor refuses.
        refused(open(DialogTaskActivity.class));
        // A "]" in the title would end the bracketed title early in the stored "[title]text" form,
        // so the editor refuses it.
        Activity bracket = open(WearNotificationTaskActivity.class);
        type(bracket, R.id.myTitle, "a]b");
        type(bracket, R.id.myText, "x");
        refused(bracket);
    }

    @Test
    public void rollDiceShowsOneLinePerDie() {
        // Three dice of four faces are stored as "3d4".
        RollDiceTaskActivity editor = open(RollDiceTaskActivity.class);
        ((NumberPicker) editor.findViewById(R.id.numberPickerDice)).setValue(3);
        ((NumberPicker) editor.findViewById(R.id.numberPickerFaces)).setValue(4);
        Intent result = validate(editor);
        assertEquals("3d4", result.getStringExtra("itemTask"));
        assertEquals("3d4", validate(reopen(RollDiceTaskActivity.class, result)).getStringExtra("itemTask"));
        runResults(result);
        // The roll is shown as a dialog message, one line per die.
        String rolls = nextStarted().getStringExtra("DialogMessage");
        String[] lines = rolls.split("\n");
        assertEquals(rolls, 3, lines.length);
        for (String line : lines) {
            // Each line ends in " : " followed by a face from 1 to 4.
            assertTrue(rolls, line.matches(".*\\d : [1-4]"));
        }
    }

    @Test
    public void notificationAlertPostsTitleAndText() {
        runResults(editTitleText(TaskNotificationAlertActivity.class, "Hello {VAR_N}", "body"));
        Notification posted = notifications().get(0);
        // The title is expanded before posting: "Hello {VAR_N}" becomes "Hello 7".
        assertEquals("Hello 7", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("body", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void wearNotificationCarriesAWatchBackground() {
        runResults(editTitleText(WearNotificationTaskActivity.class, "W", "for the watch"));
        Notification posted = notifications().get(0);
        assertEquals("for the watch", posted.extras.getString(Notification.EXTRA_TEXT));
        // The wear variant differs from the plain alert by carrying a background image for the
        // watch.
        assertNotNull(new NotificationCompat.WearableExtender(posted).getBackground());
    }

    @Test
    public void clipboardGetsTheExpandedText() {
        Intent result = editText(ClipboardTaskActivity.class, "c {VAR_N}");
        runResults(result);
        // The clipboard task expands {VAR_N} before copying.
        assertEquals("c 7", clipboard());
        refused(open(ClipboardTaskActivity.class));
    }

    @Test
    public void chooserOpensTheEditorOrInTheFreeEditionTheProScreen() {
        // With AppConfig inactive, each pro-only task maps to ProEditionActivity instead of its
        // editor.
        AppConfig.getInstance().setActive(false);
        // Each row holds the task type, its editor activity, and whether the task is pro-only.
        Object[][] table = {
                {TaskType.TASK_SPEAK_TTS, TaskTTSActivity.class, false},
                {TaskType.TASK_MISC_SPEAK_TIME, SpeakTimeActivity.class, true},
                {TaskType.TASK_DIALOG, DialogTaskActivity.class, true},
                {TaskType.TASK_ROLL_DICE, RollDiceTaskActivity.class, true},
                {TaskType.TASK_MISC_NOTIFICATION_ALERT, TaskNotificationAlertActivity.class, true},
                {TaskType.TASK_MISC_WEAR_NOTIFICATION, WearNotificationTaskActivity.class, true},
                {TaskType.TASK_MISC_COPYINTO_CLIPBOARD, ClipboardTaskActivity.class, true}
        };
        for (Object[] row : table) {
            boolean pro = (Boolean) row[2];
            assertEquals(row[0].toString(), pro ? ProEditionActivity.class : row[1], TaskCatalog.getActivityClass((TaskType) row[0]));
            assertEquals(row[0].toString(), pro, TaskCatalog.isProOnly((TaskType) row[0]));
            // Every editor must resolve through the package manager, pro-only ones too, so the Pro
            // screen is the only thing that hides them.
            assertNotNull(app().getPackageManager().resolveActivity(new Intent(app(), (Class<?>) row[1]), 0));
        }
    }
}
