/*
 * Installs a Notes package, opens the app editor and follows its select-app button into
 * ChoosePackageActivity. It taps the Notes row and hands the picker's result back to the editor by
 * hand. The validated task must then carry the package name as itemTask.
 */
package com.zendeno.nfctools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.filelist.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The installed-app picker the app editors open. */
@RunWith(RobolectricTestRunner.class)
public class AppPickerTest {

    @Test
    public void installedAppPickedIntoTheEditor() {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "org.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        // With nonLocalizedLabel set, the row title is Notes without any resource lookup.
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(Jobs.app().getPackageManager()).installPackage(notes);
        // The picker loads the apps in an AsyncTask: run it on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        TaskShowAppDetailsActivity editor = Jobs.open(TaskShowAppDetailsActivity.class);
        Jobs.click(editor, R.string.lbl_select_app);
        Intent open = shadowOf(editor).getNextStartedActivity();
        // The picker is built from the exact intent the editor started, and that same intent is
        // passed to receiveResult so the editor can match the result to its request.
        ChoosePackageActivity picker = Robolectric.buildActivity(ChoosePackageActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        ListView rows = picker.findViewById(R.id.mylistview_choose);
        for (int i = 0; i < rows.getCount(); i++) {
            // Every row titled Notes is clicked; getView creates the row so that its own listener
            // runs.
            if ("Notes".equals(((ListItem) rows.getItemAtPosition(i)).getTitle())) {
                rows.getAdapter().getView(i, null, rows).performClick();
            }
        }
        shadowOf(editor).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("org.example.notes", Jobs.validate(editor).getStringExtra("itemTask"));
    }
}
