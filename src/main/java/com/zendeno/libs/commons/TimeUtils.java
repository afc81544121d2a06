/*
 * Three readings of the current clock: a formatted local date-time string built by DateUtils, and
 * epoch milliseconds as text or as a long, each read fresh from System.currentTimeMillis.
 */
package com.zendeno.libs.commons;

/**
 * Current time for history entries, profile file names and the last-run check.
 */
public class TimeUtils {

    /**
     * Date and time of a history entry, and the first column of the timestamp-to-file task.
     */
    public static String getDateTime() {
        return DateUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Milliseconds since the epoch, safe in a file name and unique for files saved a second apart.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }
}
