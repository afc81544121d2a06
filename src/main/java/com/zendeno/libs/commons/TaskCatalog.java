/*
 * Keeps one static table that maps each registered TaskType to a TaskDescriptor: icon drawable id,
 * title string id, description string id, the activity class that edits the task, and a pro-only
 * flag. The table is filled once by the static initializer, and the shown code only reads it after
 * that. Row-building methods turn a descriptor into a ListItem by resolving its string ids through
 * the application context taken from WDCore. The single-field getters read one descriptor value
 * each. Every lookup treats a TaskType with no descriptor, including null, as unknown and returns
 * null, 0 or false instead of throwing. The picker list and the activity lookup also read
 * AppConfig's pro flag, so their answers can change when that flag changes even though the table
 * does not.
 */
package com.zendeno.libs.commons;

import android.content.Context;

import com.zendeno.filelist.ListItem;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.core.WDCore;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.ChooseTaskSamsungActivity;
import com.zendeno.nfctools.ChooseTaskSettingsActivity;
import com.zendeno.nfctools.ProEditionActivity;
import com.zendeno.nfctools.R;
import com.zendeno.nfctools.TaskAdaptiveBrightnessActivity;
import com.zendeno.nfctools.TaskAddressActivity;
import com.zendeno.nfctools.TaskAirViewActivity;
import com.zendeno.nfctools.TaskAlarmInActivity;
import com.zendeno.nfctools.TaskAlarmSetActivity;
import com.zendeno.nfctools.TaskApplicationActivity;
import com.zendeno.nfctools.TaskAutoRotateActivity;
import com.zendeno.nfctools.TaskBatterySaverActivity;
import com.zendeno.nfctools.TaskBlockingModeActivity;
import com.zendeno.nfctools.TaskBluetoothDeviceConnectActivity;
import com.zendeno.nfctools.TaskBluetoothDeviceDisconnectActivity;
import com.zendeno.nfctools.TaskBluetoothDeviceUnpairActivity;
import com.zendeno.nfctools.TaskBluetoothDiscoverableActivity;
import com.zendeno.nfctools.TaskBluetoothStateActivity;
import com.zendeno.nfctools.TaskBrightnessActivity;
import com.zendeno.nfctools.TaskBrightnessModeActivity;
import com.zendeno.nfctools.TaskButtonActivity;
import com.zendeno.nfctools.TaskCarModeActivity;
import com.zendeno.nfctools.TaskCondDateActivity;
import com.zendeno.nfctools.TaskCondDayActivity;
import com.zendeno.nfctools.TaskCondDayOfMonthActivity;
import com.zendeno.nfctools.TaskCondMonthActivity;
import com.zendeno.nfctools.TaskCondTimeActivity;
import com.zendeno.nfctools.TaskCondYearActivity;
import com.zendeno.nfctools.TaskDPadActivity;
import com.zendeno.nfctools.TaskDelVarActivity;
import com.zendeno.nfctools.TaskDestinationActivity;
import com.zendeno.nfctools.TaskDisableAppActivity;
import com.zendeno.nfctools.TaskDisplayTimeOutActivity;
import com.zendeno.nfctools.TaskDoNotDisturbActivity;
import com.zendeno.nfctools.TaskDoNotDisturbPlusActivity;
import com.zendeno.nfctools.TaskDrivingModeActivity;
import com.zendeno.nfctools.TaskEditVarActivity;
import com.zendeno.nfctools.TaskEnableAppActivity;
import com.zendeno.nfctools.TaskEventActivity;
import com.zendeno.nfctools.TaskExeCMDActivity;
import com.zendeno.nfctools.TaskExpandNotificationsActivity;
import com.zendeno.nfctools.TaskFileCopyActivity;
import com.zendeno.nfctools.TaskFileDeleteActivity;
import com.zendeno.nfctools.TaskFileMoveActivity;
import com.zendeno.nfctools.TaskFlashLightActivity;
import com.zendeno.nfctools.TaskFolderCopyActivity;
import com.zendeno.nfctools.TaskFolderCreateActivity;
import com.zendeno.nfctools.TaskFolderDeleteActivity;
import com.zendeno.nfctools.TaskFolderMoveActivity;
import com.zendeno.nfctools.TaskForgotWifiActivity;
import com.zendeno.nfctools.TaskGPSStateActivity;
import com.zendeno.nfctools.TaskGamePadActivity;
import com.zendeno.nfctools.TaskGeocodeActivity;
import com.zendeno.nfctools.TaskHotspotStateActivity;
import com.zendeno.nfctools.TaskKeyboardActivity;
import com.zendeno.nfctools.TaskKillAppActivity;
import com.zendeno.nfctools.TaskKillAppRootActivity;
import com.zendeno.nfctools.TaskMailActivity;
import com.zendeno.nfctools.TaskMediaControlActivity;
import com.zendeno.nfctools.TaskMobileDataStateActivity;
import com.zendeno.nfctools.TaskMultiWindowActivity;
import com.zendeno.nfctools.TaskNFCStateActivity;
import com.zendeno.nfctools.TaskNotificationAlertActivity;
import com.zendeno.nfctools.TaskNotificationLightStateActivity;
import com.zendeno.nfctools.TaskNumPadActivity;
import com.zendeno.nfctools.TaskOpenFileActivity;
import com.zendeno.nfctools.TaskPhoneCallActivity;
import com.zendeno.nfctools.TaskPlaneStateActivity;
import com.zendeno.nfctools.TaskPowerSavingModeActivity;
import com.zendeno.nfctools.TaskProximitySearchActivity;
import com.zendeno.nfctools.TaskRingtone1Activity;
import com.zendeno.nfctools.TaskRingtone2Activity;
import com.zendeno.nfctools.TaskRingtone3Activity;
import com.zendeno.nfctools.TaskRunShortcutActivity;
import com.zendeno.nfctools.TaskRunToolActivity;
import com.zendeno.nfctools.TaskSMSActivity;
import com.zendeno.nfctools.TaskScreenshotActivity;
import com.zendeno.nfctools.TaskSearchActivity;
import com.zendeno.nfctools.TaskSendSMSActivity;
import com.zendeno.nfctools.TaskShowAppDetailsActivity;
import com.zendeno.nfctools.TaskSleepTimerActivity;
import com.zendeno.nfctools.TaskSoundLevel1Activity;
import com.zendeno.nfctools.TaskSoundLevel2Activity;
import com.zendeno.nfctools.TaskSoundLevel3Activity;
import com.zendeno.nfctools.TaskSoundLevel4Activity;
import com.zendeno.nfctools.TaskSoundLevel5Activity;
import com.zendeno.nfctools.TaskSoundLevel6Activity;
import com.zendeno.nfctools.TaskSoundLevel7Activity;
import com.zendeno.nfctools.TaskSoundModeActivity;
import com.zendeno.nfctools.TaskSpeakerStateActivity;
import com.zendeno.nfctools.TaskStreetViewActivity;
import com.zendeno.nfctools.TaskTTSActivity;
import com.zendeno.nfctools.TaskTaskerActivity;
import com.zendeno.nfctools.TaskTelActivity;
import com.zendeno.nfctools.TaskTimerSetActivity;
import com.zendeno.nfctools.TaskToolboxActivity;
import com.zendeno.nfctools.TaskTwitterActivity;
import com.zendeno.nfctools.TaskURLURIActivity;
import com.zendeno.nfctools.TaskUninstallAppActivity;
import com.zendeno.nfctools.TaskWifiNetworkActivity;
import com.zendeno.nfctools.TaskWifiStateActivity;
import com.zendeno.nfctools.TaskZenModeActivity;
import com.zendeno.nfctools.BatteryLevelConditionActivity;
import com.zendeno.nfctools.BatteryTempConditionActivity;
import com.zendeno.nfctools.BrightnessLevelConditionActivity;
import com.zendeno.nfctools.ClipboardConditionActivity;
import com.zendeno.nfctools.DeviceConnectedConditionActivity;
import com.zendeno.nfctools.DevicePairedConditionActivity;
import com.zendeno.nfctools.DirectoryExistConditionActivity;
import com.zendeno.nfctools.FileContentConditionActivity;
import com.zendeno.nfctools.FileExistConditionActivity;
import com.zendeno.nfctools.HttpGetConditionActivity;
import com.zendeno.nfctools.ImeiConditionActivity;
import com.zendeno.nfctools.HttpStatusCodeConditionActivity;
import com.zendeno.nfctools.WebsiteReachableConditionActivity;
import com.zendeno.nfctools.SoundLevel1ConditionActivity;
import com.zendeno.nfctools.SoundLevel2ConditionActivity;
import com.zendeno.nfctools.SoundLevel3ConditionActivity;
import com.zendeno.nfctools.SoundLevel4ConditionActivity;
import com.zendeno.nfctools.SoundLevel5ConditionActivity;
import com.zendeno.nfctools.SoundLevel6ConditionActivity;
import com.zendeno.nfctools.SoundLevel7ConditionActivity;
import com.zendeno.nfctools.VarEqualConditionActivity;
import com.zendeno.nfctools.VarExistConditionActivity;
import com.zendeno.nfctools.VarRangeConditionActivity;
import com.zendeno.nfctools.WifiNetworkConditionActivity;
import com.zendeno.nfctools.YesNoDialogConditionActivity;
import com.zendeno.nfctools.DialogTaskActivity;
import com.zendeno.nfctools.DownloadFileTaskActivity;
import com.zendeno.nfctools.HttpAuthTaskActivity;
import com.zendeno.nfctools.HttpPostTaskActivity;
import com.zendeno.nfctools.HttpGetToVarTaskActivity;
import com.zendeno.nfctools.HttpPostToVarTaskActivity;
import com.zendeno.nfctools.InputFieldTaskActivity;
import com.zendeno.nfctools.InsertEventTaskActivity;
import com.zendeno.nfctools.MediaControlActivity;
import com.zendeno.nfctools.MorseCodeTaskActivity;
import com.zendeno.nfctools.OpenVpnTaskActivity;
import com.zendeno.nfctools.RollDiceTaskActivity;
import com.zendeno.nfctools.RunProfileTaskActivity;
import com.zendeno.nfctools.SendIntentTaskActivity;
import com.zendeno.nfctools.ShowImageTaskActivity;
import com.zendeno.nfctools.VibrateTaskActivity;
import com.zendeno.nfctools.WearNotificationTaskActivity;
import com.zendeno.nfctools.WriteFileTaskActivity;
import com.zendeno.nfctools.BeepTaskActivity;
import com.zendeno.nfctools.ChangeWallpaperTaskActivity;
import com.zendeno.nfctools.AppInstalledConditionActivity;
import com.zendeno.nfctools.TaskCondAutoRotateActivity;
import com.zendeno.nfctools.ConditionBatterySaverActivity;
import com.zendeno.nfctools.ConditionNfcBeamActivity;
import com.zendeno.nfctools.ConditionBluetoothActivity;
import com.zendeno.nfctools.BrightnessModeCondActivity;
import com.zendeno.nfctools.CarModeCondActivity;
import com.zendeno.nfctools.CellLevelCondActivity;
import com.zendeno.nfctools.ConditionGpsActivity;
import com.zendeno.nfctools.ConditionHapticFeedbackActivity;
import com.zendeno.nfctools.ConditionHotspotWifiActivity;
import com.zendeno.nfctools.InternetAvailabilityActivity;
import com.zendeno.nfctools.PluggedInActivity;
import com.zendeno.nfctools.MobileDataCondActivity;
import com.zendeno.nfctools.MusicCondActivity;
import com.zendeno.nfctools.NfcCondActivity;
import com.zendeno.nfctools.NetworkAvailabilityCondActivity;
import com.zendeno.nfctools.NetworkTypeCondActivity;
import com.zendeno.nfctools.NotificationLightCondActivity;
import com.zendeno.nfctools.PhoneCallStateConditionActivity;
import com.zendeno.nfctools.RootConditionActivity;
import com.zendeno.nfctools.ScanNumberConditionActivity;
import com.zendeno.nfctools.SoundProfileConditionActivity;
import com.zendeno.nfctools.SyncConditionActivity;
import com.zendeno.nfctools.WifiLevelConditionActivity;
import com.zendeno.nfctools.WifiConditionActivity;
import com.zendeno.nfctools.WiredHeadsetConditionActivity;
import com.zendeno.nfctools.ZenModeTaskActivity;
import com.zendeno.nfctools.AdvancedSettingActivity;
import com.zendeno.nfctools.FileToTtsTaskActivity;
import com.zendeno.nfctools.FileUnzipTaskActivity;
import com.zendeno.nfctools.FolderZipTaskActivity;
import com.zendeno.nfctools.HttpGetTaskActivity;
import com.zendeno.nfctools.HapticFeedbackActivity;
import com.zendeno.nfctools.HttpRestEditActivity;
import com.zendeno.nfctools.MultipleInputActivity;
import com.zendeno.nfctools.PingTaskActivity;
import com.zendeno.nfctools.TaskPlaySoundActivity;
import com.zendeno.nfctools.TaskPrintImageActivity;
import com.zendeno.nfctools.TaskSecretCodeActivity;
import com.zendeno.nfctools.TaskSendUdpActivity;
import com.zendeno.nfctools.SpeakTimeActivity;
import com.zendeno.nfctools.StartMicRecActivity;
import com.zendeno.nfctools.SyncStateActivity;
import com.zendeno.nfctools.TimestampingActivity;
import com.zendeno.nfctools.TimezoneActivity;
import com.zendeno.nfctools.TimestampToFileActivity;
import com.zendeno.nfctools.WolActivity;
import com.zendeno.nfctools.CallLogTaskActivity;
import com.zendeno.nfctools.ClipboardTaskActivity;
import com.zendeno.nfctools.AirplaneCondTaskActivity;
import com.zendeno.nfctools.AppRunningConditionActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Catalogue des tâches
 */

