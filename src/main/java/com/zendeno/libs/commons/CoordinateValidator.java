/*
 * Stateless checks that turn user-typed text into true or false without throwing. MAC text goes to
 * the Bluetooth adapter's format check, IP text to a platform pattern, and both coordinates
 * through one shared range test.
 */
package com.zendeno.libs.commons;

import android.bluetooth.BluetoothAdapter;
import android.util.Patterns;

/**
 * Checks of user input: MAC addresses, IPv4 addresses and GPS coordinates.
 */
public class CoordinateValidator {

    /**
     * A MAC address as Bluetooth and Wake-on-LAN take it: six hex pairs separated by ":", in upper
     * case ("00:11:22:AA:BB:CC"). The callers upper-case what the user typed before checking.
     */
    public static boolean isValidMacAddress(String address) {
        // checkBluetoothAddress rejects lower-case hex, so "00:11:22:aa:bb:cc" is false.
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * Dotted IPv4 address, each part 0..255.
     */
    public static boolean isValidIpAddress(String address) {
        return address != null && Patterns.IP_ADDRESS.matcher(address).matches();
    }

    public static boolean isValidLatitude(String latitude) {
        return isInRange(latitude, 90);
    }

    public static boolean isValidLongitude(String longitude) {
        return isInRange(longitude, 180);
    }

    public static boolean isValidCoordinate(String latitude, String longitude) {
        return isValidLatitude(latitude) && isValidLongitude(longitude);
    }

    /**
     * True when the text is a decimal number between -limit and limit.
     */
    private static boolean isInRange(String value, double limit) {
        try {
            // A null value throws inside the try and gives false. "NaN" fails both comparisons and
            // is false, while "1e1" parses as 10 and passes.
            double number = Double.parseDouble(value.trim());
            return number >= -limit && number <= limit;
        } catch (Exception e) {
            return false;
        }
    }
}
