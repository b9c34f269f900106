package com.belvalin.applink;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Sends the user's actions to Facebook app events (for app-link and install attribution): named
 * events with their parameters, and the app's own actions with the reading language and, where
 * known, the channel.
 */
public final class ActionLogSender {

    private ActionLogSender() {
    }

    public static void logEvent(Context context, String eventName) {
        logEvent(context, eventName, null);
    }

    public static void logEvent(Context context, String eventName, Bundle params) {
        if (context == null) {
            return;
        }
        AppEventsLogger.newLogger(context).logEvent(eventName, params);
    }

    /** An article shared, or a news list refreshed in a channel. */
    public static void send(Context context, String language) {
        logAction(context, "share", language, null);
    }

    public static void send(Context context, String language, String channelId) {
        logAction(context, "list_refresh", language, channelId);
    }

    /** A click on a Facebook ad. */
    public static void sendLog(Context context, String language) {
        logAction(context, "ad_click", language, null);
    }

    /** A gallery opened. */
    public static void sendLanguage(Context context, String language) {
        logAction(context, "gallery_open", language, null);
    }

    /** A video played after the data-use prompt. */
    public static void logLanguage(Context context, String language) {
        logAction(context, "video_play", language, null);
    }

    /** A comment posted. */
    public static void logCommentPost(Context context, String language) {
        logAction(context, "comment_post", language, null);
    }

    /** A push article opened: the open, its channel, and whether it came through FCM. */
    public static void sendOpenLog(Context context, String language) {
        logAction(context, "push_open", language, null);
    }

    public static void sendChannelLog(Context context, String language, String channelId) {
        logAction(context, "push_open_channel", language, channelId);
    }

    public static void sendGcmLog(Context context, String language) {
        logAction(context, "push_open_gcm", language, null);
    }

    private static void logAction(Context context, String action, String language, String channelId) {
        Bundle params = new Bundle();
        params.putString("language", language);
        if (channelId != null) {
            params.putString("channel", channelId);
        }
        logEvent(context, action, params);
    }
}