public class TaskCatalog {

    /**
     * Keyed by TaskType, and every other member reads this map. HashMap iteration order is
     * unspecified, which is why getAllItems sorts its result by title instead of relying on
     * registration order. Calling put with a key already present replaces the earlier descriptor
     * without any warning, so a second registration for the same TaskType would silently win over
     * the first. A TaskType with no entry here is unknown to every method below. The map is
     * neither final nor synchronized. The shown code writes it only from the static initializer,
     * which class initialization runs to completion before any static method of this class
     * executes.
     */
    private static HashMap<TaskType,TaskDescriptor> descriptors = new HashMap<TaskType, TaskDescriptor>();

    static {

        // Registration happens in this static block, the first time the class is initialized. Each
        // call passes, in order, the icon drawable id, the title string id, the description string
        // id, the editing activity class or null, and the pro-only flag. Registration order has no
        // visible effect, because getAllItems sorts by title. This first entry is not pro-only and
        // has an editor, so getActivityClass returns TaskWifiStateActivity whatever AppConfig
        // reports, and its picker row always carries the item_next arrow.
        descriptors.put(
                TaskType.TASK_WIFI_STATE,
                new TaskDescriptor(
                        R.drawable.task_wifi,
                        R.string.task_wifi_state,
                        R.string.task_wifi_state_description,
                        TaskWifiStateActivity.class,
                        false
                )
        );

        // Hotspot task entry. It is free and separate from TASK_COND_IS_HOTSPOT_WIFI further down,
        // which has its own drawable, its own strings and a pro-only condition activity.
        descriptors.put(
                TaskType.TASK_HOTSPOT_STATE,
                new TaskDescriptor(
                        R.drawable.task_hotspot,
                        R.string.task_wifi_hotspot,
                        R.string.task_wifi_hotspot_description,
                        TaskHotspotStateActivity.class,
                        false
                )
        );

        // TASK_WIFI_NETWORK is the only key of this Wi-Fi network family that getAllItems lists.
        // The three variant keys that follow copy its icon, title, description, activity and pro
        // flag exactly.
        descriptors.put(
                TaskType.TASK_WIFI_NETWORK,
                new TaskDescriptor(
                        R.drawable.task_wifi_network,
                        R.string.task_wifi_network,
                        R.string.task_wifi_network_description,
                        TaskWifiNetworkActivity.class,
                        false
                )
        );

        // OPEN variant. It still resolves through createItem, getTitle, getIconRes and
        // getActivityClass to the same values as TASK_WIFI_NETWORK. getAllItems skips it by key,
        // so the picker does not show a second row titled task_wifi_network.
        descriptors.put(
                TaskType.TASK_WIFI_NETWORK_OPEN,
                new TaskDescriptor(
                        R.drawable.task_wifi_network,
                        R.string.task_wifi_network,
                        R.string.task_wifi_network_description,
                        TaskWifiNetworkActivity.class,
                        false
                )
        );

        // WEP variant with identical descriptor values. getTitle therefore returns the same text
        // for TASK_WIFI_NETWORK_WEP as for TASK_WIFI_NETWORK. On a ListItem built from either key,
        // only the TaskType id stored in the flags tells them apart.
        descriptors.put(
                TaskType.TASK_WIFI_NETWORK_WEP,
                new TaskDescriptor(
                        R.drawable.task_wifi_network,
                        R.string.task_wifi_network,
                        R.string.task_wifi_network_description,
                        TaskWifiNetworkActivity.class,
                        false
                )
        );

        // WPA variant, the third of the keys excluded by name in getAllItems. Another key
        // registered with these same resources would need the same exclusion there, or the picker
        // would show two rows that look identical.
        descriptors.put(
                TaskType.TASK_WIFI_NETWORK_WPA,
                new TaskDescriptor(
                        R.drawable.task_wifi_network,
                        R.string.task_wifi_network,
                        R.string.task_wifi_network_description,
                        TaskWifiNetworkActivity.class,
                        false
                )
        );

        // Forget-network entry. Unlike the variants above, it has its own drawable, strings and
        // activity. It is free, so it lists with the item_next arrow.
        descriptors.put(
                TaskType.TASK_WIFI_FORGOT_NETWORK,
                new TaskDescriptor(
                        R.drawable.task_forgot_wifi,
                        R.string.task_forgot_wifi,
                        R.string.task_forgot_wifi_description,
                        TaskForgotWifiActivity.class,
                        false
                )
        );

        // First pro-only entry in the table. With pro off, getActivityClass returns
        // ProEditionActivity instead of WolActivity, and getAllItems puts item_pro on the row
        // instead of item_next. With pro on, both return the normal values.
        descriptors.put(
                TaskType.TASK_NETWORK_WOL,
                new TaskDescriptor(
                        R.drawable.task_wol,
                        R.string.task_wol,
                        R.string.task_wol_description,
                        WolActivity.class,
                        true
                )
        );

        // Pro-only ping entry. getActivityClass returns PingTaskActivity only while AppConfig
        // reports pro enabled.
        descriptors.put(
                TaskType.TASK_NETWORK_PING,
                new TaskDescriptor(
                        R.drawable.task_ping,
                        R.string.task_ping,
                        R.string.task_ping_description,
                        PingTaskActivity.class,
                        true
                )
        );

        // Pro-only HTTP GET task. TASK_COND_HTTP_GET and TASK_NETWORK_HTTP_GET_TO_VAR, registered
        // further down, are separate keys with their own activities and strings, so changing this
        // descriptor does not affect them.
        descriptors.put(
                TaskType.TASK_NETWORK_HTTP_GET,
                new TaskDescriptor(
                        R.drawable.task_http_get,
                        R.string.task_http_get,
                        R.string.task_http_get_description,
                        HttpGetTaskActivity.class,
                        true
                )
        );

        // Pro-only network entry. Its editor class is handed out by getActivityClass only when pro
        // is enabled.
        descriptors.put(
                TaskType.TASK_OPENVPN,
                new TaskDescriptor(
                        R.drawable.task_openvpn,
                        R.string.task_openvpn,
                        R.string.task_openvpn_description,
                        OpenVpnTaskActivity.class,
                        true
                )
        );

        // The five Bluetooth task entries start here and all are free (proOnly false), each with a
        // non-null editor. Each therefore always lists with item_next, and getActivityClass never
        // redirects them.
        descriptors.put(
                TaskType.TASK_BLUETOOTH_STATE,
                new TaskDescriptor(
                        R.drawable.task_bluetooth,
                        R.string.task_bluetooth_state,
                        R.string.task_bluetooth_state_description,
                        TaskBluetoothStateActivity.class,
                        false
                )
        );

        // Connect and disconnect (below) are two separate descriptors with different drawables,
        // strings and activities, not one shared descriptor.
        descriptors.put(
                TaskType.TASK_BLUETOOTH_DEVICE_CONNECT,
                new TaskDescriptor(
                        R.drawable.task_bluetooth_device_connect,
                        R.string.task_bluetooth_device_connect,
                        R.string.task_bluetooth_device_connect_description,
                        TaskBluetoothDeviceConnectActivity.class,
                        false
                )
        );

        // Discoverable entry. It is free and its activity is non-null, so createDefaultItem and
        // getAllItems both give it the arrow.
        descriptors.put(
                TaskType.TASK_BLUETOOTH_DISCOVERABLE,
                new TaskDescriptor(
                        R.drawable.task_bluetooth_discoverable,
                        R.string.task_bluetooth_discoverable,
                        R.string.task_bluetooth_discoverable_description,
                        TaskBluetoothDiscoverableActivity.class,
                        false
                )
        );

        // Unpair entry. Its drawable and strings are named task_remove_bluetooth rather than after
        // the TaskType key, so a search by key name will not find these resources.
        descriptors.put(
                TaskType.TASK_BLUETOOTH_DEVICE_UNPAIR,
                new TaskDescriptor(
                        R.drawable.task_remove_bluetooth,
                        R.string.task_remove_bluetooth,
                        R.string.task_remove_bluetooth_description,
                        TaskBluetoothDeviceUnpairActivity.class,
                        false
                )
        );

        // Disconnect entry, the counterpart of the connect entry above, with its own activity
        // class.
        descriptors.put(
                TaskType.TASK_BLUETOOTH_DEVICE_DISCONNECT,
                new TaskDescriptor(
                        R.drawable.task_bluetooth_device_disconnect,
                        R.string.task_bluetooth_device_disconnect,
                        R.string.task_bluetooth_device_disconnect_description,
                        TaskBluetoothDeviceDisconnectActivity.class,
                        false
                )
        );

        // Mobile data task entry, which is free. The matching condition, TASK_COND_IS_MOBILE_DATA,
        // is pro-only and uses MobileDataCondActivity, so the two keys are locked differently.
        descriptors.put(
                TaskType.TASK_MOBILE_DATA_STATE,
                new TaskDescriptor(
                        R.drawable.task_mobile_data,
                        R.string.task_mobile_data_state,
                        R.string.task_mobile_data_state_description,
                        TaskMobileDataStateActivity.class,
                        false
                )
        );

        // Pro-only call-log entry. The key reads MOBILE_CALL_LOG while the resources read calllog
        // and call_log.
        descriptors.put(
                TaskType.TASK_MOBILE_CALL_LOG,
                new TaskDescriptor(
                        R.drawable.task_calllog,
                        R.string.task_call_log,
                        R.string.task_call_log_description,
                        CallLogTaskActivity.class,
                        true
                )
        );

        // First entry with a null activity class. getActivityClass returns null for it. Because
        // the entry is not pro-only, getAllItems passes 0 as the right icon and the row shows no
        // arrow at all.
        descriptors.put(
                TaskType.TASK_END_CALL,
                new TaskDescriptor(
                        R.drawable.task_end_call,
                        R.string.task_end_call,
                        R.string.task_end_call_description,
                        null,
                        false
                )
        );

        // The alarm set, alarm-in and timer entries, this one and the next two, are all free. Each
        // has its own editor, so each lists with item_next.
        descriptors.put(
                TaskType.TASK_ALARM_SET,
                new TaskDescriptor(
                        R.drawable.task_alarm,
                        R.string.task_alarm_set,
                        R.string.task_alarm_set_description,
                        TaskAlarmSetActivity.class,
                        false
                )
        );

        // Alarm-in entry. It uses its own drawable, task_alarm_in, rather than sharing the
        // alarm-set icon.
        descriptors.put(
                TaskType.TASK_ALARM_IN,
                new TaskDescriptor(
                        R.drawable.task_alarm_in,
                        R.string.task_alarm_in,
                        R.string.task_alarm_in_description,
                        TaskAlarmInActivity.class,
                        false
                )
        );

        // Timer entry. It is free with a non-null editor, so getAllItems gives it the same arrow
        // as createDefaultItem would.
        descriptors.put(
                TaskType.TASK_TIMER_SET,
                new TaskDescriptor(
                        R.drawable.task_timer,
                        R.string.task_timer_set,
                        R.string.task_timer_set_description,
                        TaskTimerSetActivity.class,
                        false
                )
        );

        // Sound mode entry. It is separate from the seven numbered sound-level entries that follow
        // and is free.
        descriptors.put(
                TaskType.TASK_SOUND_MODE,
                new TaskDescriptor(
                        R.drawable.task_sound,
                        R.string.task_sound_mode,
                        R.string.task_sound_mode_description,
                        TaskSoundModeActivity.class,
                        false
                )
        );

        // Sound levels 1 to 7 follow one pattern: the key TASK_SOUND_LEVEL_n, a drawable spelled
        // with the English word for n, strings ending in the digit n, the activity
        // TaskSoundLevelnActivity, and proOnly false. Adding or renaming a level means keeping all
        // four parts in step.
        descriptors.put(
                TaskType.TASK_SOUND_LEVEL_1,
                new TaskDescriptor(
                        R.drawable.task_sound_level_one,
                        R.string.task_sound_level_1,
                        R.string.task_sound_level_1_description,
                        TaskSoundLevel1Activity.class,
                        false
                )
        );

        // Level 2 pairs the drawable task_sound_level_two with the strings task_sound_level_2. The
        // two spellings differ on purpose in this naming scheme.
        descriptors.put(
                TaskType.TASK_SOUND_LEVEL_2,
                new TaskDescriptor(
                        R.drawable.task_sound_level_two,
                        R.string.task_sound_level_2,
                        R.string.task_sound_level_2_description,
                        TaskSoundLevel2Activity.class,
                        false
                )
        );

        // Level 3. Its condition counterpart, TASK_COND_IS_SOUND_LEVEL_3, is pro-only, while this
        // task is free.
        descriptors.put(
                TaskType.TASK_SOUND_LEVEL_3,
                new TaskDescriptor(
                        R.drawable.task_sound_level_three,
                        R.string.task_sound_level_3,
                        R.string.task_sound_level_3_description,
                        TaskSoundLevel3Activity.class,
                        false
                )
        );

        // Level 4, following the same pattern; its editor is TaskSoundLevel4Activity.
        descriptors.put(
                TaskType.TASK_SOUND_LEVEL_4,
                new TaskDescriptor(
                        R.drawable.task_sound_level_four,
                        R.string.task_sound_level_4,
                        R.string.task_sound_level_4_description,
                        TaskSoundLevel4Activity.class,
                        false
                )
        );

        // Level 5. Free, like every numbered sound-level task.
        descriptors.put(
                TaskType.TASK_SOUND_LEVEL_5,
                new TaskDescriptor(
                        R.drawable.task_sound_level_five,
                        R.string.task_sound_level_5,
                        R.string.task_sound_level_5_description,
                        TaskSoundLevel5Activity.class,
                        false
                )
        );

        // Level 6; the drawable is spelled task_sound_level_six.
        descriptors.put(
                TaskType.TASK_SOUND_LEVEL_6,
                new TaskDescriptor(
                        R.drawable.task_sound_level_six,
                        R.string.task_sound_level_6,
                        R.string.task_sound_level_6_description,
                        TaskSoundLevel6Activity.class,
                        false
                )
        );

        // Level 7 is the last numbered sound-level task registered in the table.
        descriptors.put(
                TaskType.TASK_SOUND_LEVEL_7,
                new TaskDescriptor(
                        R.drawable.task_sound_level_seven,
                        R.string.task_sound_level_7,
                        R.string.task_sound_level_7_description,
                        TaskSoundLevel7Activity.class,
                        false
                )
        );

        // Pro-only play-file entry. Without pro, the row shows item_pro and the editor lookup
        // returns ProEditionActivity.
        descriptors.put(
                TaskType.TASK_SOUND_PLAY_FILE,
                new TaskDescriptor(
                        R.drawable.task_play_sound,
                        R.string.task_play_sound,
                        R.string.task_play_sound_description,
                        TaskPlaySoundActivity.class,
                        true
                )
        );

        // Pro-only beep entry. It is edited by BeepTaskActivity once pro is enabled.
        descriptors.put(
                TaskType.TASK_SOUND_BEEP,
                new TaskDescriptor(
                        R.drawable.task_beep,
                        R.string.task_beep,
                        R.string.task_beep_description,
                        BeepTaskActivity.class,
                        true
                )
        );

        // Ringtones 1 to 3 follow the same numbered pattern as the sound levels: the drawable uses
        // the word, the strings use the digit. All three are free.
        descriptors.put(
                TaskType.TASK_SOUND_RINGTONE1,
                new TaskDescriptor(
                        R.drawable.task_ringtone_one,
                        R.string.task_ringtone_1,
                        R.string.task_ringtone_1_description,
                        TaskRingtone1Activity.class,
                        false
                )
        );

        // Ringtone 2, with drawable task_ringtone_two and strings task_ringtone_2.
        descriptors.put(
                TaskType.TASK_SOUND_RINGTONE2,
                new TaskDescriptor(
                        R.drawable.task_ringtone_two,
                        R.string.task_ringtone_2,
                        R.string.task_ringtone_2_description,
                        TaskRingtone2Activity.class,
                        false
                )
        );

        // Ringtone 3, the last of the numbered ringtone entries.
        descriptors.put(
                TaskType.TASK_SOUND_RINGTONE3,
                new TaskDescriptor(
                        R.drawable.task_ringtone_three,
                        R.string.task_ringtone_3,
                        R.string.task_ringtone_3_description,
                        TaskRingtone3Activity.class,
                        false
                )
        );

        // Pro-only media control entry, edited by TaskMediaControlActivity.
        descriptors.put(
                TaskType.TASK_SOUND_MEDIA_CONTROL,
                new TaskDescriptor(
                        R.drawable.task_mediacontrol,
                        R.string.task_sound_media_control,
                        R.string.task_sound_media_control_description,
                        TaskMediaControlActivity.class,
                        true
                )
        );

        // A separate pro-only media control key. It maps to MediaControlActivity, a different
        // class from the TaskMediaControlActivity of the entry above despite the similar name. The
        // two keys open different editors.
        descriptors.put(
                TaskType.TASK_SOUND_MEDIA_CONTROL_GG_MUSIC,
                new TaskDescriptor(
                        R.drawable.task_google_music,
                        R.string.task_sound_media_control_gg_music,
                        R.string.task_sound_media_control_gg_music_description,
                        MediaControlActivity.class,
                        true
                )
        );


        // Screen group. The brightness and brightness-mode entries are free, and each has its own
        // editor.
        descriptors.put(
                TaskType.TASK_SCREEN_BRIGHTNESS,
                new TaskDescriptor(
                        R.drawable.task_brightness,
                        R.string.task_brightness,
                        R.string.task_brightness_description,
                        TaskBrightnessActivity.class,
                        false
                )
        );

        // Brightness mode entry. The pro-only condition TASK_COND_IS_BRIGHTNESS_MODE is a separate
        // key with BrightnessModeCondActivity.
        descriptors.put(
                TaskType.TASK_SCREEN_BRIGHTNESS_MODE,
                new TaskDescriptor(
                        R.drawable.task_brightness_mode,
                        R.string.task_brightness_mode,
                        R.string.task_brightness_mode_description,
                        TaskBrightnessModeActivity.class,
                        false
                )
        );

        // Auto-rotate task entry, which is free. The matching pro-only condition uses
        // TaskCondAutoRotateActivity, which carries a Task prefix even though it belongs to a
        // condition key.
        descriptors.put(
                TaskType.TASK_SCREEN_AUTO_ROTATE,
                new TaskDescriptor(
                        R.drawable.task_auto_rotate,
                        R.string.task_auto_rotate,
                        R.string.task_auto_rotate_description,
                        TaskAutoRotateActivity.class,
                        false
                )
        );

        // Notification light task, free. Its condition counterpart,
        // TASK_COND_IS_NOTIFICATION_LIGHT, is pro-only.
        descriptors.put(
                TaskType.TASK_SCREEN_NOTIFICATION_LIGHT,
                new TaskDescriptor(
                        R.drawable.task_notification_light,
                        R.string.task_notification_light,
                        R.string.task_notification_light_description,
                        TaskNotificationLightStateActivity.class,
                        false
                )
        );

        // Display sleep entry. The key and strings say display_sleep, while the drawable and the
        // activity say timeout.
        descriptors.put(
                TaskType.TASK_SCREEN_DISPLAY_SLEEP,
                new TaskDescriptor(
                        R.drawable.task_display_timeout,
                        R.string.task_screen_display_sleep,
                        R.string.task_screen_display_sleep_description,
                        TaskDisplayTimeOutActivity.class,
                        false
                )
        );

        // Pro-only wallpaper entry, edited by ChangeWallpaperTaskActivity when pro is on.
        descriptors.put(
                TaskType.TASK_SCREEN_CHANGE_WALLPAPER,
                new TaskDescriptor(
                        R.drawable.task_change_wallpaper,
                        R.string.task_change_wallpaper,
                        R.string.task_change_wallpaper_description,
                        ChangeWallpaperTaskActivity.class,
                        true
                )
        );

        // Pro-only show-image entry.
        descriptors.put(
                TaskType.TASK_SCREEN_SHOW_IMAGE,
                new TaskDescriptor(
                        R.drawable.task_show_image,
                        R.string.task_show_image,
                        R.string.task_show_image_description,
                        ShowImageTaskActivity.class,
                        true
                )
        );

        // Car mode task, which is free. The condition TASK_COND_IS_CAR_MODE is pro-only.
        descriptors.put(
                TaskType.TASK_CONFIG_CAR_MODE,
                new TaskDescriptor(
                        R.drawable.task_car_mode,
                        R.string.task_car_mode,
                        R.string.task_car_mode_description,
                        TaskCarModeActivity.class,
                        false
                )
        );

        // Open-settings entry. It maps to ChooseTaskSettingsActivity, a ChooseTask class, rather
        // than a TaskXxxActivity editor. getActivityClass returns it like any other class.
        descriptors.put(
                TaskType.TASK_CONFIG_OPEN_SETTINGS,
                new TaskDescriptor(
                        R.drawable.task_open_settings,
                        R.string.task_open_settings,
                        R.string.task_open_settings_description,
                        ChooseTaskSettingsActivity.class,
                        false
                )
        );

        // Pro-only sync-state entry, edited by SyncStateActivity.
        descriptors.put(
                TaskType.TASK_CONFIG_SYNC_STATE,
                new TaskDescriptor(
                        R.drawable.task_sync,
                        R.string.task_sync_state,
                        R.string.task_sync_state_description,
                        SyncStateActivity.class,
                        true
                )
        );

        // Null activity and free. The row lists without a right icon, and getActivityClass returns
        // null even though the key is registered.
        descriptors.put(
                TaskType.TASK_CONFIG_INPUT_METHOD,
                new TaskDescriptor(
                        R.drawable.task_input_method,
                        R.string.task_input_method,
                        R.string.task_input_method_description,
                        null,
                        false
                )
        );

        // Pro-only haptic feedback entry. The condition TASK_COND_IS_HAPTIC_FEEDBACK is also
        // pro-only but uses ConditionHapticFeedbackActivity.
        descriptors.put(
                TaskType.TASK_CONFIG_HAPTIC_FEEDBACK,
                new TaskDescriptor(
                        R.drawable.task_haptic_feedback,
                        R.string.task_haptic_feedback,
                        R.string.task_haptic_feedback_description,
                        HapticFeedbackActivity.class,
                        true
                )
        );

        // Like the open-settings entry, this key maps to a ChooseTask class rather than a
        // TaskXxxActivity editor. It is free.
        descriptors.put(
                TaskType.TASK_CONFIG_SAMSUNG,
                new TaskDescriptor(
                        R.drawable.task_samsung,
                        R.string.task_samsung,
                        R.string.task_samsung_description,
                        ChooseTaskSamsungActivity.class,
                        false
                )
        );

        // This entry and the next five (power saving, blocking, multi-window, toolbox, air view)
        // are all free, and each has a non-null editor. Each therefore always lists with
        // item_next.
        descriptors.put(
                TaskType.TASK_CONFIG_DRIVING_MODE,
                new TaskDescriptor(
                        R.drawable.task_driving_mode,
                        R.string.task_driving_mode,
                        R.string.task_driving_mode_description,
                        TaskDrivingModeActivity.class,
                        false
                )
        );

        // Power saving mode entry. TASK_BATTERY_SAVER, further down, is a different key with its
        // own drawable and activity.
        descriptors.put(
                TaskType.TASK_CONFIG_POWER_SAVING_MODE,
                new TaskDescriptor(
                        R.drawable.task_power_saving,
                        R.string.task_power_saving_mode,
                        R.string.task_power_saving_mode_description,
                        TaskPowerSavingModeActivity.class,
                        false
                )
        );

        // Blocking mode entry, edited by TaskBlockingModeActivity.
        descriptors.put(
                TaskType.TASK_CONFIG_BLOCKING_MODE,
                new TaskDescriptor(
                        R.drawable.task_blocking_mode,
                        R.string.task_blocking_mode,
                        R.string.task_blocking_mode_description,
                        TaskBlockingModeActivity.class,
                        false
                )
        );

        // Multi-window entry. The strings are task_multi_window while the drawable is
        // task_multiwindow.
        descriptors.put(
                TaskType.TASK_CONFIG_MULTI_WINDOW,
                new TaskDescriptor(
                        R.drawable.task_multiwindow,
                        R.string.task_multi_window,
                        R.string.task_multi_window_description,
                        TaskMultiWindowActivity.class,
                        false
                )
        );

        // Toolbox entry, free.
        descriptors.put(
                TaskType.TASK_CONFIG_TOOLBOX,
                new TaskDescriptor(
                        R.drawable.task_toolbox,
                        R.string.task_toolbox,
                        R.string.task_toolbox_description,
                        TaskToolboxActivity.class,
                        false
                )
        );

        // Air view entry. The key says AIR_VIEW while the resources say airview.
        descriptors.put(
                TaskType.TASK_CONFIG_AIR_VIEW,
                new TaskDescriptor(
                        R.drawable.task_airview,
                        R.string.task_airview,
                        R.string.task_airview_description,
                        TaskAirViewActivity.class,
                        false
                )
        );

        // This entry and the next both have a null activity class and are free. Both rows
        // therefore appear without a right icon, and getActivityClass returns null for both.
        descriptors.put(
                TaskType.TASK_CONFIG_SVOICE,
                new TaskDescriptor(
                        R.drawable.task_svoice,
                        R.string.task_svoice,
                        R.string.task_svoice_description,
                        null,
                        false
                )
        );

        // Second of the pair of null-activity free entries.
        descriptors.put(
                TaskType.TASK_CONFIG_SPLANNER,
                new TaskDescriptor(
                        R.drawable.task_splanner,
                        R.string.task_splanner,
                        R.string.task_splanner_description,
                        null,
                        false
                )
        );

        // Pro-only timezone entry, edited by TimezoneActivity.
        descriptors.put(
                TaskType.TASK_CONFIG_TIMEZONE,
                new TaskDescriptor(
                        R.drawable.task_timezone,
                        R.string.task_timezone,
                        R.string.task_timezone_description,
                        TimezoneActivity.class,
                        true
                )
        );

        // Launch-app entry. It reuses the nfc_type_app drawable instead of a task_ drawable, and
        // getIconRes returns that id.
        descriptors.put(
                TaskType.TASK_LAUNCH_APP,
                new TaskDescriptor(
                        R.drawable.nfc_type_app,
                        R.string.task_launch_app,
                        R.string.task_launch_app_description,
                        TaskApplicationActivity.class,
                        false
                )
        );

        // Launch-URL entry. It reuses nfc_type_uri_custom; the key says URL while the strings say
        // uri.
        descriptors.put(
                TaskType.TASK_LAUNCH_URL,
                new TaskDescriptor(
                        R.drawable.nfc_type_uri_custom,
                        R.string.task_launch_uri,
                        R.string.task_launch_uri_description,
                        TaskURLURIActivity.class,
                        false
                )
        );

        // Run-tool entry, free.
        descriptors.put(
                TaskType.TASK_RUN_TOOL,
                new TaskDescriptor(
                        R.drawable.task_runtool,
                        R.string.task_run_tool,
                        R.string.task_run_tool_description,
                        TaskRunToolActivity.class,
                        false
                )
        );

        // Free entry with its own editor class.
        descriptors.put(
                TaskType.TASK_RUN_TASKER,
                new TaskDescriptor(
                        R.drawable.task_tasker,
                        R.string.task_run_tasker,
                        R.string.task_run_tasker_description,
                        TaskTaskerActivity.class,
                        false
                )
        );

        // Speak entry, free and edited by TaskTTSActivity. It is separate from the pro-only
        // TASK_MISC_FILE2TTS.
        descriptors.put(
                TaskType.TASK_SPEAK_TTS,
                new TaskDescriptor(
                        R.drawable.task_tts,
                        R.string.task_tts,
                        R.string.task_tts_description,
                        TaskTTSActivity.class,
                        false
                )
        );

        // Pro-only dialog entry.
        descriptors.put(
                TaskType.TASK_DIALOG,
                new TaskDescriptor(
                        R.drawable.task_dialog,
                        R.string.task_dialog,
                        R.string.task_dialog_description,
                        DialogTaskActivity.class,
                        true
                )
        );

        // Pro-only roll-dice entry, edited by RollDiceTaskActivity when pro is on.
        descriptors.put(
                TaskType.TASK_ROLL_DICE,
                new TaskDescriptor(
                        R.drawable.task_roll_dice,
                        R.string.task_roll_dice,
                        R.string.task_roll_dice_description,
                        RollDiceTaskActivity.class,
                        true
                )
        );

        // Null activity, but pro-only. With pro off, getActivityClass returns ProEditionActivity
        // and getAllItems shows item_pro. With pro on, getActivityClass returns null and the row
        // has no right icon. This happens because getAllItems sets 0 for the null class first and
        // only the pro check can override it.
        descriptors.put(
                TaskType.TASK_MISC_OK_GOOGLE,
                new TaskDescriptor(
                        R.drawable.task_ok_google,
                        R.string.task_ok_google,
                        R.string.task_ok_google_description,
                        null,
                        true
                )
        );

        // Pro-only notification alert entry.
        descriptors.put(
                TaskType.TASK_MISC_NOTIFICATION_ALERT,
                new TaskDescriptor(
                        R.drawable.task_notification_alert,
                        R.string.task_notification_alert,
                        R.string.task_notification_alert_description,
                        TaskNotificationAlertActivity.class,
                        true
                )
        );

        // Dial, mail, SMS, geo and address (this entry and the next four) reuse nfc_type_*
        // drawables and are all free.
        descriptors.put(
                TaskType.TASK_MISC_DIAL,
                new TaskDescriptor(
                        R.drawable.nfc_type_tel,
                        R.string.task_dial,
                        R.string.task_dial_description,
                        TaskTelActivity.class,
                        false
                )
        );

        // Mail entry, using drawable nfc_type_mail.
        descriptors.put(
                TaskType.TASK_MISC_MAIL,
                new TaskDescriptor(
                        R.drawable.nfc_type_mail,
                        R.string.task_mail,
                        R.string.task_mail_description,
                        TaskMailActivity.class,
                        false
                )
        );

        // SMS entry. TASK_MISC_SEND_SMS below is a different key with its own drawable and
        // activity.
        descriptors.put(
                TaskType.TASK_MISC_SMS,
                new TaskDescriptor(
                        R.drawable.nfc_type_sms,
                        R.string.task_sms,
                        R.string.task_sms_description,
                        TaskSMSActivity.class,
                        false
                )
        );

        // Geo entry, edited by TaskGeocodeActivity.
        descriptors.put(
                TaskType.TASK_MISC_GEO,
                new TaskDescriptor(
                        R.drawable.nfc_type_geo,
                        R.string.task_geo,
                        R.string.task_geo_description,
                        TaskGeocodeActivity.class,
                        false
                )
        );

        // Address entry, the last of the nfc_type_* drawable group.
        descriptors.put(
                TaskType.TASK_MISC_ADDRESS,
                new TaskDescriptor(
                        R.drawable.nfc_type_address,
                        R.string.task_address,
                        R.string.task_address_description,
                        TaskAddressActivity.class,
                        false
                )
        );

        // The key says EVENT while the strings say suggest_event. TASK_MISC_INSERT_EVENT below is
        // a different, pro-only key with its own activity.
        descriptors.put(
                TaskType.TASK_MISC_EVENT,
                new TaskDescriptor(
                        R.drawable.task_event,
                        R.string.task_suggest_event,
                        R.string.task_suggest_event_description,
                        TaskEventActivity.class,
                        false
                )
        );

        // Pro-only insert-event entry.
        descriptors.put(
                TaskType.TASK_MISC_INSERT_EVENT,
                new TaskDescriptor(
                        R.drawable.task_insert_event,
                        R.string.task_insert_event,
                        R.string.task_insert_event_description,
                        InsertEventTaskActivity.class,
                        true
                )
        );

        // Pro-only timestamping entry. TASK_MISC_TIMESTAMPING_TO_FILE, further down, is a separate
        // key with TimestampToFileActivity.
        descriptors.put(
                TaskType.TASK_MISC_TIMESTAMPING,
                new TaskDescriptor(
                        R.drawable.task_timestamping,
                        R.string.task_timestamping,
                        R.string.task_timestamping_description,
                        TimestampingActivity.class,
                        true
                )
        );

        // Pro-only speak-time entry.
        descriptors.put(
                TaskType.TASK_MISC_SPEAK_TIME,
                new TaskDescriptor(
                        R.drawable.task_speak_time,
                        R.string.task_speak_time,
                        R.string.task_speak_time_description,
                        SpeakTimeActivity.class,
                        true
                )
        );

        // The key says COPYINTO_CLIPBOARD while the resources are task_clipboard. It is pro-only.
        // The condition TASK_COND_CLIPBOARD is a different pro-only key.
        descriptors.put(
                TaskType.TASK_MISC_COPYINTO_CLIPBOARD,
                new TaskDescriptor(
                        R.drawable.task_clipboard,
                        R.string.task_clipboard,
                        R.string.task_clipboard_description,
                        ClipboardTaskActivity.class,
                        true
                )
        );

        // Sleep timer entry, free.
        descriptors.put(
                TaskType.TASK_MISC_SLEEP_TIMER,
                new TaskDescriptor(
                        R.drawable.task_sleep_timer,
                        R.string.task_sleep_timer,
                        R.string.task_sleep_timer_description,
                        TaskSleepTimerActivity.class,
                        false
                )
        );

        // Go-home entry: null activity and free. It lists without an arrow, and getActivityClass
        // returns null.
        descriptors.put(
                TaskType.TASK_MISC_GO_HOME,
                new TaskDescriptor(
                        R.drawable.task_go_home,
                        R.string.task_go_home,
                        R.string.task_go_home_description,
                        null,
                        false
                )
        );

        // Pro-only vibrate entry.
        descriptors.put(
                TaskType.TASK_MISC_VIBRATE,
                new TaskDescriptor(
                        R.drawable.task_vibrate,
                        R.string.task_vibrate,
                        R.string.task_vibrate_description,
                        VibrateTaskActivity.class,
                        true
                )
        );

        // The strings are named expand_hide_notifications while the key says EXPAND_NOTIFICATIONS.
        // The entry is free.
        descriptors.put(
                TaskType.TASK_MISC_EXPAND_NOTIFICATIONS,
                new TaskDescriptor(
                        R.drawable.task_expand_notifications,
                        R.string.task_expand_hide_notifications,
                        R.string.task_expand_hide_notifications_description,
                        TaskExpandNotificationsActivity.class,
                        false
                )
        );

        // Pro-only Morse code entry.
        descriptors.put(
                TaskType.TASK_MISC_MORSE_CODE,
                new TaskDescriptor(
                        R.drawable.task_morse_code,
                        R.string.task_morse_code,
                        R.string.task_morse_code_description,
                        MorseCodeTaskActivity.class,
                        true
                )
        );

        // Uninstall-app entry, free.
        descriptors.put(
                TaskType.TASK_MISC_UNINSTALL_APP,
                new TaskDescriptor(
                        R.drawable.task_uninstall_app,
                        R.string.task_uninstall_app,
                        R.string.task_uninstall_app_description,
                        TaskUninstallAppActivity.class,
                        false
                )
        );

        // Kill-app entry. It shares the task_kill_app title and description strings with the root
        // variant below; only the drawable and the activity differ.
        descriptors.put(
                TaskType.TASK_MISC_KILL_APP,
                new TaskDescriptor(
                        R.drawable.task_kill_app,
                        R.string.task_kill_app,
                        R.string.task_kill_app_description,
                        TaskKillAppActivity.class,
                        false
                )
        );

        // Root variant of kill-app. Because its title is the same string, getAllItems lists two
        // rows with equal titles. The stable sort leaves them in HashMap iteration order, so only
        // the icon and the TaskType id in the flags distinguish them.
        descriptors.put(
                TaskType.TASK_MISC_KILL_APP_ROOT,
                new TaskDescriptor(
                        R.drawable.task_kill_app_root,
                        R.string.task_kill_app,
                        R.string.task_kill_app_description,
                        TaskKillAppRootActivity.class,
                        false
                )
        );

        // Phone-call entry, free. The condition TASK_COND_IS_PHONE_CALL_STATE is pro-only.
        descriptors.put(
                TaskType.TASK_MISC_PHONE_CALL,
                new TaskDescriptor(
                        R.drawable.task_phone_call,
                        R.string.task_phone_call,
                        R.string.task_phone_call_description,
                        TaskPhoneCallActivity.class,
                        false
                )
        );

        // Send-SMS entry, free. It is separate from TASK_MISC_SMS above, which uses an nfc_type_*
        // drawable.
        descriptors.put(
                TaskType.TASK_MISC_SEND_SMS,
                new TaskDescriptor(
                        R.drawable.task_send_sms,
                        R.string.task_send_sms,
                        R.string.task_send_sms_description,
                        TaskSendSMSActivity.class,
                        false
                )
        );

        // Open-file entry, free.
        descriptors.put(
                TaskType.TASK_MISC_OPEN_FILE,
                new TaskDescriptor(
                        R.drawable.task_open_file,
                        R.string.task_open_file,
                        R.string.task_open_file_description,
                        TaskOpenFileActivity.class,
                        false
                )
        );

        // Pro-only send-intent entry.
        descriptors.put(
                TaskType.TASK_MISC_SEND_INTENT,
                new TaskDescriptor(
                        R.drawable.task_intent,
                        R.string.task_send_intent,
                        R.string.task_send_intent_description,
                        SendIntentTaskActivity.class,
                        true
                )
        );

        // Free entry with its own drawable, strings and activity.
        descriptors.put(
                TaskType.TASK_MISC_TWITTER,
                new TaskDescriptor(
                        R.drawable.task_twitter,
                        R.string.task_twitter,
                        R.string.task_twitter_description,
                        TaskTwitterActivity.class,
                        false
                )
        );

        // Pro-only write-file entry.
        descriptors.put(
                TaskType.TASK_MISC_WRITE_FILE,
                new TaskDescriptor(
                        R.drawable.task_write_file,
                        R.string.task_write_file,
                        R.string.task_write_file_description,
                        WriteFileTaskActivity.class,
                        true
                )
        );

        // Pro-only wear notification entry. The drawable is task_notif_wear while the strings are
        // task_wear_notification.
        descriptors.put(
                TaskType.TASK_MISC_WEAR_NOTIFICATION,
                new TaskDescriptor(
                        R.drawable.task_notif_wear,
                        R.string.task_wear_notification,
                        R.string.task_wear_notification_description,
                        WearNotificationTaskActivity.class,
                        true
                )
        );

        // Show-app-details entry, free.
        descriptors.put(
                TaskType.TASK_MISC_SHOW_APP_DETAILS,
                new TaskDescriptor(
                        R.drawable.task_app_details,
                        R.string.task_show_app_details,
                        R.string.task_show_app_details_description,
                        TaskShowAppDetailsActivity.class,
                        false
                )
        );

        // FILE2TTS is pro-only and distinct from the free TASK_SPEAK_TTS entry.
        descriptors.put(
                TaskType.TASK_MISC_FILE2TTS,
                new TaskDescriptor(
                        R.drawable.task_file2tts,
                        R.string.task_file2tts,
                        R.string.task_file2tts_description,
                        FileToTtsTaskActivity.class,
                        true
                )
        );

        // The edit-variable and delete-variable tasks are free, while the variable conditions
        // further down (equal, exist, range) are pro-only.
        descriptors.put(
                TaskType.TASK_MISC_EDITVAR,
                new TaskDescriptor(
                        R.drawable.task_editvar,
                        R.string.task_editvar,
                        R.string.task_editvar_description,
                        TaskEditVarActivity.class,
                        false
                )
        );

        // Delete-variable entry, edited by TaskDelVarActivity.
        descriptors.put(
                TaskType.TASK_MISC_DELVAR,
                new TaskDescriptor(
                        R.drawable.task_delvar,
                        R.string.task_delvar,
                        R.string.task_delvar_description,
                        TaskDelVarActivity.class,
                        false
                )
        );

        // Uses drawable tasks_profiles_item rather than the task_ naming the other entries use.
        // The entry is pro-only.
        descriptors.put(
                TaskType.TASK_MISC_RUN_PROFILE,
                new TaskDescriptor(
                        R.drawable.tasks_profiles_item,
                        R.string.task_run_profile,
                        R.string.task_run_profile_description,
                        RunProfileTaskActivity.class,
                        true
                )
        );

        // COND_END has no editor (null activity) and is free, like TASK_COND_ELSE further down.
        // Both list without an arrow.
        descriptors.put(
                TaskType.TASK_COND_END,
                new TaskDescriptor(
                        R.drawable.task_end_if,
                        R.string.task_cond_end,
                        R.string.task_cond_end_description,
                        null,
                        false
                )
        );

        // The time and day conditions are free, unlike most TASK_COND_* entries, which are
        // pro-only.
        descriptors.put(
                TaskType.TASK_COND_TIME,
                new TaskDescriptor(
                        R.drawable.task_if_time,
                        R.string.task_cond_time,
                        R.string.task_cond_time_description,
                        TaskCondTimeActivity.class,
                        false
                )
        );

        // Day condition, free.
        descriptors.put(
                TaskType.TASK_COND_DAY,
                new TaskDescriptor(
                        R.drawable.task_if_day,
                        R.string.task_cond_day,
                        R.string.task_cond_day_description,
                        TaskCondDayActivity.class,
                        false
                )
        );

        // Pro-only Wi-Fi condition. Without pro, the picker row shows item_pro and
        // getActivityClass sends the caller to ProEditionActivity.
        descriptors.put(
                TaskType.TASK_COND_WIFI,
                new TaskDescriptor(
                        R.drawable.task_if_wifi,
                        R.string.task_cond_wifi,
                        R.string.task_cond_wifi_description,
                        WifiConditionActivity.class,
                        true
                )
        );

        // Pro-only Wi-Fi network condition.
        descriptors.put(
                TaskType.TASK_COND_WIFI_NETWORK,
                new TaskDescriptor(
                        R.drawable.task_if_wifi_network,
                        R.string.task_cond_wifi_network,
                        R.string.task_cond_wifi_network_description,
                        WifiNetworkConditionActivity.class,
                        true
                )
        );

        // Pro-only Bluetooth condition, edited by ConditionBluetoothActivity.
        descriptors.put(
                TaskType.TASK_COND_BLUETOOTH,
                new TaskDescriptor(
                        R.drawable.task_if_bluetooth,
                        R.string.task_cond_bluetooth,
                        R.string.task_cond_bluetooth_description,
                        ConditionBluetoothActivity.class,
                        true
                )
        );

        // Pro-only yes/no dialog condition.
        descriptors.put(
                TaskType.TASK_COND_YES_NO_DIALOG,
                new TaskDescriptor(
                        R.drawable.task_if_yes_no,
                        R.string.task_cond_yes_no_dialog,
                        R.string.task_cond_yes_no_dialog_description,
                        YesNoDialogConditionActivity.class,
                        true
                )
        );

        // Pro-only clipboard condition.
        descriptors.put(
                TaskType.TASK_COND_CLIPBOARD,
                new TaskDescriptor(
                        R.drawable.task_if_clipboard,
                        R.string.task_cond_clipboard,
                        R.string.task_cond_clipboard_description,
                        ClipboardConditionActivity.class,
                        true
                )
        );

        // Pro-only HTTP GET condition. It is separate from the HTTP GET task registered near the
        // top.
        descriptors.put(
                TaskType.TASK_COND_HTTP_GET,
                new TaskDescriptor(
                        R.drawable.task_if_httpget,
                        R.string.task_cond_http_get,
                        R.string.task_cond_http_get_description,
                        HttpGetConditionActivity.class,
                        true
                )
        );

        // Pro-only internet availability condition, edited by InternetAvailabilityActivity.
        descriptors.put(
                TaskType.TASK_COND_INTERNET_AVAILABILITY,
                new TaskDescriptor(
                        R.drawable.task_if_internet_availabilty,
                        R.string.task_cond_internet_availability,
                        R.string.task_cond_internet_availability_description,
                        InternetAvailabilityActivity.class,
                        true
                )
        );

        // Pro-only IMEI condition.
        descriptors.put(
                TaskType.TASK_COND_IMEI,
                new TaskDescriptor(
                        R.drawable.task_if_imei,
                        R.string.task_cond_imei,
                        R.string.task_cond_imei_description,
                        ImeiConditionActivity.class,
                        true
                )
        );

        // Pro-only plugged-in condition. Its activity class, PluggedInActivity, has no Condition
        // suffix.
        descriptors.put(
                TaskType.TASK_COND_IS_PLUGGED_IN,
                new TaskDescriptor(
                        R.drawable.task_if_is_plugged,
                        R.string.task_cond_is_plugged_in,
                        R.string.task_cond_is_plugged_in_description,
                        PluggedInActivity.class,
                        true
                )
        );

        // The key COND_IS_APP_INSTALLED uses the strings task_if_app, without the task_cond_
        // prefix that most condition strings carry.
        descriptors.put(
                TaskType.TASK_COND_IS_APP_INSTALLED,
                new TaskDescriptor(
                        R.drawable.task_if_app,
                        R.string.task_if_app,
                        R.string.task_if_app_description,
                        AppInstalledConditionActivity.class,
                        true
                )
        );

        // Pro-only device-paired condition.
        descriptors.put(
                TaskType.TASK_COND_IS_DEVICE_PAIRED,
                new TaskDescriptor(
                        R.drawable.task_if_device_paired,
                        R.string.task_cond_device_paired,
                        R.string.task_cond_device_paired_description,
                        DevicePairedConditionActivity.class,
                        true
                )
        );

        // The scan-number condition is free, unlike its pro-only neighbours. It lists with
        // item_next regardless of AppConfig.
        descriptors.put(
                TaskType.TASK_COND_IS_SCAN_NUMBER,
                new TaskDescriptor(
                        R.drawable.task_if_count,
                        R.string.task_cond_scan_number,
                        R.string.task_cond_scan_number_description,
                        ScanNumberConditionActivity.class,
                        false
                )
        );

        // Pro-only running-app condition. The strings say running_app, while the key says
        // APP_RUNNING.
        descriptors.put(
                TaskType.TASK_COND_IS_APP_RUNNING,
                new TaskDescriptor(
                        R.drawable.task_if_running,
                        R.string.task_cond_running_app,
                        R.string.task_cond_running_app_description,
                        AppRunningConditionActivity.class,
                        true
                )
        );

        // Pro-only hotspot condition.
        descriptors.put(
                TaskType.TASK_COND_IS_HOTSPOT_WIFI,
                new TaskDescriptor(
                        R.drawable.task_if_hotspot,
                        R.string.task_cond_hotspot_wifi,
                        R.string.task_cond_hotspot_wifi_description,
                        ConditionHotspotWifiActivity.class,
                        true
                )
        );

        // Pro-only mobile data condition.
        descriptors.put(
                TaskType.TASK_COND_IS_MOBILE_DATA,
                new TaskDescriptor(
                        R.drawable.task_if_mobile_data,
                        R.string.task_cond_mobile_data,
                        R.string.task_cond_mobile_data_description,
                        MobileDataCondActivity.class,
                        true
                )
        );

        // Pro-only car mode condition.
        descriptors.put(
                TaskType.TASK_COND_IS_CAR_MODE,
                new TaskDescriptor(
                        R.drawable.task_if_car_mode,
                        R.string.task_cond_car_mode,
                        R.string.task_cond_car_mode_description,
                        CarModeCondActivity.class,
                        true
                )
        );

        // Pro-only brightness mode condition.
        descriptors.put(
                TaskType.TASK_COND_IS_BRIGHTNESS_MODE,
                new TaskDescriptor(
                        R.drawable.task_if_brightness_mode,
                        R.string.task_cond_brightness_mode,
                        R.string.task_cond_brightness_mode_description,
                        BrightnessModeCondActivity.class,
                        true
                )
        );

        // Pro-only auto-rotate condition.
        descriptors.put(
                TaskType.TASK_COND_IS_AUTO_ROTATE,
                new TaskDescriptor(
                        R.drawable.task_if_auto_rotate,
                        R.string.task_cond_auto_rotate,
                        R.string.task_cond_auto_rotate_description,
                        TaskCondAutoRotateActivity.class,
                        true
                )
        );

        // Pro-only notification light condition.
        descriptors.put(
                TaskType.TASK_COND_IS_NOTIFICATION_LIGHT,
                new TaskDescriptor(
                        R.drawable.task_if_notification_light,
                        R.string.task_cond_notification_light,
                        R.string.task_cond_notification_light_description,
                        NotificationLightCondActivity.class,
                        true
                )
        );

        // Pro-only sync condition.
        descriptors.put(
                TaskType.TASK_COND_IS_SYNC,
                new TaskDescriptor(
                        R.drawable.task_if_sync,
                        R.string.task_cond_sync,
                        R.string.task_cond_sync_description,
                        SyncConditionActivity.class,
                        true
                )
        );

        // Pro-only haptic feedback condition.
        descriptors.put(
                TaskType.TASK_COND_IS_HAPTIC_FEEDBACK,
                new TaskDescriptor(
                        R.drawable.task_if_haptic_feedback,
                        R.string.task_cond_haptic_feedback,
                        R.string.task_cond_haptic_feedback_description,
                        ConditionHapticFeedbackActivity.class,
                        true
                )
        );

        // The airplane condition uses AirplaneCondTaskActivity. The task TASK_PLANE_MODE further
        // down is free and uses TaskPlaneStateActivity.
        descriptors.put(
                TaskType.TASK_COND_IS_AIRPLANE,
                new TaskDescriptor(
                        R.drawable.task_if_plane,
                        R.string.task_cond_airplane,
                        R.string.task_cond_airplane_description,
                        AirplaneCondTaskActivity.class,
                        true
                )
        );

        // Pro-only GPS condition. TASK_GPS_MODE below is the free task.
        descriptors.put(
                TaskType.TASK_COND_IS_GPS,
                new TaskDescriptor(
                        R.drawable.task_if_gps,
                        R.string.task_cond_gps,
                        R.string.task_cond_gps_description,
                        ConditionGpsActivity.class,
                        true
                )
        );

        // Pro-only wired headset condition.
        descriptors.put(
                TaskType.TASK_COND_IS_WIRED_HEADSET,
                new TaskDescriptor(
                        R.drawable.task_if_wired_headset,
                        R.string.task_cond_wired_headset,
                        R.string.task_cond_wired_headset_description,
                        WiredHeadsetConditionActivity.class,
                        true
                )
        );

        // The zen mode condition uses ZenModeTaskActivity, while the task TASK_ZEN_MODE uses
        // TaskZenModeActivity. The two names are easy to swap by mistake.
        descriptors.put(
                TaskType.TASK_COND_IS_ZEN_MODE,
                new TaskDescriptor(
                        R.drawable.task_if_zen_mode,
                        R.string.task_cond_zen_mode,
                        R.string.task_cond_zen_mode_description,
                        ZenModeTaskActivity.class,
                        true
                )
        );

        // Pro-only file-exist condition. The directory-exist condition further down is a separate
        // key.
        descriptors.put(
                TaskType.TASK_COND_IS_FILE_EXIST,
                new TaskDescriptor(
                        R.drawable.task_if_file,
                        R.string.task_cond_if_file_exist,
                        R.string.task_cond_if_file_exist_description,
                        FileExistConditionActivity.class,
                        true
                )
        );

        // Pro-only variable-equal condition.
        descriptors.put(
                TaskType.TASK_COND_IS_VAR_EQUAL,
                new TaskDescriptor(
                        R.drawable.task_if_vars,
                        R.string.task_cond_if_var_equal,
                        R.string.task_cond_if_var_equal_description,
                        VarEqualConditionActivity.class,
                        true
                )
        );

        // Pro-only root condition.
        descriptors.put(
                TaskType.TASK_COND_IS_ROOT,
                new TaskDescriptor(
                        R.drawable.task_if_root,
                        R.string.task_cond_if_root,
                        R.string.task_cond_if_root_description,
                        RootConditionActivity.class,
                        true
                )
        );

        // Pro-only file-content condition.
        descriptors.put(
                TaskType.TASK_COND_IS_FILE_CONTENT,
                new TaskDescriptor(
                        R.drawable.task_if_file_content,
                        R.string.task_cond_if_file_content,
                        R.string.task_cond_if_file_content_description,
                        FileContentConditionActivity.class,
                        true
                )
        );

        // Pro-only battery level condition. Battery saver and battery temperature are further down
        // as separate keys.
        descriptors.put(
                TaskType.TASK_COND_IS_BATTERY_LEVEL,
                new TaskDescriptor(
                        R.drawable.task_if_battery_level,
                        R.string.task_cond_if_battery_level,
                        R.string.task_cond_if_battery_level_description,
                        BatteryLevelConditionActivity.class,
                        true
                )
        );

        // Pro-only Bluetooth device connected condition.
        descriptors.put(
                TaskType.TASK_COND_IS_BLUETOOTH_DEVICE_CONNECTED,
                new TaskDescriptor(
                        R.drawable.task_if_device_connected,
                        R.string.task_cond_device_connected,
                        R.string.task_cond_device_connected_description,
                        DeviceConnectedConditionActivity.class,
                        true
                )
        );

        // Pro-only sound profile condition.
        descriptors.put(
                TaskType.TASK_COND_IS_SOUND_PROFILE,
                new TaskDescriptor(
                        R.drawable.task_if_sound,
                        R.string.task_cond_if_sound_profile,
                        R.string.task_cond_if_sound_profile_description,
                        SoundProfileConditionActivity.class,
                        true
                )
        );

        // Condition sound levels 1 to 7 mirror the task levels: the drawable is
        // task_if_sound_level_ plus the word, the strings end in the digit, the activity is
        // SoundLevelnConditionActivity, and all seven are pro-only.
        descriptors.put(
                TaskType.TASK_COND_IS_SOUND_LEVEL_1,
                new TaskDescriptor(
                        R.drawable.task_if_sound_level_one,
                        R.string.task_cond_if_sound_level_1,
                        R.string.task_cond_if_sound_level_1_description,
                        SoundLevel1ConditionActivity.class,
                        true
                )
        );

        // Condition level 2.
        descriptors.put(
                TaskType.TASK_COND_IS_SOUND_LEVEL_2,
                new TaskDescriptor(
                        R.drawable.task_if_sound_level_two,
                        R.string.task_cond_if_sound_level_2,
                        R.string.task_cond_if_sound_level_2_description,
                        SoundLevel2ConditionActivity.class,
                        true
                )
        );

        // Condition level 3.
        descriptors.put(
                TaskType.TASK_COND_IS_SOUND_LEVEL_3,
                new TaskDescriptor(
                        R.drawable.task_if_sound_level_three,
                        R.string.task_cond_if_sound_level_3,
                        R.string.task_cond_if_sound_level_3_description,
                        SoundLevel3ConditionActivity.class,
                        true
                )
        );

        // Condition level 4.
        descriptors.put(
                TaskType.TASK_COND_IS_SOUND_LEVEL_4,
                new TaskDescriptor(
                        R.drawable.task_if_sound_level_four,
                        R.string.task_cond_if_sound_level_4,
                        R.string.task_cond_if_sound_level_4_description,
                        SoundLevel4ConditionActivity.class,
                        true
                )
        );

        // Condition level 5.
        descriptors.put(
                TaskType.TASK_COND_IS_SOUND_LEVEL_5,
                new TaskDescriptor(
                        R.drawable.task_if_sound_level_five,
                        R.string.task_cond_if_sound_level_5,
                        R.string.task_cond_if_sound_level_5_description,
                        SoundLevel5ConditionActivity.class,
                        true
                )
        );

        // Condition level 6.
        descriptors.put(
                TaskType.TASK_COND_IS_SOUND_LEVEL_6,
                new TaskDescriptor(
                        R.drawable.task_if_sound_level_six,
                        R.string.task_cond_if_sound_level_6,
                        R.string.task_cond_if_sound_level_6_description,
                        SoundLevel6ConditionActivity.class,
                        true
                )
        );

        // Condition level 7, the last of the numbered condition levels.
        descriptors.put(
                TaskType.TASK_COND_IS_SOUND_LEVEL_7,
                new TaskDescriptor(
                        R.drawable.task_if_sound_level_seven,
                        R.string.task_cond_if_sound_level_7,
                        R.string.task_cond_if_sound_level_7_description,
                        SoundLevel7ConditionActivity.class,
                        true
                )
        );

        // Pro-only directory-exist condition.
        descriptors.put(
                TaskType.TASK_COND_IS_DIRECTORY_EXIST,
                new TaskDescriptor(
                        R.drawable.task_if_dir_exist,
                        R.string.task_cond_if_directory_exist,
                        R.string.task_cond_if_directory_exist_description,
                        DirectoryExistConditionActivity.class,
                        true
                )
        );

        // Pro-only variable-exist condition.
        descriptors.put(
                TaskType.TASK_COND_IS_VAR_EXIST,
                new TaskDescriptor(
                        R.drawable.task_if_var_exist,
                        R.string.task_cond_if_var_exist,
                        R.string.task_cond_if_var_exist_description,
                        VarExistConditionActivity.class,
                        true
                )
        );

        // A network task registered among the conditions. Its position in this block does not
        // matter, since the map is keyed by TaskType and the list is sorted by title.
        descriptors.put(
                TaskType.TASK_NETWORK_HTTP_GET_TO_VAR,
                new TaskDescriptor(
                        R.drawable.task_httpget2var,
                        R.string.task_http_get_to_variable,
                        R.string.task_http_get_to_variable_description,
                        HttpGetToVarTaskActivity.class,
                        true
                )
        );

        // Pro-only brightness level condition.
        descriptors.put(
                TaskType.TASK_COND_IS_BRIGHTNESS_LEVEL,
                new TaskDescriptor(
                        R.drawable.task_if_brightness,
                        R.string.task_cond_if_brightness_level,
                        R.string.task_cond_if_brightness_level_description,
                        BrightnessLevelConditionActivity.class,
                        true
                )
        );

        // Adaptive brightness task, which is free.
        descriptors.put(
                TaskType.TASK_SCREEN_ADAPTIVE_BRIGHTNESS,
                new TaskDescriptor(
                        R.drawable.task_adaptive_brightness,
                        R.string.task_adaptive_brightness,
                        R.string.task_adaptive_brightness_description,
                        TaskAdaptiveBrightnessActivity.class,
                        false
                )
        );

        // Plane mode task, which is free.
        descriptors.put(
                TaskType.TASK_PLANE_MODE,
                new TaskDescriptor(
                        R.drawable.task_plane,
                        R.string.task_plane_state,
                        R.string.task_plane_state_description,
                        TaskPlaneStateActivity.class,
                        false
                )
        );

        // GPS task, which is free.
        descriptors.put(
                TaskType.TASK_GPS_MODE,
                new TaskDescriptor(
                        R.drawable.task_gps,
                        R.string.task_gps_state,
                        R.string.task_gps_state_description,
                        TaskGPSStateActivity.class,
                        false
                )
        );

        // Reboot entry: null activity and free. It lists without an arrow, and getActivityClass
        // returns null.
        descriptors.put(
                TaskType.TASK_REBOOT_DEVICE,
                new TaskDescriptor(
                        R.drawable.task_reboot_device,
                        R.string.task_reboot_device,
                        R.string.task_reboot_device_description,
                        null,
                        false
                )
        );

        // Shutdown entry: null activity and free, the same case as reboot.
        descriptors.put(
                TaskType.TASK_SHUTDOWN_DEVICE,
                new TaskDescriptor(
                        R.drawable.task_shutdown_device,
                        R.string.task_shutdown_device,
                        R.string.task_shutdown_device_description,
                        null,
                        false
                )
        );

        // Command execution entry, free.
        descriptors.put(
                TaskType.TASK_EXE_CMD,
                new TaskDescriptor(
                        R.drawable.task_exe_cmd,
                        R.string.task_exe_cmd,
                        R.string.task_exe_cmd_description,
                        TaskExeCMDActivity.class,
                        false
                )
        );

        // Disable-app entry, free.
        descriptors.put(
                TaskType.TASK_DISABLE_APP,
                new TaskDescriptor(
                        R.drawable.task_disable_app,
                        R.string.task_disable_app,
                        R.string.task_disable_app_description,
                        TaskDisableAppActivity.class,
                        false)
        );

        // Enable-app entry, free.
        descriptors.put(
                TaskType.TASK_ENABLE_APP,
                new TaskDescriptor(
                        R.drawable.task_enable_app,
                        R.string.task_enable_app,
                        R.string.task_enable_app_description,
                        TaskEnableAppActivity.class,
                        false
                )
        );

        // Zen mode task, free.
        descriptors.put(
                TaskType.TASK_ZEN_MODE,
                new TaskDescriptor(
                        R.drawable.task_zen_mode,
                        R.string.task_zen_mode,
                        R.string.task_zen_mode_description,
                        TaskZenModeActivity.class,
                        false
                )
        );

        // Screenshot entry, free.
        descriptors.put(
                TaskType.TASK_SCREENSHOT,
                new TaskDescriptor(
                        R.drawable.task_screenshot,
                        R.string.task_screenshot,
                        R.string.task_screenshot_description,
                        TaskScreenshotActivity.class,
                        false
                )
        );

        // Button, keyboard, D-pad, numpad and gamepad (this entry and the next four) are free,
        // each with its own editor.
        descriptors.put(
                TaskType.TASK_BUTTON,
                new TaskDescriptor(
                        R.drawable.task_button,
                        R.string.task_button,
                        R.string.task_button_description,
                        TaskButtonActivity.class,
                        false
                )
        );

        // Keyboard entry.
        descriptors.put(
                TaskType.TASK_KEYBOARD,
                new TaskDescriptor(
                        R.drawable.task_keyboard,
                        R.string.task_keyboard,
                        R.string.task_keyboard_description,
                        TaskKeyboardActivity.class,
                        false
                )
        );

        // D-pad entry.
        descriptors.put(
                TaskType.TASK_DPAD,
                new TaskDescriptor(
                        R.drawable.task_dpad,
                        R.string.task_dpad,
                        R.string.task_dpad_description,
                        TaskDPadActivity.class,
                        false
                )
        );

        // Numpad entry.
        descriptors.put(
                TaskType.TASK_NUMPAD,
                new TaskDescriptor(
                        R.drawable.task_numpad,
                        R.string.task_numpad,
                        R.string.task_numpad_description,
                        TaskNumPadActivity.class,
                        false
                )
        );

        // Gamepad entry, the last of the five.
        descriptors.put(
                TaskType.TASK_GAMEPAD,
                new TaskDescriptor(
                        R.drawable.task_gamepad,
                        R.string.task_gamepad,
                        R.string.task_gamepad_description,
                        TaskGamePadActivity.class,
                        false
                )
        );

        // Lock screen entry: null activity and free.
        descriptors.put(
                TaskType.TASK_LOCKSCREEN,
                new TaskDescriptor(
                        R.drawable.task_lockscreen,
                        R.string.task_lockscreen,
                        R.string.task_lockscreen_description,
                        null,
                        false
                )
        );

        // DEV_EXIT entry: null activity and free. It still appears in the picker, because
        // getAllItems excludes only the three Wi-Fi variants.
        descriptors.put(
                TaskType.TASK_DEV_EXIT,
                new TaskDescriptor(
                        R.drawable.task_exit,
                        R.string.task_exit,
                        R.string.task_exit_description,
                        null,
                        false
                )
        );

        // Pro-only HTTP POST entry.
        descriptors.put(
                TaskType.TASK_NETWORK_HTTP_POST,
                new TaskDescriptor(
                        R.drawable.task_http_post,
                        R.string.task_http_post,
                        R.string.task_http_post_description,
                        HttpPostTaskActivity.class,
                        true
                )
        );

        // Pro-only POST-to-variable entry.
        descriptors.put(
                TaskType.TASK_NETWORK_HTTP_POST_TO_VAR,
                new TaskDescriptor(
                        R.drawable.task_httppost2var,
                        R.string.task_http_post_to_variable,
                        R.string.task_http_post_to_variable_description,
                        HttpPostToVarTaskActivity.class,
                        true
                )
        );

        // Pro-only secret code entry.
        descriptors.put(
                TaskType.TASK_CONFIG_SECRET_CODE,
                new TaskDescriptor(
                        R.drawable.task_secret_code,
                        R.string.task_secret_code,
                        R.string.task_secret_code_description,
                        TaskSecretCodeActivity.class,
                        true
                )
        );

        // Dismiss-all-alarms entry: null activity and free. The resources are named
        // dismiss_alarms.
        descriptors.put(
                TaskType.TASK_ALARM_DISMISS_ALL,
                new TaskDescriptor(
                        R.drawable.task_dismiss_alarms,
                        R.string.task_dismiss_alarms,
                        R.string.task_dismiss_alarms_description,
                        null,
                        false
                )
        );

        // Speaker entry, free.
        descriptors.put(
                TaskType.TASK_SPEAKER_PHONE,
                new TaskDescriptor(
                        R.drawable.task_speaker,
                        R.string.task_speaker_state,
                        R.string.task_speaker_state_description,
                        TaskSpeakerStateActivity.class,
                        false
                )
        );

        // Screensaver entry: null activity and free.
        descriptors.put(
                TaskType.TASK_SCREEN_START_SCREENSAVER,
                new TaskDescriptor(
                        R.drawable.task_screensaver,
                        R.string.task_screensaver,
                        R.string.task_screensaver_description,
                        null,
                        false
                )
        );

        // NFC task, free. The NFC condition further down is pro-only.
        descriptors.put(
                TaskType.TASK_NFC_MODE,
                new TaskDescriptor(
                        R.drawable.task_nfc_mode,
                        R.string.task_nfc_state,
                        R.string.task_nfc_state_description,
                        TaskNFCStateActivity.class,
                        false
                )
        );

        // Run-shortcut entry, free.
        descriptors.put(
                TaskType.TASK_MISC_RUN_SHORTCUT,
                new TaskDescriptor(
                        R.drawable.task_run_shortcut,
                        R.string.task_run_shortcut,
                        R.string.task_run_shortcut_description,
                        TaskRunShortcutActivity.class,
                        false
                )
        );

        // Pro-only input field entry. TASK_MISC_MULTIPLE_INPUT_TO_VAR is a separate key.
        descriptors.put(
                TaskType.TASK_MISC_INPUT_FIELD,
                new TaskDescriptor(
                        R.drawable.task_input_field,
                        R.string.task_input_field,
                        R.string.task_input_field_description,
                        InputFieldTaskActivity.class,
                        true
                )
        );

        // Pro-only download-file entry.
        descriptors.put(
                TaskType.TASK_DOWNLOAD_FILE,
                new TaskDescriptor(
                        R.drawable.task_download_file,
                        R.string.task_download_file,
                        R.string.task_download_file_description,
                        DownloadFileTaskActivity.class,
                        true
                )
        );

        // Pro-only music condition.
        descriptors.put(
                TaskType.TASK_COND_IS_MUSIC,
                new TaskDescriptor(
                        R.drawable.task_if_music,
                        R.string.task_cond_if_music,
                        R.string.task_cond_if_music_description,
                        MusicCondActivity.class,
                        true
                )
        );

        // Pro-only battery saver condition. The free task TASK_BATTERY_SAVER comes a few entries
        // later.
        descriptors.put(
                TaskType.TASK_COND_IS_BATTERY_SAVER,
                new TaskDescriptor(
                        R.drawable.task_if_battery_saver,
                        R.string.task_cond_if_battery_saver,
                        R.string.task_cond_if_battery_saver_description,
                        ConditionBatterySaverActivity.class,
                        true
                )
        );

        // Pro-only battery temperature condition.
        descriptors.put(
                TaskType.TASK_COND_IS_BATTERY_TEMP,
                new TaskDescriptor(
                        R.drawable.task_if_battery_temp,
                        R.string.task_cond_if_battery_temp,
                        R.string.task_cond_if_battery_temp_description,
                        BatteryTempConditionActivity.class,
                        true
                )
        );

        // Pro-only NFC condition.
        descriptors.put(
                TaskType.TASK_COND_IS_NFC,
                new TaskDescriptor(
                        R.drawable.task_if_nfc,
                        R.string.task_cond_if_nfc,
                        R.string.task_cond_if_nfc_description,
                        NfcCondActivity.class,
                        true
                )
        );

        // Pro-only beam condition. The strings say beam, while the key says NFC_BEAM.
        descriptors.put(
                TaskType.TASK_COND_IS_NFC_BEAM,
                new TaskDescriptor(
                        R.drawable.task_if_beam,
                        R.string.task_cond_if_beam,
                        R.string.task_cond_if_beam_description,
                        ConditionNfcBeamActivity.class,
                        true
                )
        );

        // Battery saver task, free.
        descriptors.put(
                TaskType.TASK_BATTERY_SAVER,
                new TaskDescriptor(
                        R.drawable.task_battery_saver,
                        R.string.task_battery_saver,
                        R.string.task_battery_saver_description,
                        TaskBatterySaverActivity.class,
                        false
                )
        );

        // COND_ELSE has a null activity and is free, the same case as COND_END.
        descriptors.put(
                TaskType.TASK_COND_ELSE,
                new TaskDescriptor(
                        R.drawable.task_if_else,
                        R.string.task_cond_else,
                        R.string.task_cond_else_description,
                        null,
                        false
                )
        );

        // Pro-only variable range condition.
        descriptors.put(
                TaskType.TASK_COND_IS_VAR_RANGE,
                new TaskDescriptor(
                        R.drawable.task_if_var_range,
                        R.string.task_cond_if_var_range,
                        R.string.task_cond_if_var_range_description,
                        VarRangeConditionActivity.class,
                        true
                )
        );

        // Do-not-disturb task, free. The plus variant further down is its own key.
        descriptors.put(
                TaskType.TASK_SOUND_DO_NOT_DISTURB,
                new TaskDescriptor(
                        R.drawable.task_donotdisturb,
                        R.string.task_donotdisturb,
                        R.string.task_donotdisturb_description,
                        TaskDoNotDisturbActivity.class,
                        false
                )
        );

        // Day-of-month, month, year and date (this entry and the next three) are free conditions,
        // like time and day.
        descriptors.put(
                TaskType.TASK_COND_IS_DAYOFMONTH,
                new TaskDescriptor(
                        R.drawable.task_if_dayofmonth,
                        R.string.task_cond_dayofmonth,
                        R.string.task_cond_dayofmonth_description,
                        TaskCondDayOfMonthActivity.class,
                        false
                )
        );

        // Month condition, free.
        descriptors.put(
                TaskType.TASK_COND_IS_MONTH,
                new TaskDescriptor(
                        R.drawable.task_if_month,
                        R.string.task_cond_month,
                        R.string.task_cond_month_description,
                        TaskCondMonthActivity.class,
                        false
                )
        );

        // Year condition, free.
        descriptors.put(
                TaskType.TASK_COND_IS_YEAR,
                new TaskDescriptor(
                        R.drawable.task_if_year,
                        R.string.task_cond_year,
                        R.string.task_cond_year_description,
                        TaskCondYearActivity.class,
                        false
                )
        );

        // Date condition, free.
        descriptors.put(
                TaskType.TASK_COND_IS_DATE,
                new TaskDescriptor(
                        R.drawable.task_if_date,
                        R.string.task_cond_date,
                        R.string.task_cond_date_description,
                        TaskCondDateActivity.class,
                        false
                )
        );

        // Pro-only HTTP auth entry.
        descriptors.put(
                TaskType.TASK_NETWORK_HTTP_AUTH,
                new TaskDescriptor(
                        R.drawable.task_http_auth,
                        R.string.task_http_auth,
                        R.string.task_http_auth_description,
                        HttpAuthTaskActivity.class,
                        true
                )
        );

        // Pro-only website-reachable condition.
        descriptors.put(
                TaskType.TASK_COND_IS_WEBSITE_REACHABLE,
                new TaskDescriptor(
                        R.drawable.task_if_website_reachable,
                        R.string.task_cond_is_website_reachable,
                        R.string.task_cond_is_website_reachable_description,
                        WebsiteReachableConditionActivity.class,
                        true
                )
        );

        // Pro-only HTTP status code condition.
        descriptors.put(
                TaskType.TASK_COND_IS_HTTP_STATUS_CODE,
                new TaskDescriptor(
                        R.drawable.task_if_http_code,
                        R.string.task_cond_is_http_status_code,
                        R.string.task_cond_is_http_status_code_description,
                        HttpStatusCodeConditionActivity.class,
                        true
                )
        );

        // Stop-media entry. It has a null activity and is pro-only, the same case as the earlier
        // null-activity pro-only entry: ProEditionActivity without pro, null with pro.
        descriptors.put(
                TaskType.TASK_SOUND_STOP_MEDIA,
                new TaskDescriptor(
                        R.drawable.task_stop_sound,
                        R.string.task_stop_sound,
                        R.string.task_stop_sound_description,
                        null,
                        true
                )
        );

        // Do-not-disturb plus task, free, with its own activity.
        descriptors.put(
                TaskType.TASK_SOUND_DO_NOT_DISTURB_PLUS,
                new TaskDescriptor(
                        R.drawable.task_donotdisturb_plus,
                        R.string.task_donotdisturb_plus,
                        R.string.task_donotdisturb_plus_description,
                        TaskDoNotDisturbPlusActivity.class,
                        false
                )
        );

        // Search, destination, proximity search and street view (this entry and the next three)
        // use record_* drawables rather than task_* ones. All four are free.
        descriptors.put(
                TaskType.TASK_MISC_SEARCH,
                new TaskDescriptor(
                        R.drawable.record_search,
                        R.string.task_search,
                        R.string.task_search_description,
                        TaskSearchActivity.class,
                        false
                )
        );

        // Destination entry, using drawable record_destination.
        descriptors.put(
                TaskType.TASK_MISC_DESTINATION,
                new TaskDescriptor(
                        R.drawable.record_destination,
                        R.string.task_destination,
                        R.string.task_destination_description,
                        TaskDestinationActivity.class,
                        false
                )
        );

        // The key is GEO_SEARCH, the strings are proximity_search, and the drawable is record_poi.
        descriptors.put(
                TaskType.TASK_MISC_GEO_SEARCH,
                new TaskDescriptor(
                        R.drawable.record_poi,
                        R.string.task_proximity_search,
                        R.string.task_proximity_search_description,
                        TaskProximitySearchActivity.class,
                        false
                )
        );

        // Street view entry, the last of the record_* drawable group.
        descriptors.put(
                TaskType.TASK_MISC_STREETVIEW,
                new TaskDescriptor(
                        R.drawable.record_streetview,
                        R.string.task_streetview,
                        R.string.task_streetview_description,
                        TaskStreetViewActivity.class,
                        false
                )
        );


        // Pro-only Wi-Fi signal level condition.
        descriptors.put(
                TaskType.TASK_COND_IS_WIFI_SIGNAL_LEVEL,
                new TaskDescriptor(
                        R.drawable.task_if_wifi_level,
                        R.string.task_cond_if_wifi_level,
                        R.string.task_cond_if_wifi_level_description,
                        WifiLevelConditionActivity.class,
                        true
                )
        );

        // Pro-only cell signal level condition.
        descriptors.put(
                TaskType.TASK_COND_IS_CELL_SIGNAL_LEVEL,
                new TaskDescriptor(
                        R.drawable.task_if_network_level,
                        R.string.task_cond_if_cell_level,
                        R.string.task_cond_if_cell_level_description,
                        CellLevelCondActivity.class,
                        true
                )
        );

        // Pro-only network type condition.
        descriptors.put(
                TaskType.TASK_COND_IS_CELL_NETWORK_TYPE,
                new TaskDescriptor(
                        R.drawable.task_if_network_type,
                        R.string.task_cond_if_network_type,
                        R.string.task_cond_if_network_type_description,
                        NetworkTypeCondActivity.class,
                        true
                )
        );

        // Pro-only network availability condition.
        descriptors.put(
                TaskType.TASK_COND_IS_CELL_NETWORK_AVAILABLE,
                new TaskDescriptor(
                        R.drawable.task_if_network_available,
                        R.string.task_cond_network_availability,
                        R.string.task_cond_network_availability_description,
                        NetworkAvailabilityCondActivity.class,
                        true
                )
        );

        // Pro-only print-image entry.
        descriptors.put(
                TaskType.TASK_SCREEN_PRINT_IMAGE,
                new TaskDescriptor(
                        R.drawable.task_print_image,
                        R.string.task_print_image,
                        R.string.task_print_image_description,
                        TaskPrintImageActivity.class,
                        true
                )
        );

        // HTTP REST entry. It is edited by HttpRestEditActivity, which uses an Edit suffix instead
        // of Task. The entry is pro-only.
        descriptors.put(
                TaskType.TASK_NETWORK_HTTP_REST,
                new TaskDescriptor(
                        R.drawable.task_http_rest,
                        R.string.task_http_rest,
                        R.string.task_http_rest_description,
                        HttpRestEditActivity.class,
                        true
                )
        );

        // The key is MULTIPLE_INPUT_TO_VAR, the strings are multiple_input2var, and the activity
        // is MultipleInputActivity. The entry is pro-only.
        descriptors.put(
                TaskType.TASK_MISC_MULTIPLE_INPUT_TO_VAR,
                new TaskDescriptor(
                        R.drawable.task_multiple_input2var,
                        R.string.task_multiple_input2var,
                        R.string.task_multiple_input2var_description,
                        MultipleInputActivity.class,
                        true
                )
        );

        // Pro-only phone call state condition.
        descriptors.put(
                TaskType.TASK_COND_IS_PHONE_CALL_STATE,
                new TaskDescriptor(
                        R.drawable.task_if_call_state,
                        R.string.task_cond_if_phone_call_state,
                        R.string.task_cond_if_phone_call_state_description,
                        PhoneCallStateConditionActivity.class,
                        true
                )
        );

        // Pro-only UDP send entry.
        descriptors.put(
                TaskType.TASK_NETWORK_SEND_UDP,
                new TaskDescriptor(
                        R.drawable.task_send_udp,
                        R.string.task_send_udp,
                        R.string.task_send_udp_description,
                        TaskSendUdpActivity.class,
                        true
                )
        );

        // Pro-only start-recording entry, edited by StartMicRecActivity.
        descriptors.put(
                TaskType.TASK_SOUND_START_MIC_RECORDING,
                new TaskDescriptor(
                        R.drawable.task_start_rec_mic,
                        R.string.task_start_rec_mic,
                        R.string.task_start_rec_mic_description,
                        StartMicRecActivity.class,
                        true
                )
        );

        // Stop-recording entry. It has a null activity and is pro-only, so it has no editor even
        // with pro, unlike its start counterpart.
        descriptors.put(
                TaskType.TASK_SOUND_STOP_MIC_RECORDING,
                new TaskDescriptor(
                        R.drawable.task_stop_rec_mic,
                        R.string.task_stop_rec_mic,
                        R.string.task_stop_rec_mic_description,
                        null,
                        true
                )
        );

        // Pro-only timestamp-to-file entry.
        descriptors.put(
                TaskType.TASK_MISC_TIMESTAMPING_TO_FILE,
                new TaskDescriptor(
                        R.drawable.task_timestamp_to_file,
                        R.string.task_timestamp_to_file,
                        R.string.task_timestamp_to_file_description,
                        TimestampToFileActivity.class,
                        true
                )
        );

        // The folder and file create, copy, move and delete entries, seven in all, are free. Zip
        // and unzip are pro-only.
        descriptors.put(
                TaskType.TASK_FOLDER_CREATE,
                new TaskDescriptor(
                        R.drawable.task_folder_create,
                        R.string.task_folder_create,
                        R.string.task_folder_create_description,
                        TaskFolderCreateActivity.class,
                        false
                )
        );

        // File copy entry, free.
        descriptors.put(
                TaskType.TASK_FILE_COPY,
                new TaskDescriptor(
                        R.drawable.task_file_copy,
                        R.string.task_file_copy,
                        R.string.task_file_copy_description,
                        TaskFileCopyActivity.class,
                        false
                )
        );

        // Folder copy entry, free.
        descriptors.put(
                TaskType.TASK_FOLDER_COPY,
                new TaskDescriptor(
                        R.drawable.task_folder_copy,
                        R.string.task_folder_copy,
                        R.string.task_folder_copy_description,
                        TaskFolderCopyActivity.class,
                        false
                )
        );

        // File move entry, free.
        descriptors.put(
                TaskType.TASK_FILE_MOVE,
                new TaskDescriptor(
                        R.drawable.task_file_move,
                        R.string.task_file_move,
                        R.string.task_file_move_description,
                        TaskFileMoveActivity.class,
                        false
                )
        );

        // Folder move entry, free.
        descriptors.put(
                TaskType.TASK_FOLDER_MOVE,
                new TaskDescriptor(
                        R.drawable.task_folder_move,
                        R.string.task_folder_move,
                        R.string.task_folder_move_description,
                        TaskFolderMoveActivity.class,
                        false
                )
        );

        // File delete entry, free.
        descriptors.put(
                TaskType.TASK_FILE_DELETE,
                new TaskDescriptor(
                        R.drawable.task_file_delete,
                        R.string.task_file_delete,
                        R.string.task_file_delete_description,
                        TaskFileDeleteActivity.class,
                        false
                )
        );

        // Folder delete entry, free.
        descriptors.put(
                TaskType.TASK_FOLDER_DELETE,
                new TaskDescriptor(
                        R.drawable.task_folder_delete,
                        R.string.task_folder_delete,
                        R.string.task_folder_delete_description,
                        TaskFolderDeleteActivity.class,
                        false
                )
        );

        // Pro-only folder zip entry.
        descriptors.put(
                TaskType.TASK_FOLDER_ZIP,
                new TaskDescriptor(
                        R.drawable.task_folder_zip,
                        R.string.task_folder_zip,
                        R.string.task_folder_zip_description,
                        FolderZipTaskActivity.class,
                        true
                )
        );

        // Flashlight entry, free. It is registered between zip and unzip; registration order has
        // no effect on the list.
        descriptors.put(
                TaskType.TASK_TOGGLE_FLASHLIGHT,
                new TaskDescriptor(
                        R.drawable.task_flash_light,
                        R.string.task_flashlight,
                        R.string.task_flashlight_description,
                        TaskFlashLightActivity.class,
                        false
                )
        );

        // Pro-only file unzip entry.
        descriptors.put(
                TaskType.TASK_FILE_UNZIP,
                new TaskDescriptor(
                        R.drawable.task_file_unzip,
                        R.string.task_file_unzip,
                        R.string.task_file_unzip_description,
                        FileUnzipTaskActivity.class,
                        true
                )
        );

        // Last registration in the block: the pro-only advanced-setting entry, edited by
        // AdvancedSettingActivity.
        descriptors.put(
                TaskType.TASK_CONFIG_ADV_SETTING,
                new TaskDescriptor(
                        R.drawable.task_config_adv_setting,
                        R.string.task_config_adv_setting,
                        R.string.task_config_adv_setting_description,
                        AdvancedSettingActivity.class,
                        true
                )
        );

    };


