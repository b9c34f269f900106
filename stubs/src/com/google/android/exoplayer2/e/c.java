package com.google.android.exoplayer2.e;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.h.g;

import java.io.IOException;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * A progressive media source: the media at a URI, read through a data source made by the factory
 * and cached under the custom cache key (the URI when none is given); load errors also go to the
 * listener on the event handler.
 */
public class c implements e {

    /**
     * Load errors.
     */
    public interface a_2 {
        void a(IOException error);
    }

    private final Uri uri;
    private final g.a_2 dataSourceFactory;
    private final Handler eventHandler;
    private final a_2 eventListener;
    private final String customCacheKey;

    public c(Uri uri, g.a_2 dataSourceFactory, com.google.android.exoplayer2.c.c_2 extractorsFactory,
             Handler eventHandler, a_2 eventListener) {
        this(uri, dataSourceFactory, extractorsFactory, eventHandler, eventListener, null);
    }

    public c(Uri uri, g.a_2 dataSourceFactory, com.google.android.exoplayer2.c.c_2 extractorsFactory,
             Handler eventHandler, a_2 eventListener, String customCacheKey) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.customCacheKey = customCacheKey;
    }

    @Override
    public void load(Progress progress) throws IOException {
        g source = dataSourceFactory.a();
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
                        eventListener.a(error);
                    }
                });
            }
            throw error;
        } finally {
            source.close();
        }
    }
}
