package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * Makes HTTP data sources that send the user agent and ask for the bytes from the position on.
 */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;
    private final DefaultBandwidthMeter listener;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpSource();
    }

    private final class HttpSource implements DataSource {

        private HttpURLConnection connection;
        private InputStream in;

        @Override
        public long open(Uri uri, long position, String key) throws IOException {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("User-Agent", userAgent);
            if (position > 0) {
                connection.setRequestProperty("Range", "bytes=" + position + "-");
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                connection.disconnect();
                connection = null;
                throw new HttpDataSource.InvalidResponseCodeException(code, uri.toString());
            }
            in = connection.getInputStream();
            long skip = code == 200 ? position : 0;
            while (skip > 0) {
                long skipped = in.skip(skip);
                // A stalled skip just stops here, where the library throws EOFException.
                if (skipped <= 0) {
                    break;
                }
                skip -= skipped;
            }
            long length = connection.getContentLength();
            if (length < 0) {
                return -1;
            }
            // Gives the whole resource's length, so position 1000 answered 206 with Content-Length
            // 4000 gives 5000, where the library's open gives the bytes left from position, here
            // 4000.
            return code == 206 ? position + length : length;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = in.read(buffer, offset, length);
            if (n > 0 && listener != null) {
                listener.onTransfer(n);
            }
            return n;
        }

        @Override
        public void close() {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
            in = null;
            connection = null;
        }
    }
}
