package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * The buffer allocator.
 */
public final class DefaultAllocator {

    final int segmentSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.segmentSize = individualAllocationSize;
    }
}
