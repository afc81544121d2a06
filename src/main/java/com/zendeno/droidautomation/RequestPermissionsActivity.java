/*
 * Shows one status label per permission group and lets the user grant what is missing. A fixed
 * list of permission names is sorted into group IDs through PermissionMapper. refreshStatuses
 * marks a group "fix" when any of its listed permissions fails PermissionHelper.checkPermission,
 * and "OK" otherwise. Runtime groups are requested through ActivityCompat.requestPermissions; when
 * nothing in a group is left to request, the app's system details screen opens instead.
 * Write-settings, usage-access and do-not-disturb open their own system settings screens. Every
 * return path, from the permission dialog or a settings screen, ends in refreshStatuses so the
 * labels match the new state.
 */
package com.zendeno.droidautomation;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.PermissionHelper;
import com.zendeno.libs.core.WDCore;
import com.zendeno.libs.permission.mapping.PermissionMapper;

import java.util.ArrayList;

public class RequestPermissionsActivity extends AppCompatActivity {
    /**
     * Filled once when the class loads and shared by all instances; both the group lookup and the
     * status refresh scan it in insertion order.
     */
    private static ArrayList<String> permissionList = new ArrayList<>();

    /** Permission statuses */
    private TextView calendarStatus;
    private TextView cameraStatus;
    private TextView contactStatus;
    private TextView locationStatus;
    private TextView microphoneStatus;
    private TextView phoneStatus;
    private TextView storageStatus;
    private TextView writeSettingsStatus;
    private TextView variousStatus;
    private TextView usageStatsStatus;
    private TextView doNotDisturbStatus;

