/*
 * Reads and changes the device's radios and connections through static methods, each fetching its
 * system service afresh from the application context that WDCore holds. Readers fall back to a
 * neutral value (false, null, -1, 0, -127 or "UNKNOWN") when a service, adapter or hidden method
 * is missing. Hidden platform methods are reached by reflection, and root-only switches are built
 * as shell command lines for BatteryInfo.runAsRoot. Bluetooth profile work takes two steps:
 * requestBluetoothProxies gets proxies asynchronously, and each proxy handed to the listener is
 * then spent on one connectProfileDevice or disconnectProfileDevice call, which closes it.
 */
package com.zendeno.libs.commons;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import com.zendeno.libs.core.WDCore;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Wi-Fi, hotspot, Bluetooth, mobile data, airplane mode, GPS and NFC: their states, the settings
 * an app may change, and the signal levels. Airplane mode, GPS, NFC and mobile data can only be
 * switched with root; those setters throw an IllegalStateException when su is missing, which the
 * runner reports as a task that needs root.
 */
public class DeviceConnectivityHelper {

    // ---------------------------------------------------------------------------------------------
    // Wi-Fi
    // ---------------------------------------------------------------------------------------------

    public static boolean isWifiEnabled() {
        WifiManager wifiManager = getWifiManager();
        // A null WifiManager reads as disabled rather than throwing.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Asks the platform to switch Wi-Fi, and does nothing when there is no WifiManager; the
     * platform's boolean result is dropped, so callers cannot tell whether the request was
     * accepted.
     */
    public static void setWifiEnabled2(boolean enabled) {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(enabled);
        }
    }

    /**
     * @return the name of the connected network without its quotes, or null when not connected
     */
    public static String getWifiSsid() {
        WifiManager wifiManager = getWifiManager();
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
        // The platform reports the placeholder "<unknown ssid>" when the name cannot be read, and
        // that is mapped to null just like a missing connection.
        if (ssid == null || ssid.equals("<unknown ssid>")) {
            return null;
        }
        // Readable names come wrapped in double quotes. The length check keeps a lone quote
        // character from being cut with an end before its start. Example: "\"Home\"" becomes
        // "Home", while an unquoted name passes unchanged.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Strength of the connected network in percent (0 to 100).
     */
    public static int getWifiSignalLevel() {
        // Asking for 101 levels makes the result run from 0 to 100, so it reads as a percent; the
        // -127 that getWifiDbm returns when disconnected lies below the weakest level and gives 0.
        return WifiManager.calculateSignalLevel(getWifiDbm(), 101);
    }

    /**
     * Received signal of the connected network in dBm; -127 when not connected.
     */
    public static int getWifiDbm() {
        WifiManager wifiManager = getWifiManager();
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        // -127 is this class's marker for having no connection info; it is not a reading.
        return wifiInfo != null ? wifiInfo.getRssi() : -127;
    }

    /**
     * Saves the network and connects to it.
     *
     * @param security 0 open, 1 WEP, 2 WPA/WPA2
     * @return false when the network cannot be saved or enabled
     */
    public static boolean connectToWifi(String ssid, int security, String password) {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null) {
            return false;
        }

        // WifiConfiguration takes plain-text SSIDs and keys in double quotes, because unquoted
        // values are read as hex. Example: ssid Home is stored as "\"Home\"".
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        // Any security value other than 1 or 2, such as 0 or 7, falls to the default branch and
        // saves an open network; the password is then ignored.
        switch (security) {
            case 1:
                // WEP keeps its key in slot 0 and sends with it. Key management NONE plus both
                // auth algorithms lets the network accept open or shared-key WEP.
                configuration.wepKeys[0] = "\"" + password + "\"";
                configuration.wepTxKeyIndex = 0;
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case 2:
                // WPA and WPA2 personal both use WPA_PSK key management and take the passphrase in
                // quotes.
                configuration.preSharedKey = "\"" + password + "\"";
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            default:
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }

        // addNetwork returns -1 when the platform refuses the configuration, and nothing has been
        // changed yet at that point.
        int networkId = wifiManager.addNetwork(configuration);
        if (networkId == -1) {
            return false;
        }
        // Disconnecting, enabling with disableOthers=true and then reconnecting drops the current
        // network and joins only the new one. The returned value is only that of enableNetwork,
        // not whether the device actually associates.
        wifiManager.disconnect();
        boolean enabled = wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        return enabled;
    }

