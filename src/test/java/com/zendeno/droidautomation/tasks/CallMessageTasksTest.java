/*
 * Tests the call, message and telephony tasks from their editors to their runs. Most tests
 * validate an editor, run the result with report, and check the intent or broadcast the app sent
 * through the shadowed application. The phone call, send SMS and call log tasks are gated. A
 * stored preference, a consent dialog or a confirmation dialog must be passed before they act, and
 * the tests check both sides of each gate. Tasks placed inside a false condition block are checked
 * to report their ignored text and do nothing.
 */
package com.zendeno.droidautomation.tasks;

import static com.zendeno.droidautomation.Jobs.app;
import static com.zendeno.droidautomation.tasks.TaskJobs.report;
import static com.zendeno.droidautomation.tasks.TaskJobs.revalidate;
import static com.zendeno.droidautomation.tasks.TaskJobs.spinner;
import static com.zendeno.droidautomation.tasks.TaskJobs.typed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import com.zendeno.libs.core.CoreSettings;
import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.filelist.ListItem;
import com.zendeno.libs.commons.TaskCatalog;
import com.zendeno.nfctools.CallLogTaskActivity;
import com.zendeno.nfctools.ChooseTaskActivity;
import com.zendeno.nfctools.TaskMailActivity;
import com.zendeno.nfctools.TaskPhoneCallActivity;
import com.zendeno.nfctools.TaskSMSActivity;
import com.zendeno.nfctools.TaskSecretCodeActivity;
import com.zendeno.nfctools.TaskSendSMSActivity;
import com.zendeno.nfctools.TaskSpeakerStateActivity;
import com.zendeno.nfctools.TaskTelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Calls, messages and telephony tasks, from their editors to the run. */
@RunWith(RobolectricTestRunner.class)
public class CallMessageTasksTest {

    @Before
    public void setUp() throws Exception {
        TaskJobs.prepare();
    }

    @Test
    public void phoneCallIsPlacedOnlyWhenTheSettingAllowsIt() {
        Intent result = typed(TaskPhoneCallActivity.class, R.id.myText, "0612345678");
        assertEquals("0612345678", result.getStringExtra("itemTask"));
        // With the allow preference unset, the run reports the ignored text and starts no
        // activity.
        assertEquals(app().getString(R.string.exe_task_phone_call_ignored), report(result));
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        // commit writes synchronously, so the very next report already sees the permission.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("key_allow_sms_email_call_config", true).commit();
        assertEquals(app().getString(R.string.exe_task_phone_call), report(result));
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0612345678", call.getDataString());
        // A call in a skipped branch is not placed
        assertEquals(app().getString(R.string.exe_task_phone_call_ignored), TaskJobs.text(Jobs.run(
                TaskType.TASK_COND_IS_VAR_EQUAL, "a|b|1", TaskType.TASK_MISC_PHONE_CALL, "1", TaskType.TASK_COND_END, "1")));
        // The skipped call started no activity either.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        // The phone number shape: edit mode and refusal
        assertEquals("0612345678", revalidate(TaskPhoneCallActivity.class, result).getStringExtra("itemTask"));
        // An empty editor refuses to validate.
        TaskJobs.refused(Jobs.open(TaskPhoneCallActivity.class));
    }

    @Test
    public void dialOpensTheDialer() {
        assertEquals(app().getString(R.string.exe_task_dial), report(typed(TaskTelActivity.class, R.id.myText, "123")));
        // Dialing needs no preference and uses ACTION_DIAL with a tel: URI, unlike the call task's
        // ACTION_CALL.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123", dial.getDataString());
    }

    @Test
    public void smsOpensTheMessagingApp() {
        Activity editor = Jobs.open(TaskSMSActivity.class);
        Jobs.type(editor, R.id.myText, "+33 6");
        Jobs.type(editor, R.id.myMessage, "Hi & bye");
        Intent result = Jobs.validate(editor);
        assertEquals(app().getString(R.string.exe_task_sms), report(result));
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Number and body are each Uri.encode'd. The space in "+33 6" and the & in "Hi & bye" are
        // escaped, so the & cannot split the query.
        assertEquals("sms:" + android.net.Uri.encode("+33 6") + "?body=" + android.net.Uri.encode("Hi & bye"), sms.getDataString());
        assertEquals(result.getStringExtra("itemTask"), revalidate(TaskSMSActivity.class, result).getStringExtra("itemTask"));
    }

