/*
 * Reports a click on a news item and returns the item parsed from the server's reply. The base
 * task sends the request on a background thread, and this class adds the click flags to the URL.
 * When the base task reports session expiry, it deletes the item's cached read-news row. The
 * parsed item, or null, goes to the callback on the main thread, so the callback must be set
 * before the task finishes.
 */
package com.belvalin.net.task;

import com.belvalin.beans.NewsItem;
import com.belvalin.cache2.ReadedNewsCache;
import com.belvalin.callback2.Callback;
import com.belvalin.news.NewsLoader;
import com.simple.database.dao.async.AsyncDao;

import org.json.JSONObject;

public class NewsClickTask extends NewsFetchTask<NewsItem> {
    Callback<NewsItem> callback;

    private AsyncDao<NewsItem> dao;

    @Override
    protected NewsItem parseResult(JSONObject json) {
        return parseNewsItem(json);
    }

    public void setCallback(Callback<NewsItem> callback) {
        this.callback = callback;
    }

    protected NewsItem parseNewsItem(JSONObject json) {
        return NewsLoader.newsItemParser.convert(json);
    }

    @Override
    protected String buildUrl(NewsItem item) {
        String fullUrl = super.buildUrl(item);
        fullUrl += "&click_type=1";
        // The playing flag is consumed here: it is reset to false, so a later URL built for the
        // same item no longer carries mode=playing.
        boolean playing = item.extras.getBoolean("playing");
        if (playing) {
            item.extras.putBoolean("playing", false);
            fullUrl += "&mode=playing";
        }
        return fullUrl;
    }

    @Override
    protected void onSessionExpired(NewsItem item) {
        // The DAO is created lazily on first expiry and reused; this runs on the background thread
        // inside doInBackground.
        if (dao == null) {
            dao = AsyncDao.create(ReadedNewsCache.class);
        }
        dao.delete("nid=?", new String[]{item.newsId});
    }

    @Override
    protected void onPostExecute(NewsItem entity) {
        notifyCallback(entity);
    }

    protected void notifyCallback(NewsItem item) {
        if (this.callback != null) {
            this.callback.onResult(null, item);
        }
    }
}
