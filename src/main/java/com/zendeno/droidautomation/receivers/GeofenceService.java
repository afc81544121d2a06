/*
 * Handles geofence transition intents on the IntentService worker thread. An event with an error
 * is dropped, and so is every event while monitoring is not 1. For an enter or exit transition,
 * each triggering geofence's request id is turned into a profile file name, the profile is
 * reloaded from that file and run if it is enabled. A static partial wake lock, created by the
 * first onCreate, is acquired before that loop and released after it.
 */
package com.zendeno.droidautomation.receivers;

import android.app.IntentService;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.core.WDCore;

import java.util.List;

public class GeofenceService extends IntentService {

    /**
     * Static, so every service instance and the static helpers share one lock; until onCreate
     * creates it, acquireWakeLock hits null and the exception is swallowed.
     */
    private static PowerManager.WakeLock wakeLock;

    public GeofenceService() {
        super("DroidAutomation");
    }

    public static void acquireWakeLock() {
        try {
            wakeLock.acquire();
        } catch (Exception ignored) {
        }
    }

    private void processGeofences(List<Geofence> triggeredGeofences) {

        String triggeredProfileFilename;
        AutomationProfile automationProfile;

        acquireWakeLock();

        for (Geofence item : triggeredGeofences) {
            // Example: request id "GEOFENCE-ID:[home.json]:3" becomes "home.json]:3", indexOf
            // finds ".json]:" at 4, and substring(0, 9) gives "home.json".
            triggeredProfileFilename = item.getRequestId().replace("GEOFENCE-ID:[", "");
            int idx = triggeredProfileFilename.indexOf(".json]:");
            if (idx == -1) {
                WDCore.logError("DroidAutomation", "Error : Incorrect Geofence ID : " + triggeredProfileFilename);
            } else {
                // Keep the profile file name up to and including ".json"
                triggeredProfileFilename = triggeredProfileFilename.substring(0, idx + 5);

                automationProfile = new AutomationProfile();
                automationProfile.setFilePath(triggeredProfileFilename);
                // Only a return value of 1 counts as a successful load; any other value is logged
                // and the geofence is skipped.
                int ret = automationProfile.reload();

                if (ret == 1) {
                    WDCore.logDebug("DroidAutomation", "Execute Geofence, profile filename : " + triggeredProfileFilename);
                    if (automationProfile.isEnabled()) {
                        automationProfile.executeProfile();
                    }
                } else {
                    WDCore.logError("DroidAutomation", "Error : Unable to load profile : " + triggeredProfileFilename);
                }
            }
        }

        // Releases only if the lock is still held.
        releaseWakeLock();
    }

    public static void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only the first onCreate creates the lock; later instances reuse it.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DroidAutomation:GeofenceService");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        int geofenceTransition;
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent.hasError()) {
            WDCore.logError("DroidAutomation", "Error : Geofencing has error");
            return;
        }

        // Automation switched off in the drawer: no trigger runs a profile, as in runTriggerProfiles
        if (CoreSettings.getInstance().getMonitoringServiceRunning() != 1) {
            return;
        }

        geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Dwell and any other transition types are logged as errors and run nothing.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

            processGeofences(geofencingEvent.getTriggeringGeofences());

        } else {
            WDCore.logError("DroidAutomation", "Error : Geofencing invalid type");
        }
    }

}
