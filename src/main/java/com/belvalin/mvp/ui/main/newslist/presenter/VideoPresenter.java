/*
 * Adds video-specific steps to the news list presenter. After a non-empty batch of results
 * arrives, it rebuilds each item from its cached detail through a DbTask and posts the rebuilt
 * list on the EventBus, tagged with the adapter's hash code. It also preloads the first one or
 * three videos of the batch, and logs analytics about how each rebuilt item's video source looks.
 * The detail cache is created lazily on the first non-empty batch, before the DbTask that reads it
 * starts. Static removeVideoCache deletes a video's preloaded cache entry on a new thread.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.adapters.vh.recycler.news.video.url.VideoUrlManager;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.ItemListResult;
import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.news.NewsDetailCache;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.utils.ListUtils;

import com.google.android.exoplayer2.upstream.cache.CacheUtil;

import com.simple.database.async.DbTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Video list presenter
 */

public class VideoPresenter extends NewsListPresenter {
    /**
     * Stays null until handleNewsResult sees its first non-empty batch, so loadNewsItems can only
     * rely on it once that has happened.
     */
    private NewsDetailCache cache = null;

    /**
     * Gives the raw "video_source" object as JSON text for the analytics bundle, or an empty
     * string when the extra JSON or that object is absent.
     */
    private static String toVideoSourceString(JSONObject json) {
        if (json != null) {
            JSONObject jsonObject = json.optJSONObject("video_source");
            if (jsonObject != null) {
                return jsonObject.toString();
            }
        }
        return "";
    }

