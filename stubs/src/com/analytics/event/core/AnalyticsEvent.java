package com.analytics.event.core;

/**
 * Stand-in for the event of an outside analytics library. EventLogger drops it, so the name and
 * attributes are not kept.
 */
public class AnalyticsEvent {

    public AnalyticsEvent(String name) {
    }

    public AnalyticsEvent putAttribute(String key, String value) {
        return this;
    }
}