    /**
     * Création d'une entrée dans une liste
     * @param taskType  Type de l'action
     * @param extraIcon Icône de droite, 0 pour aucune
     * @return L'entrée créée, null si la tâche n'est pas connue
     */
    public static ListItem createItem(TaskType taskType, int extraIcon) {
        // The context is used only to turn the descriptor's string ids into text. The ids
        // themselves come straight from the table.
        Context context = WDCore.getInstance().getApplicationContext();

        // Stays null when taskType has no descriptor, which is the unknown-task result. Callers
        // must handle null. getAllItems can add the result directly only because its keys come
        // from the map itself.
        ListItem item = null;

        // A null taskType also takes the null branch: HashMap.get(null) returns null here, because
        // no null key is ever registered.
        if (descriptors.get(taskType) != null) {

            // Looks the descriptor up a second time after the check. The shown code never changes
            // the map after class initialization, so both lookups return the same descriptor.
            TaskDescriptor descriptor = descriptors.get(taskType);
            // A new ListItem is built on every call; nothing is cached, so each caller owns its
            // own row.
            item = new ListItem();

            // The flags hold taskType.id, which is how a row maps back to its TaskType. Rows that
            // share a title, such as the two kill-app entries, differ only here and in the icon.
            item.setFlags(taskType.id);
            // The left icon is the descriptor's drawable id, the same value getIconRes returns.
            item.setIconResource(descriptor.iconRes);
            // The title is resolved text, not the id. getAllItems sorts on this resolved string,
            // so the order follows the current locale's text.
            item.setTitle(context.getString(descriptor.titleRes));
            // The subtitle comes from the description string id.
            item.setSubtitle(context.getString(descriptor.descriptionRes));

            //Applique une icône à droite de la ligne si fournie
            if (extraIcon != 0) {
                // Only a non-zero id sets a right icon. For example, createDefaultItem passes
                // item_next here, while getAllItems passes 0 for a free null-activity entry such
                // as go-home, which leaves the right icon unset.
                item.setRightIconResource(extraIcon);
            }
        }

        // Null only for an unknown or null taskType. Any registered key yields a row.
        return item;
    }


