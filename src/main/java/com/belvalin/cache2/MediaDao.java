/*
 * Converts NewsMedia beans to and from rows of the medias table. The subscribed flag is kept as 1
 * or 0 and the unread count as an integer. Reads go by position, so the ten columns must come back
 * in the order fillMediaValues writes them, from id through unread_count.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.NewsMedia;
import com.simple.database.dao.BaseDao;

public class MediaDao extends BaseDao {

    public MediaDao() {
        super("medias");
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return parseMedia(cursor);
    }

    protected NewsMedia parseMedia(Cursor cursor) {
        NewsMedia bean = new NewsMedia();
        bean.id = cursor.getString(0);
        bean.name = cursor.getString(1);
        bean.title = cursor.getString(2);
        bean.desc = cursor.getString(3);
        bean.iconUrl = cursor.getString(4);
        // Any value other than 1 reads back as not subscribed.
        bean.subscribed = cursor.getInt(5) == 1;
        bean.iconTag = cursor.getString(6);
        bean.time = cursor.getString(7);
        bean.articleTitle = cursor.getString(8);
        bean.count = cursor.getInt(9);
        return bean;
    }

    protected void fillMediaValues(ContentValues values, NewsMedia bean) {
        values.put("id", bean.id);
        values.put("name", bean.name);
        values.put("title", bean.title);
        values.put("m_desc", bean.desc);
        values.put("avatar", bean.iconUrl);
        values.put("subscribed", bean.subscribed ? 1 : 0);
        // iconTag is written to site_url and time to punblish_time. parseMedia reads them back
        // from cursor positions 6 and 7.
        values.put("site_url", bean.iconTag);
        values.put("punblish_time", bean.time);
        values.put("article_title", bean.articleTitle);
        values.put("unread_count", bean.count);
    }

    @Override
    protected void fillValues(ContentValues values, Object data) {
        fillMediaValues(values, (NewsMedia) data);
    }


}
