/*
 * Marks a news id as recently fetched and records its creation time. Equality and hash use only
 * the id string, so List.indexOf with a fresh instance finds an existing entry whatever its
 * timestamp.
 */
package com.belvalin.adapters.vh.recycler.news.video.url;

import java.util.concurrent.TimeUnit;

public class CachedUrl {

    private String url = "";
    private long timestamp;

    private CachedUrl(String srcUrl) {
        this.url = srcUrl;
        this.timestamp = System.currentTimeMillis();
    }

    public static CachedUrl create(String url) {
        return new CachedUrl(url);
    }

    public boolean isExpired() {
        final long current  = System.currentTimeMillis();
        // Expired more than 30 minutes (1,800,000 ms) after create. At exactly 1,800,000 ms the
        // entry still counts as fresh.
        return current - timestamp > TimeUnit.MINUTES.toMillis(30);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CachedUrl cached = (CachedUrl) o;

        return url != null ? url.equals(cached.url) : cached.url == null;

    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
