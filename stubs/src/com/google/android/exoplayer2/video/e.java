package com.google.android.exoplayer2.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.b.d;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * Video renderer events (the stand-in decodes nothing, so none are sent).
 */
public interface e {
    void a(d counters);

    void b(d counters);

    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void a(Surface surface);

    void a(int droppedFrames, long elapsedMs);

    void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void a(Format format);
}
