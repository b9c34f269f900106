/*
 * Fetches recommended headlines for the notification feature. The first item goes straight to the
 * caller; the rest are numbered, have their first image preloaded, and are stored in
 * QuickReadCache. Order numbers continue from a counter kept in NotifyPrefs and mirrored in a
 * static field, so successive batches keep increasing until resetNewsIndex sets both back to 0.
 */
package com.belvalin.quickread;

import android.text.TextUtils;

import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.HeadlineApi;
import com.belvalin.quickread.cache.QuickReadCache;
import com.simple.mvp.BaseView;

import java.util.List;

public class QuickReadPresenter extends BasePresenter<BaseView> {

    public interface NotifyCallback {
        void onNewsReady(NewsItem news);
    }

    /**
     * Static, so setNotifyApi replaces the API for every presenter instance.
     */
    private static HeadlineApi notifyApi = ApiFactory.createHeadlineApi();

    /**
     * Last order number handed out; reloaded from NotifyPrefs at the start of each assignIndexes,
     * so the persisted value wins over the in-memory one.
     */
    private static long newsIndex;

    public static final String NOTIFY_NEWS = "notify";

    /**
     * Items of type 17 are left unchanged; any other becomes type 18, with recTag "notify" and
     * source key "notification".
     */
    protected void markAsNotify(NewsItem news) {
        if (news == null || news.type == 17) {
            return;
        }

        news.recTag = NOTIFY_NEWS;
        news.type = 18;
        news.setSourceKey("notification");
    }

    protected boolean hasNews(List<NewsItem> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Numbers items consecutively after the stored index and saves the last one. Example: stored
     * 10 and three items gives orders 11, 12 and 13, and 13 is stored. An empty list stores the
     * reloaded value unchanged.
     */
    protected void assignIndexes(List<NewsItem> list) {
        newsIndex = NotifyPrefs.getInstance().getLastCacheIndex();

        for (int i = 0; i < list.size(); i++) {
            NewsItem item = list.get(i);
            markAsNotify(item);
            item.order = newsIndex + i + 1;
            if (i == list.size() - 1) {
                newsIndex = item.order;
            }
        }

        NotifyPrefs.getInstance().setLastCacheIndex(newsIndex);
    }

    /**
     * Prefers the original image when it has a non-empty url, otherwise uses the item itself.
     */
    private ImageItem resolveImage(ImageItem img) {
        if (img.original != null && !TextUtils.isEmpty(img.original.url)) {
            return img.original;
        }
        return img;
    }

    /**
     * A stored single news id is cleared and its row removed from the cache; this runs after
     * insertAll, so it also removes a just-inserted row with that id.
     */
    private void consumePendingNews() {
        String id = NotifyPrefs.getInstance().getOnlyNewsId();
        if (!TextUtils.isEmpty(id)) {
            NotifyPrefs.getInstance().setOnlyNewsId("");
            mNotifyNewsModel.removeById(id);
        }
    }

    /**
     * The caller guarantees a non-empty list. The first item is delivered before the remainder is
     * saved, and only the first item of the remainder gets saved = true.
     */
    private void dispatchNews(List<NewsItem> newsItems, NotifyCallback callback) {
        fillImagesFromFallback(newsItems);
        markAsNotify(newsItems.get(0));
        callback.onNewsReady(newsItems.get(0));

        if (newsItems.size() > 1) {
            // subList is a view backed by newsItems, so items marked and numbered below are the
            // same objects as in the response.
            List<NewsItem> list = newsItems.subList(1, newsItems.size());
            if (list != null && list.size() > 0) {
                list.get(0).saved = true;
                assignIndexes(list);
                preloadImages(list);
                mNotifyNewsModel.insertAll(list);
                consumePendingNews();
            }
        }
    }

    private void preloadImages(List<NewsItem> all) {
        int length = all.size();
        for (int i = 0; i < length; i++) {
            NewsItem news = all.get(i);
            // Only each item's first image is preloaded, with no listener.
            if (news.images != null && news.images.size() > 0 && news.images.get(0) != null) {
                ImageDisplayer.getInstance().loadBitmap(resolveImage(news.images.get(0)).url, ImageOptions.getDefaultOptions(),
                        null);
            }
        }
    }

    private void fillImagesFromFallback(List<NewsItem> all) {
        int length = all.size();
        for (int i = 0; i < length; i++) {
            NewsItem news = all.get(i);
            // Falls back to thumbnails when images are null or empty; the result may still be
            // null.
            if (news.images == null || news.images.size() == 0) {
                news.images = news.thumbnails;
            }
        }
    }

    public QuickReadCache mNotifyNewsModel = new QuickReadCache();

    public void requestNotifyNews(String userToken, String action, String newsId, NotifyCallback callback) {
        // Asks for 4 items. A null or empty result reports null to the callback; with a null
        // callback the result is discarded and nothing is cached.
        notifyApi.loadHeadline("rec", action, newsId, 4, userToken, new NewsListCallback() {
            @Override
            public void onResult(ApiError error, List<NewsItem> newsItems) {
                if (callback != null) {
                    if (hasNews(newsItems)) {
                        dispatchNews(newsItems, callback);
                    } else {
                        callback.onNewsReady(null);
                    }
                }
            }
        });
    }

    public static void resetNewsIndex() {
        newsIndex = 0;
        NotifyPrefs.getInstance().setLastCacheIndex(newsIndex);
    }

    public void setNotifyApi(HeadlineApi api) {
        notifyApi = api;
    }
}
