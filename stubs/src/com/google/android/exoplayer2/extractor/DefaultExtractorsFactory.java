package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * The extractors factory. The stand-in reads only the MP4 boxes that give duration and size.
 */
public class DefaultExtractorsFactory {
}
