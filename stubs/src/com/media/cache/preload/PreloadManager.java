package com.media.cache.preload;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.support.ProxyLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a video preload helper (no registry serves it under this name): reads the first
 * kilobytes of a video through the caching proxy and stops, so the proxy keeps them in its file.
 */
public final class PreloadManager {

    private static final PreloadManager instance = new PreloadManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private PreloadManager() {
    }

    public static PreloadManager getInstance() {
        return instance;
    }

    public void preload(final HttpProxyCacheServer proxy, final String url, final int sizeKb) {
        if (proxy == null || url == null || sizeKb <= 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String proxyUrl = proxy.getProxyUrl(url);
                if (proxyUrl == null || !proxyUrl.startsWith("http://127.0.0.1")) {
                    // already whole in the cache, or the proxy is not running
                    return;
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(proxyUrl).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[8192];
                    long left = sizeKb * 1024L;
                    int n;
                    while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                        left -= n;
                    }
                    in.close();
                } catch (Exception e) {
                    ProxyLog.d("", "### preload failed : " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
