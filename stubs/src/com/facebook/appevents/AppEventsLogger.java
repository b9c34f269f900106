package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Facebook's app-events logger (an outside analytics service, not rebuilt here):
 * events are accepted and dropped.
 */
public class AppEventsLogger {

    private static final AppEventsLogger INSTANCE = new AppEventsLogger();

    public static AppEventsLogger newLogger(Context context) {
        return INSTANCE;
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
