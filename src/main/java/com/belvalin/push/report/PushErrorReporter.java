/*
 * Logs push failures to the analytics EventLogger. Each method sends one "push_error" event whose
 * "error_type" attribute names the failure. The failures include null data, a missing push id,
 * handler or type, a push already shown, and exceptions while showing a notification, parsing news
 * or showing a popup. reportLanguageError builds its value from the push's language, the app's
 * language and the caller's event type. reportFatPushError logs only when it is given an error.
 */
package com.belvalin.push.report;

import android.os.Bundle;
import android.text.TextUtils;

import com.analytics.event.core.AnalyticsEvent;
import com.analytics.event.core.EventLogger;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.language.LanguageManager;
import com.belvalin.net.ApiError;
import com.belvalin.push.PushUtils;

public class PushErrorReporter {
    public static void reportDataNull() {
        AnalyticsEvent event = new AnalyticsEvent("push_error");
        event.putAttribute("error_type", "push_data_is_null");
        EventLogger.getInstance().logEvent(event);
    }

    public static void reportLanguageError(Bundle data, String pushEventType) {
        try {
            AnalyticsEvent event = new AnalyticsEvent("push_error");
            String pushLanguage = PushUtils.getLanguage(data);
            // A missing push language puts a "language_is_null_" value first, and the checks below
            // may put a second error_type value on the same event.
            if (TextUtils.isEmpty(pushLanguage)) {
                event.putAttribute("error_type", "language_is_null_" + pushEventType);
            }

            // Only six language codes get their own value; for example, "hi" with event type
            // "show" gives "language_error_under_hi_show". A push that has a language, under any
            // other app language, is logged without an error_type.
            String currentLanguage = LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance());
            if (currentLanguage.equals("en")) {
                event.putAttribute("error_type", "language_error_under_en_" + pushEventType);
            } else if (currentLanguage.equals("hi")) {
                event.putAttribute("error_type", "language_error_under_hi_" + pushEventType);
            } else if (currentLanguage.equals("te")) {
                event.putAttribute("error_type", "language_error_under_te_" + pushEventType);
            } else if (currentLanguage.equals("ta")) {
                event.putAttribute("error_type", "language_error_under_ta_" + pushEventType);
            } else if (currentLanguage.equals("kn")) {
                event.putAttribute("error_type", "language_error_under_kn_" + pushEventType);
            } else if (currentLanguage.equals("ml")) {
                event.putAttribute("error_type", "language_error_under_ml_" + pushEventType);
            }
            EventLogger.getInstance().logEvent(event);
        } catch (Exception e) {
            // Any exception, such as a null current language reaching the equals calls, drops the
            // event and is only printed.
            e.printStackTrace();
        }
    }

    public static void reportFatPushError(ApiError errorCode) {
        // Nothing is logged without an error, and the error itself is not added to the event.
        if (errorCode == null) {
            return;
        }
        AnalyticsEvent event = new AnalyticsEvent("push_error");
        event.putAttribute("error_type", "fetch_fat_push_error");
        EventLogger.getInstance().logEvent(event);
    }

    public static void reportPushIdNull() {
        AnalyticsEvent event = new AnalyticsEvent("push_error");
        event.putAttribute("error_type", "push_id_is_null");
        EventLogger.getInstance().logEvent(event);
    }

    public static void reportPushShown() {
        AnalyticsEvent event = new AnalyticsEvent("push_error");
        event.putAttribute("error_type", "push_had_show");
        EventLogger.getInstance().logEvent(event);
    }

    public static void reportHandlerNull() {
        AnalyticsEvent event = new AnalyticsEvent("push_error");
        event.putAttribute("error_type", "push_handler_is_null");
        EventLogger.getInstance().logEvent(event);
    }

    public static void reportTypeNull() {
        AnalyticsEvent event = new AnalyticsEvent("push_error");
        event.putAttribute("error_type", "push_type_is_null");
        EventLogger.getInstance().logEvent(event);
    }

    public static void reportNotifyException() {
        AnalyticsEvent event = new AnalyticsEvent("push_error");
        event.putAttribute("error_type", "show_notify_exception");
        EventLogger.getInstance().logEvent(event);
    }

    public static void reportParseException() {
        AnalyticsEvent event = new AnalyticsEvent("push_error");
        event.putAttribute("error_type", "parse_news_exception");
        EventLogger.getInstance().logEvent(event);
    }

    public static void reportPopupException() {
        AnalyticsEvent event = new AnalyticsEvent("push_error");
        event.putAttribute("error_type", "show_popup_exception");
        EventLogger.getInstance().logEvent(event);
    }
}
