/*
 * Covers the sound tasks end to end: each editor is filled and validated, its item is reopened in
 * edit mode and compared, and the item is run by LaunchActivity. The effect is then read back from
 * the framework shadows: AudioManager ringer and stream volumes, Settings.System tone URIs,
 * started and stopped services, broadcasts, vibrator timings and the notification interruption
 * filter. setUp grants every permission and notification-policy access before each test, so the
 * runs take their working paths. The helpers pick, result, rootRefused, validateRefused and text
 * keep each test short. The ringtone test installs MediaStoreProvider and registers MediaPlayer
 * info first, because the run looks the tone up and plays it.
 */
package com.zendeno.droidautomation.tasks;

import static com.zendeno.droidautomation.Jobs.app;
import static com.zendeno.droidautomation.Jobs.open;
import static com.zendeno.droidautomation.Jobs.reopen;
import static com.zendeno.droidautomation.Jobs.run;
import static com.zendeno.droidautomation.Jobs.runResults;
import static com.zendeno.droidautomation.Jobs.type;
import static com.zendeno.droidautomation.Jobs.validate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.MicRecordService;
import com.zendeno.libs.commons.WDSoundPlayService;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.BeepTaskActivity;
import com.zendeno.nfctools.MediaControlActivity;
import com.zendeno.nfctools.MorseCodeTaskActivity;
import com.zendeno.nfctools.StartMicRecActivity;
import com.zendeno.nfctools.TaskDoNotDisturbActivity;
import com.zendeno.nfctools.TaskDoNotDisturbPlusActivity;
import com.zendeno.nfctools.TaskMediaControlActivity;
import com.zendeno.nfctools.TaskPlaySoundActivity;
import com.zendeno.nfctools.TaskRingtone1Activity;
import com.zendeno.nfctools.TaskRingtone2Activity;
import com.zendeno.nfctools.TaskRingtone3Activity;
import com.zendeno.nfctools.TaskSoundLevel1Activity;
import com.zendeno.nfctools.TaskSoundLevel2Activity;
import com.zendeno.nfctools.TaskSoundLevel3Activity;
import com.zendeno.nfctools.TaskSoundLevel4Activity;
import com.zendeno.nfctools.TaskSoundLevel5Activity;
import com.zendeno.nfctools.TaskSoundLevel6Activity;
import com.zendeno.nfctools.TaskSoundLevel7Activity;
import com.zendeno.nfctools.TaskSoundModeActivity;
import com.zendeno.nfctools.TaskZenModeActivity;
import com.zendeno.nfctools.VibrateTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

/** Sound: each editor filled and validated, its item stored and run by LaunchActivity. */
@RunWith(RobolectricTestRunner.class)
public class SoundTasksTest {

