/*
 * Abstract list row for a video news item, with subclasses supplying the URL, the cover binding
 * and the shared player manager. bind fills the title, cover, duration label and divider, and
 * routes taps on the loading view through a network check into beginPlayback. beginPlayback closes
 * the mini player, attaches the manager's player into this row's container and logs the click. The
 * player listener times how long playback takes to reach state 3 and reports it once per request.
 * When the container loses the player while this row is still the manager's current, same-URL
 * holder, onPlayerDetached restores the cover and restarts playback, either by event or directly.
 */
package com.belvalin.adapters.vh.recycler.news.video.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.adapters.action.NewsActionBar;
import com.belvalin.adapters.action.VideoNewsActionBar;
import com.belvalin.adapters.vh.recycler.news.image.NewsImageViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.player.Mp4PlayerManager;
import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.adapters.vh.recycler.news.video.player.YoutubePlayerManager;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.ItemState;
import com.belvalin.analytics.model.NewsItemRef;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.applink.ActionLogSender;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.dialog.video.VideoTipsHelper;
import com.belvalin.language.LanguageManager;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.ActionEvents;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.res.R;
import com.belvalin.utils.ClipboardUtils;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.FontSizeManager;
import com.belvalin.utils.toast.FastClickUtils;
import com.belvalin.widgets.VideoLoadingView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalriro.item.ListItem;

import de.greenrobot.event.EventBus;

public abstract class VideoViewHolder extends NewsImageViewHolder implements ListItem {

    protected NewsActionBar adapter;

    protected String videoUrl = "";
    protected String coverUrl = "";

    /**
     * Reset to true by every bind; while false, onPlayerDetached does nothing.
     */
    private boolean autoPlay = true;
    private DogPlayerView playerView;
    private PlayerStateListener playerListener = null;

    /**
     * Set each time setupPlayerListener runs, so the reported wait starts at the play request.
     */
    private long playStartTime;

    protected int position;

    /**
     * Shared by all instances and filled by the first constructor. The values -1 and 0 mean not
     * yet measured; after that they hold 202.2dp in pixels and the screen width in pixels.
     */
    protected static int defaultVideoHeight = -1;
    protected static int screenWidth = 0;
    protected VideoLoadingView loadingView;
    protected TextView durationText;
    protected ViewGroup playerContainerParent;

    protected PlayerViewContainer playerViewContainer;
    protected View dividerView;


    public VideoViewHolder(View itemView) {
        super(itemView);
        if (defaultVideoHeight == -1) {
            defaultVideoHeight = DeviceInfo.dpToPx(getContext(), 202.2f);
        }
        if (screenWidth <= 0) {
            screenWidth = DeviceInfo.getScreenSize(getContext()).x;
        }
        loadingView = (VideoLoadingView) findViewOrNull( R.id.video_loading_view );
        durationText = (TextView) findViewOrNull( R.id.video_duration_tv );
        playerContainerParent = (ViewGroup) findViewOrNull( R.id.news_video_player );
        playerViewContainer = (PlayerViewContainer) findViewOrNull( R.id.container );
        dividerView = findViewOrNull( R.id.news_divide_line_view );
    }

    /**
     * The item's cover text is shown as the duration label, and the label is hidden when that text
     * is empty or the literal string "null".
     */
    private void updateDuration(){
        if( durationText == null ){
            return;
        }
        if( newsItem == null ){
            return;
        }
        if( TextUtils.isEmpty(newsItem.cover) || "null".equals(newsItem.cover) ){
            // counldnt find cover with time stamp, hide !
            durationText.setVisibility(View.GONE);
            return;
        }
        durationText.setVisibility(View.VISIBLE);
        durationText.setText(newsItem.cover);
    }

    /**
     * Paused players are resumed before the URL check, so even an empty URL resumes them.
     * Otherwise the mini player is closed, the player is attached here, the item is marked clicked
     * in the action bar and the click is logged with its position.
     */
    private void beginPlayback(){
        VideoPlayerBase.resumeAll();

        if (TextUtils.isEmpty(videoUrl)) {
            DebugLog.logError("", "### ======> video url is empty : ");
            return;
        }
        MiniVideoController.sendVideoClosedEvent();
        preparePlayer();
        // item clicked
        updateAdapterVideo();
        LogManager.getInstance().logNow(ActionEvents.clickBeginEvent(getNewsItem(), getItemPosition()));
    }

