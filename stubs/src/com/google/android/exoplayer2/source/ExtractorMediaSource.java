package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * A progressive media source: the media at a URI, read through a data source made by the factory
 * and cached under the custom cache key (the URI when none is given); load errors also go to the
 * listener on the event handler.
 */
public class ExtractorMediaSource implements MediaSource {

    /**
     * Load errors.
     */
    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final String customCacheKey;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this(uri, dataSourceFactory, extractorsFactory, eventHandler, eventListener, null);
    }

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener, String customCacheKey) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.customCacheKey = customCacheKey;
    }

    @Override
    public void load(Progress progress) throws IOException {
        DataSource source = dataSourceFactory.createDataSource();
        try {
            long total = source.open(uri, 0, customCacheKey);
            byte[] buffer = new byte[16 * 1024];
            long loaded = 0;
            int n;
            while ((n = source.read(buffer, 0, buffer.length)) != -1) {
                loaded += n;
                if (!progress.onData(buffer, n, loaded, total)) {
                    break;
                }
            }
        } catch (final IOException error) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onLoadError(error);
                    }
                });
            }
            throw error;
        } finally {
            source.close();
        }
    }
}
