/*
 * Makes random identifiers from version-4 UUIDs, either the full text form or its top 64 bits as a
 * number.
 */
package com.zendeno.libs.commons;

import java.util.UUID;

/**
 * Unique ids: the item hash of a task or trigger, and the key under which the runner parks the
 * rest of a task list while it waits.
 */
public class HashUtils {

    public static String generateHash() {
        return UUID.randomUUID().toString();
    }

    /**
     * Random number for the {UUID} variable.
     */
    public static long generateUniqueId() {
        // The high half can be negative, and its version bits are fixed, so not all 64 bits vary.
        return UUID.randomUUID().getMostSignificantBits();
    }
}
