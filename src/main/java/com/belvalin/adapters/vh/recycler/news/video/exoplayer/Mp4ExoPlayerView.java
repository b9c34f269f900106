/*
 * Plays one video from a URL with an ExoPlayer instance that is built once in the constructor and
 * drawn on a texture view beneath an inflated controls panel. prepare builds a media source that
 * reads through the shared disk cache and then starts playback, while play and pause take effect
 * only once the player is ready. State changes are stored in playerState and passed on to both the
 * outside listener and the controls. Positions cross this API in seconds, while the player works
 * in milliseconds. After release the player is null, so the methods that drive it do nothing and
 * position and duration read 0.
 */
package com.belvalin.adapters.vh.recycler.news.video.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.belvalin.adapters.vh.recycler.news.video.download.VideoProxyCache;
import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.controls.ControlsPanel;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.library.video.shortvideo.ResizeTextureView;
import com.belvalin.res.R;
import com.belvalin.utils.DebugLog;

public class Mp4ExoPlayerView extends DogPlayerView implements PlayerStateListener {

    private PlayerEventLogger eventLogger;
    private SimpleExoPlayer player;
    private PlayerListener playerListener2;
    private ResizeTextureView textureView;

    /**
     * Static, so every player view shares one meter for adaptive track selection.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Media-source events are posted through this main-thread handler, so the logger's load
     * callbacks run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Per instance, so isFullScreenAllowed sees the size this view set last.
     */
    private final int[] videoSize = new int[]{0, 0};

    public Mp4ExoPlayerView(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);

