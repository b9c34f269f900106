/*
 * Picks one news item to show on the lock screen and launches LockScreenActivity for it. start()
 * checks the config flags, loads all related news into a static pool and looks for a fresh unread
 * item. Failing that, it asks the quick-read cache for its next item, and failing that, it takes
 * an older unread item from the pool. Each chosen pool item is marked lockScreenShown and saved,
 * so it is not picked again. The db_source extra ("24", "QuickRead" or "In24") tells the activity
 * where to query the item again.
 */
package com.belvalin.push.lockscreen;

import android.content.Intent;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.QuickReadConfig;
import com.belvalin.mvp.news.data.RelatedNewsRepository;
import com.belvalin.quickread.cache.QuickReadCache;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.date.RelativeTimeFormatter;
import com.simple.database.callback.DbCallback;

import java.util.ArrayList;
import java.util.List;

public class LockScreenNewsPresenter {
    /**
     * Static and shared by all presenters; it is cleared and refilled on each start.
     */
    private static final List<NewsItem> newsPool = new ArrayList<>();

    private QuickReadCache quickReadModel = null;
    private RelatedNewsRepository newsModel = null;

    public LockScreenNewsPresenter() {
        quickReadModel = new QuickReadCache();
        newsModel = new RelatedNewsRepository();
    }

    /**
     * Returns the first unread, not-yet-shown item in pool order. With hour24 true an item
     * qualifies when the hour difference is at most 1, otherwise only when it is above 1.
     * updateTime is in seconds, hence the ×1000. Returns null when no item qualifies.
     */
    private NewsItem findAvailableNews(boolean hour24) {
        for (NewsItem newsItem : newsPool) {
            int diff = RelativeTimeFormatter.hoursBetween(System.currentTimeMillis(), newsItem.updateTime * 1000L);
            DebugLog.logError("LockScrNewsPresenter", "findAvailableNews: " + diff);

            if (hour24) {
                if (diff <= 1 && !newsItem.read && !newsItem.lockScreenShown) {
                    newsItem.lockScreenShown = true;
                    newsModel.update(newsItem);
                    return newsItem;
                }
            } else {
                if (diff > 1 && !newsItem.read && !newsItem.lockScreenShown) {
                    newsItem.lockScreenShown = true;
                    newsModel.update(newsItem);
                    return newsItem;
                }
            }
        }

        return null;
    }

    private String getNewsImageUrl(NewsItem newsItem) {
        return newsItem != null && newsItem.images != null && newsItem.images.size() > 0 ?
                newsItem.images.get(0).url : "";
    }

    private void launchLockScreen(NewsItem newsItem, String dbSource, boolean hour24) {
        try {
            Intent intent = new Intent(BelvaLinApp.getInstance(), LockScreenActivity.class);
            intent.putExtra("id", newsItem.newsId);
            intent.putExtra("HOT", hour24);
            intent.putExtra("db_source", dbSource);
            intent.putExtra("title", newsItem.title);
            intent.putExtra("top_image_url", getNewsImageUrl(newsItem));
            // NEW_TASK is needed because the activity starts from the application context;
            // EXCLUDE_FROM_RECENTS keeps it out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            BelvaLinApp.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNewsAndShow() {
        if (!isReadyToShow()) {
            return;
        }

        // Cleared before the asynchronous load, so findAvailableNews sees only the items from this
        // load.
        newsPool.clear();

        newsModel.loadAll(new DbCallback<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> items) {
                if (ListUtils.isNotEmpty(items)) {
                    newsPool.addAll(items);
                }

                NewsItem toShow = findAvailableNews(true);
                if (toShow == null) {
                    loadQuickRead();
                } else {
                    launchLockScreen(toShow, "24", true);
                }
            }
        });
    }

    private void loadQuickRead() {
        // Checked again because this runs later, inside a database callback.
        if (!isReadyToShow()) {
            return;
        }

        quickReadModel.loadNextItem(new DbCallback<NewsItem>() {
            @Override
            public void onResult(NewsItem newsItem) {
                if (newsItem != null) {
                    launchLockScreen(newsItem, "QuickRead", false);
                } else {
                    NewsItem hot24News = findAvailableNews(false);
                    if (hot24News != null) {
                        launchLockScreen(hot24News, "In24", true);
                    }
                }
            }
        });
    }

    private boolean isReadyToShow() {
        return QuickReadConfig.getInstance().isShowLockScreen()
                && DynamicConfig.getInstance().isLockScreenNews();
    }

    public void start() {
        loadNewsAndShow();
    }

}
