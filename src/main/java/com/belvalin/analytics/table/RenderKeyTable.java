/*
 * Stores one row per rendered news item in render_key: its id, action, recommendation tag as
 * category, and origin time, which the five-day age check reads.
 */
package com.belvalin.analytics.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.analytics.batch.NewsItemLog;
import com.belvalin.beans.NewsItem;
import com.simple.database.dao.BaseDao;

public class RenderKeyTable extends BaseDao<NewsItemLog> {

    public RenderKeyTable() {
        super("render_key");
    }

    @Override
    protected void fillValues(ContentValues values, NewsItemLog log) {
        values.put("nid", log.newsItem.newsId);
        values.put("render_type", log.getAction());
        values.put("category", log.newsItem.recTag);
        values.put("news_r_time", log.newsItem.origin);
    }

    @Override
    protected NewsItemLog readRow(Cursor cursor) {
        return readImpression(cursor);
    }

    /**
     * Rebuilds only the four stored fields on an empty item; the list position is not stored, so
     * it comes back as 0.
     */
    protected NewsItemLog readImpression(Cursor cursor) {
        NewsItem item = NewsItem.createEmpty();
        item.newsId = cursor.getString(0);
        item.recTag = cursor.getString(2);
        item.origin = cursor.getString(3);
        return NewsItemLog.fromAction(item, 0, cursor.getString(1));
    }
}
