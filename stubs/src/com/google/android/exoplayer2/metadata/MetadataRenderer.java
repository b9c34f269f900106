package com.google.android.exoplayer2.metadata;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * The metadata renderer, of which only its output is stood in for.
 */
public final class MetadataRenderer {

    private MetadataRenderer() {
    }

    /**
     * Receives timed metadata.
     */
    public interface Output {
        void onMetadata(Metadata metadata);
    }
}
