/*
 * Schedules the app's wake-up broadcasts and starts the clock and calendar apps on its behalf.
 * Trigger alarms are one-shot: scheduleAlarm and scheduleInterval each set a single exact
 * RTC_WAKEUP alarm on a PendingIntent built by getBroadcast. To reach that alarm, the matching
 * cancel method must rebuild an equal intent with the same id. The clock and calendar helpers
 * start standard AlarmClock and CalendarContract intents from the application context, while
 * insertEvent writes through the calendar provider directly. All methods are static and take their
 * context from WDCore.
 */
package com.zendeno.libs.commons;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.CalendarContract;

import com.zendeno.libs.core.WDCore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Two jobs: the AlarmManager alarms behind the time and interval triggers (broadcasts that
 * GlobalReceiver handles), and the clock and calendar apps the alarm, timer and event tasks hand
 * their work to.
 */
public class AlarmScheduler {

    // ---------------------------------------------------------------------------------------------
    // Trigger alarms
    // ---------------------------------------------------------------------------------------------

    /**
     * Broadcasts the action once at the given time of day. A time already past today is taken
     * tomorrow: GlobalReceiver schedules the same time again while the alarm is firing, and that
     * must not fire it a second time at once.
     *
     * @param id request code; the same id cancels it (cancelAlarm)
     */
    public static void scheduleAlarm(String action, int id, Calendar time) {
        // Cloned so that the caller's Calendar is not moved a day.
        Calendar next = (Calendar) time.clone();
        // A time equal to now counts as past. Example: 07:00 asked for at 07:30 gives 07:00 the
        // next day, and add rolls over the ends of months and years.
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        setExact(next.getTimeInMillis(), getBroadcast(new Intent(action), id));
    }

    public static void cancelAlarm(String action, int id) {
        cancel(getBroadcast(new Intent(action), id));
    }

    /**
     * Broadcasts the intent once, the given number of seconds from now. GlobalReceiver schedules it
     * again each time it fires (CoreSettings.rescheduleInterval), which makes it repeat.
     *
     * @param id request code; the same id and intent cancel it (cancelInterval)
     */
    public static void scheduleInterval(Intent intent, int id, int delaySeconds) {
        // The long literal keeps the multiplication out of int range, where any delay above
        // 2,147,483 seconds would wrap to a negative time.
        setExact(System.currentTimeMillis() + delaySeconds * 1000L, getBroadcast(intent, id));
    }

    public static void cancelInterval(Intent intent, int id) {
        cancel(getBroadcast(intent, id));
    }

    // Exact even in doze, so that a time trigger fires on its minute
    private static void setExact(long triggerAtMillis, PendingIntent operation) {
        AlarmManager alarmManager = getAlarmManager();
        // From API 23, setExactAndAllowWhileIdle also fires while the device idles. From API 19,
        // plain set may be deferred, so setExact is used. Before API 19, set is already exact.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        }
    }

    private static void cancel(PendingIntent operation) {
        getAlarmManager().cancel(operation);
        // Cancelling the PendingIntent as well means the next getBroadcast with this id and intent
        // creates a fresh one instead of returning the cancelled one.
        operation.cancel();
    }

    // Kept inside this app, so that only its own receiver gets the broadcast
    private static PendingIntent getBroadcast(Intent intent, int id) {
        Context context = WDCore.getInstance().getApplicationContext();
        // This changes the caller's intent. PendingIntent matching compares action, data, type,
        // package, component and categories but not extras, so a cancel only needs to rebuild
        // those with the same id.
        intent.setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for an equal intent and id, and
        // replaces its extras with the new ones.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static AlarmManager getAlarmManager() {
        Context context = WDCore.getInstance().getApplicationContext();
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    // ---------------------------------------------------------------------------------------------
    // Clock app
    // ---------------------------------------------------------------------------------------------

    /**
     * Adds an alarm in the clock app without opening it.
     */
    public static void setAlarm(String label, int hour, int minute) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, label);
        intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
        intent.putExtra(AlarmClock.EXTRA_MINUTES, minute);
        // EXTRA_SKIP_UI asks the clock app to act without showing its screen.
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        startActivity(intent);
    }

    /**
     * Starts a countdown in the clock app without opening it (Android 4.4 and later).
     */
    public static void startTimer(int seconds) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_TIMER);
        // EXTRA_LENGTH is a count of seconds.
        intent.putExtra(AlarmClock.EXTRA_LENGTH, seconds);
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        startActivity(intent);
    }

    /**
     * Asks the clock app to dismiss all its alarms (Android 6 and later).
     */
    public static void dismissAlarms() {
        Intent intent = new Intent(AlarmClock.ACTION_DISMISS_ALARM);
        // ALL search mode targets every alarm rather than one matched by time or label.
        intent.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_ALL);
        startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------------
    // Calendar
    // ---------------------------------------------------------------------------------------------

    /**
     * @param pattern a SimpleDateFormat pattern, such as "yyyy-MM-dd HH:mm"
     * @return null when the text does not match the pattern
     */
    public static Calendar parseDate(String text, String pattern) {
        // Locale.US makes month names, day names and digits independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next year.
        format.setLenient(false);
        try {
            // The parsed instant is placed in a Calendar in the device's default time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(text));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Opens the calendar app on a new event filled in with these values; the user saves it.
     *
     * @param recurrenceRule an RFC 5545 RRULE, or null for a single event
     * @param accessLevel    CalendarContract.Events.ACCESS_* (2 private)
     * @param availability   CalendarContract.Events.AVAILABILITY_* (0 busy)
     */
    public static void openEvent(Calendar begin, Calendar end, String title, String description, String location,
                                 String recurrenceRule, boolean allDay, int accessLevel, int availability) {
        // ACTION_INSERT on the events URI opens the calendar editor, and the extras only prefill
        // it.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTimeInMillis());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis());
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        if (recurrenceRule != null) {
            intent.putExtra(CalendarContract.Events.RRULE, recurrenceRule);
        }
        intent.putExtra(CalendarContract.Events.ACCESS_LEVEL, accessLevel);
        intent.putExtra(CalendarContract.Events.AVAILABILITY, availability);
        startActivity(intent);
    }

    /**
     * Writes the event straight into the first calendar of the device (READ_CALENDAR and
     * WRITE_CALENDAR). Parameters as for openEvent.
     *
     * @throws IllegalStateException when the device has no calendar or the insert fails
     */
    public static void insertEvent(Calendar begin, Calendar end, String title, String description, String location,
                                   String recurrenceRule, boolean allDay, int accessLevel, int availability) {
        ContentResolver resolver = WDCore.getInstance().getApplicationContext().getContentResolver();

        long calendarId;
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, CalendarContract.Calendars._ID);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IllegalStateException("No calendar on the device");
            }
            calendarId = cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.DTSTART, begin.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, end.getTimeInMillis());
        // The provider stores the all-day flag as 1 or 0.
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        // The calendar provider requires a time zone on every inserted event, so the device
        // default is used.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        if (recurrenceRule != null) {
            values.put(CalendarContract.Events.RRULE, recurrenceRule);
        }
        values.put(CalendarContract.Events.ACCESS_LEVEL, accessLevel);
        values.put(CalendarContract.Events.AVAILABILITY, availability);

        // insert returns the new row's URI, so null means no row was written.
        if (resolver.insert(CalendarContract.Events.CONTENT_URI, values) == null) {
            throw new IllegalStateException("Event not inserted");
        }
    }

    private static void startActivity(Intent intent) {
        Context context = WDCore.getInstance().getApplicationContext();
        // Needed because the application context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
