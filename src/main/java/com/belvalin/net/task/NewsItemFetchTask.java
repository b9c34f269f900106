/*
 * Fetches a full news item. The inherited request runs through fetchNewsItem, which parses the
 * reply with a shared parser. It then fills mark with plain text extracted from the item's source
 * name before the result reaches the callback on the main thread.
 */
package com.belvalin.net.task;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.Callback;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.mvp.ui.newsdetail.html.HtmlTextExtractor;

import org.json.JSONObject;

public class NewsItemFetchTask extends NewsFetchTask<NewsItem> {
    private static final NewsItemParser parser = new NewsItemParser();

    private Callback<NewsItem> callback;

    @Override
    protected NewsItem parseResult(JSONObject json) {
        return parseNewsItem(json);
    }

    @Override
    protected NewsItem doInBackground(NewsItem... params) {
        return fetchNewsItem(params);
    }

    public void setCallback(Callback<NewsItem> callback) {
        this.callback = callback;
    }

    protected NewsItem parseNewsItem(JSONObject json) {
        return parser.convert(json);
    }

    /**
     * Runs on the background thread; mark is left untouched when the fetch fails or the source
     * name is empty.
     */
    protected NewsItem fetchNewsItem(NewsItem... params) {
        NewsItem entity = super.doInBackground(params);
        if (entity != null && !TextUtils.isEmpty(entity.getSourceName())) {
            entity.mark = HtmlTextExtractor.extractText(entity.getSourceName());
        }
        return entity;
    }

    @Override
    protected void onPostExecute(NewsItem item) {
        notifyCallback(item);
    }

    /**
     * With no callback the result is dropped; a failed fetch reaches the callback as a null item.
     */
    protected void notifyCallback(NewsItem item) {
        if (this.callback != null) {
            if (item != null) {
                this.callback.onResult(null, item);
            } else {
                this.callback.onResult(null, null);
            }
        }
    }
}
