/*
 * Extends the list action bar to handle video items. bindActions also sizes the placeholder and
 * the side padding depending on whether download is offered. canDownload and isDownloaded combine
 * the image checks with video checks against VideoProxyCache. canDownloadVideo records the video
 * URL in videoKey, which isVideoDownloaded reads. Sharing a YouTube item may first ask the
 * attached VideoViewHolder to download the video.
 */
package com.belvalin.adapters.action;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belvalin.adapters.vh.recycler.news.video.download.VideoDownloadController;
import com.belvalin.adapters.vh.recycler.news.video.download.VideoProxyCache;
import com.belvalin.adapters.vh.recycler.news.video.holder2.VideoViewHolder;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.contract.NewsListViewContract;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

public class VideoNewsActionBar extends NewsActionBar implements NewsListViewContract {

    private View actionContainer;
    private View placeholderView;
    /**
     * Filled by canDownloadVideo; until that runs it is empty, so a cache lookup uses an empty
     * key.
     */
    private String videoKey = "";
    private VideoViewHolder videoCallback;

    public VideoNewsActionBar(View rootView) {
        super(rootView);
    }

    /**
     * The boolean is not used; this behaves like the single-argument constructor.
     */
    public VideoNewsActionBar(View rootView, boolean unused) {
        super(rootView);
    }

    @Override
    protected void bindActions() {
        super.bindActions();
        if (placeholderView == null) {
            placeholderView = findView(R.id.news_item_action_placeholder);
        }
        if (actionContainer == null) {
            actionContainer = findView(R.id.news_action_layout);
        }
        // Example: the placeholder weight is 0.7 when a download button takes space, and 1.7
        // otherwise so the row stays filled. The parent is assumed to be a LinearLayout, because
        // of the cast below.
        final float placeWeight = canDownload() ? 0.7f : 1.7f;
        if (placeholderView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) placeholderView.getLayoutParams();
            lp.weight = placeWeight;
            placeholderView.setLayoutParams(lp);
        }
        final int padding;
        // Non-image items get 12 dp of side padding; image items get none.
        if (!newsItem.isImageType() && actionContainer != null) {
            padding = DeviceInfo.dpToPx(actionContainer.getContext(), 12f);
        } else padding = 0;

        if (actionContainer != null) {
            actionContainer.setPadding(padding, 0, padding, 0);
        }
    }

    public void setVideoCallback(VideoViewHolder callback) {
        this.videoCallback = callback;
    }

    @Override
    protected void shareWithStats(final Context context) {
        // For YouTube items outside that one videoState, sharing needs the video to be in the
        // proxy cache first.
        if (newsItem.isYoutube() && newsItem.videoState != 140082) {
            final String url = NewsItemParser.getVideoUrl(newsItem);
            if (!VideoProxyCache.getProxy().isCached(url)) {
                if (videoCallback != null) {
                    // Asks the holder to download, and retries the share when the request callback
                    // fires. Without a holder the share simply does nothing.
                    videoCallback.requestDownload(new VideoDownloadController.OnDownloadRequestListener() {
                        @Override
                        public void onDownloadRequested(NewsItem item, int position) {
                            // try again
                            shareWithStats(context);
                        }
                    });
                }
                // Stops here so that nothing is shared or counted before the video is cached.
                return;
            }
        }
        super.shareWithStats(context);
    }

    @Override
    protected void onDownloadClick(View view) {
        if (newsItem.isYoutube()) {
            // The holder is asked only when the video is not cached yet. The icon is refreshed in
            // either case.
            if (videoCallback != null && !isVideoDownloaded()) {
                videoCallback.onPlayFinished();
                AnalyticsEvents.downloadVideo("list", newsItem.getSource());
            }
            updateDownloadIcon();
        } else {
            super.onDownloadClick(view);
        }
    }

    private boolean canDownloadVideo() {
        videoKey = NewsItemParser.getVideoUrl(newsItem);
        // Sets videoKey as a side effect. canDownload calls this only when the image check fails.
        return newsItem.isYoutube() && newsItem.videoState != 140082;
    }

    private boolean isVideoDownloaded() {
        if (!newsItem.isYoutube()) {
            return false;
        }
        return VideoProxyCache.getProxy().isCached(videoKey);
    }

    @Override
    protected boolean canDownload() {
        return super.canDownload() || canDownloadVideo();
    }

    @Override
    protected boolean isDownloaded() {
        return super.isDownloaded() || isVideoDownloaded();
    }
}
