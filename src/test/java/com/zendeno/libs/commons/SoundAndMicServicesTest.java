/*
 * Exercises the file picker and the foreground services that the sound and microphone tasks start.
 * A test fills an editor, walks the WDFileManagerActivity picker folder by folder with pick and
 * runs the validated task. It then builds the requested service with startService and inspects its
 * MediaPlayer or MediaRecorder through reflection. Stopping is checked two ways: through the Stop
 * action on the foreground notification and through the stop task. The @Before step prepares
 * external storage, grants storage and microphone access and makes the picker's AsyncTask run
 * inline; the last test denies storage to reach the rationale dialog.
 */
package com.zendeno.libs.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.filelist.ListItem;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.StartMicRecActivity;
import com.zendeno.nfctools.TaskPlaySoundActivity;
import com.zendeno.wdfilemanager.WDFileManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/** The file picker, and the sound and microphone services the tasks start. */
@RunWith(RobolectricTestRunner.class)
public class SoundAndMicServicesTest {

    /**
     * The external storage root; test files are created under it so that the picker lists them.
     */
    private File storage;

    @Before
    public void storage() {
        storage = Environment.getExternalStorageDirectory();
        // Makes sure the root exists before files and folders are created under it.
        storage.mkdirs();
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The picker lists the folder in an AsyncTask: run it on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Taps the editor's browse button, then the picker rows with these names (folders, then the choice), then Select. */
    private static void pick(Activity editor, String... names) {
        // The browse button only records a started activity, so each picker level is then built by
        // hand from the intent that the level above it started.
        Jobs.click(editor, R.string.lbl_browse);
        // Slot 0 belongs to the editor and slots 1 to n to the folder levels, so opened[k] is the
        // intent that level k started; with the names Music and song.mp3 there are three slots of
        // each.
        Intent[] opened = new Intent[names.length + 1];
        Activity[] levels = new Activity[names.length + 1];
        levels[0] = editor;
        opened[0] = shadowOf(editor).getNextStartedActivity();
        // Resolving through the package manager checks that the started intent reaches
        // WDFileManagerActivity, however that intent addresses it.
        assertEquals(WDFileManagerActivity.class.getName(),
                Jobs.app().getPackageManager().resolveActivity(opened[0], 0).activityInfo.name);
        for (int level = 1; level <= names.length; level++) {
            levels[level] = Robolectric.buildActivity(WDFileManagerActivity.class, new Intent(opened[level - 1])).setup().get();
            // Lets the listing's posted results arrive before the rows are read.
            ShadowLooper.idleMainLooper();
            ListView rows = levels[level].findViewById(R.id.mylistview_choose);
            for (int i = 0; i < rows.getCount(); i++) {
                if (names[level - 1].equals(((ListItem) rows.getItemAtPosition(i)).getTitle())) {
                    // getView builds the row view so that its own click listener runs, as a real
                    // tap would.
                    rows.getAdapter().getView(i, null, rows).performClick();
                }
            }
            ShadowLooper.idleMainLooper();
            opened[level] = shadowOf(levels[level]).getNextStartedActivity();
        }
        // The Select button in the dialog tagged actionDialog on the deepest level sets that
        // activity's result.
        DialogFragment dialog = (DialogFragment) levels[names.length].getFragmentManager().findFragmentByTag("actionDialog");
        dialog.getView().findViewById(R.id.dialog_select_button).performClick();
        // The choice travels down through every folder level to the editor.
        for (int level = names.length; level > 0; level--) {
            // Working deepest first, each parent receives its child's result paired with the
            // intent that launched the child, so a level already has its result when its own
            // result is read.
            shadowOf(levels[level - 1]).receiveResult(opened[level - 1], shadowOf(levels[level]).getResultCode(),
                    shadowOf(levels[level]).getResultIntent());
        }
    }

    /** Starts the service the runner asked for, as Android would. */
    private static <T extends Service> ServiceController<T> startService(Class<T> type) {
        // Takes the oldest recorded start, so it must be the one the last run asked for.
        Intent started = shadowOf(Jobs.app()).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The runner stops an earlier instance first; forget that stop.
        while (shadowOf(Jobs.app()).getNextStoppedService() != null) {
        }
        // create followed by startCommand(0, 1) mirrors the system delivering the start intent
        // with no flags and start id 1.
        return Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    /** Taps the Stop action of the service's foreground notification. */
    private static void tapStop(Service service, int notificationId) throws Exception {
        // Checking the id ensures the notification whose action is fired is this service's own
        // foreground notification.
        assertEquals(notificationId, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // actions[0] is the Stop action; idling delivers its PendingIntent to the service.
        notification.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /**
     * getDeclaredField searches only the object's own class, so the named field must be declared
     * there and not in a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void soundPickedPlayedAndStoppedFromItsNotification() throws Exception {
        File song = new File(storage, "Music/song.mp3");
        song.getParentFile().mkdirs();
        assertTrue(song.createNewFile());
        // Registers a 60000 ms duration with no preparation delay for that path, so the shadow
        // MediaPlayer accepts it as a playable source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        TaskPlaySoundActivity editor = Jobs.open(TaskPlaySoundActivity.class);
        pick(editor, "Music", "song.mp3");
        // validate returns the task intent, and running it asks for the sound service.
        Jobs.runResults(Jobs.validate(editor));

        ServiceController<WDSoundPlayService> service = startService(WDSoundPlayService.class);
        // The picked file reaches the service as the kSoundFilePath extra.
        assertEquals(song.getAbsolutePath(), service.getIntent().getStringExtra("kSoundFilePath"));
        MediaPlayer player = (MediaPlayer) field(service.get(), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        tapStop(service.get(), 301);
        // END shows the player was released by the Stop action.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // The stop task stops the service.
        Jobs.run(TaskType.TASK_SOUND_STOP_MEDIA, "1");
        // The stop task only produces a stop request, and that request must name the sound
        // service.
        assertEquals(WDSoundPlayService.class.getName(), shadowOf(Jobs.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void recordingStartedAndStopped() throws Exception {
        new File(storage, "Rec").mkdirs();
        StartMicRecActivity editor = Jobs.open(StartMicRecActivity.class);
        Jobs.type(editor, R.id.myFileName, "memo");
        // The typed name memo and the picked folder Rec make up the output path Rec/memo.3gp
        // checked below.
        pick(editor, "Rec");
        ((NumberPicker) editor.findViewById(R.id.numberPickerSeconds)).setValue(30);
        Intent task = Jobs.validate(editor);
        Jobs.runResults(task);

        ServiceController<MicRecordService> service = startService(MicRecordService.class);
        MediaRecorder recorder = (MediaRecorder) field(service.get(), "recorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(new File(storage, "Rec/memo.3gp").getAbsolutePath(), shadow.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        // 30 seconds chosen in the picker become a 30000 ms maximum duration.
        assertEquals(30000, shadow.getMaxDuration());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        tapStop(service.get(), 201);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());

        // Started again, the stop task ends the recording: Android destroys the stopped service.
        Jobs.runResults(task);
        service = startService(MicRecordService.class);
        shadow = shadowOf((MediaRecorder) field(service.get(), "recorder"));
        Jobs.run(TaskType.TASK_SOUND_STOP_MIC_RECORDING, "1");
        assertEquals(MicRecordService.class.getName(), shadowOf(Jobs.app()).getNextStoppedService().getComponent().getClassName());
        // The shadow only records the stop; destroy plays Android's part, and after it runs the
        // recorder must be released.
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }

    @Test
    public void pickerAsksForStorageFirst() {
        // With storage denied, the picker first shows its rationale dialog, and pressing the
        // negative button must still lead to a request for WRITE_EXTERNAL_STORAGE.
        shadowOf(Jobs.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WDFileManagerActivity picker = Robolectric.buildActivity(WDFileManagerActivity.class).setup().get();
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(picker.getString(R.string.perm_file_manager), shadowOf(why).getMessage().toString());
        why.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
    }
}
