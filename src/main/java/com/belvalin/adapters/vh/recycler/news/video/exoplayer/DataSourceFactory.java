/*
 * Supplies ExoPlayer with cache-backed sources. Each createDataSource call wraps a new upstream
 * source in a CacheDataSource over VideoPreloader's shared cache, so preloaded video bytes are
 * read from disk and newly fetched bytes are written back to it.
 */
package com.belvalin.adapters.vh.recycler.news.video.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;

public class DataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final long cacheSize;
    private final DefaultDataSourceFactory upstreamFactory;

    /**
     * The upstream factory is built once and reused for every source; cacheSize only goes to the
     * sink made in createDataSource().
     */
    DataSourceFactory(Context context, long cacheSize) {
        this.context = context;
        this.cacheSize = cacheSize;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The HTTP factory and the outer factory share one bandwidth meter. The user agent comes
        // from PlayerUtils, which needs the application instance to exist when this constructor
        // runs.
        this.upstreamFactory = new DefaultDataSourceFactory(this.context, bandwidthMeter,
                new DefaultHttpDataSourceFactory(PlayerUtils.getUserAgent(), bandwidthMeter));
    }

    @Override
    public DataSource createDataSource() {
        // VideoPreloader.cache is read on each call, so every new source uses whatever cache that
        // field holds at that moment.
        return new CacheDataSource(VideoPreloader.cache, upstreamFactory.createDataSource(),
                new FileDataSource(), new CacheDataSink(VideoPreloader.cache, cacheSize), 3, null);
    }
}
