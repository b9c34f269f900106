package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * Makes data sources that read file URIs and paths from disk and everything else through the
 * base (HTTP) factory.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
                                    DataSource.Factory baseFactory) {
        this.baseFactory = baseFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private DataSource delegate;

            @Override
            public long open(Uri uri, long position, String key) throws IOException {
                String scheme = uri.getScheme();
                delegate = scheme == null || "file".equals(scheme) ? new FileDataSource()
                        : baseFactory.createDataSource();
                return delegate.open(uri, position, key);
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return delegate.read(buffer, offset, length);
            }

            @Override
            public void close() {
                if (delegate != null) {
                    delegate.close();
                }
            }
        };
    }
}
