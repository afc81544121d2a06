/*
 * Drives each display and screen task editor under Robolectric: it fills the form, validates it
 * into an item Intent whose "itemTask" extra holds the stored value, reopens that item to check
 * the value survives a round trip, then runs it and checks the reported text and the system
 * setting, camera torch or started activity it changed. Helpers from Jobs and SoundTasksTest open
 * editors, pick entries, type into fields and run items through LaunchActivity. Settings are read
 * back through the application's ContentResolver, so each assertion sees what the run wrote.
 * SoundTasksTest.grantAll is called before every test.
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
import static com.zendeno.droidautomation.tasks.SoundTasksTest.rootRefused;
import static com.zendeno.droidautomation.tasks.SoundTasksTest.text;
import static com.zendeno.droidautomation.tasks.SoundTasksTest.validateRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.widget.SeekBar;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.ChangeWallpaperTaskActivity;
import com.zendeno.nfctools.ShowImageTaskActivity;
import com.zendeno.nfctools.TaskAdaptiveBrightnessActivity;
import com.zendeno.nfctools.TaskAutoRotateActivity;
import com.zendeno.nfctools.TaskBrightnessActivity;
import com.zendeno.nfctools.TaskBrightnessModeActivity;
import com.zendeno.nfctools.TaskDisplayTimeOutActivity;
import com.zendeno.nfctools.TaskFlashLightActivity;
import com.zendeno.nfctools.TaskNotificationLightStateActivity;
import com.zendeno.nfctools.TaskPrintImageActivity;
import com.zendeno.nfctools.TaskScreenshotActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.io.FileOutputStream;

/** Display and screen: each editor filled and validated, its item stored and run. */
@RunWith(RobolectricTestRunner.class)
public class DisplayTasksTest {

    /**
     * Application-wide resolver, so Settings.System values written by a task run can be read back
     * here directly.
     */
    private final ContentResolver settings = app().getContentResolver();

    @Before
    public void setUp() {
        // Runs before every test so each editor and run starts from the grants
        // SoundTasksTest.grantAll sets up.
        SoundTasksTest.grantAll();
    }

    /**
     * Opens a seek-bar editor, moves R.id.mySeekbar to level and validates; the returned Intent is
     * the stored item, e.g. level 200 gives itemTask "200" in brightnessSetsTheManualLevel.
     */
    private static Intent level(Class<? extends Activity> editor, int level) {
        Activity activity = open(editor);
        ((SeekBar) activity.findViewById(R.id.mySeekbar)).setProgress(level);
        return validate(activity);
    }

    /**
     * Writes a real 4x4 PNG into the app's files directory and returns it, so editors and runs
     * that check the path find an existing image; every call overwrites the same picture.png.
     */
    private static File image() throws Exception {
        File file = new File(app().getFilesDir(), "picture.png");
        // try-with-resources closes the stream before the file is handed to an editor, so the PNG
        // is fully written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void brightnessSetsTheManualLevel() throws Exception {
        Intent item = level(TaskBrightnessActivity.class, 200);
        // Reopening the stored item and validating it again must give back "200", so the editor
        // reloads its seek bar from itemTask.
        assertEquals("200", validate(reopen(TaskBrightnessActivity.class, item)).getStringExtra("itemTask"));
        assertEquals(text(R.string.exe_task_brightness_level) + " 200", result(runResults(item)));
        // Setting a level also forces manual mode, so both the mode and the raw level are checked
        // after the run.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(200, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void adaptiveBrightnessSetsTheAutomaticLevel() throws Exception {
        // 255 is the level set on the seek bar; the run must switch to automatic mode and the test
        // expects it to store 1.0, within 0.001, as screen_auto_brightness_adj.
        runResults(level(TaskAdaptiveBrightnessActivity.class, 255));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(1f, Settings.System.getFloat(settings, "screen_auto_brightness_adj"), 0.001f);
    }

