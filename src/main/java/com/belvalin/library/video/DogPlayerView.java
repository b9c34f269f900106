/*
 * Abstract FrameLayout base for a video player that keeps a screen mode (100 normal, 101 full
 * screen) and a numeric playerState that subclasses update, and answers the VideoPlayer state
 * queries from them. Entering full screen goes through toggleFullScreen and showFullScreen, which
 * notifies listeners, changes the mode and updates the ControlsPanel; exitFullScreen and
 * showNormalScreen leave it the same way. playerListener and errorListener are only stored here
 * for subclasses.
 */
package com.belvalin.library.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.belvalin.library.video.controls.ControlsPanel;
import com.belvalin.library.video.listener.ErrorListener;
import com.belvalin.library.video.listener.PlayerEventListener;
import com.belvalin.library.video.listener.PlayerStateListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class DogPlayerView extends FrameLayout implements VideoPlayer {

    // 100: normal mode, 101: full screen mode
    protected int screenMode = 100;
    /**
     * State codes read here: 3 playing, 4 paused, 5 buffering, 6 stopped.
     */
    protected int playerState;

    /**
     * A HashSet: adding the same listener twice makes addListener return false, and a null entry
     * is allowed but skipped when notifying. Adding to the set during a notification makes the
     * iterator throw ConcurrentModificationException.
     */
    protected final Set<PlayerEventListener> listeners = new HashSet<>();
    protected PlayerStateListener playerListener;
    protected ErrorListener errorListener;
    private PlayerDetachListener detachListener;
    private int playerSource;
    /**
     * May stay null; each use here checks it first.
     */
    protected ControlsPanel controls;

    public DogPlayerView(Context context) {
        super(context);
    }

    public DogPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DogPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only enters full screen; when already there it does nothing, and leaving goes through
     * exitFullScreen.
     */
    @Override
    public final void toggleFullScreen(boolean allow) {
        if (isFullScreen()) {
            return;
        }

        showFullScreen(allow);
    }

    protected void notifyFullScreen(boolean active, boolean allow) {
        Iterator<PlayerEventListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            PlayerEventListener listener = iterator.next();
            if (listener != null) {
                listener.onEnterFullScreen(active, allow);
            }
        }
    }

    public boolean addListener(PlayerEventListener listener) {
        return listeners.add(listener);
    }

    /**
     * Listeners get the allow argument first and isFullScreenAllowed() second, before screenMode
     * changes, so isFullScreen() still reads false inside their callback.
     */
    protected void showFullScreen(boolean allow) {
        notifyFullScreen(allow, isFullScreenAllowed());
        screenMode = 101;
        if (controls != null) {
            controls.onFullScreenModeChanged(screenMode);
        }
        Log.d("", "MODE_FULL_SCREEN");
    }

    /**
     * The default keeps the second listener argument false; subclasses can override it.
     */
    protected boolean isFullScreenAllowed() {
        return false;
    }

    /**
     * Base value 0, which ControlsPanel shows as the buffered part of its seek bar.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * True while the player fills the screen: a back press or the screen going away leaves full
     * screen first (pausePlayer).
     */
    public boolean isPlayerReady() {
        return isFullScreen();
    }

    /**
     * Only leaves full screen when active; playerState is not touched here.
     */
    public void pausePlayer() {
        exitFullScreen();
    }

    public int getPlayerSource() {
        return playerSource;
    }

    protected void notifyListenersEnd() {
        final Iterator<PlayerEventListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            final PlayerEventListener listener = iterator.next();
            if (listener != null) {
                listener.onExitFullScreen();
            }
        }
    }

    /**
     * Returns true only when it actually switched from full screen to normal.
     */
    @Override
    public final boolean exitFullScreen() {
        if (isFullScreen()) {
            showNormalScreen();
            return true;
        }

        return false;
    }

    /**
     * Listeners hear onExitFullScreen before screenMode returns to 100, so isFullScreen() is still
     * true inside that callback.
     */
    protected void showNormalScreen() {
        notifyListenersEnd();
        screenMode = 100;
        if (controls != null) {
            controls.onFullScreenModeChanged(screenMode);
        }
        Log.d("", "MODE_NORMAL");
    }

    @Override
    public boolean isFullScreen() {
        return screenMode == 101;
    }

    @Override
    public boolean isBuffering() {
        return playerState == 5;
    }

    @Override
    public boolean isStopped() {
        return playerState == 6;
    }

    @Override
    public boolean isPlaying() {
        return playerState == 3;
    }

    @Override
    public boolean isPaused() {
        return playerState == 4;
    }

    @Override
    public boolean isNormalScreen() {
        return screenMode == 100;
    }

    /**
     * Called by PlayerViewContainer.removePlayer once this view has been removed.
     */
    public void notifyDetached() {
        if (detachListener != null) {
            detachListener.onDetached();
        }
    }

    public void setDetachListener(PlayerDetachListener listener) {
        detachListener = listener;
    }

    public void setPlayerListener(PlayerStateListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setPlayerSource(int playerSource) {
        this.playerSource = playerSource;
    }

    public void setTitle(String title) {
        if (controls != null) {
            controls.setTitle(title);
        }
    }

    public void setVideoErrorListener(ErrorListener videoErrorListener) {
        this.errorListener = videoErrorListener;
    }

    public interface PlayerDetachListener {
        void onDetached();
    }
}
