/*
 * Keeps preloaded news per tab in the preload_news table. Each insertAll replaces that tab's rows,
 * and missing publish times are stamped so that getPreloaded can drop stale rows by load_ts. Rows
 * of type 17 are rebuilt on read from their news_detail payload through the static updateParser,
 * falling back to the stored item.
 */
package com.belvalin.cache.news;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.NewsItem;
import com.belvalin.net.parser.QuickReadParser;
import com.belvalin.net.parser.UpdateNewsParser;
import com.belvalin.utils.ListUtils;

import java.util.List;

public class PreloadNewsCache extends NewsCache {

    /**
     * Static, so the setUpdateParser value applies to all instances. The app-update entry
     * parser reads type 17 rows back; with none set, they are returned as stored.
     */
    private static QuickReadParser updateParser = new UpdateNewsParser();

    /**
     * Created on the first type 17 read that needs it, then shared by all instances.
     */
    private static NewsDetailCache preloadDetailCache;

    public PreloadNewsCache() {
        super("preload_news");
    }

    @Override
    protected boolean isFiltered(NewsItem item) {
        // Uses isSpecialType(item, true) in place of the parent's isSpecial filter.
        return NewsItem.isSpecialType(item, true);
    }

    @Override
    public void insertAll(List<NewsItem> items) {
        // replace the cached items of this category
        if (ListUtils.isNotEmpty(items)) {
            // The category comes from the first item only, so a batch is expected to hold a single
            // category; a null or empty list deletes nothing.
            delete("category=?", new String[] {items.get(0).recTag});
        }
        super.insertAll(items);
    }

    @Override
    protected NewsItem readRow(Cursor cursor) {
        return readNewsItem(cursor);
    }

    @Override
    protected NewsItem readNewsItem(Cursor cursor) {
        NewsItem item = super.readNewsItem(cursor);

        // The rebuild is skipped when setUpdateParser(null) was called.
        if (item.type == 17 && updateParser != null) {
            NewsItem preloaded = loadPreloaded(item);
            return preloaded != null ? preloaded : item;
        } else {
            return item;
        }
    }

    private NewsItem loadPreloaded(NewsItem item) {
        if (preloadDetailCache == null) {
            preloadDetailCache = new NewsDetailCache();
        }

        JsonPayload detail = preloadDetailCache.getDetail(item);
        if (detail != null && !detail.isEmpty()) {
            NewsItem preloaded = updateParser.convert(detail.getJson());
            if (preloaded != null) {
                // Keeps the tab that the stored row belonged to.
                preloaded.recTag = item.recTag;
                return preloaded;
            }
        }

        // Null when there is no payload, the payload is empty, or the parser returns null.
        return null;
    }

    public static void setUpdateParser(QuickReadParser parser) {
        updateParser = parser;
    }

    @Override
    protected void fillValues(ContentValues values, NewsItem item) {
        // Sets the item's own publishTime, which is written to load_ts, so a row saved with no
        // time counts as fresh from now.
        if (item.publishTime <= 0) {
            item.publishTime = System.currentTimeMillis();
        }
        super.fillValues(values, item);
    }

    public List<NewsItem> getPreloaded(String tab, long minValidTime) {
        // Stale rows are deleted before the read. With minValidTime 1000, a row with load_ts 999
        // is deleted and one with 1000 is returned. At most 16 rows come back, in no set order.
        delete("category=? and load_ts < ? ", new String[] {tab, String.valueOf(minValidTime)});
        return queryList("category=? and load_ts >= ? ", new String[] {tab, String.valueOf(minValidTime)},
                null, String.valueOf(16));
    }
}
