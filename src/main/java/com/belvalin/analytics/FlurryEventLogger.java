/*
 * Logs events through FlurryAgent, first calling FlurryInitializer.initFlurry with the application
 * instance in each of the three logging methods so events are logged after that init call.
 */
package com.belvalin.analytics;

import com.flurry.android.FlurryAgent;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.callback.EventTracker;
import com.belvalin.utils.FlurryInitializer;

import java.util.Map;

public class FlurryEventLogger implements EventTracker {

    @Override
    public void trackEvent(String eventName) {
        FlurryInitializer.getInstance().initFlurry(BelvaLinApp.getInstance());
        FlurryAgent.logEvent(eventName);
    }

    @Override
    public void trackEventWithParams(String eventName, Map<String, String> params) {
        FlurryInitializer.getInstance().initFlurry(BelvaLinApp.getInstance());
        FlurryAgent.logEvent(eventName, params);
    }

    @Override
    public void trackEventFlag(String eventName, boolean enableCount) {
        FlurryInitializer.getInstance().initFlurry(BelvaLinApp.getInstance());
        FlurryAgent.logEvent(eventName, enableCount);
    }

    @Override
    public void stopTimer(String eventName) {
        // Ends a timed event without the init call, so it assumes an earlier logging method has
        // already set up Flurry.
        FlurryAgent.endTimedEvent(eventName);
    }
}
