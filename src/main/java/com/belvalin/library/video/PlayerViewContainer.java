/*
 * FrameLayout that hosts DogPlayerView instances filling its bounds, records the source number of
 * the last added player so addPlayerWithSource can reuse it, tells a removed player it was
 * detached, and tells its own listener when it leaves the window.
 */
package com.belvalin.library.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PlayerViewContainer extends FrameLayout {

    /**
     * One params object, MATCH_PARENT both ways, shared by every container.
     */
    private static final ViewGroup.LayoutParams LAYOUT_PARAMS =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private ContainerDetachListener detachListener;
    private int playerSource;

    public PlayerViewContainer(Context context) {
        this(context, null);
    }

    public PlayerViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerViewContainer(Context context, AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void removePlayer(DogPlayerView player) {
        if (player == null) {
            return;
        }
        super.removeView(player);
        player.notifyDetached();
    }

    /**
     * Existing children stay; a player that still has another parent makes addView throw
     * IllegalStateException, so it must be removed there first.
     */
    public void addPlayer(DogPlayerView player, int playerSource) {
        if (player == null) {
            return;
        }

        this.playerSource = playerSource;
        super.addView(player, LAYOUT_PARAMS);
        player.setPlayerSource(playerSource);
    }

    /**
     * Reuses the last source given to addPlayer, or 0 if none was.
     */
    public void addPlayerWithSource(DogPlayerView player) {
        addPlayer(player, playerSource);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (detachListener != null) {
            detachListener.onDetached();
        }
    }

    public void setOnDetachListener(ContainerDetachListener listener) {
        detachListener = listener;
    }

    public interface ContainerDetachListener {
        void onDetached();
    }
}
