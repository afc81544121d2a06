/*
 * Lists the system settings screens that this device's SDK supports and returns the chosen one to
 * the caller as an open-settings task. onCreate walks the title array, keeps each index whose
 * required SDK (from BatteryInfo) is met, and stores that index in the item's flags. When pro is
 * off, each row also gets a pro badge as its right icon. onItemClick checks the pro status again:
 * with pro it builds the result from the stored index, otherwise it opens ProEditionActivity.
 * onActivityResult forwards any OK result from that screen to the caller and then closes this one.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.HashUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseTaskSettingsActivity extends AppCompatActivity implements ItemListener {
    
    private ListView taskListView;
    private ThumbnailAdapter adapter;
    private AppConfig licenseManager;
    private ArrayList<ListItem> tasks;
    
    /**
     * Builds a row without a badge; its flags hold the settings-array index that onItemClick later
     * uses as the task value.
     */
    private ListItem createItem(final int id, final int icon, final String title, final String description) {
        
        final ListItem tw = new ListItem();
        
        tw.setFlags(id);
        tw.setIconResource(icon);
        tw.setTitle(title);
        tw.setSubtitle(description);
        
        return tw;
    }
    
    /**
     * Same as createItem but adds a right icon. A licenseIcon of 0 leaves the right icon unset.
     */
    private ListItem createProItem(final int id, final int icon, final String title, final String description,
			               final int licenseIcon) {
        
        final ListItem tw = new ListItem();
        
        tw.setFlags(id);
        tw.setIconResource(icon);
        
        if (licenseIcon != 0) {
            tw.setRightIconResource(licenseIcon);
        }
        
        tw.setTitle(title);
        tw.setSubtitle(description);
        
        return tw;
    }
    
    @Override
    public void onItemClick(final ListItem tw) {
        // This is the index into the settings arrays, not the row position: if index 2 is filtered
        // out by SDK, the third row carries index 3.
        final int position = tw.getFlags();
        
        Intent i = null;
        
        // The pro status is read again at click time, so a row built with the badge still returns
        // a result once pro is enabled.
        licenseManager = AppConfig.getInstance();
        
        if (licenseManager.isProEnabled()) {
            HashMap<String, String> itemFields = new HashMap<String, String>();
            // The index is stored as a string both here and in itemTask, for example "3" for the
            // fourth settings entry.
            itemFields.put("field1", String.valueOf(position));
            
            String[] myDeviceSettingsTitles = getResources().getStringArray(R.array.settings_title_arrays);
            
            Intent intentResult = new Intent();
            intentResult.putExtra("requestMode", 2);
            intentResult.putExtra("requestType", TaskType.TASK_CONFIG_OPEN_SETTINGS.id);
            intentResult.putExtra("itemTask", String.valueOf(position));
            // The title array is the same one onCreate iterated over, so the stored index is
            // always within its bounds.
            intentResult.putExtra("itemDescription", myDeviceSettingsTitles[position]);
            intentResult.putExtra("itemHash", HashUtils.generateHash());
            intentResult.putExtra("itemUpdate", false);
            intentResult.putExtra("itemFields", itemFields);
            
            // setResult comes before finish so the caller receives RESULT_OK along with this
            // intent.
            setResult(RESULT_OK, intentResult);
            finish();
            
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            // Without pro, the user is sent to the upgrade screen instead of getting a result.
            i = new Intent(this, ProEditionActivity.class);
        }
        
        if (i != null) {
            // Request code 1. The only child started from here is ProEditionActivity.
            startActivityForResult(i, 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }
    
    @Override
    public void onRightIconClick(final ListItem tw) {
        onItemClick(tw);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // On cancel the list stays open, and a row can be tapped again after upgrading.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data); // Transmit results to parent
            finish();
            
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        
        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.choose_task);
        
        // Fix the screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));
        
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        
        setSupportActionBar(myToolbar);
        
        licenseManager = AppConfig.getInstance();
        
        // Only display available items
        tasks = new ArrayList<ListItem>();
        
        // The running SDK level is compared against each setting's minimum below.
        int sdk = Build.VERSION.SDK_INT;
        int compareVersion = 0;
        
        String[] myDeviceSettingsTitles = getResources().getStringArray(R.array.settings_title_arrays);
        
        String[] myDeviceSettingsDescriptions = getResources().getStringArray(R.array.settings_description_arrays);
        
        // The titles, descriptions and BatteryInfo.settingsActions are matched by index. Each must
        // have at least as many entries as the titles array.
        for (int i = 0; i < myDeviceSettingsTitles.length; i++) {
            // -1 means the setting has no minimum SDK requirement
            compareVersion = BatteryInfo.getRequiredSdk(BatteryInfo.settingsActions[i]);
            
            // A setting is kept when it has no minimum or its minimum is at or below this SDK; a
            // setting needing 24 is skipped on SDK 23.
            if ((compareVersion == -1) || (compareVersion <= sdk)) {
                // Pro users get plain rows; the others get rows marked with the item_pro badge.
                if (licenseManager.isProEnabled()) {
                    tasks.add(createItem(i, R.drawable.task_item_settings, myDeviceSettingsTitles[i],
                                         myDeviceSettingsDescriptions[i]));
                } else {
                    tasks.add(createProItem(i, R.drawable.task_item_settings, myDeviceSettingsTitles[i],
                                            myDeviceSettingsDescriptions[i], R.drawable.item_pro));
                }
            }
        }
        
        taskListView = (ListView) findViewById(R.id.mylistview_choose_task);
        
        // The adapter sends each row click to onItemClick or onRightIconClick of this activity.
        adapter = new ThumbnailAdapter(getApplicationContext(), tasks);
        adapter.setListener(this);
        taskListView.setAdapter(adapter);
    }
    
}
