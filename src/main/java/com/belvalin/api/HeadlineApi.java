/*
 * Loads headline lists for a category. loadHeadline builds the v1 headline URL and a query map;
 * requestHeadline sends it and parses the reply with the shared NewsListParser2, then calls the
 * callback with a null error.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.belvalin.request.JsonObjectRequest;
import com.belvalin.SdkCore;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.net.parser.PushConfigParser;
import com.belvalin.parse.news.NewsListParser2;
import com.belvalin.host.HostConfig;
import com.belvalin.res.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeadlineApi extends BaseApi {
    private static NewsListParser2 parser = new NewsListParser2();

    private PushConfigParser paramsParser = new PushConfigParser();

    private String normalizeCategory(String category) {
        String res = category;
        // The match with the for_you resource is exact and case-sensitive; after it, spaces become
        // %20 and the text is lowercased, so "World News" gives "world%20news".
        if (res.equals(SdkCore.getAppContext().getString(R.string.for_you))) {
            res = SdkCore.getAppContext().getString(R.string.rec);
        }
        return res.replace(" ", "%20").toLowerCase();
    }

    public void loadHeadline(String category, String digest, String extra, int topN, String dateGt, NewsListCallback callback) {
        String url = HostConfig.apiV1Url + "categories/" + normalizeCategory(category) + "/articles/headline/";

        Map<String, String> map = new HashMap<>();
        map.put("top_n", topN + "");
        // The dateGt argument is sent under the key "source".
        map.put("source", dateGt);

        // parse extra
        if (!TextUtils.isEmpty(extra)) {
            // "a=1&b=2" adds both keys, and pairs with no "=" are skipped. Because this runs after
            // top_n and source are put, extra can override either of them.
            String[] kvs = extra.split("&");
            for (int i = 0; i < kvs.length; i++) {
                String[] kv = kvs[i].split("=");
                if (kv.length >= 2) {
                    map.put(kv[0], kv[1]);
                }
            }
        }
        requestHeadline(category, url, map, callback);
    }

    private void requestHeadline(String category, String url, Map<String, String> map, final NewsListCallback callback) {
        final ErrorHandler errorHandler = new ErrorHandler<>(callback, url);
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, parser.parseNewsList(response, false, true));
                }
            }
        }, errorHandler);
        // The handler must exist before the request is built, so it only receives the request
        // afterwards.
        errorHandler.setRequest(request);
        addRequestParams(request, map);
        addRequest(request);
    }
}
