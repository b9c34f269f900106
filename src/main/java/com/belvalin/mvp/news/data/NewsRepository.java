/*
 * Serves news lists and single articles from three places: the network through one ArticleApi
 * shared by two list loaders, the local news tables inherited from BaseNewsItemRepository, and a
 * table of related-article JSON. loadNews reads the stored refresh time of a category and then
 * hands the request to the offline or the online loader, as the dynamic config says. loadRelated
 * reads the related cache first and fills it from the network on a miss. Many database reads and
 * writes run in background tasks and report through callbacks, while saveListInTransaction and
 * deleteAll run on the calling thread inside one transaction.
 */
package com.belvalin.mvp.news.data;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.SdkCore;
import com.belvalin.analytics.impression.ImpressionDispatcher;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.JsonRecord;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.Callback;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.callback2.NewsWithJsonCallback;
import com.belvalin.config.DynamicConfig;
import com.belvalin.db.dao.CateRefreshDao;
import com.belvalin.cache2.RelatedNewsCache;
import com.belvalin.imagecache.BitmapMemoryCache;
import com.belvalin.mvp.ui.main.newslist.source.CachedNewsListPresenter;
import com.belvalin.mvp.ui.main.newslist.source.DelegatingNewsListPresenter;
import com.belvalin.mvp.ui.main.newslist.source.NewsListPresenterContract;
import com.belvalin.mvp.ui.main.presenter.OfflineDownloadPresenter;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleApi;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.async.BackgroundTask;
import com.belvalin.utils.storage.ImagePreloader;
import com.simple.database.DatabaseHelper;
import com.simple.database.async.DbTask;
import com.simple.database.async.DbVoidTask;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.async.AsyncDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsRepository extends BaseNewsItemRepository {
    /**
     * Built once in the constructor and passed to both loaders, so list loads, article refreshes
     * and related lookups all go through the same API object.
     */
    private ArticleApi newsService;
    private String sourceTag;
    /**
     * loadNews picks offlineLoader when the config asks for preload and onlineLoader otherwise;
     * the setters further down give both loaders the same flag.
     */
    private CachedNewsListPresenter offlineLoader;
    private NewsListPresenterContract onlineLoader;
    /**
     * Supplies the last refresh time of a category, which loadNews passes to whichever loader it
     * picks.
     */
    private CateRefreshDao channelIdResolver;
    /**
     * Static, so every repository instance parses and stores related articles through the same
     * parser and the same RelatedNewsCache table.
     */
    private static NewsItemParser cacheConverter = new NewsItemParser();
    private static AsyncDao<JsonRecord> cacheTable = AsyncDao.create(RelatedNewsCache.class);

    /**
     * Only public way to build one; the constructor is protected so subclasses can still extend
     * it.
     */
    public static NewsRepository create() {
        return new NewsRepository();
    }

    protected NewsRepository() {
        newsService = ApiFactory.createArticleApi();
        onlineLoader = new DelegatingNewsListPresenter(newsService);
        offlineLoader = new CachedNewsListPresenter(newsService);
        channelIdResolver = new CateRefreshDao();
    }

    /**
     * Stores each element of the response's articles array as one row keyed by the source
     * article's newsId, on a new thread so the network callback is not held up. A missing or empty
     * array stores nothing, so a later loadRelated for the same article goes to the network again.
     */
    private static void cacheArticles(final NewsItem news, final JSONObject json) {
        new Thread() {
            @Override
            public void run() {
                JSONArray data = json.optJSONArray("articles");
                if (data != null) {
                    if (data.length() == 0) {
                        return;
                    }
                    List<JsonRecord> cacheList = new LinkedList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject node = data.optJSONObject(i);
                        cacheList.add(new JsonRecord(news.newsId, node));
                    }
                    // All rows go in through one insertAll call.
                    cacheTable.insertAll(cacheList);
                }
            }
        }.start();
    }

    /**
     * Turns cached rows back into NewsItems off the main thread and delivers them in onPostExecute
     * with a null error, the same shape as a network result; the order follows the cached rows.
     */
    private static void resolveCachedNews(final List<JsonRecord> cached, final NewsListCallback callback) {
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                return resolveNews();
            }

            protected List<NewsItem> resolveNews() {
                List<NewsItem> result = new LinkedList<>();
                for (JsonRecord record : cached) {
                    NewsItem news = cacheConverter.convert(record.json);
                    result.add(news);
                }
                // Images are preloaded into the shared BitmapMemoryCache before the list is
                // delivered.
                ImagePreloader.preloadImages(result, BitmapMemoryCache.getInstance(), 3);
                return result;
            }

            @Override
            protected void onPostExecute(Object obj) {
                deliver((List<NewsItem>) obj);
            }

            protected void deliver(List<NewsItem> result) {
                if (callback != null) callback.onResult(null, result);
            }
        }.execute();
    }

    /**
     * Fetches the full article for a list item and stores it. The fetched item takes the list
     * item's fields through copyFrom, the list item takes its flags back through copyFlags, and
     * region is kept from the list item; then the detail is marked preloaded, the item is saved
     * with its images, and a liked item is also kept in NewsItemStore. A null result or one
     * without newsId stops before any write.
     */
    private void refreshItem(final NewsItem item) {
        newsService.loadArticle(item, new Callback<NewsItem>() {
            @Override
            public void onResult(ApiError error, NewsItem newsItem) {
                if (newsItem == null || TextUtils.isEmpty(newsItem.newsId)) return;
                newsItem.copyFrom(item);
                item.copyFlags(newsItem);
                newsItem.region = item.region;
                saveWithPreload(newsItem);
                saveItem(newsItem);
                pushToDownloader(newsItem);
            }
        });
    }

    /**
     * Collects stored offline items for a set of channel keywords, in the order of the candidate
     * channel list rather than the set. For each candidate whose category equals a keyword, up to
     * getOfflinePerCount items of the mapped category name are added, and the walk stops once the
     * number of matches equals the set size. Example: keywords {a, b} and candidates [a, c, b, d]:
     * a and b match, the count reaches 2, and the loop breaks on d. An empty set breaks at once
     * and returns an empty list.
     */
    private void loadByKeywords(final Set<String> set, DbCallback<List<NewsItem>> callback) {
        new NewsTask() {
            @Override
            protected List<NewsItem> doWork() {
                return fetch();
            }

            protected List<NewsItem> fetch() {
                List<NewsItem> result = new ArrayList<>();
                List<ChannelItem> all = ChannelManager.getInstance().getCandidateChannels();
                int prevCount = DynamicConfig.getInstance().getOfflinePerCount();
                int totalCount = 0;

                for (ChannelItem item : all) {
                    // Checked before each candidate, so after the last match one more channel is
                    // entered before the break; a keyword that no candidate matches keeps the walk
                    // going to the end.
                    if (set.size() == totalCount) break;

                    for (String channel : set) {
                        if (item.category.equals(channel)) {
                            totalCount++;
                            // The lookup uses the mapped category name, not the raw keyword.
                            channel = OfflineDownloadPresenter.getCategoryNameFromKeyword(channel);
                            List<NewsItem> prevList = newsTable.getOfflineItems(channel, prevCount);
                            result.addAll(prevList);
                        }
                    }
                }
                // Refreshes impressions for sourceTag, which is null until setSource is called.
                ImpressionDispatcher.getInstance().refreshCategory(sourceTag);
                return result;
            }

            @Override
            protected void onResult(List<NewsItem> news) {
                if (callback != null) callback.onResult(news);
            }
        }.executeConcurrent();
    }

    /**
     * Only liked items are kept in NewsItemStore; others rely on the saves made in refreshItem.
     */
    private void pushToDownloader(NewsItem newsItem) {
        if (newsItem.liked) {
            NewsItemStore.getInstance().save(newsItem);
        }
    }

    /**
     * Same as isOfflineEligible but also rejects ads; preloadIfEligible uses this, preloadItem the
     * looser check.
     */
    private boolean isDownloadable(NewsItem newsItem) {
        return isOfflineEligible(newsItem) && !newsItem.isAd();
    }

    /**
     * False for null, type 2, type 35, video or joke items, and image items; anything else may be
     * fetched for offline reading.
     */
    private boolean isOfflineEligible(NewsItem newsItem) {
        return newsItem != null &&
                newsItem.type != 2 &&
                !newsItem.isVideoOrJoke() &&
                newsItem.type != 35 &&
                !newsItem.isImageType();
    }

    public void loadNewsByIds(Set<String> keywords, DbCallback<List<NewsItem>> callback) {
        loadByKeywords(keywords, callback);
    }

    public void loadList(String url, NewsListCallback callback) {
        newsService.loadTopic(url, callback);
    }

    public void loadNews(final String category, final NewsListCallback callback) {
        // a preload in flight delivers its result to this callback when it arrives
        if (offlineLoader.isLoading()) {
            offlineLoader.setCallback(callback);
            return;
        }
        // Otherwise the stored refresh time of the category is read first and passed to the chosen
        // loader together with the category and callback.
        channelIdResolver.getLastRefreshTime(category, new DbCallback<Long>() {
            @Override
            public void onResult(Long time) {
                // The config is asked on each call; with preload on, the offline loader serves the
                // request, so a later loadNews while it is loading is routed back to it through
                // setCallback.
                if (DynamicConfig.getInstance().shouldPreload()) {
                    offlineLoader.fetchNews(time.longValue(), category, callback);
                    return;
                }
                onlineLoader.fetchNews(time.longValue(), category, callback);
            }
        });
    }

    /**
     * Reads every stored row and hands one picked uniformly at random to the callback; with 5 rows
     * nextInt(5) gives an index from 0 to 4. An empty table or a null callback means the callback
     * is never called.
     */
    public void loadRandomNews(final DbCallback<NewsItem> callback) {
        new DbTask() {
            @Override
            protected Object doWork() {
                return fetch();
            }

            protected List<NewsItem> fetch() {
                return newsTable.queryAll();
            }

            @Override
            protected void onResult(Object obj) {
                deliver((List<NewsItem>) obj);
            }

            protected void deliver(List<NewsItem> result) {
                if (ListUtils.isNotEmpty(result) && callback != null) {
                    Random random = new Random();
                    int pos = random.nextInt(result.size());
                    callback.onResult(result.get(pos));
                }
            }
        }.execute();
    }

    /**
     * Impressions for the category are refreshed before its stored rows are read; the rows go to
     * the NewsTask built with the callback.
     */
    public void loadCategory(final String category, DbCallback<List<NewsItem>> callback) {
        new NewsTask(callback) {
            @Override
            protected List<NewsItem> doWork() {
                return fetch();
            }

            protected List<NewsItem> fetch() {
                ImpressionDispatcher.getInstance().refreshCategory(category);
                return newsTable.getCategory(category);
            }
        }.executeConcurrent();
    }

    public void loadNewsAfter(String topic, String parameter, NewsListCallback callback) {
        newsService.loadPrevPage(topic, parameter, callback);
    }

    /**
     * Returns without any callback when either argument is null. Cached related rows for
     * news.newsId are used first; on a miss the network is asked if available, and without a
     * network the callback gets an empty list. A network result is cached only when non-empty, but
     * it is passed on in any case, empty or null included.
     */
    public void loadRelated(final NewsItem news, final NewsListCallback callback) {
        if (callback == null || news == null) return;
        cacheTable.queryWhere("nid=?", new String[]{news.newsId},
                new DbCallback<List<JsonRecord>>() {
                    @Override
                    public void onResult(List<JsonRecord> result) {
                        if (ListUtils.isNotEmpty(result)) {
                            Log.e("", "### 缓存中读取到相关新闻 : " + result.size());
                            resolveCachedNews(result, callback);
                            return;
                        }
                        if (DeviceInfo.isNetworkAvailable(SdkCore.getAppContext())) {
                            newsService.loadSimilarArticles(news, new NewsWithJsonCallback() {
                                @Override
                                public void onResult(List<NewsItem> related, JSONObject json) {
                                    if (ListUtils.isNotEmpty(related)) {
                                        // Caching runs on its own thread, so a second request for
                                        // the same article right after may miss the cache and go
                                        // to the network again.
                                        cacheArticles(news, json);
                                        Log.e("", "### 网络中读取到相关新闻 : " + related.size());
                                    }
                                    if (callback != null) {
                                        callback.onResult(null, related);
                                    }
                                }
                            });
                        } else {
                            callback.onResult(null, Collections.EMPTY_LIST);
                        }
                    }
                });

    }

    /**
     * Removes rows with is_offline_content 1 across all categories; deleteByCategory touches only
     * rows with 0.
     */
    public void clearOffline() {
        dao.delete("is_offline_content=?", new String[]{"1"});
    }

    /**
     * Only the offline loader is reset; the online loader keeps its state.
     */
    public void clearPending() {
        offlineLoader.reset();
    }

    /**
     * Video bottom tab: the lists load the recommended videos. Both loaders get the same value, so
     * the setting holds whichever loader loadNews picks.
     */
    public void setVideoBottomTab(boolean videoTab) {
        offlineLoader.setEmpty(videoTab);
        onlineLoader.setEmpty(videoTab);
    }

    /**
     * Local news: the lists load the news of the city given as category.
     */
    public void setLocalNews(boolean localNews) {
        offlineLoader.setLoading(localNews);
        onlineLoader.setLoading(localNews);
    }

    /**
     * Drops the stored rows of one category; the downloaded offline articles stay.
     */
    public void deleteByCategory(String category) {
        dao.delete("category=? and is_offline_content=?", new String[]{category, "0"});
    }

    /**
     * Trims the category's stored rows to the cache size: a refresh drops the oldest at the head,
     * a load-more the ones past the limit.
     */
    public void deleteOldNews(final String category, final boolean loadMore) {
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                newsTable.trimCategory(category, !loadMore);
                return null;
            }
        }.execute();
    }

    public void deleteFromDb(final NewsItem news) {
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return write();
            }

            protected Void write() {
                newsTable.removeItem(news);
                return null;
            }
        }.execute();
    }

    /**
     * Writes the enabled state of a channel on a background task; the caller gets no completion
     * signal.
     */
    public void updateChannelState(final String channel, final boolean enabled) {
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return write();
            }

            protected Void write() {
                newsTable.setState(channel, enabled);
                return null;
            }
        }.execute();
    }

    /**
     * Deletes the stored detail row whose news_id is the item's extra.key; items without extra are
     * skipped before any task starts.
     */
    public void removeFromCache(final NewsItem news) {
        if (news.extra == null) return;
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return write();
            }

            protected Void write() {
                extraInfo.delete("news_id=?", new String[]{news.extra.key});
                return null;
            }
        }.execute();
    }

    /**
     * Marks the item's stored detail with news_preload=true. Does nothing when extra is null.
     */
    public void saveWithPreload(final NewsItem news) {
        if (news.extra == null) return;
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return write();
            }

            protected Void write() {
                news.putExtra("news_preload", Boolean.valueOf(true));
                extraInfo.saveDetail(news.extra);
                return null;
            }
        }.execute();
    }

    /**
     * Background wrapper around saveListInTransaction, so the caller is not blocked.
     */
    public void saveAll(final List<NewsItem> data) {
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return write();
            }

            protected Void write() {
                saveListInTransaction(data);
                return null;
            }
        }.execute();
    }

    /**
     * Deletes the given items on the calling thread inside one transaction. With WAL on, a
     * non-exclusive transaction is begun so other connections can keep reading;
     * setTransactionSuccessful is reached only when deleteItems returns, so an exception makes
     * endTransaction roll back every delete.
     */
    public void deleteAll(List<NewsItem> data) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            if (db == null) return;
            if (DatabaseHelper.getInstance().isWalEnabled()) {
                db.beginTransactionNonExclusive();
            } else {
                db.beginTransaction();
            }
            newsTable.deleteItems(data);
            db.setTransactionSuccessful();
        } finally {
            DatabaseHelper.getInstance().getWritableDatabase().endTransaction();
        }
    }

    /**
     * Updates each item's row by id on the calling thread, all in one transaction: either every
     * update is kept or, on an exception, none. An item whose id has no row is not inserted, since
     * only update is used.
     */
    public void saveListInTransaction(List<NewsItem> data) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            if (db == null) return;
            if (DatabaseHelper.getInstance().isWalEnabled()) {
                db.beginTransactionNonExclusive();
            } else {
                db.beginTransaction();
            }
            for (NewsItem item : data) {
                newsTable.update(item, "id=?", new String[]{item.newsId});
            }
            db.setTransactionSuccessful();
        } finally {
            DatabaseHelper.getInstance().getWritableDatabase().endTransaction();
        }
    }

    /**
     * Fetches and stores the full article when the item is eligible for offline reading; ads pass
     * this check.
     */
    public void preloadItem(final NewsItem item) {
        if (!isOfflineEligible(item)) return;
        refreshItem(item);
    }

    public void preloadIfEligible(final NewsItem item) {
        if (!isDownloadable(item)) return;
        refreshItem(item);
    }

    /**
     * Reads the stored rows of the special category on a background task; the callback here is the
     * db package's NewsListCallback, which takes only the list.
     */
    public void loadSpecialNews(final com.belvalin.db.callback.NewsListCallback callback) {
        new DbTask() {
            protected List<NewsItem> fetch() {
                return newsTable.getCategoryItems("special", "");
            }

            @Override
            protected Object doWork() {
                return fetch();
            }

            @Override
            protected void onResult(Object obj) {
                deliver((List<NewsItem>) obj);
            }

            protected void deliver(List<NewsItem> result) {
                if (callback != null) callback.onResult(result);
            }
        }.execute();
    }

    /**
     * Stores the item with its images on a background task; refreshItem calls this right after
     * marking the detail preloaded.
     */
    public void saveItem(final NewsItem item) {
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return write();
            }

            protected Void write() {
                newsTable.saveWithImages(item);
                return null;
            }
        }.execute();
    }

    /**
     * The tag is read only by loadNewsByIds when it refreshes impressions.
     */
    public void setSource(String source) {
        this.sourceTag = source;
    }

    /**
     * Writes the item's current values to the row with its id through dao.update. No row is
     * removed here.
     */
    public void deleteItem(NewsItem newsItem) {
        dao.update(newsItem, "id=?", new String[]{newsItem.newsId});
    }
}
