/*
 * Wraps a JSONObject so that reads by field name return the caller's fallback instead of throwing
 * JSONException when the field is missing or cannot be read as the requested type.
 */
package com.belrorix.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectAdapter {
    final JSONObject object;

    public JSONObjectAdapter(JSONObject object) {
        this.object = object;
    }

    public String getString(final String field, String fallback) {
        try {
            return object.getString(field);
        } catch (JSONException ex) {
            return fallback;
        }
    }

    public int getInt(final String field, int fallback) {
        try {
            // getInt also accepts numeric strings and truncates decimals; for example, 2.9 reads
            // as 2.
            return object.getInt(field);
        } catch (JSONException ex) {
            return fallback;
        }
    }

    public JSONArray getArray(final String field, JSONArray fallback) {
        try {
            return object.getJSONArray(field);
        } catch (JSONException ex) {
            return fallback;
        }
    }

    public boolean has(final String field) {
        return object.has(field);
    }
}
