/*
 * Wraps each non-null JSON log in an Event of host type 3 and queues it for immediate upload.
 */
package com.belvalin.analytics.ads;

import com.belvalin.ads.log.LogSink;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.Event;

import org.json.JSONObject;

public final class AdLogCallback implements LogSink {
    @Override
    public void log(JSONObject data) {
        if (data == null) return;

        // host type 3 is uploaded to /adx/logs/
        Event event = new Event(data, 3);
        LogManager.getInstance().logNow(event);
    }
}
