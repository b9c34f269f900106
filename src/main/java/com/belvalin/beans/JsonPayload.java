/*
 * Holds a string key and an optional JSONObject, which is either passed in or parsed from text and
 * left null when the text is empty or not valid JSON. getJson creates an empty object on demand,
 * and put and remove do nothing until an object exists.
 */
package com.belvalin.beans;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPayload implements Cloneable {
    private JSONObject json;
    public String key;

    public JsonPayload(String key, JSONObject json) {
        this.key = key;
        this.json = json;
    }

    public JsonPayload(String key, String jsonString) {
        this.key = key;

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getJson() {
        if (json == null) {
            json = new JSONObject();
        }

        return json;
    }

    public void remove(String name) {
        if (json != null) {
            json.remove(name);
        }
    }

    /**
     * Ignored while json is null, so call getJson first if the payload came from empty or
     * unparsable text.
     */
    public void put(String name, Object value) {
        if (json != null) {
            try {
                json.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" when the object is null or has no keys, and also when "content" is missing.
     */
    public String getContent() {
        if (isEmpty()) {
            return "";
        }

        return json.optString("content", "");
    }

    public boolean isEmpty() {
        return json == null || json.length() <= 0;
    }
}
