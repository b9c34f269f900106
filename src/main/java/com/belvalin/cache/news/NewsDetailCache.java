/*
 * Stores one JSON payload per news id in the news_detail table; NewsCache writes a payload when a
 * row's raw_json parses, and callers read it back by news item. saveDetail ignores payloads with
 * an empty key, and shouldSkip reports them as skippable.
 */
package com.belvalin.cache.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.NewsItem;
import com.simple.database.dao.BaseDao;

public class NewsDetailCache extends BaseDao<JsonPayload> {

    public NewsDetailCache() {
        super("news_detail");
    }

    protected JsonPayload readDetail(Cursor cursor) {
        // Column 0 is news_id and column 1 is the raw JSON text.
        return new JsonPayload(cursor.getString(0), cursor.getString(1));
    }

    protected void writeDetail(ContentValues values, JsonPayload item) {
        values.put("news_id", item.key);
        values.put("raw_json", item.getJson().toString());
    }

    @Override
    protected void fillValues(ContentValues values, JsonPayload item) {
        writeDetail(values, item);
    }

    public void deleteDetail(NewsItem news) {
        if (news != null) {
            delete("news_id=?", new String[] {news.newsId});
        }
    }

    @Override
    protected boolean shouldSkip(JsonPayload obj) {
        return isInvalidDetail(obj);
    }

    protected boolean isInvalidDetail(JsonPayload obj) {
        // Adds the empty-key rule to whatever BaseDao already skips.
        return super.shouldSkip(obj) || TextUtils.isEmpty(obj.key);
    }

    public JsonPayload getDetail(NewsItem news) {
        // A null item or an empty id returns null without a query.
        if (news == null || TextUtils.isEmpty(news.newsId)) {
            return null;
        }

        return queryFirst("news_id=?", new String[] {news.newsId});
    }

    @Override
    protected JsonPayload readRow(Cursor cursor) {
        return readDetail(cursor);
    }

    public void saveDetail(JsonPayload detail) {
        // Writes by news_id; a null payload or an empty key does nothing.
        if (detail != null && !TextUtils.isEmpty(detail.key)) {
            update(detail, "news_id=?", new String[] {detail.key});
        }
    }
}
