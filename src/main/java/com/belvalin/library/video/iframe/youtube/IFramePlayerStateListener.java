/*
 * Records events from an IFramePlayer into private fields: the latest playback second, a playing
 * flag, a stored error code and the last loaded video id. It keeps the VideoPlayer it was built
 * with.
 */
package com.belvalin.library.video.iframe.youtube;

import com.belvalin.library.video.VideoPlayer;

public class IFramePlayerStateListener extends EmptyIFramePlayerListener {

    private final VideoPlayer controller;
    private float currentSecond;
    private boolean playing = false;
    /**
     * Stays -1 until onError reports code 1.
     */
    private int state = -1;
    private String currentVideoId;

    public IFramePlayerStateListener(VideoPlayer controller) {
        this.controller = controller;
    }

    @Override
    public void onCurrentSecond(float second) {
        this.currentSecond = second;
    }

    @Override
    public void onStateChange(int state) {

        // Code 3 sets playing and codes 4 and 8 clear it; any other code leaves the flag
        // unchanged.
        switch (state) {

            case 3:
                playing = true;
                break;
            case 4:
            case 8:
                playing = false;
                break;
        }
    }

    @Override
    public void onError(int state) {

        // Only error code 1 is stored; every other code is ignored.
        switch (state) {
            case 1:
                this.state = state;
                break;
        }
    }

    @Override
    public void onVideoLoaded(String videoId) {
        this.currentVideoId = videoId;
    }
}
