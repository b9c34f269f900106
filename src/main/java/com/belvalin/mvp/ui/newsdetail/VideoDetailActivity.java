/*
 * Video detail screen. In onViewsCreated it builds a video holder around the root layout, choosing
 * the holder by whether the item is a live video, then binds and reloads it. Sharing of an
 * uncached video waits for a download requested through ListVideoViewHolder, then retries itself.
 * Open, read and share tracking are either disabled here or made conditional. onPause pauses the
 * header player and all players, and onDestroy releases the holder's player before the base
 * teardown.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.base.VideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.download.VideoDownloadController;
import com.belvalin.adapters.vh.recycler.news.video.download.VideoProxyCache;
import com.belvalin.adapters.vh.recycler.news.video.holder2.ListVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.adapters.vh.recycler.news.video.youtube.YoutubeCompactHolder;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.YoutubeHeader;
import com.belvalin.mvp.ui.newsdetail.progress.ScrollProgressTracker;
import com.belvalin.mvp.ui.newsdetail.progress.YoutubeScrollProgressTracker;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.res.R;

import de.greenrobot.event.EventBus;

/**
 * Video detail screen. videoHolder owns the player from onViewsCreated until onDestroy releases
 * it.
 */
public class VideoDetailActivity extends NewsDetailActivity {
    private VideoViewHolder videoHolder;

    @Override
    protected void showCommentTipDelayed() {
        // The tip appears 3000 ms later; tipPresenter is checked when the Runnable runs, not when
        // it is posted.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipPresenter != null) {
                    tipPresenter.showCommentTipWindow();
                }
            }
        }, 3000);
    }

    @Override
    protected boolean isReadDisabled() {
        // Reading counts as disabled when the layout has no comment list view.
        return commentListView == null;
    }

    /**
     * Empty here; shareToWhatsApp calls super.postShareEvent directly, so the share event is
     * posted only after a share is actually made.
     */
    @Override
    protected void postShareEvent() {
        //do nothing
    }

    @Override
    protected void trackOpen() {
        //do nothing
    }

    @Override
    protected void trackRead() {
        //do nothing
    }


    @Override
    protected void shareToWhatsApp(final NewsItem newsItem) {
        // Only YouTube items whose videoState is not 140082 need a cached file before sharing;
        // every other item is shared at once.
        if (newsItem.isYoutube() && newsItem.videoState != 140082) {
            final String videoUrl = NewsItemParser.getVideoUrl(newsItem);

            // When the file is not cached, a download is requested and its listener calls this
            // method again with the same item. If the holder is not a ListVideoViewHolder, the
            // method returns without sharing.
            if (!VideoProxyCache.getProxy().isCached(videoUrl)) {
                // the video is not cached yet: fetch it first, then share again
                if (videoHolder != null && (videoHolder instanceof ListVideoViewHolder)) {
                    ((ListVideoViewHolder) videoHolder).requestDownload(new VideoDownloadController.OnDownloadRequestListener() {
                        @Override
                        public void onDownloadRequested(NewsItem item, int state) {
                            shareToWhatsApp(newsItem);
                        }
                    });
                }
                return;
            }
        }
        super.shareToWhatsApp(newsItem);
        super.postShareEvent();
    }

    @Override
    protected void onDestroy() {
        // A lastReadIndex of 0 or below is raised to 2 before super.onDestroy runs.
        if (lastReadIndex <= 0) {
            lastReadIndex = 2;
        }

        // Player views are removed before the player is released, and the holder is cleared so
        // later calls such as trackNewsRead see no holder.
        if (videoHolder != null) {
            videoHolder.removePlayerViews();
            videoHolder.getPlayerManager().release();
            videoHolder = null;
        }

        // Posted before super.onDestroy, with 15 as the second argument to ofAt.
        EventBus.getDefault().post(ArticleHolder.ofAt(newsItem, 15));
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The header player is paused before the base pause, and every VideoPlayerBase after it.
        getYoutubeHeader().pausePlayer();
        super.onPause();
        VideoPlayerBase.pauseAll();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void onViewsCreated() {
        super.onViewsCreated();
        View rootView = findViewByIdAndCast(R.id.news_detail_root_layout);
        // Live items get a YoutubeCompactHolder, others a ListVideoViewHolder; only the second one
        // can serve the download request in shareToWhatsApp.
        videoHolder = newsItem.isLiveVideo() ?
                new YoutubeCompactHolder(rootView) : new ListVideoViewHolder(rootView);
        videoHolder.bind(0, newsItem);
        if (videoHolder.titleView != null) {
            videoHolder.titleView.setVisibility(View.GONE);
        }
        videoHolder.reload();
        // Records in the item's extras whether the video was already cached when the views were
        // built.
        newsItem.extras.putBoolean("playing", videoHolder.isVideoCached());
    }

    /**
     * Empty, so the base media toolbar setup is skipped on this screen.
     */
    @Override
    protected void initMediaToolbar() {
    }

    @Override
    protected void onDataReady() {
        super.onDataReady();
        if (headerView.getTitleView() != null) {
            headerView.getTitleView().applyStyle(this);
        }
    }

    @Override
    protected DetailHeaderView createHeaderView() {
        return new YoutubeHeader(this);
    }

    @Override
    protected ScrollProgressTracker onSendSuccess() {
        return new YoutubeScrollProgressTracker();
    }


    @Override
    protected void onTabSwitched() {
        onContentReady();
        hideShareLayoutDelayed();
    }


    @Override
    protected void initRightShare() {
        super.initRightShare();
        // No null check, so super.initRightShare must leave shareLayout set; the layout starts
        // GONE here.
        shareLayout.setVisibility(View.GONE);
    }

    @Override
    protected void hideShareLayoutDelayed() {
        // The base delayed hide starts only after 500 ms, so its own delay is added on top of
        // that.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoDetailActivity.super.hideShareLayoutDelayed();
            }
        }, 500);
    }

    @Override
    protected void trackNewsRead() {
        // When the video is cached, read tracking is skipped.
        if (videoHolder != null && videoHolder.isVideoCached()) {
            return;
        }
        super.trackNewsRead();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The title icon is hidden once the toolbar is set up, while updateTitle below still shows
        // its containing layout.
        titleIconView.setVisibility(View.GONE);
    }

    @Override
    protected void updateTitle() {
        super.updateTitle();
        titleIconLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Must match the type returned by createHeaderView, otherwise onPause throws ClassCastException.
     */
    private YoutubeHeader getYoutubeHeader() {
        return (YoutubeHeader) headerView;
    }
}
