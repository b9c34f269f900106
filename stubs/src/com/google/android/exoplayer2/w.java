package com.google.android.exoplayer2;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see v for what the stand-in player does.
 * A timeline of one period in one window, for a single progressive video.
 */
public class w {

    private final long durationMs;
    private final boolean seekable;

    public w(long durationMs, boolean seekable) {
        this.durationMs = durationMs;
        this.seekable = seekable;
    }

    /** @return the number of windows */
    public int b() {
        return 1;
    }

    /** @return the number of periods */
    public int c() {
        return 1;
    }

    public a_2 a(int index, a_2 period) {
        period.durationMs = durationMs;
        return period;
    }

    public b_2 a(int index, b_2 window) {
        window.durationMs = durationMs;
        window.d = seekable;
        window.e = false;
        return window;
    }

    /**
     * A period: a() its duration in ms.
     */
    public static final class a_2 {
        long durationMs = -9223372036854775807L;

        public long a() {
            return durationMs;
        }
    }

    /**
     * A window: b() its duration in ms, d whether it can be sought, e whether it is live.
     */
    public static final class b_2 {
        long durationMs = -9223372036854775807L;
        public boolean d;
        public boolean e;

        public long b() {
            return durationMs;
        }
    }
}
