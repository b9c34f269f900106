/*
 * Wraps an IFramePlayer web view in a DogPlayerView with a controls panel and acts as the player's
 * own event listener. Construction initializes the player at once when a network is available;
 * otherwise it registers a connectivity receiver that retries initialization until the player
 * reports ready. onReady marks the view active, loads any video id requested earlier and
 * unregisters the receiver. Playback commands need initialized, and prepare also needs active; an
 * earlier prepare only stores the id for onReady. Player events are relayed to playerState,
 * playerListener, controls and errorListener.
 */
package com.belvalin.library.video.iframe.youtube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.controls.ControlsPanel;
import com.belvalin.library.video.iframe.IFramePlayer;
import com.belvalin.library.video.iframe.IFramePlayerListener;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

public class IFramePlayerView extends DogPlayerView implements IFramePlayerListener {

    private final IFramePlayer player;
    /**
     * Starts empty, so onReady loads nothing until prepare has stored an id.
     */
    protected String videoId = "";
    /**
     * Set true only by onReady and reset to false each time initPlayer runs.
     */
    public boolean active = false;
    /**
     * Last value from onCurrentSecond, reset to 0 by prepare.
     */
    public float currentPosition = 0f;
    private float duration = 0.0f;
    /**
     * True from initPlayer until release; every playback command checks it first.
     */
    private boolean initialized = false;
    private final IFramePlayerStateListener listener;
    /**
     * Assigned only when construction found no network, so it stays null on the online path.
     */
    private BroadcastReceiver connectivityReceiver;

    /**
     * Private; instances come from create, which builds the IFramePlayer.
     */
    private IFramePlayerView(final Context context, final IFramePlayer player) {

        super(context);
        this.player = player;
        addView(this.player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        final View controls = inflate(context, R.layout.player_controls, this);
        this.controls = new ControlsPanel(this, controls);
        // The state listener is added to the player's listeners, while this view itself is handed
        // to initialize below.
        listener = new IFramePlayerStateListener(this);
        this.player.addListener(listener);

        // Online devices initialize immediately; offline ones wait for a connectivity broadcast.
        if (DeviceInfo.isNetworkAvailable(getContext())) {
            initPlayer();
        } else {
            registerConnectivityReceiver();
            Log.e("YouTubePlayerView", "Can't initialize because device is not connected to the internet.");
        }
    }

    public static IFramePlayerView create(Context context) {
        // The player gets the application context and the raw player resource, while the view
        // keeps the caller's context.
        final IFramePlayer player = new IFramePlayer(context.getApplicationContext(),
            "http://www.youtube.com", R.raw.player);
        return new IFramePlayerView(context, player);
    }

    /**
     * initialized becomes true once initialize returns, before onReady; active waits for onReady.
     */
    private void initPlayer() {
        active = false;
        player.initialize(this);
        initialized = true;
    }

    private void unregisterConnectivityReceiver() {

        // connectivityReceiver is not cleared after unregistering, so a second call (onReady, then
        // release) fails on an already removed receiver and is caught here.
        try {

            if (connectivityReceiver != null) {
                getContext().unregisterReceiver(connectivityReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerConnectivityReceiver() {
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Until onReady sets active, each connectivity broadcast that finds a network
                // calls initPlayer again.
                if (active) {
                    return;
                }

                if (DeviceInfo.isNetworkAvailable(context)) {
                    initPlayer();
                }
            }
        };

        try {
            getContext().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReady() {
        this.active = true;

        // A video requested via prepare before the player was ready is loaded here, always from
        // second 0.
        if (!TextUtils.isEmpty(videoId)) {
            prepare(videoId, 0);
        }

        // Once ready, connectivity changes no longer matter.
        unregisterConnectivityReceiver();
    }

    @Override
    public void onApiChange() {

    }

    @Override
    public void resume() {
        play();
    }

    @Override
    public void onLoadedFraction(double loadedFraction) {

    }

    @Override
    public void onCurrentSecond(float second) {
        this.currentPosition = second;

        // prepare hides the view; it reappears only when playback reports a second above 0.
        if (second > 0) {

            if (this.getVisibility() != View.VISIBLE) {
                this.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStateChange(int state) {
        // playerState, playerListener and controls come from DogPlayerView; both listeners are
        // optional.
        this.playerState = state;

        if (playerListener != null) {
            playerListener.onStateChanged(state);
        }

        if (controls != null) {
            controls.onStateChanged(state);
        }
    }

    @Override
    public void seekTo(final long msec) {
        if (!this.initialized) {
            Log.e("YouTubePlayerView", "the player has not been initialized");
            return;
        }

        // The long is narrowed to int, so values outside int range wrap.
        player.seekTo((int) msec);
    }

    @Override
    public void onVideoId(String videoId) {

    }

    @Override
    public void prepare(final String videoId, final int startSeconds) {
        this.videoId = videoId;
        this.currentPosition = 0.0f;
        // The id and reset happen before the readiness checks, so an early call is remembered and
        // the view stays hidden.
        this.setVisibility(View.GONE);

        if (!active)
            return;

        if (!this.initialized) {
            Log.e("YouTubePlayerView", "the player has not been initialized");
            return;
        }

        this.player.loadVideo(videoId, startSeconds);
        // Controls are reset only when a video was actually loaded.
        this.controls.reset();
    }

    @Override
    public void play() {
        if (!this.initialized) {
            Log.e("YouTubePlayerView", "the player has not been initialized");
            return;
        }

        this.player.play();
    }

    @Override
    public void onDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public void onPlaybackQuality(int val) {
        Log.e("", "### youtube video playbackQuality : " + val);
    }

    @Override
    public void onPlaybackRateChange(String s) {

    }

    @Override
    public void pause() {
        if (!this.initialized) {
            Log.e("YouTubePlayerView", "the player has not been initialized");
            return;
        }

        this.player.pause();
    }

    @Override
    public void onError(final int state) {

        // Codes 2 and 3 report the current videoId to errorListener; other codes are ignored.
        switch (state) {
            case 3:
            case 2:

                if (errorListener != null) {
                    this.errorListener.onError(videoId);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoLoaded(String s) {

    }

    @Override
    public void release() {

        // Runs before the initialization check, so even a never-initialized view drops its
        // receiver.
        unregisterConnectivityReceiver();

        if (!this.initialized) {
            Log.e("YouTubePlayerView", "the player has not been initialized");
            return;
        }

        // Cleared before destroy, so later commands only log and return.
        this.initialized = false;
        this.player.destroy();
    }

    @Override
    public void stop() {
        if (!this.initialized) {
            Log.e("YouTubePlayerView", "the player has not been initialized");
            return;
        }

        this.player.stop();
    }

    @Override
    public long getCurrentPosition() {
        // Truncates toward zero, e.g. 12.7 becomes 12.
        return (long) currentPosition;
    }

    @Override
    public long getDuration() {
        return (long) duration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a wrap_content height with width 1080 gives 1080 * 9 / 16 = 607 (integer
        // division); any other height spec passes through unchanged.
        int height = heightMeasureSpec;

        // with wrap_content height, keep a 16:9 ratio to the width
        if (this.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.makeMeasureSpec(w * 9 / 16, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, height);
    }
}
