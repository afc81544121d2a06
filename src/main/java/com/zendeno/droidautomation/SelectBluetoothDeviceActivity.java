/*
 * Lets the user pick a paired Bluetooth device and returns its MAC address to the caller. If
 * Bluetooth is already on, onCreate lists the bonded devices at once. Otherwise it asks first; on
 * Yes, startBluetoothEnable registers a state receiver, shows a loading row and turns Bluetooth
 * on. The receiver reloads the list when the adapter reports STATE_ON. Tapping a row returns its
 * subtitle if that validates as a MAC address.
 */
package com.zendeno.droidautomation;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.CoordinateValidator;
import com.zendeno.libs.commons.DeviceConnectivityHelper;
import com.zendeno.libs.commons.DialogUtils;

import java.util.ArrayList;
import java.util.Set;

public class SelectBluetoothDeviceActivity extends AppCompatActivity implements ItemListener {

    private ListView listView;
    private ThumbnailAdapter adapter;
    private ArrayList<ListItem> deviceItems;

    /**
     * Set only by startBluetoothEnable, so onDestroy unregisters only when the receiver was
     * registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Capture l'état du Bluetooth
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int state;

            // Only the change to STATE_ON reloads the list. A missing extra reads as ERROR, and
            // like the other states it is ignored, so the loading row stays.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        loadBondedDevices();
                        break;
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_bluetooth_device_activity);

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // The list and the view are set up before the Bluetooth check because both branches, and
        // later the receiver, fill deviceItems.
        deviceItems = new ArrayList<>();

        listView = (ListView) findViewById(R.id.mylistview_choose);

        if (!DeviceConnectivityHelper.isBluetoothEnabled()) {
            // No closes the screen without setting a result.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        startBluetoothEnable();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.msg_turn_on_bluetooth)).
                    setPositiveButton(getString(R.string.yes), dialogClickListener).
                    setNegativeButton(getString(R.string.no), dialogClickListener).
                    setIcon(R.drawable.bluetooth_device).
                    setTitle(getString(R.string.title_turn_on_bluetooth)).
                    show();
        } else {
            loadBondedDevices();
        }
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            try {
                // Any exception from unregisterReceiver is swallowed so that super.onDestroy still
                // runs.
                unregisterReceiver(stateReceiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private ListItem buildItem(int id, int icon, String title, String subtitle) {
        ListItem anItem = new ListItem();
        anItem.setFlags(id);
        anItem.setIconResource(icon);
        anItem.setTitle(title);
        anItem.setSubtitle(subtitle);

        return anItem;
    }

    @Override
    public void onItemClick(ListItem item) {
        // The subtitle holds the address that loadBondedDevices put there. Only a value accepted
        // by isValidMacAddress is returned, in the BluetoothMacAddress extra. Anything else shows
        // an error and keeps the screen open.
        String macAddress = item.getSubtitle();

        if (CoordinateValidator.isValidMacAddress(macAddress)) {
            Intent output = new Intent();
            output.putExtra("BluetoothMacAddress", macAddress);

            setResult(RESULT_OK, output);
            finish();
        } else {
            DialogUtils.showMessage(SelectBluetoothDeviceActivity.this, getString(R.string.error));
        }
    }

    @Override
    public void onRightIconClick(ListItem item) {
        // The right icon behaves exactly like a tap on the row.
        onItemClick(item);
    }

    /**
     * The receiver is registered before Bluetooth is enabled so that the STATE_ON broadcast is
     * caught. The loading row, with flag -1, stays until loadBondedDevices clears the list.
     */
    public void startBluetoothEnable() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        registerReceiver(stateReceiver, intentFilter);
        receiverRegistered = true;

        deviceItems.add(buildItem(-1, R.drawable.bluetooth_device, getString(R.string.title_loading), getString(R.string.description_please_wait)));
        adapter = new ThumbnailAdapter(getApplicationContext(), deviceItems);
        adapter.setListener(this);

        listView.setAdapter(adapter);
        DeviceConnectivityHelper.setBluetoothEnabled(true);
    }

    public void loadBondedDevices() {
        // Clearing first removes the loading row and any earlier entries. An empty bonded set
        // leaves an empty list.
        deviceItems.clear();
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (pairedDevices.size() > 0) {
            int i = 0;
            for (BluetoothDevice device : pairedDevices) {
                // The title is the device name, the subtitle its address, and the flags its
                // position in the set's iteration order.
                deviceItems.add(buildItem(i, R.drawable.bluetooth_device, device.getName(), device.getAddress()));
                i++;
            }
        }
        adapter = new ThumbnailAdapter(getApplicationContext(), deviceItems);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }
}
