package com.belvalin.library.video.listener;

/**
 * Receives the player state codes: -1 error, 0 idle, 1 loading, 3 playing, 4 paused, 5 buffering,
 * 6 stopped, 8 ended.
 */
public interface PlayerStateListener {

    void onStateChanged(int state);
}
