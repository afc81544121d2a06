/*
 * Lets the user pick a trigger type and returns the new trigger to the calling activity. onCreate
 * builds one ListItem per TriggerType, storing the type value in its flags, and gives Pro-locked
 * or configurable types a right-side badge before sorting the rows by title. onItemClick rebuilds
 * the type from the flags and takes one of three paths: the Pro edition screen, the type's
 * settings screen, or an immediate result with default fields. Results from the launched screens
 * come back through onActivityResult, which finishes this screen only on RESULT_OK.
 */
package com.zendeno.droidautomation.triggers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.HashUtils;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.nfctools.ProEditionActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Lists every trigger type, sorted by name. The chosen trigger reaches the caller through
 * setResult, either built here for triggers without a settings screen or forwarded from the
 * trigger's own screen. System-event triggers are Pro edition items, as on import.
 */
public class ChooseTriggerActivity extends AppCompatActivity implements ItemListener {

    /**
     * Settings screen of each trigger type, as in MainProfileActivity.editTrigger. Null for the
     * types that have none.
     */
    private static Class<?> getEditorClass(TriggerType triggerType) {
        // Types without a case here fall to default and are treated as needing no settings. The
        // same lookup sets the row arrows in onCreate and chooses the click path, so the badge and
        // the behaviour always agree.
        switch (triggerType) {
            case TRIGGER_WIFI_STATE: return TriggerWifiStateActivity.class;
            case TRIGGER_WIFI_HOTSPOT_STATE: return TriggerWifiHotspotStateActivity.class;
            case TRIGGER_BLUETOOTH_STATE: return TriggerBluetoothStateActivity.class;
            case TRIGGER_BLUETOOTH_DEVICE_CONNECTED: return TriggerBluetoothConnectActivity.class;
            case TRIGGER_BLUETOOTH_DEVICE_DISCONNECTED: return TriggerBluetoothDisconnectActivity.class;
            case TRIGGER_WIFI_NETWORK_CONNECTED: return TriggerWifiNetworkActivity.class;
            case TRIGGER_WIFI_NETWORK_DISCONNECTED: return TriggerWifiDisconnectActivity.class;
            case TRIGGER_POWER_STATE: return TriggerPowerStateActivity.class;
            case TRIGGER_HEADSET_STATE: return TriggerHeadsetStateActivity.class;
            case TRIGGER_ALARM_SET: return TriggerAlarmSetActivity.class;
            case TRIGGER_INTERVAL_SET: return TriggerIntervalSetActivity.class;
            case TRIGGER_AIRPLANE_STATE: return TriggerAirplaneStateActivity.class;
            case TRIGGER_GPS_STATE: return TriggerGPSStateActivity.class;
            case TRIGGER_GPS_ZONE: return TriggerGPSZoneActivity.class;
            case TRIGGER_BATTERY_LEVEL: return TriggerBatteryLevelChangedActivity.class;
            case TRIGGER_BATTERY_TEMP: return TriggerBatteryTempChangedActivity.class;
            case TRIGGER_USERVAR_CHANGED: return TriggerUserVarChangedActivity.class;
            case TRIGGER_FACE_DETECTION: return TriggerFaceDetectionActivity.class;
            case TRIGGER_SHAKE: return TriggerShakeActivity.class;
            case TRIGGER_SCREEN_STATE: return ScreenStateTriggerActivity.class;
            case TRIGGER_CAR_DOCK_STATE: return CarDockStateTriggerActivity.class;
            case TRIGGER_DESK_DOCK_STATE: return DeskDockStateTriggerActivity.class;
            case TRIGGER_INCOMING_CALL: return IncomingCallActivity.class;
            case TRIGGER_OUTGOING_CALL: return OutgoingCallTriggerActivity.class;
            case TRIGGER_MISSED_CALL: return MissedCallActivity.class;
            case TRIGGER_START_CALL: return StartCallTriggerActivity.class;
            case TRIGGER_END_CALL: return EndCallTriggerActivity.class;
            case TRIGGER_INCOMING_SMS: return IncomingSmsActivity.class;
            case TRIGGER_CLIPBOARD_CHANGED: return ClipboardChangedTriggerActivity.class;
            case TRIGGER_APP_STATE: return AppStateTriggerActivity.class;
            case TRIGGER_APP_INSTALL: return TriggerAppInstallActivity.class;
            case TRIGGER_SOUND_PROFILE_CHANGED: return SoundProfileChangedTriggerActivity.class;
            case TRIGGER_VOLUME_CHANGED: return VolumeChangedTriggerActivity.class;
            default: return null;
        }
    }

