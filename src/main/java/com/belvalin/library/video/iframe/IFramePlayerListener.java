package com.belvalin.library.video.iframe;

/**
 * Callbacks of the YouTube iframe page hosted by {@link IFramePlayer}, delivered on the main
 * thread. States use the player codes (1 loading, 3 playing, 4 paused, 5 buffering, 8 ended, 0
 * cued); errors are 0 invalid request, 1 HTML5 player error, 2 video not found, 3 not embeddable.
 */
public interface IFramePlayerListener {

    void onReady();

    void onApiChange();

    void onLoadedFraction(double loadedFraction);

    void onCurrentSecond(float second);

    void onStateChange(int state);

    void onVideoId(String videoId);

    void onDuration(float duration);

    void onPlaybackQuality(int quality);

    void onPlaybackRateChange(String rate);

    void onError(int error);

    void onVideoLoaded(String videoId);
}
