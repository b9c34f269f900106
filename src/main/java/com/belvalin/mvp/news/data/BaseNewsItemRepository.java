/*
 * Base repository for news items that merges several caches when one item is loaded. The
 * constructor points the inherited dao at NewsCache and keeps that table typed as newsTable.
 * loadNewsItem runs its lookup in a DbTask started with executeConcurrent: it may swap in the
 * stored copy from newsTable, then attaches the detail payload and any related images keyed by the
 * news id, and hands the item to the callback.
 */
package com.belvalin.mvp.news.data;

import android.text.TextUtils;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache2.ImageItemDao;
import com.belvalin.cache.news.NewsCache;
import com.belvalin.cache.news.NewsDetailCache;
import com.belvalin.db.dao.BaseDao;
import com.belvalin.utils.ListUtils;
import com.simple.database.async.DbTask;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public abstract class BaseNewsItemRepository extends BaseDao<NewsItem> {
    protected final NewsCache newsTable;
    protected final NewsDetailCache extraInfo = new NewsDetailCache();
    protected final ImageItemDao relatedImageTable;

    public BaseNewsItemRepository() {
        // A subclass instance initializer runs after this constructor and can replace dao, but
        // newsTable keeps this NewsCache.
        dao = AsyncDao.create(NewsCache.class);
        newsTable = (NewsCache) dao.getDao();

        relatedImageTable = new ImageItemDao("related_images_v2");
    }

    public void loadNewsItem(final NewsItem newsItem,
                             final DbCallback<NewsItem> callback) {
        // A null item returns without ever calling the callback.
        if (newsItem == null) {
            return;
        }

        new DbTask() {
            @Override
            protected NewsItem doWork() {
                return loadItem();
            }

            @Override
            protected void onResult(Object result) {
                deliverItem((NewsItem) result);
            }

            private NewsItem loadItem() {
                final String newsSource;

                // The source comes from extras and is empty when there are no extras.
                if (newsItem.extras != null) {
                    newsSource = newsItem.extras.getString("news_source");
                } else {
                    newsSource = "";
                }

                NewsItem newsTableItem = null;

                // Only the hot_news_24 and related sources look up a stored copy; other sources
                // keep the passed item.
                if (!TextUtils.isEmpty(newsSource)
                        && (newsSource.equals("hot_news_24")
                        || newsSource.equals("related"))) {
                    newsTableItem = newsTable.queryFirst("id=?",
                            new String[]{newsItem.newsId});
                }

                JsonPayload extraInfoCache = extraInfo
                        .queryFirst("news_id=?", new String[]{newsItem.newsId});

                List<ImageItem> emojiList = relatedImageTable
                        .query("news_id=?", new String[]{newsItem.newsId});

                // The stored copy wins; the payload is set to whatever the detail query returns,
                // and thumbnails are replaced only when related images exist.
                if (newsTableItem != null) {
                    newsTableItem.extra = extraInfoCache;

                    if (ListUtils.isNotEmpty(emojiList)) {
                        newsTableItem.thumbnails = emojiList;
                    }

                    return newsTableItem;
                } else {
                    // The caller's own object is modified in place and returned.
                    newsItem.extra = extraInfoCache;
                    if (ListUtils.isNotEmpty(emojiList)) {
                        newsItem.thumbnails = emojiList;
                    }
                    return newsItem;
                }

            }

            private void deliverItem(NewsItem item) {
                // With a null callback the lookup still runs and the result is dropped.
                if (callback != null) {
                    callback.onResult(item);
                }
            }
        }.executeConcurrent();
    }
}
