/*
 * Caches news items in the news_in_24 table as four columns: an id, a read flag, the raw JSON and
 * an on-screen flag. Reading rebuilds each item by filling an empty NewsItem from the stored JSON.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.parse.news.NewsItemFiller;
import com.simple.database.dao.BaseDao;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsIn24Dao extends BaseDao {

    public NewsIn24Dao() {
        super("news_in_24");
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return parseNewsItem(cursor);
    }

    protected NewsItem parseNewsItem(Cursor cursor) {
        NewsItem bean = NewsItem.createEmpty();
        bean.newsId = cursor.getString(0);
        bean.read = cursor.getInt(1) == 1;
        String jsonStr = cursor.getString(2);
        JSONObject jsonObject = null;
        // Empty or unparseable JSON leaves extraJson unset and skips NewsItemFiller. Such rows
        // carry only the id and the two flags.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject != null) {
            bean.extraJson = jsonObject;
            NewsItemFiller.fill(bean, jsonObject);
        }
        // Set after the fill, so the column value replaces anything the JSON filled in.
        bean.loadedOnScreen = cursor.getInt(3) == 1;
        return bean;
    }

    protected void fillNewsValues(ContentValues values, NewsItem item) {
        values.put("id", item.newsId);
        values.put("is_read", item.read ? 1 : 0);
        // A null extraJson is stored as empty text, which parseNewsItem treats as no JSON.
        values.put("raw_json", item.extraJson != null ? item.extraJson.toString() : "");
        values.put("load_on_screen", item.loadedOnScreen ? 1 : 0);
    }

    @Override
    protected void fillValues(ContentValues values, Object data) {
        fillNewsValues(values, (NewsItem) data);
    }
}
