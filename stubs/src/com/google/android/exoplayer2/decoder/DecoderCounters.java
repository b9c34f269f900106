package com.google.android.exoplayer2.decoder;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * Decoder counters.
 */
public final class DecoderCounters {
    public int renderedOutputBufferCount;
    public int droppedOutputBufferCount;
}
