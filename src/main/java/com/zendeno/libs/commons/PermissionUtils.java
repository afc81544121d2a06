/*
 * Works out which Android permissions a task needs but lacks, and turns them into user-facing
 * group labels. The two getMissing methods get a task's permission list from PermissionMapper, by
 * type code or by name, test each entry with isPermissionGranted, and collect the deduplicated
 * labels from getPermissionGroupLabel. Each grant test goes through filterGrantedPermissions,
 * which queries a content provider or checks locally, depending on AppConfig. Below Lollipop the
 * missing lists are always empty.
 */
package com.zendeno.libs.commons;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.zendeno.libs.permission.mapping.PermissionMapper;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.core.WDCore;
import com.zendeno.nfctools.R;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * The provider answers with rows made of a permission name and a granted flag, where 1 means
     * granted.
     */
    public static final Uri PERMISSIONS_URI = Uri.parse("content://com.zendeno.nfctasks.provider/check_permissions");
    public static final String[] PERMISSION_COLUMNS = {
            "PERMISSION_NAME",
            "PERMISSION_GRANTED"
    };


    /**
     * Labels are deduplicated, so two missing permissions in the same group give one entry; an
     * exception is logged, and the labels collected so far are returned.
     */
    public static ArrayList<String> getMissingPermissions(int taskType) {

        ArrayList<String> missingPermissions = new ArrayList<>();

        // Below API 21 nothing is checked, and the list comes back empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ArrayList<String> permissions = PermissionMapper.getPermissionsForTask(taskType);

                if (permissions != null && !permissions.isEmpty()) {

                    for (String permission : permissions) {

                        if (!isPermissionGranted(permission)) {
                            String permName = getPermissionGroupLabel(permission);
                            if (!missingPermissions.contains(permName)) {
                                missingPermissions.add(permName);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                WDCore.logException(e);
            }
        }

        return missingPermissions;
    }

    /**
     * Same process as the type-based lookup, but the permission list is looked up by task name.
     */
    public static ArrayList<String> getMissingPermissionsByName(String taskName) {

        ArrayList<String> missingPermissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ArrayList<String> permissions = PermissionMapper.getPermissionsForPlaceholder(taskName);

                if (permissions != null && !permissions.isEmpty()) {

                    for (String permission : permissions) {

                        if (!isPermissionGranted(permission)) {
                            String permName = getPermissionGroupLabel(permission);
                            if (!missingPermissions.contains(permName)) {
                                missingPermissions.add(permName);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                WDCore.logException(e);
            }
        }

        return missingPermissions;
    }

    /**
     * Returns the granted subset of the names, an empty list for null or empty input, and null
     * only when the provider query returns no cursor. An exception during the query is logged, and
     * the names gathered before it are returned.
     */
    public static ArrayList<String> filterGrantedPermissions(ArrayList<String> permissionNames) {
        Context context = WDCore.getInstance().getApplicationContext();
        ArrayList<String> grantedPermissions = new ArrayList<>();

        if (permissionNames == null || permissionNames.size() <= 0) {
            //no permission to check
            return grantedPermissions;
        }

        // When isDroidAutomation() is false, grant state comes from the provider at
        // PERMISSIONS_URI; otherwise each name is checked locally.
        if (!AppConfig.getInstance().isDroidAutomation()) {
            try {
                // The names go to the provider as selection arguments with a null selection, so
                // the provider alone decides how it reads them.
                String[] permissionsToRead = new String[permissionNames.size()];
                permissionsToRead = permissionNames.toArray(permissionsToRead);

                Cursor cursor = context.getContentResolver().query(PERMISSIONS_URI, PERMISSION_COLUMNS, null, permissionsToRead, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Only rows whose flag equals 1 are kept, and any other value counts
                            // as not granted.
                            if (cursor.getInt(cursor.getColumnIndex(PERMISSION_COLUMNS[1])) == 1) {
                                grantedPermissions.add(cursor.getString(cursor.getColumnIndex(PERMISSION_COLUMNS[0])));
                            }
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                } else {
                    // A null result tells the caller the provider could not be reached, as
                    // distinct from an empty list that means none are granted.
                    return null;
                }
            } catch (Exception e) {
                WDCore.logException(e);
            }
        } else {
            // The local path asks PermissionHelper about each name in turn.
            for (String perm : permissionNames) {
                if (PermissionHelper.checkPermission(perm)) {
                    grantedPermissions.add(perm);
                }
            }
        }
        return grantedPermissions;
    }

    public static boolean isPermissionGranted(String permissionName) {
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(permissionName);
        // The filter runs once for the null test and again for the lookup, so on the provider path
        // each check queries the provider twice.
        if (filterGrantedPermissions(permissionList) != null) {
            if (filterGrantedPermissions(permissionList).contains(permissionName)) {
                return true;
            } else {
                return false;
            }
        } else {
            //if cursor query failed return as granted
            return true;
        }
    }

    /**
     * Maps the permission codes 1 to 12 from PermissionMapper to localized group names; for
     * example, a permission with code 4 gives the location group string. Any other code returns
     * permName unchanged, so an unmapped permission shows up under its raw name in the missing
     * lists.
     */
    public static String getPermissionGroupLabel(String permName) {

        Context context = WDCore.getInstance().getApplicationContext();
        int int_res_id;

        switch (PermissionMapper.getPermissionCode(permName)) {
            case 1:
            int_res_id = R.string.perm_group_calendar;
            break;
            case 2:
            int_res_id = R.string.perm_group_camera;
            break;
            case 3:
            int_res_id = R.string.perm_group_contact;
            break;
            case 4:
            int_res_id = R.string.perm_group_location;
            break;
            case 5:
            int_res_id = R.string.perm_group_microphone;
            break;
            case 6:
            int_res_id = R.string.perm_group_phone;
            break;
            case 7:
            int_res_id = R.string.perm_group_sensors;
            break;
            case 8:
            int_res_id = R.string.perm_group_sms;
            break;
            case 9:
            int_res_id = R.string.perm_group_storage;
            break;
            case 10:
            int_res_id = R.string.perm_group_write_settings;
            break;
            case 11:
            int_res_id = R.string.perm_group_usage_stats;
            break;
            case 12:
            int_res_id = R.string.perm_group_do_not_disturb;
            break;
            default:
            return permName;
        }

        return context.getString(int_res_id);
    }
}
