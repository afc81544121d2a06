/*
 * Tests for the file-task editors and the tasks they produce, under Robolectric. Each editor is
 * opened, filled and validated into an intent whose "itemTask" extra holds the task's fields
 * joined by '|'. Reopening the editor with that intent must give the same string back. The intents
 * are then run, and the effect on the emulated external storage is checked. Because several tasks
 * work on a worker thread, those checks poll with a bounded wait. setUp grants storage permissions
 * and sets variable N to 7, so "{VAR_N}" in a field becomes 7 when the task runs. The last test
 * maps each task type to its editor or, in the free edition, to the Pro screen.
 */
package com.zendeno.nfctools;

import static com.zendeno.droidautomation.Jobs.app;
import static com.zendeno.droidautomation.Jobs.open;
import static com.zendeno.droidautomation.Jobs.reopen;
import static com.zendeno.droidautomation.Jobs.runResults;
import static com.zendeno.droidautomation.Jobs.type;
import static com.zendeno.droidautomation.Jobs.validate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.Spinner;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.filelist.ListItem;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.wdfilemanager.WDFileManagerActivity;

import com.zendeno.libs.commons.TaskCatalog;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Files: each file editor filled and validated, its task run by LaunchActivity. */
@RunWith(RobolectricTestRunner.class)
public class FileTasksTest {

    /**
     * Emulated external storage directory; every file the tests create or expect lies under it.
     */
    private File root;

    @Before
    public void setUp() {
        // Granted on the application's shadow, so the storage permission checks in the editors and
        // tasks succeed.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        // The directory may not exist yet in a fresh Robolectric environment, and file paths are
        // built on it.
        root.mkdirs();
        // The settings singleton outlives a test's application: point it at this one's preferences
        CoreSettings.getInstance().getLastExecuteTime(app());
        // Gives "{VAR_N}" the value 7, e.g. "box{VAR_N}" becomes the folder box7.
        CoreSettings.getInstance().setUserVariable("N", "7");
        // commit writes synchronously, so the value is in place before any task reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_notifications_config", "0").commit();
    }

