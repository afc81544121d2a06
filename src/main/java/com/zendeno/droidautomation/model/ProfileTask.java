/*
 * Holds one profile task: a numeric type plus config and fields maps. The itemHash entry in config
 * is the key AutomationProfile uses to locate it.
 */
package com.zendeno.droidautomation.model;

import java.util.HashMap;

public class ProfileTask {
    public int type;
    public HashMap<String, String> config;
    public HashMap<String, String> fields;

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
}
