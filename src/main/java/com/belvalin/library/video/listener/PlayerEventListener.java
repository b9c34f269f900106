package com.belvalin.library.video.listener;

/**
 * Full-screen events of a player view.
 */
public interface PlayerEventListener {

    /**
     * @param fromUser   the user asked for full screen
     * @param isPortrait the video is at least as high as it is wide
     */
    void onEnterFullScreen(boolean fromUser, boolean isPortrait);

    void onExitFullScreen();
}
