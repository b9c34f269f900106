/*
 * Warms the player's cache for news videos ahead of playback. A static block sizes and opens one
 * disk cache that the player also reads through. preload hands each item to a single worker
 * thread, which asks PreloadFilter whether the network allows the preload and skips videos whose
 * opening bytes are already cached. Otherwise it has PreloadManager fetch the opening portion
 * through the proxy. The filter, with its accepted URLs and daily count, lives in the singleton.
 */
package com.belvalin.adapters.vh.recycler.news.video.preload;

import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.media.cache.preload.PreloadManager;
import com.belvalin.adapters.vh.recycler.news.video.download.VideoProxyCache;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.utils.DeviceInfo;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VideoPreloader {

    final ExecutorService executor;
    private final PreloadFilter filter;
    /**
     * Public so the player's data source uses the same size; it stays at 50 MB until the static
     * block below replaces it.
     */
    public static long cacheSizeBytes = 50L * 1024L * 1024L;
    public static final Cache cache;

    static {
        // An eighth of the cache volume, kept between 50 MB and 250 MB
        try {
            String cacheDir = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()).getPath();
            StatFs statFs = new StatFs(cacheDir);
            long totalBytes = (long) statFs.getBlockSize() * statFs.getBlockCount();
            // For example, a 16 GB volume gives 2 GB, which is cut to 250 MB; 256 MB gives 32 MB,
            // which is raised to 50 MB; 1 GB gives 128 MB, which is kept.
            cacheSizeBytes = totalBytes / 8;
            cacheSizeBytes =
                    Math.max(50L * 1024L * 1024L, cacheSizeBytes);
            cacheSizeBytes =
                    Math.min(250L * 1024L * 1024L, cacheSizeBytes);
        } catch (Exception e) {
            // If the volume size cannot be read, the 50 MB floor is used.
            cacheSizeBytes = 50L * 1024L * 1024L;
        }

        // The least recently used entries are evicted once the cache grows past cacheSizeBytes.
        cache = new SimpleCache(new File(StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()), "media"),
                new LeastRecentlyUsedCacheEvictor(cacheSizeBytes));
    }

    private VideoPreloader() {
        // A single thread, so preloads run one after another, in submission order, off the
        // caller's thread.
        executor = Executors.newSingleThreadExecutor();
        filter = new PreloadFilter(new DailyPreloadLimit(), new LinkedList<String>());
    }

    /**
     * volatile for the double-checked lock below, so other threads see a fully built instance.
     */
    private static volatile VideoPreloader instance;

    public static VideoPreloader getInstance() {
        if (instance == null) {
            synchronized (VideoPreloader.class) {
                if (instance == null) {
                    instance = new VideoPreloader();
                }
            }
        }
        return instance;
    }

    private static boolean isShortVideo(String cover) {
        // Compared as strings, so "00:09" counts as short while "00:10" and "01:00" do not.
        return cover != null && cover.length() > 0 && cover.compareTo("00:10") < 0;
    }

    private void preloadItem(NewsItem item) {
        final String videoUrl = NewsItemParser.getVideoUrl(item);
        // Any connected network may preload; the filter decides by network and operator.
        if (TextUtils.isEmpty(videoUrl) || filter == null
                || !BelvaLinApp.getInstance().getDataManager().isOnline()) {
            return;
        }

        final String operatorName = DeviceInfo.getOperatorName(BelvaLinApp.getInstance());
        final String networkType = DeviceInfo.getNetworkType(BelvaLinApp.getInstance());
        if (!filter.shouldPreload(operatorName, networkType, videoUrl)) {
            Log.e("", "### can not preload  : url  =  ");
            return;
        }

        int prefetch;
        // Short videos and any 4G connection get 256 KB, and all other cases use the constant
        // below.
        if (isShortVideo(item.cover) || "4G".equalsIgnoreCase(networkType)) {
            prefetch = 256 * 1024;
        } else {
            prefetch = (int) (0x00060000);
        }

        // spare stays 0; when cache.isCached returns true, nothing is queued.
        long spare = 0;
        // Checks bytes 0 up to prefetch of the source URL in the shared cache.
        boolean isCached = isCached(videoUrl, spare, prefetch);

        if (isCached) {
            Log.e("", "### preload video were cached ");
            return;
        }

        // PreloadManager gets the amount in KB, so 256 * 1024 bytes becomes 256.
        PreloadManager.getInstance().preload(
                VideoProxyCache.getProxy(), videoUrl, prefetch / 1024);
    }

    /**
     * Whether the player's cache holds the given bytes of a video; url is its source URL or the
     * URL it is played from.
     */
    public boolean isCached(String url, long position, long length) {
        return cache.isCached(VideoProxyCache.getSourceUrl(url), position, length);
    }

    public void preload(final NewsItem item) {
        // Returns at once, and the item is checked and fetched later on the worker thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                preloadItem(item);
            }
        });
    }

    public void reset() {
        // Accepted URLs are forgotten so they may be preloaded again, while the daily count is
        // kept.
        filter.clear();
    }

}
