/*
 * Keeps the user's chosen interest category names in a private preferences file, with one string
 * set per app language, so each language has its own selection. The save and load methods share
 * the file name and use the current language from LanguageManager as the key.
 */
package com.belvalin.mvp.ui.category;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.language.LanguageManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CategoryStorage {

    /**
     * Returns an empty list when nothing is stored yet for the current language; callers only test
     * membership, so the order of the returned names does not matter.
     */
    public static List<String> loadInterestCategories(Context context) {
        SharedPreferences configuration = context.getSharedPreferences("interest_cate.config", Context.MODE_PRIVATE);
        String lang = LanguageManager.getInstance().getLanguage(context);
        Set<String> set = configuration.getStringSet(lang, null);
        return set != null ? new ArrayList<>(set) : new ArrayList<String>();
    }

    public static void saveInterestCategories(Context context, List<String> interests) {
        SharedPreferences configuration = context.getSharedPreferences("interest_cate.config", Context.MODE_PRIVATE);
        String lang = LanguageManager.getInstance().getLanguage(context);
        // Replaces the whole set for this language; duplicate names collapse into one entry.
        configuration.edit().putStringSet(lang, new LinkedHashSet<String>(interests)).apply();
    }

}
