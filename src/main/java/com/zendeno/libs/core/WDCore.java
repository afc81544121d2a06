package com.zendeno.libs.core;

import android.app.Application;
import android.util.Log;

/**
 * Application subclass that keeps a static reference to itself for app-wide access and logging.
 */
public class WDCore extends Application {

    /**
     * Every logging method below prints nothing unless this is true.
     */
    public static boolean debugEnabled = false;
    private static WDCore instance;

    public WDCore() {
        // The framework creates the Application through this constructor, so that object becomes
        // the shared instance.
        instance = this;
    }

    public static synchronized WDCore getInstance() {
        // Only reached when no instance has been constructed yet. The object made here is not one
        // the framework created.
        if (instance == null) {
            instance = new WDCore();
        }
        return instance;
    }

    public static void logError(Error e) {
        if (debugEnabled) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    public static void logException(Exception e) {
        if (debugEnabled) {
            // A null exception is ignored.
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Permet d'afficher un message dans LogCat
     *
     * @param message Message que l'on veut afficher dans LogCat
     */
    public static void logDebug(String message) {

        if (debugEnabled) {
            // A null message is logged as the text "null".
            if (message != null) {
                Log.d("DebugLog", message);
            } else {
                Log.d("DebugLog", "null");
            }
        }
    }

    /**
     * Permet d'afficher un message dans LogCat
     *
     * @param zone      Zone concernée par le message
     * @param sMessage  Message que l'on veut afficher dans LogCat
     */
    public static void logDebug(String zone, String sMessage) {
        // Concatenation turns a null zone or message into "null", e.g. "net: null".
        logDebug(zone +  ": " + sMessage);
    }


    /**
     * Permet d'afficher un message dans LogCat
     *
     * @param message Message que l'on veut afficher dans LogCat
     */
    public static void logError(String message) {

        if (debugEnabled) {
            if (message != null) {
                Log.e("ErrorLog", message);
            } else {
                Log.e("ErrorLog", "null");
            }
        }
    }

    /**
     * Permet d'afficher un message dans LogCat
     *
     * @param zone      Zone concernée par le message
     * @param sMessage  Message que l'on veut afficher dans LogCat
     */
    public static void logError(String zone, String sMessage) {
        logError(zone +  ": " + sMessage);
    }
}
