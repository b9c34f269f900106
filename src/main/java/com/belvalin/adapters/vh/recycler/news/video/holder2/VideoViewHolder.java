/*
 * Binds an mp4 news item to the shared Mp4 player and keeps its video URL usable. For hot items,
 * bind starts a URL check through VideoUrlManager; the result comes back through
 * VideoHolderPresenter to bindNews, which applies the first non-null item, recomputes the source
 * and proxy URLs and reloads the cover. A VideoDownloadController created on each bind drives
 * downloading, and resetViews shows the download state based on the proxy cache. One static
 * main-thread handler is shared by every holder and by UrlCheckThread.
 */
package com.belvalin.adapters.vh.recycler.news.video.holder2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.action.NewsActionBar;
import com.belvalin.adapters.action.VideoNewsActionBar;
import com.belvalin.adapters.scale.ImageScaleUtils;
import com.belvalin.adapters.vh.recycler.news.video.download.VideoDownloadController;
import com.belvalin.adapters.vh.recycler.news.video.download.VideoProxyCache;
import com.belvalin.adapters.vh.recycler.news.video.download.VideoUrlMapper;
import com.belvalin.adapters.vh.recycler.news.video.holder.presenter.VideoHolderPresenter;
import com.belvalin.adapters.vh.recycler.news.video.player.Mp4PlayerManager;
import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.adapters.vh.recycler.news.video.player.YoutubePlayerManager;
import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.adapters.vh.recycler.news.video.url.VideoUrlManager;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.parse.news.NewsItemParser;

public class VideoViewHolder extends com.belvalin.adapters.vh.recycler.news.video.base.VideoViewHolder {

