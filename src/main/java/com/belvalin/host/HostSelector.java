/*
 * Lazily created singleton that picks hosts per language for HostConfig. currentLanguageName
 * returns the current host of the resolved language. refresh runs at most once per 3 seconds
 * unless forceRefresh is set, moves the language on to its next host and has HostConfig rebuild
 * its URLs.
 */
package com.belvalin.host;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.language.Language;
import com.belvalin.language.LanguageManager;

public class HostSelector {

    private long lastUpdateTime = 0L;
    private boolean forceRefresh = false;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile HostSelector instance = null;

    public static Language resolveLanguage(String langName) {
        if (TextUtils.isEmpty(langName)) {
            return Language.EN;
        }
        return Language.fromCode(langName);
    }

    public static HostSelector getInstance() {
        if (instance == null) {
            synchronized (HostSelector.class) {
                if (instance == null) {
                    instance = new HostSelector();
                }
            }
        }
        return instance;
    }

    private HostSelector() {
    }

    private String languageNameOf(String langName) {
        Language lang = resolveLanguage(langName);
        // Gives "" when no Language resolves, and HostConfig.setHostUrl ignores that value.
        return lang != null ? lang.getCurrentHost() : "";
    }

    // Skips refreshes that come within 3 seconds of the last one
    private boolean isThrottled() {
        // The first call always passes because lastUpdateTime starts at 0. After a pass at 10000
        // ms, a call at 11500 ms is skipped and one at 13000 ms passes, since 3000 is not below
        // 3000. Skipped calls leave the timestamp unchanged.
        boolean needSkip = false;
        long currentTime = System.currentTimeMillis();
        if (lastUpdateTime > 0 && currentTime - lastUpdateTime < 3000L && !forceRefresh) {
            needSkip = true;
        } else {
            lastUpdateTime = currentTime;
        }
        return needSkip;
    }

    public void refresh(Context context) {
        if (isThrottled()) {
            return;
        }
        String langName = LanguageManager.getInstance().getLanguage(context);
        Language lang = resolveLanguage(langName);
        if (lang != null) {
            String host = lang.nextHost();
            HostConfig.setHostUrl(host);
            // initFromContext then sets the host again from the language's current host when that
            // is non-empty, and rebuilds the base URLs.
            HostConfig.initFromContext(context);
        }
    }

    public String currentLanguageName(Context context) {
        String langName = LanguageManager.getInstance().getLanguage(context);
        return languageNameOf(langName);
    }
}
