package com.google.android.exoplayer2.g;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.e.k;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * A selection of tracks from one group: c() how many, a(i) the format of the i-th, b() the group,
 * c(t) the index of group track t in the selection or -1.
 */
public interface f {
    int c();

    Format a(int index);

    k b();

    int c(int trackIndex);
}
