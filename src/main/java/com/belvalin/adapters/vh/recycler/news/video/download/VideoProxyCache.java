/*
 * Owns the single local HttpProxyCacheServer used for video playback, built lazily with names from
 * VideoUrlMapper, the video cache directory and a cached thread pool. getProxyUrl hands out proxy
 * URLs and remembers their sources, so getSourceUrl can map back to the cache key. The first
 * getProxy call also registers a listener that turns range requests from RangeRequestHub into
 * Volley GETs through the proxy, so the requested bytes pass through it into the cache.
 */
package com.belvalin.adapters.vh.recycler.news.video.download;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belvalin.SdkCore;
import com.belvalin.app.BelvaLinApp;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.support.ProxyLog;
import com.danikula.videocache.support.RangeRequestHub;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class VideoProxyCache {
    private static volatile HttpProxyCacheServer proxy;
    /**
     * Source URL of each URL the proxy handed out for playback.
     */
    private static final Map<String, String> sourceUrls = new ConcurrentHashMap<>();

    /**
     * The URL to play sourceUrl through the proxy; the source is remembered for getSourceUrl.
     */
    public static String getProxyUrl(String sourceUrl) {
        String playUrl = getProxy().getProxyUrl(sourceUrl);
        // Only non-null pairs are stored, and entries are never removed.
        if (playUrl != null && sourceUrl != null) {
            sourceUrls.put(playUrl, sourceUrl);
        }
        return playUrl;
    }

    /**
     * The source URL behind a URL from getProxyUrl (any other URL is its own source), which is
     * the key videos are cached under.
     */
    public static String getSourceUrl(String playUrl) {
        // For example, a proxy URL from getProxyUrl returns its source, while an unknown URL, a
        // source URL or null is returned as given.
        String source = playUrl != null ? sourceUrls.get(playUrl) : null;
        return source != null ? source : playUrl;
    }

    public static HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            synchronized (VideoProxyCache.class) {
                if (proxy == null) {
                    proxy = createProxy();
                    // The range listener is registered once, by the call that creates the proxy.
                    RangeRequestHub.getInstance().addListener(new RangeDownloadListener());
                }
            }
        }

        return proxy;
    }

    /**
     * Files are named by VideoUrlMapper, so a registered extension is appended to the MD5 name.
     */
    private static HttpProxyCacheServer createProxy() {
        BelvaLinApp app = BelvaLinApp.getInstance();
        return new HttpProxyCacheServer.Builder(app)
                .fileNameGenerator(VideoUrlMapper.getInstance())
                .cacheDirectory(VideoCacheDirectory.getCacheDirectory())
                .executor(Executors.newCachedThreadPool())
                .build();
    }

    private static class RangeDownloadListener implements RangeRequestHub.Listener {

        /**
         * One queue for the whole process, shared by every range request.
         */
        private final static RequestQueue requestQueue = Volley.newRequestQueue(SdkCore.getAppContext());

        @Override
        public void onRangeRequest(String resUrl, long start, long end) {
            VideoDataRequest request = new VideoDataRequest(
                    Request.Method.GET,
                    getProxy().getProxyUrl(resUrl),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ProxyLog.d("", "### video download onResponse : " + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ProxyLog.d("", "### video download onErrorResponse : " + error);
                        }
                    });

            // Negative starts are clamped to 0, and a positive end gives a closed range. For
            // example, start 100 and end 199 give bytes=100-199, while end 0 gives the open
            // bytes=100-. Locale.ROOT keeps the digits ASCII.
            start = Math.max(0L, start);
            String rangeValue;
            if (end > 0) {
                rangeValue = String.format(Locale.ROOT, "bytes=%d-%d", start, end);
            } else {
                rangeValue = String.format(Locale.ROOT, "bytes=%d-", start);
            }

            request.addHeader("Range", rangeValue);
            // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30 * 1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
    }

    private static class VideoDataRequest extends StringRequest {

        private final Map<String, String> headers = new HashMap<>();

        public VideoDataRequest(
                int method,
                String url,
                Response.Listener<String> listener,
                Response.ErrorListener errorListener ) {
            super(method, url, listener, errorListener);
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        /**
         * The body is not kept and the listener gets a fixed string, since the proxy stores the
         * bytes as it streams them; cache headers are still parsed.
         */
        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return Response.success(
                    "video-data-not-in-this-response-body",
                    HttpHeaderParser.parseCacheHeaders(response));
        }

    }
}
