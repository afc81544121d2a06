/*
 * Drives the alarm, timer, dismiss-all and calendar task editors under Robolectric, then hands
 * each editor's result intent to the runner and checks both the runner's reported text and the
 * intent it starts for the clock or calendar app. Each test keeps one order: open an editor, where
 * needed prove that an empty form is refused, fill the widgets, validate, compare the stored
 * itemTask string, reopen with that result to check the string survives a round trip, then run it.
 * CalendarProvider answers only after the insert-event test registers it. Its static event list
 * outlives each run, so that test clears it first.
 */
package com.zendeno.droidautomation.tasks;

import static com.zendeno.droidautomation.Jobs.app;
import static com.zendeno.droidautomation.Jobs.open;
import static com.zendeno.droidautomation.Jobs.reopen;
import static com.zendeno.droidautomation.Jobs.run;
import static com.zendeno.droidautomation.Jobs.runResults;
import static com.zendeno.droidautomation.Jobs.type;
import static com.zendeno.droidautomation.Jobs.validate;
import static com.zendeno.droidautomation.tasks.AppTaskJobsTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.InsertEventTaskActivity;
import com.zendeno.nfctools.TaskAlarmInActivity;
import com.zendeno.nfctools.TaskAlarmSetActivity;
import com.zendeno.nfctools.TaskEventActivity;
import com.zendeno.nfctools.TaskTimerSetActivity;
import com.zendeno.nfctools.TimestampingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Alarms, timers and calendar; the clock and calendar apps are outside programs. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCalendarTaskJobsTest {

    /** The device's calendar provider: one calendar, and the events written into it. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Every inserted ContentValues, in arrival order. It is static so the test can read what
         * the runner wrote through the provider. The provider never clears it, so the test must.
         */
        static final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the URI, projection or selection, the answer is one row with a single _ID
            // column holding 7, so any calendar lookup finds exactly one calendar. The insert test
            // then expects that 7 as the event's CALENDAR_ID.
            MatrixCursor cursor = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            cursor.addRow(new Object[]{7L});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            // The returned URI ends in the new list size, so the first insert gives .../1 and the
            // second .../2, matching each row's index plus one.
            return Uri.withAppendedPath(uri, String.valueOf(events.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs before every test, so each editor and runner starts with calendar read/write and alarm
     * access granted.
     */
    @Before
    public void grant() {
        // Granted by the user (calendar) or at install (alarm)
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.SET_ALARM);
    }

    /**
     * Each call pops the next activity start recorded by the shadow application, or null when none
     * is left, so starts are read in the order they were made.
     */
    private static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Sets the NumberPicker found by ids[i] to values[i]. values needs at least as many entries as
     * ids, or the loop throws ArrayIndexOutOfBoundsException.
     */
    private static void setPickers(Activity editor, int[] ids, int... values) {
        for (int i = 0; i < ids.length; i++) {
            ((NumberPicker) editor.findViewById(ids[i])).setValue(values[i]);
        }
    }

    /**
     * Hour 7 and minute 5 are stored unpadded as 7:5, followed by a semicolon and the label with
     * {BRAND} kept literally. Only the runner expands the variable, so the message sent to the
     * clock app starts with Wake and holds no brace.
     */
    @Test
    public void alarmAtATimeOfDayWithItsLabel() {
        Activity editor = open(TaskAlarmSetActivity.class);
        TimePicker picker = editor.findViewById(R.id.myTimePicker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        type(editor, R.id.myLabel, "Wake {BRAND}");
        Intent result = validate(editor);
        assertEquals(TaskType.TASK_ALARM_SET.id, result.getIntExtra("requestType", 0));
        assertEquals("7:5;Wake {BRAND}", result.getStringExtra("itemTask"));
        assertEquals("7:5;Wake {BRAND}", validate(reopen(TaskAlarmSetActivity.class, result)).getStringExtra("itemTask"));
        LaunchActivity runner = runResults(result);
        assertEquals(runner.getString(R.string.exe_task_alarm_set), result(runner));
        Intent sent = started();
        assertEquals(AlarmClock.ACTION_SET_ALARM, sent.getAction());
        assertEquals(7, sent.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(5, sent.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertTrue(sent.getStringExtra(AlarmClock.EXTRA_MESSAGE).startsWith("Wake "));
        assertFalse(sent.getStringExtra(AlarmClock.EXTRA_MESSAGE).contains("{"));
    }

    /**
     * An all-zero delay is refused, so clicking valid leaves the editor open. 1 h 30 is stored as
     * 1:30 and reported zero-padded as 01:30, and the alarm is set to now plus 90 minutes.
     */
    @Test
    public void alarmInADelayRingsAtNowPlusTheDelay() {
        int[] pickers = {R.id.numberPickerHours, R.id.numberPickerMinutes};
        Activity editor = open(TaskAlarmInActivity.class);
        setPickers(editor, pickers, 0, 0);
        Jobs.click(editor, R.string.valid_button);
        assertFalse(editor.isFinishing());
        setPickers(editor, pickers, 1, 30);
        Intent result = validate(editor);
        assertEquals(TaskType.TASK_ALARM_IN.id, result.getIntExtra("requestType", 0));
        assertEquals("1:30", result.getStringExtra("itemTask"));
        assertEquals("1:30", validate(reopen(TaskAlarmInActivity.class, result)).getStringExtra("itemTask"));
        LaunchActivity runner = runResults(result);
        assertEquals(runner.getString(R.string.exe_task_alarm_in) + " 01:30", result(runner));
        Intent sent = started();
        Calendar now = Calendar.getInstance();
        // Minutes since midnight plus the 90-minute delay, wrapped by the 1440 minutes of a day:
        // at 23:00, 1380 + 90 = 1470 wraps to 30, which is 00:30.
        int expected = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 90) % 1440;
        int actual = sent.getIntExtra(AlarmClock.EXTRA_HOUR, -1) * 60 + sent.getIntExtra(AlarmClock.EXTRA_MINUTES, -1);
        // The runner read the clock before the test did, so its minute may be one less, also
        // across midnight: expected 0 and actual 1439 give (0 - 1439 + 1440) % 1440 = 1, which
        // passes.
        assertTrue(actual + " vs " + expected, (expected - actual + 1440) % 1440 <= 1);
    }

    /**
     * An all-zero timer is refused. 0 h 1 min 30 s is stored as total seconds, 1 × 60 + 30 = 90,
     * and sent unchanged as the timer length.
     */
    @Test
    public void timerAndDismissAllGoToTheClockApp() {
        int[] pickers = {R.id.numberPickerHours, R.id.numberPickerMinutes, R.id.numberPickerSeconds};
        Activity editor = open(TaskTimerSetActivity.class);
        setPickers(editor, pickers, 0, 0, 0);
        Jobs.click(editor, R.string.valid_button);
        assertFalse(editor.isFinishing());
        setPickers(editor, pickers, 0, 1, 30);
        Intent result = validate(editor);
        assertEquals("90", result.getStringExtra("itemTask"));
        assertEquals("90", validate(reopen(TaskTimerSetActivity.class, result)).getStringExtra("itemTask"));
        LaunchActivity runner = runResults(result);
        assertEquals(runner.getString(R.string.exe_task_timer_set), result(runner));
        Intent sent = started();
        assertEquals(AlarmClock.ACTION_SET_TIMER, sent.getAction());
        assertEquals(90, sent.getIntExtra(AlarmClock.EXTRA_LENGTH, -1));

        // No editor: the chooser stores "1"
        run(TaskType.TASK_ALARM_DISMISS_ALL, "1");
        sent = started();
        // The dismiss request covers every alarm through the search-mode extra rather than naming
        // one.
        assertEquals(AlarmClock.ACTION_DISMISS_ALARM, sent.getAction());
        assertEquals(AlarmClock.ALARM_SEARCH_MODE_ALL, sent.getStringExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE));
    }

    /** Fills the event form: title, location, 2030-01-02 10:00 to 11:30. */
    private static Intent event(Class<? extends Activity> editorClass) {
        // Shared by two editors that must store the same format: title and location separated by
        // ||, then start and end as yyyy-MM-dd HH:mm separated by |, then a trailing [0] segment.
        // An empty form is refused first.
        Activity editor = open(editorClass);
        Jobs.click(editor, R.string.valid_button);
        assertFalse(editor.isFinishing());
        type(editor, R.id.myTitle, "Meet {BRAND}");
        type(editor, R.id.myLocation, "Room 1");
        // Pass 0 fills the start pickers and pass 1 the end pickers. Both dates are 2 January
        // 2030, because DatePicker months count from 0.
        for (int i = 0; i < 2; i++) {
            ((DatePicker) editor.findViewById(i == 0 ? R.id.myDatePicker1 : R.id.myDatePicker2)).updateDate(2030, 0, 2);
            TimePicker time = editor.findViewById(i == 0 ? R.id.myTimePicker1 : R.id.myTimePicker2);
            time.setCurrentHour(i == 0 ? 10 : 11);
            time.setCurrentMinute(i == 0 ? 0 : 30);
        }
        Intent result = validate(editor);
        String task = "[Meet {BRAND}||Room 1][2030-01-02 10:00|2030-01-02 11:30][0]";
        assertEquals(task, result.getStringExtra("itemTask"));
        assertEquals(task, validate(reopen(editorClass, result)).getStringExtra("itemTask"));
        return result;
    }

    /**
     * clear() drops the current time's seconds and milliseconds, so the result is exactly the
     * stored minute in the JVM default time zone, e.g. at(11, 30) for the end.
     */
    private static long at(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2030, 0, 2, hour, minute);
        return cal.getTimeInMillis();
    }

    /**
     * The calendar app gets an insert intent on the events URI, with begin and end in epoch
     * milliseconds. The title's {BRAND} is expanded before sending.
     */
    @Test
    public void eventOpensTheCalendarAppPrefilled() {
        Intent result = event(TaskEventActivity.class);
        LaunchActivity runner = runResults(result);
        assertEquals(runner.getString(R.string.exe_task_open_event), result(runner));
        Intent sent = started();
        assertEquals(Intent.ACTION_INSERT, sent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, sent.getData());
        assertEquals(at(10, 0), sent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(at(11, 30), sent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Room 1", sent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertFalse(sent.getStringExtra(CalendarContract.Events.TITLE).contains("{"));
    }

    @Test
    public void insertEventAndTimestampAreWrittenToTheCalendar() {
        // Pro-only editors: started directly, behind the gate. Without a calendar nothing is written
        Intent result = event(InsertEventTaskActivity.class);
        // No calendar provider is registered yet, so nothing is written and the runner reports an
        // empty result.
        LaunchActivity runner = runResults(result);
        assertEquals("", result(runner));

        // Cleared first, because the static list would otherwise keep rows from earlier tests in
        // the same JVM.
        CalendarProvider.events.clear();
        // From here this provider answers for the calendar authority, so the runner's lookup finds
        // id 7 and its insert lands in events.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        runner = runResults(result);
        assertEquals(runner.getString(R.string.exe_task_insert_event), result(runner));
        // Index 0 is the inserted event. The timestamp task's row follows at index 1.
        ContentValues values = CalendarProvider.events.get(0);
        assertEquals(7L, (long) values.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals(at(10, 0), (long) values.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(at(11, 30), (long) values.getAsLong(CalendarContract.Events.DTEND));
        assertEquals("Room 1", values.getAsString(CalendarContract.Events.EVENT_LOCATION));

        // The timestamp task refuses an empty text, then writes an event titled with the typed
        // text that starts and ends at the same instant.
        Activity editor = open(TimestampingActivity.class);
        Jobs.click(editor, R.string.valid_button);
        assertFalse(editor.isFinishing());
        type(editor, R.id.myText, "Stamp");
        result = validate(editor);
        assertEquals("Stamp", validate(reopen(TimestampingActivity.class, result)).getStringExtra("itemTask"));
        // Read before running, so the stamp must not be earlier than this reading by more than one
        // second.
        long before = System.currentTimeMillis();
        runner = runResults(result);
        assertEquals(runner.getString(R.string.exe_task_timestamping), result(runner));
        values = CalendarProvider.events.get(1);
        assertEquals("Stamp", values.getAsString(CalendarContract.Events.TITLE));
        assertTrue(values.getAsLong(CalendarContract.Events.DTSTART) >= before - 1000);
        assertEquals(values.getAsLong(CalendarContract.Events.DTSTART), values.getAsLong(CalendarContract.Events.DTEND));
    }
}