    private void preparePlayer(){
        // The listener and its start time are set before attachPlayer, so the measured wait
        // includes the attach itself.
        setupPlayerListener();
        playerView = getPlayerManager().attachPlayer(this, playerViewContainer, getPlayerType());
        playerView.setTitle(newsItem.title);
        onPrepareView();
    }

    /**
     * Used by preloadImage when the manager already plays this URL: the row switches to its
     * loading look and the player view's progress is saved before the manager starts again.
     */
    private void onPlayFinished(){
        showLoading();
        VideoPlayerBase.saveProgress(playerView);
        getPlayerManager().startPlayer();
    }

    private void updateAdapterVideo(){
        if( adapter != null ){
            adapter.markClicked(newsItem);
            adapter.onCommentClick(newsItem);
        }
    }

    /**
     * True only for recTag "youtube_video" or "video"; this drives the divider rule for the first
     * row.
     */
    private boolean isVideoItem(){
        boolean hasRecTag = ( TextUtils.isEmpty(newsItem.recTag) == false );
        return hasRecTag && ( newsItem.recTag.equals("youtube_video") || newsItem.recTag.equals("video") );
    }

    /**
     * Compares the manager's player source with 1, which onPlayerDetached requires to be true.
     */
    private boolean isPlayingState() {
        return getPlayerManager().getPlayerSource() == 1;
    }

    private boolean isCurrentPlaying(){
        return equals(getPlayerManager().getHolder());
    }

