/*
 * Lets the user pick one of the device's saved Wi-Fi networks and hands its SSID back to the
 * caller under the "WiFiSSID" extra with RESULT_OK. onCreate sets up the toolbar and list view,
 * then checkWifiEnabled either asks to turn Wi-Fi on or fills the list at once. refreshNetworkList
 * reads the configured networks from WifiManager and builds one row per non-empty SSID, labelled
 * with its security type. It sorts the rows by title, ignoring case, and binds them with this
 * activity as the row listener. When the app is not the free version, a menu entry opens
 * ScanWiFiNetworkActivity with request code 85, and an SSID returned from it is passed to the
 * caller the same way.
 */
package com.zendeno.droidautomation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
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
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.core.WDCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectWiFiNetworkActivity extends AppCompatActivity implements
        ItemListener
{
    /**
     * Must be assigned before refreshNetworkList runs, because that method sets this view's
     * adapter; onCreate does so before calling checkWifiEnabled.
     */
    private ListView networkListView;
    private ThumbnailAdapter networkAdapter;

    private WifiManager wifiManager;
    private List<WifiConfiguration> configuredNetworks;

    // Creation d'un objet
    private ListItem createItem(int _id, int _drawable, String _title, String _subtitle)
    {
        // The id is stored as the item's flags, the SSID as its title and the security label as
        // its subtitle.
        ListItem newItem = new ListItem();
        newItem.setFlags(_id);
        newItem.setIconResource(_drawable);
        newItem.setTitle(_title);
        newItem.setSubtitle(_subtitle);
        return newItem;
    }

    /**
     * When Wi-Fi is off, "yes" switches it on and refreshes the list 1500 ms later through a
     * Handler on the calling thread, not at once. "No" finishes without setting a result, so the
     * caller gets RESULT_CANCELED.
     */
    private void checkWifiEnabled(){
        if(!DeviceConnectivityHelper.isWifiEnabled()){
            // Si le Wifi n'est pas active...
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        DeviceConnectivityHelper.setWifiEnabled2(true);
                        new Handler().postDelayed(()->{
                                    refreshNetworkList();
                                }
                                , 1500);
                            break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                    break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.msg_turn_on_wifi)).
                    setPositiveButton(getString(R.string.yes), dialogClickListener).
                    setNegativeButton(getString(R.string.no), dialogClickListener)
                    .setIcon(R.drawable.wifi_icon)
                    .setTitle(getString(R.string.title_turn_on_wifi))
                    .show();
        } else {
            refreshNetworkList();
        }
    }

    @Override
    public void onItemClick(ListItem item) {
        // The title is the SSID with its quotes already stripped by refreshNetworkList; a null or
        // empty title shows an error dialog and keeps the screen open.
        String _result = item.getTitle();

        if((_result != null) && ((_result.isEmpty()) == false)){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("WiFiSSID", _result);
            setResult(RESULT_OK,returnIntent);
            finish();
            // Called after finish so the closing screen slides out to the right.
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showDialog(this, getString(
                    R.string.error));
        }
    }

    @Override
    public void onRightIconClick(ListItem item) {
        // The right icon does the same as tapping the row.
        onItemClick(item);
    }

    public void refreshNetworkList(){
        ArrayList<ListItem> items = new ArrayList<>();

        ListItem newItem;
        int itemID;
        int iconID;
        String networkSSID;
        String networkSecu;

        itemID = 0;
        iconID = R.drawable.wifi_icon;

        try{
            // Every exception thrown in this block is logged and shown as an error dialog, and the
            // list keeps whatever adapter it had before.
            wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
            configuredNetworks = wifiManager.getConfiguredNetworks();

            // Si la liste n'est pas vide
            if(configuredNetworks.size() > 0) {
                // Listage des reseaux configures
                for (WifiConfiguration network : configuredNetworks) {
                    // Si le SSID n'est pas vide
                    if((network.SSID != null) && ((network.SSID.isEmpty()) == false)){
                        // Saved SSIDs come wrapped in double quotes, and every quote character is
                        // removed, so the stored value "\"Home\"" is shown and returned as Home.
                        networkSSID = network.SSID.replace("\"", "");
                        networkSecu = "OPEN";

                        // Quelle sorte de securite ?
                        switch(DeviceConnectivityHelper.getSecurityType(network)){
                            // Code 2 is labelled WPA2 when bit 1 (RSN) of allowedProtocols is set
                            // and WPA otherwise.
                            case 2:
                                if(network.allowedProtocols.get(1)){
                                    networkSecu = "WPA2";
                                } else {
                                    networkSecu = "WPA";
                                }
                                break;

                            case 1:
                                networkSecu = "WEP";
                                break;

                            // Every other code, including 0, is shown as OPEN.
                            default:
                                networkSecu = "OPEN";
                        }

                        newItem = createItem(itemID, iconID, networkSSID, networkSecu);
                        items.add(newItem);
                        // Only accepted networks advance the id, so ids run 0..n-1 in read order;
                        // after the sort below they no longer match row positions.
                        itemID++;
                    }
                }

                // Tri de la liste
                Collections.sort(items, (lhs, rhs) -> lhs.getTitle().toLowerCase().compareTo(rhs.getTitle().toLowerCase()));
            }


            // With no configured networks the list is still rebound, here to an empty adapter, so
            // no rows show.
            networkAdapter = new ThumbnailAdapter(getApplicationContext(), items);
            networkAdapter.setListener(this);
            networkListView.setAdapter(networkAdapter);

        } catch(Exception e){
            WDCore.logException(e);
            DialogUtils.showDialog(this, getString(
                    R.string.error));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Verification qu'il y a des donnees
        if ((resultCode == RESULT_OK) && (requestCode == 85)) {

            // Request code 85 is the scan screen. A non-empty SSID from it is relayed straight to
            // this activity's caller, and an empty one leaves this screen open.
            String _result = data.getStringExtra("WiFiSSID");

            if((_result != null) && ((_result.isEmpty()) == false)){
                Intent returnIntent = new Intent();
                returnIntent.putExtra("WiFiSSID", _result);
                setResult(RESULT_OK,returnIntent);
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        }
    }

    // When back button is pressed
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Applied after the default back handling so the screen slides out to the right.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_wifi_network_activity);

        // Get Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        // Set it as action bar
        setSupportActionBar(toolbar);

        // Looked up before checkWifiEnabled, which may fill the list right away.
        networkListView = (ListView) findViewById(
            R.id.mylistview_choose);

        // Verifie si le Wi-Fi est active
        checkWifiEnabled();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The scan menu is inflated only outside the free version; any exception is swallowed and
        // leaves the menu empty, and true is returned in every case.
        try{
            // Si version FULL, on affiche le menu option
            if (!AppConfig.isFreeVersion()) {
                getMenuInflater().inflate(R.menu.open_scanning, menu);
            }
        } catch (Exception _e){}

        return true;
    }

    // Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_scan) {
            Intent broadcast = new Intent(SelectWiFiNetworkActivity.this, ScanWiFiNetworkActivity.class);
            // Request code 85 is the one onActivityResult checks for.
            startActivityForResult(broadcast, 85);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            return true;
        } else if (id == android.R.id.home){
            // The toolbar's back arrow is treated like the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
