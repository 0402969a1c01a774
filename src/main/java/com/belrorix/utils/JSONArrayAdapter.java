/*
 * Wraps a JSONArray so that typed reads return the caller's fallback instead of throwing
 * JSONException when the index is missing or the value cannot be read as the requested type.
 */
package com.belrorix.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONArrayAdapter {
    final JSONArray array;

    public JSONArrayAdapter(JSONArray array) {
        this.array = array;
    }

    public JSONObject getObject(int index, JSONObject fallback) {
        try {
            return array.getJSONObject(index);
        } catch (JSONException ex) {
            return fallback;
        }
    }

    public String getString(int index, String fallback) {
        try {
            return array.getString(index);
        } catch (JSONException ex) {
            return fallback;
        }
    }

    public int size() {
        return array.length();
    }
}
