/*
 * Base for the singleton player managers, each owning one DogPlayerView that init creates through
 * createPlayerView and attachPlayer moves into a holder's container. State changes from the view
 * reach onPlayerStateChanged, which drives the watch-time report, load and play analytics, the
 * loading indicator and the full-screen controller's holder, then passes the state to two optional
 * listeners. reset detaches the current holder and clears the URL and listeners; release destroys
 * the view, so init must run again. The static helpers apply one action to both the Mp4 and
 * YouTube managers.
 */
package com.belvalin.adapters.vh.recycler.news.video.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belvalin.adapters.vh.recycler.news.video.base.VideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.exoplayer.Mp4ExoPlayerView;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.listener.ErrorListener;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.library.video.listener.base.ReferenceHolder;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.mvp.ui.main.newslist.presenter.action.ReportPresenter;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.toast.ToastUtils;

public abstract class VideoPlayerBase {
    protected String videoUrl = "";
    protected DogPlayerView playerView;
    protected VideoViewHolder holder;
    private boolean autoPlay = true;
    private PlaybackReporter statsRecorder = new PlaybackReporter();
    private VideoEventRecorder eventRecorder = new VideoEventRecorder();
    /**
     * Last state reported by the view; isPlayingState reads it.
     */
    protected int state;
    private FullScreenController fullScreenController;
    protected PlayerStateListener stateListener, externalStateListener;

    private void onPlayerStateChanged(int state) {
        this.state = state;
        switch (state) {
            case 8:
                // State 8 closes the session with a full ratio, then reset detaches the holder and
                // the mini video controller is told the video closed.
                statsRecorder.reportStop(holder, playerView, true);
                eventRecorder.reset();
                reset();
                MiniVideoController.sendVideoClosedEvent();
                if (holder != null) {
                    holder.hideLoading();
                }
                break;

            case 3:
                eventRecorder.recordPlaying();
                // A watch-time session opens here only while autoPlay is true.
                if (autoPlay) {
                    statsRecorder.startRecording(holder);
                }
                // Only non-Exo views show the holder's loading indicator on state 3.
                if (holder != null && !isExoPlayer()) {
                    holder.showLoading();
                }

                if (fullScreenController != null) {
                    fullScreenController.setHolder(holder);
                }
                break;

            case 1:
                eventRecorder.recordLoading();
                break;
        }

        // Listeners hear the state after internal handling; for state 8, reset has already cleared
        // both, so neither hears it.
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
        if (externalStateListener != null) {
            externalStateListener.onStateChanged(state);
        }
    }

    /**
     * Only an Mp4ExoPlayerView is sought to its own position; null and other views are ignored.
     */
    public static void saveProgress(DogPlayerView player) {
        if (player != null && player instanceof Mp4ExoPlayerView) {
            player.seekTo(player.getCurrentPosition());
        }
    }

    /**
     * The item is reported only when the failing URL matches the loaded one and a holder with an
     * item is attached; every error still resets the player and shows a toast.
     */
    private void onVideoError(String error) {
        Log.e("video#error", "url-->" + error);
        if (!TextUtils.isEmpty(error) && videoUrl.equals(error)) {
            if (holder != null && holder.getNewsItem() != null) {
                Log.e("ytb#error", "error-->report : " + error);
                ReportPresenter.reportYoutubeVideoError(holder.getNewsItem());
            }
        }
        reset();
        showErrorToast();
    }

    /**
     * Destroys both managers' views; each needs init before its next use.
     */
    public static void releaseAll() {
        Mp4PlayerManager.getInstance().release();
        YoutubePlayerManager.getInstance().release();
    }

    /**
     * Runs the full reset on both managers.
     */
    public static void pauseAll() {
        Mp4PlayerManager.getInstance().reset();
        YoutubePlayerManager.getInstance().reset();
    }

    /**
     * Only closes both managers' open recording sessions and clears their event flags.
     */
    public static void resumeAll() {
        Mp4PlayerManager.getInstance().stopRecording();
        YoutubePlayerManager.getInstance().stopRecording();
    }

    /**
     * Clears the full-screen holder on both managers.
     */
    public static void stopAll() {
        Mp4PlayerManager.getInstance().suspendFullScreen();
        YoutubePlayerManager.getInstance().suspendFullScreen();
    }

    private void pausePlayerView() {
        if (playerView != null) {
            playerView.stop();
        }
    }

