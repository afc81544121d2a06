/*
 * Lets the user pick a nearby Wi-Fi network by its SSID and hands it back to the calling activity.
 * Both onCreate and the reload menu item go through checkPermissions, which needs three
 * permissions before it calls initWifi. initWifi may first offer to switch Wi-Fi on; startWifiScan
 * then registers a receiver, shows a waiting row and starts a scan. When the system broadcasts
 * that results are available, updateScanResults rebuilds the list with the strongest signal first.
 * Tapping a network row puts its SSID in the result intent and closes the screen.
 */
package com.zendeno.droidautomation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.DeviceConnectivityHelper;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.PermissionHelper;
import com.zendeno.libs.core.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanWiFiNetworkActivity extends AppCompatActivity implements ItemListener {

    private ListView listView;
    private ThumbnailAdapter adapter;
    /**
     * Rows behind the list view. They are recreated by initWifi, so initWifi must run before
     * startWifiScan or updateScanResults touch them.
     */
    private ArrayList<ListItem> networkItems;
    private WifiManager wifiManager;
    private List<ScanResult> scanResults;

    /**
     * Set only by startWifiScan, so onDestroy unregisters only after a registration has happened.
     */
    private boolean receiverRegistered = false;

    /**
     * Registered in startWifiScan, which runs after initWifi. So the manager, list and view that
     * updateScanResults reads are already set when a broadcast arrives. Any other action is
     * ignored.
     */
    private final BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                updateScanResults();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scan_wifi_network_activity);

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // The list, the Wi-Fi manager and the scan all wait on this check, so the list stays empty
        // until the permissions are granted.
        checkPermissions();
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            // Any exception from unregisterReceiver is swallowed so that super.onDestroy still
            // runs.
            try {
                unregisterReceiver(scanResultsReceiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_reload) {
            // Reload reruns the whole permission and initWifi path, which replaces networkItems
            // and starts a new scan.
            checkPermissions();

            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The reload item is only added in the full version, the only one that opens this screen.
        // Any failure leaves the menu empty, and returning true still shows it.
        try {
            if (AppConfig.isFullVersion()) {
                getMenuInflater().inflate(R.menu.reload_scanning, menu);
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Request code that links onRequestPermissionsResult to the request made from the dialog in
     * checkPermissions.
     */
    private static int locationPermCode = 43;
    /**
     * onRequestPermissionsResult checks the grants by position, in this order, and needs all
     * three.
     */
    private static String[] locationPerms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE};

    private void checkPermissions() {
        // Permissions check
        if (PermissionHelper.checkPermissions(locationPerms)) {
            initWifi();
        } else {
            // The reason is shown first. requestPermissions is called only when the user presses
            // OK, so dismissing the dialog any other way requests nothing.
            new AlertDialog.Builder(this).
                    setMessage(getString(R.string.perm_scan_wifi_message)).
                    setNegativeButton(getString(android.R.string.ok), (dialog, which) -> ActivityCompat.requestPermissions(ScanWiFiNetworkActivity.this, locationPerms, locationPermCode)).
                    setIcon(R.drawable.police_icon).
                    setTitle(getString(R.string.perm_default_title)).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == locationPermCode) {
            // Needs exactly three results, all granted. An empty array or any single denial leads
            // to the error dialog instead.
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                initWifi();
            } else {
                PermissionHelper.showConfirmDialog(ScanWiFiNetworkActivity.this, R.drawable.police_icon,
                        getString(R.string.perm_req_error_default_title),
                        getString(R.string.perm_req_error_default_message),
                        getString(R.string.perm_req_error_default_cancel_button),
                        getString(R.string.perm_req_error_default_go_button),
                        getPackageName());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initWifi() {
        networkItems = new ArrayList<>();

        listView = (ListView) findViewById(R.id.mylistview_choose);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // With Wi-Fi off, Yes enables it and starts the scan straight away, and the results arrive
        // later through the receiver. No closes the screen without setting a result.
        if (!DeviceConnectivityHelper.isWifiEnabled()) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        DeviceConnectivityHelper.setWifiEnabled2(true);
                        startWifiScan();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.msg_turn_on_wifi)).
                    setPositiveButton(getString(R.string.yes), dialogClickListener).
                    setNegativeButton(getString(R.string.no), dialogClickListener).
                    setIcon(R.drawable.wifi_icon).
                    setTitle(getString(R.string.title_turn_on_wifi)).
                    show();
        } else {
            startWifiScan();
        }
    }

    /**
     * Called only when a scan returned no results on SDK levels above 21. The positive button
     * opens the system location settings and the negative one just closes the dialog.
     */
    private void showLocationSettingsDialog() {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.perm_wifi_scan_location_settings_problem)).
                setPositiveButton(getString(R.string.perm_wifi_scan_location_settings_problem_go_settings), dialogClickListener).
                setNegativeButton(getString(R.string.perm_wifi_scan_location_settings_problem_close), dialogClickListener).
                setIcon(R.drawable.wifi_icon).
                setTitle(getString(R.string.perm_wifi_scan_location_settings_problem_title)).
                show();
    }

    @Override
    public void onItemClick(ListItem item) {
        // The 'scanning' placeholder row (flag -1) is not a network to choose
        if (item.getFlags() == -1) {
            return;
        }
        String ssid = item.getTitle();

        // A null or empty title shows an error and keeps the screen open.
        if (ssid == null || ssid.isEmpty()) {
            DialogUtils.showMessage(ScanWiFiNetworkActivity.this, getString(R.string.error));
        } else {
            Intent output = new Intent();
            // The caller reads the chosen network from the WiFiSSID extra, along with RESULT_OK.
            output.putExtra("WiFiSSID", ssid);

            setResult(RESULT_OK, output);
            finish();

            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onRightIconClick(ListItem item) {
        // The right icon behaves exactly like a tap on the row, including ignoring the
        // placeholder.
        onItemClick(item);
    }

    /**
     * The receiver is registered before startScan so that the results broadcast is caught. The
     * placeholder row, with flag -1, shows until updateScanResults clears the list.
     */
    public void startWifiScan() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        registerReceiver(scanResultsReceiver, intentFilter);
        receiverRegistered = true;

        networkItems.add(buildItem(-1, R.drawable.wifi_icon, getString(R.string.title_scanning), getString(R.string.description_please_wait)));
        adapter = new ThumbnailAdapter(getApplicationContext(), networkItems);
        adapter.setListener(this);

        listView.setAdapter(adapter);
        wifiManager.startScan();
    }

    public void updateScanResults() {
        // Runs on every results broadcast. The list is cleared first, so each broadcast replaces
        // the rows instead of appending to them.
        scanResults = wifiManager.getScanResults();
        networkItems.clear();

        if (scanResults.size() > 0) {
            // Trier par puissance du signal
            Collections.sort(scanResults, (lhs, rhs) -> {
                // Sorts in descending order of level. Levels are in dBm, so -45 comes before -70.
                if (lhs.level > rhs.level) {
                    return -1;
                } else if (lhs.level == rhs.level) {
                    return 0;
                } else {
                    return 1;
                }
            });

            // i counts only the rows that are kept. Flags therefore run 0, 1, 2 in sorted order
            // even when networks with an empty SSID are skipped.
            int i = 0;
            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID != null && !scanResult.SSID.isEmpty()) {
                    // The subtitle is the upper-cased BSSID. When level is non-zero, a percentage
                    // is put in front of it.
                    String infos = scanResult.BSSID.toUpperCase();

                    if (scanResult.level != 0) {
                        // With 100 levels the result runs from 0 to 99, so the strongest signal
                        // reads as "99% - " followed by the BSSID.
                        int power = WifiManager.calculateSignalLevel(scanResult.level, 100);
                        infos = power + "% - " + infos;
                    }

                    networkItems.add(buildItem(i, R.drawable.wifi_icon, scanResult.SSID, infos));
                    i++;
                }
            }
        } else {
            // An empty scan shows the location settings dialog only above SDK 21. In every case
            // the code below still sets an empty list.
            if (Build.VERSION.SDK_INT > 21) {
                showLocationSettingsDialog();
            }
        }

        // Each update builds a new adapter rather than notifying the old one.
        adapter = new ThumbnailAdapter(getApplicationContext(), networkItems);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Flags hold the row index, or -1 for the placeholder, which onItemClick uses to ignore that
     * row.
     */
    private ListItem buildItem(int id, int icon, String title, String subtitle) {
        ListItem anItem = new ListItem();
        anItem.setFlags(id);
        anItem.setIconResource(icon);
        anItem.setTitle(title);
        anItem.setSubtitle(subtitle);

        return anItem;
    }
}
