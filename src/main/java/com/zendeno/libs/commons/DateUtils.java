/*
 * Renders the present moment with a caller-given SimpleDateFormat pattern, building a new
 * formatter on every call, so no formatter is ever shared between threads.
 */
package com.zendeno.libs.commons;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the current date and time. Month and day names follow the device language.
 */
public class DateUtils {

    /**
     * @param pattern SimpleDateFormat pattern, e.g. "yyyy-MM-dd" or "EEEE"
     */
    public static String formatCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
