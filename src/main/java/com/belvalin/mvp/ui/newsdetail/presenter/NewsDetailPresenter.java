/*
 * Drives the article detail screen: it loads content locally or from the network, reports reads,
 * push clicks and shares, opens other screens, and swaps title bars while scrolling.
 * fetchNewsContent picks a path by item type and flags. Successful loads end in onContentLoaded,
 * which shows the item, marks it read and deletes the stored copy, and the caller then saves the
 * item again. Like, favorite, celebration and image-loading work goes to helper presenters that
 * are attached and detached together with this one. Reads and push clicks that cannot reach the
 * server are handed to NewsSyncManager for a later retry.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.jsbridge.core.JsCallback;
import com.belvalin.adapters.action.NewsActionBar;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.mvp.news.data.BaseNewsItemRepository;
import com.belvalin.mvp.news.data.NewsItemStore;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.presenter.CelebrationPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.mvp.ui.newsdetail.GifDetailActivity;
import com.belvalin.mvp.ui.newsdetail.ImageDetailActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.contract.NewsDetailView;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.tracking.NewsSyncManager;
import com.belvalin.mvp.ui.newsdetail.utils.DetailImageLoader;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.mvp.ui.report.NewsReportActivity;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleApi;
import com.belvalin.api.PushApi;
import com.belvalin.api.StatisticsApi;
import com.belvalin.news.ReadRecorder;
import com.simple.database.callback.DbCallback;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NewsDetailPresenter extends BasePresenter<NewsDetailView> {
    /**
     * Static, so every presenter instance and the static helpers below share one repository and
     * one article API.
     */
    private static NewsRepository newsStore = NewsRepository.create();
    private static ArticleApi newsService = ApiFactory.createArticleApi();
    private StatisticsApi statisticsSender = ApiFactory.createStatisticsApi();
    /**
     * Only one fade runs at a time; fadeInView refuses to start another while this one runs, and
     * detach cancels it.
     */
    private ObjectAnimator fadeAnimator;
    private NewsActionPresenter newsActionPresenter = new NewsActionPresenter();
    private CelebrationPresenter celebrationPresenter = new CelebrationPresenter();
    /**
     * A per-presenter store used only by updateCommentCount and updateLikeStatus;
     * fetchContentFromNet saves to the NewsItemStore singleton instead.
     */
    private NewsItemStore likeCache = new NewsItemStore();
    PushApi readLogSender = new PushApi();
    DetailImageLoader imageLoader = new DetailImageLoader();

    /**
     * Shows the first view and hides the second with a 500 ms alpha fade from 0 to 1. The early
     * returns matter because scrolling calls this repeatedly: a view already visible is not faded
     * again, and a swap asked for during a running fade is dropped until a later scroll call.
     */
    private void fadeInView(View fadeView, View likeTitleBar) {
        if (fadeView == null || likeTitleBar == null)
            return;
        if (fadeView.getVisibility() == View.VISIBLE)
            return;
        if (fadeAnimator != null && fadeAnimator.isRunning())
            return;

        likeTitleBar.setVisibility(View.GONE);
        fadeView.setVisibility(View.VISIBLE);
        fadeAnimator = ObjectAnimator.ofFloat(fadeView, View.ALPHA, 0.0f, 1.0f);
        fadeAnimator.setDuration(500);
        fadeAnimator.start();
    }

    private void copySourceAndLogRead(NewsItem item, NewsItem data) {
        // A missing key falls back to "main", so the loaded copy always carries a source before
        // the read is logged.
        String source = item.extras.getString("news_source", "main");
        data.extras.putString("news_source", source);
        sendReadLogOnly(data);
    }

    private static void postNewsEvent(NewsItem newsItem) {
        ArticleHolder holder = ArticleHolder.ofAt(newsItem, 13);
        EventBus.getDefault().post(holder);
    }

    /**
     * The first matching test wins: live video or YouTube opens the video screen, then funny opens
     * the GIF screen, then image type opens the image screen, and anything else opens the article
     * screen. The item goes through NewsItemBus rather than the intent.
     */
    public static void jumpToDetailActivity(Context context, int position, NewsItem item, String tag) {
        Intent intent = new Intent();
        intent.putExtra("list_pos", position);
        intent.putExtra("news_source", tag);
        // Runs after the news_source put, so an extras bundle holding news_source or list_pos
        // overrides the values passed in.
        intent.putExtras(item.extras);
        if (item.isLiveVideo() || item.isYoutube()) {
            intent.setClass(context, VideoDetailActivity.class);
        } else if (item.isFunny()) {
            intent.setClass(context, GifDetailActivity.class);
        } else if (item.isImageType()) {
            intent.setClass(context, ImageDetailActivity.class);
        } else {
            intent.setClass(context, NewsDetailActivity.class);
        }

        NewsItemBus.postNewsItemEvent(item);
        context.startActivity(intent);
    }

    public static void sendReadLogOnly(final NewsItem newsItem) {
        // Offline, the item is queued for sync and no request is made.
        if (!BelvaLinApp.getInstance().getDataManager().isOnline()) {
            NewsSyncManager.getInstance().saveNews(newsItem);
            return;
        }

        newsService.submitReadTask(newsItem, new Callback<NewsItem>() {
            @Override
            public void onResult(ApiError err, NewsItem item) {
                // A null reply or a local-only reply also queues the original item for sync.
                if (item == null || item.isLocalOnly()) {
                    NewsSyncManager.getInstance().saveNews(newsItem);
                } else {
                    // The request's id and recTag are copied onto the reply before posting, so
                    // listeners can match it to the article they hold.
                    item.newsId = newsItem.newsId;
                    item.recTag = newsItem.recTag;
                    postNewsEvent(item);
                }
            }
        });
    }

    public static void sendShareStatistics(NewsItem news, int retCode, String tag, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("target", tag);
        bundle.putString("source", source);
        // Uses the current time and a fixed progress of 1.0f; the share target and source travel
        // in the bundle.
        NewsReadRecord stats = ReadRecorder.buildReadRecord(news, retCode, System.currentTimeMillis(), 1.0f, bundle);
        new StatisticsApi().reportShare(stats);
    }

    public void checkPromotionCode() {
        new PromotionPresenter().checkPromotionCode();
    }

    public void createCelebrateLayout() {
        celebrationPresenter.shouldStartCelebrateAnim();
    }

    @Override
    public void attach(Context context, NewsDetailView newsDetailView) {
        super.attach(context, newsDetailView);
        newsActionPresenter.attach(context, newsDetailView);
        celebrationPresenter.attach(context, newsDetailView);
        imageLoader.attach(context, newsDetailView);
    }

    @Override
    public void detach() {
        super.detach();
        celebrationPresenter.detach();
        newsActionPresenter.detach();
        imageLoader.detach();
        // Stops a running fade so it does not keep animating the detached screen's views.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    public void doFavorite(NewsItem newsItem, NewsReadRecord stats, boolean isDetail) {
        newsActionPresenter.doFavorite(newsItem, stats, isDetail);
    }

    public void doLike(NewsItem newsItem, String extra) {
        newsActionPresenter.doLike(newsItem, extra);
    }

    /**
     * Offline, the callback gets null. Online, the callback and the store save run only when the
     * reply carries an item; a null reply reaches the callback not at all.
     */
    public void fetchFromNet(NewsItem data, final DbCallback<NewsItem> callback) {
        if (hasNetwork()) {
            newsService.submitReadRecord(data, new Callback<NewsItem>() {
                @Override
                public void onResult(ApiError err, NewsItem data) {
                    if (data != null && callback != null) {
                        callback.onResult(data);
                        newsStore.saveItem(data);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    public void fetchNewsContent(final NewsItem data) {
        // This type is shown as it is with no fetch, and its type is reset from tagJson only after
        // showing and logging.
        if (data.type == 19) {
            onContentLoaded(data);
            sendReadLogOnly(data);
            data.setTypeByName(data.tagJson);
            return;
        }

        // Video-like items not yet shown also skip any fetch: the read is logged with the
        // action-bar source and the item itself is shown.
        if (NewsItem.isVideoLike(data) && !data.isShown()) {
            logReadWithSource(data);
            onContentLoaded(data);
            return;
        }

        // Comment-enabled items bypass the local store and go straight to the network, or to null
        // content when offline.
        if (data.commentEnabled) {
            loadContentOrFail(data);
            return;
        }

        BaseNewsItemRepository newsItemRepository = (BaseNewsItemRepository) this.newsStore;
        newsItemRepository.loadNewsItem(data, new DbCallback<NewsItem>() {
            @Override
            public void onResult(NewsItem newsItem) {
                // A stored copy with an empty source name counts as missing and falls through to
                // the network.
                if (newsItem == null || TextUtils.isEmpty(newsItem.getSourceName())) {
                    loadContentOrFail(data);
                } else {
                    onContentLoaded(newsItem);
                    // Saved back after onContentLoaded removed it, as the network path does, so
                    // the stored copy keeps its read flag.
                    if (getView() != null) {
                        newsStore.saveItem(newsItem);
                    }
                    // The source is copied from the requested item because the stored copy may not
                    // carry it.
                    copySourceAndLogRead(data, newsItem);
                }
            }
        });
    }

    /**
     * Offline, an attached view gets null content so it can show its failure state.
     */
    private void loadContentOrFail(NewsItem data) {
        if (hasNetwork()) {
            fetchContentFromNet(data);
        } else {
            if (getView() != null)
                getView().onFetchedNewsContent(null);
        }
    }

    /**
     * Items that are not video-like are left untouched and not logged.
     */
    private void logReadWithSource(NewsItem data) {
        if (NewsItem.isVideoLike(data)) {
            String source = NewsActionBar.getActionTag(false, data);
            data.extras.putString("news_source", source);
            sendReadLogOnly(data);
        }
    }

    private void onContentLoaded(NewsItem data) {
        // With no view attached nothing happens: the item is not shown, marked read or deleted.
        if (getView() != null) {
            getView().onFetchedNewsContent(data);
            data.read = true;
            newsStore.deleteFromDb(data);
        }
    }

    public void fetchNewsContentOnly(final NewsItem newsItem, final DbCallback<NewsItem> callback) {
        // Uses the first stored row with this id only if its source name is non-empty; otherwise
        // fetchFromNet decides, which may return null or not call back at all.
        newsStore.queryList("id=?", new String[]{newsItem.newsId}, new DbCallback<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> newsItems) {
                if (newsItems != null && newsItems.size() > 0) {
                    NewsItem item = newsItems.get(0);
                    if (!TextUtils.isEmpty(item.getSourceName())) {
                        if (callback != null) {
                            callback.onResult(item);
                        }
                        return;
                    }
                }

                fetchFromNet(newsItem, callback);
            }
        });
    }

    private void fetchContentFromNet(final NewsItem newsItem) {
        newsService.submitReadRecord(newsItem, new Callback<NewsItem>() {
            @Override
            public void onResult(ApiError err, NewsItem data) {
                // A detached presenter drops the reply, including its error.
                if (getView() == null)
                    return;
                if (data == null) {
                    getView().onFetchedNewsContent(null);
                } else {
                    // The server reply lacks the list's recommendation tag, so it is copied from
                    // the request.
                    data.recTag = newsItem.recTag;
                    onContentLoaded(data);
                    newsStore.saveItem(data);

                    // The liked flag is read from the requested item, not the reply, because the
                    // reply may not carry it.
                    if (newsItem.liked) {
                        NewsItemStore.getInstance().save(data);
                        ArticleHolder holder = ArticleHolder.ofAt(data, 9);
                        EventBus.getDefault().post(holder);
                    }
                }
                handleError(err);
            }
        });
    }

    public void fetchRelativeNews(NewsItem item) {
        this.newsStore.loadRelated(item, new NewsListCallback() {
            @Override
            public void onResult(ApiError apiError, List<NewsItem> newsItems) {
                if (getView() == null)
                    return;
                // Both the view check and isAttached must pass before the list is shown; the error
                // is still handled when the list is null.
                if (newsItems != null && isAttached()) {
                    getView().showRelativeNews(newsItems);
                }
                handleError(apiError);
            }
        });
    }

    public void handNewsWithPreload(NewsItem newsItem) {
        try {
            // Only non-local items whose extra JSON has news_preload set to true are tagged and
            // dropped from the cache. Any exception, including a JSON parse failure, is printed
            // and ignored.
            if (!newsItem.isLocalOnly() && newsItem.getExtraJson().optBoolean("news_preload")) {
                newsItem.setExtraTag("news_preload");
                newsStore.removeFromCache(newsItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLikeState(NewsItem data) {
        newsActionPresenter.showLikeState(data);
    }

    public void isNewsFavorited(final String newsId, final String source, final boolean starred) {
        newsActionPresenter.isNewsFavorited(newsId, source, starred);
    }

    public void jumpToMediaActivity(NewsItem newsItem) {
        if (newsItem == null)
            return;

        Intent intent = new Intent(getContext(), MediaDetailActivity.class);
        NewsMedia source = new NewsMedia();
        source.id = newsItem.originUrl;
        source.name = newsItem.url;
        source.title = newsItem.url;
        // A null boolFlag counts as not subscribed.
        source.subscribed = newsItem.boolFlag == null ? false : newsItem.boolFlag;
        source.iconUrl = newsItem.sourceId;
        source.iconTag = newsItem.tagline;
        source.unstarred = !newsItem.starred;
        // Checked after the bean is built: with an empty originUrl no screen opens.
        if (TextUtils.isEmpty(source.id))
            return;

        intent.putExtra("subscribe_bean", source);
        getContext().startActivity(intent);
    }

    public void loadImage(String url, JsCallback listener) {
        imageLoader.loadImage(url, listener);
    }

    public void preloadActivityImages() {
        celebrationPresenter.preloadCelebrationImages();
    }

    public void report(NewsItem news, NewsReadRecord stats) {
        Intent intent = new Intent(getContext(), NewsReportActivity.class);
        intent.putExtra("news_read_record", stats);
        // The article goes through NewsItemBus and the read record goes in the intent.
        NewsItemBus.postNewsItemEvent(news);
        getContext().startActivity(intent);
    }

    public void scrollTitle(NewsItem item, DetailHeaderView detailHeaderView, View likeTitleBar, View fadeView) {
        // Both views have height 0 before layout, so nothing happens until the header has been
        // measured.
        int headerHeight = detailHeaderView.getTitleView().getHeight()
                + detailHeaderView.getNewsSubscribeView().getHeight();

        if (headerHeight <= 0 || fadeView == null)
            return;

        if (item == null)
            return;

        // once the header has scrolled out of sight, swap to the other title bar
        if (Math.abs(detailHeaderView.getTop()
        ) - headerHeight <= 0
                && !item.hideFloatingTitle) {
            fadeInView(fadeView, likeTitleBar);
        } else {
            fadeInView(likeTitleBar, fadeView);
        }
    }

    public void sendFontChangeBroadcast(int whichButton) {
        Intent intent = new Intent("com.belvalin.fontsize.change");
        intent.putExtra("font_index", whichButton);
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get it.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public void sendPushNewsId(PushNewsItem pushNewsItem) {
        if (pushNewsItem == null)
            return;

        if (!hasNetwork()) {
            // Offline, the click is queued for sync without a request.
            NewsSyncManager.getInstance().savePushNews(pushNewsItem);
            return;
        }

        this.readLogSender.reportPushClick(pushNewsItem, new BooleanCallback() {
            @Override
            public void onResult(ApiError apiError, Boolean aBoolean) {
                // error 20002: the push id is not queued for a retry
                if (apiError != null && apiError.code == 20002) {
                    return;
                }
                // A reply that is null or false, with any other error, is queued for retry.
                if (aBoolean == null || !aBoolean) {
                    NewsSyncManager.getInstance().savePushNews(pushNewsItem);
                }
            }
        });
    }

    public void sendPushNewsId(String pushId, String pushType, String articleId, String action) {
        // category carries the article id.
        PushNewsItem pushNewsItem = PushNewsItem.create();
        pushNewsItem.pushId = pushId;
        pushNewsItem.pushType = pushType;
        pushNewsItem.category = articleId;
        pushNewsItem.pushAction = action;
        sendPushNewsId(pushNewsItem);
    }

    public void shareStatistics(NewsReadRecord stats) {
        statisticsSender.reportShare(stats);
    }

    public void shareToMorePlatforms(NewsItem news) {
        newsActionPresenter.shareToMorePlatforms(news);
        // The flag is set only after the share has been handed to the action presenter.
        news.collected = true;
    }

    /**
     * Same as updateLikeStatus, but the item is also marked pinned before the stored copy is
     * deleted.
     */
    public void updateCommentCount(NewsItem newsItem) {
        if (newsItem != null) {
            newsItem.pinned = true;
            newsStore.deleteItem(newsItem);
            if (newsItem.liked) {
                likeCache.save(newsItem);
            }
        }
    }

    public void updateFavNewsContent(NewsItem newsItem) {
        this.newsStore.removeFromCache(newsItem);
    }

    public void updateLikeStatus(NewsItem newsItem) {
        if (newsItem != null) {
            newsStore.deleteItem(newsItem);
            if (newsItem.liked) {
                likeCache.save(newsItem);
            }
        }
    }
}
