package com.google.android.exoplayer2.decoder;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * Decoder counters.
 */
public final class DecoderCounters {
    public int renderedOutputBufferCount;
    public int droppedOutputBufferCount;
}
