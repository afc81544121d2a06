/*
 * Reads a provider's cached last fix and formats one coordinate as text. Each getter makes its own
 * lookup, so the latitude and longitude may come from different fixes if the cache changes between
 * the two calls.
 */
package com.zendeno.libs.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zendeno.libs.core.WDCore;

/**
 * Last known position of a location provider, for the {LAT}/{LNG} variables.
 */
public class LocationUtils {

    /**
     * @param provider "gps" or "network"
     * @return The latitude as text, or null when the provider has no position or location access
     * is not granted
     */
    public static String getLatitude(String provider) {
        Location location = getLastLocation(provider);
        // String.valueOf prints the double the way Java writes it, so 52.52 gives "52.52" but
        // 0.0005 gives "5.0E-4".
        return location != null ? String.valueOf(location.getLatitude()) : null;
    }

    public static String getLongitude(String provider) {
        Location location = getLastLocation(provider);
        return location != null ? String.valueOf(location.getLongitude()) : null;
    }

    @SuppressLint("MissingPermission")
    private static Location getLastLocation(String provider) {
        Context context = WDCore.getInstance().getApplicationContext();
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getLastKnownLocation returns the cached fix without asking for a new one, so the fix
            // may be old, or null if the provider never had one.
            return locationManager != null ? locationManager.getLastKnownLocation(provider) : null;
        } catch (Exception e) {
            // No location permission, or an unknown provider
            WDCore.logException(e);
            return null;
        }
    }
}
