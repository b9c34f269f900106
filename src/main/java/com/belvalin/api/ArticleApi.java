/*
 * Builds Volley requests for single articles and category feeds, parses replies through NewsLoader
 * and hands the results to the caller's callbacks. Feed pages go through buildListUrl, whose URL
 * choice depends on the per-instance recMode and offline flags, and then through loadArticles.
 * loadArticles wraps the caller's callback so that each result also logs the load time and records
 * a refresh for the category. Single articles go through requestOffline; similar, gallery, topic
 * and search lists use plain JsonObjectRequests. Read records and clicks run as AsyncTasks on
 * executors instead of going through the request queue.
 */
package com.belvalin.api;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.belvalin.request.JsonObjectRequest;
import com.belvalin.SdkCore;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.Callback;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.callback2.NewsWithJsonCallback;
import com.belvalin.db.dao.CateRefreshDao;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.ActionEvents;
import com.belvalin.net.ApiError;
import com.belvalin.net.task.NewsClickTask;
import com.belvalin.net.task.NewsFetchTask;
import com.belvalin.net.task.NewsItemFetchTask;
import com.belvalin.news.NewsLoader;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.request.ImmediateJsonRequest;
import com.belvalin.host.HostConfig;
import com.belvalin.res.R;
import com.belvalin.tracking.Tracker;
import com.belvalin.utils.ListUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ArticleApi extends BaseApi {
    private static ApiClient apiClient = ApiClient.getInstance();

    private static CateRefreshDao cateRefreshDao = new CateRefreshDao();
    private static NewsItemParser newsItemParser = new NewsItemParser();
    /**
     * Shared by every feed request from loadArticles: a 20000 ms timeout, zero retries and a
     * backoff multiplier of 1.0, so a slow feed fails once after 20 seconds and is not resent.
     */
    private static DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 0, 1.0f);

    public static String getCacheKey() {
        return requestSender.getQueryString();
    }

    public static String getSecondaryCacheKey() {
        return requestSender.getAuthToken();
    }

    public static String getArticleBaseUrl(NewsItem news) {
        return HostConfig.apiV4Url + "articles/" + news.tagJson + "/" + news.newsId + "/";
    }

    /**
     * Only the exact, case-sensitive value "youtubes" picks the v5 host; every other category,
     * including null, goes to v7.
     */
    public static String getBaseUrl(String category) {
        if ("youtubes".equals(category)) {
            return HostConfig.apiV5Url;
        }
        return HostConfig.apiV7Url;
    }

    public void loadArticle(NewsItem news, Callback<NewsItem> callback) {
        // The article path is apiV4Url plus tagJson and newsId; publisher and reason are passed
        // with it to the inherited buildUrl.
        String url = buildUrl(getArticleBaseUrl(news), news.publisher, news.reason);
        // Uses the request queue held by Tracker, while loadOffline takes its queue from the
        // caller.
        requestOffline(url, Tracker.getInstance().getRequestQueue(), callback);
    }

    public void loadOffline(RequestQueue requestQueue, String newsId, Callback<NewsItem> callback) {
        String url = HostConfig.apiV1Url + "articles/" + newsId + "/";
        requestOffline(url, requestQueue, callback);
    }

    private void requestOffline(String url, RequestQueue requestQueue, final Callback<NewsItem> callback) {
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject o) {
                // With a null callback the reply is not parsed at all, so the request only reaches
                // the server.
                if (callback != null) {
                    NewsLoader.loadNewsItem(o, callback);
                }
            }

        }, new ErrorHandler(callback, url));
        // Both loadArticle and loadOffline come through here, so every single-article load carries
        // mode=offline.
        request.addParam("mode", "offline");
        addRequestToDefaultQueue(request, requestQueue);
    }

    public void loadNextPage(long lastRefreshTime, String category, final NewsListCallback callback) {
        String url = buildListUrl("next", category);

        HashMap<String, String> hashMap = new HashMap<>();
        putRefreshTime(lastRefreshTime, hashMap);

        loadArticles(category, url, hashMap, false, callback);
    }

    public void loadNextPagePreload(long lastRefreshTime, String category, final NewsListCallback callback) {
        String url = buildListUrl("next", category);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("preload", String.valueOf(1));
        putRefreshTime(lastRefreshTime, hashMap);
        loadArticles(category, url, hashMap, false, callback);
    }

    private void putRefreshTime(long lastRefreshTime, Map<String, String> map) {
        // Sends the whole seconds since the last refresh, cut by integer division: a refresh 90500
        // ms ago gives "90". The value -1 is passed on as "-1" and is not turned into an elapsed
        // time.
        String lastRereshVal = lastRefreshTime == -1 ? "-1" : String.valueOf((System.currentTimeMillis() - lastRefreshTime) / 1000L);
        map.put("last_refresh", lastRereshVal);
    }

    public void loadPrevPage(String category, String readTag, final NewsListCallback callback) {
        String url = buildListUrl("prev", category);

        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("read_tag", readTag);

        loadArticles(category, url, hashMap, false, callback);
    }

    /**
     * Read by buildListUrl on every call, so setOffline must run before a page load for it to
     * apply.
     */
    private boolean offline = false;

    private String buildListUrl(String parttern, String category) {
        // For category "Top News", pattern "next" and both flags off, this is the v7 host plus
        // "categories/top%20news/articles/next/".
        String url = getBaseUrl(category) + "categories/" + encodeCategory(category) + "/articles/" + parttern + "/";
        // Rec mode replaces the category path with the fixed rec videos path. Offline is checked
        // last, so when both flags are set the local city URL wins, and that URL always ends in
        // "next" whatever the pattern.
        if (recMode) {
            url = HostConfig.apiV7Url + "categories/rec/videos/" + parttern + "/";
        }
        if (offline) {
            url = getBaseUrl(category) + "categories/local/articles/next/?city=" + encodeCategory(category);
        }
        return url;
    }

    public void loadCategoryOffline(String category, final NewsListCallback callback) {
        // Always uses the v5 host and passes getPrev=true to loadArticles, unlike the paging
        // methods, which pass false.
        String url = HostConfig.apiV5Url + "categories/" + encodeCategory(category) + "/articles/next/";
        Map<String, String> map = new HashMap<>();
        map.put("mode", "offline");
        // The count parameter takes the value of HostConfig.timeoutSeconds, sent as a string.
        map.put("count", HostConfig.timeoutSeconds + "");
        loadArticles(category, url, map, true, callback);
    }

    private boolean recMode = false;

    public void setRecMode(boolean rec) {
        recMode = rec;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    private void loadArticles(final String category, String url, Map<String, String> map, final boolean getPrev, final NewsListCallback callback) {
        // An empty category or URL returns before any request is made, and the callback is never
        // called.
        if (TextUtils.isEmpty(category)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Taken before the request is queued; the wrapper callback below measures the duration
        // from it.
        final long startTimeStamp = System.currentTimeMillis();
        SdkCore.getAdProvider().trackEventFlag("rf_load_time", true);
        // The wrapper forwards to the caller first, then reports the duration and records the
        // category refresh. The success path reaches it through NewsLoader.loadNewsList, and it is
        // also the callback given to the ErrorHandler.
        NewsListCallback listCallback = new NewsListCallback() {
            @Override
            public void onResult(ApiError error, List<NewsItem> data) {
                if (callback != null) {
                    callback.onResult(error, data);
                }
                // Only URLs ending in "prev/" count as load-more. loadPrevPage builds such a URL;
                // the offline city URL ends in its query string and never does.
                boolean isLoadMore = url.endsWith("prev/");
                reportLoadTime(category, isLoadMore, startTimeStamp);
                cateRefreshDao.recordRefresh(category);
            }
        };
        final ErrorHandler errorHandler = new ErrorHandler<>(listCallback, url);
        ImmediateJsonRequest request = new ImmediateJsonRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listCallback != null) {
                    NewsLoader.loadNewsList(category, response, getPrev, listCallback);
                }
            }
        }, errorHandler);
        // The request needs the handler in its constructor, so the handler can only be given the
        // request afterwards.
        errorHandler.setRequest(request);
        // Caching is off, so every feed load goes to the network.
        request.setShouldCache(false);
        request.setRetryPolicy(retryPolicy);
        addRequestParams(request, map);
        addRequest(request);
    }

    private void reportLoadTime(String category, boolean isLoadMore, long startTimeStamp) {
        // The duration is cast to int. A negative value, such as after the clock was set back,
        // skips the log entry, the raw event and stopTimer.
        int duration = (int) (System.currentTimeMillis() - startTimeStamp);
        if (duration < 0) {
            return;
        }
        LogManager.getInstance().addLog(ActionEvents.refreshEvent(category, isLoadMore, duration));
        Map<String, String> params = new HashMap<String, String>();
        params.put("duration", String.valueOf(duration));
        params.put("loadmore", String.valueOf(isLoadMore));
        SdkCore.getAdProvider().trackEventWithParams("rf_load_time_raw", params);
        // Pairs with trackEventFlag("rf_load_time", true) at the start of loadArticles.
        SdkCore.getAdProvider().stopTimer("rf_load_time");
    }

    public void loadGallerySimilar(String newsId, final NewsListCallback callback) {
        String url = HostConfig.apiV4Url + "articles/galary/" + newsId + "/similar_articles/";
        requestArticles(url, false, callback);
    }

    public void loadTopic(String topicId, final NewsListCallback callback) {
        String url = HostConfig.apiV2Url + "topics/" + topicId + "/";
        requestArticles(url, false, callback);
    }

    public void loadSimilarArticles(NewsItem news, final NewsWithJsonCallback callback) {
        String url = HostConfig.apiV5Url + "articles/" + news.tagJson + "/" + news.newsId + "/similar_articles/";

        // Holds the raw JSON, so that onResult can pass it to the caller along with the parsed
        // list.
        final ResponseHolder holder = new ResponseHolder() {
            @Override
            public void onResult(ApiError error, List<NewsItem> data) {
                if (ListUtils.isNotEmpty(data)) {
                    Log.e("", "### 网络中读取到相关新闻 : " + data.size());
                }
                if (callback != null) {
                    callback.onResult(data, response);
                }
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is stored before parsing starts, so onResult can read it. If
                // onResult runs before any response was stored, it passes null as the JSON.
                holder.setResponse(response);
                NewsLoader.loadNewsList("", response, true, holder);
            }
        }, new ErrorHandler(holder, url));
        addRequest(request);
    }

    private static abstract class ResponseHolder implements NewsListCallback {
        JSONObject response;

        public void setResponse(JSONObject response) {
            this.response = response;
        }
    }

    private void requestArticles(String url, final boolean getPrev, final NewsListCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The true branch uses the category overload with an empty category;
                // loadGallerySimilar and loadTopic both pass false.
                if (getPrev) {
                    NewsLoader.loadNewsList("", response, getPrev, callback);
                } else {
                    NewsLoader.loadNewsList(response, callback);
                }
            }
        }, new ErrorHandler(callback, url));
        addRequest(request);
    }

    /**
     * words goes as given (the caller has URL-encoded it), the other values too. Parameter names differ
     * from the query keys: notwhere goes as where, timelimit as size, numwanted as from. Empty
     * ones are left out. The tag is words, so cancelRequest(words) cancels this request.
     */
    public void searchThesaurus(String words, String oid, String notwhere, String timelimit, String numwanted, final NewsListCallback callback) {
        String url = HostConfig.apiV1Url + "thesaurus/words/?words=" + words;

        url += TextUtils.isEmpty(oid) ? "" : "&oid=" + oid;
        url += TextUtils.isEmpty(notwhere) ? "" : "&where=" + notwhere;
        url += TextUtils.isEmpty(timelimit) ? "" : "&size=" + timelimit;
        url += TextUtils.isEmpty(numwanted) ? "" : "&from=" + numwanted;
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    NewsLoader.loadNewsList(response, callback);
                }
            }
        }, new ErrorHandler(callback, url));
        request.setTag(words);
        addRequest(request);
    }

    public void cancelRequest(String tag) {
        // The cast selects the inherited cancelRequest(Object). Without it the call would resolve
        // to this same method and recurse.
        cancelRequest((Object) tag);
    }

    private String encodeCategory(String category) {
        String res = category;
        // The lowercased category is compared with the for_you string resource, and on a match the
        // rec string is used. Spaces then become %20 and the result is lowercased, so "Top News"
        // gives "top%20news".
        if (res.toLowerCase().equals(SdkCore.getAppContext().getString(R.string.for_you))) {
            res = SdkCore.getAppContext().getString(R.string.rec);
        }
        return res.replace(" ", "%20").toLowerCase();
    }

    public void refreshArticle(String refreshId, final Callback<Boolean> callback) {
        // "123;r9;k=v&x=y" gives article 123, refresh_id r9 and the extra params k=v and x=y.
        // "123" gives {"123", ""}, so refresh_id is sent empty. "123;" splits to one element
        // because split drops trailing empty strings, so no refresh_id is sent.
        String[] values = splitRefreshId(refreshId);

        String url = HostConfig.apiV1Url + "articles/" + values[0] + "/";
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, apiClient.isSuccess(response));
                }
            }
        }, new ErrorHandler(callback, url));
        request.addParam("mode", "reonline");
        // Sends mode=reonline; the callback receives ApiClient.isSuccess of the reply with a null
        // error.
        if (values.length >= 2) {
            request.addParam("refresh_id", values[1]);
        }
        if (values.length >= 3) {
            addParams(request, values[2]);
        }
        addRequest(request);
    }

    private static String[] splitRefreshId(String refreshId) {
        return refreshId.contains(";") ? refreshId.split(";") : new String[] { refreshId, "" };
    }

    private static void addParams(JsonObjectRequest request, String values) {
        try {
            // Each pair is split on "=", so "a=b=c" sends a=b. A pair with no "=" throws at kv[1]
            // and is caught below, which ends the loop: pairs before it stay added and later ones
            // are dropped.
            String[] vs = values.split("&");
            for (String v : vs) {
                String[] kv = v.split("=");
                request.addParam(kv[0], kv[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitReadRecord(NewsItem news, Callback<NewsItem> callback) {
        NewsItemFetchTask itemFetchTask = new NewsItemFetchTask();
        itemFetchTask.setCallback(callback);
        // Runs on NewsFetchTask.executor, which is separate from the executor used by
        // submitReadTask.
        itemFetchTask.executeOnExecutor(NewsFetchTask.executor, news);
    }

    public void submitReadTask(NewsItem news, Callback<NewsItem> callback) {
        try {
            NewsClickTask clickTask = new NewsClickTask();
            clickTask.setCallback(callback);
            // A failure to start the task, for example a rejection by the executor, is only
            // printed, and the callback is not called.
            clickTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, news);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
