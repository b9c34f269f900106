/*
 * Flattens a JSON array of tag groups into one list of KeywordEntry objects. Each array element is
 * an object whose first key is a tag and whose value is an array of categories. convert records
 * each tag, in order, in a static list that all instances share, and parseCategories stamps every
 * entry with its group's tag. Call convert before reading getKeyList, because the key list only
 * reflects the most recent conversion.
 */
package com.belvalin.net.parser;

import android.text.TextUtils;

import com.belvalin.beans.KeywordEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryParser implements Converter<List<KeywordEntry>, JSONArray> {
    /**
     * Static, so every instance and caller sees the same list, and getKeyList hands out this live
     * list rather than a copy.
     */
    private static final List<String> keyList = new ArrayList<>();

    /**
     * Replaces spaces with hyphens and lowercases the result, so "Top Stories" becomes
     * "top-stories". Null or empty input gives "".
     */
    public static String toSlug(String name) {
        if (TextUtils.isEmpty(name)) return "";
        return name.replace(" ", "-").toLowerCase();
    }

    public static List<String> getKeyList() {
        return keyList;
    }

    /**
     * The url field takes the category's title, and priority is fixed at 1. keywords stays unset
     * when alias is missing or empty.
     */
    public KeywordEntry parseCategory(JSONObject json) {
        KeywordEntry keywordEntry = new KeywordEntry();
        keywordEntry.name = json.optString("name");
        keywordEntry.url = json.optString("title");
        keywordEntry.priority = 1;

        JSONArray keywords = json.optJSONArray("alias");
        if (keywords!=null && keywords.length()>0) {
            keywordEntry.keywords = new String[keywords.length()];
            for (int i = 0; i < keywords.length(); i++) {
                keywordEntry.keywords[i] = keywords.optString(i);
            }
        }
        return keywordEntry;
    }

    @Override
    public List<KeywordEntry> convert(JSONArray json) {
        // Cleared first so tags from an earlier conversion do not remain beside the new ones.
        keyList.clear();
        List<KeywordEntry> entryList = new ArrayList<>();
        if (json!=null && json.length()>0) {
            for (int i = 0, size = json.length(); i < size; i++) {
                JSONObject object = json.optJSONObject(i);
                Iterator<String> keys = object.keys();
                // Only the first key of each group object is read, and a group with no keys adds
                // neither a tag nor entries.
                if (keys.hasNext()) {
                    String tag = keys.next();
                    keyList.add(tag);
                    entryList.addAll(parseCategories(object.optJSONArray(tag), tag));
                }
            }
        }
        return entryList;
    }


    /**
     * Elements that are not JSON objects are skipped. A null or empty array gives an empty list.
     */
    public List<KeywordEntry> parseCategories(JSONArray json, String tag) {
        List<KeywordEntry> list = new ArrayList<>();
        if (json!=null && json.length()>0) {
            for (int i = 0, size = json.length(); i < size; i++) {
                JSONObject object = json.optJSONObject(i);
                if (object!=null) {
                    KeywordEntry keywordEntry = parseCategory(object);
                    keywordEntry.key = tag;
                    list.add(keywordEntry);
                }
            }
        }
        return list;
    }
}
