/*
 * Stores the chosen app language code in the "language" shared preferences and keeps a copy in
 * memory; predicates compare that copy with fixed codes such as "en" and "hi". getLanguage reads
 * the preferences lazily only while the in-memory value is empty. setLanguage writes to both, so
 * later reads skip the preferences. The same preferences also hold push info: the API host and the
 * user's token.
 */
package com.belvalin.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.host.HostConfig;
import com.belvalin.session.UserSession;
import com.belvalin.utils.LocaleUtils;
import com.belvalin.utils.SharedPrefsHelper;

public class LanguageManager {

    public static LanguageManager instance;

    private SharedPreferences prefs;

    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    /**
     * Empty means not loaded; getLanguage retries the preferences on each call until it gets a
     * non-empty value.
     */
    private String languageId = "";

    private LanguageManager() {
    }

    /**
     * The handle is fetched on the first call and kept; contexts passed later are not used for it.
     */
    private SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = SharedPrefsHelper.getPrefs(context, "language");
        }
        return prefs;
    }

    public void setLanguage(Context context, String languageId) {
        getPrefs(context).edit().putString("language_id", languageId).apply();
        this.languageId = languageId;
    }

    /**
     * An exact, case-sensitive match, whereas isLanguage ignores case: a stored "HI" passes
     * isLanguage(ctx, "hi") but fails isHindi.
     */
    public boolean isHindi(Context context) {
        return getLanguage(context).equals("hi");
    }

    public void saveLanguage(Context context, String language) {
        LocaleUtils.setLocale(context, language);
        setLanguage(context, language);
    }

    /**
     * True for any code other than en and hi, including the empty code when nothing is stored.
     */
    public boolean isOtherLanguage(Context context) {
        return !isEnglish(context)
                && !isHindi(context);
    }

    public boolean isEnglish(Context context) {
        return getLanguage(context).equals("en");
    }

    public boolean isLanguage(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return false;
        }

        return language.equalsIgnoreCase(getLanguage(context));
    }

    public boolean isTamil(Context context) {
        return getLanguage(context).equals("ta");
    }

    public boolean isTelugu(Context context) {
        return getLanguage(context).equals("te");
    }

    public boolean isMalayalam(Context context) {
        return getLanguage(context).equals("ml");
    }

    public boolean isPunjabi(Context context) {
        return getLanguage(context).equals("pa");
    }

    public boolean isMarathi(Context context) {
        return getLanguage(context).equals("mr");
    }

    public String getLanguage(Context context) {
        if (TextUtils.isEmpty(languageId) && context != null) {

            SharedPreferences prefs = getPrefs(context);

            if (prefs != null) {
                languageId = prefs.getString("language_id", "");
            }
        }
        return languageId;
    }

    public boolean hasLanguage(Context context) {
        return !TextUtils.isEmpty(getLanguage(context));
    }

    public void savePushInfo(Context context) {
        getPrefs(context).edit().putString("push_host", HostConfig.getApiV1Url()).apply();
        getPrefs(context).edit().putString("last_time_token", UserSession.getInstance().getUser().token).apply();
    }

    public void clearPushInfo(Context context) {
        // commit writes synchronously, unlike the apply calls in savePushInfo.
        getPrefs(context).edit().putString("push_host", "").commit();
        getPrefs(context).edit().putString("last_time_token", "").commit();
    }

    public String[] getPushInfo(Context context) {
        // Index 0 holds the host and index 1 the token; both default to empty.
        return new String[]{getPrefs(context).getString("push_host", ""), getPrefs(context).getString("last_time_token", "")};
    }

    public String getChannelName(Context context) {
        // Returns the display name for the current code, or an empty string when fromCode returns
        // null.
        Language language = Language.fromCode(this.getLanguage(context));
        if (language != null) {
            return language.getDisplayName();
        }
        return "";
    }
}
