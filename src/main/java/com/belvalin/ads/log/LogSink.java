/*
 * Destination for ad log events, each one a JSON object built by AdLogger.
 */
package com.belvalin.ads.log;

import org.json.JSONObject;

public interface LogSink {
    void log(JSONObject object);
}
