/*
 * Each helper fills a date or time condition editor through Conditions.edit, with values derived
 * from the current clock, then hands the result to Conditions.branch. branch reports "then" or
 * "else" according to which branch of the condition ran, and is given an empty Runnable as its
 * second argument. Because the real clock decides the outcome, each case picks a value that
 * matches now and one that cannot match, whatever the day or hour. refused checks the input the
 * editors reject.
 */
package com.zendeno.nfctools;

import static com.zendeno.nfctools.Conditions.branch;
import static com.zendeno.nfctools.Conditions.edit;
import static com.zendeno.nfctools.Conditions.refused;
import static com.zendeno.nfctools.Conditions.spin;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.zendeno.droidautomation.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Time and date conditions: the clock is the state, so the value is what changes. */
@RunWith(RobolectricTestRunner.class)
public class TimeConditionsTest {

    /**
     * An empty Runnable passed as branch's second argument.
     */
    private static final Runnable NOTHING = () -> { };

    /**
     * Returns the current time shifted by add units of field, with Calendar carrying over; for
     * example, adding 1 day on the 31st gives the 1st of the next month.
     */
    private static Calendar now(int field, int add) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, add);
        return calendar;
    }

    /**
     * Types the year that lies add years from now.
     */
    private static String year(int add) {
        return branch(edit(TaskCondYearActivity.class,
                a -> Jobs.type(a, R.id.myText, String.valueOf(now(Calendar.YEAR, add).get(Calendar.YEAR)))), NOTHING);
    }

    /**
     * Selects the given spinner position in a spinner-based condition editor.
     */
    private static String spinner(Class<? extends SpinnerConditionActivity> editor, int position) {
        return branch(edit(editor, a -> spin(a, R.id.mySpinner, position)), NOTHING);
    }

    @Test
    public void yearMonthAndDayOfMonthMatchToday() {
        assertEquals("then", year(0));
        assertEquals("else", year(1));
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based (January is 0), which matches the spinner position directly.
        assertEquals("then", spinner(TaskCondMonthActivity.class, today.get(Calendar.MONTH)));
        // Wraps December (11) to January (0), so the position is never the current month.
        assertEquals("else", spinner(TaskCondMonthActivity.class, (today.get(Calendar.MONTH) + 1) % 12));
        // DAY_OF_MONTH is 1-based, so day d sits at position d-1.
        assertEquals("then", spinner(TaskCondDayOfMonthActivity.class, today.get(Calendar.DAY_OF_MONTH) - 1));
        // Position d%28 never equals d-1: for d=5 it picks day 6, and for d=28 it picks day 1.
        assertEquals("else", spinner(TaskCondDayOfMonthActivity.class, today.get(Calendar.DAY_OF_MONTH) % 28));
        // An empty year is refused.
        refused(TaskCondYearActivity.class, a -> Jobs.type(a, R.id.myText, ""));
    }

    private static String weekday(int daysFromToday) {
        // Toggles run Monday (0) to Sunday (6); DAY_OF_WEEK runs Sunday (1) to Saturday (7)
        int index = (now(Calendar.DAY_OF_MONTH, daysFromToday).get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int[] toggles = {R.id.toggleButton0, R.id.toggleButton1, R.id.toggleButton2, R.id.toggleButton3,
                R.id.toggleButton4, R.id.toggleButton5, R.id.toggleButton6};
        // Only the toggle for that single weekday is checked.
        return branch(edit(TaskCondDayActivity.class,
                a -> ((ToggleButton) a.findViewById(toggles[index])).setChecked(true)), NOTHING);
    }

    @Test
    public void weekdays() {
        assertEquals("then", weekday(0));
        // Tomorrow always falls on another weekday, so the condition fails.
        assertEquals("else", weekday(1));
        // With no day checked, the editor refuses.
        refused(TaskCondDayActivity.class, a -> { });
    }

    private static void setTime(TimePicker picker, Calendar time) {
        // Sets the 24-hour hour and the minute, so both pickers carry the current minute.
        picker.setHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(time.get(Calendar.MINUTE));
    }

    private static String timeRange(int fromHours, int toHours) {
        return branch(edit(TaskCondTimeActivity.class, a -> {
            // Calendar wraps the hour across midnight; at 23:00, a shift of -2 to +2 gives 21:00
            // to 01:00, a range that itself crosses midnight.
            setTime(a.findViewById(R.id.myTimePicker1), now(Calendar.HOUR_OF_DAY, fromHours));
            setTime(a.findViewById(R.id.myTimePicker2), now(Calendar.HOUR_OF_DAY, toHours));
        }), NOTHING);
    }

    @Test
    public void timeRangesAlsoOverMidnight() {
        assertEquals("then", timeRange(-2, 2));
        // A range that starts two hours ahead never contains now; at 23:00 it is 01:00 to 02:00.
        assertEquals("else", timeRange(2, 3));
        // One of a range and its complement crosses midnight, whatever the time
        assertEquals("else", timeRange(2, -2));
    }

    private static void setDate(DatePicker picker, Calendar date) {
        // Calendar.MONTH is passed unchanged, because updateDate takes a 0-based month as well.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    private static Intent dates(int fromDays, int toDays) {
        return edit(TaskCondDateActivity.class, a -> {
            setDate(a.findViewById(R.id.myDatePicker1), now(Calendar.DAY_OF_MONTH, fromDays));
            setDate(a.findViewById(R.id.myDatePicker2), now(Calendar.DAY_OF_MONTH, toDays));
        });
    }

    @Test
    public void dateRanges() {
        assertEquals("then", branch(dates(-1, 1), NOTHING));
        // Both ends are inclusive: a range of today to today matches.
        assertEquals("then", branch(dates(0, 0), NOTHING));
        // A range from tomorrow to the day after never contains today.
        assertEquals("else", branch(dates(1, 2), NOTHING));
        // An end date before the start date is refused.
        refused(TaskCondDateActivity.class, a -> {
            setDate(a.findViewById(R.id.myDatePicker1), now(Calendar.DAY_OF_MONTH, 1));
            setDate(a.findViewById(R.id.myDatePicker2), now(Calendar.DAY_OF_MONTH, 0));
        });
    }
}
