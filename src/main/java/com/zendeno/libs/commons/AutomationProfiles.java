/*
 * Reads the automation profile files kept in the "/profiles/automation/" folder and selects among
 * them. One method returns a map of summary strings for each file's JSON. The other lookups load
 * each file into an AutomationProfile and keep the profiles that have a trigger of a requested
 * type; getMatchingProfiles also compares each trigger with event values in sub_filters, whose
 * meaning depends on the trigger type. getGeofences reuses the trigger-type lookup and turns
 * GPS-zone trigger fields into Geofence objects. Each call rescans the folder and reloads the
 * files, and no state is kept between calls. An empty folder makes the three lookups throw
 * AutomationException with code -6.
 */
package com.zendeno.libs.commons;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.google.android.gms.location.Geofence;
import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.droidautomation.model.ProfileTrigger;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.core.WDCore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for Automation Profiles
 */
public class AutomationProfiles {

    /**
     * Returns automation profiles files
     * 
     * @throws AutomationException
     */
    public static ArrayList<HashMap<String, String>> getAutomationProfiles() throws AutomationException {
    
        // Holds one map for each file that could be read and whose JSON has all four required
        // keys; the list follows the folder listing order.
        ArrayList<HashMap<String, String>> profiles = new ArrayList<HashMap<String, String>>();
        
        // Locate profiles
        ArrayList<String> files_list = FileUtils.listFileNames("/profiles/automation/");
        
        // An empty folder is reported as an error with code -6 rather than as an empty result, so
        // every caller has to catch AutomationException.
        if (files_list.isEmpty()) {
            throw new AutomationException(-6);
        }
        
        JSONObject jobj;
        HashMap<String, String> profile_params;
        
        for (String profile_filename: files_list) {
    
            // The path is the folder prefix joined to the bare file name; a file whose contents
            // come back null is skipped without logging.
            String file_content = FileUtils.readInternalFile("/profiles/automation/" + profile_filename);
            if (file_content != null) {
                try {
                    jobj = new JSONObject(file_content);
                    profile_params = new HashMap<String, String>();
                    // Only the bare file name is stored, in the same form that the other lookups
                    // pass to setFilePath.
                    profile_params.put("automation.profile.filepath", profile_filename);
                    // getString throws JSONException when a key is absent, so a file that lacks
                    // any one of the four keys is logged and left out as a whole, never added
                    // halfway.
                    profile_params.put("automation.profile.name", jobj.getString("automation.profile.name"));
                    profile_params.put("automation.profile.enabled", jobj.getString("automation.profile.enabled"));
                    profile_params.put("automation.profile.triggers.length", jobj.getString("automation.profile.triggers.length"));
                    profile_params.put("automation.profile.tasks.length", jobj.getString("automation.profile.tasks.length"));
                    profiles.add(profile_params);
                } catch (JSONException e) {
                    // A malformed file is only logged, and the loop goes on with the remaining
                    // files.
                    WDCore.logException(e);
                }
            }
        }
    
        return profiles;
    }

    /**
     * Returns profiles that contains the trigger
     * 
     * @param trigger_type_to_find
     * @throws AutomationException
     */
    public static ArrayList<AutomationProfile> getProfilesByTriggerType(TriggerType trigger_type_to_find) throws AutomationException {
    
        // Only profiles that loaded and own at least one trigger of the requested type end up
        // here.
        ArrayList<AutomationProfile> profiles = new ArrayList<AutomationProfile>();
        
        // Locate profiles
        ArrayList<String> files_list = FileUtils.listFileNames("/profiles/automation/");
        
        if (files_list.isEmpty()) {
            throw new AutomationException(-6);
        }
        
        for (String profile_filename: files_list) {
            
            // Each file gets a new AutomationProfile, and reload has to return 1 for the file to
            // be considered; any other result skips the file silently.
            AutomationProfile profile = new AutomationProfile();
            profile.setFilePath(profile_filename);
            
            if (profile.reload() != 1) {
                continue;
            }
            
            if (profile.hasTriggers()) {
                for (ProfileTrigger trigger : profile.getTriggers()) {
                    // Triggers are matched by comparing their numeric type with the enum's
                    // typeValue; the break stops at the first matching trigger, so a profile is
                    // added at most once however many of its triggers match.
                    if (trigger.type == trigger_type_to_find.typeValue && !profiles.contains(profile)) {
                        profiles.add(profile);
                        break;
                    }
                }
            }
        }
    
        return profiles;
    }

