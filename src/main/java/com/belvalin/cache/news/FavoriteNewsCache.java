/*
 * Keeps favorited news in the "favorites" table on top of NewsCache, marks every item it reads as
 * liked, and reads favorites back as trending items first, followed by up to 100 regular ones.
 */
package com.belvalin.cache.news;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvalin.beans.NewsItem;

import java.util.List;

public class FavoriteNewsCache extends NewsCache {

    public FavoriteNewsCache() {
        super("favorites");
        // This runs after the parent constructor has set CONFLICT_REPLACE, so an insert that
        // conflicts with a stored favorite is dropped and does not replace it.
        setOnConflictStrategy(SQLiteDatabase.CONFLICT_IGNORE);
    }

    @Override
    protected NewsItem readRow(Cursor cursor) {
        return readNewsItem(cursor);
    }

    @Override
    protected NewsItem readNewsItem(Cursor cursor) {
        NewsItem item = super.readNewsItem(cursor);
        item.liked = true;
        return item;
    }

    public List<NewsItem> ensureDatabases() {
        // Rows with a non-zero news_group come back highest rowid first, with no limit; the
        // news_group 0 rows follow, lowest rowid first, and "0,100" means offset 0, at most 100
        // rows.
        List<NewsItem> favTrendingItems = queryList("news_group!=0", null, "rowid desc", null);
        List<NewsItem> favNewsItems = queryList("news_group=0", null, "rowid", "0,100");
        favTrendingItems.addAll(favNewsItems);
        return favTrendingItems;
    }

}
