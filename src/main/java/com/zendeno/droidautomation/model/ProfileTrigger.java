/*
 * Holds one profile trigger and registers or removes its alarm or interval in CoreSettings. Each
 * of these is keyed by the trigger's itemHash, so config must contain that entry before
 * scheduling.
 */
package com.zendeno.droidautomation.model;

import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

public class ProfileTrigger
{
    public int type;
    public HashMap<String, String> fields;
    public HashMap<String, String> config;

    public HashMap<String, String> getFields() {
        return fields;
    }

    public HashMap<String, String> getConfig() {
        return config;
    }

    public String getItemHash()
    {
        return config.get("itemHash");
    }

    public void scheduleAlarm()
    {
        // The alarm time is field8 and field9 joined with a colon; for example, "7" and "30" give
        // "7:30". If either is missing, nothing is scheduled.
        String hour = fields.get("field8");
        String minutes = fields.get("field9");

        if(hour == null || minutes == null) return;

        CoreSettings.getInstance().addAlarm(getItemHash(), hour + ":" + minutes);
    }

    public void cancelAlarm()
    {
        CoreSettings.getInstance().removeAlarm(getItemHash());
    }

    public void scheduleInterval()
    {
        // The itemTrigger value is passed on as stored, even when it is null.
        String interval = config.get("itemTrigger");

        CoreSettings.getInstance().addInterval(getItemHash(), interval);
    }

    public void cancelInterval()
    {
        CoreSettings.getInstance().deleteInterval(getItemHash());
    }
}
