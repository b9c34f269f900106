/*
 * News source that serves preloaded articles from a local cache first and keeps one page
 * preloaded. fetchNews reads the cached items for the category that are newer than the configured
 * expiry, hands them to the caller, then starts a preload. An empty cache falls back to a normal
 * network page, which is also followed by a preload. A preload result goes to a callback set
 * through setCallback if one is waiting, and that delivery starts the next preload; otherwise the
 * result is stored in the cache for the next fetch.
 */
package com.belvalin.mvp.ui.main.newslist.source;

import com.belvalin.beans.NewsItem;
import com.belvalin.cache.news.PreloadNewsCache;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.news.data.NewsTask;
import com.belvalin.net.ApiError;
import com.belvalin.api.ArticleApi;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.utils.ListUtils;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public class CachedNewsListPresenter extends BaseNewsListPresenter {

    private NewsListCallback callback;

    private AsyncDao<NewsItem> newsCache = AsyncDao.create(PreloadNewsCache.class);

    private boolean loading = false;

    public CachedNewsListPresenter(ArticleApi api) {
        super(api);
    }

    private void refreshNews(final long publishTime, final String category) {
        loading = true;
        model.loadNextPagePreload(publishTime, category, new NewsListCallback() {
            @Override
            public void onResult(ApiError error, List<NewsItem> newsItems) {
                // An empty or null result is dropped: the cache is not written and no callback
                // runs.
                loading = false;
                if (ListUtils.isNotEmpty(newsItems)) {
                    long now = System.currentTimeMillis();
                    for (NewsItem item : newsItems) {
                        item.recTag = category;
                        // Every item gets the category and the arrival time, so the cache expiry
                        // counts from when the preload arrived.
                        item.publishTime = now;
                    }
                    onNetworkLoaded(publishTime, category, error, newsItems);
                }
            }
        });
    }

    public void reset() {
        callback = null;
        loading = false;
    }

    public void setCallback(NewsListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void fetchNews(final long publishTime, final String category, final NewsListCallback callback) {
        NewsTask task = new NewsTask() {
            @Override
            protected List<NewsItem> doWork() {
                return loadCachedNews();
            }


            @Override
            protected void onResult(List<NewsItem> newsItems) {
                onCacheLoaded(publishTime, category, callback, newsItems);
            }

            protected List<NewsItem> loadCachedNews() {
                PreloadNewsCache dao = (PreloadNewsCache) newsCache.getDao();
                long now = System.currentTimeMillis();
                // Expiry is configured in seconds: with 600, the cutoff is ten minutes before now.
                long time = now - DynamicConfig.getInstance().getPreloadExpiredTime() * 1000;
                List<NewsItem> list = dao.getPreloaded(category, time);
                if (ListUtils.isNotEmpty(list)) {
                    for (NewsItem item : list) {
                        item.origin = NewsItemParser.currentTimeString();
                        dao.updateById(item, item.newsId);
                    }
                }
                return list;
            }
        };

        task.execute();

        // reset clears the waiting callback field and the loading flag right after the task
        // starts; the callback passed in here is held by the task, not by the field.
        reset();
    }

    protected void onCacheLoaded(long publishTime, final String category, NewsListCallback callback, List<NewsItem> newsItems) {
        if (ListUtils.isEmpty(newsItems)) {
            fetchNewsFromNetwork(publishTime, category, callback);
        } else {
            if (callback != null) {
                callback.onResult(null, newsItems);
                // When the cache has items but the caller passed no callback, nothing is delivered
                // and no preload starts.
                refreshNews(publishTime, category);
            }
        }
    }

    protected void onNetworkLoaded(long publishTime, String category, ApiError error, List<NewsItem> newsItems) {
        if (callback != null) {
            // The waiting callback is used once and cleared before the next preload, so that
            // preload's result goes to the cache unless setCallback is called again.
            callback.onResult(error, newsItems);
            callback = null;
            refreshNews(publishTime, category);
        } else if (ListUtils.isNotEmpty(newsItems)) {
            newsCache.insertAll(newsItems);
        }
    }

    protected void fetchNewsFromNetwork(long publishTime, final String category, final NewsListCallback callback) {

        model.loadNextPage(publishTime, category, new NewsListCallback() {
            @Override
            public void onResult(ApiError error, List<NewsItem> newsItems) {
                if (callback != null) {
                    callback.onResult(error, newsItems);
                }
                // The preload after a network page runs whether or not that page failed, and uses
                // the current time rather than the given offset.
                refreshNews(System.currentTimeMillis(), category);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }
}
