/*
 * Parses "belvalin" deep links into a four-field array, and keeps deferred links and a fetched
 * flag in the "deeplink-config" preferences.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.belvalin.SdkCore;

public class DeeplinkConfig {

    private static DeeplinkConfig instance = new DeeplinkConfig();

    private DeeplinkConfig() {
    }

    public static DeeplinkConfig getInstance() {
        return instance;
    }

    /**
     * Accepts only the "belvalin" scheme, in any case, with a non-empty host.
     */
    private static boolean isBelvalinUri(Uri uri) {
        if (uri == null) {
            return false;
        } else {
            String urlScheme = uri.getScheme();
            if (!TextUtils.isEmpty(urlScheme)) {
                if (!urlScheme.equalsIgnoreCase("belvalin")) {
                    return false;
                }
                return !TextUtils.isEmpty(uri.getHost());
            } else {
                return false;
            }
        }
    }

    /**
     * Returns {type, lang, category, id}. It returns null for another scheme, an empty host or an
     * unknown host.
     */
    public static String[] parseDeeplink(String deeplink) {
        Uri uri = Uri.parse(deeplink);
        if (isBelvalinUri(uri)) {
            String host = uri.getHost();
            if (host.equalsIgnoreCase("main-tab")) {
                String cate = deeplink.substring(deeplink.lastIndexOf("/") + 1);
                return new String[]{"category", "", cate, ""};
            }
            if (host.equalsIgnoreCase("detail")) {
                String type = uri.getQueryParameter("type");
                String lang = uri.getQueryParameter("lang");
                String id = uri.getQueryParameter("id");
                return new String[]{type, lang, "", id};
            }
        }
        return null;
    }

    public void saveDeferredLink(String link) {
        getPrefs().edit().putString("deferred-link", link).apply();
    }

    public SharedPreferences getPrefs() {
        return SdkCore.getAppContext().getSharedPreferences("deeplink-config", Context.MODE_PRIVATE);
    }

    public void saveFbDeferredLink(String link) {
        getPrefs().edit().putString("fb-deferred-link", link).apply();
    }

    public String getDeferredLink() {
        return getPrefs().getString("deferred-link", "");
    }

    public String getFbDeferredLink() {
        return getPrefs().getString("fb-deferred-link", "");
    }

    /**
     * The fetched flag and the deferred links are separate keys; marking the link as fetched
     * leaves the stored links unchanged.
     */
    public void markLinkFetched() {
        getPrefs().edit().putBoolean("has-fetch-link", true).apply();
    }

    public boolean isLinkFetched() {
        return getPrefs().getBoolean("has-fetch-link", false);
    }
}
