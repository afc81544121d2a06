/*
 * Checks device-state and sound conditions by building each editor's result with Conditions.edit
 * and running it through Conditions.holds. The setter given to holds puts Robolectric shadows,
 * system settings or a sticky battery broadcast into the true and the false state. Small helpers
 * build these setters: system writes a Settings.System value, battery sends a full
 * ACTION_BATTERY_CHANGED broadcast, and level sets a mode spinner plus a seek bar. The root and
 * run-count conditions call branch directly, because their state comes from the device or from
 * earlier runs of the same Intent.
 */
package com.zendeno.nfctools;

import static com.zendeno.nfctools.Conditions.branch;
import static com.zendeno.nfctools.Conditions.edit;
import static com.zendeno.nfctools.Conditions.holds;
import static com.zendeno.nfctools.Conditions.refused;
import static com.zendeno.nfctools.Conditions.spin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import com.zendeno.droidautomation.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

/** Device state and sound conditions, each as if/else/end with the state true and false. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConditionsTest {

    /**
     * Every service comes from Jobs.app, the same application the editors and the runner use, so
     * changes made through shadows reach the code under test.
     */
    private static Object service(String name) {
        return Jobs.app().getSystemService(name);
    }

    private static AudioManager audio() {
        return (AudioManager) service(Context.AUDIO_SERVICE);
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) service(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns a setter that writes on or off into the named setting; for example,
     * system(SCREEN_BRIGHTNESS, 200, 50) writes 200 for true and 50 for false.
     */
    private static Consumer<Boolean> system(String name, int on, int off) {
        return state -> Settings.System.putInt(Jobs.app().getContentResolver(), name, state ? on : off);
    }

    /**
     * The broadcast is sticky, so its latest copy is delivered to receivers registered later.
     * Scale is fixed at 100, so level reads as a percent, and temperature is in tenths of a degree
     * (450 is 45.0).
     */
    private static void battery(int plugged, int percent, int tenthsOfDegree) {
        Jobs.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree));
    }

    /**
     * Selects a position of the shared state_spinner, then checks the condition against both
     * states of the setter.
     */
    private static void stateCondition(Class<? extends Activity> editor, int position, Consumer<Boolean> state) {
        holds(edit(editor, a -> spin(a, R.id.state_spinner, position)), state);
    }

    @Test
    public void stateConditions() {
        // True means AC and false means 0; the level and temperature stay fixed, so only the plug
        // changes.
        stateCondition(PluggedInActivity.class, 1, on -> battery(on ? BatteryManager.BATTERY_PLUGGED_AC : 0, 50, 300));
        stateCondition(ConditionBatterySaverActivity.class, 1,
                on -> shadowOf((PowerManager) service(Context.POWER_SERVICE)).setIsPowerSaveMode(on));
        stateCondition(CarModeCondActivity.class, 1, on -> {
            if (on) {
                ((UiModeManager) service(Context.UI_MODE_SERVICE)).enableCarMode(0);
            } else {
                ((UiModeManager) service(Context.UI_MODE_SERVICE)).disableCarMode(0);
            }
        });
        stateCondition(BrightnessModeCondActivity.class, 1, system(Settings.System.SCREEN_BRIGHTNESS_MODE, 1, 0));
        stateCondition(TaskCondAutoRotateActivity.class, 1, system(Settings.System.ACCELEROMETER_ROTATION, 1, 0));
        stateCondition(NotificationLightCondActivity.class, 1, system("notification_light_pulse", 1, 0));
        // The static boolean method fits Consumer<Boolean> by unboxing, so the state is passed
        // straight through.
        stateCondition(SyncConditionActivity.class, 1, ContentResolver::setMasterSyncAutomatically);
        stateCondition(ConditionHapticFeedbackActivity.class, 1, system(Settings.System.HAPTIC_FEEDBACK_ENABLED, 1, 0));
        stateCondition(WiredHeadsetConditionActivity.class, 1, on -> audio().setWiredHeadsetOn(on));
        stateCondition(MusicCondActivity.class, 1, on -> shadowOf(audio()).setIsMusicActive(on));
    }

    @Test
    public void choiceConditions() {
        // State position 2 must match an off-hook call and not an idle line.
        stateCondition(PhoneCallStateConditionActivity.class, 2, inCall -> shadowOf(telephony())
                .setCallState(inCall ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE));
        stateCondition(SoundProfileConditionActivity.class, 1, vibrate -> audio()
                .setRingerMode(vibrate ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL));
        // zen_mode is written as a plain Settings.Global key: 1 for true, 0 for false.
        stateCondition(ZenModeTaskActivity.class, 1, priority -> Settings.Global.putInt(Jobs.app().getContentResolver(),
                "zen_mode", priority ? 1 : 0));
    }

    @Test
    public void rootAndScanNumber() {
        // su is absent: "not rooted" holds and "rooted" does not
        assertEquals("then", branch(edit(RootConditionActivity.class, a -> spin(a, R.id.state_spinner, 0)), () -> { }));
        assertEquals("else", branch(edit(RootConditionActivity.class, a -> spin(a, R.id.state_spinner, 1)), () -> { }));
        // Runs 1 to 3 of the same profile: "Every 3rd run", include, is stored as 2 x 2 + 1
        Intent third = edit(ScanNumberConditionActivity.class, a -> spin(a, R.id.state_spinner, 2));
        assertEquals("5", third.getStringExtra("itemTask"));
        // The run counter carries across calls with the same profile, so these three results hold
        // only in this order.
        assertEquals("else", branch(third, () -> { }));
        assertEquals("else", branch(third, () -> { }));
        assertEquals("then", branch(third, () -> { }));
        // Runs 4 and 5: "Even runs", exclude; run 6: "Odd runs", include
        Intent notEven = edit(ScanNumberConditionActivity.class, a -> {
            spin(a, R.id.state_spinner, 1);
            // With state position 1 and this exclude choice, run 4 is skipped and run 5 runs.
            spin(a, R.id.myIncExcSpinner, 0);
        });
        assertEquals("else", branch(notEven, () -> { }));
        assertEquals("then", branch(notEven, () -> { }));
        // A fresh Intent with position 0 keeps counting on the same profile, which makes this run
        // 6.
        assertEquals("else", branch(edit(ScanNumberConditionActivity.class, a -> spin(a, R.id.state_spinner, 0)), () -> { }));
    }

    @Test
    public void imei() {
        // Two different fixed device ids: the typed one for true and another for false.
        holds(edit(ImeiConditionActivity.class, a -> Jobs.type(a, R.id.myText, "490154203237518")),
                same -> shadowOf(telephony()).setDeviceId(same ? "490154203237518" : "356938035643809"));
        refused(ImeiConditionActivity.class, a -> Jobs.type(a, R.id.myText, ""));
    }

    /**
     * Builds an editor result whose mode spinner picks the comparison and whose seek bar sets the
     * threshold; for example, level(editor, 1, 50) compares against 50.
     */
    private static Intent level(Class<? extends Activity> editor, int mode, int level) {
        return edit(editor, a -> {
            spin(a, R.id.mySpinner, mode);
            ((SeekBar) a.findViewById(R.id.mySeekbar)).setProgress(level);
        });
    }

    @Test
    public void levels() {
        // Mode 1 with threshold 50 passes at 80 and fails at 20; mode 0 reverses this, so the two
        // modes are opposite comparisons.
        holds(level(BatteryLevelConditionActivity.class, 1, 50), high -> battery(0, high ? 80 : 20, 300));
        holds(level(BatteryLevelConditionActivity.class, 0, 50), low -> battery(0, low ? 20 : 80, 300));
        // Threshold 40 against 450 and 300 tenths, that is 45.0 and 30.0 degrees.
        holds(level(BatteryTempConditionActivity.class, 1, 40), hot -> battery(0, 50, hot ? 450 : 300));
        holds(level(BrightnessLevelConditionActivity.class, 1, 100), bright -> {
            // Both states first set the mode to manual (0), so only the level differs: 200 or 50
            // against a threshold of 100.
            system(Settings.System.SCREEN_BRIGHTNESS_MODE, 1, 0).accept(false);
            system(Settings.System.SCREEN_BRIGHTNESS, 200, 50).accept(bright);
        });
    }

    @Test
    public void soundLevelsReadTheirOwnStream() {
        // Each editor paired with the one audio stream it must read.
        Object[][] table = {
                {SoundLevel1ConditionActivity.class, AudioManager.STREAM_RING},
                {SoundLevel2ConditionActivity.class, AudioManager.STREAM_MUSIC},
                {SoundLevel3ConditionActivity.class, AudioManager.STREAM_ALARM},
                {SoundLevel4ConditionActivity.class, AudioManager.STREAM_SYSTEM},
                {SoundLevel5ConditionActivity.class, AudioManager.STREAM_NOTIFICATION},
                {SoundLevel6ConditionActivity.class, AudioManager.STREAM_DTMF},
                {SoundLevel7ConditionActivity.class, AudioManager.STREAM_VOICE_CALL}};
        for (Object[] row : table) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> editor = (Class<? extends Activity>) row[0];
            int stream = (Integer) row[1];
            holds(level(editor, 1, 2), loud -> {
                // The seven streams in the table, by their int values: every other stream goes to
                // its maximum and the tested one to 0, so a condition reading the wrong stream
                // would see loud in both states and fail the false round.
                for (int other : new int[] {0, 1, 2, 3, 4, 5, 8}) {
                    audio().setStreamVolume(other, other == stream ? 0 : audio().getStreamMaxVolume(other), 0);
                }
                // Only the tested stream then changes, to its maximum for true and 0 for false,
                // against a threshold of 2.
                audio().setStreamVolume(stream, loud ? audio().getStreamMaxVolume(stream) : 0, 0);
            });
        }
    }
}
