/*
 * Sends promotion events to both Flurry and the app's AnalyticsEvents, prefixing every name with
 * "prom_", so "share" is logged as "prom_share".
 */
package com.belvalin.mvp.ui.promotion.util;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.events.AnalyticsEvents;

import java.util.Iterator;
import java.util.Map;

/**
 * For logging promotion events
 *
 */
public final class PromotionAnalytics {

    public static void logEvent(String eventName) {
        String finalEventName = "prom_" + eventName;
        FlurryAgent.logEvent(finalEventName);
        AnalyticsEvents.logNamedEvent(finalEventName);
    }

    public static void logEventWithParams(String eventName, Map<String, String> params) {
        String finalEventName = "prom_" + eventName;
        FlurryAgent.logEvent(finalEventName, params);

        // Copies each string pair into a Bundle for AnalyticsEvents. An empty map gives an empty
        // Bundle, and params must be non-null because size() is called on it.
        Bundle bundle = new Bundle();
        if (params.size() > 0) {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = (String) entry.getValue();
                bundle.putString(key, val);
            }
        }
        AnalyticsEvents.logEvent(finalEventName, bundle);
    }
}
