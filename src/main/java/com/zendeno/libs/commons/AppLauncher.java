package com.zendeno.libs.commons;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zendeno.libs.core.WDCore;

/**
 * Launches other apps, a Tasker task or the voice assistant from the application context, so every
 * activity start needs FLAG_ACTIVITY_NEW_TASK.
 */
public class AppLauncher extends BaseLauncher {

    public static void launchApp(String appPackageName)
    {
        // Get Application Context
        Context context = WDCore.getInstance().getApplicationContext();
        // Get package manager
        PackageManager pm = context.getPackageManager();
        try
        {
            Intent intent = pm.getLaunchIntentForPackage(appPackageName);
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, so both cases go through the same missing-app handling.
            if(intent == null)throw new PackageManager.NameNotFoundException();
            // Required because the context is the application context, not an Activity; without it
            // startActivity throws. setFlags replaces any flags already on the returned intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Special treatment for Infinite light application
            if("com.zendeno.infinitelight".equals(appPackageName)) {
                intent.putExtra("LAUNCH_ACTION", "LIGHT_UP");
            }

            context.startActivity(intent);
        }
        catch (PackageManager.NameNotFoundException e)
        {// Application not installed
            openAppPage(appPackageName, 1);
        }
    }


    /*
     * Starts an action only if the target is installed on the device
     */
    public static boolean launchAppIfInstalled(String appPackageName) {
        // Get Application Context
        Context context = WDCore.getInstance().getApplicationContext();
        // Get package manager
        PackageManager pm = context.getPackageManager();
        try {
            Intent intent = pm.getLaunchIntentForPackage(appPackageName);
            // Same launch as launchApp, but a missing app is reported by returning false instead
            // of calling openAppPage.
            if(intent == null)throw new PackageManager.NameNotFoundException();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {// Application not installed
            return false;
        }
    }



    public static TaskerIntent.Status sendTaskerIntent(String appTaskerIntent) {
        // Get Application Context
        Context context = WDCore.getInstance().getApplicationContext();
        // Check if Tasker Installation is ok
        TaskerIntent.Status tiResult = TaskerIntent.testStatus(context);

        // The check result is returned in every case, so callers can tell why nothing was sent. A
        // null name throws NullPointerException at isEmpty.
        if(tiResult.equals(TaskerIntent.Status.OK)) {
            // If intent name is ok
            if(!appTaskerIntent.isEmpty()) {
                context.sendBroadcast(new TaskerIntent(appTaskerIntent));
            }
        }

        return tiResult;
    }



    // Start Google Voice Command
    public static boolean startVoiceCommand()
    {
        // Flag to know if google voice assistant is launched
        boolean startVoiceCommand = false;

        // Get Application Context
        Context context = WDCore.getInstance().getApplicationContext();

        try {
            Intent launchVoiceIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
            launchVoiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchVoiceIntent);
            startVoiceCommand = true;
        }
        catch (Exception e)
        {// Launch voice assistant error
            // Fallback when no activity handles ACTION_VOICE_COMMAND: the Google Search voice
            // activity is started by explicit class name. The method returns false only when both
            // attempts fail.
            try {
                Intent launchVoiceIntent = new Intent(Intent.ACTION_MAIN);

                launchVoiceIntent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity");
                launchVoiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchVoiceIntent);
                startVoiceCommand = true;
            }
            catch(Exception ignored) {}
        }

        return startVoiceCommand;
    }


    /**
     * Opens the store page of an app: in the market app when one is installed, else in a browser.
     * Store 1 is Google Play, the only store the callers use.
     */
    public static void openAppPage(String appId, int store) {
        Context context = WDCore.getInstance().getApplicationContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(getStoreUrl(appId));
        }
    }

    /**
     * Lets the user pick an app to share the store link of an app with. Store 1 is Google Play.
     */
    public static void shareApp(String appId, int store) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getStoreUrl(appId));
        startActivity(Intent.createChooser(shareIntent, null));
    }

    // Turn-by-turn navigation to an address or "lat,lng" in Google Maps
    public static void startNavigation(String destination) {
        openUrl("google.navigation:q=" + Uri.encode(destination));
    }

    // Street View at a "lat,lng" location in Google Maps
    public static void showStreetView(String location) {
        openUrl("google.streetview:cbll=" + location);
    }

}
