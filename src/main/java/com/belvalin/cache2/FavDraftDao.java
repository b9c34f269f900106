/*
 * Stores favourite drafts as whole JSON text in the fav_draft table, keyed by the object's
 * article_id in the news_id column. Reads parse that text back into a JSONObject.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;

import com.simple.database.dao.BaseDao;

import org.json.JSONObject;

public class FavDraftDao extends BaseDao {

    public FavDraftDao() {
        super("fav_draft");
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return parseFavJson(cursor);
    }

    protected JSONObject parseFavJson(Cursor cursor) {
        String body = cursor.getString(1);
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void fillValues(ContentValues values, Object data) {
        fillFavValues(values, (JSONObject) data);
    }

    protected void fillFavValues(ContentValues values, JSONObject bean) {
        // optString gives an empty string when article_id is absent, so such drafts share an empty
        // key.
        values.put("news_id", bean.optString("article_id"));
        values.put("body", bean.toString());
    }
}