    /**
     * Récupération du titre à partir du type de tâche
     * @param taskType  Type de tâche
     * @return  Retourne le titre de la tâche, null si l'action n'est pas connue
     */
    public static String getTitle(TaskType taskType) {

        // The context is needed to resolve the title id into text, the same way createItem does.
        Context context = WDCore.getInstance().getApplicationContext();

        // An unknown or null taskType takes the else branch and yields null, not an empty string.
        if (descriptors.get(taskType) != null) {
            // Rows that share a title id, such as the four Wi-Fi network keys or the two kill-app
            // keys, return identical text here.
            return context.getString(descriptors.get(taskType).titleRes);
        } else {
            // Callers that build display text from this value must handle null.
            return null;
        }
    }

    /**
     * Récupération de toutes les entrées dans une liste
     * Trie automatiquement le tableau
     * @return Tableau trié des entrées possibles
     */
    public static ArrayList<ListItem> getAllItems() {

        // Read once before the loop, so every row in one call reflects the same pro state even if
        // AppConfig changes while the list is being built.
        boolean isProEnabled = AppConfig.getInstance().isProEnabled();

        // Starts empty. The result holds one row per registered key except the three Wi-Fi
        // variants.
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        // Walks every registered descriptor in HashMap iteration order, which is unspecified. This
        // is why the list is sorted below.
        for (Map.Entry<TaskType, TaskDescriptor> entry : descriptors.entrySet()) {

            // The key becomes the row's flags through createItem, so the caller can recover the
            // TaskType.
            TaskType taskType = entry.getKey();

            // Drops the three Wi-Fi network variants. They carry the same title, description, icon
            // and activity as TASK_WIFI_NETWORK, so listing them would add three rows that differ
            // only in the flags id.
            if (
                    taskType != TaskType.TASK_WIFI_NETWORK_OPEN &&
                    taskType != TaskType.TASK_WIFI_NETWORK_WEP &&
                    taskType != TaskType.TASK_WIFI_NETWORK_WPA) {

                // The descriptor decides the right icon before createItem reads it again for the
                // rest of the row.
                TaskDescriptor descriptor = entry.getValue();

                // item_next is the default right icon for a free entry with an editor.
                int rightIconRes = R.drawable.item_next;

                // With no activity there is nothing to open, so no arrow is shown. 0 tells
                // createItem to skip the right icon.
                if (descriptor.activityClass == null) {
                    rightIconRes = 0;
                }

                // Checked after the null test, so the pro marker overrides both previous choices.
                // For a pro-only entry with pro off, the icon becomes item_pro whether or not an
                // activity exists. With pro on, a null-activity pro-only entry keeps 0 and a
                // normal one keeps item_next.
                if (descriptor.proOnly && !isProEnabled) {
                    rightIconRes = R.drawable.item_pro;
                }

                // createItem cannot return null here, because taskType came from the map's own
                // keys.
                items.add(createItem(taskType, rightIconRes));
            }
        }

        // Sorts by resolved title with String.compareTo, which compares UTF-16 code units and is
        // case-sensitive. For example, a title starting with 'B' (66) comes before one starting
        // with 'a' (97). Collections.sort is stable, so rows with equal titles keep their HashMap
        // iteration order.
        Collections.sort(items, (listItem, listItem2) -> listItem.getTitle().compareTo(listItem2.getTitle()));

        // A new list on every call; the caller may modify it without affecting the table.
        return items;
    }

