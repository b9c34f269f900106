package com.google.android.exoplayer2;

import com.google.android.exoplayer2.e.l;
import com.google.android.exoplayer2.g.g;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see v for what the stand-in player does.
 * The player's states (1 idle, 2 buffering, 3 ready, 4 ended) and its event listener.
 */
public interface q {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * Player events, delivered on the main thread.
     */
    interface a_2 {
        /** The timeline changed. */
        void a(w timeline, Object manifest);

        /** The tracks changed. */
        void a(l trackGroups, g trackSelections);

        /** Loading started or stopped. */
        void c(boolean isLoading);

        /** playWhenReady or the playback state changed. */
        void a(boolean playWhenReady, int playbackState);

        /** Playback failed. */
        void a(e_2 error);

        /** The position jumped (a seek). */
        void f();

        /** The playback parameters changed. */
        void a(p playbackParameters);
    }
}
