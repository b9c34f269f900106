/*
 * Queues read-article and push-click records in local tables and uploads them later, deleting each
 * row once the server reply qualifies it. saveNews and savePushNews insert rows. scheduleNewsSync
 * and schedulePushSync post a pass to the main looper after 3 s in SDK mode or 10 s otherwise.
 * Each pass queries every stored row and submits only the first 10. Rows kept after a reply wait
 * for the next scheduled pass, and each schedule call posts its own pass.
 */
package com.belvalin.mvp.ui.newsdetail.tracking;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.SdkCore;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleApi;
import com.belvalin.api.PushApi;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.cache2.ReadedNewsCache;
import com.belvalin.cache2.ReadedPushDao;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.net.ApiError;
import com.simple.database.dao.async.AsyncDao;
import com.simple.database.callback.DbCallback;

import java.util.List;

/**
 * 保存要上传的详情页数据
 * <p>
 * 记录上传成功后从数据库删除
 */
public final class NewsSyncManager {

    /**
     * These tables and the two API clients below are static, so every callback of the one eagerly
     * built instance shares them.
     */
    private static AsyncDao<NewsItem> newsItemTable = AsyncDao.create(ReadedNewsCache.class);
    private static AsyncDao<PushNewsItem> pushItemTable = AsyncDao.create(ReadedPushDao.class);

    private static ArticleApi newsService = ApiFactory.createArticleApi();
    private static PushApi pushService = new PushApi();

    private static NewsSyncManager instance = new NewsSyncManager();
    private Handler handler = new Handler(Looper.getMainLooper());

    private NewsSyncManager() {
    }

    public static NewsSyncManager getInstance() {
        return instance;
    }

    private void syncPushNews(final PushNewsItem push) {
        pushService.reportPushClick(push, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean result) {
                // Error 20002 drops the push row outright. Other errors that come with no result
                // leave the row queued.
                if (error != null && error.code == 20002) {
                    pushItemTable.delete("news_id=?", new String[]{push.category});
                    return;
                }
                if (result != null && shouldRemovePush(result)) {
                    pushItemTable.delete("news_id=?", new String[]{push.category});
                }
            }
        });
    }

    /**
     * 是否应该删除
     */
    private static boolean shouldRemovePush(Boolean result) {
        // The caller passes a non-null result, so true always removes the row and false removes it
        // only while the data manager reports online. isFalse also counts null as false.
        return isTrue(result) || isFalse(result) && BelvaLinApp.getInstance().getDataManager().isOnline();
    }

    private static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    private static boolean isFalse(Boolean value) {
        return !(value != null && value);
    }

    private void syncNewsItems() {
        newsItemTable.queryAll(new DbCallback<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> news) {
                int size = Math.min(news.size(), 10);// 限制10个
                for (int i = 0; i < size; i++) {
                    syncNews(news.get(i));
                }
            }
        });
    }

    private void syncPushItems() {
        pushItemTable.queryAll(new DbCallback<List<PushNewsItem>>() {
            @Override
            public void onResult(List<PushNewsItem> result) {
                int size = Math.min(result.size(), 10);// 限制10个
                for (int i = 0; i < size; i++) {
                    syncPushNews(result.get(i));
                }
            }
        });
    }

    private void syncNews(final NewsItem news) {
        newsService.submitReadTask(news, new Callback<NewsItem>() {
            @Override
            public void onResult(ApiError error, NewsItem item) {
                // A null item, as from a failed call, keeps the row. The delete uses the stored
                // news id, not the returned item's.
                if (item != null && isNewsRemovable(item)) {
                    newsItemTable.delete("nid=?", new String[]{news.newsId});
                }
            }
        });
    }

    /**
     * 不可展示的新闻直接移除，可展示的新闻在数据过期后移除
     */
    private static boolean isNewsRemovable(NewsItem item) {
        // Reduces to: remove when not showable, or when the data manager reports online.
        return !item.isShowable() || (item.isShowable() && BelvaLinApp.getInstance().getDataManager().isOnline());
    }

    public void saveNews(NewsItem news) {
        newsItemTable.insert(news);
    }

    public void savePushNews(PushNewsItem news) {
        pushItemTable.insert(news);
    }

    public void scheduleNewsSync() {
        int time = SdkCore.enabled ? 3 * 1000 : 10 * 1000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncNewsItems();
            }
        }, time);
    }

    public void schedulePushSync() {
        int time = SdkCore.enabled ? 3 * 1000 : 10 * 1000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncPushItems();
            }
        }, time);
    }
}