    /**
     * Récupération d'une icône
     * @param taskType  Type d'action
     * @return Retourne l'id de l'icône de l'action, 0 si l'action n'est pas connue
     */
    public static int getIconRes(TaskType taskType) {
        // Null or unknown taskType falls through to 0.
        if (descriptors.get(taskType) != null) {
            // A registered entry always holds the id passed to its constructor, never the field
            // default of -1.
            return descriptors.get(taskType).iconRes;
        }
        // 0 signals an unknown task. A caller that passes it on as an icon id should treat it as
        // no icon.
        return 0;
    }

    /**
     * Récupération de l'entrée standard d'une action dans une liste
     * @param taskType  Type de tâche
     * @return  Retourne la ligne dans une liste
     */
    public static ListItem createDefaultItem(TaskType taskType) {
        // Always asks for item_next, even for null-activity entries or locked pro entries, unlike
        // getAllItems, which picks 0 or item_pro for those. Unknown types still yield null from
        // createItem.
        return createItem(taskType, R.drawable.item_next);
    }


    /**
     * Récupération de l'activity associée à la tâche
     * @param taskType  Type d'action
     * @return Retourne la classe de l'activity de la tâche, ProEditionActivity si la tâche
     *         est réservée à la version Pro non activée, null si l'action n'est pas connue
     */
    public static Class<?> getActivityClass(TaskType taskType) {
        // Unknown or null taskType skips everything and returns null, without reading AppConfig.
        if (descriptors.get(taskType) != null) {

            // AppConfig is fetched only when a descriptor exists, and it is read only on the
            // pro-only branch.
            AppConfig appConfig = AppConfig.getInstance();

            // Fetched again after the null check; the map does not change after initialization.
            TaskDescriptor descriptor = descriptors.get(taskType);

            // The pro flag is checked only for pro-only entries. Free entries never depend on
            // AppConfig.
            if (descriptor.proOnly) {

                // With pro enabled, the entry's own class is returned. For null-activity pro-only
                // entries, such as stop-media or stop-recording, that is null.
                if (appConfig.isProEnabled()) {
                    return descriptor.activityClass;
                } else {
                    // Redirects to the upgrade screen whenever pro is off. This includes pro-only
                    // entries whose own activity class is null, so such keys still open something
                    // when locked.
                    return ProEditionActivity.class;
                }

            } else {
                // May still be null. Free entries such as end-call, go-home or reboot have no
                // activity, so a null result does not always mean the task is unknown; use
                // isProOnly or getTitle to tell the cases apart.
                return descriptor.activityClass;
            }
        }
        // Null for a TaskType with no descriptor, including null itself.
        return null;
    }

