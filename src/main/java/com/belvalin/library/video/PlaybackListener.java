/*
 * Playback event callbacks; onError passes a message with a numeric code.
 */
package com.belvalin.library.video;

public interface PlaybackListener {

    void onStart();

    void onError(String message, int what);

    void onProgress(final long progress);

    void onPause();

    void onComplete();

    void onStop();

    void onRelease();
}
