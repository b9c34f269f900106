/*
 * Reports a news item as expiring to the v2 articles endpoint, and passes the item parsed from the
 * server's reply to the caller's callback.
 */
package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.Callback;
import com.belvalin.host.HostConfig;
import com.belvalin.parse.news.NewsItemParser;

import org.json.JSONObject;

public class ExpiringApi extends BaseApi {

    private static final NewsItemParser parser = new NewsItemParser();

    public void reportExpiring(NewsItem newsItem, final Callback<NewsItem> callback) {
        // The path is built from the item's tagJson and newsId, so tag "sports" and id "42" give
        // articles/sports/42/expiring/ under the v2 base.
        String url = HostConfig.apiV2Url + "articles/" + newsItem.tagJson + "/" + newsItem.newsId + "/expiring/";
        sendGet(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    NewsItem newsItem = parser.convert(response);
                    callback.onResult(null, newsItem);
                }
            }
        }, callback);
    }
}
