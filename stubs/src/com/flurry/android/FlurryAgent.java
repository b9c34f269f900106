package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent (an outside analytics service, not rebuilt here).
 * Events are accepted and dropped. A session is counted between onStartSession and onEndSession;
 * when the first one opens, onSessionStarted reaches the listener (the one set by then) on the
 * main thread shortly after, as the agent reports it.
 */
public final class FlurryAgent {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int openSessions;
    private static volatile FlurryAgentListener listener;

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setLogEvents(boolean logEvents) {
    }

    public static void setFlurryAgentListener(FlurryAgentListener agentListener) {
        listener = agentListener;
    }

    public static synchronized boolean isSessionActive() {
        return openSessions > 0;
    }

    public static void onStartSession(Context context) {
        boolean started;
        synchronized (FlurryAgent.class) {
            started = openSessions++ == 0;
        }
        if (started) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FlurryAgentListener current = listener;
                    if (current != null) {
                        current.onSessionStarted();
                    }
                }
            });
        }
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, boolean timed) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventName) {
    }
}
