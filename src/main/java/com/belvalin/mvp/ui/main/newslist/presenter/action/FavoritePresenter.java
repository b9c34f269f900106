/*
 * Handles favoriting and unfavoriting a news item for a FavoriteView. Each tap flips item.liked
 * and updates the icon at once. Online, a server request follows, and a failed result flips the
 * flag and icon back. Offline, the change is only queued in memory, and detach turns the queue
 * into drafts and local store updates. A confirmed change is saved to or deleted from the
 * NewsItemStore, and an ArticleHolder may be posted on the EventBus. The store, API and offline
 * presenter are static, so every instance shares them.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.mvp.news.data.NewsItemStore;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.utils.NewsListEntry;
import com.belvalin.mvp.ui.main.newslist.view.FavoriteView;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FavoriteApi;
import com.belvalin.res.R;
import com.belvalin.utils.ListUtils;

import com.simple.database.callback.DbCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter to handle the favorite logic.
 */
public class FavoritePresenter extends BasePresenter<FavoriteView> {
    /**
     * Static, so a setFavModel call on any instance changes the store for all instances.
     */
    protected static NewsItemStore favModel = new NewsItemStore();
    protected static FavoriteApi favRepository = ApiFactory.createFavoriteApi();
    protected static OfflineFavoritePresenter offlinePresenter = new OfflineFavoritePresenter();

    /**
     * Offline taps waiting to be written, kept per instance and emptied by syncPendingFavorites.
     */
    private List<NewsListEntry> pendingFavorites = new ArrayList<>();

    /**
     * Runs from detach. Each usable entry is saved as an offline draft under its key, and its item
     * is written to the local store. An entry with an empty key or no item is dropped without
     * being saved.
     */
    private void syncPendingFavorites() {
        if (ListUtils.isEmpty(pendingFavorites)) {
            return;
        }
        for (NewsListEntry entry : pendingFavorites) {
            if (!TextUtils.isEmpty(entry.getKey()) && entry.getNewsItem() != null) {
                offlinePresenter.saveDraft(entry.getReadRecord(), entry.getKey());
                // true is passed as isDetail, so updateFavoriteState always posts the
                // ArticleHolder event for synced entries, whatever the item's type.
                updateFavoriteState(entry.getNewsItem(), true);
            }
        }
        // The whole queue is cleared, skipped entries included, so a second detach does not write
        // anything twice.
        pendingFavorites.clear();
    }

    @Override
    public void detach() {
        super.detach();
        // super.detach runs before the sync. syncPendingFavorites only touches the store, the
        // EventBus and the offline presenter, none of which need the view.
        syncPendingFavorites();
        offlinePresenter.detach();
    }

    public void doFavorite(NewsItem item, NewsReadRecord readRecord, boolean isDetail) {
        // Flipped before the network check, so both paths see the new state. Failed online calls
        // flip it back in onFavoriteResult or onUnfavoriteResult.
        item.liked = !item.liked;
        // 离线模式
        if (!hasNetwork()) {
            String status = getFavStatusTag(item.liked);
            notifyFavoriteResult(item, isDetail, item.liked);
            NewsListEntry entry = new NewsListEntry(item, readRecord, status);
            // A second offline tap on an equal entry cancels the queued one instead of adding a
            // reverse entry. For example, favorite then unfavorite offline leaves nothing to sync.
            if (pendingFavorites.contains(entry)) { // 取消收藏，否则添加收藏
                pendingFavorites.remove(entry);
            } else {
                pendingFavorites.add(entry);
            }
            return;
        }

        // 正常在线模式
        updateFavoriteIcon(item.liked, isDetail, false);

        // The icon was already changed without the effect. The request callbacks redraw it with
        // the effect once the server answers.
        if (item.liked) {
            requestFavorite(item, readRecord, isDetail);
            logMarkEvent(); // 只统计收藏行为
        } else {
            requestUnfavorite(item, readRecord, isDetail);
        }
    }

    /**
     * Builds a minimal read record with speed 1.0 and the item's tag JSON as source, for callers
     * that have no record of their own.
     */
    public void doFavorite(NewsItem item, boolean isDetail) {
        NewsReadRecord readRecord = new NewsReadRecord();
        readRecord.newsId = item.newsId;
        readRecord.speed = 1.0f;
        readRecord.source = item.tagJson;
        doFavorite(item, readRecord, isDetail);
    }

