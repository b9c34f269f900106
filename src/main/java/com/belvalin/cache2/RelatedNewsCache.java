/*
 * Stores related-news JSON records in related_news: the nid, a related id and the record's JSON
 * text. NewsCacheBase clears them by nid when a news item is removed.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.beans.JsonRecord;
import com.simple.database.dao.BaseDao;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedNewsCache extends BaseDao<JsonRecord> {

    public RelatedNewsCache() {
        super("related_news");
    }

    @Override
    protected JsonRecord readRow(Cursor cursor) {
        return readRelated(cursor);
    }

    protected JsonRecord readRelated(Cursor cursor) {
        try {
            // Reads nid from column 0 and the JSON text from column 2; column 1, related_id, is
            // not read back. A row whose text fails to parse yields null instead of a record.
            return new JsonRecord(cursor.getString(0), new JSONObject(cursor.getString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void writeRelated(ContentValues values, JsonRecord item) {
        values.put("nid", item.key);
        values.put("related_id", item.getId());
        values.put("json_text", item.toJsonString());
    }

    @Override
    protected void fillValues(ContentValues values, JsonRecord item) {
        writeRelated(values, item);
    }

    public void deleteByNid(String nid) {
        // A null or empty nid deletes nothing.
        if (!TextUtils.isEmpty(nid)) {
            delete("nid=?", new String[] {nid});
        }
    }
}
