/*
 * Connects callbacks from the detail page's script side to NewsDetailActivity and an
 * HDImagePresenter. The activity is held only through a weak reference, and almost every callback
 * first checks isActivityAlive and does nothing once the activity is gone or finishing. Video,
 * reload and below-content requests go through the activity's messageHandler or its methods. Image
 * expand calls go to the presenter. Share and download of an image also need the NewsItem given
 * through setNewsItem. detachPresenter undoes the attach made in the constructor.
 */
package com.belvalin.mvp.ui.newsdetail;

import com.jsbridge.core.JsCallback;
import com.belvalin.analytics.LogManager;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.log.event.ActionEvents;
import com.belvalin.mvp.ui.newsdetail.bridge.DetailJsCallback;
import com.belvalin.mvp.ui.newsdetail.presenter.HDImagePresenter;
import com.belvalin.utils.image.NewsImageSaver;
import com.simple.imagebrowser.util.ImageUrlHasher;

import java.lang.ref.WeakReference;

class DetailBridgeImpl implements DetailJsCallback {
    /**
     * Weak, so this bridge does not by itself keep the activity from being collected; each use
     * goes through isActivityAlive first.
     */
    private WeakReference<NewsDetailActivity> activityRef;
    private final HDImagePresenter presenter;
    private NewsItem newsItem;

    public DetailBridgeImpl(NewsDetailActivity activity) {
        activityRef = new WeakReference<>(activity);
        presenter = new HDImagePresenter(new HDImagePresenter.HDImageConfig(activity.getApplicationContext()));
        presenter.attach(activity, null);
    }

    /**
     * True only when the reference exists, still points at an activity, and that activity is not
     * finishing.
     */
    private boolean isActivityAlive() {
        return activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing();
    }

    @Override
    public void reloadPage() {
        if (isActivityAlive())
            activityRef.get().reloadContent();
    }

    /**
     * Until this is called with a non-null item, shareImage and downloadImage return without doing
     * anything.
     */
    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    @Override
    public void playVideo(String videoId) {
        if (!isActivityAlive()) return;
        // sourceId is set before MSG_SHOW_ARTICLE_VIDEO is sent, so it is in place when handled.
        activityRef.get().sourceId = videoId;
        activityRef.get().messageHandler.sendEmptyMessage(NewsDetailActivity.MSG_SHOW_ARTICLE_VIDEO);
    }

    @Override
    public void loadImage(String param, JsCallback callback) {
        if (!isActivityAlive()) return;
        activityRef.get().loadImageOrDefer(param, callback);
    }

    @Override
    public void trackEvent(String category, String action) {
        // Needs no live activity; a delay of 0 hands the event to LogManager for immediate
        // logging.
        LogManager.getInstance().logWithDelay(ActionEvents.mediaRequestEvent(category, action), 0);
    }

    @Override
    public void onPageDone() {
        if (!isActivityAlive()) return;
        // MSG_LOAD_BELOW_CONTENT goes out 600 ms after the page reports done.
        activityRef.get().messageHandler.sendEmptyMessageDelayed(NewsDetailActivity.MSG_LOAD_BELOW_CONTENT, 600);
    }

    @Override
    public void shareImage(String url) {
        if (!isActivityAlive()) return;
        if (newsItem == null) return;

        // The analytics event is sent before the share itself, using the item's tagJson.
        AnalyticsEvents.share("detail_image", "whatsapp", newsItem.tagJson);
        NewsImageSaver.shareToWhatsApp(activityRef.get(), newsItem, url);
    }

    @Override
    public void expandJpg() {
        if (!isActivityAlive()) return;
        // The share layout is passed as the view the presenter works from.
        presenter.clickThumb(activityRef.get().shareLayout);
    }

    @Override
    public void downloadImage(String url) {
        if (!isActivityAlive()) return;
        if (newsItem == null) return;

        AnalyticsEvents.downloadImage("detail_image", newsItem.tagJson);
        // The hash of the url is passed as an extra argument next to the url itself.
        NewsImageSaver.saveNewsImage(activityRef.get(), newsItem, url, ImageUrlHasher.hash(url), null);
    }

    @Override
    public void expandGif() {
        if (!isActivityAlive()) return;
        presenter.clickGifThumb(activityRef.get().shareLayout);
    }

    /**
     * Counterpart of presenter.attach in the constructor.
     */
    public final void detachPresenter() {
        if (presenter != null) {
            presenter.detach();
        }
    }
}
