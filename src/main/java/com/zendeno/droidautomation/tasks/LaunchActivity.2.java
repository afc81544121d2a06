package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.KeyEvent;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.TaskerIntent;
import com.zendeno.libs.commons.ScreenSettings;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.commons.AlarmScheduler;
import com.zendeno.libs.commons.DeviceConnectivityHelper;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.BaseLauncher;
import com.zendeno.libs.commons.AppLauncher;

import java.net.URLEncoder;

/**
 * Each task method takes the task's argument string and returns the text to report, or an empty
 * string when the argument matched no case or the task failed quietly.
 */
public class LaunchActivity extends Activity {
	
	private String showWearNotification(String actionData){
	  
	    String title="";
	  
	    // An argument of the form "[title]body" is split on the first "]": "[Hi]there" gives title
	    // "Hi" and body "there", and "[a]b]c" gives title "a" and body "b]c". Without a leading
	    // "[" the title stays empty and the whole argument is the body.
	    if (actionData.startsWith("[") && actionData.contains("]") ) {
	    	title = actionData.substring(1,actionData.indexOf("]"));
	          
	    	actionData = actionData.substring(actionData.indexOf("]")+1);
	    }
	  
	    // Variables are replaced only after splitting, so a "]" produced by a replaced value
	    // cannot move the title boundary.
	    title = replaceDeviceVariables(title);
	    actionData = replaceDeviceVariables(actionData);
	  
	    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.wear_background);
	    DialogUtils.showNotification(R.drawable.ic_notification, title, actionData, bm);
	      
