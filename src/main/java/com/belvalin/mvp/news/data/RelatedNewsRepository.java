/*
 * Repository over the NewsIn24Dao table for NewsItem rows: update rewrites the row matched by
 * newsId, and loadAll relays the full query result. A NewsDetailCache and the typed NewsIn24Dao
 * are also created and kept as fields.
 */
package com.belvalin.mvp.news.data;

import com.belvalin.beans.NewsItem;
import com.belvalin.cache2.NewsIn24Dao;
import com.belvalin.cache.news.NewsDetailCache;
import com.belvalin.db.dao.BaseDao;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public class RelatedNewsRepository extends BaseDao<NewsItem> {
    private final NewsDetailCache itemTable;
    private NewsIn24Dao relationTable;

    public RelatedNewsRepository() {
        dao = AsyncDao.create(NewsIn24Dao.class);
        relationTable = (NewsIn24Dao)dao.getDao();

        itemTable = new NewsDetailCache();
    }

    public void update(NewsItem item) {
        // The item must be non-null; its newsId selects the row.
        dao.update(item, "id=?", new String[]{item.newsId});
    }

    public void loadAll(final DbCallback<List<NewsItem>> callback) {
        dao.queryAll(new DbCallback<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> result) {
                // A null callback discards the result instead of throwing.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }
}
