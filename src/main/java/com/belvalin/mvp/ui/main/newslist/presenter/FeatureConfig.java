package com.belvalin.mvp.ui.main.newslist.presenter;

/**
 * Features of the news lists fixed for this build: the fetched news are kept in the local cache,
 * so a channel shows them at once next time.
 */
public final class FeatureConfig {
    private static final boolean CACHE_ENABLED = true;

    private FeatureConfig() {
    }

    public static boolean isCacheEnabled() {
        return CACHE_ENABLED;
    }
}
