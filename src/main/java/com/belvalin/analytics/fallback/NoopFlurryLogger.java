/*
 * An EventTracker that sends nothing; trackEvent and stopTimer do nothing, while the other two
 * methods write the event name to the error log.
 */
package com.belvalin.analytics.fallback;

import android.util.Log;

import com.belvalin.callback.EventTracker;

import java.util.Map;

public class NoopFlurryLogger implements EventTracker {

    /**
     * Created eagerly with the private constructor, so getInstance always returns this one object.
     */
    private static final EventTracker instance = new NoopFlurryLogger();


    private NoopFlurryLogger() {

    }

    public static EventTracker getInstance() {
        return instance;
    }

    @Override
    public void trackEvent(String eventName) {
    }

    @Override
    public void trackEventWithParams(String eventName, Map<String, String> params) {
        Log.e("", "### ===> DefaultFlurryApi , no operation!!!! -> " + eventName);
    }

    @Override
    public void trackEventFlag(String eventName, boolean enableCount) {
        Log.e("", "### ===> DefaultFlurryApi , no operation!!!! -> " + eventName);
    }

    @Override
    public void stopTimer(String eventName) {
    }
}
