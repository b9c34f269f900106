package com.google.android.exoplayer2.metadata.e;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * Receives timed metadata.
 */
public interface a_2 {
    void a(Metadata metadata);
}