    public void isNewsFavorited(String newsId, String url, final boolean isDetail) {
        favModel.checkExists(newsId, url, new DbCallback<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                // Redraws the icon with the effect from the stored state and leaves item.liked as
                // it is.
                updateFavoriteIcon(value, isDetail, true);
            }
        });
    }

    private void requestFavorite(final NewsItem item, final NewsReadRecord record, final boolean isDetail) {
        favRepository.addFavoriteRecord(item.newsId, record, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean data) {
                // Drops the answer if the view was detached while the request was pending, so
                // neither the icon nor the store is updated.
                if (getView() == null) {
                    return;
                }
                if (error != null) {
                    // Error code 10020 counts as success, so the item is still stored locally and
                    // the tip is shown. Other errors go through handleError and roll back.
                    if (error.code == 10020) {
                        onFavoriteResult(item, isDetail, true);
                    } else {
                        handleError(error);
                        onFavoriteResult(item, isDetail, false);
                    }
                } else {
                    onFavoriteResult(item, isDetail, data);
                }
            }
        });
    }

    private void requestUnfavorite(final NewsItem item, final NewsReadRecord record, final boolean isDetail) {
        favRepository.removeFavoriteRecord(item.newsId, record, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean data) {
                // Unlike the favorite callback, this one does not check for a detached view first,
                // and handleError runs on every answer, including a null error.
                onUnfavoriteResult(item, isDetail, data);
                handleError(error);
            }
        });
    }

    protected void onFavoriteResult(NewsItem item, boolean isDetail, Boolean result) {
        // A null or false result rolls the optimistic flip back. For example, liked true with
        // result false sets liked to false and redraws an empty icon.
        if (isTrueValue(result)) {
            showBookmarkTips(item, isDetail, true);
        } else {
            item.liked = false;
            updateFavoriteIcon(false, isDetail, true);
        }
    }

    protected void onUnfavoriteResult(NewsItem item, boolean isDetail, Boolean result) {
        if (isTrueValue(result)) {
            showUnbookmarkTips(item, isDetail, true);
        } else {
            item.liked = true;
            updateFavoriteIcon(true, isDetail, true);
        }
    }

    /**
     * 显示收藏成功的提示
     */
    private void showBookmarkTips(NewsItem item, boolean isDetail, boolean sync) {
        // Online success passes sync = true, which writes the store and may post the event. The
        // offline path passes false and only shows the toast and icon.
        showToastRes(R.string.bookmark_tips);
        updateFavoriteIcon(item.liked, isDetail, true);
        if (sync) {
            updateFavoriteState(item, isDetail);
        }
    }

    /**
     * 显示取消收藏成功的提示
     */
    private void showUnbookmarkTips(NewsItem item, boolean isDetail, boolean sync) {
        showToastRes(R.string.unbookmark_tips);
        updateFavoriteIcon(item.liked, isDetail, true);
        if (sync) {
            updateFavoriteState(item, isDetail);
        }
    }

    private void updateFavoriteState(NewsItem item, boolean isDetail) {
        // A rank of 0 is replaced on a copy with rank 1 and the method runs again, so the caller's
        // item keeps rank 0. The copy has rank 1, so this runs once at most.
        if (item.rank == 0) {
            NewsItem updateItem = item.copy(); // 这里需要复制
            updateItem.rank = 1;
            updateFavoriteState(updateItem, isDetail);
            return;
        }
        if (item.liked) {// 收藏
            favModel.save(item);
        } else {        // 取消收藏
            favModel.deleteById(item.newsId);
        }
        // Detail screens always post the event. In the list, only live, YouTube, type 6 or funny
        // items post it, with action 4 for favorite and 5 for unfavorite.
        if (isDetail || canFavorite(item)) {
            postFavoriteEvent(item, item.liked ? 4 : 5);
        }
    }

    protected void postFavoriteEvent(NewsItem item, int action) {
        ArticleHolder holder = new ArticleHolder(item);
        // The action code is carried in holder.index.
        holder.index = action;
        EventBus.getDefault().post(holder);
    }

    private void notifyFavoriteResult(NewsItem item, boolean isDetail, boolean isFav) {
        if (isFav) {
            showBookmarkTips(item, isDetail, false);
        } else {
            showUnbookmarkTips(item, isDetail, false);
        }
    }

    private void updateFavoriteIcon(boolean isFav, boolean isDetail, boolean enableEffect) {
        // Also guards the calls made from callbacks that arrive after detach.
        if (getView() == null) { // just for in case of the exception
            return;
        }

        if (isDetail) {
            getView().onChangeFavIcon(isFav,
                    isFav ? R.drawable.detail_favorite_select_icon : R.drawable.detail_favorite_normal_icon,
                    enableEffect);

        } else {
            getView().onChangeFavIcon(isFav,
                    isFav ? R.drawable.favorite_day : R.drawable.favorite_def_day_night,
                    enableEffect);
        }
    }

    private static boolean canFavorite(NewsItem item) {
        return item.isLiveVideo() || item.isYoutube() || item.type == 6 || item.isFunny();
    }

    private void logMarkEvent() {
        FlurryAgent.logEvent("mark");
        AnalyticsEvents.logMark();
    }

    /**
     * Labels each queued offline entry as "fav" or "unfav". Subclasses may override it.
     */
    protected String getFavStatusTag(boolean isFav) {
        return isFav ? "fav" : "unfav";
    }

    public void setFavModel(NewsItemStore model) {
        this.favModel = model;
    }

}
