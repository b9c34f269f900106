package com.google.android.exoplayer2.h;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * Makes data sources that read file URIs and paths from disk and everything else through the
 * base (HTTP) factory.
 */
public final class m implements g.a_2 {

    private final g.a_2 baseFactory;

    public m(Context context, k listener, g.a_2 baseFactory) {
        this.baseFactory = baseFactory;
    }

    @Override
    public g a() {
        return b();
    }

    public g b() {
        return new g() {
            private g delegate;

            @Override
            public long open(Uri uri, long position, String key) throws IOException {
                String scheme = uri.getScheme();
                delegate = scheme == null || "file".equals(scheme) ? new p() : baseFactory.a();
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
