package com.analytics.event.core;

/**
 * Stand-in for the logger of an outside analytics library: events are accepted and dropped.
 */
public class EventLogger {

    private static final EventLogger INSTANCE = new EventLogger();

    public static EventLogger getInstance() {
        return INSTANCE;
    }

    public void logEvent(AnalyticsEvent event) {
    }
}
