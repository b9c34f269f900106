package com.belvalin.adapters.vh.recycler.news.video.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.h.g;
import com.google.android.exoplayer2.h.k;
import com.google.android.exoplayer2.h.m;
import com.google.android.exoplayer2.h.o;
import com.google.android.exoplayer2.h.p;
import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;

/**
 * Every source built here reads through the static VideoPreloader.cache, so playback and
 * preloading use the same cache object.
 */
public class DataSourceFactory implements g.a_2 {

    private final Context context;
    private final long cacheSize;
    private final m upstreamFactory;

    /**
     * The upstream factory is built once and reused for every source; cacheSize only goes to the
     * sink made in a().
     */
    DataSourceFactory(Context context, long cacheSize) {
        this.context = context;
        this.cacheSize = cacheSize;
        k bandwidthMeter = new k();
        this.upstreamFactory = new m(this.context, bandwidthMeter,
                new o(PlayerUtils.getProcessName(), bandwidthMeter));
    }

    @Override
    public g a() {
        return new com.google.android.exoplayer2.h.a.c(VideoPreloader.cache, upstreamFactory.b(),
                new p(), new com.google.android.exoplayer2.h.a.b_2(VideoPreloader.cache, cacheSize), 3, null);
    }
}
