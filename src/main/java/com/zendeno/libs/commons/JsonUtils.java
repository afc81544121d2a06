/*
 * Flattens a JSON object from a profile file into a string map, one level deep.
 */
package com.zendeno.libs.commons;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON helpers for the profile files.
 */
public class JsonUtils {

    /**
     * Copies every key of the object into a map, the values as text. A JSON null (a null value in
     * the map the object was saved from) comes back as null.
     */
    public static HashMap<String, String> toMap(JSONObject object) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString turns numbers and booleans into text, so 5 becomes "5" and true becomes
            // "true". isNull is checked first so that a JSON null stays a Java null.
            map.put(key, object.isNull(key) ? null : object.getString(key));
        }
        return map;
    }
}
