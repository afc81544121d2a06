/*
 * Maps each automation trigger kind to a fixed integer id from 1 to 38 and a short tag, so that
 * stored integer ids can be turned back into constants. Lookups by id scan values() in order, so
 * ids must stay unique: fromValue returns the first match or null, and isValid only reports
 * whether any constant carries the id. isSystemEvent tests an id against a fixed subset of fifteen
 * of these constants.
 */
package com.zendeno.droidautomation.model;

public enum TriggerType {

	TRIGGER_WIFI_STATE (1, "t1"),
	TRIGGER_WIFI_NETWORK_CONNECTED (2, "t2"),
	TRIGGER_WIFI_NETWORK_DISCONNECTED (3, "t3"),
	TRIGGER_BLUETOOTH_STATE (4, "t4"),
	TRIGGER_BLUETOOTH_DEVICE_CONNECTED (5, "t5"),
	TRIGGER_BLUETOOTH_DEVICE_DISCONNECTED (6, "t6"),
	TRIGGER_WIFI_HOTSPOT_STATE (7, "t7"),
	TRIGGER_POWER_STATE (8, "t8"),
	TRIGGER_HEADSET_STATE (9, "t9"),
	TRIGGER_ALARM_SET (10, "t10"),
	TRIGGER_SCREEN_STATE (11, "t11"),
	TRIGGER_AIRPLANE_STATE (12, "t12"),
	TRIGGER_GPS_STATE (13, "t13"),
	TRIGGER_CAR_DOCK_STATE (14, "t14"),
	TRIGGER_DESK_DOCK_STATE (15, "t15"),
	TRIGGER_BATTERY_LOW (16, "t16"),
	TRIGGER_INCOMING_CALL (17, "t17"),
	TRIGGER_INCOMING_SMS (18, "t18"),
	TRIGGER_GPS_ZONE (19, "t19"),
	TRIGGER_BOOT (20, "t20"),
	TRIGGER_APP_STATE (21, "t21"),
	TRIGGER_APP_INSTALL (22, "t22"),
	TRIGGER_UNLOCK (23, "t23"),
	TRIGGER_SOUND_PROFILE_CHANGED (24, "t24"),
	TRIGGER_VOLUME_CHANGED (25, "t25"),
	TRIGGER_CLIPBOARD_CHANGED (26, "t26"),
	TRIGGER_USERVAR_CHANGED (27, "t27"),
	TRIGGER_OUTGOING_CALL (28, "t28"),
	TRIGGER_MISSED_CALL (29, "t29"),
	TRIGGER_START_CALL (30, "t30"),
	TRIGGER_END_CALL (31, "t31"),
	TRIGGER_BATTERY_LEVEL (32, "t32"),
	TRIGGER_FACE_DETECTION (33, "t33"),
	TRIGGER_SHAKE (34, "t34"),
	TRIGGER_WIFI_NETWORK_CONNECTED_ALL (35, "t35"),
	TRIGGER_WIFI_NETWORK_DISCONNECTED_ALL (36, "t36"),
	TRIGGER_BATTERY_TEMP (37, "t37"),
	TRIGGER_INTERVAL_SET (38, "t38");

	/**
	 * The -1 and null defaults are always replaced, since every constant passes its own id and tag
	 * to the constructor.
	 */
	public int typeValue = -1;
	public String tag = null;

	TriggerType(int typeValue, String tag)
	{
		this.typeValue = typeValue;
		this.tag = tag;
	}

	public int getValue() {
		return typeValue;
	}

	/**
	 * Example: fromValue(19) returns TRIGGER_GPS_ZONE, while fromValue(0) or fromValue(39) returns
	 * null, so callers must check the result.
	 */
	public static TriggerType fromValue(int trigger_id)
	{
	    for (TriggerType trigger : TriggerType.values()) {
	        if (trigger.getValue() == trigger_id) {
	            return trigger;
	        }
	    }

		return null;
	}

	/**
	 * Same scan as fromValue without returning the constant; isValid(id) is true exactly when
	 * fromValue(id) is non-null.
	 */
	public static boolean isValid (int trigger_id)
	{
		for (TriggerType trigger : TriggerType.values()) {
			if (trigger.getValue() == trigger_id) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares against getValue() of each listed constant rather than literal numbers, so
	 * renumbering a constant keeps this set in step; an unknown id such as 0 yields false.
	 */
	public static boolean isSystemEvent(int trigger_id)
	{
		return (trigger_id == TriggerType.TRIGGER_BOOT.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_SOUND_PROFILE_CHANGED.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_VOLUME_CHANGED.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_SCREEN_STATE.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_CAR_DOCK_STATE.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_DESK_DOCK_STATE.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_INCOMING_CALL.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_INCOMING_SMS.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_APP_STATE.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_APP_INSTALL.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_CLIPBOARD_CHANGED.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_OUTGOING_CALL.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_MISSED_CALL.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_START_CALL.getValue()) ||
			   (trigger_id == TriggerType.TRIGGER_END_CALL.getValue());
	}

}
