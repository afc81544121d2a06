/*
 * Pins the shared helpers with small fixed inputs. It covers condition values converted between
 * binary strings and decimal text, MAC address syntax, and battery readings taken from the sticky
 * ACTION_BATTERY_CHANGED broadcast. It also checks that time and interval triggers schedule and
 * cancel alarms, and how the launcher hands URLs and broadcasts to Android. All state is read back
 * through Robolectric shadows of the application and its AlarmManager.
 */
package com.zendeno.libs.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.droidautomation.model.TriggerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The helper rules the editors, the runner and the triggers rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonsTest {

    @Test
    public void conditionValuesRoundTrip() {
        // encode reads a binary string as a number written in decimal, so 01 gives 1 and 10100001
        // gives 128 + 32 + 1 = 161; toBinaryString turns it back, and the leading zero of 01
        // returns only because the width passed is 2.
        assertEquals("1", Conversions.encode("01"));
        assertEquals("01", Conversions.toBinaryString(Conversions.parseValues("1"), 2));
        assertEquals("161", Conversions.encode("10100001"));
        assertEquals("10100001", Conversions.toBinaryString(Conversions.parseValues("161"), 8));
        // 00000011 encodes to 3, which carries no width, so the round trip comes back whole only
        // because padToWidth restores the width of 8.
        assertEquals("00000011", Conversions.padToWidth(Conversions.toBinary(Conversions.encode("00000011")), 8));
    }

    @Test
    public void macAddresses() {
        assertTrue(CoordinateValidator.isValidMacAddress("00:11:22:AA:BB:CC"));
        // Five groups are rejected, and six groups joined by hyphens instead of colons are
        // rejected too.
        assertFalse(CoordinateValidator.isValidMacAddress("00:11:22:AA:BB"));
        assertFalse(CoordinateValidator.isValidMacAddress("00-11-22-AA-BB-CC"));
    }

    @Test
    public void batteryIsReadFromTheBatteryBroadcast() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        // The broadcast is sticky, so BatteryInfo, which is handed no intent, can still find it
        // afterwards.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        // A level of 57 over a scale of 100 gives 0.57; the CHARGING status makes isCharging true
        // and AC plugging makes isPowerConnected true.
        assertEquals(0.57f, BatteryInfo.getBatteryLevel(), 0.001f);
        assertTrue(BatteryInfo.isCharging());
        assertTrue(BatteryInfo.isPowerConnected());
    }

    @Test
    public void timeAndIntervalTriggersAreScheduledAndCancelled() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        AutomationProfile profile = new AutomationProfile();
        HashMap<String, String> time = new HashMap<>();
        // The alarm trigger takes its values in the second map and the interval trigger in the
        // first; each addTrigger schedules one alarm, so the count goes from 1 to 2.
        time.put("field8", "7");
        time.put("field9", "05");
        profile.addTrigger(TriggerType.TRIGGER_ALARM_SET.typeValue, new HashMap<>(), time);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        HashMap<String, String> interval = new HashMap<>();
        interval.put("itemTrigger", "60");
        profile.addTrigger(TriggerType.TRIGGER_INTERVAL_SET.typeValue, interval, new HashMap<>());
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // Index 0 is removed twice because the list shifts after the first removal; each removal
        // cancels its own alarm, leaving none.
        profile.removeTrigger(profile.getTriggers().get(0).getItemHash());
        profile.removeTrigger(profile.getTriggers().get(0).getItemHash());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void launcherHandsUrlsAndIntentsToAndroid() {
        Application app = RuntimeEnvironment.getApplication();
        // openUrl must start an ACTION_VIEW activity whose data is the URL unchanged.
        BaseLauncher.openUrl("https://example.org/page");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/page", view.getDataString());

        // This call sets an action and one string extra and broadcasts rather than starting an
        // activity; both values must arrive on the last broadcast, and no activity may be started.
        assertTrue(BaseLauncher.sendIntent(2, "com.example.PING", null, null, null, null, null, null,
                "count", "3", null, null));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.example.PING", broadcast.getAction());
        assertEquals("3", broadcast.getStringExtra("count"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
