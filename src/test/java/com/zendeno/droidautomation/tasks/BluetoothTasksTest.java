/*
 * Tests the Bluetooth task editors and their runs under Robolectric. Each test fills an editor,
 * checks the itemTask value it returns, and runs it through report. It then checks the shadowed
 * adapter, the headset proxy or the device bond. setUp gives every test the same default adapter
 * with one bonded device at MAC and one headset proxy, so the connect and disconnect runs act on
 * those shadows. Edit round trips go through revalidate, which must return the same stored value.
 */
package com.zendeno.droidautomation.tasks;

import static com.zendeno.droidautomation.Jobs.app;
import static com.zendeno.droidautomation.tasks.TaskJobs.report;
import static com.zendeno.droidautomation.tasks.TaskJobs.revalidate;
import static com.zendeno.droidautomation.tasks.TaskJobs.spinner;
import static com.zendeno.droidautomation.tasks.TaskJobs.typed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.nfctools.TaskBluetoothDeviceConnectActivity;
import com.zendeno.nfctools.TaskBluetoothDeviceDisconnectActivity;
import com.zendeno.nfctools.TaskBluetoothDeviceUnpairActivity;
import com.zendeno.nfctools.TaskBluetoothDiscoverableActivity;
import com.zendeno.nfctools.TaskBluetoothStateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

/** Bluetooth tasks, from their editors to the run. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTasksTest {

    /**
     * Upper-case form of the address; the connect test types it in lower case and expects this
     * exact string back as the stored value.
     */
    private static final String MAC = "00:11:22:AA:BB:CC";

    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothHeadset headset;

    @Before
    public void setUp() throws Exception {
        TaskJobs.prepare();
        adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(MAC);
        // Registering the device as the only bonded one lets the runs find it by its address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        // This proxy is what the adapter hands out for HEADSET, so its getConnectedDevices is what
        // the connect and disconnect asserts read.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
    }

    @Test
    public void bluetoothStateSwitchesTheAdapter() {
        // Starting disabled makes the effect of the on choice visible.
        shadowOf(adapter).setEnabled(false);
        // Spinner position 1 turns the adapter on and position 2 turns it off, as the asserts
        // after each report show.
        Intent on = spinner(TaskBluetoothStateActivity.class, R.id.state_spinner, 1);
        assertEquals(app().getString(R.string.exe_task_bluetooth_on), report(on));
        assertTrue(adapter.isEnabled());
        report(spinner(TaskBluetoothStateActivity.class, R.id.state_spinner, 2));
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void connectAndDisconnectThePairedDevice() {
        // The adapter is off, so this also checks that a connect run enables it first.
        shadowOf(adapter).setEnabled(false);
        Intent connect = typed(TaskBluetoothDeviceConnectActivity.class, R.id.myMAC, "00:11:22:aa:bb:cc");
        assertEquals(MAC, connect.getStringExtra("itemTask"));
        assertEquals(app().getString(R.string.exe_task_bluetooth_connect), report(connect));
        // The connection only shows up after queued main-looper work has run, so the asserts below
        // need this idle.
        ShadowLooper.idleMainLooper();
        assertTrue(adapter.isEnabled());
        assertEquals(Collections.singletonList(device), headset.getConnectedDevices());
        // Reopening the editor with the stored intent and validating it again must keep the same
        // address.
        assertEquals(MAC, revalidate(TaskBluetoothDeviceConnectActivity.class, connect).getStringExtra("itemTask"));

        // The runner closes each proxy it used; the system serves the next run a new one
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        Intent disconnect = typed(TaskBluetoothDeviceDisconnectActivity.class, R.id.myMAC, MAC);
        assertEquals(app().getString(R.string.exe_task_bluetooth_disconnect), report(disconnect));
        ShadowLooper.idleMainLooper();
        // The disconnect run leaves the proxy with no connected device.
        assertTrue(headset.getConnectedDevices().isEmpty());
        assertEquals(MAC, revalidate(TaskBluetoothDeviceDisconnectActivity.class, disconnect).getStringExtra("itemTask"));
    }

    @Test
    public void macEditorsRefuseAnEmptyOrMalformedAddress() {
        // Both editors share the myMAC field and its checks.
        for (Class<? extends Activity> editor : Arrays.asList(TaskBluetoothDeviceConnectActivity.class,
                TaskBluetoothDeviceUnpairActivity.class)) {
            Activity activity = Jobs.open(editor);
            // Refused once with the field empty, then again with a three-octet address.
            TaskJobs.refused(activity);
            Jobs.type(activity, R.id.myMAC, "00:11:22");
            TaskJobs.refused(activity);
        }
    }

    @Test
    public void discoverableAsksTheSystemForTheChosenTime() {
        // Position 1 stores "60", which the run passes on as the discoverable duration in seconds.
        Intent result = spinner(TaskBluetoothDiscoverableActivity.class, R.id.state_spinner, 1);
        assertEquals("60", result.getStringExtra("itemTask"));
        assertEquals(app().getString(R.string.exe_task_bluetooth_discoverable), report(result));
        // The run does not change the adapter itself; it starts the system's discoverable request
        // as the next activity.
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        assertEquals(60, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        assertEquals("60", revalidate(TaskBluetoothDiscoverableActivity.class, result).getStringExtra("itemTask"));
    }

    @Test
    public void unpairRemovesTheBond() {
        // A bonded, created bond is what the unpair run turns into BOND_NONE.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setCreatedBond(true);
        Intent result = typed(TaskBluetoothDeviceUnpairActivity.class, R.id.myMAC, MAC);
        assertEquals(app().getString(R.string.exe_task_remove_bluetooth), report(result));
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        // An unknown device is not unpaired
        assertEquals(app().getString(R.string.exe_task_remove_bluetooth_ignored),
                report(typed(TaskBluetoothDeviceUnpairActivity.class, R.id.myMAC, "00:00:00:00:00:01")));
    }
}