    /**
     * Returns profiles that matches conditions
     *
     * @param trigger_type_to_find
     * @throws AutomationException
     */
    public static ArrayList<AutomationProfile> getMatchingProfiles(TriggerType trigger_type_to_find, ArrayList<String> sub_filters) throws AutomationException {

        // Filled in folder order with profiles that have at least one trigger of the requested
        // type that also passes that type's check against sub_filters.
        ArrayList<AutomationProfile> profiles = new ArrayList<AutomationProfile>();

        // Locate profiles
        ArrayList<String> files_list = FileUtils.listFileNames("/profiles/automation/");

        if (files_list.isEmpty()) {
            throw new AutomationException(-6);
        }

        // Every file is reloaded from storage on each call, so edits made on disk are seen at the
        // next event without any cache to clear.
        for (String profile_filename: files_list) {
            AutomationProfile profile = new AutomationProfile();
            profile.setFilePath(profile_filename);
            
            // A profile whose reload does not return 1 is skipped, and no error is raised for it.
            if (profile.reload() != 1) {
                continue;
            }
            
            if (profile.hasTriggers()) {
                for (ProfileTrigger trigger : profile.getTriggers()) {
                    // Only triggers of the requested type go further; the branch below is chosen
                    // by the requested type, not by anything else in the trigger.
                    if (trigger.type == trigger_type_to_find.typeValue) {
                        // TRIGGER_ALARM_SET
                        if (trigger_type_to_find == TriggerType.TRIGGER_ALARM_SET) {
                            // The current time comes from Calendar.getInstance, so the check uses
                            // the device's default time zone at the moment of the call;
                            // sub_filters is not read in this branch.
                            Calendar cal = Calendar.getInstance();
                            HashMap<String, String> trigger_fields = trigger.getFields();
                            
                            // field8 and field9 hold the alarm hour and minute; Integer.valueOf
                            // throws NumberFormatException on a null or non-numeric value, and
                            // that exception is unchecked, so it leaves this method.
                            int alarm_hour = Integer.valueOf(trigger_fields.get("field8"));
                            int alarm_minute = Integer.valueOf(trigger_fields.get("field9"));
                            
                            int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
                            int hour_of_day = cal.get(Calendar.HOUR_OF_DAY);
                            int minute_of_hour = cal.get(Calendar.MINUTE);
                            
                            // The match needs the exact minute: a trigger with field8 "7" and
                            // field9 "30" matches from 07:30:00 to 07:30:59 only, and a check at
                            // 07:31 misses it.
                            if (alarm_hour == hour_of_day && alarm_minute == minute_of_hour) {
                                boolean is_matching = false;
                                // field1 to field7 are per-day flags for Monday through Sunday;
                                // parseBoolean returns false for null or for any text other than
                                // "true" (any case), so a missing flag counts as off. With field5
                                // "true" the trigger above matches on Fridays only.
                                if (day_of_week == Calendar.MONDAY && Boolean.parseBoolean(trigger_fields.get("field1"))) {
                                    is_matching = true;
                                }
                                if (day_of_week == Calendar.TUESDAY && Boolean.parseBoolean(trigger_fields.get("field2"))) {
                                    is_matching = true;
                                }
                                if (day_of_week == Calendar.WEDNESDAY && Boolean.parseBoolean(trigger_fields.get("field3"))) {
                                    is_matching = true;
                                }
                                if (day_of_week == Calendar.THURSDAY && Boolean.parseBoolean(trigger_fields.get("field4"))) {
                                    is_matching = true;
                                }
                                if (day_of_week == Calendar.FRIDAY && Boolean.parseBoolean(trigger_fields.get("field5"))) {
                                    is_matching = true;
                                }
                                if (day_of_week == Calendar.SATURDAY && Boolean.parseBoolean(trigger_fields.get("field6"))) {
                                    is_matching = true;
                                }
                                if (day_of_week == Calendar.SUNDAY && Boolean.parseBoolean(trigger_fields.get("field7"))) {
                                    is_matching = true;
                                }
                                if (is_matching) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);
                                        // The break sits inside the not-yet-added test, so a
                                        // profile that is already in the list just moves on to its
                                        // next trigger.
                                        break;
                                    }
                                }
                            }
                        }
                        // TRIGGER_INTERVAL_SET
                        else if (trigger_type_to_find == TriggerType.TRIGGER_INTERVAL_SET) {
                            // sub_filters[0] holds the item hash of the interval trigger that
                            // fired, and a profile matches only through the trigger whose own hash
                            // equals it.
                            String trigger_hash = sub_filters.get(0);
                            if (trigger.getItemHash().equals(trigger_hash)) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                        }
                        // TRIGGER_USERVAR_CHANGED
                        else if (trigger_type_to_find == TriggerType.TRIGGER_USERVAR_CHANGED) {
                            // sub_filters holds the new category ("0" or "1"), the variable name
                            // and, for category "0", the value; the trigger keeps the variable's
                            // full name in field1 and its category id in field2.
                            HashMap<String, String> trigger_fields = trigger.getFields();
                            Context context = WDCore.getInstance().getApplicationContext();
                            String uservar_new_category = sub_filters.get(0);
                            String uservar_name = sub_filters.get(1);
                            String uservar_full_name = trigger_fields.get("field1");
                            String uservar_cat_id = trigger_fields.get("field2");

                            // Check UserVars full name
                            if (!uservar_name.equals(uservar_full_name)) {
                                // continue goes on to the profile's next trigger, not to the next
                                // profile, so another trigger in the same profile can still match.
                                continue;
                            }

                            // Check Uservars category name
                            if ("0".equals(uservar_new_category) && uservar_cat_id.equals(uservar_new_category)) {
                                // Check for a specific category value
                                if (Boolean.valueOf(trigger_fields.get("field3"))) {
                                    String uservar_cat_value = trigger_fields.get("field4");
                                    if (sub_filters.get(2).equals(uservar_cat_value)) {
                                        if (!profiles.contains(profile)) {
                                            profiles.add(profile);
                                            break;
                                        }
                                    }
                                }
                                else if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                            // Category "1" matches on the name and category alone; no value is
                            // compared, and sub_filters[2] is not read.
                            if ("1".equals(uservar_new_category) && uservar_cat_id.equals(uservar_new_category)) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                        }
                        // TRIGGER_INCOMING_CALL
                        else if (trigger_type_to_find == TriggerType.TRIGGER_INCOMING_CALL) {
                            // The trigger's field1 holds the number criterion and field2 the
                            // configured number; sub_filters[0] holds the number of the current
                            // call.
                            HashMap<String, String> trigger_fields = trigger.getFields();
                            Context context = WDCore.getInstance().getApplicationContext();
                            String number_profile_criteria = trigger_fields.get("field1");
                            // The configured number goes through formatNumber before it is
                            // compared; the event number is used as it arrives.
                            String phone_number = PhoneNumberUtils.formatNumber(trigger_fields.get("field2"));
                            String cur_phone_number = sub_filters.get(0);

                            // ALL
                            if ("0".equals(number_profile_criteria)) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                            // SPECIFIC NUMBER
                            if ("1".equals(number_profile_criteria)) {
                                // PhoneNumberUtils.compare compares the numbers rather than the
                                // raw strings, so separators such as spaces or dashes on either
                                // side do not stop a match.
                                if (PhoneNumberUtils.compare(context, phone_number, cur_phone_number)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);
                                        break;
                                    }
                                }
                            }
                            // RESTRICTED
                            if ("2".equals(number_profile_criteria)) {
                                // Criterion "2" is the inverse of "1": the profile matches only
                                // when the call comes from a number other than the configured one.
                                if (!PhoneNumberUtils.compare(context, phone_number, cur_phone_number)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);
                                        break;
                                    }
                                }
                            }
                        }
                        // TRIGGER_OUTGOING_CALL
                        else if (trigger_type_to_find == TriggerType.TRIGGER_OUTGOING_CALL) {
                            // Outgoing calls use the same fields and the same "0", "1" and "2"
                            // criteria as incoming calls, with sub_filters[0] as the number being
                            // dialled.
                            HashMap<String, String> trigger_fields = trigger.getFields();
                            Context context = WDCore.getInstance().getApplicationContext();
                            String number_profile_criteria = trigger_fields.get("field1");
                            String phone_number = PhoneNumberUtils.formatNumber(trigger_fields.get("field2"));
                            String cur_phone_number = sub_filters.get(0);

                            // ALL
                            if ("0".equals(number_profile_criteria)) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                            // SPECIFIC NUMBER
                            if ("1".equals(number_profile_criteria)) {
                                if (PhoneNumberUtils.compare(context, phone_number, cur_phone_number)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);
                                        break;
                                    }
                                }
                            }
                            // RESTRICTED
                            if ("2".equals(number_profile_criteria)) {
                                if (!PhoneNumberUtils.compare(context, phone_number, cur_phone_number)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);
                                        break;
                                    }
                                }
                            }
                        }
                        // TRIGGER_MISSED_CALL
                        else if (trigger_type_to_find == TriggerType.TRIGGER_MISSED_CALL) {
                            // Missed calls apply the same three number criteria to sub_filters[0];
                            // any other criterion value never matches.
                            HashMap<String, String> trigger_fields = trigger.getFields();
                            Context context = WDCore.getInstance().getApplicationContext();
                            String number_profile_criteria = trigger_fields.get("field1");
                            String phone_number = PhoneNumberUtils.formatNumber(trigger_fields.get("field2"));
                            String cur_phone_number = sub_filters.get(0);

                            // ALL
                            if ("0".equals(number_profile_criteria)) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                            // SPECIFIC NUMBER
                            if ("1".equals(number_profile_criteria)) {
                                if (PhoneNumberUtils.compare(context, phone_number, cur_phone_number)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);
                                        break;
                                    }
                                }
                            }
                            // RESTRICTED
                            if ("2".equals(number_profile_criteria)) {
                                if (!PhoneNumberUtils.compare(context, phone_number, cur_phone_number)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);
                                        break;
                                    }
                                }
                            }
                        }

                        // TRIGGER_START_CALL
                        else if (trigger_type_to_find == TriggerType.TRIGGER_START_CALL) {
                            // The start of a call is matched with the same number criteria;
                            // context is needed only for the compare calls under "1" and "2".
                            HashMap<String, String> trigger_fields = trigger.getFields();
                            Context context = WDCore.getInstance().getApplicationContext();
                            String number_profile_criteria = trigger_fields.get("field1");
                            String phone_number = PhoneNumberUtils.formatNumber(trigger_fields.get("field2"));
                            String cur_phone_number = sub_filters.get(0);

                            // ALL
                            if ("0".equals(number_profile_criteria)) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);

                                    break;
                                }
                            }
                            // SPECIFIC NUMBER
                            if ("1".equals(number_profile_criteria)) {
                                if (PhoneNumberUtils.compare(context, phone_number, cur_phone_number)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);

                                        break;
                                    }
                                }
                            }
                            // RESTRICTED
                            if ("2".equals(number_profile_criteria)) {
                                if (!PhoneNumberUtils.compare(context, phone_number, cur_phone_number)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);

                                        break;
                                    }
                                }
                            }
                        }

                        // TRIGGER_END_CALL
                        else if (trigger_type_to_find == TriggerType.TRIGGER_END_CALL) {
                            // The end of a call is matched with the same number criteria as the
                            // other call events.
                            HashMap<String, String> trigger_fields = trigger.getFields();
                            Context context = WDCore.getInstance().getApplicationContext();
                            String number_profile_criteria = trigger_fields.get("field1");
                            String phone_number = PhoneNumberUtils.formatNumber(trigger_fields.get("field2"));
                            String cur_phone_number = sub_filters.get(0);

                            // ALL
                            if ("0".equals(number_profile_criteria)) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);

                                    break;
                                }
                            }
                            // SPECIFIC NUMBER
                            if ("1".equals(number_profile_criteria)) {
                                if (PhoneNumberUtils.compare(context, phone_number, cur_phone_number)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);

                                        break;
                                    }
                                }
                            }
                            // RESTRICTED
                            if ("2".equals(number_profile_criteria)) {
                                if (!PhoneNumberUtils.compare(context, phone_number, cur_phone_number)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);

                                        break;
                                    }
                                }
                            }
                        }

                        // TRIGGER_INCOMING_SMS
                        else if (trigger_type_to_find == TriggerType.TRIGGER_INCOMING_SMS) {
                            // Incoming SMS adds a content filter to the number criteria: field3
                            // turns it on, and field4 holds the text that is expected.
                            HashMap<String, String> trigger_fields = trigger.getFields();
                            Context context = WDCore.getInstance().getApplicationContext();
                            String number_profile_criteria = trigger_fields.get("field1");
                            String phone_number = PhoneNumberUtils.formatNumber(trigger_fields.get("field2"));
                            boolean filter_content = Boolean.valueOf(trigger_fields.get("field3"));
                            String filter_string = trigger_fields.get("field4");
                            String cur_phone_number = sub_filters.get(0);
                            boolean ok_for_content;

                            // With the filter on, the body in sub_filters[1] must equal field4
                            // exactly and as a whole, case included: field4 "open" rejects the
                            // body "Open". sub_filters[1] is read only in this case, so callers
                            // may pass just the number otherwise.
                            if (filter_content) {
                                String cur_sms_body = sub_filters.get(1);
                                if (filter_string.equals(cur_sms_body)) {
                                    ok_for_content = true;
                                } else {
                                    ok_for_content = false;
                                }
                            } else {
                                // With the filter off, content always passes, and only the number
                                // criterion decides.
                                ok_for_content = true;
                            }

                            // ALL
                            if ("0".equals(number_profile_criteria) && ok_for_content == true) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                            // SPECIFIC NUMBER
                            if ("1".equals(number_profile_criteria) && ok_for_content == true) {
                                if (PhoneNumberUtils.compare(context, phone_number, cur_phone_number)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);
                                        break;
                                    }
                                }
                            }
                            // RESTRICTED
                            if ("2".equals(number_profile_criteria) && ok_for_content == true) {
                                if (!PhoneNumberUtils.compare(context, phone_number, cur_phone_number)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);
                                        break;
                                    }
                                }
                            }
                        }

                        // TRIGGER_CLIPBOARD_CHANGED
                        else if (trigger_type_to_find == TriggerType.TRIGGER_CLIPBOARD_CHANGED) {
                            // field1 picks the text criterion and field2 holds the reference text;
                            // sub_filters[0] holds the current clipboard text.
                            HashMap<String, String> trigger_fields = trigger.getFields();
                            String filter_criteria = trigger_fields.get("field1");
                            String filter_string = trigger_fields.get("field2");
                            String clipboard_text = sub_filters.get(0);

                            // ALL
                            if ("0".equals(filter_criteria)) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                            // EQUALS
                            if ("1".equals(filter_criteria) && clipboard_text.equals(filter_string)) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                            // CONTAINS
                            if ("2".equals(filter_criteria) && clipboard_text.contains(filter_string)) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                        }

                        // TRIGGER_BATTERY_LEVEL
                        else if (trigger_type_to_find == TriggerType.TRIGGER_BATTERY_LEVEL) {
                            // field2 is the reference level, and sub_filters gives two levels
                            // named max and min whose order was chosen by the caller.
                            HashMap<String, String> trigger_fields = trigger.getFields();
                            String filter_criteria = trigger_fields.get("field1");
                            int ref_level = Integer.valueOf(trigger_fields.get("field2"));
                            int max_level = Integer.valueOf(sub_filters.get(0));
                            int min_level = Integer.valueOf(sub_filters.get(1));

                            // Criterion "0" needs the first value at or above the reference and
                            // the second below it: with reference 50, values ("52", "48") match
                            // because 52 >= 50 and 48 < 50.
                            if ("0".equals(filter_criteria) && max_level >= ref_level && min_level < ref_level) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                            
                            // Criterion "1" needs the first value at or below the reference and
                            // the second above it: with reference 50, values ("48", "52") match.
                            // So the order in which the caller passes the two values decides which
                            // criterion can fire.
                            if ("1".equals(filter_criteria) && max_level <= ref_level && min_level > ref_level) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                        }

                        // TRIGGER_BATTERY_TEMP
                        else if (trigger_type_to_find == TriggerType.TRIGGER_BATTERY_TEMP) {
                            // Temperatures follow the same two criteria as battery level, but the
                            // event values are parsed as floats while the reference stays an
                            // integer.
                            HashMap<String, String> trigger_fields = trigger.getFields();
                            String filter_criteria = trigger_fields.get("field1");
                            int ref_temp = Integer.valueOf(trigger_fields.get("field2"));
                            float max_temp = Float.valueOf(sub_filters.get(0));
                            float min_temp = Float.valueOf(sub_filters.get(1));
                            // The integer reference is widened to float for the comparisons: with
                            // reference "40" and values ("40.5", "39.8"), criterion "0" matches
                            // because 40.5 >= 40 and 39.8 < 40.
                            if ("0".equals(filter_criteria) && max_temp >= ref_temp && min_temp < ref_temp) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                            if ("1".equals(filter_criteria) && max_temp <= ref_temp && min_temp > ref_temp) {
                                if (!profiles.contains(profile)) {
                                    profiles.add(profile);
                                    break;
                                }
                            }
                        }

                        else {
                            // Every other trigger type matches when the trigger's config has an
                            // "itemTrigger" entry that is one of the sub_filters strings; a
                            // trigger without that entry never matches here.
                            String filter_task_hash = trigger.getConfig().get("itemTrigger");
                            if (filter_task_hash != null) {
                                if (sub_filters.contains(filter_task_hash)) {
                                    if (!profiles.contains(profile)) {
                                        profiles.add(profile);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Profiles come back in folder order, and each appears at most once.
        return profiles;
    }

    /**
     * Returns GPS Geofences
     */
    public static ArrayList<Geofence> getGeofences() {

        // Gets one Geofence for each valid GPS-zone trigger, so one profile can give several
        // geofences.
        ArrayList<Geofence> geofencesList = new ArrayList<>();

        try {
            // The lookup by trigger type does the folder scan and loading; its AutomationException
            // for an empty folder is caught by the outer handler, which leaves the list empty.
            ArrayList<AutomationProfile> profiles = AutomationProfiles.getProfilesByTriggerType(TriggerType.TRIGGER_GPS_ZONE);

            for (AutomationProfile profile : profiles) {
                for (ProfileTrigger trigger : profile.getTriggers()) {
                    // The type is tested again because profiles found by type can also hold
                    // triggers of other types.
                    if (trigger.type == TriggerType.TRIGGER_GPS_ZONE.typeValue) {

                        HashMap<String, String> trigger_fields = trigger.getFields();

                        int trans_type_item_index;
                        double latitude;
                        double longitude;
                        int radius;
                        int radius_unit;

                        // field1 to field5 hold the transition index, latitude, longitude, radius
                        // and radius unit; a missing or non-numeric field skips only this trigger,
                        // and catching Exception covers both the NumberFormatException and
                        // NullPointerException that the parsers can throw.
                        try {
                            trans_type_item_index = Integer.valueOf(trigger_fields.get("field1"));
                            latitude = Double.valueOf(trigger_fields.get("field2"));
                            longitude = Double.valueOf(trigger_fields.get("field3"));
                            radius = Integer.valueOf(trigger_fields.get("field4"));
                            radius_unit = Integer.valueOf(trigger_fields.get("field5"));
                        } catch (Exception e) {
                            WDCore.logException(e);
                            continue;
                        }

                        // Only transition indexes 0 to 2 and units 0 or 1 are accepted; anything
                        // else drops the trigger without logging.
                        if (trans_type_item_index < 0 || trans_type_item_index > 2) {
                            continue;
                        }

                        if (radius_unit != 0 && radius_unit != 1) {
                            continue;
                        }

                        // The parsed doubles are turned back into strings for the validator, and a
                        // pair it rejects drops this trigger.
                        if (!CoordinateValidator.isValidCoordinate(String.valueOf(latitude), String.valueOf(longitude))) {
                            continue;
                        }

                        // setCircularRegion takes a radius in meters, so unit 1 values are scaled
                        // by 1000: radius 2 with unit 1 gives a 2000 m circle, and with unit 0 it
                        // stays 2 m.
                        if (radius_unit == 1) {
                            radius = radius * 1000;
                        }

                        int transition_type;
                        // Index 0 maps to enter, 1 to exit and 2 to both flags combined; the
                        // default branch cannot be reached after the range check, but it keeps
                        // transition_type definitely assigned.
                        switch (trans_type_item_index) {
                            case 0:
                                transition_type = Geofence.GEOFENCE_TRANSITION_ENTER;
                                break;
                            case 1:
                                transition_type = Geofence.GEOFENCE_TRANSITION_EXIT;
                                break;
                            case 2:
                                transition_type = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;
                                break;
                            default:
                                continue;
                        }

                        // The request id joins the profile file name and the trigger's item hash,
                        // for example "GEOFENCE-ID:[home.json]:abc", so a geofence event can be
                        // traced back to its file and trigger. The geofences never expire, and the
                        // 30000 ms loitering delay applies only to dwell transitions, which none
                        // of these request.
                        geofencesList.add(new Geofence.Builder()
                                .setRequestId("GEOFENCE-ID:[" + profile.getFilePath() + "]:" + trigger.getItemHash())
                                .setCircularRegion(latitude, longitude, radius)
                                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                .setTransitionTypes(transition_type)
                                .setLoiteringDelay(30000)
                                .build());
                    }
                }
            }
        } catch (Exception e) {
            // An exception while loading profiles stops the rest of the scan, but the geofences
            // built so far are still returned.
            WDCore.logException(e);
        }

        return geofencesList;
    }
}
