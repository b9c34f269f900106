package com.b.a.g;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video cache proxy's range-request hub: when a player asks the proxy for bytes
 * beyond what its file holds, the proxy serves them straight from the origin and asks the
 * registered listeners to fetch the missing bytes in between through the proxy, so the file can
 * grow to cover them.
 */
public final class c {

    /**
     * Asked to fetch the bytes start..end (inclusive) of url through the proxy.
     */
    public interface a_2 {
        void a(String url, long start, long end);
    }

    private static final c instance = new c();
    private final CopyOnWriteArrayList<a_2> listeners = new CopyOnWriteArrayList<>();

    public static c a() {
        return instance;
    }

    public void a(a_2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void request(String url, long start, long end) {
        for (a_2 listener : listeners) {
            listener.a(url, start, end);
        }
    }
}