    private void showErrorToast() {
        String msg, tips;
        Context context = BelvaLinApp.getInstance();
        tips = context.getString(R.string.video_error_tips);
        boolean available = DeviceInfo.isNetworkAvailable(BelvaLinApp.getInstance());
        // The generic error text is shown when a network is available, otherwise the no-network
        // text.
        msg = available ? tips : context.getString(R.string.no_network);
        ToastUtils.showCenterToast(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Going through the controller records the view's current container before it is moved.
     */
    public DogPlayerView getPlayerView() {
        if (fullScreenController != null) {
            return fullScreenController.takePlayerView();
        }
        return playerView;
    }

    public DogPlayerView attachPlayer(VideoViewHolder holder, PlayerViewContainer container, int position) {
        DogPlayerView view = getPlayerView();
        container.addPlayer(view, position);
        this.holder = holder;
        if (fullScreenController != null) {
            fullScreenController.setHolder(holder);
        }
        return view;
    }

    /**
     * Does nothing while a view exists; after release it builds a new view and a new controller.
     */
    public void init(Context context) {
        if (playerView != null) {
            return;
        }
        playerView = createPlayerView(context);
        playerView.setPlayerListener(new PlayerStateCallback(this));
        playerView.setVideoErrorListener(new VideoErrorListener(this));

        fullScreenController = new FullScreenController(playerView);
        fullScreenController.attachListeners();
    }

    public void setStateListener(PlayerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    abstract DogPlayerView createPlayerView(Context context);

    /**
     * Does nothing before init. The URL is kept for isSameUrl and for matching errors, and
     * preparation starts at position 0.
     */
    public void loadVideo(final String url) {
        if (playerView != null) {
            this.videoUrl = url;
            playerView.prepare(url, 0);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public VideoViewHolder getHolder() {
        return holder;
    }

    public void setExternalStateListener(PlayerStateListener listener) {
        externalStateListener = listener;
    }

    /**
     * Empty values never match, so nothing counts as the same URL after reset.
     */
    public boolean isSameUrl(String value) {
        return !TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(value) && videoUrl.equals(value);
    }

    public int getPlayerSource() {
        return playerView != null ? playerView.getPlayerSource() : -1;
    }

    /**
     * isPlaying only checks that the position is above 0.01, so a paused video past its start also
     * counts.
     */
    public boolean isPlayingUrl(String url) {
        return isSameUrl(url) && isPlaying();
    }

    public void stopPlayer() {
        if (playerView != null) {
            playerView.pause();
        }
    }

    public void startPlayer() {
        if (playerView != null) {
            playerView.resume();
        }
    }

    public boolean isPlayerReady() {
        return playerView != null && playerView.isPlayerReady();
    }

    public void pausePlayer() {
        if (playerView != null) {
            playerView.pausePlayer();
        }
    }

    /**
     * The stop is reported first, while holder and view are still set, so the watched fraction can
     * be read; then the view stops, the holder drops its views and everything holder-related is
     * cleared.
     */
    public void reset() {
        stopRecording();
        pausePlayerView();
        if (isPlayerReady()) {
            playerView.pausePlayer();
        }
        if (holder != null) {
            holder.hideLoading();
            holder.removePlayerViews();
            holder = null;
        }
        videoUrl = "";
        stateListener = null;
        externalStateListener = null;
        if (fullScreenController != null) {
            fullScreenController.releaseViews();
        }
    }

    /**
     * Only the view is dropped; holder, URL and listeners keep their values.
     */
    public void release() {
        if (playerView != null) {
            playerView.release();
            playerView = null;
        }
    }

    public void suspendFullScreen() {
        if (fullScreenController != null) {
            fullScreenController.clearHolder();
        }
    }

    public boolean isPlaying() {
        return playerView != null && (playerView.getCurrentPosition() > 0.01f);
    }

    public int getPlayerState() {
        return state;
    }

    /**
     * Subclasses add their own states on top of 7 and 1.
     */
    public boolean isPlayingState() {
        return  state == 7 ||
                state == 1;
    }

    public boolean isExoPlayer() {
        return playerView != null && playerView.getPlayerSource() == 2;
    }

    /**
     * Closes any open session with the watched fraction and clears both event flags.
     */
    public void stopRecording() {
        statsRecorder.reportStop(holder, playerView, false);
        eventRecorder.reset();
    }

    /**
     * Forwards state changes only while hasReference holds.
     */
    private static class PlayerStateCallback extends ReferenceHolder<VideoPlayerBase>
            implements PlayerStateListener {
        public PlayerStateCallback(VideoPlayerBase t) {
            super(t);
        }

        @Override
        public void onStateChanged(int state) {
            if (hasReference()) {
                getReference().onPlayerStateChanged(state);
            }
        }
    }

    private static class VideoErrorListener
            extends ReferenceHolder<VideoPlayerBase>
            implements ErrorListener {
        public VideoErrorListener(VideoPlayerBase t) {
            super(t);
        }

        @Override
        public void onError(String url) {
            if (hasReference()) {
                getReference().onVideoError(url);
            }
        }

    }
}