    /**
     * Vérifie si une tâche est uniquement disponible dans la version Pro
     * @param taskType  Type de tâche
     * @return          Retourne si la tâche est unique à la version Pro
     */
    public static boolean isProOnly(TaskType taskType) {
        // Reads the flag exactly as registered. It does not consult AppConfig, so it answers the
        // same whether or not pro is enabled.
        if (descriptors.get(taskType) != null) {
            return descriptors.get(taskType).proOnly;
        }

        // An unknown or null taskType reports false, the same answer as a free task.
        return false;
    }

    /**
     * Description de la tâche
     */
    private static class TaskDescriptor {

        /**
         * The -1 defaults are never seen on registered entries, because the only constructor
         * overwrites every field.
         */
        public int iconRes = -1;
        /**
         * Title string id, resolved by createItem and getTitle. Several descriptors share the same
         * id.
         */
        public int titleRes = -1;
        /**
         * Description string id, used only as the row subtitle in createItem.
         */
        public int descriptionRes = -1;
        /**
         * Null means the task has no editing screen. getAllItems turns that into a row without a
         * right icon, and getActivityClass may return it as null.
         */
        public Class<?> activityClass = null;
        /**
         * When true, getActivityClass returns ProEditionActivity and getAllItems shows item_pro
         * while AppConfig reports pro disabled.
         */
        public boolean proOnly = false;

        /**
         * The argument order matches every registration call: icon, title, description, activity,
         * pro flag. The three ids are all int, so swapping two of them still compiles but shows
         * the wrong icon or text.
         */
        public TaskDescriptor(int iconRes, int titleRes, int descriptionRes, Class<?> activityClass, boolean proOnly) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.activityClass = activityClass;
            this.proOnly = proOnly;
        }
    }

}
