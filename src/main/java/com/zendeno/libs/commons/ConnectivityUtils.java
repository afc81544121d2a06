/*
 * Works on saved Wi-Fi networks and Bluetooth profile connections, getting WifiManager from
 * WDCore's application context. forgetWifi walks the configured networks, removes every one that
 * matches and then saves. isDeviceConnected only scans a profile proxy the caller already holds.
 * Nothing is kept between calls.
 */
package com.zendeno.libs.commons;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.zendeno.libs.core.WDCore;

import java.util.List;

/**
 * Saved Wi-Fi networks and Bluetooth connections. The adapter states themselves are read through
 * DeviceConnectivityHelper.
 */
public class ConnectivityUtils {

    /**
     * Removes the saved Wi-Fi network with this SSID (given without quotes).
     */
    @SuppressLint("MissingPermission")
    public static void forgetWifi(String ssid) {
        Context context = WDCore.getInstance().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks == null) {
            return;
        }
        // WifiConfiguration.SSID holds the name in double quotes.
        for (WifiConfiguration network : networks) {
            if (("\"" + ssid + "\"").equals(network.SSID)) {
                // Every configuration that matches the name is removed, so duplicates saved under
                // one SSID all go.
                wifiManager.removeNetwork(network.networkId);
            }
        }
        // saveConfiguration runs even when nothing matched; the method returns early only when the
        // manager or the list is missing.
        wifiManager.saveConfiguration();
    }

    /**
     * True when the device with this address is connected on the profile the proxy serves.
     *
     * @param profile The profile id the proxy was connected for (BluetoothProfile.A2DP, HEADSET)
     */
    @SuppressLint("MissingPermission")
    public static boolean isDeviceConnected(String address, BluetoothProfile proxy, int profile) {
        for (BluetoothDevice device : proxy.getConnectedDevices()) {
            // String.equals makes the match exact and case-sensitive.
            if (device.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }
}
