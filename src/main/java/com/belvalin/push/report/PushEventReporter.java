/*
 * Logs a "push_received" analytics event, recording the given in-app push type under its "sdk"
 * attribute.
 */
package com.belvalin.push.report;

import com.analytics.event.core.AnalyticsEvent;
import com.analytics.event.core.EventLogger;

public class PushEventReporter {

    public static void reportReceived(String inappPushType) {
        AnalyticsEvent event = new AnalyticsEvent("push_received");
        event.putAttribute("sdk", inappPushType);
        EventLogger.getInstance().logEvent(event);
    }

}
