/*
 * Pairs a key with a JSONObject and reads it defensively: a null object yields "" from both
 * toJsonString and getId, and a missing "id" also gives "".
 */
package com.belvalin.beans;

import org.json.JSONObject;

/**
 * Json数据基类
 */
public class JsonRecord {
    public String key;
    public JSONObject json;

    public JsonRecord(String key, JSONObject json) {
        this.key = key;
        this.json = json;
    }

    public String toJsonString() {
        if (json != null) {
            return json.toString();
        }
        return "";
    }

    public String getId() {
        if (json != null) {
            return json.optString("id");
        }
        return "";
    }
}
