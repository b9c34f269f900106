/*
 * Drives an ongoing quick-read notification that shows one news item with a change button, a
 * picture and a click action. A throttled static entry point starts QuickReadService, and
 * createForegroundNotification builds the notification and schedules an initial refresh. Each
 * refresh asks the presenter for a server item while a watchdog on delayHandler falls back to
 * retries, the local quick-read cache or a random stored item. Whichever source answers goes
 * through loadNews to applyNews, which swaps in fresh RemoteViews, binds intents, records
 * impressions and statistics, loads the picture and reposts the notification. A refresh may also
 * push one item as a regular push notification at certain idle-day marks, and the synchronized
 * methods and the image callback share this singleton's monitor.
 */
package com.belvalin.quickread;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.QuickReadConfig;
import com.belvalin.config.UserConfig;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.push.PushNewsCache;
import com.belvalin.host.HostConfig;
import com.belvalin.push.PushUtils;
import com.belvalin.push.common.handler.NewsPushHandler;
import com.belvalin.quickread.cache.QuickReadCache;
import com.belvalin.quickread.receiver.QRDeleteReceiver;
import com.belvalin.quickread.receiver.QuickReadReceiver;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.receiver.update.InstallApkReceiver;
import com.belvalin.res.R;
import com.belvalin.analytics.impression.ImpressionDispatcher;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.FlurryInitializer;
import com.belvalin.utils.UpdateApkManager;
import com.belvalin.utils.date.RelativeTimeFormatter;
import com.belvalin.utils.toast.FastClickUtils;
import com.simple.database.callback.DbCallback;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickReadNotifier {

    /**
     * Double-checked singleton; release sets it back to null, so the next getInstance builds a new
     * notifier.
     */
    private static volatile QuickReadNotifier instance;
    private NotificationManager notificationManager;

    /**
     * Separate from the NotifyPrefs timestamp: it only lets refreshNotification accept one call
     * per 5 seconds, and -1 lets the first call through.
     */
    private static long lastRefreshTime = -1L;
    /**
     * Carries the delayed service start, the delayed init refresh, the idle-day push check and
     * main-thread retries of applyNews; stopService and release clear all of them at once.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only scheduleRefresh posts here, so clearing this handler cancels just the pending watchdog.
     */
    private static Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until getRemoteViews first runs and again after release; refresh, requestRefresh,
     * loadNews and the intent binders do nothing while it is null.
     */
    private RemoteViews remoteViews;
    private Notification notification;
    private QuickReadPresenter presenter;
    private NewsItem currentNews;

    private QuickReadCache newsCache = null;
    private NewsRepository newsRepository = null;
    /**
     * Set false when a watchdog is armed and true by applyNews; the watchdog acts only if no item
     * was applied in between.
     */
    private boolean loadDone = false;
    /**
     * Counts watchdog retries of the server request; it is reset to 0 by applyNews and when the
     * watchdog gives up and falls back to the database.
     */
    private int retryCount = 0;

    /**
     * Runs when the picture arrives and locks the notifier like the synchronized methods do, so it
     * cannot run while applyNews swaps remoteViews; it then reveals the picture and reposts.
     */
    ImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            synchronized (QuickReadNotifier.this) {
                if (remoteViews != null && loadedImage != null) {
                    try {
                        remoteViews.setImageViewBitmap(R.id.notify_news_iv, loadedImage);
                        setImageVisible(false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    };

    private QuickReadNotifier() {
    }

    /**
     * Tags the shown item and queues its impression; it is reached once per applied item through
     * updateTitleAndLoad.
     */
    private void loadCurrentNews() {
        if (currentNews != null) {
            currentNews.recTag = "quick_read";
            DebugLog.logError("quick_read", "load =>> " + currentNews.newsId);
        }
        ImpressionDispatcher.getInstance().enqueue(currentNews, 0);
    }

    /**
     * applyNews calls this before replacing currentNews, so it records the outgoing item, not the
     * new one.
     */
    private void cacheCurrentNews() {
        if (currentNews != null) {
            currentNews.recTag = "quick_read";
        }
        ImpressionDispatcher.getInstance().legacyRecord(currentNews, 0);
    }

    /**
     * The fixed id makes every post replace the same notification; an OutOfMemoryError here frees
     * the image memory cache rather than propagating.
     */
    private void showNotification() {
        if (notification != null) {
            try {
                getNotificationManager().notify(286361702, notification);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                ImageDisplayer.getInstance().clearMemory();
            }
        }
    }

    private boolean isAccountReady() {
        return getApp().getDataManager().isOnline();
    }

    private BelvaLinApp getApp() {
        return BelvaLinApp.getInstance();
    }

    /**
     * Prefers the image's original when that has a non-empty url, otherwise uses the item itself.
     */
    private ImageItem resolveImage(ImageItem imageItem) {
        return (imageItem.original == null || TextUtils.isEmpty(imageItem.original.url)) ? imageItem : imageItem.original;
    }

    public static QuickReadNotifier getInstance() {
        if (instance == null) {
            synchronized (QuickReadNotifier.class) {
                if (instance == null) {
                    instance = new QuickReadNotifier();
                }
            }
        }

        return instance;
    }

    private String getString(int id) {
        return getApp().getString(id);
    }

    private synchronized void setNotifyText(int id, String value) {
        if (remoteViews != null) {
            remoteViews.setTextViewText(id, value);
        }
    }

    private void bindDownloadIntent(AppInfo appInfo) {
        if (remoteViews == null) return;
        Intent intent = new Intent(getApp(), DownloadApkReceiver.class);
        intent.setAction("com.download.apk");
        intent.putExtra("app_info", appInfo);
        intent.setData(Uri.parse("download://" + System.currentTimeMillis()));
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pIntent = PendingIntent.getBroadcast(getApp(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.news_layout, pIntent);
    }

    /**
     * Type -1 makes applyNews skip the impression record and stat event for the previous item, as
     * used when re-showing the current one.
     */
    private synchronized void showNews(final NewsItem news) {
        loadNews(news, -1, null);
    }

    /**
     * Items without a title are ignored. applyNews runs on a new thread; if it throws, it is
     * retried once on the main thread, with type -1 when the item already became current, so the
     * previous item's record and stat event are not sent twice.
     */
    private synchronized void loadNews(final NewsItem news, final int type, final String newsSource) {
        if (remoteViews == null || news == null || TextUtils.isEmpty(news.title)) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    applyNews(news, type, newsSource);
                } catch (Throwable e) {
                    e.printStackTrace();
                    postLoadNews(news, currentNews == news ? -1 : type, newsSource);
                }
            }
        }.start();
    }

    /**
     * Arms a watchdog: if no item is applied within delay ms, it retries the server refresh while
     * online, at most twice, then falls back to a random stored item. Example with 25 s and a
     * silent server: retries at 25 s and 50 s, and at 75 s retryCount is 2, so it resets to 0 and
     * calls loadFromDb.
     */
    private void scheduleRefresh(final String newsSource, int delay) {
        loadDone = false;
        //  如果超过操作时间, 则采用普通方法显示新闻
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadDone) {
                    return;
                }

                // A retry goes through refresh, and with retryCount now above 0 an "app_create2"
                // refresh is no longer skipped by shouldSkipRefresh.
                if (isAccountReady() && retryCount < 2) {
                    ++retryCount;
                    refresh(newsSource);
                } else {
                    retryCount = 0;
                    loadFromDb(newsSource);
                }
            }
        }, delay);
    }

    private void sendStatEvent(String newsSource, boolean loaded) {
        // 发送统计
        AnalyticsEvents.refreshQuickRead(newsSource, loaded);
    }

    /**
     * True shows the default logo and hides the picture frame, false does the reverse; either way
     * the current notification is reposted.
     */
    private void setImageVisible(boolean isDef) {
        if (remoteViews == null) return;
        if (!isDef) {
            remoteViews.setViewVisibility(R.id.news_pic_layout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.news_item_logo_def, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.news_pic_layout, View.GONE);
            remoteViews.setViewVisibility(R.id.news_item_logo_def, View.VISIBLE);
        }

        showNotification();
    }

    /**
     * Matches running services by this app's package and the class's full name; any exception
     * yields false.
     */
    public static boolean isServiceRunning(Context context, Class<?> cls) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getPackageName();
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

            if (serviceList != null) {
                for (int i = 0; i < serviceList.size(); i++) {
                    final ActivityManager.RunningServiceInfo si = serviceList.get(i);

                    if (si.service.getPackageName().equals(packageName)) {
                        String name = cls.getName();

                        if (name.equals(si.service.getClassName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }

        return false;
    }

    /**
     * The request code is the low 32 bits of the current time; together with the unique data URI
     * from buildNewsIntent, each notification gets its own PendingIntent.
     */
    private PendingIntent createNewsPendingIntent(final NewsItem news) {
        int requestCode = (int) System.currentTimeMillis();
        return PendingIntent.getActivity(getApp(), requestCode, buildNewsIntent(news), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Drops calls within 5 s of the last accepted one, yet runs scheduleSync before checking
     * whether quick read may be shown. The service start waits 10 s on a newly installed app and
     * 1.5 s otherwise, and happens only for a registered device.
     */
    public static final void refreshNotification() {
        long now = System.currentTimeMillis();

        if (now - lastRefreshTime < 5 * 1000L) {
            return;
        }
        lastRefreshTime = now;

        QuickReadScheduler.scheduleSync();
        if (!canShowNotification()) {
            return;
        }

        //  延迟后启动快读服务
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DeviceUserStore.getInstance().isRegistered()) {
                    try {
                        QuickReadNotifier.getInstance().startService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, AppSettings.getInstance().isNewAppInstalled() ? 10000L : 1500L);
    }

    /**
     * Same uniqueness scheme as bindDownloadIntent, but it targets InstallApkReceiver and flags
     * the broadcast as coming from quick read.
     */
    private void bindInstallIntent(AppInfo appInfo) {
        if (remoteViews == null) return;
        Context context = getApp();
        Intent intent = new Intent(context, InstallApkReceiver.class);
        intent.setAction("com.install.apk");
        intent.putExtra("app_info", appInfo);
        intent.putExtra("from_quick_read", true);
        intent.setData(Uri.parse("install://" + System.currentTimeMillis()));
        PendingIntent pIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.news_layout, pIntent);
    }

    /**
     * Fallback path for loadNews: applies the item on the main thread and only logs a second
     * failure.
     */
    private void postLoadNews(final NewsItem news, final int type, final String newsSource) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    applyNews(news, type, newsSource);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True hides the refresh icon, shows the progress bar and sets the loading label; false
     * restores the icon and the change label. Both repost the notification.
     */
    private synchronized void setRefreshing(boolean isRefreshing) {
        if (remoteViews == null) return;

        if (isRefreshing) {
            remoteViews.setViewVisibility(R.id.refresh_iv, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.news_progressbar, View.VISIBLE);
            setNotifyText(R.id.refresh_btn, getString(R.string.loading));
        } else {
            remoteViews.setViewVisibility(R.id.refresh_iv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.news_progressbar, View.INVISIBLE);
            setNotifyText(R.id.refresh_btn, getString(R.string.change));
        }
        showNotification();
    }

    private Intent buildNewsIntent(NewsItem news) {
        Intent intent = new Intent();
        if (news.isLiveVideo() || news.isYoutube()) {
            intent.setClass(getApp(), VideoDetailActivity.class);
        } else {
            intent.setClass(getApp(), NewsDetailActivity.class);
        }
        intent.putExtra("news", news);
        intent.putExtra("from_notify", true);
        intent.putExtra("ignore_status", true);
        intent.putExtra("news_source", "notification");
        intent.setData(Uri.parse("headline://news/" + System.currentTimeMillis()));
        return intent;
    }

    /**
     * Runs on the worker thread from loadNews or on the main thread from postLoadNews. Type 1
     * comes from the server answer and type 2 from the cache or database; only type 2 passes true
     * to the stat event.
     */
    private synchronized void applyNews(final NewsItem news, final int type, final String newsSource) {
        loadDone = true;
        retryCount = 0;

        // 缓存上一个新闻
        if (type != -1) {
            cacheCurrentNews();
            sendStatEvent(newsSource, type == 2);
        }

        // 赋值当前的新闻
        currentNews = news;
        QuickReadManager.getInstance().setCurrentNews(news);
        currentNews.sticky = false;
        currentNews.exclusive = false;

        // 使用新的通知视图，避免旧的操作不断累积
        if (remoteViews != null) {
            // The new instance starts with no click handlers or title, so the refresh intent is
            // rebound here and the title is set by updateTitleAndLoad below.
            remoteViews = new RemoteViews(getApp().getPackageName(), remoteViews.getLayoutId());
            bindRefreshIntent();
        }

        // 更新操作
        if (currentNews.type == 17) {
            if (UpdateApkManager.getInstance().hasPendingApk(news.appInfo)) {
                bindInstallIntent(news.appInfo);
            } else {
                bindDownloadIntent(news.appInfo);
            }

            AnalyticsEvents.updateShow(news.appInfo.version, "quickread");
        }

        // 更新标题和加载新闻
        updateTitleAndLoad();
        // Starts with the default logo; the image listener switches to the picture once a bitmap
        // loads.
        setImageVisible(true);

        // 加载图片
        if (news.images != null && news.images.size() > 0) {
            loadImage(resolveImage(news.images.get(0)).url);
        }

        // 设置按钮状态
        setRefreshing(false);
        // Saves the time that NotifyPrefs.shouldRefresh later compares with the configured delay.
        NotifyPrefs.getInstance().markRefreshed();
        // An item is now shown, so the pending watchdog is no longer needed.
        delayHandler.removeCallbacksAndMessages(null);
        // Builds a new Notification so the fresh RemoteViews, title and content intent take
        // effect.
        updateNotification();
    }

    /**
     * Only an "app_create2" refresh can be skipped, and only before any watchdog retry, when
     * NotifyPrefs reports that the delay has not yet passed.
     */
    private boolean shouldSkipRefresh(String newsSource) { // 未到刷新间隔时不再刷新
        return newsSource.equals("app_create2") && !NotifyPrefs.getInstance().shouldRefresh() && retryCount == 0;
    }

    /**
     * Skips items whose id was already pushed and any item equal to the one on the quick-read
     * notification.
     */
    private void pushNews(NewsItem news) {
        if (PushNewsCache.isPushIdSeen(news.newsId)) {
            return;
        }

        if (currentNews != null && currentNews.equals(news)) {
            return;
        }

        NewsPushHandler.getInstance().showNews(buildPushItem(news));
    }

    /**
     * A skipped startup refresh arms a short 5 s watchdog and shows the next cached item instead;
     * otherwise a 25 s watchdog guards the server request, and an empty answer falls back to the
     * cache.
     */
    private void refreshFromServer(final String newsSource) {
        // 如果是开机刷新
        if (shouldSkipRefresh(newsSource)) {
            scheduleRefresh(newsSource, 5 * 1000);
            loadFromCache(newsSource);
            return;
        }

        // 调用接口
        scheduleRefresh(newsSource, 25 * 1000);
        presenter().requestNotifyNews(newsSource, getSourceId(), getSourceTag(), new QuickReadPresenter.NotifyCallback() {

            @Override
            public void onNewsReady(NewsItem news) {
                // After release the views are gone, so a late answer is dropped.
                if (remoteViews == null) return;

                if (news == null) {
                    loadFromCache(newsSource);
                    return;
                }

                loadNews(news, 1, newsSource);
            }
        });
    }

    /**
     * The category ends up holding the news id; the item is marked shown and also carried as its
     * own single related-news entry.
     */
    private PushNewsItem buildPushItem(NewsItem news) {
        PushNewsItem newsItem = PushNewsItem.create();
        newsItem.pushType = "qr";
        newsItem.category = String.valueOf(System.currentTimeMillis());
        newsItem.title = news.title;

        if (news.images != null && news.images.size() > 0) {
            newsItem.imageUrl = resolveImage(news.images.get(0)).url;
        }

        // 标记新闻为已显示
        news.markShown();
        newsItem.newsItem = news;
        newsItem.category = news.newsId;
        newsItem.relatedNews = new ArrayList<>();
        newsItem.relatedNews.add(news);
        return newsItem;
    }

    /**
     * Each cached item is shown once: after it is handed to loadNews, it is deleted from the cache
     * and preloaded into the repository. With an empty cache only the spinner stops and the
     * watchdog stays armed, e.g. on "app_create2" the server is retried 5 s later if online.
     */
    private void loadFromCache(final String newsSource) {
        if (newsCache == null) {
            newsCache = new QuickReadCache();
        }

        //优先从已缓存的栏目里获取
        newsCache.loadNextItem(new DbCallback<NewsItem>() {
            @Override
            public void onResult(NewsItem cachedNews) {
                if (cachedNews != null) {
                    vibrateOnce();

                    loadNews(cachedNews, 2, newsSource);
                    newsCache.deleteItem(cachedNews);

                    // 加载图片
                    getNewsStore().preloadItem(cachedNews);
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    /**
     * Reached when the watchdog gives up; it stops the spinner first and shows the random item if
     * one exists.
     */
    private void loadFromDb(final String newsSource) {
        getNewsStore().loadRandomNews(new DbCallback<NewsItem>() {
            @Override
            public void onResult(NewsItem news) {
                setRefreshing(false);

                if (news != null) {
                    loadNews(news, 2, newsSource);
                }
            }
        });
    }

    /**
     * Requests a 64 by 54 dp bitmap; on any failure, OutOfMemoryError included, the image memory
     * cache is cleared.
     */
    private void loadImage(String url) {
        try {
            ImageSize imageSize = new ImageSize(DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 64.0F), DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 54.0F));
            ImageDisplayer.getInstance().loadImage(url, imageSize, ImageOptions.getRotatingColorOptions(), imageLoadListener);
        } catch (Throwable e) {
            e.printStackTrace();
            ImageDisplayer.getInstance().clearMemory();
        }
    }

    /**
     * Hours 7 through 23 count, i.e. 07:00 to 23:59 local time; at 06:59 the hour is 6 and at
     * 00:30 it is 0, both false.
     */
    public static boolean isDaytime() {
        final Calendar cal = Calendar.getInstance();
        final int hour = cal.get(Calendar.HOUR_OF_DAY);
        return hour >= 7 && hour <= 23;
    }

    // 统计点
    private void trackRefresh(final String newsSource) {
        final Context context = getApp();

        FlurryInitializer.getInstance().initFlurry(context);

        if (FlurryAgent.isSessionActive()) {
            logChangeEvent(newsSource);
            return;
        }

        FlurryAgent.onStartSession(context);
        FlurryAgent.setFlurryAgentListener(new FlurryAgentListener() {

            @Override
            public void onSessionStarted() {
                logChangeEvent(newsSource);
                FlurryAgent.onEndSession(context);
            }
        });
    }

    private void logChangeEvent(String newsSource) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", newsSource);
        FlurryAgent.logEvent("change_notify_news", params);
    }

    /**
     * Ongoing, max-priority, publicly visible notification whose body is the custom RemoteViews,
     * with a delete intent to QRDeleteReceiver; title, text and click action are set only while an
     * item is current.
     */
    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApp(), PushUtils.getNotificationChannel(getApp()));
        builder.setSmallIcon(PushUtils.getNotificationIcon());
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setDeleteIntent(buildDeleteIntent());
        builder.setContent(getRemoteViews());

        NewsItem news = currentNews;
        if (news != null) {
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(news.title);
            builder.setContentIntent(createNewsPendingIntent(news));
        }

        return builder.build();
    }

    /**
     * Requires quick read to be enabled in QuickReadConfig and a non-empty app language.
     */
    private static boolean canShowNotification() {
        return QuickReadConfig.getInstance().isShowQuickRead() && !TextUtils.isEmpty(LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()));
    }

    /**
     * Created on first use and renewed by applyNews for each item. The layout depends on
     * PushUtils.isNotRestrictedRom(), and the refresh button and placeholder title are bound here.
     */
    private RemoteViews getRemoteViews() {
        if (remoteViews == null) {
            int layoutId = PushUtils.isNotRestrictedRom() ? R.layout.notification_quick_read_bg : R.layout.notification_quick_read;
            remoteViews = new RemoteViews(getApp().getPackageName(), layoutId);

            setNotifyText(R.id.refresh_btn, getString(R.string.change));
            setNotifyText(R.id.notify_news_title, getString(R.string.notify_title_empty_tip));

            bindRefreshIntent();
        }
        return remoteViews;
    }

    /**
     * An explicit-package broadcast of MANUAL_REFRESH_ACTION on the refresh area; failures are
     * only logged.
     */
    private void bindRefreshIntent() {
        try {
            Intent intent = new Intent(QuickReadReceiver.MANUAL_REFRESH_ACTION).setPackage(getApp().getPackageName());
            int requestCode = (int) System.currentTimeMillis();
            PendingIntent pIntent = PendingIntent.getBroadcast(getApp(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.refresh_layout, pIntent);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private PendingIntent buildDeleteIntent() {
        Intent intent = new Intent(getApp(), QRDeleteReceiver.class);
        int requestCode = (int) System.currentTimeMillis();
        return PendingIntent.getBroadcast(getApp(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Uses "app_create2", the one source that shouldSkipRefresh may turn into a cache load when
     * the last refresh is recent.
     */
    private void scheduleDelayedInit() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh("app_create2");
            }
        }, 1500L);
    }

    /**
     * Any failure while building or posting is only logged, and the previous Notification stays in
     * the field.
     */
    private void updateNotification() {
        try {
            notification = buildNotification();
            showNotification();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void updateTitleAndLoad() {
        setNotifyText(R.id.notify_news_title, currentNews.title);
        loadCurrentNews();
    }

    /**
     * The publisher and reason of the shown item go with each request; both are null before the
     * first item.
     */
    private String getSourceId() {
        if (currentNews == null) {
            return null;
        }
        return currentNews.publisher;
    }

    private String getSourceTag() {
        if (currentNews == null) {
            return null;
        }
        return currentNews.reason;
    }

    /**
     * Created lazily and attached to the application; release detaches it.
     */
    private QuickReadPresenter presenter() {
        if (presenter == null) {
            presenter = new QuickReadPresenter();
            presenter.attach(getApp(), null);
        }
        return presenter;
    }

    private NewsRepository getNewsStore() {
        if (newsRepository == null) {
            newsRepository = NewsRepository.create();
        }
        return newsRepository;
    }

    /**
     * The stored flag is set after the first vibration, so the 300 ms buzz happens only once while
     * that preference persists, on a cache-served item.
     */
    private void vibrateOnce() {
        if (!NotifyPrefs.getInstance().isFirstVibrate()) {
            //震动300ms
            Vibrator vibrator = (Vibrator) getApp().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(300);
            NotifyPrefs.getInstance().setFirstVibrate(true);
        }
    }

    /**
     * Five seconds after a refresh, pushes one item as a normal push, but only when
     * shouldPushToday and the remote isPushFromQr switch allow it; offline or with no server item,
     * it takes one from the cache.
     */
    private void scheduleServerRefresh() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!shouldPushToday()) {
                    return;
                }

                if (!DynamicConfig.getInstance().isPushFromQr()) {
                    return;
                }

                if (!isAccountReady()) {
                    loadFallbackPush();
                    return;
                }

                presenter().requestNotifyNews("quick_read_push", getSourceId(), getSourceTag(), new QuickReadPresenter.NotifyCallback() {

                    @Override
                    public void onNewsReady(final NewsItem item) {
                        if (item != null) {
                            pushNews(item);
                        } else {
                            loadFallbackPush();
                        }
                    }

                });
            }
        }, 5 * 1000L);
    }

    private void loadFallbackPush() {
        if (newsCache == null) {
            newsCache = new QuickReadCache();
        }

        newsCache.loadNextItem(new DbCallback<NewsItem>() {

            @Override
            public void onResult(NewsItem item) {
                if (item != null) {
                    newsCache.removeById(item.newsId);

                    pushNews(item);
                }
            }

        });
    }

    /**
     * Fires only at whole-day marks of 48 hours or more since the app was last opened, and once
     * per mark via the stored hint. Example: at 72 hours, 72 % 24 is 0; with a hint other than 72
     * it stores 72 and returns true, a later check still at 72 returns false, and 73 fails the
     * modulo test.
     */
    private boolean shouldPushToday() {
        int hours = RelativeTimeFormatter.hoursBetween(System.currentTimeMillis(), UserConfig.getInstance().getLastOpenAppTime());
        if (hours >= 48 && (hours % 24 == 0)) {
            if (UserConfig.getInstance().getSqpHint() == hours) {
                return false;
            } else {
                UserConfig.getInstance().setSqpHint(hours);
                return true;
            }
        }

        return false;
    }

    //-------- 外部接口 --------

    // 请求刷新快读
    public void requestRefresh(final String newsSource) {
        // Unlike refresh, this is also suppressed outside daytime hours.
        if (remoteViews == null) {
            return;
        }

        if (!isDaytime()) {
            return;
        }

        refresh(newsSource);
    }

    // 刷新快读
    public void refresh(final String newsSource) {
        // Needs live views and is debounced by FastClickUtils; a "net_avl_refresh" source is then
        // ignored entirely.
        if (remoteViews == null || FastClickUtils.isFastTap()) {
            return;
        }

        if ("net_avl_refresh".equals(newsSource)) {
            return;
        }

        // 初始化API地址
        DeviceUserStore.getInstance().generateDeviceId();
        HostConfig.initFromContext(getApp());

        // 设置为不可按
        setRefreshing(true);
        // Server fetch with watchdog; the spinner set just above is cleared by applyNews or by the
        // cache and database fallbacks.
        refreshFromServer(newsSource);

        // 统计
        trackRefresh(newsSource);

        // 从接口获取新闻并平推
        scheduleServerRefresh();
        Log.e("", "### quick read refresh");
    }

    //  启动快读服务
    public void startService() {
        // Starts QuickReadService only when quick read may be shown and the service is not already
        // running.
        if (!canShowNotification()) {
            return;
        }

        if (!isServiceRunning(getApp(), QuickReadService.class)) {
            try {
                Intent intent = new Intent(getApp(), QuickReadService.class);
                getApp().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 关闭快读服务
    public void stopService() {
        // Because the handlers are static and shared, this also cancels a pending start from
        // refreshNotification and the pending init refresh; the views stay alive.
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        currentNews = null;

        try {
            Intent intent = new Intent(getApp(), QuickReadService.class);
            getApp().stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  重启快读服务
    public void restart() {
        // stopService clears the handlers and the current item, then the service is started
        // directly.
        stopService();
        startService();
    }

    // 返回创建的通知
    public Notification createForegroundNotification() {
        // Builds the notification, creating the views on first use, schedules the "app_create2"
        // refresh 1.5 s later and re-shows any current item without stats. If anything throws, the
        // last built Notification is returned, and it may be null.
        try {
            notification = buildNotification();
            scheduleDelayedInit();

            if (currentNews != null) {
                showNews(currentNews);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return notification;
    }

    //  重新加载当前新闻
    public void reloadCurrentNews() {
        // currentNews is replaced only when the random item arrives, and the notification is not
        // redrawn here.
        currentNews = null;
        getNewsStore().loadRandomNews(new DbCallback<NewsItem>() {

            @Override
            public void onResult(NewsItem news) {
                currentNews = news;
            }

        });
    }

    //  获取通知管理器
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    //  释放资源
    public synchronized void release() {
        // Besides cancelling work, nulling remoteViews turns later refresh calls and late
        // callbacks into no-ops, and nulling instance makes getInstance create a new notifier.
        if (presenter != null) {
            presenter.detach();
        }

        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        notification = null;
        remoteViews = null;
        notificationManager = null;
        instance = null;
    }

}
