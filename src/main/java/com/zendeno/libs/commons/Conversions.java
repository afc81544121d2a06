/*
 * Static helpers with no shared state. The encode and decode pairs turn a binary-digit condition
 * string into the decimal text that is stored, and back. The rest convert temperatures, join
 * arrays, cut text and read streams.
 */
package com.zendeno.libs.commons;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * String and number conversions.
 *
 * Condition values: an editor concatenates its spinner positions into a string of binary digits,
 * state first and the include/exclude flag last ("10" = on, exclude; the weekday condition uses
 * eight digits, Monday to Sunday then the flag). That string is stored as the decimal number it
 * spells in base 2 ("10" is stored as "2", "10100001" as "161"). The runner reads it back as
 * binary digits left-padded with zeros to the width it expects, which restores leading zeros:
 * "01" is stored as "1" and comes back as "01" at width 2. The editors encode with encode, and
 * the runner decodes with padToWidth(toBinary(s), w),
 * toBinaryString(parseValues(s), w) or toBitString(toBytes(s), w), which all give the same digits.
 */
public class Conversions {

    // Encoding

    /**
     * Reads the digits as a base-2 number and returns it in decimal. Only 0 and 1 are expected;
     * each digit is weighted by its power of two.
     */
    public static String encode(String binaryDigits) {
        long value = 0;
        for (int i = 0; i < binaryDigits.length(); i++) {
            // Each step doubles the running value and adds the next digit, so "101" goes 0, 1, 2,
            // 5 and gives "5"; an empty string gives "0".
            value = value * 2 + (binaryDigits.charAt(i) - '0');
        }
        return String.valueOf(value);
    }

    // Decoding

    /**
     * Stored decimal value to its binary digits, without padding ("2" gives "10").
     */
    public static String toBinary(String storedValue) {
        return Long.toBinaryString(parseValues(storedValue));
    }

    /**
     * Left-pads with "0" up to width characters; a longer string is returned unchanged.
     */
    public static String padToWidth(String digits, int width) {
        StringBuilder builder = new StringBuilder(digits);
        while (builder.length() < width) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    public static long parseValues(String storedValue) {
        // trim lets stray spaces pass, while empty or non-numeric text throws
        // NumberFormatException.
        return Long.parseLong(storedValue.trim());
    }

    public static String toBinaryString(long value, int width) {
        return padToWidth(Long.toBinaryString(value), width);
    }

    /**
     * Stored decimal value as big-endian bytes, for toBitString.
     */
    public static byte[] toBytes(String storedValue) {
        // toByteArray adds a sign byte when the top bit is set, so 161 gives 0x00 0xA1.
        // toBitString's signum of 1 reads the bytes as unsigned, so the result is "10100001"
        // either way.
        return new BigInteger(storedValue.trim()).toByteArray();
    }

    public static String toBitString(byte[] bytes, int width) {
        return padToWidth(new BigInteger(1, bytes).toString(2), width);
    }

    // Other conversions

    public static float celsiusToFahrenheit(float celsius) {
        // 25 °C gives 25 × 9 / 5 + 32 = 77.
        return celsius * 9f / 5f + 32f;
    }

    public static float intToFloat(int value) {
        return (float) value;
    }

    public static <T> T[] concat(T[] first, T[] second) {
        // Arrays.copyOf keeps the runtime component type of first, so elements of second must fit
        // that type or an ArrayStoreException follows.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Cuts the text to maxLength characters, adding "…" when ellipsis is true and text was cut.
     */
    public static String shorten(String text, int maxLength, boolean ellipsis) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // For example, ("Hello world", 5, true) gives "Hello…", six characters, because the
        // ellipsis is added beyond maxLength.
        return text.substring(0, maxLength) + (ellipsis ? "\u2026" : "");
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String inputStreamToString(BufferedInputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } finally {
            inputStream.close();
        }
        // All bytes are gathered before decoding, so a multi-byte UTF-8 character split between
        // two 4096-byte reads still decodes correctly.
        return output.toString("UTF-8");
    }
}
