package com.google.android.exoplayer2.g;

import com.google.android.exoplayer2.e.l;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * A track selector that maps tracks to renderers; a() the current mapping, null before any media
 * has tracks (the stand-in exposes no tracks).
 */
public abstract class e {

    a_2 current;

    public a_2 a() {
        return current;
    }

    /**
     * The mapping: a the renderer count, a(r) renderer r's groups, a(r, g, adaptive) group g's
     * adaptive support, a(r, g, t) track t's format support, a() the groups no renderer takes.
     */
    public static final class a_2 {
        public final int a;
        private final l[] rendererGroups;
        private final l unassociated;

        public a_2(l[] rendererGroups, l unassociated) {
            this.rendererGroups = rendererGroups;
            this.a = rendererGroups.length;
            this.unassociated = unassociated;
        }

        public l a(int renderer) {
            return rendererGroups[renderer];
        }

        public int a(int renderer, int group, boolean includeCapabilitiesExceededTracks) {
            return 0;
        }

        public int a(int renderer, int group, int track) {
            return 0;
        }

        public l a() {
            return unassociated;
        }
    }
}