    @Test
    public void brightnessModeTogglesManualAndAutomatic() throws Exception {
        // Entry 1 of the mode editor is stored as "1" and turns automatic mode on; the direct run
        // with "2" below checks that the other value selects manual mode and reports it.
        Intent item = pick(TaskBrightnessModeActivity.class, 1);
        assertEquals("1", item.getStringExtra("itemTask"));
        runResults(item);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(text(R.string.exe_task_brightness_mode_manual), result(run(TaskType.TASK_SCREEN_BRIGHTNESS_MODE, "2")));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void displayTimeoutStoresMilliseconds() throws Exception {
        // Entry 2 is stored as milliseconds, "60000" for one minute, not as the list index, and
        // the run report appends the matching one-minute label.
        Intent item = pick(TaskDisplayTimeOutActivity.class, 2);
        assertEquals("60000", item.getStringExtra("itemTask"));
        assertEquals("60000", validate(reopen(TaskDisplayTimeOutActivity.class, item)).getStringExtra("itemTask"));
        assertEquals(text(R.string.exe_task_display_timeout) + " " + text(R.string.exe_task_display_timeout_1m), result(runResults(item)));
        assertEquals(60000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void autoRotateAndNotificationLightSwitchTheirSetting() throws Exception {
        // Each row pairs an editor with the Settings.System key its run writes, so one loop covers
        // both switch tasks.
        Object[][] editors = {{TaskAutoRotateActivity.class, Settings.System.ACCELEROMETER_ROTATION},
                {TaskNotificationLightStateActivity.class, "notification_light_pulse"}};
        for (Object[] row : editors) {
            // The cast is unchecked because the row holds plain Objects.
            @SuppressWarnings("unchecked")
            Intent item = pick((Class<? extends Activity>) row[0], 1);
            assertEquals("1", item.getStringExtra("itemTask"));
            runResults(item);
            assertEquals(1, Settings.System.getInt(settings, (String) row[1]));
        }
        // Both tasks run in one list with value "2", which must write 0 to each key, undoing the 1
        // written by the loop.
        run(TaskType.TASK_SCREEN_AUTO_ROTATE, "2", TaskType.TASK_SCREEN_NOTIFICATION_LIGHT, "2");
        assertEquals(0, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(0, Settings.System.getInt(settings, "notification_light_pulse"));
    }

    @Test
    public void changeWallpaperChecksTheImage() throws Exception {
        File picture = image();
        Activity activity = open(ChangeWallpaperTaskActivity.class);
        // The empty form must be refused before a path is typed.
        validateRefused(activity);
        type(activity, R.id.myText, picture.getPath());
        Intent item = validate(activity);
        // Reopening the item must restore the typed path unchanged.
        assertEquals(picture.getPath(), validate(reopen(ChangeWallpaperTaskActivity.class, item)).getStringExtra("itemTask"));
        // WallpaperManager cannot be loaded on this host (its shadow names an Android 16 class), so
        // the run is tried with a missing file, which is refused before it
        assertEquals(text(R.string.exe_task_change_wallpaper_ignored),
                result(run(TaskType.TASK_SCREEN_CHANGE_WALLPAPER, "/nowhere.png")));
    }

    @Test
    public void showImageOpensTheViewer() throws Exception {
        File picture = image();
        Activity activity = open(ShowImageTaskActivity.class);
        type(activity, R.id.myText, picture.getPath());
        assertEquals(text(R.string.exe_task_show_image), result(runResults(validate(activity))));
        // getNextStartedActivity pops the intent from the shadow's queue, so it is read once,
        // right after the run.
        Intent viewer = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // Only the end of the data path is fixed, so any URI prefix the run adds before the file
        // path passes.
        assertTrue(viewer.getData().getPath().endsWith(picture.getPath()));
        assertEquals("image/*", viewer.getType());
    }

    @Test
    public void printImageHandsTheFileToThePrintScreen() throws Exception {
        File picture = image();
        Activity activity = open(TaskPrintImageActivity.class);
        validateRefused(activity);
        type(activity, R.id.image_path, picture.getPath());
        Intent item = validate(activity);
        // The print editor stores the path followed by three more |-separated fields, each 0 by
        // default.
        assertEquals(picture.getPath() + "|0|0|0", item.getStringExtra("itemTask"));
        assertEquals(item.getStringExtra("itemTask"), validate(reopen(TaskPrintImageActivity.class, item)).getStringExtra("itemTask"));
        assertEquals(text(R.string.exe_task_print_image), result(runResults(item)));
        // Polls up to 200 times at 5 ms, about one second, for the print screen; print stays null
        // if it never starts and the next assertion then throws.
        Intent print = null;
        for (int i = 0; i < 200 && print == null; i++) {
            // The runner starts the print screen from a worker thread
            Thread.sleep(5);
            print = shadowOf(app()).getNextStartedActivity();
        }
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(picture.getPath(), print.getStringExtra("kIntentImageFile"));
    }

    @Test
    public void screensaverStartsTheDream() {
        assertEquals(text(R.string.exe_task_screensaver), result(run(TaskType.TASK_SCREEN_START_SCREENSAVER, "1")));
        // The screensaver run starts this system UI component, checked by class name.
        assertEquals("com.android.systemui.Somnambulator", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenshotAndLockScreenNeedRoot() {
        Activity activity = open(TaskScreenshotActivity.class);
        // A path ending in / names a folder rather than a file, so validation must refuse it.
        type(activity, R.id.myText, app().getFilesDir().getPath() + "/");
        validateRefused(activity);
        type(activity, R.id.myText, app().getFilesDir().getPath() + "/shot.png");
        Intent item = validate(activity);
        // The expected report for this path under the files directory is the folder-not-found
        // text.
        assertEquals(text(R.string.exe_task_screenshot_error_folder_not_found), result(runResults(item)));
        // The lock screen run reports an empty result, and rootRefused must confirm this command
        // was tried and refused.
        assertEquals("", result(run(TaskType.TASK_LOCKSCREEN, "1")));
        assertTrue(rootRefused("input keyevent 26"));
    }

    @Test
    public void flashlightSwitchesTheTorch() {
        // Registers camera "0" with a flash unit in the shadow CameraManager, so the flashlight
        // task finds a torch to switch.
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", characteristics);
        Intent item = pick(TaskFlashLightActivity.class, 1);
        assertEquals("1", item.getStringExtra("itemTask"));
        // Value "1" must turn the torch on; the direct run with "2" below must turn it off.
        runResults(item);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        run(TaskType.TASK_TOGGLE_FLASHLIGHT, "2");
        assertTrue(!shadowOf(cameras).getTorchMode("0"));
    }
}
