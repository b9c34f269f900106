package com.google.android.gms.ads;

/**
 * Stand-in for the video options of a native ad request. The stand-in's ads carry no video, so the options are not kept.
 */
public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