	    return getString(R.string.exe_task_wear_notification);
	}
	
	
	
	
	private String launchUrl(String actionData) {
		String url = replaceDeviceVariables(actionData);
		AppLauncher.openUrl(url);
		return getString(R.string.exe_task_launch_url); 
	}
	
	private String runTool(String actionData){
		String result = "";
				
		// Codes "1" to "4" each launch one package. Any other value returns an empty string.
		if("1".equals(actionData)){
			AppLauncher.launchPackage("com.zendeno.infinitelight");
			result = getString(R.string.exe_task_run_tool);
		}
		
		if("2".equals(actionData)){
			AppLauncher.launchPackage("com.zendeno.heartmonitor");
			result = getString(R.string.exe_task_run_tool);
		}
		
		if("3".equals(actionData)){
			AppLauncher.launchPackage("com.zendeno.infinitecompass");
			result = getString(R.string.exe_task_run_tool);
		}
		
		if("4".equals(actionData)){
			AppLauncher.launchPackage("com.zendeno.infiniteweather");
			result = getString(R.string.exe_task_run_tool);
		}
		
		return result; 
	}
	
	private String launchShortcut(String actionData){
		try{
			// The argument is "name|uri". Splitting is on the first "|", so the name cannot
			// contain one but the URI can. A missing "|", a URI that does not parse or a failed
			// start all end in the error dialog and an empty result.
			if(!actionData.contains("|")){
				throw new Exception();
			}
						
			int index = actionData.indexOf("|");
			String shortcutName = actionData.substring(0,index);
			String shortcutURI = actionData.substring(index+1, actionData.length());
			
			Intent it = Intent.parseUri(shortcutURI, 0);
			// setFlags replaces every flag parsed from the URI, so only NEW_TASK is kept.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			
			return getString(R.string.exe_task_run_shortcut)+" "+shortcutName;
						
		}catch(Exception e){
			DialogUtils.showMessage(this, getString(R.string.exe_task_run_shortcut_error));
		}
		
		return "";
	}
	
	
	private String setCarMode(String actionData) {
		String result = "";
		
		// "1" turns the mode on, "0" turns it off and "2" toggles it. Any other value changes
		// nothing and returns an empty string. The plane, GPS, NFC and battery-saver methods use
		// the same codes.
		if (actionData.equals("1")){	
			BatteryInfo.setCarModeEnabled(true);
			result = getString(R.string.exe_task_car_mode_on);
		}
		
		if (actionData.equals("0")){	
			BatteryInfo.setCarModeEnabled(false);
			result = getString(R.string.exe_task_car_mode_off);	
		}
		
		if (actionData.equals("2")){	
			BatteryInfo.setCarModeEnabled(!BatteryInfo.isCarModeEnabled());
			result = getString(R.string.exe_task_car_mode_toggle);
		
		}
		
		return result;
	}	
	
	private String checkOkGoogle(String actionData) {
		int r = AppLauncher.launchOkGoogle() ? R.string.exe_task_ok_google : R.string.exe_task_ok_google_error;
		return getString(r);
	}
	
	private String checkSVoice(String actionData) {
		int r = AppLauncher.tryLaunchPackage("com.vlingo.midas") ? R.string.exe_task_svoice : R.string.exe_task_svoice_error;
		return getString(r);
	}
	
	private String checkSamsungPlanner(String actionData) {
		int r = AppLauncher.tryLaunchPackage("com.android.calendar") ? R.string.exe_task_splanner : R.string.exe_task_splanner_error;
		return getString(r);
	}
	
	
	private String dialNumber(String actionData) {
		// The number is passed as given, with no variable replacement, as in openGeoLocation and
		// openStreetView.
		BaseLauncher.dial(actionData);
		
		return getString(R.string.exe_task_dial);
	}
	
	private String sendSms(String actionData) {
		actionData = replaceDeviceVariables(actionData);
		BaseLauncher.composeSms(actionData);
		return getString(R.string.exe_task_sms);
	}
	
	private String sendMail(String actionData) {
		actionData = replaceDeviceVariables(actionData);
		BaseLauncher.openUri(actionData);
		return getString(R.string.exe_task_mail);
	}
	
	private String openGeoLocation(String actionData) {
		BaseLauncher.openUri(actionData);
		return getString(R.string.exe_task_geo);
	}
	
	private String openAddress(String actionData) {
		
		// An argument that already contains a "geo:0,0?q=" URI is opened as given, without
		// variable replacement. Any other argument becomes the map query after replacement.
		if(actionData.contains("geo:0,0?q=")){
			BaseLauncher.openUri(actionData);
		}else{
			actionData = replaceDeviceVariables(actionData);
			BaseLauncher.openMapQuery("0", "0", actionData);
		}
		
		return getString(R.string.exe_task_address);
	}
	
	
	private String navigateTo(String actionData) {
		actionData = replaceDeviceVariables(actionData);		
		AppLauncher.startNavigation(actionData);
		return getString(R.string.exe_task_destination);
	}
	
	private String openStreetView(String actionData) {
		AppLauncher.showStreetView(actionData);
		return getString(R.string.exe_task_streetview);
	}
	
	private String proximitySearch(String actionData) {
		String result = "";
		
		try{
			String[] args = actionData.split("\\|");
			
			// Exactly three "|"-separated fields are required, and only the third gets variable
			// replacement. String.split drops trailing empty fields, so "a|b|" gives two fields
			// and is ignored.
			if (args.length == 3){
				AppLauncher.searchNearby(args[0], args[1], replaceDeviceVariables(args[2]));
				result =  getString(R.string.exe_task_proximity_search);
			}
		}catch(Exception e){
		}
		
		return result;
	}
	
	private String webSearch(String actionData) {
		String result = "";
		
		try{
			String[] args = actionData.split("\\|");
			
			// The argument is "index|query", for example "0|red cars": the first URL pattern in
			// the array is formatted with the URL-encoded query "red+cars". A non-numeric index,
			// an index past the array or a failed encode lands in the catch and yields an empty
			// result.
			if (args.length == 2){
				int index = Integer.valueOf(args[0]);
				String search = replaceDeviceVariables(args[1]);
				
				String url = getResources().getStringArray(R.array.exe_task_search_urls_arrays)[index];
				url = String.format(url, URLEncoder.encode(search, "utf-8") );
				
				AppLauncher.openUrl(url);
				
				result =  getString(R.string.exe_task_search);
			}
		}catch(Exception e){
		}
		
		return result;
	}
	
	
	private String setPlaneMode(String actionData){
		String result = "";
		
		// Any exception from the helper is reported as the need-root message, replacing a result
		// set earlier in the block.
		try{
			if(actionData.equals("1")){	
				DeviceConnectivityHelper.setAirplaneMode(true);	
				result =  getString(R.string.exe_task_plane_mode_on);
			}
			
			if(actionData.equals("0")){	
				 
				DeviceConnectivityHelper.setAirplaneMode(false);
				result =  getString(R.string.exe_task_plane_mode_off);
			}
			
			if(actionData.equals("2")){
				DeviceConnectivityHelper.setAirplaneMode(!DeviceConnectivityHelper.isAirplaneModeOn());
				result =  getString(R.string.exe_task_plane_mode_toggle);
			}
		}catch(Exception e){
			result = getString(R.string.exe_task_need_root);
		}
		
		return result;
	}
	
	private String setGpsMode(String actionData){
		String result = "";
		
		try{
			if(actionData.equals("1")){	
				DeviceConnectivityHelper.setGps(true);
				result =  getString(R.string.exe_task_gps_on);
			}
			
			if(actionData.equals("0")){	
				DeviceConnectivityHelper.setGps(false);
				result =  getString(R.string.exe_task_gps_off);
			}
			
			if(actionData.equals("2")){
				
				boolean isActive = DeviceConnectivityHelper.isGpsEnabled();
				
				if(isActive){
					DeviceConnectivityHelper.setGps(false);
				}else{
					DeviceConnectivityHelper.setGps(true);
				}
				
				result =  getString(R.string.exe_task_gps_toggle);
			}
		}catch(Exception e){
			result = getString(R.string.exe_task_need_root);
		}
		
		return result;
	}
	
	private String setNfcMode(String actionData){
		String result = "";
		try{
			if(actionData.equals("1")){	
				DeviceConnectivityHelper.setNfc(true);
				result =  getString(R.string.exe_task_nfc_on);
			}
			
			if(actionData.equals("0")){	
				DeviceConnectivityHelper.setNfc(false);
				result =  getString(R.string.exe_task_nfc_off);
			}
			
			if(actionData.equals("2")){
				
				boolean isActive = DeviceConnectivityHelper.isNfcEnabled();
				
				if(isActive){
					DeviceConnectivityHelper.setNfc(false);
				}else{
					DeviceConnectivityHelper.setNfc(true);
				}
				
				result =  getString(R.string.exe_task_nfc_toggle);
			}
		}catch(Exception e){
			result = getString(R.string.exe_task_need_root);
		}
		
		return result;
	}
	
	private String setBatterySaverMode(String actionData){
		
		String result = "";
		
		try{
			if(actionData.equals("1")){	
				BatteryInfo.setBatterySaver(true);
				result =  getString(R.string.exe_task_battery_saver_on);
			}
			
			if(actionData.equals("0")){	
				BatteryInfo.setBatterySaver(false);
				result =  getString(R.string.exe_task_battery_saver_off);
			}
			
			if(actionData.equals("2")){

				boolean isActive = BatteryInfo.isBatterySaverEnabled();
				
				if(isActive){
					BatteryInfo.setBatterySaver(false);
				}else{
					BatteryInfo.setBatterySaver(true);
				}
				
				result =  getString(R.string.exe_task_battery_saver_toggle);
			}
		}catch(Exception e){
			result = getString(R.string.exe_task_need_root);
		}
		
		return result;
	}
	
	private String runTaskerTask(String actionData){
		
		int rId = R.string.exe_task_run_tasker_err0;
		
		// The result is compared against each constant in turn. Any value not matched below keeps
		// err0, the same message as NoReceiver.
		TaskerIntent.a error = AppLauncher.sendTaskerTask(actionData);
		
		if(error.equals(TaskerIntent.a.OK)){
			rId = R.string.exe_task_run_tasker_task;
		}else if(error.equals(TaskerIntent.a.NotInstalled)){
			rId = R.string.exe_task_run_tasker_err1;
		}else if(error.equals(TaskerIntent.a.NoPermission)){
			rId = R.string.exe_task_run_tasker_err2;
		}else if(error.equals(TaskerIntent.a.NotEnabled)){
			rId = R.string.exe_task_run_tasker_err3;
		}else if(error.equals(TaskerIntent.a.AccessBlocked)){
			rId = R.string.exe_task_run_tasker_err4;
		}else if(error.equals(TaskerIntent.a.NoReceiver)){
			rId = R.string.exe_task_run_tasker_err0;
		}
					
		return getString(rId);
	}
	
	
	private String openSettings(String actionData) {
		
		int settings = -1;
		
		try {
			// The number indexes BatteryInfo.settingsActions. A non-numeric or out-of-range value
			// is caught and yields an empty result.
			settings = Integer.valueOf(actionData);
			
			String action = BatteryInfo.settingsActions[settings];
			
			BatteryInfo.openSettingsAction(action);
			
			return getString(R.string.exe_task_open_settings);
		} catch (Exception e) {
			return "";
		}
	}
	
	private String setAlarm2(String actionData){
		int hour = 0;
		int minutes = 0;
		String hour2 = "";
		String minutes2 = "";
		String string_time="";
		String msg ="";
		
		// The argument is "H:M" or "H:M;label", for example "7:5;Wake" gives hour 7, minutes 5,
		// label "Wake" and the message "07:05". Without ";" the label is empty. Without ":" no
		// alarm is set and the result is empty.
		if(actionData.contains(":")){
			if(actionData.contains(";")){
				string_time = actionData.substring(actionData.indexOf(";")+1,actionData.length());
				
				actionData = actionData.substring(0, actionData.indexOf(";"));
				String[] times = actionData.split(":");
		
           		if( times[0] != null && times[1] != null ){
           			hour = Integer.parseInt(times[0]);
   					minutes = Integer.parseInt(times[1]);
   				
           			hour2 = times[0];
           			minutes2 = times[1];
   					if(hour2.length() == 1) hour2 = "0"+hour2;
           			if(minutes2.length() == 1)minutes2= "0"+minutes2;
           			msg = hour2+":"+minutes2;
           		}
			}
			else{
					String[] times = actionData.split(":");
			
					if( times[0] != null && times[1] != null ){
	           			hour = Integer.parseInt(times[0]);
	   					minutes = Integer.parseInt(times[1]);
	   					hour2 = times[0];
	           			minutes2 = times[1];
	   					if(hour2.length() == 1) hour2 = "0"+hour2;
	           			if(minutes2.length() == 1)minutes2= "0"+minutes2;
	           			msg = hour2+":"+minutes2;
	           		}          
			} 
		
			// Variables are replaced only in the label, never in the time.
			string_time = replaceDeviceVariables(string_time);
			AlarmScheduler.setAlarm(string_time, hour, minutes);
			
			return getString(R.string.exe_task_alarm_in)+" "+msg;
		}
		
		return "";
	}
	
	private String setTimer(String actionData){		
		int seconds = 0;
		
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			return "Need Android 4.4 for this task !";
		}
		
		try{
			// A value that fails to parse stays 0 and is rejected by the check below.
			seconds = Integer.valueOf(actionData);
		}catch(Exception e){
			// ignore
		}
		
		// at most one day
		if(seconds == 0 || seconds > 86400 ){
			return "";
		}
		
		AlarmScheduler.startTimer(seconds);
		
		return getString(R.string.exe_task_timer_set);
	}
	
	private String setSoundLevel1(String actionData) {
		
		int currentLevel = -1;
		
		try {
			// A value that fails to parse stays -1, and the range check then rejects it. The upper
			// bound is the maximum reported for the same stream number that is set below, so both
			// numbers must change together. The other sound-level methods follow this pattern.
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
		
	
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(2) ){
			return "";
		}
	
		AudioUtils.setVolume(currentLevel, 2);
		
		return getString(R.string.exe_task_sound_level_1)+" "+actionData;
	}
	
	
	private String setSoundLevel2(String actionData) {
		int currentLevel = -1;
	
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
	
		
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(3) ){
			return "";
		}
	
		AudioUtils.setVolume(currentLevel, 3);

		return getString(R.string.exe_task_sound_level_2)+" "+actionData;
	}
	
	private String setSoundLevel3(String actionData) {
		int currentLevel = -1;
	
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
	
		
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(4) ){
			return "";
		}
	
		AudioUtils.setVolume(currentLevel, 4);
	
		return getString(R.string.exe_task_sound_level_3)+" "+actionData;
	}
	
	private String setSoundLevel4(String actionData) {
		int currentLevel = -1;
	
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
	
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(1) ){
			return "";
		}
		
		AudioUtils.setVolume(currentLevel, 1);
	
		return getString(R.string.exe_task_sound_level_4)+" "+actionData;
	}
	
	private String setSoundLevel5(String actionData) {
		int currentLevel = -1;
	
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
	
		
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(5) ){
			return "";
		}
	
		AudioUtils.setVolume(currentLevel, 5);
	
		return getString(R.string.exe_task_sound_level_5)+" "+actionData;
	}
	
	private String setSoundLevel6(String actionData) {
		int currentLevel = -1;
	
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
	
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(8) ){
			return "";
		}
	
		AudioUtils.setVolume(currentLevel, 8);

		return getString(R.string.exe_task_sound_level_6)+" "+actionData;
	}
	
	private String setSoundLevel7(String actionData) {
		int currentLevel = -1;
	
		try {
			currentLevel = Integer.valueOf(actionData);
		} catch (Exception e) {
			// ignore
		}
	
		if(currentLevel < 0 || currentLevel > AudioUtils.getMaxVolume(0) ){
			return "";
		}
	
		AudioUtils.setVolume(currentLevel, 0);
	
		return getString(R.string.exe_task_sound_level_7)+" "+actionData;
	}
	
	private String setRingtone1(String actionData){
	
		// A return of 1 counts as success. Otherwise a dialog is shown, but the confirmation text
		// is still returned.
		int error = AudioUtils.setRingtone(actionData, 1);
		
		if(error != 1){
			DialogUtils.showMessage(this, getString(R.string.exe_task_ringtone_err_not_found));
		}
		
		return getString(R.string.exe_task_ringtone_1)+" "+actionData;
	}
	
	private String setRingtone2(String actionData){
		
		int error = AudioUtils.setRingtone(actionData, 2);
	
		if(error != 1){
			DialogUtils.showMessage(this, getString(R.string.exe_task_ringtone_err_not_found));
		}
				
		return getString(R.string.exe_task_ringtone_2)+" "+actionData;
	}
	
	private String setRingtone3(String actionData){
		
		int error = AudioUtils.setRingtone(actionData, 4);
		
		if(error != 1){
			DialogUtils.showMessage(this, getString(R.string.exe_task_ringtone_err_not_found));
		}
		
		return getString(R.string.exe_task_ringtone_3)+" "+actionData;
	}
	
	
	private String stopSound(String actionData){
		AudioUtils.stopPlayback();
		return getString(R.string.exe_task_stop_sound);
	}
	
	
	private String mediaControl(String actionData){
		
		int key = -1;
		
		try{
			// A value that fails to parse stays -1 and falls through the switch to an empty
			// result. Codes 0 to 5 select the key to send.
			key = Integer.valueOf(actionData);
		}catch(Exception e){
			// ignore
		}	
		
		switch(key){
			case 0:
				AudioUtils.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
				return getString(R.string.exe_task_sound_media_control)+" "+getString(R.string.exe_task_sound_media_control_play);
			case 1:
				AudioUtils.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
				return getString(R.string.exe_task_sound_media_control)+" "+getString(R.string.exe_task_sound_media_control_pause);
			case 2:
				AudioUtils.sendMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
				return getString(R.string.exe_task_sound_media_control)+" "+getString(R.string.exe_task_sound_media_control_stop);
			case 3:
				AudioUtils.sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
				return getString(R.string.exe_task_sound_media_control)+" "+getString(R.string.exe_task_sound_media_control_next);
			case 4:
				AudioUtils.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
				return getString(R.string.exe_task_sound_media_control)+" "+getString(R.string.exe_task_sound_media_control_previous);
			case 5:
				AudioUtils.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
				return getString(R.string.exe_task_sound_media_control)+" "+getString(R.string.exe_task_sound_media_control_toggle_play_pause);		
		}
		
		return "";
	}
	
	
	private String setDoNotDisturbPlus(String actionData){
		String res = "";
		
		// 0 means no error to report
		int error = 0;
		
		// Without notification-policy access no filter is touched and only the access error is
		// shown.
		if(!BatteryInfo.hasNotificationPolicyAccess()){
			error = R.string.exe_task_donotdisturb_plus_error_access;
		}else{
	
			// Argument codes "0" to "3" map to filters 1 to 4. Any other code returns an empty
			// result without a dialog.
			if(actionData.equals("0")){
				
				if(BatteryInfo.setInterruptionFilter(1)){
					res = getString(R.string.exe_task_donotdisturb_plus_1);
				}else{
					error = R.string.exe_task_donotdisturb_plus_error_unknown;
					res="";
				}
					
			}
	
			if(actionData.equals("1")){
				
				if(BatteryInfo.setInterruptionFilter(2)){
					res = getString(R.string.exe_task_donotdisturb_plus_2);
				}else{
					error = R.string.exe_task_donotdisturb_plus_error_unknown;
					res="";
				}
			}
	
			if(actionData.equals("2")){
				
				if(BatteryInfo.setInterruptionFilter(3)){
					res = getString(R.string.exe_task_donotdisturb_plus_3);
				}else{
					error = R.string.exe_task_donotdisturb_plus_error_unknown;
					res="";
				}
				
			}
	
			if(actionData.equals("3")){
				
				if(BatteryInfo.setInterruptionFilter(4)){
					res = getString(R.string.exe_task_donotdisturb_plus_4);
				}else{
					error = R.string.exe_task_donotdisturb_plus_error_unknown;
					res="";
				}
			}
		
		}
		
		// Any recorded error, whether access or a failed set, is shown in a dialog and clears the
		// result.
		if(error != 0){
			DialogUtils.showMessage(this, getString(error));
			res="";
		}
		
		return res;
	}
	
	
	private String setBrightnessMode(String actionData) {
		
		String result = "";
		
		if (actionData.equals("1")){	
			ScreenSettings.setBrightnessAutomatic();
			result = getString(R.string.exe_task_brightness_mode_automatic);
		}
		
		if (actionData.equals("0")){	
			ScreenSettings.setBrightnessManual();
			result = getString(R.string.exe_task_brightness_mode_manual);
		}
		
		// "2" toggles: the new mode is the opposite of the current one, and the message names the
		// mode that was set.
		if (actionData.equals("2")){	
			
			int msg = R.string.exe_task_brightness_mode_manual;
			
			if(ScreenSettings.isBrightnessAutomatic()){
				ScreenSettings.setBrightnessManual();
				msg = R.string.exe_task_brightness_mode_manual;
			}else{
				ScreenSettings.setBrightnessAutomatic();
				msg = R.string.exe_task_brightness_mode_automatic;
			}
			
			result = getString(msg);
		}
		
		
		return result;
	}
	
	
}
