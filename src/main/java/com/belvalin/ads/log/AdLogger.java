/*
 * Builds a JSON event for each ad impression or click and passes it to a replaceable LogSink,
 * which starts as LogcatLogger. Each event holds the ad id and the ad's landingUrl, which AdParser
 * fills with the ad unit. That value is encrypted and URL-encoded through AdConfig.urlEncode. The
 * event also holds the action name and a timestamp in milliseconds.
 */
package com.belvalin.ads.log;

import com.belvalin.ads.NativeAd;
import com.belvalin.ads.request.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdLogger {

    private static LogSink sink = new LogcatLogger();

    public static void logClick(NativeAd ad) {
        log(ad, "click");
    }

    private static void log(NativeAd ad, String action) {
        JSONObject object = new JSONObject();
        try {
            object.put("aid", ad.id);
            object.put("adunit", AdConfig.urlEncode(ad.landingUrl));
            object.put("log_type", "ads");
            object.put("action", action);
            object.put("ts", System.currentTimeMillis());
            if (sink != null) {
                sink.log(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null sink is ignored, so the current sink stays in place.
     */
    public static void setSink(LogSink sink) {
        if (sink != null) {
            AdLogger.sink = sink;
        }
    }

    public static void logImpression(NativeAd ad) {
        log(ad, "impression");
    }
}