    /**
     * The same AudioManager the runner changes, so its ringer and stream volumes can be read after
     * a run.
     */
    private final AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);

    /**
     * Opens a spinner editor, selects the position in state_spinner and returns the validated
     * result Intent.
     */
    static Intent pick(Class<? extends Activity> editor, int position) {
        Activity activity = open(editor);
        ((Spinner) activity.findViewById(R.id.state_spinner)).setSelection(position);
        return validate(activity);
    }

    static void grantAll() {
        // Covers every permission the sound, settings and sync tasks check, so no run stops at a
        // permission refusal.
        shadowOf(app()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.VIBRATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.SET_WALLPAPER, Manifest.permission.SET_TIME_ZONE, Manifest.permission.READ_SYNC_SETTINGS,
                Manifest.permission.WRITE_SYNC_SETTINGS);
        // Without notification-policy access, the do-not-disturb-plus test could not change the
        // interruption filter it asserts.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
    }

    @Before
    public void setUp() {
        // Run before each test, since Robolectric rebuilds the application and its grants for
        // every test.
        grantAll();
    }

    /** The runner's text for the last task (the first line names the profile). */
    static String result(LaunchActivity activity) {
        // The text is trimmed first, so a trailing newline adds no empty last line.
        String[] lines = activity.errorText.trim().split("\n");
        // "[ P ]\nVibrate" splits into two lines and returns "Vibrate"; a header with no task line
        // gives "".
        return lines.length > 1 ? lines[lines.length - 1] : "";
    }

    /** The runner's own message when a root command fails (su absent, or the command refused). */
    static boolean rootRefused(String command) {
        // Both wordings are accepted, because whether su is missing or refuses the command decides
        // which message is shown.
        return ShadowToast.showedToast("Unknown error: Root command not run: " + command)
                || ShadowToast.showedToast("Unknown error: Root command failed: " + command);
    }

    static String text(int res) {
        return app().getString(res);
    }

    @Test
    public void soundModeSetsTheRingerAndIsRestoredInEditMode() {
        // Position 1 stores "1", and running it must leave the ringer on vibrate.
        Intent item = pick(TaskSoundModeActivity.class, 1);
        assertEquals("1", item.getStringExtra("itemTask"));
        runResults(item);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals("1", validate(reopen(TaskSoundModeActivity.class, item)).getStringExtra("itemTask"));
        // 3 toggles normal and mute
        run(TaskType.TASK_SOUND_MODE, "3");
        // Starting from vibrate, the first "3" gives silent and the second gives normal.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        run(TaskType.TASK_SOUND_MODE, "3");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void soundLevelsSetTheirStream() {
        // Each editor is paired with the AudioManager stream it must change: 2 ring, 3 music, 4
        // alarm, 1 system, 5 notification, 8 DTMF and 0 voice call.
        Object[][] editors = {{TaskSoundLevel1Activity.class, 2}, {TaskSoundLevel2Activity.class, 3},
                {TaskSoundLevel3Activity.class, 4}, {TaskSoundLevel4Activity.class, 1}, {TaskSoundLevel5Activity.class, 5},
                {TaskSoundLevel6Activity.class, 8}, {TaskSoundLevel7Activity.class, 0}};
        for (Object[] row : editors) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> editor = (Class<? extends Activity>) row[0];
            int stream = (Integer) row[1];
            // One below the stream's maximum stays in range whatever maximum the shadow reports; a
            // maximum of 7 gives level 6.
            int level = audio.getStreamMaxVolume(stream) - 1;
            Activity activity = open(editor);
            ((SeekBar) activity.findViewById(R.id.mySeekbar)).setProgress(level);
            Intent item = validate(activity);
            assertEquals(String.valueOf(level), item.getStringExtra("itemTask"));
            runResults(item);
            // The run must set exactly that stream to the stored level.
            assertEquals(editor.getSimpleName(), level, audio.getStreamVolume(stream));
            assertEquals(String.valueOf(level), validate(reopen(editor, item)).getStringExtra("itemTask"));
        }
        // A level above the stream's maximum is refused by the runner
        assertEquals("", result(run(TaskType.TASK_SOUND_LEVEL_1, "99")));
    }

    /** The media store of this device: one tone, "Bell", at content://media/internal/audio/media/1. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has whatever columns the caller asked for, and the selection and its
            // arguments are ignored, so every query gets the same single row.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                // "_id" is filled with 1L, which matches the /1 at the end of the tone's URI;
                // every other requested column reads "Bell".
                row[i] = projection[i].equals("_id") ? (Object) 1L : "Bell";
            }
            // Exactly one row, so any lookup sees a single tone.
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // A fixed audio type for every URI.
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns no URI, and delete and update change
            // nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void ringtoneEditorsKeepTheTitleAndTheRunnerSetsThatTone() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Uri bell = Uri.parse("content://media/internal/audio/media/1");
        // The shadow player only accepts a source it has info for; here that is 1000 ms of
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), bell), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each row holds the editor, its title field (the first editor uses myRecord, the others
        // myText), the report string and the Settings.System key the run must write.
        Object[][] editors = {{TaskRingtone1Activity.class, R.id.myRecord, R.string.exe_task_ringtone_1, Settings.System.RINGTONE},
                {TaskRingtone2Activity.class, R.id.myText, R.string.exe_task_ringtone_2, Settings.System.NOTIFICATION_SOUND},
                {TaskRingtone3Activity.class, R.id.myText, R.string.exe_task_ringtone_3, Settings.System.ALARM_ALERT}};
        for (Object[] row : editors) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> editor = (Class<? extends Activity>) row[0];
            Activity activity = open(editor);
            // An empty title is refused before anything is typed.
            validateRefused(activity);
            type(activity, (Integer) row[1], "Bell");
            Intent item = validate(activity);
            assertEquals("Bell", item.getStringExtra("itemTask"));
            assertEquals("Bell", validate(reopen(editor, item)).getStringExtra("itemTask"));
            // The report is the task's text followed by a space and the tone's title.
            assertEquals(text((Integer) row[2]) + " Bell", result(runResults(item)));
            // The run stores the tone's content URI, not its title, under that setting.
            assertEquals(bell.toString(), Settings.System.getString(app().getContentResolver(), (String) row[3]));
        }
        // No tone of that title: the runner says so
        run(TaskType.TASK_SOUND_RINGTONE1, "Nowhere");
        // The not-found text appears as a toast.
        assertTrue(ShadowToast.showedToast(text(R.string.exe_task_ringtone_err_not_found)));
    }

    /**
     * Clicks the validate button and asserts the editor did not finish with RESULT_OK.
     */
    static void validateRefused(Activity editor) {
        com.zendeno.droidautomation.Jobs.click(editor, R.string.valid_button);
        assertNotEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void playFileStartsTheSoundServiceAndStopMediaStopsIt() throws Exception {
        // An empty file is enough, since the player service is only started here, never asked to
        // decode the file.
        File sound = new File(app().getFilesDir(), "ding.mp3");
        assertTrue(sound.createNewFile());
        Activity activity = open(TaskPlaySoundActivity.class);
        validateRefused(activity);
        type(activity, R.id.myFilePath, sound.getPath());
        Intent item = validate(activity);
        assertEquals(sound.getPath(), validate(reopen(TaskPlaySoundActivity.class, item)).getStringExtra("itemTask"));
        assertEquals(text(R.string.exe_task_play_sound), result(runResults(item)));
        // getNextStartedService returns the earliest start not yet consumed, which must be the
        // sound player carrying the file path.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(WDSoundPlayService.class.getName(), started.getComponent().getClassName());
        assertEquals(sound.getPath(), started.getStringExtra("kSoundFilePath"));

        // Drains any stops queued before this point, so the next assertion sees only the stop
        // caused by TASK_SOUND_STOP_MEDIA.
        while (shadowOf(app()).getNextStoppedService() != null) {
            // the start stops an earlier player first
        }
        run(TaskType.TASK_SOUND_STOP_MEDIA, "1");
        assertEquals(WDSoundPlayService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // A file that does not exist is not played
        assertEquals(text(R.string.exe_task_play_sound_ignored), result(run(TaskType.TASK_SOUND_PLAY_FILE, "/nowhere.mp3")));
    }

    @Test
    public void beepTakesFrequencyAndSeconds() {
        BeepTaskActivity activity = open(BeepTaskActivity.class);
        type(activity, R.id.myFrequency, "440");
        // A non-numeric duration is refused even though the frequency is valid.
        type(activity, R.id.myDuration, "x");
        validateRefused(activity);
        type(activity, R.id.myDuration, "1");
        Intent item = validate(activity);
        // The item is frequency, then seconds, joined by ";".
        assertEquals("440;1", item.getStringExtra("itemTask"));
        assertEquals("440;1", validate(reopen(BeepTaskActivity.class, item)).getStringExtra("itemTask"));
        assertEquals(text(R.string.exe_task_beep), result(runResults(item)));
    }

    @Test
    public void mediaControlSendsTheMediaKey() {
        // Position 3 must come out as the next-track media key.
        Intent item = pick(TaskMediaControlActivity.class, 3);
        assertEquals("3", item.getStringExtra("itemTask"));
        runResults(item);
        // Only the latest broadcast is examined.
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, last.getAction());
        KeyEvent key = last.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key.getKeyCode());
    }

    @Test
    public void musicPlayerControlBroadcastsTheCommand() {
        // Position 1 sends the "pause" command, and requestType identifies the music-player
        // control task.
        Intent item = pick(MediaControlActivity.class, 1);
        assertEquals(TaskType.TASK_SOUND_MEDIA_CONTROL_GG_MUSIC.id, item.getIntExtra("requestType", 0));
        runResults(item);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.android.music.musicservicecommand", last.getAction());
        assertEquals("pause", last.getStringExtra("command"));
    }

    @Test
    public void doNotDisturbSilencesTheRinger() {
        // Position 1 silences the ringer; a stored "2" then brings it back to normal.
        Intent item = pick(TaskDoNotDisturbActivity.class, 1);
        assertEquals("1", item.getStringExtra("itemTask"));
        runResults(item);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        run(TaskType.TASK_SOUND_DO_NOT_DISTURB, "2");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void doNotDisturbPlusSetsTheInterruptionFilterWhenAccessIsGranted() {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Position 2 sets INTERRUPTION_FILTER_NONE and reports the donotdisturb_plus_3 text.
        Intent item = pick(TaskDoNotDisturbPlusActivity.class, 2);
        assertEquals("2", item.getStringExtra("itemTask"));
        assertEquals(text(R.string.exe_task_donotdisturb_plus_3), result(runResults(item)));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void zenModeNeedsRoot() {
        // Position 1 becomes the shell command "settings put global zen_mode 1", which cannot run
        // without su.
        Intent item = pick(TaskZenModeActivity.class, 1);
        assertEquals("1", item.getStringExtra("itemTask"));
        LaunchActivity runner = runResults(item);
        // A failed root command adds no report line, only the error toast, and the runner still
        // finishes.
        assertEquals("", result(runner));
        assertTrue(rootRefused("settings put global zen_mode 1"));
        assertTrue(runner.isFinishing());
    }

    @Test
    public void micRecordingStartsAndStopsTheRecorder() {
        StartMicRecActivity activity = open(StartMicRecActivity.class);
        validateRefused(activity);
        type(activity, R.id.myFileName, "memo");
        type(activity, R.id.myFolderPath, app().getFilesDir().getPath());
        ((NumberPicker) activity.findViewById(R.id.numberPickerMinutes)).setValue(1);
        ((NumberPicker) activity.findViewById(R.id.numberPickerSeconds)).setValue(30);
        Intent item = validate(activity);
        assertEquals(app().getFilesDir().getPath() + "/memo|90", item.getStringExtra("itemTask"));
        assertEquals(item.getStringExtra("itemTask"),
                validate(reopen(StartMicRecActivity.class, item)).getStringExtra("itemTask"));
        // The length shown is the same in every time zone
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is JVM-wide, so it is set to one far from UTC and restored in
        // finally; if the length were formatted as a clock time, the 90 seconds would shift by the
        // zone offset.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(app().getString(R.string.exe_task_start_rec_mic) + " 00h 01min 30s", result(runResults(item)));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The recorder service must have been started by the run, and stopped by the stop task.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MicRecordService.class.getName(), started.getComponent().getClassName());
        run(TaskType.TASK_SOUND_STOP_MIC_RECORDING, "1");
        assertEquals(MicRecordService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void vibrateRunsForTheChosenSeconds() {
        Activity activity = open(VibrateTaskActivity.class);
        ((NumberPicker) activity.findViewById(R.id.numberPickerSeconds)).setValue(3);
        Intent item = validate(activity);
        assertEquals("3", validate(reopen(VibrateTaskActivity.class, item)).getStringExtra("itemTask"));
        runResults(item);
        assertEquals(3000, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void morseCodeVibratesTheText() {
        Activity activity = open(MorseCodeTaskActivity.class);
        validateRefused(activity);
        // A single letter already produces a pattern of more than one entry.
        type(activity, R.id.myText, "e");
        Intent item = validate(activity);
        assertEquals("e", validate(reopen(MorseCodeTaskActivity.class, item)).getStringExtra("itemTask"));
        assertEquals(text(R.string.exe_task_morse_code), result(runResults(item)));
        long[] pattern = shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
        assertTrue(pattern.length > 1);
    }
}
