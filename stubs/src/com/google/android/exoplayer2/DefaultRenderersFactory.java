package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * The renderers factory (nothing is rendered by the stand-in).
 */
public class DefaultRenderersFactory {

    final Context context;

    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
        this.context = context;
    }
}
