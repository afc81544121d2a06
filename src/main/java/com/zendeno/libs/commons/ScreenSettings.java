/*
 * Reads and writes screen-related values in Settings.System, plus the display size from
 * WindowManager and a launcher for the screen saver. Each boolean setting is stored as 1 or 0 and
 * read back with 0 as default, so a missing key reads as off. Brightness has two scales: the
 * manual SCREEN_BRIGHTNESS value from 1 to 255, and an auto adjustment stored as a float from -1
 * to 1. setAutoBrightness and getAutoBrightness convert that float to and from the same 1 to 255
 * range, and getBrightness picks the scale from the current brightness mode.
 */
package com.zendeno.libs.commons;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.zendeno.libs.core.WDCore;

public class ScreenSettings {

    /**
     * The debug parameter turns notification light pulsing on (1) or off (0).
     */
    public static void setNotificationLight(boolean debug) {
        Context context = WDCore.getInstance().getApplicationContext();
        if (debug == false) {
            Settings.System.putInt(context.getContentResolver(), "notification_light_pulse", 0);
        }
        if (debug == true) {
            Settings.System.putInt(context.getContentResolver(), "notification_light_pulse", 1);
        }
    }

    public static boolean isNotificationLightOn() {
        Context context = WDCore.getInstance().getApplicationContext();
        int nValue = Settings.System.getInt(context.getContentResolver(), "notification_light_pulse", 0);
        return (nValue==1?true:false);
    }

    public static void setAutoRotate(boolean value) {
        Context context = WDCore.getInstance().getApplicationContext();
        if (value==true) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        }
        else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        }
    }

    public static boolean isAutoRotate() {
        Context context = WDCore.getInstance().getApplicationContext();
        int nValue = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        return (nValue==1?true:false);
    }

    /**
     * Only 0 (manual) and 1 (automatic) are written. Any other mode is ignored.
     */
    public static void setBrightnessMode(int mode) {
        Context context = WDCore.getInstance().getApplicationContext();
        if (mode==0) { //Manual
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        }
        if (mode==1) { //Automatic
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        }
    }

    public static void setManualBrightnessMode() {
        setBrightnessMode(0);
    }

    public static void setAutoBrightnessMode() {
        setBrightnessMode(1);
    }

    public static boolean isAutoBrightnessMode() {
        Context context = WDCore.getInstance().getApplicationContext();
        int nValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        return (nValue==1?true:false);
    }

    /**
     * 0 is raised to 1, and values outside 1 to 255 are dropped without writing. Exceptions from
     * the write are logged.
     */
    public static void setBrightness(int value) {
        Context context = WDCore.getInstance().getApplicationContext();
        if (value==0) {
            value = 1;
        }
        if (value>0 && value<=255) {
            try {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
            }
            catch (Exception e) {
                WDCore.logException(e);
            }
        }
    }

    /**
     * Returns -1 when the value is missing or reading fails. In automatic mode the value comes
     * from the adjustment float rescaled by getAutoBrightness, not from SCREEN_BRIGHTNESS.
     */
    public static int getBrightness() {
        Context context = WDCore.getInstance().getApplicationContext();
        int nValue = -1;
        try {
            if (isAutoBrightnessMode()==true) {
                nValue = getAutoBrightness();
            }
            else {
                nValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
            }
        }
        catch (Exception e) {
            WDCore.logException(e);
        }
        return nValue;
    }

    public static void setAutoBrightness(int value) {
        Context context = WDCore.getInstance().getApplicationContext();
        if (value==0) {
            value = 1;
        }
        if (value>0 && value<=255) {
            // Maps 1..255 onto -1..1 as value*2/255 - 1: 255 gives 1.0 and 128 gives about 0.0039.
            // The raw value is stored under a second key as well.
            float fBrightValue = (float)(value * 2) / (float)255 - (float)1;
            try {
                Settings.System.putFloat(context.getContentResolver(), "screen_auto_brightness_adj", fBrightValue);
                Settings.System.putInt(context.getContentResolver(), "auto_brightness_detail", value);
            }
            catch (Exception e) {
                WDCore.logException(e);
            }
        }
    }

    public static int getAutoBrightness() {
        Context context = WDCore.getInstance().getApplicationContext();
        int nValue = -1;
        try {
            // Inverse of setAutoBrightness: (255 + 255*adj) is cast to int, then halved by integer
            // division. adj 1.0 gives 510/2 = 255, about 0.0039 gives 256/2 = 128, and a missing
            // key read as -1 gives 0.
            nValue = (int) (255+255*(Settings.System.getFloat(context.getContentResolver(), "screen_auto_brightness_adj",-1))) / 2;
        }
        catch (Exception e) {
            WDCore.logException(e);
        }
        return nValue;
    }

    public static int getMaxBrightness() {
        return 255;
    }

    /**
     * value is written as given. SCREEN_OFF_TIMEOUT is measured in milliseconds.
     */
    public static void setScreenTimeout(int value) {
        Context context = WDCore.getInstance().getApplicationContext();
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,value);
    }

    /**
     * Returns -1 without a WindowManager, and otherwise the height Display.getSize reports for the
     * default display.
     */
    public static int getScreenHeight() {
        Context context = WDCore.getInstance().getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm!=null) {
            Display display = wm.getDefaultDisplay();
            Point outPoint = new Point();
            display.getSize(outPoint);
            return outPoint.y;
        }
        return -1;

    }

    public static int getScreenWidth() {
        Context context = WDCore.getInstance().getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm!=null) {
            Display display = wm.getDefaultDisplay();
            Point outPoint = new Point();
            display.getSize(outPoint);
            return outPoint.x;
        }
        return -1;
    }

    /**
     * Launches the system UI screen saver activity by explicit class name. NEW_TASK is required
     * when starting from the application context. A missing activity or any other failure is only
     * logged.
     */
    public static void startDream() {
        Context context = WDCore.getInstance().getApplicationContext();
        try {
            Intent is = new Intent(Intent.ACTION_MAIN);
            is.setClassName("com.android.systemui", "com.android.systemui.Somnambulator");
            is.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(is);
        } catch (Exception e) {
            WDCore.logException(e);
        }
    }
    
}
