/*
 * Records, per app language, whether the user customised the category list and whether that choice
 * was uploaded. Both flags live in the "category-config" preferences and default to false.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.SdkCore;
import com.belvalin.language.LanguageManager;

public class CustomCategoryConfig {

    private static CustomCategoryConfig instance = new CustomCategoryConfig();

    private CustomCategoryConfig() {
    }

    public static CustomCategoryConfig getInstance() {
        return instance;
    }

    private String getUserPrefix() {
        return LanguageManager.getInstance().getLanguage(SdkCore.getAppContext());
    }

    private String getCustomizeCateKey() {
        // The language is joined with no separator: for language "en" the key is
        // "encustomize-cate". This way each language keeps its own pair of flags.
        return getUserPrefix() + "customize-cate";
    }

    private String getCustomizeCateUploadKey() {
        return getUserPrefix() + "customize-cate-upload";
    }

    public void setCustomizeCate(boolean isCustomize) {
        getPrefs().edit().putBoolean(getCustomizeCateKey(), isCustomize).apply();
    }

    public SharedPreferences getPrefs() {
        return SdkCore.getAppContext().getSharedPreferences("category-config", Context.MODE_PRIVATE);
    }

    public void setCustomizeCateUploaded(boolean isUpload) {
        getPrefs().edit().putBoolean(getCustomizeCateUploadKey(), isUpload).apply();
    }

    public boolean isCustomizeCate() {
        return getPrefs().getBoolean(getCustomizeCateKey(), false);
    }

    public boolean isCustomizeCateUploaded() {
        return getPrefs().getBoolean(getCustomizeCateUploadKey(), false);
    }
}
