/*
 * Offers a searchable list of the fixed device tokens followed by one {VAR_name} entry per user
 * variable, and returns the tapped token. onCreate reads the caller's two extras and builds the
 * items; each item's title is the token itself, and onItemClick sends back exactly that text. Back
 * or the toolbar arrow ends with no result.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.PermissionUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.core.CoreSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the variables a task text can hold: the device tokens the runner expands, then the user
 * variables. The chosen one is returned as "kResultValue", with the caller's "kTargetField" and
 * "kSelectionField" (cursor position, -1 for none) echoed so the caller knows where to insert it.
 */
public class ChooseVarsActivity extends AppCompatActivity implements ItemListener, SearchView.OnQueryTextListener {

    /**
     * Device tokens in the order LaunchActivity.replaceDeviceVariables expands them. The string
     * array choose_vars_descriptions describes them in the same order.
     */
    private static final String[] DEVICE_TOKENS = {
            "{IMEI}", "{BRAND}", "{DEVICE}", "{VERSION}", "{SDK}", "{BUILD}", "{SERIAL}", "{PHONENO}",
            "{SIM}", "{SIMLOC}", "{OPERATOR}", "{CLIP}", "{DATEUS}", "{DATEEU}", "{DATE}", "{MONTH}",
            "{MONTHNAME}", "{DAY}", "{DAYNAME}", "{HOUR}", "{HOUR12}", "{MINUTES}", "{SECONDS}", "{TAGID}",
            "{SSID}", "{IPV4}", "{IPV6}", "{WIFIMAC}", "{POWERLEVEL}", "{WIFI}", "{WIFIHOTSPOT}",
            "{BLUETOOTH}", "{INTERNET}", "{POWER}", "{AIRPLANE}", "{GPS}", "{CARMODE}", "{MOBILEDATA}",
            "{SYNC}", "{NOTIFLIGHT}", "{HAPTIC}", "{AUTOROTATE}", "{HEADSET}", "{LAT}", "{LNG}", "{LATNET}",
            "{LNGNET}", "{VOLRING}", "{VOLMEDIA}", "{VOLALARM}", "{VOLSYSTEM}", "{VOLNOTIF}", "{VOLDTMF}",
            "{VOLCALL}", "{BRIGHTNESS}", "{FREERAM}", "{CPUFREQ}", "{UUID}", "{UPTIME}", "{SCREENWIDTH}",
            "{SCREENHEIGHT}", "{SENSORLIGHT}", "{SENSORPRESS}", "{SENSORHUMI}", "{SENSORTEMP}",
            "{SENSORPROX}", "{SENSORMAGNX}", "{SENSORMAGNY}", "{SENSORMAGNZ}", "{SENSORGRAVX}",
            "{SENSORGRAVY}", "{SENSORGRAVZ}", "{SENSORCOMP}", "{BATTERYTEMP}", "{BATTERYTEMPF}",
            "{BATTERYSAVER}", "{MUSICACTIVE}", "{NFC}", "{NFCBEAM}", "{WIFISTR}", "{WIFIDBM}", "{CELLTYPE}",
            "{CELLDBM}"
    };

    /**
     * Filled once in onCreate and filtered by onQueryTextChange.
     */
    private ThumbnailAdapter adapter;
    /**
     * An opaque key from the caller, returned as is; it stays null when the caller sent none.
     */
    private String targetField;
    /**
     * The caller's cursor position, returned unchanged. This screen never alters it.
     */
    private int selectionField;

    /**
     * A token whose permissions are not granted yet gets a warning icon; it can still be chosen.
     */
    private ListItem createItem(String token, String description) {
        // The title is the exact text returned on a tap, so it must hold the bare token, such as
        // "{SSID}", with nothing added.
        ListItem item = new ListItem();
        item.setIconResource(R.drawable.user_vars);
        item.setTitle(token);
        item.setSubtitle(description);
        // A null list and an empty list both mean no permission is missing, and neither adds the
        // icon.
        ArrayList<String> missingPermissions = PermissionUtils.getMissingPermissionsByName(token);
        if (missingPermissions != null && !missingPermissions.isEmpty()) {
            item.setRightIconResource(R.drawable.lock_warning_icon);
        }
        return item;
    }

    @Override
    public void onItemClick(ListItem item) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("kTargetField", targetField);
        returnIntent.putExtra("kSelectionField", selectionField);
        // The title, for example "{DATE}", is what the caller inserts at the position in
        // kSelectionField.
        returnIntent.putExtra("kResultValue", item.getTitle());
        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onRightIconClick(ListItem item) {
        // Tapping the right-hand warning icon selects the token just as tapping the row does.
        onItemClick(item);
    }

    @Override
    public void onBackPressed() {
        // Back finishes without a result, so the caller gets RESULT_CANCELED and leaves its fields
        // alone.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_layout);
        // The orientation comes from the app-wide setting.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        targetField = getIntent().getStringExtra("kTargetField");
        // The default of -1 is the "no cursor" value that callers such as DownloadFileTaskActivity
        // test for before appending instead of inserting.
        selectionField = getIntent().getIntExtra("kSelectionField", -1);

        ArrayList<ListItem> items = new ArrayList<ListItem>();
        // The descriptions are read by the same index i, so the array needs at least as many
        // entries as DEVICE_TOKENS or the loop throws ArrayIndexOutOfBoundsException.
        String[] descriptions = getResources().getStringArray(R.array.choose_vars_descriptions);
        for (int i = 0; i < DEVICE_TOKENS.length; i++) {
            items.add(createItem(DEVICE_TOKENS[i], descriptions[i]));
        }
        // User variables, expanded by the runner after the device tokens
        for (HashMap<String, String> variable : CoreSettings.getInstance().getUserVariables()) {
            // Each user variable becomes "{VAR_" + NAME + "}"; for example, NAME "count" gives
            // "{VAR_count}". All of them share one generic subtitle.
            items.add(createItem("{VAR_" + variable.get("NAME") + "}", getString(R.string.user_variables)));
        }

        adapter = new ThumbnailAdapter(getApplicationContext(), items);
        // Subtitle matching is switched on, as in ChooseTaskActivity.
        adapter.setMatchSubtitle(true);
        adapter.setListener(this);
        ListView listView = (ListView) findViewById(R.id.mylistview_choose);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(this);
        // Every change of the search text is sent to onQueryTextChange.
        searchView.setQueryHint(getString(R.string.search_hint));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar arrow reports android.R.id.home and goes through onBackPressed for the
            // same transition.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Android's Filter runs asynchronously, and each keystroke replaces the previous query.
        adapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }
}