    /**
     * @return 0 open, 1 WEP, 2 WPA family (WPA, WPA2, enterprise)
     */
    public static int getSecurityType(WifiConfiguration configuration) {
        // Any WPA-style key management, personal or enterprise, wins over WEP keys, so a
        // configuration with both reads as 2. With neither, a non-null first WEP key means 1, and
        // anything else means 0, the same codes connectToWifi takes.
        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                || configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 2;
        }
        if (configuration.wepKeys[0] != null) {
            return 1;
        }
        return 0;
    }

    /**
     * Read through the hidden WifiManager.isWifiApEnabled; false when it cannot be read.
     */
    public static boolean isHotspotEnabled() {
        WifiManager wifiManager = getWifiManager();
        try {
            // getMethod finds public methods, hidden ones included. When getWifiManager returns
            // null, the resulting NullPointerException is caught as well and the state reads as
            // false.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Through the hidden WifiManager.setWifiApEnabled, which only works up to Android 7.1.
     *
     * @param configuration the access point to start, or null for the one saved in the settings
     */
    public static void setHotspotEnabled(WifiConfiguration configuration, boolean enabled) {
        WifiManager wifiManager = getWifiManager();
        try {
            // Every failure, whether a missing method, a refused call or a null WifiManager, is
            // only logged, so callers get no sign that the hotspot stayed as it was.
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(wifiManager, configuration, enabled);
        } catch (Exception e) {
            WDCore.logException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Network
    // ---------------------------------------------------------------------------------------------

    /**
     * True when a network (Wi-Fi, mobile, ...) is connected.
     */
    public static boolean isInternetAvailable() {
        // getActiveNetworkInfo covers only the default network, and isConnected means the link is
        // up, not that the internet answers; a missing ConnectivityManager reads as no connection.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The first address of the device other than loopback (and, for IPv6, link-local), or null.
     */
    public static String getIpAddress(boolean ipv4) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them and the
            // first match is returned, so with several active interfaces the result depends on
            // that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    // IPv4 link-local addresses are not skipped; only the IPv6 branch filters
                    // those out.
                    if (ipv4 && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                    if (!ipv4 && address instanceof Inet6Address && !address.isLinkLocalAddress()) {
                        // Drop the "%interface" scope suffix
                        String host = address.getHostAddress();
                        // Example: "2001:db8::1%wlan0" becomes "2001:db8::1".
                        int scope = host.indexOf('%');
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (SocketException e) {
            // A socket error is logged and falls through to null, the same result as finding
            // nothing.
            WDCore.logException(e);
        }
        return null;
    }

    /**
     * @param interfaceName for example "wlan0"
     * @return "AA:BB:CC:DD:EE:FF", or "UNKNOWN" when the interface is missing or hides its address
     * (Android 6 and later hide it from apps)
     */
    public static String getMacAddress(String interfaceName) {
        try {
            // getByName returns null for an unknown interface name, which falls through to
            // "UNKNOWN".
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] mac = networkInterface != null ? networkInterface.getHardwareAddress() : null;
            if (mac != null && mac.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (byte part : mac) {
                    // A colon goes before every byte but the first.
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // %02X pads to two upper-case hex digits and prints a negative byte as its
                    // unsigned value, so byte -1 becomes "FF" and 10 becomes "0A".
                    builder.append(String.format("%02X", part));
                }
                return builder.toString();
            }
        } catch (SocketException e) {
            WDCore.logException(e);
        }
        return "UNKNOWN";
    }

    // ---------------------------------------------------------------------------------------------
    // Mobile network
    // ---------------------------------------------------------------------------------------------

    /**
     * Read from the telephony service (Android 5 and later).
     */
    public static boolean isDataEnabled() {
        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager == null) {
            return false;
        }
        // From API 26 the public TelephonyManager.isDataEnabled is used.
        if (Build.VERSION.SDK_INT >= 26) {
            return telephonyManager.isDataEnabled();
        }
        // Hidden before Android O
        try {
            // Any failure of the hidden getDataEnabled, including its absence, reads as disabled.
            Method method = telephonyManager.getClass().getMethod("getDataEnabled");
            return (Boolean) method.invoke(telephonyManager);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Works on every version: from Android 5 as isDataEnabled, before through the hidden
     * ConnectivityManager.getMobileDataEnabled.
     */
    public static boolean isMobileDataEnabled() {
        // From API 21 this hands off to isDataEnabled, which uses the public call on 26 and later
        // and the hidden TelephonyManager method on 21 to 25.
        if (Build.VERSION.SDK_INT >= 21) {
            return isDataEnabled();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getDeclaredMethod with setAccessible reaches the method even when it is not public,
            // and any failure reads as disabled.
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Needs root.
     */
    public static void setMobileDataEnabled(boolean enabled) {
        // Example: enabled=false runs "svc data disable"; a missing su surfaces as the
        // IllegalStateException described on the class.
        BatteryInfo.runAsRoot("svc data " + (enabled ? "enable" : "disable"));
    }

    /**
     * @return 1 for 2G, 2 for 3G, 3 for 4G, 4 for 5G, -1 when there is no mobile network
     */
    public static int getMobileNetworkGeneration() {
        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager == null) {
            return -1;
        }
        // Each radio technology maps to a generation code. IWLAN counts as 4G. Unknown or unlisted
        // types, including NETWORK_TYPE_UNKNOWN when no mobile network is up, give -1.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 3;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * "2G", "3G", "4G", "5G", or "UNKNOWN" when there is no mobile network.
     */
    public static String getCellType() {
        // Turns the generation code into its label, so NETWORK_TYPE_LTE reads as "4G" and -1 reads
        // as "UNKNOWN".
        switch (getMobileNetworkGeneration()) {
            case 1:
                return "2G";
            case 2:
                return "3G";
            case 3:
                return "4G";
            case 4:
                return "5G";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Signal bars of the serving cell, 0 (none) to 4.
     */
    public static int getCellSignalLevel() {
        CellSignalStrength signalStrength = getServingCellSignal();
        // No registered cell, or a call before API 17, reads as 0 bars.
        return signalStrength != null ? signalStrength.getLevel() : 0;
    }

    /**
     * Signal of the serving cell in dBm, 0 when unknown.
     */
    public static int getCellDbm() {
        CellSignalStrength signalStrength = getServingCellSignal();
        // Uses the same serving-cell lookup as getCellSignalLevel, but reads dBm instead of bars.
        return signalStrength != null ? signalStrength.getDbm() : 0;
    }

    // Needs location access; null before Android 4.2 or when no cell is registered
    private static CellSignalStrength getServingCellSignal() {
        TelephonyManager telephonyManager = getTelephonyManager();
        // getAllCellInfo exists from API 17, so older versions stop here.
        if (telephonyManager == null || Build.VERSION.SDK_INT < 17) {
            return null;
        }
        List<CellInfo> cells = telephonyManager.getAllCellInfo();
        // getAllCellInfo may return null when the modem reports no cells.
        if (cells == null) {
            return null;
        }
        // Only the first registered cell counts; neighbouring cells that the modem sees but is not
        // using are skipped.
        for (CellInfo cell : cells) {
            if (!cell.isRegistered()) {
                continue;
            }
            // From API 30 CellInfo exposes the signal directly, which also covers cell types not
            // listed below.
            if (Build.VERSION.SDK_INT >= 30) {
                return cell.getCellSignalStrength();
            }
            // Before API 30 each cell type has its own getter, so the cell is cast by type. A
            // registered cell of an unlisted type is passed over and the search goes on.
            if (cell instanceof CellInfoLte) {
                return ((CellInfoLte) cell).getCellSignalStrength();
            }
            if (cell instanceof CellInfoGsm) {
                return ((CellInfoGsm) cell).getCellSignalStrength();
            }
            if (cell instanceof CellInfoCdma) {
                return ((CellInfoCdma) cell).getCellSignalStrength();
            }
            // CellInfoWcdma exists only from API 18, so the version check comes first and
            // instanceof is never evaluated where the class is missing.
            if (Build.VERSION.SDK_INT >= 18 && cell instanceof CellInfoWcdma) {
                return ((CellInfoWcdma) cell).getCellSignalStrength();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Airplane mode, GPS, NFC
    // ---------------------------------------------------------------------------------------------

    public static boolean isAirplaneModeOn() {
        // The setting moved from Settings.System to Settings.Global in API 17. A missing value
        // reads as 0, which means off.
        if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        }
        return Settings.System.getInt(getContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Needs root: writes the setting, then tells the radios as the system does.
     */
    public static void setAirplaneMode(boolean enabled) {
        // The && runs the broadcast only when the settings write succeeds. Example: enabled=true
        // builds "settings put global airplane_mode_on 1 && am broadcast -a
        // android.intent.action.AIRPLANE_MODE --ez state true".
        BatteryInfo.runAsRoot("settings put global airplane_mode_on " + (enabled ? 1 : 0)
                + " && am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + enabled);
    }

    public static boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location being on does not count.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Needs root.
     */
    public static void setGps(boolean enabled) {
        // The + or - prefix adds gps to, or removes it from, the allowed-provider list without
        // touching other providers.
        BatteryInfo.runAsRoot("settings put secure location_providers_allowed " + (enabled ? "+gps" : "-gps"));
    }

    public static boolean isNfcEnabled() {
        // getDefaultAdapter returns null on devices without NFC, which reads as disabled.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getContext());
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    /**
     * Needs root.
     */
    public static void setNfc(boolean enabled) {
        // Example: enabled=true runs "svc nfc enable".
        BatteryInfo.runAsRoot("svc nfc " + (enabled ? "enable" : "disable"));
    }

    // ---------------------------------------------------------------------------------------------
    // Bluetooth
    // ---------------------------------------------------------------------------------------------

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // No default adapter means there is no Bluetooth hardware, which reads as off.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // enable and disable only start the change and return before the radio has switched,
            // and their results are dropped.
            if (enabled) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        }
    }

    /**
     * Asks for the A2DP (audio) and HEADSET proxies; the listener is called once for each.
     */
    public static void requestBluetoothProxies(BluetoothProfile.ServiceListener listener) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Both requests are asynchronous. The listener later receives each proxy with its
            // profile constant, and each proxy is good for one connectProfileDevice or
            // disconnectProfileDevice call, which closes it.
            bluetoothAdapter.getProfileProxy(getContext(), listener, BluetoothProfile.A2DP);
            bluetoothAdapter.getProfileProxy(getContext(), listener, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Connects a paired device on the profile of the proxy, then closes the proxy.
     *
     * @return 1 when the connection was requested, 0 when refused, -1 on error, -2 when no paired
     * device has this address
     */
    public static int connectProfileDevice(String address, BluetoothProfile proxy, int profile) {
        // Pass the same profile constant the proxy was obtained for, because callProfile closes
        // the proxy under that constant.
        return callProfile("connect", address, proxy, profile);
    }

    /**
     * Same as connectProfileDevice, to disconnect.
     */
    public static int disconnectProfileDevice(String address, BluetoothProfile proxy, int profile) {
        return callProfile("disconnect", address, proxy, profile);
    }

    public static boolean isBondedDevice(String address) {
        // The address is matched case-insensitively against paired devices only, so a nearby
        // device that is not paired reads false.
        return findBondedDevice(address) != null;
    }

    /**
     * Unpairs the device (hidden BluetoothDevice.removeBond).
     *
     * @return false when no paired device has this address or the bond cannot be removed
     */
    public static boolean removeBluetoothBond(String address) {
        BluetoothDevice device = findBondedDevice(address);
        if (device == null) {
            return false;
        }
        try {
            // removeBond is hidden, so it is looked up by name; any failure is logged and reads as
            // false.
            Method method = device.getClass().getMethod("removeBond");
            return (Boolean) method.invoke(device);
        } catch (Exception e) {
            WDCore.logException(e);
            return false;
        }
    }

    /**
     * Opens the system dialog that makes the device visible for the given time.
     */
    public static void requestDiscoverable(int seconds) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, seconds);
        // The activity is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    // The profile connect/disconnect methods are hidden, so they are called by name
    private static int callProfile(String methodName, String address, BluetoothProfile proxy, int profile) {
        // The lookup runs before the try, and the -2 return sits inside it, so the finally block
        // closes the proxy on every path: success, refusal, missing device or exception.
        BluetoothDevice device = findBondedDevice(address);
        try {
            if (device == null) {
                return -2;
            }
            Method method = proxy.getClass().getMethod(methodName, BluetoothDevice.class);
            // The hidden methods return a boolean: true maps to 1 and false to 0. A missing method
            // or a failed invocation lands in the catch and gives -1.
            return (Boolean) method.invoke(proxy, device) ? 1 : 0;
        } catch (Exception e) {
            WDCore.logException(e);
            return -1;
        } finally {
            // Once closed here, the proxy cannot serve a second call; a new one has to be
            // requested through requestBluetoothProxies.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }
    }

    private static BluetoothDevice findBondedDevice(String address) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = bluetoothAdapter != null ? bluetoothAdapter.getBondedDevices() : null;
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                // equalsIgnoreCase lets a lower-case address such as "aa:bb:cc:dd:ee:ff" match the
                // platform's upper-case form, and a null address matches nothing.
                if (device.getAddress().equalsIgnoreCase(address)) {
                    return device;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------

    private static WifiManager getWifiManager() {
        return (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static Context getContext() {
        // Every service lookup in this class goes through this application context, so no activity
        // needs to be alive.
        return WDCore.getInstance().getApplicationContext();
    }
}