    private boolean hasStarted = false;
    private String sourceUrl = "";
    private VideoDownloadController playerController;
    /**
     * Because the handler is static, clearing it in resetViews removes pending posts from all
     * holders and all URL checks, not only those of this holder.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoViewHolder(View itemView) {
        super(itemView);
    }

    public static Handler updateDuration() {
        return mainHandler;
    }

    private void loadVideo(String url, int newsCount, VideoHolderPresenter presenter) {
        // The url is only tested for emptiness. An empty one sends a null item to bindNews, which
        // ignores it; otherwise the holder's own newsItem is checked.
        if (TextUtils.isEmpty(url)) {
            if (presenter != null) {
                presenter.forwardBind(null, newsCount);
            }
            return;
        }

        // Cleared so that the coming result can pass the guard in bindNews.
        hasStarted = false;
        VideoUrlManager.loadVideo(newsItem, newsCount, presenter);
    }

    private void isOfflineRecommended(NewsItem item) {
        // Called with the checked or server-refreshed item. Its flags are copied into the bound
        // item, and both the source URL and the proxy URL derived from it are recomputed.
        newsItem.copyFlags(item);
        sourceUrl = NewsItemParser.getVideoUrl(item);
        videoUrl = VideoProxyCache.getProxyUrl(sourceUrl);

        if (item.images.size() > 0) {
            coverUrl = getFirstImage(item).url;
            loadCover(coverUrl);
        }
    }

    @Override
    protected NewsActionBar createDelegate() {
        final NewsActionBar delegate = super.createDelegate();
        if (delegate != null && delegate instanceof VideoNewsActionBar) {
            ((VideoNewsActionBar) delegate).setVideoCallback(this);
        }
        return delegate;
    }

    @Override
    public VideoPlayerBase getPlayerManager() {
        return Mp4PlayerManager.getInstance();
    }

    @Override
    protected void setupPlayerListener() {
        super.setupPlayerListener();
        Mp4PlayerManager.getInstance().init(BelvaLinApp.getInstance());
        YoutubePlayerManager.getInstance().reset();
    }

    @Override
    protected String getAnalyticsName() {
        return "mp4";
    }

    @Override
    protected void onPrepareView() {
        playUrl();
    }

    @Override
    protected boolean isAutoPlayAllowed() {
        // Auto-play needs the manager to be in state 3 or in a playing state, and the base class
        // must also allow it.
        boolean playerIdle = getPlayerManager().getPlayerState() == 3
                || getPlayerManager().isPlayingState();
        return playerIdle && super.isAutoPlayAllowed();
    }

    @Override
    public void playVideo() {
        // Playing here only resets the shared Mp4 manager; preparePlayer and the detail holder
        // both reach it through this method.
        getPlayerManager().reset();
    }

    @Override
    protected String getVideoUrl() {
        sourceUrl = NewsItemParser.getVideoUrl(newsItem);
        VideoUrlMapper.getInstance().addMapping(sourceUrl, newsItem.videoFormat);
        return VideoProxyCache.getProxyUrl(sourceUrl);
    }

    @Override
    protected void onCoverFailed() {
        final VideoHolderPresenter presenter = new VideoHolderPresenter(this);
        // A failed cover starts a check with newsCount 0, which VideoUrlManager sends straight to
        // the server. coverUrl here only has to be non-empty.
        loadVideo(coverUrl, 0, presenter);
    }

    @Override
    public void resetViews() {
        super.resetViews();
        updateDuration().removeCallbacksAndMessages(null);
        // The item counts as ready when the proxy holds the source, when no item is bound, or when
        // its state is 140082. Only in the remaining cases is the download prompt shown.
        boolean cached = VideoProxyCache.getProxy().isCached(sourceUrl)
                || newsItem == null || newsItem.videoState == 140082;
        if (!cached) {
            loadingView.showDownloadStart();
        } else {
            loadingView.hideDownload();
        }
        if (this.adapter != null) {
            this.adapter.updateDownloadIcon();
        }

    }

    @Override
    public void bind(int position, NewsItem newsItem) {
        // Reset before super.bind so that a result applied for a previous item cannot block this
        // one.
        this.hasStarted = false;
        super.bind(position, newsItem);
        // Hot items start a URL check with newsCount 1, which lets VideoUrlManager use its
        // 30-minute list of recent fetches.
        if (this.newsItem.hot && !this.hasStarted) {
            final VideoHolderPresenter presenter = new VideoHolderPresenter(this);
            loadVideo(sourceUrl, 1, presenter);
        }
        // A new controller is made on each bind and given the current sourceUrl and loading view.
        playerController = new VideoDownloadController();
        playerController.setVideo(this)
                .setUrl(sourceUrl)
                .setLoadingView(loadingView, adapter);
        playerController.bind(newsItem, position);
    }

    @Override
    public void activate(View v, int position) {
        VideoPreloader.getInstance().preload(newsItem);
        super.activate(v, position);
    }

    public void requestDownload(VideoDownloadController.OnDownloadRequestListener lst) {
        if (playerController != null) {
            // Resets the player first when the video is already cached. Nothing happens before the
            // first bind has created the controller.
            preparePlayer();
            playerController.startDownloadWithCallback(lst);
        }
    }

    @Override
    protected void bindCover(ImageItem cover) {
        final ViewGroup.LayoutParams layoutParams = playerContainerParent.getLayoutParams();
        int height = defaultVideoHeight;
        // For state 140081 the cover is scaled to fit within a screenWidth square, and its scaled
        // width is used as well. Other states keep the current width and use the default height.
        if (newsItem.videoState == 140081) {
            int[] imageSize = ImageScaleUtils.scaleWithinMax(cover.width, cover.height,
                    screenWidth, screenWidth);
            layoutParams.width = imageSize[0];
            height = imageSize[1];
        }

        layoutParams.height = height;
        playerContainerParent.setLayoutParams(layoutParams);
    }

    public void startPlay() {
        loadingView.performClick();
    }

    public void preparePlayer() {
        if (isVideoCached()) {
            playVideo();
        }
    }

    /**
     * A download of this item began: the download action shows its state.
     */
    public void onDownloadStarted() {
        if (adapter != null) {
            adapter.updateDownloadIcon();
        }
    }

    public void onPlayFinished() {
        if (this.playerController != null) {
            this.playerController.startDownload();
        }
    }

    public void bindNews(NewsItem newsItem, int newsCount) {
        // Only the first non-null result after a reset is applied; duplicate results from parallel
        // checks return here.
        if (newsItem == null || hasStarted) {
            return;
        }

        hasStarted = true;
        isOfflineRecommended(newsItem);
    }
}
