package com.belvalin.mvp.news.data;

import com.belvalin.beans.NewsItem;
import com.simple.database.async.DbTask;
import com.simple.database.callback.DbCallback;

import java.util.List;

/**
 * DbTask typed to a list of news items. Use the no-argument constructor when the task delivers
 * results in its own onResult override.
 */
public abstract class NewsTask extends DbTask<List<NewsItem>> {
    public NewsTask() {
    }

    public NewsTask(DbCallback<List<NewsItem>> callback) {
        super(callback);
    }
}
