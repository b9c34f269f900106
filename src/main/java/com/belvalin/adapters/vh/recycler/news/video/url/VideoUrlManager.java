/*
 * Decides whether a news item's video URL can be used as it is or must be refreshed, and reports
 * the outcome to a VideoHolderPresenter. loadVideo first consults a 30-minute list of recently
 * fetched ids. It then checks by video state, using a HEAD request, an expiry time stored in the
 * item's video source, or a YouTube extraction. A failed check falls back to the server. Refreshed
 * items are written back through saveItem, which also posts an event and queues preloading.
 */
package com.belvalin.adapters.vh.recycler.news.video.url;

import android.text.TextUtils;
import android.util.Log;

import com.belvalin.adapters.vh.recycler.news.video.holder.presenter.UrlCheckThread;
import com.belvalin.adapters.vh.recycler.news.video.holder.presenter.VideoHolderPresenter;
import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.net.ApiError;
import com.belvalin.api.ExpiringApi;
import com.belvalin.crypto.AesCipher;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.cache.StackBlockingDeque;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.stream_info.StreamInfo;
import org.schabi.newpipe.extractor.stream_info.VideoStream;
import org.schabi.newpipe.workers.StreamExtractorWorker;

public class VideoUrlManager {

    private static ExpiringApi videoService;
    /**
     * Six fixed threads. When the queue rejects a task, DiscardOldestPolicy drops the task at the
     * head of the queue and retries, so bursts of checks lose the oldest queued ones.
     */
    public static final Executor executor = new ThreadPoolExecutor(
            6,
            6,
            0, TimeUnit.MILLISECONDS,
            new StackBlockingDeque(50),
            new ThreadPoolExecutor.DiscardOldestPolicy()
    );
    private static NewsRepository store = NewsRepository.create();
    /**
     * Keyed by newsId. Each server fetch adds an entry; a failed fetch, or a lookup that finds it
     * expired, removes it; clearCache empties it.
     */
    private static final List<CachedUrl> recentUrls = new LinkedList<>();

    private static long getExpireAt(JSONObject videoSource) {
        // A missing key gives 0 through optLong, and isUrlExpired treats 0 as never expired.
        return videoSource != null ? videoSource.optLong("expire_at") : 0;
    }

    /**
     * Also resets the preloader. With the list empty, the next loadVideo for any id skips the
     * recent-fetch shortcut.
     */
    public static void clearCache() {
        recentUrls.clear();
        VideoPreloader.getInstance().reset();
    }

    public static void loadVideo(final NewsItem newsItem, final int newsCount, final VideoHolderPresenter presenter) {
        // newsCount 0, which a failed cover uses, skips every local check and asks the server.
        if (newsCount == 0) {
            fetchFromServer(newsItem, newsCount, presenter);
            return;
        }

        // A fresh entry means a server fetch for this id started less than 30 minutes ago and has
        // not failed. In that case the item is forwarded as it is.
        int index = recentUrls.indexOf(CachedUrl.create(newsItem.newsId));
        if (index >= 0) {
            CachedUrl cached = recentUrls.get(index);
            if (cached != null && !cached.isExpired()) {
                if (presenter != null) {
                    presenter.forwardBind(newsItem, newsCount);
                }
                return;
            }
            // An expired entry is removed so that a new fetch can add its own.
            recentUrls.remove(index);
        }

        boolean valid = false;
        // Shared by every path below: true forwards the item unchanged, and false asks the server.
        final BooleanCallback callback = new BooleanCallback() {
            @Override
            public void onResult(ApiError apiError, Boolean result) {
                if (result) {
                    notifyResult(newsItem, newsCount, presenter);
                } else {
                    fetchFromServer(newsItem, newsCount, presenter);
                }
            }
        };

        final String srcUrl = NewsItemParser.getVideoUrl(newsItem);
        switch (newsItem.videoState) {
            case 140081:
                // The HEAD check answers later on the main thread, so the method returns here
                // without calling the callback.
                executor.execute(new UrlCheckThread(srcUrl, callback));
                return;
            case 140082: {
                // Valid unless a stored expiring URL has passed its expire time. An invalid URL
                // can reach the presenter twice, once through the extractor and once through the
                // server, and bindNews keeps only the first.
                valid = !isUrlExpired(newsItem);
                if (!valid) {
                    // the extractor runs in the background; the server is asked as well
                    fetchYoutubeUrl(newsItem, callback);
                }
                break;
            }

            case 140083: {
                valid = !isUrlExpired(newsItem);
                break;
            }
            default:
                // Any other state returns without a callback, so the presenter is not called.
                return;
        }

        // Runs synchronously on the caller's thread for states 140082 and 140083.
        callback.onResult(null, valid);
    }