    /**
     * The item's flags hold the trigger type value.
     */
    @Override
    public void onItemClick(ListItem item) {
        // Reverses the setFlags(triggerType.typeValue) done in onCreate.
        TriggerType triggerType = TriggerType.fromValue(item.getFlags());

        // Pro edition items open the Pro edition screen while the Pro edition is off
        if (TriggerType.isSystemEvent(triggerType.typeValue) && !CoreSettings.getInstance().getActive()) {
            // Request code 1 is used here and for the settings screens alike, and onActivityResult
            // reads only the result code.
            startActivityForResult(new Intent(this, ProEditionActivity.class), 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            return;
        }

        // Checked only after the Pro gate, so a locked type never opens its settings screen.
        Class<?> editorClass = getEditorClass(triggerType);

        if (editorClass != null) {
            startActivityForResult(new Intent(this, editorClass), 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            return;
        }

        // No settings: GlobalReceiver matches these triggers with the value "1"
        HashMap<String, String> itemFields = new HashMap<String, String>();
        itemFields.put("field1", "1");

        Intent intent = new Intent();
        // requestType carries the trigger type value, and itemTrigger and field1 carry the default
        // value. itemUpdate false marks a new item rather than an edit, and itemHash is a new hash
        // from HashUtils that identifies it.
        intent.putExtra("requestMode", 1);
        intent.putExtra("requestType", triggerType.typeValue);
        intent.putExtra("itemTrigger", "1");
        intent.putExtra("itemDescription", item.getTitle());
        intent.putExtra("itemHash", HashUtils.generateHash());
        intent.putExtra("itemUpdate", false);
        // HashMap is Serializable, so the map travels as a Serializable extra.
        intent.putExtra("itemFields", itemFields);
        setResult(RESULT_OK, intent);
        finish();
        // Called after finish so that the closing slide replaces the default animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onRightIconClick(ListItem item) {
        // The right icon (Pro badge or arrow) acts the same as a tap on the row.
        onItemClick(item);
    }

    /**
     * An OK result from a trigger's screen is passed up unchanged; a cancel keeps the list open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // data is the settings screen's own intent, passed on unchanged so that its extras
            // reach the caller.
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the transition is set right after it.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_task);
        // The screen orientation comes from the app settings.
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Read once, so the badges reflect the Pro state at creation; onItemClick reads it again
        // on every tap.
        boolean isPro = CoreSettings.getInstance().getActive();

        ArrayList<ListItem> items = new ArrayList<ListItem>();
        for (TriggerType triggerType : TriggerType.values()) {
            ListItem item = new ListItem();
            item.setFlags(triggerType.typeValue);
            item.setIconResource(TriggerResourceMap.getTriggerIcon(triggerType));
            item.setTitle(TriggerResourceMap.getTriggerName(triggerType));
            // The Pro badge takes precedence over the arrow; a type with no lock and no settings
            // gets no right icon.
            if (TriggerType.isSystemEvent(triggerType.typeValue) && !isPro) {
                item.setRightIconResource(R.drawable.item_pro);
            } else if (getEditorClass(triggerType) != null) {
                item.setRightIconResource(R.drawable.item_next);
            }
            items.add(item);
        }
        // String.compareTo is case-sensitive by code unit, so titles starting with a capital sort
        // before lowercase ones. The flags are set before sorting, so row order has no effect on
        // which type a row maps to.
        Collections.sort(items, (item1, item2) -> item1.getTitle().compareTo(item2.getTitle()));

        ListView listView = (ListView) findViewById(R.id.mylistview_choose_task);
        // The adapter calls back into this activity for row and right-icon taps.
        ThumbnailAdapter adapter = new ThumbnailAdapter(getApplicationContext(), items);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's back arrow behaves like the back key, including its animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
