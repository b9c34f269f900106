package com.google.android.exoplayer2.a;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.b.d;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * Audio renderer events (the stand-in plays no audio, so none are sent).
 */
public interface e {
    void a(int audioSessionId);

    void c(d counters);

    void d(d counters);

    void b(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void b(Format format);

    void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
}
