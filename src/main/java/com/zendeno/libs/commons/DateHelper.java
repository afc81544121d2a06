/*
 * Returns the current date and time as text through DateUtils, in the yyyy-MM-dd HH:mm:ss pattern.
 */
package com.zendeno.libs.commons;

/**
 * Creation date of a profile.
 */
public class DateHelper {

    public static String getCurrentDate() {
        return DateUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
    }
}
