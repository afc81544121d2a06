/*
 * Tests the map and web search editors end to end: each form must be refused while empty,
 * incomplete or out of range, then it is filled, validated, reopened and run, and the VIEW intent
 * the run starts is checked by its URI. runEditor holds the shared path from validation to the
 * started intent; refused clicks the validate button and checks the editor stays open.
 */
package com.zendeno.droidautomation.tasks;

import static com.zendeno.droidautomation.Jobs.app;
import static com.zendeno.droidautomation.Jobs.open;
import static com.zendeno.droidautomation.Jobs.reopen;
import static com.zendeno.droidautomation.Jobs.runResults;
import static com.zendeno.droidautomation.Jobs.type;
import static com.zendeno.droidautomation.Jobs.validate;
import static com.zendeno.droidautomation.tasks.AppTaskJobsTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.TaskAddressActivity;
import com.zendeno.nfctools.TaskDestinationActivity;
import com.zendeno.nfctools.TaskGeocodeActivity;
import com.zendeno.nfctools.TaskProximitySearchActivity;
import com.zendeno.nfctools.TaskSearchActivity;
import com.zendeno.nfctools.TaskStreetViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Maps and web search; the maps app and the browser get a VIEW intent. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTaskJobsTest {

    /** Validates the form, checks the stored value and edit mode, runs it and returns the opened URI. */
    private static String runEditor(Activity editor, TaskType type, String task, int done) {
        // The result must carry the task type's id in requestType and the stored value in
        // itemTask; done is the string resource the run is expected to report.
        Intent result = validate(editor);
        assertEquals(type.id, result.getIntExtra("requestType", 0));
        assertEquals(task, result.getStringExtra("itemTask"));
        // Reopening with the result and validating again must give the same stored value.
        assertEquals(task, validate(reopen(editor.getClass(), result)).getStringExtra("itemTask"));
        LaunchActivity runner = runResults(result);
        assertEquals(runner.getString(done), result(runner));
        // getNextStartedActivity removes the intent it returns, so each run's intent is read
        // exactly once.
        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        return sent.getDataString();
    }

    /**
     * Clicks the button labelled valid_button; a rejected form must not finish, and a failure
     * names the editor class.
     */
    private static void refused(Activity editor) {
        Jobs.click(editor, R.string.valid_button);
        assertFalse(editor.getClass().getSimpleName(), editor.isFinishing());
    }

    @Test
    public void coordinatesOpenAGeoUriOrStreetView() {
        // Both coordinate editors share the same refusals and values, so one loop checks them.
        Class<?>[] editors = {TaskGeocodeActivity.class, TaskStreetViewActivity.class};
        for (Class<?> editorClass : editors) {
            @SuppressWarnings("unchecked")
            Activity editor = open((Class<? extends Activity>) editorClass);
            refused(editor);
            // Latitude 95 is outside -90..90, so the form is still refused with both fields
            // filled; 48.85 then makes it valid.
            type(editor, R.id.myLat, "95");
            type(editor, R.id.myLng, "2.35");
            refused(editor);
            type(editor, R.id.myLat, "48.85");
            boolean geo = editorClass == TaskGeocodeActivity.class;
            // The geo editor stores the full geo: URI, while the street-view editor stores only
            // "lat,lng" and its URI is built at run time.
            String uri = runEditor(editor, geo ? TaskType.TASK_MISC_GEO : TaskType.TASK_MISC_STREETVIEW,
                    geo ? "geo:48.85,2.35" : "48.85,2.35", geo ? R.string.exe_task_geo : R.string.exe_task_streetview);
            assertEquals(geo ? "geo:48.85,2.35" : "google.streetview:cbll=48.85,2.35", uri);
        }
    }

    @Test
    public void addressAndDestinationAreSearchedWithVariables() {
        Activity editor = open(TaskAddressActivity.class);
        refused(editor);
        // The stored value keeps {BRAND}, but the run replaces it before encoding, so the URI
        // starts with the encoded address and no longer holds BRAND.
        type(editor, R.id.myAddress, "1 Main St {BRAND}");
        String uri = runEditor(editor, TaskType.TASK_MISC_ADDRESS, "1 Main St {BRAND}", R.string.exe_task_address);
        // Spaces in the address are encoded as %20 in the query.
        assertTrue(uri, uri.startsWith("geo:0,0?q=1%20Main%20St%20"));
        assertFalse(uri.contains("BRAND"));

        editor = open(TaskDestinationActivity.class);
        refused(editor);
        type(editor, R.id.myAddressRecord, "1 Main St");
        uri = runEditor(editor, TaskType.TASK_MISC_DESTINATION, "1 Main St", R.string.exe_task_destination);
        // The destination run builds a navigation URI from the stored address, again with %20 for
        // spaces.
        assertEquals("google.navigation:q=1%20Main%20St", uri);
    }

    @Test
    public void proximitySearchLooksAroundThePoint() {
        Activity editor = open(TaskProximitySearchActivity.class);
        type(editor, R.id.myLat, "48.85");
        type(editor, R.id.myLng, "2.35");
        // Coordinates alone are refused; a keyword is needed too.
        refused(editor);
        type(editor, R.id.myKeyword, "pizza");
        // Stored as lat|lng|keyword and opened as geo:lat,lng?q=keyword.
        String uri = runEditor(editor, TaskType.TASK_MISC_GEO_SEARCH, "48.85|2.35|pizza", R.string.exe_task_proximity_search);
        assertEquals("geo:48.85,2.35?q=pizza", uri);
    }

    @Test
    public void webSearchUsesTheChosenEngine() {
        Activity editor = open(TaskSearchActivity.class);
        refused(editor);
        ((Spinner) editor.findViewById(R.id.searchEngineSpinner)).setSelection(3);
        type(editor, R.id.myKeyword, "red cars");
        String uri = runEditor(editor, TaskType.TASK_MISC_SEARCH, "3|red cars", R.string.exe_task_search);
        assertEquals("https://duckduckgo.com/?q=red+cars", uri);
    }
}
