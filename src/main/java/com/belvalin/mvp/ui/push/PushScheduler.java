/*
 * Drives pull-based push: after a random one-to-three-minute delay on the main thread it requests
 * pushes from the server and checks for an app update. The response is split into "efficient"
 * items queued to PendingPushManager at once, "latency" items stored in PushNewsStore for later,
 * and comments posted. pushCachedNews later takes stored items, drops ones older than 168 hours
 * and queues one. Throttling state such as last pull time, pull interval and last update check
 * lives in PushConfig, and parsers, store and APIs are created lazily as shared static fields.
 */
package com.belvalin.mvp.ui.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.CommentItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.callback2.Callback;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.push.store.PushNewsStore;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.AutoUpdateApi;
import com.belvalin.api.PushApi;
import com.belvalin.host.HostConfig;
import com.belvalin.net.parser.CommentParser;
import com.belvalin.parse.news.PushNewsParser;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.update.UpdatePresenter;
import com.belvalin.utils.UpdateApkManager;
import com.belvalin.utils.date.RelativeTimeFormatter;
import com.simple.database.callback.DbCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushScheduler {
    /**
     * Bound to the main looper, so all delayed pulls and update checks run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Random random = new Random();

    private static AutoUpdateApi appInfoLoader;
    private static PushNewsParser pushHelper;
    private static CommentParser commentHelper;
    private static PushNewsStore newsCache;
    private static PushApi pushApi;

    /**
     * The first call only sets need_pull and returns, so pulls start from the second call on;
     * language, host config and device registration must also be ready.
     */
    public static void startPushIfNeeded() {
        if (!PushConfig.getInstance().needPull()) {
            PushConfig.getInstance().markNeedPull();
            return;
        }
        if (TextUtils.isEmpty(LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()))) {
            return; // not init language
        }
        // Host config is set before the registration check and before any request is scheduled.
        HostConfig.initFromContext(BelvaLinApp.getInstance());
        if (!DeviceUserStore.getInstance().isRegistered()) {
            return;
        }
        scheduleRefresh();
    }

    /**
     * 60000 plus 0 to 119999 gives 60000 to 179999 ms, i.e. one minute up to just under three.
     */
    private static int randomDelay() {
        return 60000 + random.nextInt(120000);
    }


    /**
     * Pull comes before the update check; each has its own throttle in PushConfig.
     */
    private static void scheduleRefresh() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullPushNews();
                checkAppUpdate();
            }
        }, randomDelay());
    }
    /**
     * Runs only when QuickReadNotifier says it is daytime, and sets up host config itself instead
     * of relying on startPushIfNeeded; here the update check runs before the pull.
     */
    public static void scheduleDelayedPull() {
        if (QuickReadNotifier.isDaytime()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HostConfig.initFromContext(BelvaLinApp.getInstance());
                    checkAppUpdate();
                    pullPushNews();
                }
            }, randomDelay());
        }
    }

    /**
     * Every item in a batch gets order maxOrder + 1, e.g. 41 when the latest stored order is 40,
     * and its push fields are copied into extras so pushCachedNews can rebuild them.
     */
    private static void fillPushItem(PushNewsItem item, long maxOrder) {
        item.newsItem.type = 19;
        item.newsItem.recTag = "pullpush";
        item.newsItem.order = maxOrder + 1;
        try {
            item.putExtra("push_id", item.pushId);
            item.putExtra("img_url", item.imageUrl);
            item.putExtra("preview", item.preview);
            item.putExtra("title", item.title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the latest stored item; items past the age limit are removed and the method calls
     * itself, until a fresh item is found or the store is empty.
     */
    public static void pushCachedNews() {
        if (newsCache == null) {
            newsCache = new PushNewsStore();
        }
        newsCache.loadLatest(new DbCallback<NewsItem>() {
            @Override
            public void onResult(NewsItem newsItem) {
                if (newsItem == null) {
                    return;
                }
                if (newsItem.extraJson == null) {
                    return;
                }
                String pushUploadTimeString = newsItem.extraJson.optString("push_id");
                // push_id is treated as seconds and multiplied by 1000; for example, 1000 becomes
                // 1000000 ms. An empty or non-numeric id counts as 0.
                long pushUploadTime = 0;
                try {
                    pushUploadTime = !TextUtils.isEmpty(pushUploadTimeString) ? Long.parseLong(pushUploadTimeString) : 0;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // If hoursBetween reports more than 168 hours (seven days) for the stored time,
                // the item is dropped.
                long hoursBetween = RelativeTimeFormatter.hoursBetween(System.currentTimeMillis(), pushUploadTime * 1000L);
                if (hoursBetween > 168) {
                    newsCache.removeById(newsItem.newsId);
                    pushCachedNews();
                    return;
                }

                List<PushNewsItem> pushNewsItems = new ArrayList<>();
                List<NewsItem> relatedNews = new ArrayList<>();
                // The related list holds only this item.
                relatedNews.add(newsItem);
                PushNewsItem pushNewsItem = PushNewsItem.create();
                pushNewsItem.newsItem = newsItem;
                pushNewsItem.relatedNews = relatedNews;
                pushNewsItem.preview = newsItem.extraJson.optBoolean("preview");
                pushNewsItem.imageUrl = newsItem.extraJson.optString("img_url");
                pushNewsItem.title = newsItem.extraJson.optString("title");
                pushNewsItem.pushId = newsItem.extraJson.optString("push_id");
                pushNewsItems.add(pushNewsItem);
                PendingPushManager.getInstance().scheduleList(pushNewsItems);
                // Removed after scheduling, so each stored item is queued at most once.
                newsCache.removeById(newsItem.newsId);
            }
        });

    }

    /**
     * Package-visible entry point; throttling happens inside pullPush.
     */
    static void pullPushNews() {
        pullPush();
    }

    private static void handleEfficientPush(JSONArray array) {
        if (pushHelper == null) {
            pushHelper = new PushNewsParser();
        }
        final List<PushNewsItem> list = pushHelper.convert(array);
        if (list == null || list.size() == 0) {
            return;
        }
        // The first item's push id is saved as the latest pull push id.
        PushConfig.getInstance().setPullPushId(list.get(0).pushId);

        PendingPushManager.getInstance().scheduleList(list);

    }

    private static void handleLatencyPush(JSONArray array) {
        if (pushHelper == null) {
            pushHelper = new PushNewsParser();
        }
        final List<PushNewsItem> items = pushHelper.convert(array);
        if (items == null || items.size() == 0) {
            return;
        }

        // Latency items record their first push id separately, as the offline pull push id.
        PushConfig.getInstance().setOfflinePullPushId(items.get(0).pushId);

        if (newsCache == null) {
            newsCache = new PushNewsStore();
        }
        newsCache.loadLatestByIndex(new DbCallback<NewsItem>() {
            @Override
            public void onResult(NewsItem localLatestNewsItem) {
                // With an empty store maxOrder is 0, so the new items get order 1.
                long maxOrder = localLatestNewsItem == null ? 0 : localLatestNewsItem.order;
                List<NewsItem> newsItems = new ArrayList<>();
                for (PushNewsItem item : items) {
                    // Items without a parsed news item are skipped and never stored.
                    if (item.newsItem != null) {
                        fillPushItem(item, maxOrder);
                        newsItems.add(item.newsItem);
                    }
                }
                newsCache.insertAll(newsItems);
            }
        });
    }

    private static void handleCommentPush(JSONArray array) {
        if (commentHelper == null) {
            commentHelper = new CommentParser();
        }
        final List<CommentItem> commentItems = commentHelper.convert(array);
        if (commentItems == null || commentItems.size() == 0) {
            return;
        }
        PendingPushManager.getInstance().postComments(commentItems);
    }


    private static void pullPush() {
        if (!shouldPull()) {
            return;
        }
        if (pushApi == null) {
            pushApi = new PushApi();
        }
        // The three arrays are handled independently; pullReceived is counted once per non-empty
        // news array, so up to twice per response.
        pushApi.loadEfficientPush(new Callback<JSONObject>() {
            @Override
            public void onResult(ApiError err, JSONObject object) {
                // parse and cache news
                JSONArray efficient = object.optJSONArray("efficient");
                if (efficient != null && efficient.length() != 0) {
                    handleEfficientPush(efficient);
                    AnalyticsEvents.pullReceived();
                }

                JSONArray latency = object.optJSONArray("latency");
                if (latency != null && latency.length() != 0) {
                    handleLatencyPush(latency);
                    AnalyticsEvents.pullReceived();
                }

                JSONArray comment = object.optJSONArray("comment");
                if (comment != null && comment.length() != 0) {
                    handleCommentPush(comment);
                }
            }
        }, null);
    }

    /**
     * With an interval of 30, a pull 20 minutes ago gives 30 <= 20, false, so no pull; after 35
     * minutes it pulls. A last pull time of 0 always pulls.
     */
    private static boolean shouldPull() {
        boolean shouldPull = false;

        long lastPullTime = PushConfig.getInstance().getPullTime();
        if (lastPullTime > 0) {
            long lastPullInterval = System.currentTimeMillis() - lastPullTime;
            if (PushConfig.getInstance().getPullInterval() <= RelativeTimeFormatter.millisToMinutes(lastPullInterval)) {
                shouldPull = true;
            }
        } else {
            shouldPull = true;
        }

        if (shouldPull) {
            // The time is saved before the request, so a failed request still waits a full
            // interval.
            PushConfig.getInstance().setPullTime(System.currentTimeMillis());
        }

        return shouldPull;
    }

    private static void checkAppUpdate() {
        long lastUpdateTime = PushConfig.getInstance().getUpdateTime();
        // At most one check per hour; the first one runs at once.
        if (System.currentTimeMillis() - lastUpdateTime < 1000 * 60 * 60) {
            return;
        }

        // Stored before the request, so a failed check also waits an hour.
        PushConfig.getInstance().setUpdateTime();

        if (appInfoLoader == null) {
            appInfoLoader = ApiFactory.createAutoUpdateApi();
        }

        appInfoLoader.fetchAutoUpdate(new Callback<AppInfo>() {
            @Override
            public void onResult(ApiError err, AppInfo appInfo) {
                // Only a newer version counts; if the install attempt succeeds nothing more
                // happens, otherwise the info goes to PendingPushManager.
                if (appInfo != null && UpdatePresenter.isNewVersion(BelvaLinApp.getInstance(), appInfo)) {
                    // try to install
                    if (UpdateApkManager.getInstance().tryInstall(appInfo)) {
                        return;
                    } else {
                        // posting notification
                        PendingPushManager.getInstance().updateAppInfo(appInfo);
                    }
                }
            }
        });
    }
}
