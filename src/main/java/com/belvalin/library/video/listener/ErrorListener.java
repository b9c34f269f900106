package com.belvalin.library.video.listener;

/**
 * Told when playback fails, with the URL or video id that failed (may be empty).
 */
public interface ErrorListener {

    void onError(String urlOrVideoId);
}
