/*
 * Runs the offline download for a news list view. It fetches article listings for each chosen
 * channel, then each article's full content and its images, stores the fetched articles and
 * reports a 0 to 100 progress value to a listener. clickDownloadBtn and submitDownloadNews start
 * the flow; off Wi-Fi a confirmation dialog comes before startDownload, which builds a
 * DownloadTask and runs it on a two-thread executor shared by every instance. The task counts work
 * units from article callbacks and image loader callbacks and turns them into a percentage in
 * updateProgress. Once the count is complete or one unit short, it stores the pending articles and
 * sets NetworkManager's offline flag. cancelDownload keeps what was gathered, while
 * cancelDownloadAndReset drops it.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.Callback;
import com.belvalin.callback2.IntegerCallback;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.dialog.NetworkOfflineDialog;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.OfflineEvents;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.view.NewsListView;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleApi;
import com.belvalin.host.HostConfig;
import com.belvalin.news.NetworkMonitor;
import com.belvalin.network.NetworkManager;
import com.belvalin.channel.filter.ChannelFilter;
import com.belvalin.channel.filter.OfflineChannelStore;
import com.belvalin.res.R;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.toast.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class OfflineDownloadPresenter extends BasePresenter<NewsListView> {
    /**
     * Published in place of a percentage when nothing was fetched; updateProgress also treats it
     * as a reason to show the timeout toast.
     */
    public static final int INVALID_PROGRESS = -1;
    /**
     * Static, so it is shared by all presenter instances; getExecutor creates it on first use, and
     * it runs both the download tasks and the storage inserts.
     */
    private static ExecutorService executor;
    private ProgressCallback progressCallback = null;
    private NetworkMonitor networkMonitor = BelvaLinApp.getInstance().getDataManager();
    private DownloadTask downloadTask;
    /**
     * Number of articles stored by the last completed download, set through downloadListener;
     * reset to 0 when a new download starts or the button is clicked.
     */
    private int downloadCount = 0;
    public static final String FROM_DIALOG = "dialog";
    public static final String FROM_RIGHT_TOP = "right_top";

    /**
     * Resets the stored count, saves the chosen channels, clears the offline flag and starts a
     * fresh task. The anonymous subclass forwards each published value to notifyProgress on the
     * main thread, where AsyncTask delivers onProgressUpdate.
     */
    private void startDownload(List<ChannelItem> channels, String event) {
        downloadCount = 0;
        getView().showEmpty();
        OfflineChannelStore.getInstance().saveDownloadedChannels(getContext(), channels);
        NetworkManager.getInstance().setOffline(false);
        downloadTask = new DownloadTask(getContext(), downloadListener) {
            @Override
            protected void onProgressUpdate(Integer... values) {
                // publishProgress is only ever called with one Integer, so only the first value
                // matters.
                updateProgressValues(values);
            }

            protected void updateProgressValues(Integer... progress) {
                notifyProgress(progress[0]);
            }
        };
        // executeOnExecutor puts the task on the shared two-thread pool instead of AsyncTask's
        // default serial executor.
        downloadTask.executeOnExecutor(getExecutor(), channels);
        logDownloadEvent(channels, event);
    }

    private void hideLoading() {
        getView().refresh();
    }

    /**
     * The download starts only if the user confirms, but the dialog display is logged either way.
     */
    private void showNetworkTip(final List<ChannelItem> channels, final String event) {
        NetworkOfflineDialog dialog = new NetworkOfflineDialog(getContext());
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(channels, event);
                FlurryAgent.logEvent("offline_net_dialog_ok");
            }
        });
        dialog.show();
        logNetworkDialog(event);
    }

    public interface ProgressCallback {
        void onProgress(int percent);
    }

    /**
     * Main-thread handler used for toasts and the completion report; each new DownloadTask clears
     * it, so runnables still queued by an earlier task are dropped.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Progress is counted in units: two per article detail request and one per distinct image URL
     * or image without URL. maxProgress and doneProgress are touched from the background thread,
     * network callbacks and image loader callbacks, hence volatile and the synchronized
     * updateProgress. cancelled is set once results are handed to storage, and later callbacks are
     * then ignored.
     */
    class DownloadTask extends AsyncTask<List<ChannelItem>, Integer, Void> {
        private IntegerCallback callback;
        private ArticleApi articleApi = ApiFactory.createArticleApi();
        private NewsRepository newsStorage = NewsRepository.create();
        private Context context;
        private volatile int maxProgress = 0;
        private volatile int doneProgress = 0;
        private final Object lock = new Object();
        private volatile boolean cancelled = false;
        /**
         * Fetched article details waiting to be stored; submitPending copies and clears it.
         */
        private List<NewsItem> pendingItems = new ArrayList<>();
        /**
         * Starts from the value persisted by the last download, so ranks keep rising from one
         * download to the next.
         */
        private int pageNumber;

        public DownloadTask(Context context, IntegerCallback callback) {
            this.context = context;
            this.callback = callback;
            pageNumber = AppSettings.getInstance().getOfflineNewsgroup();
            mainHandler.removeCallbacksAndMessages(null);
        }

        /**
         * Returns the images followed by the thumbnails, with any image equal to a thumbnail
         * removed first so it appears once; duplicates within images themselves stay. Example:
         * images [a, b] and thumbnails [b, c] give [a, b, c].
         */
        private List<ImageItem> getImageItems(NewsItem newsItem) {
            // 图片去重
            List<ImageItem> intersection = new ArrayList<>(newsItem.images);
            intersection.removeAll(newsItem.thumbnails);
            intersection.addAll(newsItem.thumbnails);
            return intersection;
        }

        /**
         * Last value published, used to skip repeats.
         */
        int lastProgress;
        /**
         * Product of HostConfig.timeoutSeconds and the channel count, reported in the completion
         * analytics.
         */
        private int totalCount;

        /**
         * Adds count units and publishes the new percentage. It returns at once after cancellation
         * or hand-off, and it hands off the results as soon as shouldFinish allows, so the final
         * 100 comes from submitPending rather than from here. A value equal to the last one is
         * published again only while the last one is at or below 0 or at or above 100.
         */
        private synchronized void updateProgress(int count) {
            if (isCancelled() || cancelled)
                return;
            int progress = computeProgress(count);
            if (shouldFinish(progress)) {
                submitPending();
                return;
            }
            // When maxProgress is 0 the percentage has no meaning, so the timeout toast is shown
            // and INVALID_PROGRESS is published.
            if (isDone(progress)) {
                showTimeout();
                progress = INVALID_PROGRESS;
            }
            if (lastProgress != progress || lastProgress <= 0 || lastProgress >= 100) {
                lastProgress = progress;
                publishProgress(progress);
            }

        }
        /**
         * Each finished, failed or cancelled image load counts one unit, matching the one unit per
         * distinct URL in computeMaxProgress.
         */
        private ImageLoadingListener imageListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                updateProgress(1);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                updateProgress(1);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                updateProgress(1);
            }
        };

        private void postToMain(Runnable task) {
            mainHandler.post(task);
        }

        /**
         * Requests each channel's listing and blocks the background thread until the callbacks
         * have arrived, then sizes the progress total and starts the detail and image downloads. A
         * channel returning null adds nothing; if no channel returns any article, the empty toast
         * and INVALID_PROGRESS end the run.
         */
        private void loadNews(List<ChannelItem> channels) {
            final List<NewsItem> newsItems = new ArrayList<>();
            final AtomicInteger remaining = new AtomicInteger(channels.size());
            int channelCount = channels.size();
            totalCount = HostConfig.timeoutSeconds * channelCount;
            for (int i = 0; i < channelCount; i++) {
                final ChannelItem channel = channels.get(i);
                articleApi.loadCategoryOffline(channel.category, new NewsListCallback() {
                    @Override
                    public void onResult(ApiError error, List<NewsItem> result) {
                        remaining.set(remaining.decrementAndGet());
                        if (result != null) {
                            assignNewsMeta(result, channel.category);
                            newsItems.addAll(result);
                        }
                        // The last callback wakes waitForAll; notifying while holding lock pairs
                        // with its wait.
                        if (remaining.get() == 0) {
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }
                    }
                });
            }
            waitForAll(remaining);
            // Persisted after waiting, so it holds the number reached by batches assigned so far.
            AppSettings.getInstance().setOfflineNewsgroup(pageNumber);
            if (newsItems.size() == 0) {
                showEmptyError();
                return;
            }
            computeMaxProgress(newsItems);
            saveAndDownload(newsItems);
        }

        /**
         * Tags each article of a non-empty batch with its category, the batch's rank and its
         * position in the batch. Each batch takes the next pageNumber, so with pageNumber 10 and
         * two non-empty channels the batches get ranks 11 and 12 in callback order.
         */
        private void assignNewsMeta(List<NewsItem> result, String category) {
            if (result == null || result.size() <= 0) return;
            pageNumber++;
            for (int i = 0; i < result.size(); i++) {
                NewsItem newsItem = result.get(i);
                newsItem.recTag = category;
                newsItem.rank = pageNumber;
                newsItem.order = i;
                newsItem.tagged = true;
            }
        }

        /**
         * Waits while any listing request is outstanding and rechecks the counter after each
         * wake-up; if it already reached 0, it does not wait at all. An interrupt, as from
         * cancel(true), ends the wait with only a stack trace, and loadNews carries on with what
         * has arrived.
         */
        private void waitForAll(AtomicInteger remaining) {
            try {
                synchronized (lock) {
                    while (remaining.get() > 0) {
                        lock.wait();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Example: maxProgress 9 and doneProgress 4 give (int) (400 / 9) = 44; an exact match
         * returns 100 without dividing.
         */
        private int computeProgress(int count) {
            doneProgress += count;
            return doneProgress != maxProgress ? (int) (doneProgress * 100f / maxProgress) : 100;
        }

        /**
         * Used when the device user is not registered or no article was fetched.
         */
        private void showEmptyError() {
            showEmptyToast();
            publishProgress(INVALID_PROGRESS);
        }

        /**
         * Replaces the placeholder total from onPreExecute. The two units per article match
         * updateProgress(2) in fetchRecommendations, and each distinct image URL, or image without
         * a URL, adds one, matching downloadImages.
         */
        private void computeMaxProgress(List<NewsItem> newsItems) {
            // Example: article A with URLs u1 and u2 and article B with u2 plus one image without
            // URL give 2 × 2 + 1 + 2 distinct URLs = 7 units. Resetting doneProgress drops the
            // unit counted in onPreExecute.
            maxProgress = 0;
            doneProgress = 0;
            List<String> allImgUrls = new ArrayList<>();
            for (NewsItem item : newsItems) {
                maxProgress++;    // for fetch
                maxProgress++;
                for (ImageItem image : getImageItems(item)) {
                    // The original image's URL is used when present, as in collectUrls, so both
                    // count the same URLs.
                    ImageItem source = image.original != null ? image.original : image;
                    if (TextUtils.isEmpty(source.url)) {
                        maxProgress++;
                    } else if (!allImgUrls.contains(source.url)) {
                        allImgUrls.add(source.url);
                    }
                }
            }
            if (allImgUrls.size() > 0) {
                maxProgress += allImgUrls.size() * 1;
            }
        }

        private void showEmptyToast() {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast(getContext(), R.string.get_empty_offline_news);
                }
            });
        }

        /**
         * updateProgress(0) publishes 0, since computeMaxProgress reset the counters, before any
         * detail or image callback comes back.
         */
        private void saveAndDownload(final List<NewsItem> newsItems) {
            updateProgress(0);
            fetchRecommendations(newsItems);
            downloadImages(newsItems);
        }

        /**
         * True once there is something to store and either the count has reached 100 or at most
         * one unit is left. Example: maxProgress 9 and doneProgress 8 finish without waiting for
         * the last unit; a maxProgress of 0 or 1 never finishes here.
         */
        private boolean shouldFinish(int progress) {
            return maxProgress > 1 && pendingItems.size() > 0 && (progress >= 100
                    || maxProgress - doneProgress <= 1);
        }

        private void showTimeout() {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast(getContext(), R.string.request_timeout);
                }
            });
        }

        /**
         * Requests each article's full content. A result is kept only if it has a source name and
         * the task is still running; it takes over the listing's rank, order, publisher, reason
         * and display type, with from set to the channel's display name. Each callback, kept or
         * not, adds two units.
         */
        private void fetchRecommendations(List<NewsItem> newsItems) {
            final String recLabel = getString(R.string.rec);
            for (final NewsItem newsItem : newsItems) {
                if (isCancelled()) return;
                articleApi.loadOffline(NetworkManager.getInstance().getRequestQueue(), newsItem.newsId, new Callback<NewsItem>() {
                    @Override
                    public void onResult(ApiError error, NewsItem result) {
                        if (result != null  // item is valid
                                && !TextUtils.isEmpty(result.getSourceName())  // source is valid
                                && !cancelled && !isCancelled()) {
                            result.recTag = recLabel;
                            result.from = getCategoryNameFromKeyword(newsItem.recTag);
                            result.tagged = true;
                            result.publisher = newsItem.publisher;
                            result.reason = newsItem.reason;
                            result.rank = newsItem.rank;
                            result.order = newsItem.order;
                            result.type = newsItem.getDisplayType();
                            pendingItems.add(result);
                        }
                        updateProgress(2);
                    }
                });
            }
        }

        /**
         * Stores a copy of the pending articles on the shared executor, then on the main thread
         * reports the count, finishes the download and publishes 100. Setting cancelled makes
         * later updateProgress calls return at once and stops fetchRecommendations from keeping
         * more results. With nothing pending it does nothing.
         */
        public void submitPending() {
            if (pendingItems.size() <= 0) return;
            // step 1 : mark as cancelled
            final List<NewsItem> pending = new ArrayList<>(pendingItems);
            cancelled = true;
            // step 2 : hand the copy to the storage off the main thread, then report back on it
            getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    newsStorage.insertAll(pending);
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(null, pending.size());
                            }
                            finishDownload();
                            notifyProgress(100);
                        }
                    });
                }
            });
            // Clearing means a second call, as from cancelDownload after completion, finds nothing
            // and stores nothing again.
            pendingItems.clear();
        }

        private boolean isDone(int progress) {
            return progress == INVALID_PROGRESS || maxProgress == 0;
        }

        /**
         * Logs completion, sets the offline flag and schedules the offline alarm; the alarm is
         * skipped when there is no context.
         */
        private void finishDownload() {
            reportDownloaded();
            NetworkManager.getInstance().setOffline(true);
            if (getContext() == null) { // may be null if the activity has been killed when we come here
                return;
            }
            OfflineChannelStore.getInstance().scheduleOfflineAlarm(getContext());
        }

        /**
         * Collects distinct URLs across all articles so each image is requested once; images
         * without URL are counted in collectUrls instead.
         */
        private void downloadImages(List<NewsItem> newsItems) {
            List<String> urls = new ArrayList<>();
            for (NewsItem item : newsItems) {
                if (isCancelled()) return;
                List<ImageItem> images = getImageItems(item);
                if (ListUtils.isEmpty(images)) continue;
                List<String> newUrls = collectUrls(images);
                for (String url : newUrls) {
                    if (!urls.contains(url)) urls.add(url);
                }
            }
            loadImages(urls);
        }

        /**
         * Uses the original's URL when there is one. An image without URL adds its unit at once,
         * since no load callback will come for it.
         */
        private List<String> collectUrls(List<ImageItem> images) {
            List<String> urls = new ArrayList<>();
            for (ImageItem imageItem : images) {
                if (imageItem.original != null) {
                    imageItem = imageItem.original;
                }
                String url = imageItem.url;
                if (TextUtils.isEmpty(url)) {
                    Log.e("", "###pp 图片 url为空: ");
                    updateProgress(1);
                } else {
                    urls.add(url);
                }
            }
            return urls;
        }

        private void reportDownloaded() {
            LogManager.getInstance().addLog(OfflineEvents.offlineComplete(totalCount));
            Map<String, String> data = new HashMap<>();
            data.put("count", String.valueOf(totalCount));
            FlurryAgent.logEvent("offline_downloaded", data);
            AnalyticsEvents.offlineDownloaded(totalCount);
        }

        /**
         * Images are cached on disk only, not in memory, decoded as RGB_565; each result arrives
         * through imageListener.
         */
        private void loadImages(List<String> urls) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            for (int i = 0; i < urls.size(); i++) {
                if (isCancelled()) return;
                ImageLoader.getInstance().loadImage(urls.get(i), options, imageListener);
            }
        }

        /**
         * Without a registered device user nothing is requested and the empty error is shown.
         */
        protected final Void loadInBackground(List<ChannelItem>... params) {
            if (DeviceUserStore.getInstance().isRegistered()) {
                loadNews(params[0]);
            } else {
                showEmptyError();
            }
            return null;
        }

        @Override
        protected Void doInBackground(List<ChannelItem>... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            maxProgress = 100;
            doneProgress = 0;
            updateProgress(1);
        }
    }

    /**
     * Creates the two-thread pool on the first call and reuses it afterwards.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        return executor;
    }

    /**
     * Returns the display name of the first candidate channel whose category equals keyword, or
     * keyword unchanged when none matches.
     */
    public static String getCategoryNameFromKeyword(String keyword) {
        List<ChannelItem> channels = ChannelManager.getInstance().getCandidateChannels();
        for (ChannelItem channel : channels) {
            if (channel.category.equals(keyword)) {
                keyword = channel.name;
                break;
            }
        }
        return keyword;
    }

    ChannelFilter channelFilter = new ChannelFilter();

    /**
     * Reports the chosen channels under keys cates-0, cates-1 and so on, with their count and the
     * product of HostConfig.timeoutSeconds and that count.
     */
    private void logDownloadEvent(List<ChannelItem> channels, String from) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < channels.size(); i++) {
            data.put("cates-" + i, channels.get(i).name);
        }
        data.put("cate_count", String.valueOf(channels.size()));
        data.put("per_count", String.valueOf(HostConfig.timeoutSeconds));
        data.put("count", String.valueOf(HostConfig.timeoutSeconds * channels.size()));
        data.put("from", from);
        FlurryAgent.logEvent("offlineDownload", data);
        AnalyticsEvents.offlineDownloadStart(HostConfig.timeoutSeconds * channels.size());
    }

    void logNetworkDialog(String from) {
        Map<String, String> data = new HashMap<>();
        data.put("from", from);
        FlurryAgent.logEvent("offline_net_dialog", data);
    }

    /**
     * Receives the stored article count from submitPending, which only calls it for a non-empty
     * list, so the count is above 0.
     */
    IntegerCallback downloadListener = new IntegerCallback() {
        @Override
        public void onResult(ApiError error, Integer result) {
            if (result > 0) {
                downloadCount = result;
            }
        }
    };

    /**
     * Called on the main thread with values from onProgressUpdate and submitPending;
     * INVALID_PROGRESS is passed on unchanged.
     */
    void notifyProgress(int progress) {
        if (progressCallback != null) {
            progressCallback.onProgress(progress);
        }
    }

    /**
     * Stores whatever articles were fetched so far before cancelling, then cancels queued article
     * requests and pauses the app executor through resetState.
     */
    public void cancelDownload() {
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.submitPending();
            downloadTask.cancel(true);
            resetState();
        }
    }

    /**
     * Cancels without storing; pending articles are dropped.
     */
    public void cancelDownloadAndReset() {
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
            resetState();
        }
    }

    /**
     * When the offline flag is already set, the downloaded content is shown instead of starting
     * another download; otherwise, with a network, the filtered channel list is downloaded.
     */
    public void clickDownloadBtn() {
        downloadCount = 0;
        if (NetworkManager.getInstance().isOffline()) {
            hideLoading();
            getView().hideEmpty();
            FlurryAgent.logEvent("offline_show");
            LogManager.getInstance().addLog(OfflineEvents.showOffline());
            AnalyticsEvents.offlineShow();
            return;
        }
        if (DeviceInfo.isNetworkAvailable(getContext())) {
            List<ChannelItem> list = channelFilter.getChannels(getContext());
            submitDownloadNews(list, FROM_DIALOG);
            FlurryAgent.logEvent("click_offline_btn");
            LogManager.getInstance().addLog(OfflineEvents.quickOffline(list));
            AnalyticsEvents.offlineClickBtn();
        } else {
            ToastUtils.showShortToast(getContext(), R.string.no_network);
        }
    }

    private void resetState() {
        NetworkManager.getInstance().cancelPendingArticleRequests();
        BelvaLinApp.getInstance().pauseExecutor();
    }

    @Override
    public void detach() {
        super.detach();
        // Uses cancelDownload, so articles fetched before detaching are still stored.
        cancelDownload();
        downloadListener = null;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    /**
     * Cancels while keeping fetched articles, then resets the offline state in
     * OfflineChannelStore.
     */
    public void resetDownLoad() {
        cancelDownload();
        OfflineChannelStore.getInstance().resetOfflineState(getContext());
    }

    public void setOnProgressListener(ProgressCallback callback) {
        this.progressCallback = callback;
    }

    /**
     * An empty channel list does nothing. A running task is cancelled and its results dropped
     * before the new one starts.
     */
    public void submitDownloadNews(final List<ChannelItem> channels, final String event) {
        if (ListUtils.isEmpty(channels)) return;
        cancelDownloadAndReset();
        if (!networkMonitor.isWifi()) {
            showNetworkTip(channels, event);
            return;
        }
        startDownload(channels, event);
    }
}