    private File file(String path, String content) throws Exception {
        File f = new File(root, path);
        // Creates missing parent folders, so nested paths such as "gone/inner/y.txt" can be
        // written in one call; an existing file is overwritten.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** True once the file holds exactly this text (a worker thread may still be writing it). */
    private static boolean holds(File f, String content) {
        try {
            // A read that fails on a file still being written counts as not yet done, so await
            // keeps polling.
            return f.exists() && content.equals(read(f));
        } catch (Exception e) {
            return false;
        }
    }

    /** True once the archive's central directory is written. */
    private static boolean complete(File zip) {
        // Opening fails until the central directory at the end of the archive is written; an
        // archive with no entries also counts as incomplete.
        try (ZipFile z = new ZipFile(zip)) {
            return z.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The file tasks work on a worker thread: wait (bounded) for the effect. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 5 ms, about 2 s of sleep; idling the main looper each round lets
        // posted work such as toasts run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        // If the time ran out, this final check fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the editor, types id/text pairs (an Integer value sets the mode spinner) and validates. */
    private static Intent edit(Class<? extends Activity> editor, Object... idAndValue) {
        Activity activity = open(editor);
        fill(activity, idAndValue);
        return validate(activity);
    }

    private static void fill(Activity activity, Object... idAndValue) {
        // Arguments come in pairs of view id and value; an odd count throws, and every id must be
        // an Integer.
        for (int i = 0; i < idAndValue.length; i += 2) {
            int id = (Integer) idAndValue[i];
            if (idAndValue[i + 1] instanceof Integer) {
                ((Spinner) activity.findViewById(id)).setSelection((Integer) idAndValue[i + 1]);
            } else {
                type(activity, id, (String) idAndValue[i + 1]);
            }
        }
    }

    private static void refused(Class<? extends Activity> editor, Object... idAndValue) {
        Activity activity = open(editor);
        fill(activity, idAndValue);
        Jobs.click(activity, R.string.valid_button);
        // Refusal is judged only by the result code never becoming RESULT_OK after the valid
        // button is pressed.
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static void sameAfterReopen(Class<? extends Activity> editor, Intent result) {
        // The reopened editor must reload each field it saved, so validating it again yields the
        // same task string.
        assertEquals(result.getStringExtra("itemTask"), validate(reopen(editor, result)).getStringExtra("itemTask"));
    }

    @Test
    public void folderCreateMakesTheNamedFolder() throws Exception {
        Intent result = edit(TaskFolderCreateActivity.class, R.id.myFolderName, "box{VAR_N}", R.id.myFolderPath, root.getPath());
        // The stored task keeps "{VAR_N}" unexpanded; it is replaced only when the task runs, as
        // the box7 check below shows.
        assertEquals("box{VAR_N}|" + root.getPath(), result.getStringExtra("itemTask"));
        sameAfterReopen(TaskFolderCreateActivity.class, result);
        runResults(result);
        await(() -> new File(root, "box7").isDirectory());
        // A destination folder that does not exist is refused.
        refused(TaskFolderCreateActivity.class, R.id.myFolderName, "x", R.id.myFolderPath, root.getPath() + "/missing");
    }

    @Test
    public void copyAndMoveFilesAndFoldersByMode() throws Exception {
        File a = file("a.txt", "A");
        file("out/a.txt", "old");
        // out/a.txt already exists, and mode 1 keeps it: the copy lands as a-1.txt below.
        Intent copy = edit(TaskFileCopyActivity.class, R.id.myFilePath, a.getPath(), R.id.myFolderPath, root + "/out", R.id.modeSpinner, 1);
        assertEquals(a.getPath() + "|" + root + "/out|1", copy.getStringExtra("itemTask"));
        sameAfterReopen(TaskFileCopyActivity.class, copy);
        runResults(copy);
        await(() -> holds(new File(root, "out/a-1.txt"), "A"));
        assertTrue(a.exists());

        runResults(edit(TaskFileMoveActivity.class, R.id.myFilePath, a.getPath(), R.id.myFolderPath, root + "/out", R.id.modeSpinner, 2));
        // Mode 2 replaces the old out/a.txt, whose content "old" becomes "A", and the source is
        // gone.
        await(() -> !a.exists() && holds(new File(root, "out/a.txt"), "A"));

        file("d/f.txt", "F");
        runResults(edit(TaskFolderCopyActivity.class, R.id.myFolderSourcePath, root + "/d", R.id.myFolderDestinationPath, root + "/out", R.id.modeSpinner, 0));
        // Mode 0 copies the folder with its name into the destination, as out/d/f.txt shows.
        await(() -> holds(new File(root, "out/d/f.txt"), "F"));
        assertTrue(new File(root, "d/f.txt").exists());

        file("e/g.txt", "G");
        runResults(edit(TaskFolderMoveActivity.class, R.id.myFolderSourcePath, root + "/e", R.id.myFolderDestinationPath, root + "/out", R.id.modeSpinner, 0));
        // A folder move leaves no source folder behind.
        await(() -> holds(new File(root, "out/e/g.txt"), "G") && !new File(root, "e").exists());

        // Overwriting into the folder they already stand in keeps files and folders
        runResults(edit(TaskFileCopyActivity.class, R.id.myFilePath, root + "/out/a.txt", R.id.myFolderPath, root + "/out", R.id.modeSpinner, 2),
                edit(TaskFileMoveActivity.class, R.id.myFilePath, root + "/out/a.txt", R.id.myFolderPath, root + "/out", R.id.modeSpinner, 2),
                edit(TaskFolderCopyActivity.class, R.id.myFolderSourcePath, root + "/out/d", R.id.myFolderDestinationPath, root + "/out", R.id.modeSpinner, 2),
                edit(TaskFolderMoveActivity.class, R.id.myFolderSourcePath, root + "/out/e", R.id.myFolderDestinationPath, root + "/out", R.id.modeSpinner, 2));
        // These runs must leave the current state unchanged, so there is no change to await; a
        // fixed pause lets the worker tasks finish first.
        Thread.sleep(300);
        assertTrue(holds(new File(root, "out/a.txt"), "A") && holds(new File(root, "out/d/f.txt"), "F") && holds(new File(root, "out/e/g.txt"), "G"));

        // A relative file path is refused; the next line refuses a source folder that does not
        // exist.
        refused(TaskFileCopyActivity.class, R.id.myFilePath, "a.txt", R.id.myFolderPath, root.getPath());
        refused(TaskFolderMoveActivity.class, R.id.myFolderSourcePath, root + "/none", R.id.myFolderDestinationPath, root.getPath());
    }

    @Test
    public void deleteFileAndFolder() throws Exception {
        File f = file("del.txt", "x");
        file("gone/inner/y.txt", "y");
        // runResults takes several task intents at once; both deletions are then awaited together.
        runResults(edit(TaskFileDeleteActivity.class, R.id.myFilePath, f.getPath()),
                edit(TaskFolderDeleteActivity.class, R.id.myFilePath, root + "/gone"));
        // The folder delete also removes the nested subfolder and its file.
        await(() -> !f.exists() && !new File(root, "gone").exists());
        refused(TaskFileDeleteActivity.class, R.id.myFilePath, "");
        refused(TaskFolderDeleteActivity.class, R.id.myFilePath, root + "/never");
    }

    @Test
    public void zipFolderThenUnzipIt() throws Exception {
        file("z/in.txt", "Z");
        Intent zip = edit(FolderZipTaskActivity.class, R.id.myFolderSourcePath, root + "/z", R.id.myZipName, "arch{VAR_N}",
                R.id.myFolderDestinationPath, root + "/zips");
        // The zip task string is source folder, archive name and destination folder, in that
        // order.
        assertEquals(root + "/z|arch{VAR_N}|" + root + "/zips", zip.getStringExtra("itemTask"));
        sameAfterReopen(FolderZipTaskActivity.class, zip);
        runResults(zip);
        // ".zip" is appended to the expanded name, giving arch7.zip.
        File archive = new File(root, "zips/arch7.zip");
        await(() -> complete(archive));

        runResults(edit(FileUnzipTaskActivity.class, R.id.myFilePath, archive.getPath(), R.id.myFolderPath, root + "/unz"));
        File out = new File(root, "unz/z/in.txt");
        // The archive keeps the source folder's name, so the unzipped file is unz/z/in.txt.
        await(() -> holds(out, "Z"));
        // A relative destination folder is refused.
        refused(FileUnzipTaskActivity.class, R.id.myFilePath, archive.getPath(), R.id.myFolderPath, "unz");
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheTarget() throws Exception {
        File evil = new File(root, "evil.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(evil))) {
            // The entry name climbs one level, so unzipping into root/safe would place it directly
            // in root.
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write('x');
            zip.closeEntry();
        }
        runResults(edit(FileUnzipTaskActivity.class, R.id.myFilePath, evil.getPath(), R.id.myFolderPath, root + "/safe"));
        // The error toast is posted from the worker thread, so it is awaited, not read at once.
        await(() -> app().getString(R.string.exe_task_file_unzip_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(root, "escaped.txt").exists());
    }

    @Test
    public void writeFileReplacesAppendsOrKeeps() throws Exception {
        Intent write = edit(WriteFileTaskActivity.class, R.id.myFileName, "w.txt", R.id.myFolderPath, root.getPath(),
                R.id.modeSpinner, 0, R.id.myContent, "one|{VAR_N}");
        // The task string is path, mode and content; the content comes last, and its own '|' still
        // reaches the file as "one|7".
        assertEquals(root + "/w.txt|0|one|{VAR_N}", write.getStringExtra("itemTask"));
        sameAfterReopen(WriteFileTaskActivity.class, write);
        runResults(write);
        File w = new File(root, "w.txt");
        // Read at once without await, so the write must be done when runResults returns.
        assertEquals("one|7", read(w));
        runResults(edit(WriteFileTaskActivity.class, R.id.myFileName, "w.txt", R.id.myFolderPath, root.getPath(),
                R.id.modeSpinner, 1, R.id.myContent, "two"));
        // Mode 1 appends to the existing text.
        assertEquals("one|7two", read(w));
        runResults(edit(WriteFileTaskActivity.class, R.id.myFileName, "w.txt", R.id.myFolderPath, root.getPath(),
                R.id.modeSpinner, 2, R.id.myContent, "three"));
        // Mode 2 leaves an existing file untouched.
        assertEquals("one|7two", read(w));
        // A file name containing a folder separator is refused.
        refused(WriteFileTaskActivity.class, R.id.myFileName, "a/b", R.id.myFolderPath, root.getPath(), R.id.myContent, "x");
    }

    @Test
    public void timestampToFileAppendsACsvLine() throws Exception {
        Intent stamp = edit(TimestampToFileActivity.class, R.id.myFileName, "log", R.id.myFolderPath, root.getPath(), R.id.myContent, "hit {VAR_N}");
        // The stored path has no extension; ".csv" is added when the task writes, as log.csv
        // shows.
        assertEquals(root + "/log|hit {VAR_N}", stamp.getStringExtra("itemTask"));
        sameAfterReopen(TimestampToFileActivity.class, stamp);
        runResults(stamp, stamp);
        String csv = read(new File(root, "log.csv"));
        // Running the task twice gives two lines, each a non-empty quoted first field followed by
        // the quoted expanded text.
        assertTrue(csv, csv.matches("(\"[^\"]+\",\"hit 7\"\n){2}"));
        // A relative folder is refused.
        refused(TimestampToFileActivity.class, R.id.myFileName, "log", R.id.myFolderPath, "tmp", R.id.myContent, "x");
    }

    @Test
    public void openFileAsksAViewerForItsType() throws Exception {
        File f = file("doc.txt", "x");
        Intent result = edit(TaskOpenFileActivity.class, R.id.myFilePath, f.getPath());
        sameAfterReopen(TaskOpenFileActivity.class, result);
        runResults(result);
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is passed as a content URI, not a file URI; its path still ends with the file's
        // name.
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith(f.getName()));
        // The MIME type is derived from the .txt extension.
        assertEquals("text/plain", view.getType());
        refused(TaskOpenFileActivity.class, R.id.myFilePath, "");
    }

    @Test
    public void fileToSpeechReadsTheFileAloud() throws Exception {
        File f = file("speak.txt", "hello file");
        runResults(edit(FileToTtsTaskActivity.class, R.id.myFilePath, f.getPath()));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric's speech engine never initialises by itself, so the test reports success to
        // the task's listener.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The spoken text is the file's content with a trailing newline.
        assertEquals("hello file\n", tts.getLastSpokenText());
        refused(FileToTtsTaskActivity.class, R.id.myFilePath, "");
    }

    @Test
    public void filePickerReturnsTheChosenFileToTheEditor() throws Exception {
        File f = file("pick/me.txt", "x");
        TaskOpenFileActivity editor = open(TaskOpenFileActivity.class);
        editor.findViewById(R.id.mySearchButton).performClick();
        // The search button starts the picker for a result; resolving its intent checks that it
        // targets the file manager.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(WDFileManagerActivity.class.getName(),
                app().getPackageManager().resolveActivity(request, 0).activityInfo.name);

        // The request gets an explicit class and the "kIntentKeyPath" extra, so the picker starts
        // in the file's folder.
        Intent start = new Intent(request).setClass(app(), WDFileManagerActivity.class).putExtra("kIntentKeyPath", f.getParent());
        ActivityController<WDFileManagerActivity> screen = Robolectric.buildActivity(WDFileManagerActivity.class, start).setup();
        WDFileManagerActivity picker = screen.get();
        ListView list = picker.findViewById(R.id.mylistview_choose);
        // The listing fills in asynchronously; the wait lasts until the adapter holds more than
        // one row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ListItem item = null;
        // Every row is scanned, and the last one titled me.txt is kept; item stays null if none
        // matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListItem candidate = (ListItem) list.getAdapter().getItem(i);
            if ("me.txt".equals(candidate.getTitle())) {
                item = candidate;
            }
        }
        picker.onItemClick(item);
        ShadowLooper.idleMainLooper();
        // The dialog still answers after a rotation.
        picker = screen.recreate().get();
        // After the rotation, the dialog opened by the item click is found by its tag in the new
        // activity and still sets the result.
        picker.getFragmentManager().findFragmentByTag("actionDialog").getView().findViewById(R.id.dialog_select_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is handed to the editor as the answer to its request; the validated
        // task then holds the chosen path.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(f.getPath(), validate(editor).getStringExtra("itemTask"));
    }

    @Test
    public void chooserOpensTheEditorOrInTheFreeEditionTheProScreen() {
        // With the configuration inactive, the catalog maps each type marked pro to
        // ProEditionActivity instead of its editor.
        AppConfig.getInstance().setActive(false);
        Object[][] table = {
                {TaskType.TASK_FOLDER_CREATE, TaskFolderCreateActivity.class, false},
                {TaskType.TASK_FILE_COPY, TaskFileCopyActivity.class, false},
                {TaskType.TASK_FOLDER_COPY, TaskFolderCopyActivity.class, false},
                {TaskType.TASK_FILE_MOVE, TaskFileMoveActivity.class, false},
                {TaskType.TASK_FOLDER_MOVE, TaskFolderMoveActivity.class, false},
                {TaskType.TASK_FILE_DELETE, TaskFileDeleteActivity.class, false},
                {TaskType.TASK_FOLDER_DELETE, TaskFolderDeleteActivity.class, false},
                {TaskType.TASK_FOLDER_ZIP, FolderZipTaskActivity.class, true},
                {TaskType.TASK_FILE_UNZIP, FileUnzipTaskActivity.class, true},
                {TaskType.TASK_MISC_WRITE_FILE, WriteFileTaskActivity.class, true},
                {TaskType.TASK_MISC_TIMESTAMPING_TO_FILE, TimestampToFileActivity.class, true},
                {TaskType.TASK_MISC_OPEN_FILE, TaskOpenFileActivity.class, false},
                {TaskType.TASK_MISC_FILE2TTS, FileToTtsTaskActivity.class, true}
        };
        for (Object[] row : table) {
            boolean pro = (Boolean) row[2];
            // The row's type name is used as the failure message, so a failing row can be
            // identified.
            assertEquals(row[0].toString(), pro ? ProEditionActivity.class : row[1], TaskCatalog.getActivityClass((TaskType) row[0]));
            assertEquals(row[0].toString(), pro, TaskCatalog.isProOnly((TaskType) row[0]));
            // Each editor must still be declared in the manifest, including those marked pro.
            assertNotNull(app().getPackageManager().resolveActivity(new Intent(app(), (Class<?>) row[1]), 0));
        }
    }
}
