package com.belvalin.callback;

import java.util.Map;

/**
 * Receives named events, plain, with string parameters, or with a boolean flag.
 */
public interface EventTracker {

    void trackEvent(String eventName);

    void trackEventWithParams(String eventName, Map<String, String> map);

    void trackEventFlag(String eventName, boolean flag);

    /**
     * Ends the timed event started by trackEventFlag(eventName, true).
     */
    void stopTimer(String eventName);
}