    /** Permissions checked by this screen */
    static {
        permissionList.add("android.permission.NFC");
        permissionList.add("android.permission.ACCESS_WIFI_STATE");
        permissionList.add("android.permission.CHANGE_WIFI_STATE");
        permissionList.add("android.permission.ACCESS_NETWORK_STATE");
        permissionList.add("android.permission.CHANGE_NETWORK_STATE");
        permissionList.add("android.permission.BLUETOOTH_ADMIN");
        permissionList.add("android.permission.BLUETOOTH");
        permissionList.add("android.permission.WRITE_SETTINGS");
        permissionList.add("android.permission.READ_CALENDAR");
        permissionList.add("android.permission.WRITE_CALENDAR");
        permissionList.add("android.permission.WRITE_SECURE_SETTINGS");
        permissionList.add("android.permission.READ_PHONE_STATE");
        permissionList.add("android.permission.CAMERA");
        permissionList.add("android.permission.WAKE_LOCK");
        permissionList.add("com.android.alarm.permission.SET_ALARM");
        permissionList.add("android.permission.VIBRATE");
        permissionList.add("android.permission.READ_SYNC_SETTINGS");
        permissionList.add("android.permission.WRITE_SYNC_SETTINGS");
        permissionList.add("android.permission.INTERNET");
        permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissionList.add("android.permission.GET_ACCOUNTS");
        permissionList.add("android.permission.USE_CREDENTIALS");
        permissionList.add("android.permission.DISABLE_KEYGUARD");
        permissionList.add("android.permission.KILL_BACKGROUND_PROCESSES");
        permissionList.add("android.permission.RECEIVE_BOOT_COMPLETED");
        permissionList.add("android.permission.EXPAND_STATUS_BAR");
        permissionList.add("android.permission.CALL_PHONE");
        permissionList.add("android.permission.SET_WALLPAPER");
        permissionList.add("android.permission.MODIFY_AUDIO_SETTINGS");
        // SET_TIME_ZONE is listed only below Android O (API 26), so on newer devices it neither
        // affects a label nor gets requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            permissionList.add("android.permission.SET_TIME_ZONE");
        }
        permissionList.add("android.permission.ACCESS_NOTIFICATION_POLICY");
        permissionList.add("android.permission.RECORD_AUDIO");
        permissionList.add("android.permission.PACKAGE_USAGE_STATS");
        permissionList.add("android.permission.ACCESS_COARSE_LOCATION");
        permissionList.add("android.permission.ACCESS_FINE_LOCATION");
        permissionList.add("android.permission.GET_TASKS");
    }

    /**
     * Keeps the listed permissions that map to groupID and are still ungranted. If two listed
     * permissions map to the group and one is already granted, the array holds only the other.
     * When nothing is missing it returns null rather than an empty array, and the fix buttons take
     * null as the signal to open the app details screen.
     */
    private String[] getPermissionsInGroup(int groupID) {
        ArrayList<String> permArray = new ArrayList<>();
        for (String currentPermission : permissionList) {
            if ((PermissionMapper.getPermissionCode(currentPermission) == groupID) && (!PermissionHelper.checkPermission(currentPermission))) {
                permArray.add(currentPermission);
            }
        }

        if (permArray.size()>0)
            return  permArray.toArray(new String[permArray.size()]);
        else
            return null;
    }

    /**
     * Rebuilds every label from scratch on each call. A group ID is added once per ungranted
     * permission, so duplicates occur, but only contains() is used on the list, so they do no
     * harm.
     */
    private void refreshStatuses() {
        // Check if all permissions are OK
        ArrayList<Integer> groupError = new ArrayList<>();

        for (String currentPermission : permissionList) {
            if (!PermissionHelper.checkPermission(currentPermission)) {
                groupError.add(PermissionMapper.getPermissionCode(currentPermission));
                // Logs each missing permission with its group ID, which links a "fix" label to the
                // permission behind it.
                WDCore.logDebug("Not granted permission: " + currentPermission + " (groupID:" + PermissionMapper.getPermissionCode(currentPermission) + ")");
            }
        }

        // Each block below ties one group ID to one label: 1 calendar, 2 camera, 3 contacts, 4
        // location, 5 microphone, 6 phone, 10 write settings, 11 usage stats, 12 do not disturb, 9
        // storage and -1 various. A group with no ungranted listed permission shows OK.
        int colorPermOK = ContextCompat.getColor(this, R.color.app_perm_ok_color);
        int colorPermNOK = ContextCompat.getColor(this, R.color.app_perm_nok_color);

        // Group IDs as returned by PermissionMapper
        if (groupError.contains(1)) {
            calendarStatus.setText(R.string.perm_button_fix);
            calendarStatus.setTextColor(colorPermNOK);
        } else {
            calendarStatus.setText(R.string.perm_button_ok);
            calendarStatus.setTextColor(colorPermOK);
        }

        if (groupError.contains(2)) {
            cameraStatus.setText(R.string.perm_button_fix);
            cameraStatus.setTextColor(colorPermNOK);
        } else {
            cameraStatus.setText(R.string.perm_button_ok);
            cameraStatus.setTextColor(colorPermOK);
        }

        if (groupError.contains(3)) {
            contactStatus.setText(R.string.perm_button_fix);
            contactStatus.setTextColor(colorPermNOK);
        } else {
            contactStatus.setText(R.string.perm_button_ok);
            contactStatus.setTextColor(colorPermOK);
        }

        if (groupError.contains(4)) {
            locationStatus.setText(R.string.perm_button_fix);
            locationStatus.setTextColor(colorPermNOK);
        } else {
            locationStatus.setText(R.string.perm_button_ok);
            locationStatus.setTextColor(colorPermOK);
        }

        if (groupError.contains(5)) {
            microphoneStatus.setText(R.string.perm_button_fix);
            microphoneStatus.setTextColor(colorPermNOK);
        } else {
            microphoneStatus.setText(R.string.perm_button_ok);
            microphoneStatus.setTextColor(colorPermOK);
        }

        if (groupError.contains(6)) {
            phoneStatus.setText(R.string.perm_button_fix);
            phoneStatus.setTextColor(colorPermNOK);
        } else {
            phoneStatus.setText(R.string.perm_button_ok);
            phoneStatus.setTextColor(colorPermOK);
        }

        if (groupError.contains(10)) {
            writeSettingsStatus.setText(R.string.perm_button_fix);
            writeSettingsStatus.setTextColor(colorPermNOK);
        } else {
            writeSettingsStatus.setText(R.string.perm_button_ok);
            writeSettingsStatus.setTextColor(colorPermOK);
        }

        if (groupError.contains(11)) {
            usageStatsStatus.setText(R.string.perm_button_fix);
            usageStatsStatus.setTextColor(colorPermNOK);
        } else {
            usageStatsStatus.setText(R.string.perm_button_ok);
            usageStatsStatus.setTextColor(colorPermOK);
        }

        if (groupError.contains(12)) {
            doNotDisturbStatus.setText(R.string.perm_button_fix);
            doNotDisturbStatus.setTextColor(colorPermNOK);
        } else {
            doNotDisturbStatus.setText(R.string.perm_button_ok);
            doNotDisturbStatus.setTextColor(colorPermOK);
        }

        if (groupError.contains(9)) {
            storageStatus.setText(R.string.perm_button_fix);
            storageStatus.setTextColor(colorPermNOK);
        } else {
            storageStatus.setText(R.string.perm_button_ok);
            storageStatus.setTextColor(colorPermOK);
        }

        // Group -1 feeds the catch-all various label and is also the group requested by
        // onButtonClickFixVarious.
        if (groupError.contains(-1)) {
            variousStatus.setText(R.string.perm_button_fix);
            variousStatus.setTextColor(colorPermNOK);
        } else {
            variousStatus.setText(R.string.perm_button_ok);
            variousStatus.setTextColor(colorPermOK);
        }
    }

    /** Open the 'App Details Settings' screen */
    private void openAppDetailsSettings() {
        // A failure to start the settings screen is logged and otherwise ignored, so the tap then
        // shows nothing.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI selects this app's own details page rather than the generic app
            // list.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            // Request code 5 is not checked afterwards; onActivityResult refreshes for every
            // request code.
            startActivityForResult(intent, 5);
        } catch (Exception ex) {
            WDCore.logException(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes whatever the request code or result code is, since the settings screens report
        // no grant outcome and re-checking is the only way to learn it.
        super.onActivityResult(requestCode, resultCode, data);
        refreshStatuses();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /** Request specific permission */
    public void onButtonClickFixCalendar(View view) {
        // Request code 1 is shared by every runtime group; onRequestPermissionsResult ignores it
        // and refreshes all labels. When the group has nothing left to request (null), the app
        // details screen opens so the user can change permissions by hand.
        String[] permission = getPermissionsInGroup(1);
        if (permission != null) {
            ActivityCompat.requestPermissions(this, permission, 1);
        } else {
            openAppDetailsSettings();
        }
    }

    public void onButtonClickFixCamera(View view) {
        String[] permission = getPermissionsInGroup(2);
        if (permission != null) {
            ActivityCompat.requestPermissions(this, permission, 1);
        } else {
            openAppDetailsSettings();
        }
    }

    public void onButtonClickFixContact(View view) {
        String[] permission = getPermissionsInGroup(3);
        if (permission != null) {
            ActivityCompat.requestPermissions(this, permission, 1);
        } else {
            openAppDetailsSettings();
        }
    }

    public void onButtonClickFixDoNotDisturb(View view) {
        // Notification policy access is granted through a system settings screen rather than the
        // runtime dialog. That screen exists only from Android M (API 23); older versions get a
        // not-compatible message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /** Request Android settings */
            try {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                // Request code 4; the result only triggers a refresh.
                startActivityForResult(intent, 4);
            } catch (Exception ex) {
                WDCore.logException(ex);

                // Display an error message
                DialogUtils.showMessage(this, getString(R.string.perm_do_not_disturb_error_request));
            }
        } else {
            // Android version not compatible
            DialogUtils.showMessage(this, getString(R.string.err_not_compatible_with_your_android_version));
        }
    }

    public void onButtonClickFixLocation(View view) {
        String[] permission = getPermissionsInGroup(4);
        if (permission != null) {
            ActivityCompat.requestPermissions(this, permission, 1);
        } else {
            openAppDetailsSettings();
        }
    }

    public void onButtonClickFixMicrophone(View view) {
        String[] permission = getPermissionsInGroup(5);
        if (permission != null) {
            ActivityCompat.requestPermissions(this, permission, 1);
        } else {
            openAppDetailsSettings();
        }
    }

    public void onButtonClickFixPhone(View view) {
        String[] permission = getPermissionsInGroup(6);
        if (permission != null) {
            ActivityCompat.requestPermissions(this, permission, 1);
        } else {
            openAppDetailsSettings();
        }
    }

    public void onButtonClickFixStorage(View view) {
        // Group 9 drives the storage label, so the request covers only the group-9 permissions
        // still ungranted.
        String[] permission = getPermissionsInGroup(9);
        if (permission != null) {
            ActivityCompat.requestPermissions(this, permission, 1);
        } else {
            openAppDetailsSettings();
        }
    }

    public void onButtonClickFixUsageStats(View view) {
        // The usage access settings screen exists from Lollipop (API 21) on; older versions get
        // the not-compatible message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /** Request Android settings */
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // Request code 3; coming back from the settings screen triggers a refresh through
                // onActivityResult.
                startActivityForResult(intent, 3);
            } catch (Exception ex) {
                WDCore.logException(ex);

                // Display an error message
                DialogUtils.showMessage(this, getString(R.string.perm_usage_stats_error_request));
            }
        } else {
            // Android version not compatible
            DialogUtils.showMessage(this, getString(R.string.err_not_compatible_with_your_android_version));
        }
    }

    public void onButtonClickFixVarious(View view) {
        String[] permission = getPermissionsInGroup(-1);
        if (permission != null) {
            ActivityCompat.requestPermissions(this, permission, 1);
        } else {
            openAppDetailsSettings();
        }
    }

    public void onButtonClickFixWriteSettings(View view) {
        // Write-settings access is toggled on a system screen available from M (API 23).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /** Request Android settings */
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package URI opens the toggle for this app directly instead of a list of
                // apps.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            } catch (Exception ex) {
                WDCore.logException(ex);

                // Display an error message
                DialogUtils.showMessage(this, getString(R.string.perm_write_settings_error_request));
            }
        } else {
            // Android version not compatible
            DialogUtils.showMessage(this, getString(R.string.err_not_compatible_with_your_android_version));
        }
    }

    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The labels must be bound before refreshStatuses runs, because it writes to every one of
        // them.
        super.onCreate(savedInstanceState);

        // Load the View
        setContentView(R.layout.request_permissions_activity);

        // Configure ToolBar
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.my_awesome_toolbar);
        // Set back button
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Configuring the view elements
        calendarStatus = (TextView) findViewById(R.id.textview_calendar_perm);
        cameraStatus = (TextView) findViewById(R.id.textview_camera_perm);
        contactStatus = (TextView) findViewById(R.id.textview_contact_perm);
        locationStatus = (TextView) findViewById(R.id.textview_location_perm);
        microphoneStatus = (TextView) findViewById(R.id.textview_microphone_perm);
        phoneStatus = (TextView) findViewById(R.id.textview_phone_perm);
        storageStatus = (TextView) findViewById(R.id.textview_storage_perm);
        writeSettingsStatus = (TextView) findViewById(R.id.textview_write_settings_perm);
        usageStatsStatus = (TextView) findViewById(R.id.textview_usage_stats_perm);
        variousStatus = (TextView) findViewById(R.id.textview_various_perm);
        doNotDisturbStatus = (TextView) findViewById(R.id.textview_do_not_disturb_perm);

        // Refresh statuses
        refreshStatuses();

        // Permissions list passed by the caller (read but not used yet)
        Intent intent = getIntent();
        if ((intent != null) && intent.hasExtra("kIntentPermissions")) {
            intent.getStringArrayListExtra("kIntentPermissions");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Add a nice animation :) Just simulate the Back Button Behavior
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores the request code and grant results and re-checks the whole list instead, so the
        // labels also reflect changes made elsewhere.
        refreshStatuses();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
