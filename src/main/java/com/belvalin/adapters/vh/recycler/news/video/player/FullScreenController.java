/*
 * Moves a shared DogPlayerView between its inline PlayerViewContainer and a full-screen container
 * added to the activity's content view, and switches the window's full-screen, keep-screen-on and
 * orientation settings to match. Player events reach it through FullScreenCallback and
 * DetachListener, which attachListeners registers. Entering finds the activity from the player's
 * current parent, takes the player out of its container (kept as originalContainer) and logs a
 * landscape event for the holder's item. Exiting reverses these steps and returns the player to
 * originalContainer.
 */
package com.belvalin.adapters.vh.recycler.news.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belvalin.adapters.vh.recycler.news.video.base.VideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.listener.PlayerEventListener;
import com.belvalin.library.video.listener.base.ReferenceHolder;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.Event;
import com.belvalin.log.event.EventFactory;
import com.belvalin.mvp.ui.BaseActionBarActivity;

public class FullScreenController {
    private Activity activity;
    private ViewGroup contentView;
    /**
     * -1 is ViewGroup.LayoutParams.MATCH_PARENT for both sides, so the full-screen container fills
     * the content view.
     */
    final private ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(-1, -1);
    /**
     * onPlayerDetached checks this so a detach while in full screen keeps the holder.
     */
    private boolean inFullScreen = false;
    private DogPlayerView playerView;
    private PlayerViewContainer originalContainer, fullScreenContainer;
    private VideoViewHolder holder;

    public FullScreenController(DogPlayerView view) {
        this.playerView = view;
    }

