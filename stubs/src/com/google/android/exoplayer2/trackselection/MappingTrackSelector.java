package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * A track selector that maps tracks to renderers; getCurrentMappedTrackInfo() the current mapping,
 * null before any media has tracks (the stand-in exposes no tracks).
 */
public abstract class MappingTrackSelector {

    MappedTrackInfo current;

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return current;
    }

    /**
     * The mapping: length the renderer count, getTrackGroups(r) renderer r's groups,
     * getAdaptiveSupport(r, g, adaptive) group g's adaptive support, getTrackFormatSupport(r, g, t)
     * track t's format support, getUnassociatedTrackGroups() the groups no renderer takes.
     */
    public static final class MappedTrackInfo {
        public final int length;
        private final TrackGroupArray[] rendererGroups;
        private final TrackGroupArray unassociated;

        public MappedTrackInfo(TrackGroupArray[] rendererGroups, TrackGroupArray unassociated) {
            this.rendererGroups = rendererGroups;
            this.length = rendererGroups.length;
            this.unassociated = unassociated;
        }

        public TrackGroupArray getTrackGroups(int renderer) {
            return rendererGroups[renderer];
        }

        public int getAdaptiveSupport(int renderer, int group, boolean includeCapabilitiesExceededTracks) {
            return 0;
        }

        public int getTrackFormatSupport(int renderer, int group, int track) {
            return 0;
        }

        public TrackGroupArray getUnassociatedTrackGroups() {
            return unassociated;
        }
    }
}
