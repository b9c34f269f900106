/*
 * Stores share-related tip strings per language in "tips-config" preferences, a file separate from
 * TipsConfig's "tips.config". Setters take the language explicitly and build keys such as
 * "en-share_app_tips". Getters use the current language from LanguageManager, so text saved for
 * one language is returned only while the app uses that language. Three getters fall back to
 * built-in string resources when nothing is stored; the others fall back to an empty string.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.SdkCore;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.language.LanguageManager;
import com.belvalin.res.R;

public class TipsShareConfig {
    private static TipsShareConfig instance = new TipsShareConfig();

    private TipsShareConfig() {}

    public static TipsShareConfig getInstance() {
        return instance;
    }

    private String getLanguageKey() {
        return LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance());
    }

    public SharedPreferences getPrefs() {
        return SdkCore.getAppContext().getSharedPreferences("tips-config", Context.MODE_PRIVATE);
    }

    public void setShareAppTips(String lang, String shareAppTips) {
        getPrefs().edit().putString(lang + "-share_app_tips", shareAppTips).apply();
    }

    public String getShareAppTips() {
        return getPrefs().getString(getLanguageKey() + "-share_app_tips", "");
    }

    /**
     * The whatsapp flag chooses between two keys, so WhatsApp and other share targets keep
     * separate texts, e.g. "hi-share_article_tips_whatsapp".
     */
    public void setShareArticleTips(String lang, String shareArticleTips, boolean whatsapp) {
        String key = lang + "-share_article_tips_others";
        if (whatsapp) {
            key = lang + "-share_article_tips_whatsapp";
        }
        getPrefs().edit().putString(key, shareArticleTips).apply();
    }

    public String getShareArticleTips(boolean whatsapp) {
        String lang = getLanguageKey();
        String key = lang + "-share_article_tips_others";
        if (whatsapp) {
            key = lang + "-share_article_tips_whatsapp";
        }
        return getPrefs().getString(key, "");
    }

    public void setClickWhatsappTips(String lang, String whatsappTips) {
        getPrefs().edit().putString(lang + "-click_whatsapp", whatsappTips).apply();
    }

    /**
     * The resource default is resolved through the app context on every call, even when a stored
     * value exists.
     */
    public String getClickWhatsappTips() {
        Context context = SdkCore.getAppContext();
        return getPrefs().getString(getLanguageKey() + "-click_whatsapp",
                context.getString(R.string.click_whatsapp_tips));
    }

    public void setAfterClickWhatsappTips(String lang, String tips) {
        getPrefs().edit().putString(lang + "-after_click_whatsapp", tips).apply();
    }

    public String getAfterClickWhatsappTips() {
        Context context = SdkCore.getAppContext();
        return getPrefs().getString(getLanguageKey() + "-after_click_whatsapp",
                context.getString(R.string.after_click_whatsapp_tips));
    }

    public void setAfterClickWhatsappImg(String lang, String img) {
        getPrefs().edit().putString(lang + "-after_click_whatsapp_img", img).apply();
    }

    public String getAfterClickWhatsappImg() {
        return getPrefs().getString(getLanguageKey() + "-after_click_whatsapp_img", "");
    }

    public void setWhatsappShareGuide(String lang, String guide) {
        getPrefs().edit().putString(lang + "-whatsapp_share_guide", guide).apply();
    }

    public String getWhatsappShareGuide() {
        Context context = SdkCore.getAppContext();
        return getPrefs().getString(getLanguageKey() + "-whatsapp_share_guide",
                context.getString(R.string.whatsapp_share_guide));
    }
}
