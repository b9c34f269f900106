/*
 * Sends article analytics to Flurry. Each event is logged twice with the same parameters: once
 * under its plain name and once with the current language from LanguageManager appended. Both are
 * started as timed events.
 */
package com.belvalin.mvp.ui.newsdetail.tracking;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.language.LanguageManager;

import java.util.HashMap;
import java.util.Map;

public final class ArticleEventLogger {
    public static final void logReadArticle(String category, String from, boolean isPartner) {
        Map<String, String> params = new HashMap<>();
        params.put("cate", category);
        // A null or empty source is reported as main.
        params.put("source", TextUtils.isEmpty(from) ? "main" : from);
        try {
            params.put("is_partner_media", String.valueOf(isPartner));
        } catch (Exception e) {
            e.printStackTrace();
        }
        FlurryAgent.logEvent("readArticle", params, true);
        FlurryAgent.logEvent(
                "readArticle_"
                        + LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()),
                params, true);
    }

    public static final void logGetArticles(String category, String from, boolean isTimeout) {
        Map<String, String> params = new HashMap<>();
        params.put("cate", category);
        params.put("type", from);
        // The timeout flag goes under the tap key. from is sent under type as given, even when it
        // is null or empty.
        params.put("tap", String.valueOf(isTimeout));
        FlurryAgent.logEvent("getArticles", params, true);
        FlurryAgent.logEvent(
                "getArticles_"
                        + LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()),
                params, true);
    }
}