        // The player, logger, texture view and controls used by the other methods exist only after
        // this call.
        initPlayer(context);
    }

    /**
     * Reading VideoPreloader.cacheSizeBytes initialises VideoPreloader if needed, which sizes and
     * creates its cache. eventLogger must already be set, and initPlayer sets it before any
     * prepare. The media is cached under its source URL, the key preloading and removal use.
     */
    private MediaSource buildMediaSource(Context context, String url) {
        return new ExtractorMediaSource(Uri.parse(url),
                new DataSourceFactory(context, VideoPreloader.cacheSizeBytes),
                new DefaultExtractorsFactory(), mainHandler, eventLogger, VideoProxyCache.getSourceUrl(url));
    }

    private void initPlayer(Context context) {
        AdaptiveTrackSelection.Factory videoTrackFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackFactory);

        // 2. Create a default LoadControl
        DefaultLoadControl loadControl = new DefaultLoadControl(
                new DefaultAllocator(true, 65536),
                15000,
                30000,
                2000L,
                3000L);

        // 3. Create the player
        DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(context, null, 0);
        // With the library's argument order, the load control above uses 64 KB allocation chunks
        // trimmed on reset, keeps 15 to 30 seconds buffered, starts after 2 seconds are buffered
        // and resumes after 3 seconds following a rebuffer. The player is created once per view
        // and is not rebuilt after release.
        player = ExoPlayerFactory.newSimpleInstance(rendererFactory, trackSelector, loadControl);
        // The logger gets the player's own track selector, so its track dump matches what is
        // playing.
        eventLogger = new PlayerEventLogger(trackSelector);
        playerListener2 = new PlayerListener(this);
        // The same listener is registered under both interfaces.
        player.setVideoListener(playerListener2);
        player.addListener(playerListener2);

        textureView = new ResizeTextureView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        player.setVideoTextureView(textureView);
        // Index 0 puts the video beneath the controls inflated next, so the controls draw on top.
        addView(textureView, 0, params);

        // When a root is given, inflate attaches the layout to this view and returns the root, so
        // view is this player itself and the panel looks for its widgets across the whole view.
        View view = inflate(context, R.layout.player_controls, this);
        controls = new ControlsPanel(this, view);
        // Puts the panel in its starting state before any video is prepared.
        controls.reset();
    }

    /**
     * Only a cause of the HttpDataSource.InvalidResponseCodeException type is reported, under a fixed
     * event name whatever code it carries. Any failure while reporting is printed and swallowed.
     */
    private void reportPlaybackError(ExoPlaybackException error) {
        if (error == null || error.getCause() == null) {
            return;
        }

        try {
            Throwable throwable = error.getCause();
            if (throwable instanceof HttpDataSource.InvalidResponseCodeException) {
                HttpDataSource.InvalidResponseCodeException httpError =
                        (HttpDataSource.InvalidResponseCodeException) throwable;
                Bundle bundle = new Bundle();
                // The bundle carries the real status, so a 404 and a 403 are told apart by this
                // value and not by the event name.
                bundle.putInt("code", httpError.responseCode);
                AnalyticsEvents.logEvent("play_mp4_403", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * play and pause depend on this, so they do nothing until the player reaches STATE_READY.
     */
    private boolean isPlaybackReady() {
        return player != null && player.getPlaybackState() == Player.STATE_READY;
    }

    @Override
    public void onStateChanged(int state) {
        // The stored value is what dispatchPlayState sends, so both receivers see the same state.
        playerState = state;
        dispatchPlayState();
    }

    /**
     * Stores the size for isFullScreenAllowed before passing it on, so the check still works when
     * the texture view is absent.
     */
    public void setVideoSize(int width, int height) {
        videoSize[0] = width;
        videoSize[1] = height;

        if (textureView != null) {
            textureView.setVideoSize(width, height);
        }
    }

    private void dispatchPlayState() {
        // The outside listener is told before the controls; either one may be unset and is then
        // skipped.
        if (playerListener != null) {
            playerListener.onStateChanged(playerState);
        }

        if (controls != null) {
            controls.onStateChanged(playerState);
        }
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            // position is in seconds and the player takes milliseconds, so 12 becomes 12000.
            player.seekTo(position * 1000L);
        }
    }

    public void onPlayerError(ExoPlaybackException error) {
        DebugLog.logError("ExoPlayer", "onPlayerError: ");
        if (errorListener != null) {
            // The listener gets an empty message, and the error itself goes only to
            // reportPlaybackError.
            errorListener.onError("");
        }
        // -1 is the state sent out for a failure, through the same path as normal state changes.
        playerState = -1;
        dispatchPlayState();

        reportPlaybackError(error);
    }

    @Override
    public void prepare(String path, int playerState) {
        if (player == null || TextUtils.isEmpty(path)) {
            return;
        }

        player.seekTo(0L);
        MediaSource mediaSource = buildMediaSource(BelvaLinApp.getInstance(), path);
        player.prepare(mediaSource);
        // Playback starts by itself once enough is buffered, and the screen stays on from here
        // until pause or release.
        player.setPlayWhenReady(true);
        setKeepScreenOn(true);

        if (controls != null) {
            // The controls return to their starting state for each new video.
            controls.reset();
        }
    }

    @Override
    protected boolean isFullScreenAllowed() {
        // True when the video is at least as tall as it is wide: 720x1280 gives true and 1280x720
        // gives false. Before any size is set both values are 0, which also gives true.
        return videoSize[1] >= (int) (videoSize[0] * 1.0f);
    }

    @Override
    public void play() {
        // A play call made before the player is ready is dropped, not queued; prepare already sets
        // play-when-ready, so the first start comes from there.
        if (player != null && isPlaybackReady()) {
            player.setPlayWhenReady(true);
            setKeepScreenOn(true);
        }
    }

    @Override
    public void pause() {
        if (player != null && isPlaybackReady()) {
            player.setPlayWhenReady(false);
            setKeepScreenOn(false);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // player becomes null, so later calls to the other methods return without touching the
            // released player.
            player.release();
            player = null;
            setKeepScreenOn(false);
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            // Unlike release, stop keeps the player, so prepare can load a new source into it
            // later.
            player.stop();
        }
    }

    @Override
    public void resume() {
        // Follows play's rule, so it has no effect until the player is ready.
        play();
    }

    @Override
    public long getCurrentPosition() {
        long value = 0;
        if (player != null) {
            // Milliseconds are cut down to whole seconds, so 12999 becomes 12.
            value = player.getCurrentPosition() / 1000L;
        }
        return value;
    }

    @Override
    public long getDuration() {
        long value = 0;
        if (player != null) {
            value = player.getDuration() / 1000L;
        }
        // When the duration is unknown the player reports a large negative value, which is still
        // negative after the division, so it is clamped to 0.
        return Math.max(0, value);
    }
}
