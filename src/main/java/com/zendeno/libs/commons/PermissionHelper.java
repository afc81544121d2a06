/*
 * Checks app permissions, including special-access ones that a runtime permission check does not
 * cover, and offers a route to the system settings when access is missing. checkPermission sends
 * the write-settings, notification-policy and usage-stats names to dedicated checks and sends
 * every other name to ContextCompat.checkSelfPermission, using the WDCore application context.
 * checkPermissions requires each entry to pass. showConfirmDialog lets the user jump to the app's
 * details screen through openAppSettings.
 */
package com.zendeno.libs.commons;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.zendeno.libs.core.WDCore;

public class PermissionHelper {

    /**
     * The positive button opens the settings page for packageName, and the negative button only
     * closes the dialog. setCancelable(false) stops back presses and outside taps from dismissing
     * it, so one of the two buttons must be chosen.
     */
    public static void showConfirmDialog(Activity activity, int iconId, String title, String message, String btn_caption_cancel, String btn_caption_ok, String packageName) {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    PermissionHelper.openAppSettings(packageName);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        new AlertDialog.Builder(activity).
                setMessage(message).
                setPositiveButton(btn_caption_ok, dialogClickListener).
                setNegativeButton(btn_caption_cancel, dialogClickListener).
                setIcon(iconId).
                setCancelable(false).
                setTitle(title).show();
    }

    public static boolean checkPermission(String permission) {

        try {
            final Context appContext = WDCore.getInstance().getApplicationContext();
            switch (permission) {
                /*
                 * Case for WRITE_SETTINGS and WRITE_SECURE_SETTINGS permissions
                 */
                case Manifest.permission.WRITE_SETTINGS:
                // Both names go to canWriteSettings, so WRITE_SECURE_SETTINGS is reported as
                // granted exactly when the system write-settings access is.
                case Manifest.permission.WRITE_SECURE_SETTINGS:
                    return canWriteSettings(appContext);
                /*
                 * Case for ACCESS_NOTIFICATION_POLICY permission
                 */
                case Manifest.permission.ACCESS_NOTIFICATION_POLICY:
                    return isNotificationPolicyGranted(appContext);
                /*
                 * Case for PACKAGE_USAGE_STATS permission
                 */
                case Manifest.permission.PACKAGE_USAGE_STATS:
                    return AppUtils.hasUsageStatsAccess();

                default:
                    /*
                     * Other dangerous permission cases
                     */
                    return (ContextCompat.checkSelfPermission(appContext, permission)
                            == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            // Any exception from the lookup or the checks is logged and reported as not granted.
            WDCore.logException(e);
        }

        return false;
    }

    /**
     * An empty array returns true, and evaluation stops at the first permission that is not
     * granted.
     */
    public static boolean checkPermissions(String[] permissions) {
        try {
            for (String permission : permissions) {
                if (!checkPermission(permission)) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            WDCore.logException(e);
        }

        return false;
    }

    /**
     * Before API 23 no runtime grant exists for writing settings, so true is returned. A
     * NoSuchMethodError from canWrite counts as denied.
     */
    public static boolean canWriteSettings(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return Settings.System.canWrite(context);
            } catch (NoSuchMethodError e) {
                return false;
            }

        } else {
            return true;
        }
    }

    /**
     * The details screen is addressed by a package URI. NEW_TASK is needed because the start comes
     * from the application context, and failures are only logged.
     */
    public static void openAppSettings(String packageName) {
        try {
            final Context context = WDCore.getInstance().getApplicationContext();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            WDCore.logException(e);
        }
    }

    /**
     * True below API 23. On API 23 and later, false when NotificationManager is unavailable or the
     * method is missing, otherwise the system's answer.
     */
    public static boolean isNotificationPolicyGranted(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    return notificationManager.isNotificationPolicyAccessGranted();
                }
            } catch (NoSuchMethodError e) {
                return false;
            }

        } else {
            return true;
        }

        return false;
    }
}
