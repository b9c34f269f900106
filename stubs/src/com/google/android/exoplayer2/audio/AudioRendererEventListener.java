package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * Audio renderer events (the stand-in plays no audio, so none are sent).
 */
public interface AudioRendererEventListener {
    void onAudioSessionId(int audioSessionId);

    void onAudioEnabled(DecoderCounters counters);

    void onAudioDisabled(DecoderCounters counters);

    void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onAudioInputFormatChanged(Format format);

    void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
}
