package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * The bandwidth meter: counts the bytes the HTTP sources transfer.
 */
public final class DefaultBandwidthMeter {

    private long bytesTransferred;

    synchronized void onTransfer(int bytes) {
        bytesTransferred += bytes;
    }

    public synchronized long getBytesTransferred() {
        return bytesTransferred;
    }
}
