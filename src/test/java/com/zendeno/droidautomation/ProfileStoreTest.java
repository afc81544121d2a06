/*
 * Exercises the profile store under Robolectric in three independent tests. One builds a profile
 * with a power-state trigger and a Wi-Fi task, saves it, finds it in the listing and imports it
 * into a fresh object to compare fields. Another checks TaskType lookups by id and by name. The
 * last appends to the history log and reads it back. Each test needs the store to start empty: the
 * listing is expected to hold exactly one profile, and the history must read null before any
 * append.
 */
package com.zendeno.droidautomation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.droidautomation.model.HistoryLog;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.AutomationProfiles;
import com.zendeno.libs.permission.mapping.TaskType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** Profiles stored as JSON, TaskType lookups, history. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {

    /**
     * Builds a map from alternating key and value arguments, so map("a", "1", "b", "2") yields
     * {a=1, b=2}. An odd argument count throws ArrayIndexOutOfBoundsException on the last key, and
     * a repeated key keeps the later value.
     */
    static HashMap<String, String> map(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    @Test
    public void profileIsSavedListedAndReadBack() throws Exception {
        AutomationProfile profile = new AutomationProfile();
        profile.setName("Home");
        profile.setEnabled(true);
        int power = TriggerType.TRIGGER_POWER_STATE.typeValue;
        // The first map is the item's config, read back below through getConfig; its requestType
        // entry repeats the numeric type id as text.
        profile.addTrigger(power, map("requestType", String.valueOf(power), "itemTrigger", "1"), map("field1", "1"));
        int wifi = TaskType.TASK_WIFI_STATE.id;
        profile.addTask(wifi, map("requestType", String.valueOf(wifi), "itemTask", "1"), map("field1", "1"));
        // save and importProfile report success as the int 1, not as a boolean.
        assertEquals(1, profile.save());

        ArrayList<HashMap<String, String>> listed = AutomationProfiles.getAutomationProfiles();
        assertEquals(1, listed.size());
        assertEquals("Home", listed.get(0).get("automation.profile.name"));
        // The listing exposes each profile as a string map keyed by automation.profile.* names.
        // Its file path must equal the one the saved object holds, since that path is what the
        // import below reads.
        assertEquals(profile.getFilePath(), listed.get(0).get("automation.profile.filepath"));

        AutomationProfile read = new AutomationProfile();
        assertEquals(1, read.importProfile(profile.getFilePath()));
        assertEquals("Home", read.getName());
        assertTrue(read.isEnabled());
        assertEquals(power, read.getTriggers().get(0).type);
        assertEquals("1", read.getTriggers().get(0).getConfig().get("itemTrigger"));
        assertEquals(wifi, read.getTasks().get(0).type);
        assertEquals("1", read.getTasks().get(0).getConfig().get("itemTask"));
        // Comparing the item hashes of the original and imported task checks that the saved form
        // keeps whatever the hash is computed from.
        assertEquals(profile.getTasks().get(0).getItemHash(), read.getTasks().get(0).getItemHash());
    }

    @Test
    public void taskTypeLookups() {
        TaskType type = TaskType.TASK_MISC_SPEAK_TIME;
        assertEquals(type, TaskType.fromId(type.id));
        assertEquals(type, TaskType.fromName(type.name()));
        assertTrue(TaskType.isValid(type.id));
        // Unknown ids and names both yield null rather than throwing, and isValid rejects an id
        // such as 100000 that no task has.
        assertNull(TaskType.fromId(-5));
        assertNull(TaskType.fromName("TASK_NOT_A_TASK"));
        assertFalse(TaskType.isValid(100000));
    }

    @Test
    public void historyReadsNewestFirst() {
        // Null, not an empty string, is what an unwritten log reads as.
        assertNull(HistoryLog.readHistory());
        assertEquals(1, HistoryLog.appendHistory("first run"));
        assertEquals(1, HistoryLog.appendHistory("second run"));
        String history = HistoryLog.readHistory();
        // Newest first: the later entry must come before the earlier one. The check that first
        // run's index is above 0 also requires that entry to be found and not to sit at the very
        // start.
        assertTrue(history.indexOf("second run") < history.indexOf("first run"));
        assertTrue(history.indexOf("first run") > 0);
    }
}
