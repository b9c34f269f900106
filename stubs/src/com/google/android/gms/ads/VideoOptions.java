package com.google.android.gms.ads;

/**
 * Stand-in for the video options of a native ad request, under the obfuscated names the app
 * calls. The stand-in's ads carry no video, so the options are not kept.
 */
public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {
        /** setStartMuted */
        public Builder a(boolean startMuted) {
            return this;
        }

        /** build */
        public VideoOptions a() {
            return new VideoOptions();
        }
    }
}
