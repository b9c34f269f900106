package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * A data source that reads what the cache holds for the key from the cache-read source and the
 * rest from upstream, writing the upstream bytes into the cache through the sink. Upstream is
 * opened only once the cached bytes run out, so cached media plays without a network.
 */
public final class CacheDataSource implements DataSource {

    private final Cache cache;
    private final DataSource upstream;
    private final DataSource cacheRead;
    private final CacheDataSink sink;
    private DataSource current;
    private String key;
    private long position;
    private long total;
    private boolean readingCache;
    private boolean sinking;

    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheRead, CacheDataSink sink, int flags,
                           Object eventListener) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheRead = cacheRead;
        this.sink = sink;
    }

    private Uri uri;

    @Override
    public long open(Uri uri, long position, String key) throws IOException {
        this.uri = uri;
        this.key = key != null ? key : uri.toString();
        this.position = position;
        this.total = cache.contentLength(this.key);
        long cached = cache.cachedLength(this.key);
        if (position < cached) {
            readingCache = true;
            current = cacheRead;
            current.open(Uri.fromFile(cache.file(this.key)), position, null);
            return total;
        }
        openUpstream();
        return total;
    }

    private void openUpstream() throws IOException {
        readingCache = false;
        current = upstream;
        long length = upstream.open(uri, position, key);
        if (length > 0) {
            total = length;
            cache.setContentLength(key, length);
        }
        sinking = sink != null && sink.open(key, position);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = current.read(buffer, offset, length);
        if (n == -1 && readingCache) {
            current.close();
            if (total > 0 && position >= total) {
                return -1;
            }
            openUpstream();
            n = current.read(buffer, offset, length);
        }
        if (n > 0) {
            position += n;
            if (!readingCache && sinking) {
                sink.write(buffer, offset, n);
            }
        }
        return n;
    }

    @Override
    public void close() {
        if (current != null) {
            current.close();
        }
        if (sinking) {
            sink.close();
            sinking = false;
        }
        current = null;
    }
}
