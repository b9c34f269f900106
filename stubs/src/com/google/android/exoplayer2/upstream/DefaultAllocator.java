package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * The buffer allocator.
 */
public final class DefaultAllocator {

    final int segmentSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.segmentSize = individualAllocationSize;
    }
}