    /**
     * A null activity makes this a no-op and a null content view skips the status-bar change;
     * orientation is always forced back to portrait.
     */
    final static void exitFullScreen(BaseActionBarActivity activity, ViewGroup content) {
        if (activity == null) {
            return;
        }
        if (content != null) {
            activity.setStatus4FullScreen(content, false);
        }
        // Make sure to restore to portrait mode
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Landscape is requested only when isPortrait is false; portrait full screen keeps the current
     * orientation.
     */
    static final void enterFullScreen(BaseActionBarActivity activity, ViewGroup content, boolean isPortrait) {
        if (activity == null) {
            return;
        }
        if (!isPortrait) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (content != null) {
            activity.setStatus4FullScreen(content, true);
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * fullScreenContainer is removed from any old parent first, because addView throws
     * IllegalStateException for a view that already has a parent. takePlayerView then records the
     * inline container before the player moves.
     */
    private void attachToFullScreen(boolean isPortrait) {
        ViewGroup parent;
        parent = (ViewGroup) fullScreenContainer.getParent();
        if (parent != null) {
            parent.removeView(fullScreenContainer);
        }

        fullScreenContainer.addPlayer(takePlayerView(), 3);
        contentView.addView(fullScreenContainer, matchParentParams);
        // After the move the Mp4 player is sought to its current position; other player types are
        // left alone.
        VideoPlayerBase.saveProgress(playerView);
        // 动画放大效果
        if (isPortrait) {
            // Portrait only: the container grows from half size to full over 250 ms; landscape
            // entry appears without scaling.
            fullScreenContainer.setScaleX(0.5f);
            fullScreenContainer.setScaleY(0.5f);
            fullScreenContainer.animate().scaleX(1).scaleY(1).setDuration(250).start();
        }
    }

    /**
     * inFullScreen is set before the player moves, so onPlayerDetached sees full screen during the
     * move. If no activity is found the flag is still set and the event is still logged.
     */
    private void enterFullScreenMode(boolean fromUser, boolean isPortrait) {
        inFullScreen = true;
        prepareFullScreen();
        if (activity != null && contentView != null) {
            if (fullScreenContainer == null) {
                // Created on the first entry and reused until releaseViews drops it.
                fullScreenContainer = new PlayerViewContainer(activity);
            }
            attachToFullScreen(isPortrait);
            // The activity must be a BaseActionBarActivity or this cast throws.
            enterFullScreen((BaseActionBarActivity) activity, contentView, isPortrait);
        }
        if (holder != null && holder.getNewsItem() != null) {
            NewsItem item = holder.getNewsItem();
            Event event = EventFactory.landscapeEvent(item.newsId, "main", item.recTag, item.tagJson, item.publisher, fromUser);
            LogManager.getInstance().logNow(event);
        }
    }

    /**
     * Clears both fields, then derives them from the player's parent; they stay null when the
     * player has no parent or the parent's context is not an Activity.
     */
    private void prepareFullScreen() {
        activity = null;
        contentView = null;
        if (playerView != null && playerView.getParent() != null) {
            Context context = ((ViewGroup) playerView.getParent()).getContext();
            if (context != null && (context instanceof Activity)) {
                Activity act = activity = (Activity) context;
                contentView = (ViewGroup) act.findViewById(android.R.id.content);
            }
        }
    }

    /**
     * Views are restored only if the matching entry found an activity; the fields and flag are
     * cleared either way.
     */
    private void exitFullScreenMode() {
        if (activity != null && contentView != null) {
            restorePlayerView();
        }
        activity = null;
        contentView = null;
        inFullScreen = false;
    }

    /**
     * Restores the window first, then moves the player from the full-screen container back into
     * originalContainer and removes the full-screen container. When originalContainer is null the
     * player is left detached.
     */
    private void restorePlayerView() {
        exitFullScreen((BaseActionBarActivity) activity, contentView);
        if (fullScreenContainer != null) {
            fullScreenContainer.removePlayer(playerView);
        }
        if (originalContainer != null) {
            originalContainer.addPlayerWithSource(playerView);
            VideoPlayerBase.saveProgress(playerView);
        }
        contentView.removeView(fullScreenContainer);
    }

    /**
     * VideoPlayerBase.init calls this once per player view.
     */
    void attachListeners() {
        playerView.addListener(new FullScreenCallback(this));
        playerView.setDetachListener(new DetachListener(this));
    }

    public void setHolder(VideoViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Also overwrites originalContainer with the player's current container, or null when the
     * player is not inside a PlayerViewContainer; VideoPlayerBase.getPlayerView goes through here,
     * so every attach records it.
     */
    DogPlayerView takePlayerView() {
        if (playerView != null) {
            originalContainer = detachFromParent();
        }
        return playerView;
    }

    PlayerViewContainer detachFromParent() {
        if (playerView == null) {
            return null;
        }
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != null && parent instanceof PlayerViewContainer) {
            PlayerViewContainer container = (PlayerViewContainer) parent;
            container.removePlayer(playerView);
            return container;
        }
        return null;
    }

    /**
     * An inline detach hides the holder's loading indicator and drops the holder.
     */
    public void onPlayerDetached() {
        if (!inFullScreen) {
            if (holder != null) {
                holder.hideLoading();
                clearHolder();
            }
        }
    }

    public void clearHolder() {
        holder = null;
    }

    /**
     * Empties both containers and drops them; the next entry builds a new full-screen container.
     */
    void releaseViews() {
        if (originalContainer != null) {
            originalContainer.removeAllViews();
            originalContainer = null;
        }
        if (fullScreenContainer != null) {
            fullScreenContainer.removeAllViews();
            fullScreenContainer = null;
        }
    }

    /**
     * Forwards full-screen events only while hasReference holds.
     */
    private static class FullScreenCallback
            extends ReferenceHolder<FullScreenController>
            implements PlayerEventListener {
        public FullScreenCallback(FullScreenController t) {
            super(t);
        }

        @Override
        public void onExitFullScreen() {
            if (hasReference()) {
                getReference().exitFullScreenMode();
            }
        }

        @Override
        public void onEnterFullScreen(boolean fromUser, boolean isPortrait) {
            if (hasReference()) {
                getReference().enterFullScreenMode(fromUser, isPortrait);
            }
        }

    }

    static class DetachListener
            extends ReferenceHolder<FullScreenController>
            implements DogPlayerView.PlayerDetachListener {
        public DetachListener(FullScreenController t) {
            super(t);
        }

        @Override
        public void onDetached() {
            if (hasReference()) {
                getReference().onPlayerDetached();
            }
        }
    }
}
