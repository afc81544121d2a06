/*
 * Edits one automation profile, loaded from the file path passed as the
 * DroidAutomationProfileFileName extra, across a three-page pager: triggers on page 0, tasks on
 * page 1 and profile options on page 2. Item actions from the pages call into this activity, which
 * changes the profile, saves it and broadcasts UPDATE_PROFILE_LIST through saveProfileAndNotify,
 * then redraws the affected page. Each page's fragment is fetched from the pager adapter's cache;
 * when the pager has not created it yet, the refresh is retried on a Handler for a short time,
 * with the handler, runnable and counter held in shared fields. Editor and chooser screens are all
 * started with request code 1, and onActivityResult tells their results apart by the returned
 * requestMode extra together with the page index kept in CoreSettings.
 */
package com.zendeno.droidautomation;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.droidautomation.model.HistoryLog;
import com.zendeno.droidautomation.model.ProfileTask;
import com.zendeno.droidautomation.model.ProfileTrigger;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.droidautomation.triggers.AppStateTriggerActivity;
import com.zendeno.droidautomation.triggers.CarDockStateTriggerActivity;
import com.zendeno.droidautomation.triggers.ChooseTriggerActivity;
import com.zendeno.droidautomation.triggers.ClipboardChangedTriggerActivity;
import com.zendeno.droidautomation.triggers.DeskDockStateTriggerActivity;
import com.zendeno.droidautomation.triggers.EndCallTriggerActivity;
import com.zendeno.droidautomation.triggers.IncomingCallActivity;
import com.zendeno.droidautomation.triggers.IncomingSmsActivity;
import com.zendeno.droidautomation.triggers.MissedCallActivity;
import com.zendeno.droidautomation.triggers.OutgoingCallTriggerActivity;
import com.zendeno.droidautomation.triggers.ScreenStateTriggerActivity;
import com.zendeno.droidautomation.triggers.SoundProfileChangedTriggerActivity;
import com.zendeno.droidautomation.triggers.StartCallTriggerActivity;
import com.zendeno.droidautomation.triggers.TriggerAirplaneStateActivity;
import com.zendeno.droidautomation.triggers.TriggerAlarmSetActivity;
import com.zendeno.droidautomation.triggers.TriggerAppInstallActivity;
import com.zendeno.droidautomation.triggers.TriggerBatteryLevelChangedActivity;
import com.zendeno.droidautomation.triggers.TriggerBatteryTempChangedActivity;
import com.zendeno.droidautomation.triggers.TriggerBluetoothConnectActivity;
import com.zendeno.droidautomation.triggers.TriggerBluetoothDisconnectActivity;
import com.zendeno.droidautomation.triggers.TriggerBluetoothStateActivity;
import com.zendeno.droidautomation.triggers.TriggerFaceDetectionActivity;
import com.zendeno.droidautomation.triggers.TriggerGPSStateActivity;
import com.zendeno.droidautomation.triggers.TriggerGPSZoneActivity;
import com.zendeno.droidautomation.triggers.TriggerHeadsetStateActivity;
import com.zendeno.droidautomation.triggers.TriggerIntervalSetActivity;
import com.zendeno.droidautomation.triggers.TriggerPowerStateActivity;
import com.zendeno.droidautomation.triggers.TriggerShakeActivity;
import com.zendeno.droidautomation.triggers.TriggerUserVarChangedActivity;
import com.zendeno.droidautomation.triggers.TriggerWifiDisconnectActivity;
import com.zendeno.droidautomation.triggers.TriggerWifiHotspotStateActivity;
import com.zendeno.droidautomation.triggers.TriggerWifiNetworkActivity;
import com.zendeno.droidautomation.triggers.TriggerWifiStateActivity;
import com.zendeno.droidautomation.triggers.VolumeChangedTriggerActivity;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TaskCatalog;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.core.WDCore;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.ChooseTaskActivity;
import com.zendeno.nfctools.EditItemDialog;
import com.zendeno.nfctools.ProEditionActivity;
import com.zendeno.wdtabs.SlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainProfileActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, Toolbar.OnMenuItemClickListener {
    /**
     * File path of the profile, read from the launching intent in onCreate and handed to the
     * profile before it is reloaded.
     */
    private String profileFileName = null;

    /**
     * Shared settings singleton; its current state holds the selected page index (0 triggers, 1
     * tasks, 2 options), which onActivityResult checks before adding an item.
     */
    private CoreSettings coreSettings;

    /**
     * The profile being edited; it is set to null once deleteProfile succeeds, just before the
     * activity finishes.
     */
    private AutomationProfile profile;

    private ViewPager viewPager;
    private SlidingTabStrip tabStrip;

    /**
     * The row dialogs currently shown, kept so that a second show call can dismiss the first
     * dialog before creating a new one.
     */
    private EditItemDialog recordDialog;
    private EditItemDialog taskDialog;

    private ProfilePagerAdapter pagerAdapter;

    private TriggerListFragment triggerFragment;
    private TaskListFragment taskFragment;
    private ProfileOptionsFragment infoFragment;

    private Handler handler;
    private Runnable pendingRunnable;
    /**
     * With 10 ms between tries, a retry chain gives up after 10 failed runs, about 100 ms after it
     * was scheduled; attempts counts the failed runs of the current chain.
     */
    private final int maxAttempts = 10;
    private int attempts;
    private List<Object> pendingList = new ArrayList<>();

    /**
     * Redraws the options page with the profile's status. If the pager has not created page 2 and
     * a profile is loaded, it hands over to the retry path; with no profile and no fragment
     * nothing happens. The update goes through runOnUiThread, so it runs at once on the UI thread
     * or is posted there from any other thread.
     */
    private void refreshInfoFragment() {
        infoFragment = (ProfileOptionsFragment) pagerAdapter.getCachedFragment(2);

        if (infoFragment == null && profile != null) {
            scheduleInfoFragmentRefresh();
        } else {
            if ((infoFragment != null) && (infoFragment != null)) {
                runOnUiThread(() -> infoFragment.updateStatus(profile));
            }
        }
    }

    /**
     * The three schedule methods share the handler, pendingRunnable and attempts fields, and each
     * call replaces them. The runnable reads pendingRunnable when it runs, so it removes whatever
     * runnable is stored at that moment.
     */
    private void scheduleInfoFragmentRefresh() {
        // Retries until the pager has created the fragment, at most maxAttempts runs
        handler = new Handler();
        // The counter is reset for each new chain, so a schedule call made while an older chain is
        // still running starts the count again from 0.
        attempts = 0;

        pendingRunnable = () -> {
            infoFragment = (ProfileOptionsFragment) pagerAdapter.getCachedFragment(2);
            // Once the pager has registered page 2, the refresh path runs again, finds the
            // fragment and updates it on the UI thread. A run that still finds no fragment tries
            // again, up to maxAttempts runs.
            if (infoFragment != null) {
                // Success runs the refresh path again, which now finds the fragment and draws it;
                // removeCallbacks then drops any run of this runnable that is still queued.
                refreshInfoFragment();
                handler.removeCallbacks(pendingRunnable);
            } else if (++attempts < maxAttempts) {
                handler.postDelayed(pendingRunnable, 10);
            }
        };

        handler.postAtTime(pendingRunnable, SystemClock.uptimeMillis() + 10);
        handler.postDelayed(pendingRunnable, 10);
    }

    /**
     * Writes the profile and tells other screens to reload their profile list. save returns 1 on
     * success; any other code shows save_error, but the broadcast is sent in every case, so
     * listeners reload even after a failed write.
     */
    private void saveProfileAndNotify() {
        int saveRes;

        saveRes = profile.save();

        if (saveRes != 1)
        {
            DialogUtils.showMessage(this, getString(R.string.save_error));
        }

        Intent notifyInfoProcessLogIntent = new Intent("com.zendeno.core.WDAutomationApplication.UPDATE_PROFILE_LIST");
        LocalBroadcastManager.getInstance(this).sendBroadcast(notifyInfoProcessLogIntent);
    }

    /**
     * Adds or updates a trigger from an editor result. It returns without a message when the type
     * is not a valid TriggerType, when page 0's fragment is not in the adapter's cache or when no
     * profile is loaded, so such a result is dropped. The profile is changed on the calling
     * thread; saving and redrawing the list run on the UI thread.
     */
    private void addTriggerItem(int iReqType, HashMap<String, String> mapItemFilters, HashMap<String, String> mapItemExtra) {
        triggerFragment = (TriggerListFragment) pagerAdapter.getCachedFragment(0);

        if (!TriggerType.isValid(iReqType) || triggerFragment == null || profile == null) {
            return;
        } else {
            profile.addTrigger(iReqType, mapItemFilters, mapItemExtra);

            // Saving inside the UI-thread block keeps the possible save_error dialog and the list
            // redraw on the thread that may touch views.
            runOnUiThread(() -> {
                saveProfileAndNotify();

                triggerFragment.showTriggers(profile.getTriggerItems());
            });
        }
    }

    /**
     * Task counterpart of addTriggerItem, checked against TaskType and page 1's fragment;
     * duplicateTask also comes through here with its cloned maps.
     */
    private void addTaskItem(int iReqType, HashMap<String, String> mapItemFilters, HashMap<String, String> mapItemExtra) {
        taskFragment = (TaskListFragment) pagerAdapter.getCachedFragment(1);

        if (!TaskType.isValid(iReqType) || taskFragment == null || profile == null) {
            return;
        } else {
            profile.addTask(iReqType, mapItemFilters, mapItemExtra);

            runOnUiThread(() -> {
                saveProfileAndNotify();

                taskFragment.updateItems(profile.getTaskItems());
            });
        }
    }


    /**
     * Same pattern as refreshInfoFragment for page 0: a missing fragment with a loaded profile
     * starts the retry chain, and a present fragment with a loaded profile gets the current
     * trigger list.
     */
    private void refreshTriggerFragment() {
        triggerFragment = (TriggerListFragment) pagerAdapter.getCachedFragment(0);

        if (triggerFragment == null && profile != null) {
            scheduleTriggerRefresh();
        } else {
            if ((triggerFragment != null) && (profile != null)) {
                runOnUiThread(() -> triggerFragment.showTriggers(profile.getTriggerItems()));
            }
        }
    }

    private void scheduleTriggerRefresh() {
        // Retries until the pager has created the fragment, at most maxAttempts runs
        handler = new Handler();
        attempts = 0;

        pendingRunnable = () -> {
            triggerFragment = (TriggerListFragment) pagerAdapter.getCachedFragment(0);
            if (triggerFragment != null) {
                refreshTriggerFragment();
                handler.removeCallbacks(pendingRunnable);
            } else if (++attempts < maxAttempts) {
                handler.postDelayed(pendingRunnable, 10);
            }
        };

        handler.postAtTime(pendingRunnable, SystemClock.uptimeMillis() + 10);
        handler.postDelayed(pendingRunnable, 10);
    }

    /**
     * Task-page counterpart, using page index 1 and updateItems instead of showTriggers.
     */
    private void refreshTaskFragment() {
        taskFragment = (TaskListFragment) pagerAdapter.getCachedFragment(1);
        if (taskFragment == null && profile != null) {
            scheduleTaskRefresh();
        } else {
            if ((taskFragment != null) && (profile != null)) {
                runOnUiThread(() -> taskFragment.updateItems(profile.getTaskItems()));
            }
        }
    }

    private void scheduleTaskRefresh() {
        // Retries until the pager has created the fragment, at most maxAttempts runs
        handler = new Handler();
        attempts = 0;

        pendingRunnable = () -> {
            taskFragment = (TaskListFragment) pagerAdapter.getCachedFragment(1);
            if (taskFragment != null) {
                refreshTaskFragment();
                handler.removeCallbacks(pendingRunnable);
            } else if (++attempts < maxAttempts) {
                handler.postDelayed(pendingRunnable, 10);
            }
        };

        handler.postAtTime(pendingRunnable, SystemClock.uptimeMillis() + 10);
        handler.postDelayed(pendingRunnable, 10);
    }

    /**
     * Called by the tab strip when the user changes page, and directly from onCreate with 0. The
     * position is stored in CoreSettings first because onActivityResult reads it to decide whether
     * a result is a trigger or a task; the pager is then moved to the stored value and the
     * matching page refreshed. A position outside 0 to 2 refreshes nothing.
     */
    @Override
    public void onPageSelected(int position)
    {
        coreSettings.setCurrentState(position);

        viewPager.setCurrentItem(coreSettings.getCurrentState());

        switch(coreSettings.getCurrentState())
        {
            case 0:
                refreshTriggerFragment();
                break;
            case 1:
                refreshTaskFragment();
                break;
            case 2:
                refreshInfoFragment();
                break;
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i2) {}


    @Override
    public void onPageScrollStateChanged(int i) {}


    /**
     * Returns the profile being edited, or null after a successful delete.
     */
    public AutomationProfile getProfile() {
        return this.profile;
    }

    /**
     * Reorders tasks by position rather than by hash and saves on the UI thread. No page refresh
     * follows, so the task list keeps whatever order it is already showing.
     */
    public void moveItem(int oldPos, int newPos)
    {
        profile.moveTask(oldPos, newPos);

        runOnUiThread(() -> saveProfileAndNotify());
    }

    /**
     * Shows the record dialog: a request type of 0 selects the dialog_record layout, and any other
     * value is passed on as the layout id itself. The old dialog is dismissed and any fragment
     * tagged recordDialog is removed in the same transaction that shows the new one, so only one
     * stays. Its listener is the trigger fragment last fetched into the field, which may still be
     * null if page 0 has not been found yet.
     */
    public void showRecordDialog(int iReqType, HashMap<String, String> mapItemFilters)
    {
        FragmentTransaction ft;
        int activityType;

        if (recordDialog != null)
        {
            recordDialog.dismiss();
        }

        ft = getFragmentManager().beginTransaction();

        // Remove the same fragment as the one we are showing, if shown
        Fragment prev = getFragmentManager().findFragmentByTag("recordDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        if (iReqType == 0)
        {
            activityType = R.layout.dialog_record;
        }
        else
        {
            activityType = iReqType;
        }

        recordDialog = null;
        recordDialog = EditItemDialog.newInstance(activityType, mapItemFilters);
        recordDialog.setListener(triggerFragment);

        recordDialog.show(ft, "recordDialog");
    }

    /**
     * Requires showRecordDialog to have run first, since the field starts out null.
     */
    public void dismissRecordDialog()
    {
        recordDialog.dismiss();
    }

    /**
     * Task version of showRecordDialog, using the taskDialog tag and the task fragment as the
     * listener.
     */
    public void showTaskDialog(int iReqType, HashMap<String, String> mapItemFilters)
    {
        FragmentTransaction ft;
        int activityType;

        if (taskDialog != null)
        {
            taskDialog.dismiss();
        }

        ft = getFragmentManager().beginTransaction();

        // Remove the same fragment as the one we are showing, if shown
        Fragment prev = getFragmentManager().findFragmentByTag("taskDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        if (iReqType == 0)
        {
            activityType = R.layout.dialog_record;
        }
        else
        {
            activityType = iReqType;
        }

        taskDialog = null;
        taskDialog = EditItemDialog.newInstance(activityType, mapItemFilters);
        taskDialog.setListener(taskFragment);

        taskDialog.show(ft, "taskDialog");
    }

    /**
     * Requires showTaskDialog to have run first, since the field starts out null.
     */
    public void dismissTaskDialog()
    {
        taskDialog.dismiss();
    }

    /**
     * Removes a trigger by its hash, saves, then redraws page 0. The move methods below keep the
     * same order of change, save and broadcast, then redraw.
     */
    public void removeTrigger(String itemHash)
    {
        profile.removeTrigger(itemHash);

        saveProfileAndNotify();

        refreshTriggerFragment();
    }

    /**
     * Opens the task chooser; like every child screen here it uses request code 1, which
     * onActivityResult does not check.
     */
    public void addTask(View view)
    {
        Intent i = new Intent(this, ChooseTaskActivity.class);
        startActivityForResult(i, 1);

    }

    /**
     * Opens the trigger chooser; a returned trigger is only added when the returned requestMode is
     * 1 and page 0 is still the selected page.
     */
    public void addTrigger(View view)
    {
        Intent i = new Intent(this, ChooseTriggerActivity.class);
        startActivityForResult(i, 1);

    }


    public void partnerLink1Click(View view) {
    }

    public void moveTriggerUp(String itemHash)
    {
        profile.moveTriggerUp(itemHash);

        saveProfileAndNotify();

        refreshTriggerFragment();
    }


    public void moveTriggerDown(String itemHash)
    {
        profile.moveTriggerDown(itemHash);

        saveProfileAndNotify();

        refreshTriggerFragment();
    }

    /**
     * Opens the editor for one trigger, found by its hash; an unknown hash shows an error. The
     * trigger type selects the editor activity, and the types from screen state onwards open their
     * editor only when coreSettings.getActive() is true, otherwise the pro edition screen opens. A
     * type with no case leaves the intent null, and nothing starts.
     */
    @SuppressWarnings("unchecked")
    public void editTrigger(String itemHash)
    {
        Intent i = null;

        Context ctx;

        // Editor intents name their class through the application context; every one is still
        // started from this activity, so its result comes back to onActivityResult here.
        ctx = WDCore.getInstance().getApplicationContext();

        // Fetched again here because the checks in the cases below read it.
        coreSettings = CoreSettings.getInstance();

        ProfileTrigger profileTrigger = profile.findTrigger(itemHash);

        if (profileTrigger == null)
        {
            DialogUtils.showMessage(this, getString(R.string.error));
            return;
        }

        TriggerType triggerType = TriggerType.fromValue(profileTrigger.type);

        switch (triggerType)
        {
            case TRIGGER_WIFI_STATE:
                i = new Intent(ctx, TriggerWifiStateActivity.class);
                break;
            case TRIGGER_WIFI_HOTSPOT_STATE:
                i = new Intent(ctx, TriggerWifiHotspotStateActivity.class);
                break;
            case TRIGGER_BLUETOOTH_STATE:
                i = new Intent(ctx, TriggerBluetoothStateActivity.class);
                break;
            case TRIGGER_BLUETOOTH_DEVICE_CONNECTED:
                i = new Intent(ctx, TriggerBluetoothConnectActivity.class);
                break;
            case TRIGGER_BLUETOOTH_DEVICE_DISCONNECTED:
                i = new Intent(ctx, TriggerBluetoothDisconnectActivity.class);
                break;
            case TRIGGER_WIFI_NETWORK_CONNECTED:
                i = new Intent(ctx, TriggerWifiNetworkActivity.class);
                break;
            case TRIGGER_WIFI_NETWORK_DISCONNECTED:
                i = new Intent(ctx, TriggerWifiDisconnectActivity.class);
                break;
            case TRIGGER_POWER_STATE:
                i = new Intent(ctx, TriggerPowerStateActivity.class);
                break;
            case TRIGGER_HEADSET_STATE:
                i = new Intent(ctx, TriggerHeadsetStateActivity.class);
                break;
            case TRIGGER_ALARM_SET:
                i = new Intent(ctx, TriggerAlarmSetActivity.class);
                break;
            case TRIGGER_INTERVAL_SET:
                i = new Intent(ctx, TriggerIntervalSetActivity.class);
                break;
            case TRIGGER_AIRPLANE_STATE:
                i = new Intent(ctx, TriggerAirplaneStateActivity.class);
                break;
            case TRIGGER_GPS_STATE:
                i = new Intent(ctx, TriggerGPSStateActivity.class);
                break;
            case TRIGGER_GPS_ZONE:
                i = new Intent(ctx, TriggerGPSZoneActivity.class);
                break;
            case TRIGGER_BATTERY_LEVEL:
                i = new Intent(ctx, TriggerBatteryLevelChangedActivity.class);
                break;
            case TRIGGER_BATTERY_TEMP:
                i = new Intent(ctx, TriggerBatteryTempChangedActivity.class);
                break;
            case TRIGGER_USERVAR_CHANGED:
                i = new Intent(ctx, TriggerUserVarChangedActivity.class);
                break;
            case TRIGGER_FACE_DETECTION:
                i = new Intent(ctx, TriggerFaceDetectionActivity.class);
                break;
            case TRIGGER_SHAKE:
                i = new Intent(ctx, TriggerShakeActivity.class);
                break;
            case TRIGGER_SCREEN_STATE:
                // The same getActive check chooses between the editor and ProEditionActivity for
                // each case from here down to TRIGGER_VOLUME_CHANGED.
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, ScreenStateTriggerActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_CAR_DOCK_STATE:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, CarDockStateTriggerActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_DESK_DOCK_STATE:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, DeskDockStateTriggerActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_INCOMING_CALL:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, IncomingCallActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_OUTGOING_CALL:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, OutgoingCallTriggerActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_MISSED_CALL:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, MissedCallActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_START_CALL:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, StartCallTriggerActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_END_CALL:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, EndCallTriggerActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_INCOMING_SMS:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, IncomingSmsActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_CLIPBOARD_CHANGED:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, ClipboardChangedTriggerActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_APP_STATE:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, AppStateTriggerActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_APP_INSTALL:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, TriggerAppInstallActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_SOUND_PROFILE_CHANGED:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, SoundProfileChangedTriggerActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
            case TRIGGER_VOLUME_CHANGED:
                if (coreSettings.getActive())
                {
                    i = new Intent(ctx, VolumeChangedTriggerActivity.class);
                }
                else
                {
                    // XXX Pro Edition
                    i = new Intent(this, ProEditionActivity.class);
                }
                break;
        }

        // The editor receives the hash, the current fields and itemUpdate true; onActivityResult
        // later copies itemHash and itemUpdate from the returned data into the filters it passes
        // to addTriggerItem. The pro edition screen receives the same extras.
        if (i != null) {
            i.putExtra("itemHash", itemHash);
            i.putExtra("itemFields", profileTrigger.getFields());
            i.putExtra("itemUpdate", true);
            startActivityForResult(i, 1);
        }
    }



    /**
     * Asks for confirmation before deleting; only the positive button acts, and the negative
     * button just closes the dialog.
     */
    public void deleteProfile(View view) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Context ctx = WDCore.getInstance().getApplicationContext();

                        String imStr;
                        int res;

                        // The name is read before the delete so that the history entry can still
                        // name the profile.
                        imStr = profile.getName();

                        res = profile.deleteProfile();

                        // deleteProfile returns 1 on success; only then is the list broadcast
                        // sent, the field cleared, the history appended and RESULT_OK returned to
                        // the caller with a slide-right exit. Any other code shows a generic error
                        // and the screen stays open.
                        if (res == 1)
                        {
                            // Notify UI
                            Intent notifyInfoProcessLogIntent = new Intent("com.zendeno.core.WDAutomationApplication.UPDATE_PROFILE_LIST");
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(notifyInfoProcessLogIntent);

                            profile = null;

                            DialogUtils.showMessage(getString(R.string.msg_profile_deleted));

                            HistoryLog.appendHistory(getString(R.string.history_prefix_profile_deleted) + " " + imStr);

                            setResult(RESULT_OK);
                            finish();
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        }
                        else
                        {
                            DialogUtils.showMessage(getString(R.string.error));
                        }

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_warning_sure)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).setIcon(R.drawable.lock_warning_confirm).setTitle(getString(R.string.delete_profile)).show();
    }

    /**
     * Opens the task editor that TaskCatalog maps to the task's type, passing the same three
     * extras as editTrigger; an unknown hash shows an error.
     */
    @SuppressWarnings("unchecked")
    public void editTask(String itemHash)
    {
        Intent i = null;

        ProfileTask profileTask = profile.findTask(itemHash);

        if (profileTask == null)
        {
            DialogUtils.showMessage(this, getString(R.string.error));
            return;
        }

        TaskType taskType = TaskType.fromId(profileTask.type);

        i = new Intent(this, TaskCatalog.getActivityClass(taskType));

        if (i != null) {
            i.putExtra("itemHash", itemHash);
            i.putExtra("itemFields", profileTask.getFields());
            i.putExtra("itemUpdate", true); // Modification mode

            startActivityForResult(i, 1);
        }
    }

    /**
     * Asks the profile to execute now; the view argument is not used, so the menu handler can pass
     * whatever action view the item has.
     */
    public void executeProfile(View view) {
        profile.executeProfile();
    }

    /**
     * Hands the profile's file path to the export screen under the same extra name that onCreate
     * reads.
     */
    public void exportProfile(View view) {
        Intent i = new Intent(this, ExportAutomationProfileActivity.class);

        i.putExtra("DroidAutomationProfileFileName", profile.getFilePath());

        startActivityForResult(i, 1);
    }

    /**
     * The task move and remove methods follow the trigger ones: change by hash, save and
     * broadcast, then redraw page 1.
     */
    public void moveTaskUp(String itemHash)
    {
        profile.moveTaskUp(itemHash);

        saveProfileAndNotify();

        refreshTaskFragment();

    }

    /**
     * Copies a task. HashMap.clone gives new maps holding the same strings, so the copy does not
     * share maps with the original; itemHash is cleared and itemUpdate is set to "false" to mark
     * it as not an update. A failed cast or clone shows an error, and an unknown hash does
     * nothing.
     */
    @SuppressWarnings("unchecked")
    public void duplicateTask(String itemHash)
    {
        ProfileTask profileTask = profile.findTask(itemHash);
        int iReqType = 0;

        if (profileTask != null)
        {
            try
            {
                iReqType = profileTask.type;

                HashMap<String, String> mapItemFilters = (HashMap<String, String>) profileTask.config.clone();
                HashMap<String, String> mapItemExtra = (HashMap<String, String>) profileTask.fields.clone();

                mapItemFilters.put("itemHash", null);
                mapItemFilters.put("itemUpdate", String.valueOf(false));

                addTaskItem(iReqType, mapItemFilters, mapItemExtra);
            }
            catch(Exception e)
            {
                DialogUtils.showMessage(this, getString(R.string.error));
            }
        }
    }


    public void moveTaskDown(String itemHash)
    {
        profile.moveTaskDown(itemHash);

        saveProfileAndNotify();

        refreshTaskFragment();
    }


    public void removeTask(String itemHash)
    {
        profile.removeTask(itemHash);

        saveProfileAndNotify();

        refreshTaskFragment();
    }

    /**
     * Opens the rename screen with the current name; a new name is applied in onActivityResult
     * when the result has requestMode 3 and requestType 2.
     */
    public void renameProfile(View view) {
        Intent i = new Intent(this, RenameAutomationProfileActivity.class);

        i.putExtra("DroidAutomationProfileName", profile.getName());

        startActivityForResult(i, 1);
    }

    /**
     * Flips the enabled flag, saves, then redraws page 2 so that its status matches.
     */
    public void toggleStatusProfile(View view) {
        profile.setEnabled(!profile.isEnabled());

        saveProfileAndNotify();

        refreshInfoFragment();
    }

    /**
     * Handles results from every child screen. requestMode 1 with page 0 selected adds or updates
     * a trigger, requestMode 2 with page 1 selected does the same for a task, and requestMode 3
     * with requestType 2 renames the profile. Cancelled results and any other combination, such as
     * a trigger result arriving while page 1 is shown, are dropped.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            int currentState = coreSettings.getCurrentState();
            // Missing extras read as 0, and a requestMode of 0 matches no branch; requestType
            // carries the trigger or task type id.
            int iReqType = data.getIntExtra("requestMode", 0);
            int iReq = data.getIntExtra("requestType", 0);

            if ((iReqType == 1) && (currentState == 0)) {
                HashMap<String, String> mapItemExtra = (HashMap<String, String>) data.getSerializableExtra("itemFields");

                // The filters carry the editor's strings plus the type and the update flag as
                // text, while the returned itemFields map becomes the extra map.
                HashMap<String, String> mapItemFilters = new HashMap<>();

                mapItemFilters.put("requestType", String.valueOf(iReq));
                mapItemFilters.put("itemTrigger", data.getStringExtra("itemTrigger"));
                mapItemFilters.put("itemTriggerExtra", data.getStringExtra("itemTriggerExtra"));
                mapItemFilters.put("itemDescription", data.getStringExtra("itemDescription"));
                mapItemFilters.put("itemHash", data.getStringExtra("itemHash"));
                mapItemFilters.put("itemUpdate", String.valueOf(data.getBooleanExtra("itemUpdate", false)));

                addTriggerItem(iReq, mapItemFilters, mapItemExtra);
            } else if ((iReqType == 2) && (currentState == 1)) {
                HashMap<String, String> mapItemExtra = (HashMap<String, String>) data.getSerializableExtra("itemFields");

                HashMap<String, String> mapItemFilters = new HashMap<>();

                mapItemFilters.put("requestType", String.valueOf(iReq));
                mapItemFilters.put("itemTask", data.getStringExtra("itemTask"));
                mapItemFilters.put("itemTaskExtra", data.getStringExtra("itemTaskExtra"));
                mapItemFilters.put("itemDescription", data.getStringExtra("itemDescription"));
                mapItemFilters.put("itemHash", data.getStringExtra("itemHash"));
                mapItemFilters.put("itemUpdate", String.valueOf(data.getBooleanExtra("itemUpdate", false)));

                addTaskItem(iReq, mapItemFilters, mapItemExtra);

            } else if (iReqType == 3) {
                if (iReq == 2) {
                    String im = data.getStringExtra("DroidAutomationProfileName");

                    // A missing or empty name shows an error and keeps the old name.
                    if ((im == null) || im.isEmpty()) {
                        DialogUtils.showMessage(this, getString(R.string.error));
                        return;
                    }

                    profile.setName(im);
                    setTitle(getString(R.string.profile) + " : " + im);

                    saveProfileAndNotify();

                    Intent notifyInfoProcessLogIntent = new Intent("com.zendeno.core.WDAutomationApplication.UPDATE_PROFILE_LIST");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(notifyInfoProcessLogIntent);

                }
            }
        }
    }


    /**
     * Loads the profile before building any view that reads it; a reload code other than 1 shows
     * load_error and calls finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_profile);

        coreSettings = CoreSettings.getInstance();

        // The screen orientation comes from the stored setting.
        setRequestedOrientation(coreSettings.getDefaultStatus(getApplicationContext()));

        profileFileName = getIntent().getStringExtra("DroidAutomationProfileFileName");

        profile = new AutomationProfile();

        profile.setFilePath(profileFileName);

        int profileReloadCode = profile.reload();

        if (profileReloadCode != 1)
        {
            DialogUtils.showMessage(this, getString(R.string.load_error));

            finish();
        }

        setTitle(getString(R.string.profile) + " : " + profile.getName());

        Toolbar toolbar = (Toolbar)findViewById(R.id.my_awesome_toolbar);

        toolbar.setNavigationIcon(R.drawable.arrow_back_white);

        setSupportActionBar(toolbar);

        toolbar.setTitle(getString(R.string.profile) + " : " + profile.getName());

        toolbar.setOnMenuItemClickListener(this);

        tabStrip = (SlidingTabStrip) findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // Pages come from the support fragment manager, while the row dialogs use the framework
        // manager from getFragmentManager, so each is looked up in its own manager.
        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);

        tabStrip.setOnPageChangeListener(this);

        // Row dialogs restored after a rotation have lost their listener: close them, as the
        // pages start again from page 0.
        for (String tag : new String[] {"recordDialog", "taskDialog"})
        {
            Fragment restored = getFragmentManager().findFragmentByTag(tag);
            if (restored != null)
            {
                getFragmentManager().beginTransaction().remove(restored).commit();
            }
        }

        // Starts on the trigger page every time. onPageSelected is called directly so the state is
        // stored and page 0's list is loaded, through the retry path if the pager has not created
        // that fragment yet.
        coreSettings.setCurrentState(0);
        viewPager.setCurrentItem(0);
        onPageSelected(0);

    }

    /**
     * Toolbar clicks share the options-menu handler.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profile_action_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Run and delete come from the menu; the home arrow acts like the back key, including its
     * slide-right animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_run_profile) {
            executeProfile(item.getActionView());
            return true;
        }

        if (item.getItemId() == R.id.action_delete_profile) {
            deleteProfile(item.getActionView());
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //+++ General Activity Life Cycle +++//

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Plays the slide-right exit after the back action, the same animation used after a delete.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * On a landscape or portrait change, the trigger and task lists are both redrawn from the
     * in-memory profile; the options page is not refreshed here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        switch(newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                refreshTriggerFragment();
                refreshTaskFragment();
                break;
        }
    }
    //--- General Activity Life Cycle ---//
}
