package com.belvalin.library.video;

/**
 * Commands and queries of a video player view. Positions and durations are in seconds.
 */
public interface VideoPlayer {

    void play();

    void pause();

    void resume();

    void stop();

    void release();

    /**
     * Loads the video at path (a URL, or a YouTube video id) and starts it.
     */
    void prepare(String path, int state);

    void seekTo(long position);

    long getCurrentPosition();

    long getDuration();

    int getBufferPercentage();

    boolean isPlaying();

    boolean isPaused();

    boolean isBuffering();

    boolean isStopped();

    boolean isFullScreen();

    boolean isNormalScreen();

    void toggleFullScreen(boolean allow);

    boolean exitFullScreen();
}
