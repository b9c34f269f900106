/*
 * Handles liking and unliking a news item, using item.hidden as the liked flag. doLike flips the
 * flag, redraws the icon at once and sends a like or dislike request. LikeCallback then either
 * saves the new state or sends the request again, up to three more times, before reverting. The
 * API and store are static and shared by all instances, while retryCount belongs to each instance
 * and is reset on each doLike.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.mvp.news.data.NewsItemStore;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.view.LikeView;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleReactionApi;
import com.belvalin.res.R;

import java.sql.Timestamp;

/**
 * Like action
 *
 */
public class LikePresenter extends BasePresenter<LikeView> {
    protected static ArticleReactionApi likeRepository = ApiFactory.createArticleReactionApi();

    /**
     * Shared by every instance. The constructor that takes a repository replaces it for all of
     * them.
     */
    protected static NewsRepository likeStore;

    /**
     * Shared by every request from this instance. A new doLike sets it back to 0, even while an
     * earlier request is still retrying.
     */
    private int retryCount = 0;

    private static void initLikeStore() {
        if (likeStore == null) {
            likeStore = NewsRepository.create();
        }
    }

    public LikePresenter() {
        initLikeStore();
    }

    /**
     * A null repository falls back to NewsRepository.create() through initLikeStore.
     */
    public LikePresenter(NewsRepository repository) {
        likeStore = repository;
        initLikeStore();
    }

    private class LikeCallback implements BooleanCallback {
        NewsItem item;
        NewsReadRecord record;

        public LikeCallback(NewsItem item, NewsReadRecord record) {
            this.item = item;
            this.record = record;
        }

        @Override
        public void onResult(ApiError error, Boolean data) {
            // An answer that arrives after detach is dropped, with no retry, save or handleError.
            if (getView() == null || getContext() == null) {
                return;
            }

            if (data != null && data) {
                onLikeSuccess(item);
            } else {
                // Code 20003 keeps the new state and saves it, but shows no toast, unlike
                // onLikeSuccess.
                if (error != null && error.code == 20003) {
                    // server returns 20003.
                    onLikeRejected(item);
                } else if (retryCount < 3) {
                    // Sends the same record again and increments the count afterwards, so one tap
                    // can send up to 4 requests: the first one plus retries at counts 0, 1 and 2.
                    requestLike(item, record);
                    retryCount++;
                } else {
                    // After the retries run out, toggleLike puts back both the flag and the count,
                    // and nothing is saved.
                    toggleLike(item);
                }
            }
            // Runs on every answer that reaches here, success included, with whatever error came
            // back.
            handleError(error);
        }
    }

    private void requestLike(NewsItem item, NewsReadRecord record) {
        // hidden is already flipped by doLike, so true sends a like and false sends a dislike.
        if (item.hidden) {
            likeRepository.likeArticle(record, new LikeCallback(item, record));
        } else {
            likeRepository.dislikeArticle(record, new LikeCallback(item, record));
        }
    }

    private NewsReadRecord buildReadRecord(NewsItem item) {
        NewsReadRecord readRecord = new NewsReadRecord();
        readRecord.newsId = item.newsId;
        readRecord.source = item.tagJson;
        readRecord.channel = item.publisher;
        readRecord.referrer = item.reason;
        // For display type 6, duration holds the current epoch milliseconds rather than an elapsed
        // time.
        if (item.getDisplayType() == 6) {
            readRecord.duration = new Timestamp(System.currentTimeMillis()).getTime();
        }
        return readRecord;
    }

    protected void onLikeSuccess(NewsItem item) {
        saveLikeToDb(item);
        getView().onChangeLikeIcon(item, item.hidden, true);
        showToastRes(item.hidden ? R.string.like_tips : R.string.unlike_tips);
    }

    protected void toggleLike(NewsItem item) {
        // The count moves against the current flag before the flag flips. For example, count 10
        // with hidden true becomes 9 with hidden false.
        item.likeCount = item.hidden ? item.likeCount - 1 : item.likeCount + 1;
        item.hidden = !item.hidden;
        getView().onChangeLikeIcon(item, item.hidden, true);
    }

    protected void onLikeRejected(NewsItem item) {
        saveLikeToDb(item);
        getView().onChangeLikeIcon(item, item.hidden, true);
    }

    protected void saveLikeToDb(NewsItem item) {
        // Writes the item to the news repository by id and also writes like_count to the shared
        // NewsItemStore, so both stores hold the same count.
        likeStore.update(item, "id=?", new String[]{item.newsId});
        NewsItemStore.getInstance().updateIntColumn(item, "like_count", item.likeCount);
    }

    public void doLike(NewsItem item, String hostTab) {
        // Offline taps change nothing. Only a toast is shown.
        if (!hasNetwork()) {
            showToastRes(R.string.no_network);
            return;
        }

        retryCount = 0;
        // Flipped before the record is built and the request is sent. requestLike reads the new
        // value to pick like or dislike.
        item.hidden = !item.hidden;
        final NewsReadRecord record = buildReadRecord(item);
        if (!TextUtils.isEmpty(hostTab)) {
            record.extras.putString("source", hostTab); // go to backend
        }
        getView().onChangeLikeIcon(item, item.hidden, false);
        requestLike(item, record);
    }

    public void showLikeState(NewsItem item) {
        if (getView() != null) {
            // Passes a null item, so the view gets only the state with the effect.
            getView().onChangeLikeIcon(null, item.hidden, true);
        }
    }
}
