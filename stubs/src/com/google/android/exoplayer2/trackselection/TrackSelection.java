package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * A selection of tracks from one group: length() how many, getFormat(i) the format of the i-th,
 * getTrackGroup() the group, indexOf(t) the index of group track t in the selection or -1.
 */
public interface TrackSelection {
    int length();

    Format getFormat(int index);

    TrackGroup getTrackGroup();

    int indexOf(int trackIndex);
}
