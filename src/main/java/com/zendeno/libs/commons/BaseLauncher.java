/*
 * Starts other apps' activities, services and broadcasts on behalf of the app's tasks. Most public
 * methods build an intent and go through startActivity, which adds FLAG_ACTIVITY_NEW_TASK and logs
 * a failed start instead of throwing. File opening goes through viewFile, which shares a content
 * URI and reports failure as false. The status bar methods call hidden StatusBarManager methods by
 * reflection, and sendIntent assembles a custom intent from optional string parts. Everything is
 * static and uses the application context from WDCore.
 */
package com.zendeno.libs.commons;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.zendeno.libs.core.WDCore;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Hands work to other apps (browser, dialer, messaging, maps, file viewers, a VPN client, any
 * intent) from the application context, so every activity start needs FLAG_ACTIVITY_NEW_TASK.
 * AppLauncher extends it.
 */
public class BaseLauncher {

    /**
     * Opens any URI with the app that views it: http(s) pages, mailto:, geo:, ...
     */
    public static void openUrl(String url) {
        // Uri.parse does no validation, so a malformed string only fails when no app handles it,
        // which startActivity then logs.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the dialer with the number filled in; nothing is called.
     */
    public static void dial(String number) {
        // The number is appended after tel: exactly as given.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * Opens the messaging app on an "sms:number?body=message" URI; nothing is sent.
     */
    public static void composeSms(String smsUri) {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(smsUri)));
    }

    /**
     * Opens the maps app searching for the query around lat,lng ("0","0" searches anywhere).
     */
    public static void openMapQuery(String latitude, String longitude, String query) {
        // Uri.encode escapes the query, so "coffee shop" is sent as coffee%20shop.
        openUrl("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(query));
    }

    public static void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // ACTION_MAIN with CATEGORY_HOME resolves to the launcher.
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * The status bar panel is reached through the hidden StatusBarManager methods (permission
     * EXPAND_STATUS_BAR). Failures are only logged.
     */
    public static void expandNotifications() {
        // The method is named expandNotificationsPanel from API 17 and expand before that.
        invokeStatusBar(Build.VERSION.SDK_INT >= 17 ? "expandNotificationsPanel" : "expand");
    }

    public static void collapseNotifications() {
        invokeStatusBar(Build.VERSION.SDK_INT >= 17 ? "collapsePanels" : "collapse");
    }

    /**
     * Opens the file with the viewer for its type, taken from the extension.
     *
     * @return false when the file does not exist or no app can open it
     */
    public static boolean openFile(String path) {
        // Takes the text after the last dot, lowercased: /sdcard/Photo.JPG gives jpg, which maps
        // to image/jpeg. With no dot, lastIndexOf returns -1 and the whole path is used, which
        // normally maps to no type.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return viewFile(new File(path), mimeType != null ? mimeType : "*/*");
    }

    /**
     * @return false when the image does not exist or no app can show it
     */
    public static boolean showImage(String path) {
        return viewFile(new File(path), "image/*");
    }

    /**
     * Connects or disconnects a profile of the OpenVPN Connect app, through the intents it
     * accepts from other apps.
     */
    public static void openVpn(boolean connect, String profileName) {
        Intent intent;
        if (connect) {
            intent = new Intent("net.openvpn.openvpn.CONNECT");
            intent.putExtra("net.openvpn.openvpn.AUTOSTART_PROFILE_NAME", profileName);
            intent.putExtra("net.openvpn.openvpn.AUTOCONNECT", true);
        } else {
            intent = new Intent("net.openvpn.openvpn.DISCONNECT");
            intent.putExtra("net.openvpn.openvpn.STOP", true);
        }
        // The explicit class sends the intent only to that app's activity.
        intent.setClassName("net.openvpn.openvpn", "net.openvpn.unified.MainActivity");
        startActivity(intent);
    }

    /**
     * Builds an intent from the parts that are not null and starts it.
     *
     * @param kind           0 starts an activity, 1 a service, 2 sends a broadcast
     * @param componentName  package of the component; alone, a flattened "package/class" name
     * @param componentClass class of the component in componentName
     * @param flags          Intent flags as a decimal or 0x hexadecimal number
     * @param permission     for a broadcast, the permission its receivers must hold
     * @return false when the intent cannot be built or started
     */
    public static boolean sendIntent(int kind, String action, String category, String data, String dataType,
                                     String packageName, String componentName, String componentClass,
                                     String extraName, String extraValue, String flags, String permission) {
        Context context = WDCore.getInstance().getApplicationContext();
        try {
            Intent intent = new Intent();
            if (action != null) {
                intent.setAction(action);
            }
            if (category != null) {
                intent.addCategory(category);
            }
            // setData and setType each clear the other, so both together need setDataAndType
            if (data != null && dataType != null) {
                intent.setDataAndType(Uri.parse(data), dataType);
            } else if (data != null) {
                intent.setData(Uri.parse(data));
            } else if (dataType != null) {
                intent.setType(dataType);
            }
            if (packageName != null) {
                intent.setPackage(packageName);
            }
            if (componentName != null && componentClass != null) {
                intent.setClassName(componentName, componentClass);
            } else if (componentName != null) {
                // For a name without a slash, unflattenFromString returns null, and
                // setComponent(null) leaves the intent without a component.
                intent.setComponent(ComponentName.unflattenFromString(componentName));
            }
            if (extraName != null) {
                // The extra is always a String, and extraValue may be null.
                intent.putExtra(extraName, extraValue);
            }
            if (flags != null) {
                // Integer.decode accepts both 268435456 and 0x10000000; a malformed number throws
                // and the method returns false. setFlags replaces all flags, and case 0 then adds
                // FLAG_ACTIVITY_NEW_TASK on top of them.
                intent.setFlags(Integer.decode(flags));
            }

            switch (kind) {
                case 0:
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                case 1:
                    context.startService(intent);
                    return true;
                case 2:
                    // A null permission sends the broadcast to every matching receiver.
                    context.sendBroadcast(intent, permission);
                    return true;
                default:
                    // An unknown kind starts nothing.
                    return false;
            }
        } catch (Exception e) {
            WDCore.logException(e);
            return false;
        }
    }

    /**
     * The web address of an app's Google Play page, for browsers and for sharing.
     */
    protected static String getStoreUrl(String appId) {
        return "https://play.google.com/store/apps/details?id=" + appId;
    }

    /**
     * Starts the activity from the application context. An activity that cannot be started is
     * only logged.
     */
    protected static void startActivity(Intent intent) {
        Context context = WDCore.getInstance().getApplicationContext();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            WDCore.logException(e);
        }
    }

    /**
     * Opens the file as a file:// URI with the given MIME type.
     */
    private static boolean viewFile(File file, String mimeType) {
        if (!file.exists()) {
            return false;
        }
        Context context = WDCore.getInstance().getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Since Android 7 a file: URI may not leave the app: the viewer gets a content: URI
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), mimeType);
        // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the file through the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static void invokeStatusBar(String methodName) {
        Context context = WDCore.getInstance().getApplicationContext();
        try {
            // The status bar service has no public class, so the method is looked up by name on
            // StatusBarManager and invoked with no arguments.
            Object statusBarService = context.getSystemService("statusbar");
            Method method = Class.forName("android.app.StatusBarManager").getMethod(methodName);
            method.invoke(statusBarService);
        } catch (Exception e) {
            WDCore.logException(e);
        }
    }
}
