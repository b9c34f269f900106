/*
 * Default sink: it only prints each event to logcat at error level, with an empty tag.
 */
package com.belvalin.ads.log;

import android.util.Log;

import org.json.JSONObject;

public final class LogcatLogger implements LogSink {

    @Override
    public void log(JSONObject object) {
        Log.e("", "@@@ ads log WILL NOT UPLOAD !!! " + object);
    }
}
