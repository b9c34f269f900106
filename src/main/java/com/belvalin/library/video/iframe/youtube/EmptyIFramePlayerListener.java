/*
 * Gives eleven IFramePlayerListener callbacks empty bodies, so a subclass overrides only the
 * events it needs. Being abstract, it is used only through subclasses such as
 * IFramePlayerStateListener, which overrides four of them.
 */
package com.belvalin.library.video.iframe.youtube;

import com.belvalin.library.video.iframe.IFramePlayerListener;

public abstract class EmptyIFramePlayerListener implements IFramePlayerListener {

    @Override
    public void onReady() {

    }

    @Override
    public void onApiChange() {

    }

    @Override
    public void onLoadedFraction(double loadedFraction) {

    }

    @Override
    public void onCurrentSecond(float second) {

    }

    @Override
    public void onStateChange(int state) {

    }

    @Override
    public void onVideoId(String videoId) {

    }

    @Override
    public void onDuration(float duration) {

    }

    @Override
    public void onPlaybackQuality(int quality) {

    }

    @Override
    public void onPlaybackRateChange(String quality) {

    }

    @Override
    public void onError(int state) {

    }

    @Override
    public void onVideoLoaded(String videoId) {

    }
}
