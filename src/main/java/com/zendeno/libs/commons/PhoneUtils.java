/*
 * Static helpers for telephony and call audio, each reaching TelephonyManager or AudioManager
 * through the application context held by WDCore. The TelephonyManager getters return null, or -1
 * for the call state, when the service is missing, and otherwise pass the manager's value through.
 * The call actions start an ACTION_CALL activity, switch audio mode and speakerphone, or end the
 * current call through the hidden telephony interface by reflection. Failures in those actions are
 * logged through WDCore, and the ones that return a result report false.
 */
package com.zendeno.libs.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.zendeno.libs.core.WDCore;

import java.lang.reflect.Method;

public class PhoneUtils {

    /**
     * These mirror AudioManager's mode numbers: MODE_NORMAL 0, MODE_RINGTONE 1, MODE_IN_CALL 2.
     * They are public and not final, so any code can change them.
     */
    public static int modeNormal = 0;
    public static int modeInCall = 2;
    public static int modeRingtone = 1;

    public static String getDeviceId() {
        Context context = WDCore.getInstance().getApplicationContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm==null) {
            return null;
        }
        return tm.getDeviceId();
    }

    /**
     * The audio mode is set before the speakerphone flag. On sets MODE_IN_CALL, and off returns to
     * MODE_NORMAL whatever the earlier mode was. Any exception is logged and swallowed, and
     * callers get no result.
     */
    public static void setSpeakerphone(boolean bOn) {
        Context context = WDCore.getInstance().getApplicationContext();
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (bOn==true) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
            }
            else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            }
        }
        catch (Exception e) {
            WDCore.logException(e);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context, not from an Activity. The number is appended to tel: as given. False means
     * startActivity threw; true only means the request was handed off.
     */
    public static boolean callNumber(String number) {
        Context context = WDCore.getInstance().getApplicationContext();
        try {
            Intent sIntent= new Intent(Intent.ACTION_CALL);
            sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sIntent.setData(Uri.parse("tel:"+number));
            context.startActivity(sIntent);
        } catch (Exception e) {
            WDCore.logException(e);
            return false;
        }
        return true;
    }

    public static String getSimSerialNumber() {
        Context context = WDCore.getInstance().getApplicationContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm==null) {
            return null;
        }
        return tm.getSimSerialNumber();
    }
    
    public static String getLine1Number() {
        Context context = WDCore.getInstance().getApplicationContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm==null) {
            return null;
        }
        return tm.getLine1Number();
    }
    
    public static String getSimCountryIso() {
        Context context = WDCore.getInstance().getApplicationContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm==null) {
            return null;
        }
        return tm.getSimCountryIso();
    }
    
    public static String getNetworkOperatorName() {
        Context context = WDCore.getInstance().getApplicationContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm==null) {
            return null;
        }
        return tm.getNetworkOperatorName();
    }
    
    /**
     * -1 lies outside the TelephonyManager call states 0 to 2 (idle, ringing, off-hook), so it
     * marks a missing service.
     */
    public static int getCallState() {
        Context context = WDCore.getInstance().getApplicationContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm==null) {
            return -1;
        }
        return tm.getCallState();
    }
    
    /**
     * First ITelephony is loaded, and its first nested class is taken as the Stub. Next,
     * ServiceManager.getService("phone") is invoked through an object built by
     * ServiceManagerNative.asInterface over a local Binder, which yields the phone binder.
     * Stub.asInterface turns that binder into an ITelephony, on which endCall is invoked. A
     * failure at any step, such as a missing class or method or a refused call, is logged and
     * returns false.
     */
    @SuppressLint("PrivateApi")
    public static boolean endCall() {
        try {
            // Reach the hidden ITelephony interface through ServiceManager and end the call
            Class classTelephony = Class.forName("com.android.internal.telephony.ITelephony");
            Class classTelephonyStub = classTelephony.getClasses()[0];
            Class classServiceManager = Class.forName("android.os.ServiceManager");
            Class classServiceManagerNative = Class.forName("android.os.ServiceManagerNative");
            Method methodGetService = classServiceManager.getMethod("getService", String.class);
            Method methodTempInterfaceMethod = classServiceManagerNative.getMethod("asInterface", IBinder.class);
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");
            Object serviceManagerObject = methodTempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) methodGetService.invoke(serviceManagerObject, "phone");
            Method retbinderStubMethod = classTelephonyStub.getMethod("asInterface", IBinder.class);
            Object telephonyObject = retbinderStubMethod.invoke(null, retbinder);
            Method methodEndCall = classTelephony.getMethod("endCall");
            methodEndCall.invoke(telephonyObject);
            return true;
        } catch (Exception e) {
            WDCore.logException(e);
            return false;
        }
    }

    /**
     * Any exception, including one from a missing AudioManager, is logged and reported as false,
     * the same answer as speakerphone off.
     */
    public static boolean isSpeakerphoneOn2() {
        Context context = WDCore.getInstance().getApplicationContext();
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.isSpeakerphoneOn();
        } catch (Exception e) {
            WDCore.logException(e);
            return false;
        }
    }

}