    /**
     * Sends analytics events about one item's video data, with the news id and raw video_source in
     * every bundle. Any exception is printed and swallowed, so logging cannot stop the rebuild
     * loop that calls it.
     */
    private void logVideoStatus(NewsItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("news_id", item.newsId);
        bundle.putString("v_source", toVideoSourceString(item.getExtraJson()));
        try {
            String source = getVideoSourceName(item.getExtraJson());
            String event = "";
            // The expired check runs before the source check, so an item with an empty source logs
            // "_expired" as well as "video_no_source".
            if (VideoUrlManager.isUrlExpired(item)) {
                AnalyticsEvents.logEvent(source + "_expired", bundle);
            }
            if (!TextUtils.isEmpty(source)) {
                // The "yt" comparison ignores case. A yt item is checked both for its YouTube id
                // and for an mp4 url, and each check can log its own event.
                if (source.equalsIgnoreCase("yt")) {
                    String ytId = NewsItemParser.getYoutubeId(item.videoSource);
                    // The id also counts as invalid when it is the literal text "null", compared
                    // without case.
                    if (TextUtils.isEmpty(ytId) || "null".equalsIgnoreCase(ytId)) {
                        AnalyticsEvents.logEvent(source + "_video_id_invalid", bundle);
                    }
                    String videoUrl = NewsItemParser.getExpiringMp4(item.videoSource);
                    if (TextUtils.isEmpty(videoUrl)) {
                        event = source + "_video_id_url_both_empty";
                        AnalyticsEvents.logEvent(event, bundle);
                    }
                } else {
                    // For a source other than yt, an empty url logs one event, and a url that
                    // starts with "http" logs another. Any other url logs nothing.
                    String url = NewsItemParser.getExpiringMp4(item.videoSource);
                    if (TextUtils.isEmpty(url)) {
                        event = source + "_video_url_empty";
                        AnalyticsEvents.logEvent(event, bundle);
                    } else if (url.startsWith("http")) {
                        event = source + "_video_url_not_encrypt";
                        AnalyticsEvents.logEvent(event, bundle);
                    }
                }
            } else {
                event = "video_no_source";
                AnalyticsEvents.logEvent(event, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads video_source.source from the extra JSON, with an empty string for any missing level,
     * so callers only need an isEmpty check.
     */
    private static String getVideoSourceName(JSONObject json) {
        if (json != null) {
            JSONObject jsonObject = json.optJSONObject("video_source");
            if (jsonObject != null) {
                return jsonObject.optString("source", "");
            }
        }
        return "";
    }

    /**
     * Preloads the videos of the first {@code size} items.
     */
    private void setItemPositions(List<NewsItem> data, int size) {
        // The loop does not check size against data.size(). handleNewsResult keeps it in range
        // with Math.min.
        for (int i = 0; i < size; i++) {
            NewsItem item = data.get(i);
            VideoPreloader.getInstance().preload(item);
        }
    }

    /**
     * Reloads the cached details of the given items in the background and posts them as an {@link ItemListResult}.
     */
    private void moveSpecialNewsToTop(final boolean reset, final List<NewsItem> news) {
        new DbTask() {
            protected List<NewsItem> loadNewsItems() {
                List<NewsItem> ownList;
                // Without a view or adapter the task returns an empty list, and deliverList still
                // posts that empty list if the adapter is back by the time onResult runs.
                if (getView() != null && getAdapter() != null) {
                    NewsItemParser parser = new NewsItemParser();
                    ownList = new ArrayList<>();
                    for (NewsItem item : news) {
                        JsonPayload detail = cache.getDetail(item);
                        // Items with no cached detail are dropped, so the posted list can be
                        // shorter than news. For example, 5 items with 2 cache misses post 3.
                        if (detail == null) {
                            continue;
                        }
                        NewsItem ownItem = parser.convert(detail.getJson());
                        // The detail JSON does not carry the list's ranking fields, so rank, order
                        // and recTag are copied from the list item to keep its place in the feed.
                        ownItem.rank = item.rank;
                        ownItem.order = item.order;
                        ownItem.recTag = item.recTag;
                        ownList.add(ownItem);
                        logVideoStatus(ownItem);
                    }
                } else {
                    return Collections.emptyList();
                }
                return ownList;
            }

            @Override
            protected void onResult(Object data) {
                // Casts without a check. It relies on doWork returning the List built by
                // loadNewsItems.
                deliverList((List<NewsItem>) data);
            }

            protected void deliverList(List<NewsItem> list) {
                if (getAdapter() != null) {
                    // Stays 0 when hashCode throws, so the result is still posted with a zero tag.
                    int hasCode = 0;
                    try {
                        hasCode = getAdapter().hashCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new ItemListResult(list, reset, hasCode));
                }
            }

            @Override
            protected Object doWork() {
                return loadNewsItems();
            }
        }.execute();
    }

    private void markCurrentVideo(int number) {
        // Only the item at index number + 1 gets setAutoPlay(false), and every other item gets
        // true. After 3 items are added to the head, index 4 is the one set to false.
        for (int i = 0; i < getNewsList().size(); i++) {
            NewsItem item = (NewsItem) getNewsList().get(i);
            item.setAutoPlay(i != (number + 1));
        }
    }

    @Override
    protected void handleNewsResult(boolean reset, List<NewsItem> news) {
        super.handleNewsResult(reset, news);
        // Empty or null batches skip the cache reload and preloading. The superclass has already
        // handled them on the line above.
        if (ListUtils.isNotEmpty(news)) {
            if (cache == null) {
                cache = new NewsDetailCache();
            }
            moveSpecialNewsToTop(reset, news);
            // A reset batch preloads one video and an appended batch preloads up to three. For
            // example, a 2-item appended batch gives min(2, 3) = 2.
            setItemPositions(news, Math.min(news.size(), reset ? 1 : 3));
        }
    }

    @Override
    public void addNewsToHead(List<NewsItem> news) {
        super.addNewsToHead(news);
        // Runs only when older items remain below the new ones. If the list holds exactly the new
        // batch, nothing is marked.
        if (ListUtils.isNotEmpty(news) && getNewsList().size() > news.size()) {
            markCurrentVideo(news.size());
        }
    }

    /**
     * Removes the item's video url from the preloader's cache on a new thread, so the caller does
     * not wait for the removal.
     */
    public static void removeVideoCache(final NewsItem item) {
        // remove the cache file of cached news.
        new Thread() {
            @Override
            public void run() {
                CacheUtil.remove(VideoPreloader.cache, NewsItemParser.getVideoUrl(item));
            }
        }.start();
    }
}
