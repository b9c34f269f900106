package com.belvalin.quickread;

import com.belvalin.beans.NewsItem;

/**
 * Holds the state of the quick-read notification that other screens read: the news item it
 * currently shows (set by QuickReadNotifier), or no config before the first one.
 */
public final class QuickReadManager {

    /** The quick-read state: data is the news item in the notification. */
    public static final class Config {
        public final NewsItem data;

        Config(NewsItem data) {
            this.data = data;
        }
    }

    private static final QuickReadManager instance = new QuickReadManager();

    private volatile Config config;

    private QuickReadManager() {
    }

    public static QuickReadManager getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    void setCurrentNews(NewsItem news) {
        config = news == null ? null : new Config(news);
    }
}
