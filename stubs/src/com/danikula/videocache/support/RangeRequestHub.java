package com.danikula.videocache.support;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video cache proxy's range-request hub (an addition to AndroidVideoCache): when
 * a player asks the proxy for bytes beyond what its file holds, the proxy serves them straight
 * from the origin and asks the registered listeners to fetch the missing bytes in between through
 * the proxy, so the file can grow to cover them.
 */
public final class RangeRequestHub {

    /**
     * Asked to fetch the bytes start..end (inclusive) of url through the proxy.
     */
    public interface Listener {
        void onRangeRequest(String url, long start, long end);
    }

    private static final RangeRequestHub instance = new RangeRequestHub();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static RangeRequestHub getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void request(String url, long start, long end) {
        for (Listener listener : listeners) {
            listener.onRangeRequest(url, start, end);
        }
    }
}