    @Test
    public void sendSmsAsksOnceThenSends() {
        Activity editor = Jobs.open(TaskSendSMSActivity.class);
        Jobs.type(editor, R.id.myText, "5554");
        // A number alone is refused; the message is required too.
        TaskJobs.refused(editor);
        Jobs.type(editor, R.id.myMessage, "Hello");
        Intent result = Jobs.validate(editor);
        // Stored form is the sms: URI with the body as a query parameter.
        assertEquals("sms:5554?body=Hello", result.getStringExtra("itemTask"));

        // First run: the consent dialog parks the rest of the list; yes stores the consent, sends
        // and resumes it
        LaunchActivity run = Jobs.runResults(result, copy("after"));
        // The clipboard is still empty, which proves the copy task queued after the send has not
        // run while the dialog is open.
        assertEquals(null, Jobs.clipboard());
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Yes stores the consent in CoreSettings, which is why later runs skip the dialog.
        assertTrue(CoreSettings.getInstance().isSmsMappingEnabled());
        assertEquals("after", Jobs.clipboard());
        assertTrue(run.isFinishing());
        // Robolectric has no SMS service: sending takes the runner's error path
        assertEquals(app().getString(R.string.error), ShadowToast.getTextOfLatestToast());

        // Later runs send at once, without asking again
        ShadowToast.reset();
        report(result);
        // The latest dialog is still the first one, so no new dialog was shown.
        assertEquals(consent, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app().getString(R.string.error), ShadowToast.getTextOfLatestToast());

        // One in a skipped branch is not sent
        ShadowToast.reset();
        assertEquals(app().getString(R.string.exe_task_send_sms_ignored), TaskJobs.text(Jobs.run(
                TaskType.TASK_COND_IS_VAR_EQUAL, "a|b|1", TaskType.TASK_MISC_SEND_SMS, "sms:5554?body=Hello", TaskType.TASK_COND_END, "1")));
        // No toast means no send was even attempted.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailOpensTheMailApp() {
        Activity editor = Jobs.open(TaskMailActivity.class);
        TaskJobs.refused(editor);
        Jobs.type(editor, R.id.myAddress, "a@b.c");
        Jobs.type(editor, R.id.myTitle, "Hi there");
        Jobs.type(editor, R.id.myMessage, "Body");
        Intent result = Jobs.validate(editor);
        assertEquals(app().getString(R.string.exe_task_mail), report(result));
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // The space in the subject becomes %20 in the mailto: URI, while the body passes
        // unchanged.
        assertEquals("mailto:a@b.c?subject=Hi%20there&body=Body", mail.getDataString());
        assertEquals(result.getStringExtra("itemTask"), revalidate(TaskMailActivity.class, result).getStringExtra("itemTask"));
    }

    @Test
    public void endCallIsPickedWithoutEditorAndReported() {
        // The task has no editor: the chooser hands it back at once
        ChooseTaskActivity chooser = Jobs.open(ChooseTaskActivity.class);
        // Scans the whole catalog for the item whose flags equal TASK_END_CALL's id and clicks it
        // on the chooser directly.
        for (ListItem item : TaskCatalog.getAllItems()) {
            if (item.getFlags() == TaskType.TASK_END_CALL.id) {
                chooser.onItemClick(item);
            }
        }
        Intent result = shadowOf(chooser).getResultIntent();
        // With no editor, the chooser's result stores "1" as the value.
        assertEquals("1", result.getStringExtra("itemTask"));
        assertEquals(app().getString(R.string.exe_task_end_call), report(result));
    }

    @Test
    public void speakerPhoneSwitches() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Position 1 turns the speakerphone on; position 2 turns it off.
        assertEquals(app().getString(R.string.exe_task_speaker_on), report(spinner(TaskSpeakerStateActivity.class, R.id.state_spinner, 1)));
        assertTrue(audio.isSpeakerphoneOn());
        report(spinner(TaskSpeakerStateActivity.class, R.id.state_spinner, 2));
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void callLogIsClearedAtOnceOrAfterConfirmation() {
        // Position 0 clears at once: exactly one delete, on CallLog.Calls.CONTENT_URI.
        assertEquals("Call log cleared", report(spinner(CallLogTaskActivity.class, R.id.state_spinner, 0)));
        assertEquals(1, shadowOf(app().getContentResolver()).getDeletedUris().size());
        assertEquals(CallLog.Calls.CONTENT_URI, shadowOf(app().getContentResolver()).getDeletedUris().get(0));

        // Position 1 stores "1", which asks for confirmation before the first clear.
        Intent confirm = spinner(CallLogTaskActivity.class, R.id.state_spinner, 1);
        assertEquals("1", confirm.getStringExtra("itemTask"));
        Jobs.runResults(confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click plus looper idle carry out the second delete.
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(app().getContentResolver()).getDeletedUris().size());
        // Confirmed once: later runs clear without asking
        assertEquals("Call log cleared", report(confirm));
        // A third delete happens without any dialog being clicked.
        assertEquals(3, shadowOf(app().getContentResolver()).getDeletedUris().size());
    }

    @Test
    public void secretCodeIsBroadcast() {
        TaskJobs.refused(Jobs.open(TaskSecretCodeActivity.class));
        Intent result = typed(TaskSecretCodeActivity.class, R.id.myText, "4636");
        report(result);
        // Takes the last broadcast, since earlier tests or steps may have sent others.
        Intent broadcast = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("android.provider.Telephony.SECRET_CODE", broadcast.getAction());
        assertEquals("android_secret_code://4636", broadcast.getDataString());
        assertEquals(result.getStringExtra("itemTask"), revalidate(TaskSecretCodeActivity.class, result).getStringExtra("itemTask"));
    }

    private static Intent copy(String text) {
        // Builds a result intent shaped like an editor's, a clipboard copy task carrying text as
        // its itemTask. The send SMS test queues it after the send to see when the rest of the
        // list resumes.
        return new Intent().putExtra("requestType", TaskType.TASK_MISC_COPYINTO_CLIPBOARD.id).putExtra("itemTask", text);
    }
}
