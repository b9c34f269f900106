/*
 * Checks in the background which of an article's related images already sit in the Universal Image
 * Loader disk cache, writes a boolean status into each entry of its "related_images" extra, and
 * posts the article on the EventBus. preloadRelatedImages registers each check as a FutureTask in
 * a shared map keyed by news id before running it. release cancels a check that has not started.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.mvp.news.data.NewsRepository;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImagePreloader {

    private static ExecutorService executor = Executors.newCachedThreadPool();

    /** The check still pending for each article, by news id. */
    private static final Map<String, Future<?>> pending = new ConcurrentHashMap<>();

    /**
     * False for a null or empty URL without touching the cache; otherwise true only when the disk
     * cache returns a file and that file exists.
     */
    private static boolean isImageCached(String url) {
        if (TextUtils.isEmpty(url)) return false;
        File maybeImage = ImageLoader.getInstance().getDiskCache().get(url);
        return maybeImage != null && maybeImage.exists();
    }

    private static void cacheRelatedImages(NewsItem news) {
        if (news.isLocalOnly())
            return;

        try {
            JSONArray arr = news.getExtraJson().optJSONArray("related_images");
            if (arr != null && arr.length() != 0) {
                int length = arr.length();
                for (int i = 0; i < length; ++i) {
                    JSONObject jsonObject = arr.optJSONObject(i);
                    String originUrl = jsonObject.optString("origin");
                    if (!TextUtils.isEmpty(originUrl)) {
                        // Entries with an empty URL get no status key, so readers must treat a
                        // missing key separately from false.
                        jsonObject.put("origin_status", isImageCached(originUrl));
                    }

                    String thumbUrl = jsonObject.optString("thumb");
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        jsonObject.put("thumb_status", isImageCached(thumbUrl));
                    }

                    news.putExtra("related_images", arr);
                }

                NewsRepository manager = NewsRepository.create();
                manager.removeFromCache(news);
            }
            // Posted whether or not the array held entries; a JSONException skips the post.
            EventBus.getDefault().post(ArticleHolder.ofAt(news, 10));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void preloadRelatedImages(final NewsItem newsItem) {
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                cacheRelatedImages(newsItem);
            }
        }, null) {
            @Override
            protected void done() {
                ((ConcurrentHashMap<String, Future<?>>) pending).remove(newsItem.newsId, this);
            }
        };
        // Registered before execute: if the task were put after it started, a fast task's done()
        // could run first and leave a finished task in the map.
        pending.put(newsItem.newsId, task);
        executor.execute(task);
    }

    /**
     * The article's page is closing: a check not yet started for it is dropped.
     */
    public static void release(NewsItem newsItem) {
        // A null item is a no-op. cancel(false) stops a task that has not started from ever
        // running, but lets a running one finish.
        Future<?> task = newsItem == null ? null : pending.remove(newsItem.newsId);
        if (task != null) {
            task.cancel(false);
        }
    }
}
