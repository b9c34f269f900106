/*
 * Tracks cached GIF paths with a timestamp in the gif_cache table, so callers can find the entries
 * stamped at or before a cutoff time.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.TimedValue;
import com.simple.database.dao.BaseDao;

import java.util.List;

public class GifCacheDao extends BaseDao {

    public GifCacheDao() {
        super("gif_cache");
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return parseGifCache(cursor);
    }

    protected TimedValue parseGifCache(Cursor cursor) {
        TimedValue bean = new TimedValue();
        bean.value = cursor.getString(0);
        bean.timestamp = cursor.getLong(1);
        return bean;
    }

    public List<TimedValue> findExpiredGifs(long ts) {
        // Rows with a timestamp of zero or less match whatever the cutoff is.
        return query("ts <= ? or ts <= 0", new String[]{String.valueOf(ts)});
    }

    protected void fillGifValues(ContentValues values, TimedValue bean) {
        values.put("path", bean.value);
        // A negative timestamp is stored as the write time, so -1 becomes now. A 0 is stored as it
        // is and always counts as expired.
        values.put("ts", bean.timestamp < 0 ? System.currentTimeMillis() : bean.timestamp);
    }

    @Override
    protected void fillValues(ContentValues values, Object data) {
        fillGifValues(values, (TimedValue) data);
    }
}
