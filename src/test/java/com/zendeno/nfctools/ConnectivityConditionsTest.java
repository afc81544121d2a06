/*
 * Checks each connectivity condition editor by setting the matching Robolectric shadow state and
 * reading which branch of an if/else/end block ran. State conditions choose a spinner position and
 * flip one setting. Level conditions add a comparison mode and a seek bar threshold, while network
 * and device conditions take typed text and are also refused on bad input. Everything goes through
 * Conditions, so each condition is edited and reopened before it runs.
 */
package com.zendeno.nfctools;

import static com.zendeno.nfctools.Conditions.branch;
import static com.zendeno.nfctools.Conditions.edit;
import static com.zendeno.nfctools.Conditions.holds;
import static com.zendeno.nfctools.Conditions.refused;
import static com.zendeno.nfctools.Conditions.spin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import com.zendeno.droidautomation.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.function.Consumer;

/** Connectivity conditions, each as if/else/end with the state true and false. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityConditionsTest {

    /**
     * A well-formed address shared by the Bluetooth device tests.
     */
    private static final String MAC = "00:11:22:AA:BB:CC";

    private static Object service(String name) {
        return Jobs.app().getSystemService(name);
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) service(Context.TELEPHONY_SERVICE);
    }

    private static BluetoothAdapter bluetooth() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Sets Wi-Fi on or off, the network name and the signal as a fraction from 0 to 1; the name
     * and signal are set even when Wi-Fi is off, so the switch is the only difference.
     */
    private static void wifi(boolean on, String ssid, float signal) {
        ((WifiManager) service(Context.WIFI_SERVICE)).setWifiEnabled(on);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) service(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((WifiManager) service(Context.WIFI_SERVICE)).setSignalLevelInPercent(signal);
    }

    private static void nfc(boolean on) {
        // NfcAdapter.getDefaultAdapter returns null without FEATURE_NFC, so the feature is
        // declared before the adapter is fetched.
        shadowOf(Jobs.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(Jobs.app())).setEnabled(on);
    }

    private static void stateCondition(Class<? extends Activity> editor, int position, Consumer<Boolean> state) {
        // The spinner position chooses the expected state; the lambda gets true for the state that
        // must run the then branch.
        holds(edit(editor, a -> spin(a, R.id.state_spinner, position)), state);
    }

    @Test
    public void stateConditions() {
        stateCondition(WifiConditionActivity.class, 1, on -> wifi(on, "home", 0.9f));
        stateCondition(ConditionBluetoothActivity.class, 1, on -> shadowOf(bluetooth()).setEnabled(on));
        stateCondition(MobileDataCondActivity.class, 1, on -> shadowOf(telephony()).setDataEnabled(on));
        stateCondition(NetworkAvailabilityCondActivity.class, 1, on -> shadowOf(telephony())
                .setNetworkType(on ? TelephonyManager.NETWORK_TYPE_LTE : TelephonyManager.NETWORK_TYPE_UNKNOWN));
        // With position 3, LTE must run then and UMTS must run else.
        stateCondition(NetworkTypeCondActivity.class, 3, lte -> shadowOf(telephony())
                .setNetworkType(lte ? TelephonyManager.NETWORK_TYPE_LTE : TelephonyManager.NETWORK_TYPE_UMTS));
        // An active network that is null must read as no internet.
        stateCondition(InternetAvailabilityActivity.class, 1, on -> shadowOf((ConnectivityManager) service(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null));
        // Airplane mode is the global setting written as 1 or 0.
        stateCondition(AirplaneCondTaskActivity.class, 1, on -> Settings.Global.putInt(Jobs.app().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0));
        stateCondition(ConditionGpsActivity.class, 1, on -> shadowOf((LocationManager) service(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on));
        stateCondition(NfcCondActivity.class, 1, ConnectivityConditionsTest::nfc);
    }

    @Test
    public void excludeInvertsAStateCondition() {
        Intent wifiOff = edit(WifiConditionActivity.class, a -> {
            spin(a, R.id.state_spinner, 1);
            // myIncExcSpinner at position 0 flips the check: Wi-Fi on gives else, and Wi-Fi off
            // gives then.
            spin(a, R.id.myIncExcSpinner, 0);
        });
        assertEquals("else", branch(wifiOff, () -> wifi(true, "home", 0.9f)));
        assertEquals("then", branch(wifiOff, () -> wifi(false, "home", 0.9f)));
    }

    @Test
    public void hotspotAndBeamStatesThisHostCannotTurnOn() {
        // Neither the hotspot nor Android Beam can be switched on here: both read as off
        Intent hotspotOn = edit(ConditionHotspotWifiActivity.class, a -> spin(a, R.id.state_spinner, 1));
        assertEquals("else", branch(hotspotOn, () -> { }));
        Intent beamOn = edit(ConditionNfcBeamActivity.class, a -> spin(a, R.id.state_spinner, 1));
        // Switching NFC on still leaves Beam reading as off.
        assertEquals("else", branch(beamOn, () -> nfc(true)));
    }

    /**
     * mode is the comparison spinner position and level is the seek bar threshold.
     */
    private static Intent level(Class<? extends Activity> editor, int mode, int level) {
        return edit(editor, a -> {
            spin(a, R.id.mySpinner, mode);
            ((SeekBar) a.findViewById(R.id.mySeekbar)).setProgress(level);
        });
    }

    @Test
    public void signalLevels() {
        // Mode 1 with threshold 50 runs then at a 0.9 signal and else at 0.1, while mode 0 with
        // the same threshold reverses the outcome.
        holds(level(WifiLevelConditionActivity.class, 1, 50), strong -> wifi(true, "home", strong ? 0.9f : 0.1f));
        holds(level(WifiLevelConditionActivity.class, 0, 50), weak -> wifi(true, "home", weak ? 0.1f : 0.9f));
        // Mode 1 with threshold 2: a registered LTE cell at -70 dBm RSRP runs then, and an empty
        // cell list runs else.
        holds(level(CellLevelCondActivity.class, 1, 2), strong -> shadowOf(telephony()).setAllCellInfo(
                strong ? Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-70).build()).build())
                        : Collections.<CellInfo>emptyList()));
    }

    @Test
    public void wifiNetwork() {
        Intent home = edit(WifiNetworkConditionActivity.class, a -> Jobs.type(a, R.id.myText, "home"));
        // Connected to home runs then, and connected to work runs else.
        holds(home, connected -> wifi(true, connected ? "home" : "work", 0.9f));
        // Wi-Fi off: never on that network
        assertEquals("else", branch(home, () -> wifi(false, "home", 0.9f)));
        // An empty network name must be refused.
        refused(WifiNetworkConditionActivity.class, a -> Jobs.type(a, R.id.myText, ""));
    }

    private static Intent device(Class<? extends Activity> editor) {
        return edit(editor, a -> Jobs.type(a, R.id.myText, MAC));
    }

    @Test
    public void bluetoothDevicePairedAndConnected() {
        // The same device object is put in the bonded set and in the connected lists.
        BluetoothDevice device = bluetooth().getRemoteDevice(MAC);
        holds(device(DevicePairedConditionActivity.class), paired -> {
            shadowOf(bluetooth()).setEnabled(true);
            // Bluetooth is on in both states, so the bonded set alone decides the branch.
            shadowOf(bluetooth()).setBondedDevices(paired ? Collections.singleton(device) : Collections.emptySet());
        });
        holds(device(DeviceConnectedConditionActivity.class), connected -> {
            shadowOf(bluetooth()).setEnabled(true);
            for (int profile : new int[] {BluetoothProfile.A2DP, BluetoothProfile.HEADSET}) {
                // For both A2DP and HEADSET a java.lang.reflect.Proxy answers only
                // getConnectedDevices, with the device or an empty list, and returns null for
                // every other method.
                shadowOf(bluetooth()).setProfileProxy(profile, (BluetoothProfile) Proxy.newProxyInstance(
                        getClass().getClassLoader(), new Class<?>[] {BluetoothProfile.class},
                        (proxy, method, args) -> "getConnectedDevices".equals(method.getName())
                                ? (connected ? Collections.singletonList(device) : Collections.emptyList()) : null));
            }
        });
        // A two-group address must be refused.
        refused(DevicePairedConditionActivity.class, a -> Jobs.type(a, R.id.myText, "00:11"));
    }
}
