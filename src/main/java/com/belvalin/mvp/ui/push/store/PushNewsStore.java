/*
 * Keeps a small local cache of pushed news rows, all under the category "pullpush", through an
 * asynchronous DAO over NewsCache, with every result delivered to a DbCallback. An insert first
 * counts the stored rows, asks for enough of them to be removed to keep the total near ten, and
 * then inserts. The two lookups return either the first row or the row with the highest g_index.
 */
package com.belvalin.mvp.ui.push.store;

import com.belvalin.beans.NewsItem;
import com.belvalin.db.dao.BaseDao;
import com.belvalin.cache.news.NewsCache;
import com.belvalin.utils.ListUtils;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

/**
 * 推送新闻存储
 */
public class PushNewsStore extends BaseDao<NewsItem> {

    public PushNewsStore() {
        dao = AsyncDao.create(NewsCache.class);
    }

    public void loadLatest(final DbCallback<NewsItem> callback) {
        // The "0,1" limit with no order clause takes the first row in the store's default order,
        // and an empty result never calls the callback at all.
        dao.queryList("category=?", new String[]{"pullpush"}, null, "0,1",
                new DbCallback<List<NewsItem>>() {
                    @Override
                    public void onResult(List<NewsItem> list) {
                        if (ListUtils.isNotEmpty(list)) {
                            callback.onResult(list.get(0));
                        }
                    }
                });
    }

    /**
     * The filter matches on id alone, so matching rows of any category are deleted.
     */
    public void removeById(String messageId) {
        delete("id=?", new String[]{messageId});
    }

    @Override
    public void insertAll(final List<NewsItem> newsItems) {
        countMatches("category=?", new String[]{"pullpush"},
                new DbCallback<Integer>() {
                    @Override
                    public void onResult(Integer integer) {

                        // Example: 7 stored plus 5 new minus 10 gives 2, so two existing rows are
                        // trimmed, while 3 stored plus 5 new gives -2 and nothing is trimmed.
                        int deletedCount = integer + newsItems.size() - 10;
                        if (deletedCount > 0) {
                            trimCache(deletedCount);
                        }

                        PushNewsStore.super.insertAll(newsItems);
                    }
                });
    }

    private void trimCache(int deletedCount) {
        // The limit "0,n" with no order clause selects the first n rows of the category in default
        // store order.
        queryList("category=?", new String[]{"pullpush"}, null, "0," + deletedCount,
                new DbCallback<List<NewsItem>>() {
                    @Override
                    public void onResult(List<NewsItem> list) {
                        for (NewsItem item : list) {
                            // Each selected row is deleted on its own, matched by its newsId.
                            delete("id=?", new String[]{item.newsId});
                        }
                    }
                });
    }

    /**
     * 根据index查询最新的push
     */
    public void loadLatestByIndex(final DbCallback<NewsItem> callback) {
        // Sorting by g_index in descending order puts the highest index first, and an empty or
        // null result reaches the caller as null, unlike loadLatest.
        queryList("category=?", new String[]{"pullpush"}, "g_index desc",
                "0,1", new DbCallback<List<NewsItem>>() {
                    @Override
                    public void onResult(List<NewsItem> list) {
                        if (list != null && list.size() > 0) {
                            callback.onResult(list.get(0));
                        } else {
                            callback.onResult(null);
                        }
                    }
                });
    }
}