    private static void fetchYoutubeUrl(final NewsItem newsItem, final BooleanCallback callback) {
        // The id comes from the stored video source and is placed into a scheme-relative watch
        // URL.
        String youtubeId = NewsItemParser.getYoutubeId(newsItem.videoSource);
        String youtubeUrl = "//www.youtube.com/watch?v=" + youtubeId;
        final StreamExtractorWorker request = new StreamExtractorWorker(0, youtubeUrl, new StreamExtractorWorker.OnStreamInfoReceivedListener() {
            @Override
            public void onReceive(StreamInfo ytFiles) {
                if (ytFiles == null || ytFiles.video_streams == null) {
                    return;
                }

                // Takes the first file whose itag matches MPEG_4 and whose resolution contains "360".
                // With no match the callback is never called.
                for (final VideoStream file : ytFiles.video_streams) {
                    int itag = file.format;
                    boolean add = (itag == MediaFormat.MPEG_4.id) && !TextUtils.isEmpty(file.resolution)
                            && file.resolution.contains("360");
                    if (!add) {
                        continue;
                    }

                    Log.e("", "### got youtube video resolution : " + file.resolution + ", url = " + file.url + "\n");
                    // The stream URL is stored encrypted, with a three-hour expiry, before the
                    // callback reports success.
                    saveExpiringUrl(newsItem, AesCipher.encrypt(file.url));
                    saveItem(newsItem);
                    if (callback != null) {
                        callback.onResult(ApiError.create(), true);
                    }
                    break;
                }
            }

            @Override
            public void onUnrecoverableError(Exception unrecoverableError) {
                // Every failure path only logs, so the callback is never called for a failure. The
                // server fetch that loadVideo starts through its false result still runs.
                Log.e("", "### youtube video onUnrecoverableError : ");
            }

            @Override
            public void onError(int errorCode) {
                Log.e("", "### youtube video onError : ");
            }

            @Override
            public void onReCaptchaException() {
                Log.e("", "### youtube video onBlockedByGemaError : ");
            }

            @Override
            public void onBlockedByGemaError() {
                Log.e("", "### youtube video onBlockedByGemaError : ");
            }

            @Override
            public void onContentErrorWithMessage(int errorCode) {
                Log.e("", "### youtube video onContentErrorWithMessage : ");
            }

            @Override
            public void onContentError() {
                DebugLog.logError("", "### youtube video onContentError : ");
            }
        });
        // Queued on the same executor as the HEAD checks.
        executor.execute(request);
    }

    public static void saveExpiringUrl(NewsItem newsItem, String expireUrl) {
        if (newsItem == null || newsItem.videoSource == null || newsItem.videoSource == null) {
            return;
        }
        try {
            newsItem.videoSource.put("expiring_mp4", expireUrl);
            // Times are in seconds. expire_at is now plus 10800 s, or three hours; for example, a
            // current time of 1,000,000 gives 1,010,800.
            long current = System.currentTimeMillis() / 1000L;
            long expired = current + 10800L;
            newsItem.videoSource.put("expire_at", expired);
            // When called from the extractor, saveItem runs twice, because the extractor calls it
            // again right after this method.
            saveItem(newsItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isUrlExpired(final NewsItem newsItem) {
        // A URL is expired only when it is non-empty and not "null", expire_at is positive, and
        // now is later than expire_at. For example, expire_at 1,010,800 with now at 1,010,801 is
        // expired, while an item with no stored URL never is.
        long current = System.currentTimeMillis() / 1000L;
        String expiringUrl = NewsItemParser.getExpiringMp4(newsItem.videoSource);
        long expiredAt = getExpireAt(newsItem.videoSource);
        return !TextUtils.isEmpty(expiringUrl)
                && !"null".equalsIgnoreCase(expiringUrl)
                && expiredAt > 0 && current > expiredAt;
    }

    public static void saveItem(final NewsItem newsItem) {
        // Removes the item from the repository, posts an ArticleHolder event built with 10 on the
        // default EventBus, then queues the item for preloading with its new source.
        store.deleteItem(newsItem);
        de.greenrobot.event.EventBus.getDefault().post(ArticleHolder.ofAt(newsItem, 10));
        VideoPreloader.getInstance().preload(newsItem);
    }

    private static void fetchFromServer(final NewsItem newsItem, final int newsCount, final VideoHolderPresenter presenter) {
        if (videoService == null) {
            videoService = new ExpiringApi();
        }
        // The entry is added before the request, so loadVideo calls for the same id made in the
        // meantime forward the item directly instead of fetching again.
        final CachedUrl cached = CachedUrl.create(newsItem.newsId);
        recentUrls.add(cached);
        videoService.reportExpiring(newsItem, new Callback<NewsItem>() {
            @Override
            public void onResult(ApiError error, NewsItem post) {
                NewsItem validItem = null;
                if (error == null && post != null) {
                    // Flags, images, thumbnails and the fresh video source (with the state
                    // parsed from it) are copied from the server item.
                    newsItem.copyFlags(post);
                    newsItem.images = post.images;
                    newsItem.thumbnails = post.thumbnails;
                    newsItem.videoSource = post.videoSource;
                    newsItem.videoState = post.videoState;
                    saveItem(newsItem);
                    validItem = newsItem;
                } else {
                    // A failed fetch removes its entry so that the next loadVideo retries. The
                    // presenter still receives a null item, which bindNews ignores.
                    recentUrls.remove(cached);
                }
                notifyResult(validItem, newsCount, presenter);
            }
        });
    }

    private static void notifyResult(NewsItem newsItem, int newsCount, VideoHolderPresenter presenter) {
        if (presenter != null) {
            presenter.forwardBind(newsItem, newsCount);
        }
    }
}
