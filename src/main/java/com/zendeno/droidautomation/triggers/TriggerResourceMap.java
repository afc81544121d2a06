/*
 * Maps each trigger type to a drawable id and a string id so other code can show an icon and a
 * localized name for a trigger. The table is filled once in the static initializer, which runs
 * when the class is initialized and so before either lookup can execute; nothing shown writes to
 * it afterwards. getTriggerName turns the string id into text through the application context held
 * by WDCore, while getTriggerIcon hands back the raw drawable id for the caller to load. Types
 * absent from the table yield null and 0 respectively.
 */
package com.zendeno.droidautomation.triggers;

import android.content.Context;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.core.WDCore;

import java.util.HashMap;

public class TriggerResourceMap {

	/**
	 * Each value is a two-element array: index 0 holds the drawable resource id and index 1 the
	 * string resource id. Both lookups depend on that order, so any new entry must keep it.
	 */
	private static HashMap<TriggerType, Integer[]> triggerIdMap = new HashMap<TriggerType, Integer[]>();
	static {		
		// Each of the 38 types below is put once; a second put for the same type would replace the
		// earlier pair without any warning.
		triggerIdMap.put(TriggerType.TRIGGER_WIFI_STATE, new Integer[]{R.drawable.trigger_wifi, R.string.trigger_wifi_state});
		triggerIdMap.put(TriggerType.TRIGGER_WIFI_HOTSPOT_STATE, new Integer[]{R.drawable.trigger_wifi_hotspot, R.string.trigger_wifi_hotspot_state});
		triggerIdMap.put(TriggerType.TRIGGER_BLUETOOTH_STATE, new Integer[]{R.drawable.trigger_bluetooth, R.string.trigger_bluetooth_state});
		triggerIdMap.put(TriggerType.TRIGGER_BLUETOOTH_DEVICE_CONNECTED, new Integer[]{R.drawable.trigger_bluetooth_device, R.string.trigger_bluetooth_device});
		triggerIdMap.put(TriggerType.TRIGGER_BLUETOOTH_DEVICE_DISCONNECTED, new Integer[]{R.drawable.trigger_bluetooth_disconnect, R.string.trigger_bluetooth_device_disconnect});
		triggerIdMap.put(TriggerType.TRIGGER_WIFI_NETWORK_CONNECTED, new Integer[]{R.drawable.trigger_wifi_network, R.string.trigger_wifi_network});
		triggerIdMap.put(TriggerType.TRIGGER_WIFI_NETWORK_DISCONNECTED, new Integer[]{R.drawable.trigger_wifi_disconnect, R.string.trigger_wifi_disconnect});
		triggerIdMap.put(TriggerType.TRIGGER_POWER_STATE, new Integer[]{R.drawable.trigger_power, R.string.trigger_power_state});
		triggerIdMap.put(TriggerType.TRIGGER_HEADSET_STATE, new Integer[]{R.drawable.trigger_headset, R.string.trigger_headset_state});
		triggerIdMap.put(TriggerType.TRIGGER_ALARM_SET, new Integer[]{R.drawable.trigger_time, R.string.trigger_alarm_set});
		triggerIdMap.put(TriggerType.TRIGGER_SCREEN_STATE, new Integer[]{R.drawable.trigger_screen, R.string.trigger_screen_state});
		triggerIdMap.put(TriggerType.TRIGGER_AIRPLANE_STATE, new Integer[]{R.drawable.trigger_airplane, R.string.trigger_airplane_state});
		triggerIdMap.put(TriggerType.TRIGGER_GPS_STATE, new Integer[]{R.drawable.trigger_gps, R.string.trigger_gps_state});
		triggerIdMap.put(TriggerType.TRIGGER_CAR_DOCK_STATE, new Integer[]{R.drawable.trigger_car_dock, R.string.trigger_car_dock_state});
		triggerIdMap.put(TriggerType.TRIGGER_DESK_DOCK_STATE, new Integer[]{R.drawable.trigger_desk_dock, R.string.trigger_desk_dock_state});
		triggerIdMap.put(TriggerType.TRIGGER_BATTERY_LOW, new Integer[]{R.drawable.trigger_battery_low, R.string.trigger_battery_low});
		triggerIdMap.put(TriggerType.TRIGGER_INCOMING_CALL, new Integer[]{R.drawable.trigger_incoming_call, R.string.trigger_incoming_call});
		triggerIdMap.put(TriggerType.TRIGGER_INCOMING_SMS, new Integer[]{R.drawable.trigger_incoming_sms, R.string.trigger_incoming_sms});
		triggerIdMap.put(TriggerType.TRIGGER_GPS_ZONE, new Integer[]{R.drawable.trigger_gps_zone, R.string.trigger_gps_zone});
		triggerIdMap.put(TriggerType.TRIGGER_BOOT, new Integer[]{R.drawable.trigger_boot, R.string.trigger_boot});
		triggerIdMap.put(TriggerType.TRIGGER_APP_STATE, new Integer[]{R.drawable.trigger_app, R.string.trigger_app_state});
		triggerIdMap.put(TriggerType.TRIGGER_APP_INSTALL, new Integer[]{R.drawable.trigger_app_install, R.string.trigger_app_install});
		triggerIdMap.put(TriggerType.TRIGGER_UNLOCK, new Integer[]{R.drawable.trigger_unlock, R.string.trigger_unlock});
		triggerIdMap.put(TriggerType.TRIGGER_SOUND_PROFILE_CHANGED, new Integer[]{R.drawable.trigger_sound_profile_changed, R.string.trigger_sound_profile_changed});
		triggerIdMap.put(TriggerType.TRIGGER_VOLUME_CHANGED, new Integer[]{R.drawable.trigger_volume_changed, R.string.trigger_volume_changed});
		triggerIdMap.put(TriggerType.TRIGGER_CLIPBOARD_CHANGED, new Integer[]{R.drawable.trigger_clipboard, R.string.trigger_clipboard_changed});
		triggerIdMap.put(TriggerType.TRIGGER_OUTGOING_CALL, new Integer[]{R.drawable.trigger_outgoing_call, R.string.trigger_outgoing_call});
		triggerIdMap.put(TriggerType.TRIGGER_MISSED_CALL, new Integer[]{R.drawable.trigger_missed_call, R.string.trigger_missed_call});
		triggerIdMap.put(TriggerType.TRIGGER_START_CALL, new Integer[]{R.drawable.trigger_call_start, R.string.trigger_start_call});
		triggerIdMap.put(TriggerType.TRIGGER_END_CALL, new Integer[]{R.drawable.trigger_call_end, R.string.trigger_end_call});
		triggerIdMap.put(TriggerType.TRIGGER_USERVAR_CHANGED, new Integer[]{R.drawable.trigger_var_changed, R.string.trigger_uservar_changed});
		triggerIdMap.put(TriggerType.TRIGGER_BATTERY_LEVEL, new Integer[]{R.drawable.trigger_battery_level, R.string.trigger_battery_level_changed});
		triggerIdMap.put(TriggerType.TRIGGER_FACE_DETECTION, new Integer[]{R.drawable.trigger_face_detection, R.string.trigger_face_detection});
		triggerIdMap.put(TriggerType.TRIGGER_SHAKE, new Integer[]{R.drawable.trigger_shake, R.string.trigger_shake});
		triggerIdMap.put(TriggerType.TRIGGER_WIFI_NETWORK_CONNECTED_ALL, new Integer[]{R.drawable.trigger_wifi_connect_all, R.string.trigger_wifi_connect_all});
		triggerIdMap.put(TriggerType.TRIGGER_WIFI_NETWORK_DISCONNECTED_ALL, new Integer[]{R.drawable.trigger_wifi_disconnect_all, R.string.trigger_wifi_disconnect_all});
		triggerIdMap.put(TriggerType.TRIGGER_BATTERY_TEMP, new Integer[]{R.drawable.trigger_battery_temp, R.string.trigger_battery_temp_changed});
		// Unlike the other entries, this one points at a description string, and getTriggerName
		// returns that text as the trigger's name.
		triggerIdMap.put(TriggerType.TRIGGER_INTERVAL_SET, new Integer[]{R.drawable.trigger_interval, R.string.trigger_interval_set_description});
	}

	/**
	 * Looks the type up and passes the array's second element to Context.getString. The context is
	 * fetched from WDCore before the lookup, so WDCore must already hold an application context
	 * even when the type is unmapped.
	 */
	public static String getTriggerName(TriggerType triggerType) {
		Context appContext = WDCore.getInstance().getApplicationContext();
		// A null key or any type not put in the static block gives null from the map, so the
		// method returns null instead of throwing, and callers have to handle that.
		if (triggerIdMap.get(triggerType) != null) {
		    return appContext.getString(triggerIdMap.get(triggerType)[1]);
		} else {
			return null;
		}
	}

	/**
	 * Returns the array's first element, the drawable id, and never touches a Context, so it does
	 * not depend on WDCore being set up.
	 */
	public static int getTriggerIcon(TriggerType triggerType) {
		if (triggerIdMap.get(triggerType) != null) {
			return triggerIdMap.get(triggerType)[0];
		} else {
			// Android never assigns 0 as a resource id, so callers can test for 0 to detect an
			// unmapped type.
			return 0;
		}
	}
}
