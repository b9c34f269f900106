package com.google.android.exoplayer2;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * A timeline of one period in one window, for a single progressive video.
 */
public class Timeline {

    private final long durationMs;
    private final boolean seekable;

    public Timeline(long durationMs, boolean seekable) {
        this.durationMs = durationMs;
        this.seekable = seekable;
    }

    /** @return the number of windows */
    public int getWindowCount() {
        return 1;
    }

    /** @return the number of periods */
    public int getPeriodCount() {
        return 1;
    }

    public Period getPeriod(int index, Period period) {
        period.durationMs = durationMs;
        return period;
    }

    public Window getWindow(int index, Window window) {
        window.durationMs = durationMs;
        window.isSeekable = seekable;
        window.isDynamic = false;
        return window;
    }

    /**
     * A period: getDurationMs() its duration in ms.
     */
    public static final class Period {
        long durationMs = -9223372036854775807L;

        public long getDurationMs() {
            return durationMs;
        }
    }

    /**
     * A window: getDurationMs() its duration in ms, isSeekable whether it can be sought, isDynamic
     * whether it is live.
     */
    public static final class Window {
        long durationMs = -9223372036854775807L;
        public boolean isSeekable;
        public boolean isDynamic;

        public long getDurationMs() {
            return durationMs;
        }
    }
}
