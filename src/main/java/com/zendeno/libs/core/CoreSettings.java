/*
 * Keeps one process-wide object that stores automation state in the app's default
 * SharedPreferences, using prefixed keys ("ALARM-ID:", "INTERVAL-HASH:", "VARSLIST-ID:") and flat
 * flags, and turns stored alarms and intervals into AlarmScheduler registrations. An alarm change
 * writes preferences, then refreshAlarms rebuilds the in-memory alarmEntries list, then
 * rescheduleAlarms registers every entry. An interval is stored as "delay#id", with the id taken
 * from nextIntervalId. startMonitoringService starts the service and then re-registers alarms,
 * intervals and geofences, and geofences are added only once the Google API client reports it is
 * connected.
 */
package com.zendeno.libs.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.zendeno.droidautomation.receivers.GeofenceService;
import com.zendeno.droidautomation.receivers.MonitoringService;
import com.zendeno.filelist.ListItem;
import com.zendeno.libs.commons.AlarmScheduler;
import com.zendeno.libs.commons.AutomationProfiles;
import com.zendeno.libs.commons.DeviceConnectivityHelper;
import com.zendeno.libs.commons.PermissionHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class CoreSettings implements Serializable
{
	/**
	 * Held in memory only and never written to preferences, so it resets when the process
	 * restarts.
	 */
	private int currentState = 0;
	private int mode = 1;
	private boolean active = false;

	private ArrayList<ListItem> entries = new ArrayList<>();
	/**
	 * Holds distinct "H:M" alarm strings copied from preferences by refreshAlarms;
	 * rescheduleAlarms reads only this list, so it is stale until refreshAlarms runs.
	 */
	private ArrayList<String> alarmEntries = new ArrayList<>();
	private ArrayList<String> intervalEntries = new ArrayList<>();
	/**
	 * Replaced by initGoogleApi and read by buildGeofencingRequest once the client connects.
	 */
	private ArrayList<com.google.android.gms.location.Geofence> geofences = new ArrayList<>();
	/**
	 * Set lazily by initPreferences from WDCore's application context; each getter that takes a
	 * Context overwrites it with that context's default preferences.
	 */
	private SharedPreferences prefs;
	private static CoreSettings instance;
	/**
	 * Built by initGoogleApi; addGeofences and removeGeofences are called only from this client's
	 * onConnected callback.
	 */
	private GoogleApiClient apiClient;

	private CoreSettings()
	{
		// Exists only to defeat instantiation.
	}

	/**
	 * Only creation of the instance is synchronized; the instance methods themselves take no lock.
	 */
	public static synchronized CoreSettings getInstance() 
	{
		if (instance == null)
		{
			instance = new CoreSettings();
		}
		return instance;
	}
	
	/**
	 * Parses a stored "delay#id" value and cancels by the id part, building the same action and
	 * itemHash extra as scheduleInterval; for example "30#1502" cancels id 1502. Null or '#'-less
	 * input does nothing, a split that does not give exactly two parts is skipped, and a
	 * non-numeric id is caught and logged.
	 */
	private void unscheduleInterval(final String pItemHash, final String pInterval)
	{
		if (pInterval != null && pInterval.contains("#"))
		{
			try
			{
				final String[] values = pInterval.split("#");
		
				if (values.length == 2)
				{
					final int scheduleId = Integer.valueOf(values[1]);
					final Intent intervalIntent = new Intent("com.zendeno.droidautomation.SCHEDULED_INTERVAL");
					intervalIntent.putExtra("itemHash", pItemHash);
					AlarmScheduler.cancelInterval(intervalIntent, scheduleId);
	
					WDCore.logDebug("DroidAutomation", "Remove interval # id:" + String.valueOf(scheduleId));
				}
			}
			catch (Exception localCatchedException)
			{
				WDCore.logException(localCatchedException);
			}
		}
	}
	
	/**
	 * Splits "delay#id" into a delay and a schedule id, for example "30#1502" gives delay 30 and
	 * id 1502, and registers the interval intent carrying the item hash. Bad input is handled as
	 * in unscheduleInterval.
	 */
	private void scheduleInterval(final String pItemHash, final String pInterval)
	{
		if (pInterval != null && pInterval.contains("#"))
		{
			try
			{
				final String[] values = pInterval.split("#");
		
				if (values.length == 2)
				{
					final int scheduleTime = Integer.valueOf(values[0]);
					final int scheduleId = Integer.valueOf(values[1]);
					final Intent intervalIntent = new Intent("com.zendeno.droidautomation.SCHEDULED_INTERVAL");
					intervalIntent.putExtra("itemHash", pItemHash);
					AlarmScheduler.scheduleInterval(intervalIntent, scheduleId, scheduleTime);
	
					WDCore.logDebug("DroidAutomation", "Set interval # id:" + String.valueOf(scheduleId) + " delay:" + String.valueOf(scheduleTime) + " hash:" + pItemHash);
				}
			}
			catch (Exception localCatchedException)
			{
				WDCore.logException(localCatchedException);
			}
		}
	}
	
	/**
	 * Despite the name, this cancels the daily alarm keyed by minutes since midnight, e.g. "07:30"
	 * gives 7*60+30 = 450, the same key scheduleDailyAlarm registers with. Input such as "7:"
	 * splits to a single element, and the resulting index exception is swallowed.
	 */
	private void scheduleDelayAlarm(final String pAlarm)
	{
		if (pAlarm != null && pAlarm.contains(":"))
		{
			try
			{
				final String[] hourManSplit = pAlarm.split(":");
		
				if ((hourManSplit[0] != null) && (hourManSplit[1] != null))
				{
					final int scheduleTime = Integer.parseInt(hourManSplit[0]) * 60 + Integer.parseInt(hourManSplit[1]);
					AlarmScheduler.cancelAlarm("com.zendeno.droidautomation.SCHEDULED_ALARM", scheduleTime);
				}
			}
			catch (Exception localCatchedException)
			{
				// do nothing
			}	
		}
	}
	
	/**
	 * Builds a Calendar set to today at the given hour and minute, with seconds set to 0, and
	 * registers it under key hour*60+minute; for example "21:05" gives key 1265. Parse errors are
	 * swallowed silently.
	 */
	private void scheduleDailyAlarm(final String pAlarm)
	{
		if (pAlarm != null && pAlarm.contains(":"))
		{
			try
			{
				final String[] hourManSplit = pAlarm.split(":");
		
				if ((hourManSplit[0] != null) && (hourManSplit[1] != null))
				{
					final int scheduleHour = Integer.parseInt(hourManSplit[0]);
					final int scheduleMin = Integer.parseInt(hourManSplit[1]);

					final Calendar scheduleCalendar = Calendar.getInstance();
					scheduleCalendar.setTimeInMillis(System.currentTimeMillis());
					scheduleCalendar.set(Calendar.HOUR_OF_DAY, scheduleHour);
					scheduleCalendar.set(Calendar.MINUTE, scheduleMin);
					scheduleCalendar.set(Calendar.SECOND, 0);

					AlarmScheduler.scheduleAlarm("com.zendeno.droidautomation.SCHEDULED_ALARM", scheduleHour*60+scheduleMin, scheduleCalendar);
				}
			}
			catch (Exception localCatchedException)
			{
				// do nothing
			}	
		}
	}
	
	private void initPreferences()
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(WDCore.getInstance().getApplicationContext());
	}
	
	// get next free interval schedule id
	private int nextIntervalId()
	{
		// Collects every id already used by stored "delay#id" interval values; unparsable values
		// are logged and skipped.
		final ArrayList<Integer> usedIds = new ArrayList<>();
		
		if (prefs == null)
		{
			initPreferences();
		}
		
		final Map<String,?> preferencesList = prefs.getAll();
		
		for (Map.Entry<String, ?> entry : preferencesList.entrySet())
		{
			final String thisStringKey = entry.getKey();
			
			if (thisStringKey.startsWith("INTERVAL-HASH:"))
			{
				final String thisStringValue = prefs.getString(thisStringKey, null);
				
				try
				{
					final String[] values = thisStringValue.split("#");
			
					if (values.length == 2)
					{
						usedIds.add(Integer.valueOf(values[1]));
					}
				}
				catch (Exception localCatchedException)
				{
					WDCore.logException(localCatchedException);
				}
			}
		}
		
		// Counts up from 1500 to the first id not yet used; for example, with 1500, 1501 and 1503
		// taken, it returns 1502.
		boolean newId = false;
		Integer resId = 1500;
		
		while (newId == false)
		{
			if (usedIds.contains(resId))
			{
				++resId;
			}
			else
			{
				newId = true;
			}
		}
		
		return resId;
	}
	
	/**
	 * Ignores the context and always returns -1.
	 */
	public int getDefaultStatus(final Context pContext)
	{
		return -1;
	}
	
	public void setCurrentState(final int mode)
	{
		this.currentState = mode;
	}
	
	/**
	 * Name and timestamp are written in two separate commits, not one atomic edit.
	 */
	public void saveLastExecution(final long pTime, final String pName)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		prefs.edit().putString("keyPreferenceLastExecuteProfileName", pName).commit();
		prefs.edit().putLong("keyPreferenceLastExecuteTimeStamp", pTime).commit();
	}
	
	public void removeAlarm(final String pAlarmID)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		// The stored time must be read before the key is removed, because the alarm key is derived
		// from it.
		scheduleDelayAlarm(prefs.getString("ALARM-ID:"+pAlarmID, null));
		prefs.edit().remove("ALARM-ID:"+pAlarmID).commit();
		// Rebuilding the cache and re-registering every remaining alarm puts back any other alarm
		// ID that shared the same time, since that time's key was just cancelled.
		refreshAlarms();
		rescheduleAlarms();
	}
	
	public void addAlarm(final String pAlarmID, final String pAlarm)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		// A value without ':' is stored but refreshAlarms skips it, so it is never scheduled.
		prefs.edit().putString("ALARM-ID:"+pAlarmID, pAlarm).commit();
		refreshAlarms();
		rescheduleAlarms();
	}
	
	public void setActive(final boolean active)
	{
		this.active = active;
	}
	
	public long getLastExecuteTime(final Context pContext)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(pContext.getApplicationContext());
		// Returns -1 when no execution has been saved.
		return prefs.getLong("keyPreferenceLastExecuteTimeStamp", -1);
	}
	
	public void setMonitoringServiceRunning(final int pMonitoringServiceRunning)
	{
		if (prefs == null)
		{
			initPreferences();
		}

		prefs.edit().putInt("keyPreferenceMonitoringServiceRunning", pMonitoringServiceRunning).commit();
	}
	
	public void rescheduleInterval(final String pItemHash)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		// Re-registers the stored value as it is, keeping its id; it does nothing for a null or
		// unknown hash.
		if (pItemHash != null && prefs.contains("INTERVAL-HASH:"+pItemHash))
		{
			scheduleInterval(pItemHash, prefs.getString("INTERVAL-HASH:"+pItemHash, null));
		}
	}
	
	public void addInterval(final String pItemHash, final String pItemValue)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		// Cancels the old registration first, using the previous stored value.
		unscheduleInterval(pItemHash, prefs.getString("INTERVAL-HASH:"+pItemHash, null));
		// nextIntervalId runs while the old value is still stored, so its id counts as used; e.g.
		// old "30#1500" with value "60" stores "60#1501" if 1501 is free. A value that itself
		// contains '#' splits into more than two parts and is never scheduled.
		final String pInterval = pItemValue+"#"+String.valueOf(nextIntervalId());
		
		prefs.edit().putString("INTERVAL-HASH:"+pItemHash, pInterval).commit();

		scheduleInterval(pItemHash, pInterval);
	}
	
	public void setFlashlightState (final boolean pFlashlightState)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		prefs.edit().putBoolean("FLASHLIGHT_STATE", pFlashlightState).commit();
	}
	
	public boolean getActive()
	{
		return this.active;
	}
	
	public int getCurrentState()
	{
		return this.currentState;
	}
	
	public String getLastExecuteProfileName(final Context pContext)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(pContext.getApplicationContext());
		return prefs.getString("keyPreferenceLastExecuteProfileName", null);
	}

	public void setLastWifiApState(final int pLastWifiApState)
	{
		if (prefs == null)
		{
			initPreferences();
		}

		prefs.edit().putInt("keyPreferenceLastWifiApState", pLastWifiApState).commit();
	}
	
	public void deleteInterval(final String pItemHash)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		// Unscheduling must come before the removal, because the id is read from the stored value.
		unscheduleInterval(pItemHash, prefs.getString("INTERVAL-HASH:"+pItemHash, null));
		prefs.edit().remove("INTERVAL-HASH:"+pItemHash).commit();
	}
	
	public void setUserVariable(final String pName, final String pValue)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		prefs.edit().putString("VARSLIST-ID:"+pName, pValue).commit();
		
		final Context thisContext = WDCore.getInstance().getApplicationContext();
		final Intent intentToFire = new Intent();
		intentToFire.setAction("com.zendeno.droidautomation.USERVAR_CHANGED");
		intentToFire.putExtra("DroidAutomationUserVarName", pName);
		intentToFire.putExtra("DroidAutomationUserVarValue", pValue);
		// The change broadcast is sent on every call, even when the value is unchanged.
		thisContext.sendBroadcast(intentToFire);
	}
	
	public void setPowerConnected(final boolean powerConnected)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		prefs.edit().putBoolean("keyPreferencePowerConnected", powerConnected).commit();
	}
	
	public void refreshAlarms()
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		final Map<String,?> preferencesList = prefs.getAll();
		// Cleared and refilled from preferences; two alarm IDs with the same "H:M" string leave a
		// single entry.
		alarmEntries.clear();
		
		for (Map.Entry<String, ?> entry : preferencesList.entrySet())
		{
		    final String thisStringKey = entry.getKey();

		    if (thisStringKey.startsWith("ALARM-ID:"))
		    {
		    	final String thisStringValue = prefs.getString(thisStringKey, null);
		    	
		    	if (thisStringValue != null && thisStringValue.contains(":") && (!alarmEntries.contains(thisStringValue)))
		    	{
		    		alarmEntries.add(thisStringValue);
		    	}
		    }
		}
	}
	
	public void setLastWifiState(final int pLastWifiState)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		prefs.edit().putInt("keyPreferenceLastWifiState", pLastWifiState).commit();
	}
	
	public void setLastWifiNetworkConnected(final String pSSID)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		prefs.edit().putString("keyPreferenceLastWifiNetworkConnected", pSSID).commit();
	}
	
	public void setHeadSetConnected(final boolean headSetConnected)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		prefs.edit().putBoolean("keyPreferenceHeadSetConnected", headSetConnected).commit();
	}
	
	public boolean isPowerConnected(final Context pContext)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(pContext.getApplicationContext());
		return prefs.getBoolean("keyPreferencePowerConnected", false);
	}
	
	public void rescheduleAlarms()
	{
	    // Cancels each cached time before registering it again, so repeated calls do not stack
	    // registrations for the same key.
	    for (String hourMinString : alarmEntries)
	    {
	    	scheduleDelayAlarm(hourMinString);
	        scheduleDailyAlarm(hourMinString);
	    }
	}
	
	public void setSmsMappingEnabled(final boolean status)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		prefs.edit().putBoolean("SMS_MAPPING_ENABLED", status).commit();
	}
	
	public boolean isHeadSetConnected(final Context pContext)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(pContext.getApplicationContext());
		return prefs.getBoolean("keyPreferenceHeadSetConnected", false);
	}
	
	public boolean hasUserVariable(final String pName)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		return prefs.contains("VARSLIST-ID:"+pName);
	}
	
	public String getLastWifiNetworkConnected(final Context pContext)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(pContext.getApplicationContext());
		return prefs.getString("keyPreferenceLastWifiNetworkConnected", null);
	}
	
	public void refreshIntervals()
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		final Map<String,?> preferencesList = prefs.getAll();
		intervalEntries.clear();
		
		for (Map.Entry<String, ?> entry : preferencesList.entrySet())
		{
		    final String thisStringKey = entry.getKey();
			
		    if (thisStringKey.startsWith("INTERVAL-HASH:"))
		    {
		    	// Every stored interval is cancelled and then re-registered with the id it already
		    	// has, so ids stay stable across service restarts.
		    	final String thisStringHash = thisStringKey.replace("INTERVAL-HASH:", "");
		    	final String thisStringValue = prefs.getString(thisStringKey, null);
		    	
		    	if (thisStringValue != null && thisStringHash != null)
		    	{
					if (thisStringValue.contains("#"))
					{
						unscheduleInterval(thisStringHash, thisStringValue);
						scheduleInterval(thisStringHash, thisStringValue);
					}
		    	}
		    }
		}
	}
	
	public void removeUserVariable(final String pName)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		// The delete broadcast is sent only when the variable existed.
		if (prefs.contains("VARSLIST-ID:"+pName))
		{
			prefs.edit().remove("VARSLIST-ID:"+pName).commit();
			
			final Context thisContext = WDCore.getInstance().getApplicationContext();
			final Intent intentToFire = new Intent();
			intentToFire.setAction("com.zendeno.droidautomation.USERVAR_DELETED");
			intentToFire.putExtra("DroidAutomationUserVarName", pName);
			thisContext.sendBroadcast(intentToFire);
		}
	}
	
	public void setClearLogMappingEnabled(final boolean status)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		prefs.edit().putBoolean("CLEAR_LOG_MAPPING_ENABLED", status).commit();
	}
	
	public int getLastWifiState(final Context pContext)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(pContext.getApplicationContext());
		int wifiState = prefs.getInt("keyPreferenceLastWifiState", -1);
		
		// -1 means nothing is stored, so the live Wi-Fi state is used instead: 3 when enabled, 1
		// otherwise. After stopMonitoringService the stored 4 is returned, not a live check.
		if (wifiState == -1)
		{
			if (DeviceConnectivityHelper.isWifiEnabled())
			{
				wifiState = 3;
			}
			else
			{
				wifiState = 1;
			}
		}
		
		return wifiState;
	}
	
	public HashMap<String, String> getUserVariable(final String pName)
	{
		// hasUserVariable also initialises prefs, which the VALUE lookup below relies on. Returns
		// null when the name is absent.
		if (hasUserVariable(pName))
		{
			final HashMap<String, String> map = new HashMap<>();
			map.put("NAME", pName);
			map.put("VALUE", prefs.getString("VARSLIST-ID:"+pName, null));
			
			return map;
		}
		else
		{
			return null;
		}
	}
	
	public void initializeDefaults()
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		// Runs once, guarded by ALREADY-CONFIGURED; setting the monitoring flag to 1 is what lets
		// startMonitoringService proceed on a fresh install.
		if (!prefs.getBoolean("ALREADY-CONFIGURED", false))
		{
			if (Build.VERSION.SDK_INT >= 22)
			{
				prefs.edit().putBoolean("key_allow_sms_email_call_config", true).commit();
			}
			
			prefs.edit().putBoolean("ALREADY-CONFIGURED", true).commit();
			prefs.edit().putInt("keyPreferenceMonitoringServiceRunning", 1).commit();
		}
	}
	
	public void setCarDockState(final boolean pCarDockState)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		prefs.edit().putBoolean("keyPreferenceCarDockState", pCarDockState).commit();
	}
	
	public int getLastWifiApState(final Context pContext)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(pContext.getApplicationContext());
		int wifiApState = prefs.getInt("keyPreferenceLastWifiApState", -1);
		
		// Same fallback as getLastWifiState, with 13 when the hotspot is enabled and 11 otherwise;
		// stopMonitoringService stores -1, so the next read uses the live hotspot state.
		if (wifiApState == -1)
		{
			if (DeviceConnectivityHelper.isHotspotEnabled())
			{
				wifiApState = 13;
			}
			else
			{
				wifiApState = 11;
			}
		}
		
		return wifiApState;
	}
	
	public void initGoogleApi()
	{
		try
		{
			// Each call reloads the geofence list and builds a new client; connect() is
			// asynchronous, so registration happens later in onConnected.
			geofences = AutomationProfiles.getGeofences();
			
			apiClient = new GoogleApiClient.Builder(WDCore.getInstance().getApplicationContext())
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnectionSuspended(int i) {
						WDCore.logError("DroidAutomation", "Error : Google API client - Connection suspended");
					}

					@Override
					public void onConnected(Bundle bundle) {
						WDCore.logDebug("DroidAutomation", "Google API client connected");
						// Removing first by the shared PendingIntent clears earlier registrations,
						// so a now-empty list leaves no geofences behind.
						removeGeofences();
						if (geofences != null && !geofences.isEmpty())
							addGeofences();
					}
				})
				.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) connectionResult -> WDCore.logError("DroidAutomation", "Error : Google API client - Connection failed : code = " + connectionResult.getErrorCode()))
				.addApi(LocationServices.API)
				.build();
			
			apiClient.connect();
		}
		catch (Exception localCatchedException)
		{
			WDCore.logException(localCatchedException);
		}
	}
	
	@SuppressLint("MissingPermission")
	private void addGeofences()
	{
		try
		{
			// Needs the fine-location permission and a connected client; either missing is logged
			// and nothing is added, and failures of the add task are only logged.
			if (PermissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION))
			{
				if (apiClient.isConnected())
				{
					LocationServices.getGeofencingClient(WDCore.getInstance().getApplicationContext())
						.addGeofences(buildGeofencingRequest(),
								getGeofencePendingIntent())
						.addOnFailureListener((com.google.android.gms.tasks.OnFailureListener) failure -> WDCore.logError("DroidAutomation", "Error : Result fail - LocationServices addGeofences"));
				}
				else
				{
					WDCore.logError("DroidAutomation", "Error : Google API client not connected");
				}
			}
			else
			{
				WDCore.logError("DroidAutomation", "Error : ACCESS_FINE_LOCATION permission missing");
			}
		}
		catch (Exception localCatchedException)
		{
			WDCore.logException(localCatchedException);
		}
	}
	
	private void removeGeofences()
	{
		try
		{
			if (PermissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION))
			{
				if (apiClient.isConnected())
				{
					LocationServices.getGeofencingClient(WDCore.getInstance().getApplicationContext())
							.removeGeofences(getGeofencePendingIntent())
							.addOnFailureListener((com.google.android.gms.tasks.OnFailureListener) failure -> WDCore.logError("DroidAutomation", "Error : Result fail - LocationServices removeGeofences"));
				}
				else
				{
					WDCore.logError("DroidAutomation", "Error : Google API client not connected");
				}
			}
			else
			{
				WDCore.logError("DroidAutomation", "Error : ACCESS_FINE_LOCATION permission missing");
			}
		}
		catch (Exception localCatchedException)
		{
			WDCore.logException(localCatchedException);
		}
	}
	
	private PendingIntent getGeofencePendingIntent() {
		final Context theContext = WDCore.getInstance().getApplicationContext();
		final Intent intent = new Intent(theContext, GeofenceService.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives add and remove an equal PendingIntent,
		// which is how removeGeofences matches earlier registrations.
		return PendingIntent.getService(theContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private GeofencingRequest buildGeofencingRequest() {
		final GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		// With the dwell initial trigger, a geofence the device is already inside fires only after
		// it dwells there, not right away on registration.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
		builder.addGeofences(geofences);
		return builder.build();
	}
	
	public void setDeskDockState(final boolean pDeskDockState)
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		prefs.edit().putBoolean("keyPreferenceDeskDockState", pDeskDockState).commit();
	}
	
	public int getMonitoringServiceRunning()
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		return prefs.getInt("keyPreferenceMonitoringServiceRunning", -1);
	}
	
	public boolean isCarDockState(final Context pContext)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(pContext.getApplicationContext());
		return prefs.getBoolean("keyPreferenceCarDockState", false);
	}
	
	public void stopMonitoringService()
	{
		try
		{
			final Context thisContext = WDCore.getInstance().getApplicationContext();
			final Intent serviceIntent = new Intent("com.zendeno.droidautomation.receivers.MonitoringService");
			serviceIntent.setClass(thisContext, MonitoringService.class);
			thisContext.stopService(serviceIntent);
			
			// Stores 4 as the Wi-Fi state and -1 as the hotspot state; -1 makes getLastWifiApState
			// fall back to the live hotspot check.
			setLastWifiState(4);
			setLastWifiApState(-1);
		}
		catch (Exception localCatchedException)
		{
			WDCore.logException(localCatchedException);
		}
	}
	
	public boolean isDeskDockState(final Context pContext)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(pContext.getApplicationContext());
		return prefs.getBoolean("keyPreferenceDeskDockState", false);
	}
	
	public void startMonitoringService()
	{
		// Does nothing unless the stored flag is exactly 1, which initializeDefaults sets on first
		// run; API 26 and above need startForegroundService.
		if (getMonitoringServiceRunning() == 1)
		{
			final Context thisContext = WDCore.getInstance().getApplicationContext();
			final Intent serviceIntent = new Intent("com.zendeno.droidautomation.receivers.MonitoringService");
			serviceIntent.setClass(thisContext, MonitoringService.class);
			
			if (Build.VERSION.SDK_INT >= 26) {
				thisContext.startForegroundService(serviceIntent);
			}
			else {
				thisContext.startService(serviceIntent);
			}
			
	    	// refreshAlarms must run before rescheduleAlarms, which reads only the cached list.
	    	refreshAlarms();
	    	rescheduleAlarms();
	    	refreshIntervals();
	    	initGoogleApi();
		}
	}
	
	public boolean isFlashlightState()
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		return prefs.getBoolean("FLASHLIGHT_STATE", false);
	}
	
	public boolean isSmsMappingEnabled()
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		return prefs.getBoolean("SMS_MAPPING_ENABLED", false);
	}
	
	public boolean isClearLogMappingEnabled()
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		return prefs.getBoolean("CLEAR_LOG_MAPPING_ENABLED", false);
	}
	
	public ArrayList<HashMap<String, String>> getUserVariables()
	{
		if (prefs == null)
		{
			initPreferences();
		}
		
		final Map<String,?> preferencesList = prefs.getAll();
		final ArrayList<HashMap<String, String>> resArray = new ArrayList<>();
		
		for (Map.Entry<String, ?> entry : preferencesList.entrySet())
		{
		    final String thisStringKey = entry.getKey();
			
		    if (thisStringKey.startsWith("VARSLIST-ID:"))
		    {
		    	final HashMap<String, String> map = new HashMap<>();
				map.put("NAME", thisStringKey.replace("VARSLIST-ID:", ""));
				map.put("VALUE", prefs.getString(thisStringKey, null));
				resArray.add(map);
		    }
		}
		
		// Sorts by name with String.compareTo, which is case-sensitive, so uppercase names come
		// before lowercase ones.
		Collections.sort(resArray, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> hashmap1, HashMap<String, String> hashmap2)
			{
				return hashmap1.get("NAME").compareTo(hashmap2.get("NAME"));
			}
		});
		
		return resArray;
	}
}
