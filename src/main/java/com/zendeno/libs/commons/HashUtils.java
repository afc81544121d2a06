package com.zendeno.libs.commons;

import java.util.UUID;

/**
 * Unique ids: the item hash of a task or trigger, and the key under which the runner parks the
 * rest of a task list while it waits (generateHash; the other String names give the same kind of
 * id).
 */
public class HashUtils {

    public static String generateHash() {
        return UUID.randomUUID().toString();
    }

    public static String computeHash() {
        return generateHash();
    }

    public static String generateId() {
        return generateHash();
    }

    public static String generateToken() {
        return generateHash();
    }

    /**
     * Random number for the {UUID} variable.
     */
    public static long generateUniqueId() {
        return UUID.randomUUID().getMostSignificantBits();
    }
}