    /* ********************************************************************
                             video state handling start
    ********************************************************************* */
    protected void onCoverFailed(){
    }
    /**
     * The image view is swapped for the loading view's cover. No URL shows the placeholder, and a
     * failed load calls onCoverFailed only while the app reports being online.
     */
    protected void loadCover( String coverUrl ){
        imageView = loadingView.getVideoCover();
        if( imageView == null ){
            return;
        }

        if( TextUtils.isEmpty(coverUrl) ){
            imageView.setImageResource(getLoadingPlaceholder());
            return;
        }
        loadImage(coverUrl, imageView, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if( BelvaLinApp.getInstance().getDataManager().isOnline() == true ){
                    onCoverFailed();
                }
            }
        });
    }

    /**
     * Passed to attachPlayer in preparePlayer; subclasses override it to request another player
     * type.
     */
    protected int getPlayerType(){
        return 1;
    }

    protected abstract void bindCover( ImageItem image );

    public abstract VideoPlayerBase getPlayerManager();

    protected abstract String getVideoUrl();

    protected abstract String getAnalyticsName();

    /******************************************
     * Player
     ******************************************/
    protected abstract void onPrepareView();

    /**
     * waitingForPlayer is armed on each request and cleared at the first state 3, so each playback
     * start is reported once. For example, state 3 after 850ms with analytics name mp4 logs
     * play_video_wait_time_mp4_v2 with time_ms 850.
     */
    protected void setupPlayerListener(){
        playStartTime = System.currentTimeMillis();
        waitingForPlayer = true;
        // The listener is created once per holder and reused; only its registration with the
        // manager is repeated.
        if( playerListener == null ){
            playerListener = new PlayerStateListener() {
                @Override
                public void onStateChanged(int state) {
                    // report how long the player took to reach state 3 after the play request
                    if( state == 3 && waitingForPlayer == true ){
                        waitingForPlayer = false;
                        long interval = System.currentTimeMillis() - playStartTime;
                        if( interval > 0 ) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("time_ms", interval);
                            DebugLog.logError("", "### play video wait ts : " + interval);
                            AnalyticsEvents.logEvent(("play_video_wait_time_" + getAnalyticsName() + "_v2"), bundle);
                        }
                    }
                }
            };
        }
        getPlayerManager().setStateListener(playerListener);
    }

    /**
     * resetState first switches the row to its loading look, then the manager loads videoUrl.
     */
    protected final void playUrl() {
        resetState();
        getPlayerManager().loadVideo(videoUrl);
    }

    /**
     * Auto-play by event is allowed unless the row is in long-click (favorite) mode, which
     * isFavorite reports as well.
     */
    protected boolean isAutoPlayAllowed(){
        return !this.longClickEnabled;
    }

    protected boolean isDownloaded() {
        return getPlayerManager().isSameUrl(videoUrl);
    }


    @Override
    public View getExtraView() {
        return imageView;
    }

    public abstract void playVideo();

    /******************************************
     * Creator
     ******************************************/

    @Override
    protected NewsActionBar createDelegate() {
        return new VideoNewsActionBar(itemView);
    }

    boolean waitingForPlayer = false;

    /**
     * Stops each of the two managers unless it already holds this URL, even when the URL is empty.
     * Unlike beginPlayback, it does not resume players, mark the click or log it.
     */
    public void reload()
    {
        if (!YoutubePlayerManager.getInstance().isSameUrl(videoUrl)) {
            YoutubePlayerManager.getInstance().stopPlayer();
        }
        if (!Mp4PlayerManager.getInstance().isSameUrl(videoUrl)) {
            Mp4PlayerManager.getInstance().stopPlayer();
        }

        if( TextUtils.isEmpty(videoUrl) ){
            return;
        }

        MiniVideoController.sendVideoClosedEvent();
        preparePlayer();
    }

    public boolean isVideoCached() {
        return getPlayerManager().isPlayingUrl(videoUrl);
    }

    /**
     * Puts the row back into its idle look: the title is visible, the duration label is refreshed
     * and the start control is shown.
     */
    public void showCover() {
        if ( titleView != null ){
            titleView.setVisibility( View.VISIBLE );
        }
        updateDuration();
        loadingView.showStart();
    }

    /**
     * Puts the cover back once the shared player has left this holder.
     */
    public void hideLoading(){
        resetViews();
    }

    public void resetViews(){
        showCover();
    }

    /**
     * Starts playback as a tap on the cover does.
     */
    public void startPlay(){
        loadingView.performClick();
    }

    /**
     * Opposite of showCover: the title, the duration label and every loading-view overlay are
     * hidden.
     */
    public void showLoading(){
        hideCover();
        durationText.setVisibility(View.GONE);
        loadingView.hideAll();
    }

    protected void hideCover(){
        titleView.setVisibility( View.GONE );
    }

    public void setAutoPlay( boolean play ){
        autoPlay = play;
    }

    public void resetState(){
        durationText.setVisibility(View.GONE);
        loadingView.hideDownload();
        loadingView.showLoading();
    }

    public void removePlayerViews(){
        if( playerViewContainer != null ){
            playerViewContainer.removeAllViews();
        }
    }

    /**
     * Nothing happens unless all of these hold: autoPlay, a playing source, the same URL, and this
     * row being the manager's holder. Then the cover returns and playback restarts through
     * postPlayTrigger when auto-play is allowed, otherwise through playVideo.
     */
    protected void onPlayerDetached() {
        if( autoPlay == false ){
            return;
        }
        if( isPlayingState() && isDownloaded() && isCurrentPlaying() ){
            showCover();
            if(isAutoPlayAllowed()){
                postPlayTrigger();
            } else {
                playVideo();
            }
        }
    }

    /**
     * Posts ItemState code 1 for this item and position, with the cover URL carried in subtitle.
     */
    protected void postPlayTrigger(){
        ItemState state = new ItemState(1, newsItem, position);
        state.subtitle = coverUrl;
        EventBus.getDefault().post(state);
    }

    public boolean isFavorite(){
        return longClickEnabled;
    }

    /******************************************
     * Implements
     ******************************************/

    @Override
    public void bind(int position, final com.belvalin.beans.NewsItem newsItem) {
        autoPlay = true;
        showCover();
        this.newsItem = newsItem;
        this.position = position;

        videoUrl = getVideoUrl();

        loadingView.hideDownload();

        // The action-bar delegate and its click wiring are created once per holder and reused on
        // later binds.
        if( adapter == null ) {
            adapter = createDelegate();
            adapter.onViewClicked( itemView );
        }
        bindInfo(newsItem);
        adapter.setFromFavorite(longClickEnabled);
        adapter.bind(newsItem, position);

        coverUrl = "";
        ImageItem image = null;
        if ( newsItem.images.size() > 0) {
            image = getFirstImage(this.newsItem);
            coverUrl = image.url;
        }

        loadCover(coverUrl);
        bindCover( image );

        if( !TextUtils.isEmpty(newsItem.title) ) {
            FontSizeManager.getInstance().applyTextSize(titleView);
            titleView.setText(ClipboardUtils.getInstance().formatText(newsItem.title));
            titleView.setVisibility( View.VISIBLE );
        } else {
            titleView.setText("");
            titleView.setVisibility( View.GONE );
        }
        updateDuration();
        updateDividerVisibility( position );

        setLongClickIfEnabled( loadingView );

        // Registered again on each bind, so detaches are handled with the current bind's item.
        playerViewContainer.setOnDetachListener(new PlayerViewContainer.ContainerDetachListener() {
            @Override
            public void onDetached() {
                onPlayerDetached();
            }
        });

        loadingView.setOnClickListener( clickListener );
    }

    /**
     * Taps check the network for videoUrl through VideoTipsHelper, and playback starts only from
     * onConfirm.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ){
            new VideoTipsHelper(getContext(), newsItem){
                @Override protected void onConfirm(){
                    beginPlayback();
                }
            }.runWithNetworkCheck( videoUrl );
        }
    };

    @Override
    public void activate(View v, int position) {
        // Posts ItemState code 4 with the position stored at bind, not the position argument.
        EventBus.getDefault().post(new ItemState(4, newsItem, this.position));
    }

    @Override
    public void deactivate(View v, int position) {
    }

    @Override
    public void setTitleReaded(boolean b) {
    }

    /******************************************
     * Divider
     ******************************************/
    private void updateDividerVisibility( int position ) {
        if ( dividerView == null || newsItem == null ){
            return;
        }
        if( isVideoItem() == true ) {
            if( position == 0 ){
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
        if( !newsItem.isAutoPlay() ){
            dividerView.setVisibility(View.GONE);
        }
        if( isFavorite() ){
            dividerView.setVisibility(View.GONE);
        }
    }

    /******************************************
     * Misc
     ******************************************/
    @Override
    protected void bindInfo( com.belvalin.beans.NewsItem newsItem ){
        super.bindInfo(newsItem);
        if ( infoView != null ){
            int padding = DeviceInfo.dpToPx(getContext(), 12.0F);
            infoView.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * If the manager is already playing videoUrl, the row restarts via onPlayFinished. Otherwise
     * the network check runs on url, and on confirm the language is logged and playUrl loads
     * videoUrl.
     */
    protected final void preloadImage(String url) {
        if (isVideoCached() == true) {
            onPlayFinished();
        } else {
            new VideoTipsHelper(getContext(), newsItem) {
                @Override
                protected void onConfirm() {
                    ActionLogSender.logLanguage(getContext(), LanguageManager.getInstance().getLanguage(getContext()));
                    playUrl();
                }
            }.runWithNetworkCheck(url);
        }
    }

    public com.belvalin.beans.NewsItem getNewsItem(){
        return newsItem;
    }

    public int getItemPosition(){
        return position;
    }

    /******************************************
     * Click to open detail page
     ******************************************/
    @Override
    protected void notifyClick(NewsItem newsItem, ClickListener<NewsItem> clickListener) {
        FastClickUtils.disableClickTemporarily(itemView);
        EventBus.getDefault().post(new NewsItemRef(2));
        NewsDetailPresenter.jumpToDetailActivity(getContext(), this.position, this.newsItem, longClickEnabled ? "favorite" : this.newsItem.getNewsSourceName());
        MiniVideoController.sendVideoClosedEvent();
        onBindExtra( this.newsItem );
    }

    /**
     * Posts NewsItemRef code 1 carrying the item; it is static, so it needs no holder instance.
     */
    public static void onBindExtra( NewsItem item ){
        EventBus.getDefault().post(new NewsItemRef(item, 1));
    }
}
