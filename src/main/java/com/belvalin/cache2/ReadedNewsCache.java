/*
 * Keeps a small record of each read news item in readed_news: its id, types, refresh id, source,
 * click action, load time, category and extra params. fillValues writes these fields and
 * readNewsItem reads them back by column position in the same order, so the two must change
 * together.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.NewsItem;
import com.simple.database.dao.BaseDao;

public class ReadedNewsCache extends BaseDao<NewsItem> {

    public ReadedNewsCache() {
        super("readed_news");
    }

    @Override
    protected void fillValues(ContentValues values, NewsItem item) {
        writeNewsItem(values, item);
    }

    protected void writeNewsItem(ContentValues values, NewsItem item) {
        values.put("nid", item.newsId);
        values.put("type", item.type);
        values.put("ntype", item.tagJson);
        values.put("refresh_id", item.publisher);
        // Source and action live in item.extras; a missing source is stored as "main" and a
        // missing action as an empty string.
        values.put("source", item.extras.getString("news_source", "main"));
        values.put("click_action", item.extras.getString("action", ""));
        values.put("load_ts", item.publishTime);
        values.put("cate", item.recTag);
        values.put("ext_params", item.reason);
    }

    @Override
    protected NewsItem readRow(Cursor cursor) {
        return readNewsItem(cursor);
    }

    protected NewsItem readNewsItem(Cursor cursor) {
        NewsItem item = NewsItem.createEmpty();
        item.newsId = cursor.getString(0);
        item.type = cursor.getInt(1);
        item.tagJson = cursor.getString(2);
        item.publisher = cursor.getString(3);
        // Restores the two extras under the same keys that fillValues read them from.
        item.extras.putString("news_source", cursor.getString(4));
        item.extras.putString("action", cursor.getString(5));
        item.publishTime = cursor.getLong(6);
        item.recTag = cursor.getString(7);
        item.reason = cursor.getString(8);
        return item;
    }

}
