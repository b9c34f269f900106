/*
 * Sends reaction and report calls about single articles, plus one call about a topic, as JSON
 * requests. ApiClient.isSuccess turns each reply into a boolean, which goes to a BooleanCallback
 * with a null error. Article URLs come from buildArticleUrl and then from the inherited buildUrl
 * with a channel and referrer pair. Bodies come from the inherited buildReadRecord or a small
 * JSONObject, and the callback is also passed to sendPost as the error receiver.
 */
package com.belvalin.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.request.JsonObjectRequest;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.host.HostConfig;

import org.json.JSONObject;

public class ArticleReactionApi extends BaseApi {

    private static ApiClient apiClient = ApiClient.getInstance();


    public void reportArticle(final NewsReadRecord record, final BooleanCallback callback) {
        // The record's source fills the group segment of the URL; its channel and referrer go to
        // buildUrl.
        String url = buildArticleUrl(record.source, record.newsId, "/report/");
        url = buildUrl(url, record.channel, record.referrer);
        sendPost(Request.Method.POST, url, buildReadRecord(record, "REPORT"), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, apiClient.isSuccess(response));
                }
            }
        }, callback);
    }

    public void likeArticle(final NewsReadRecord record, final BooleanCallback callback) {
        sendReaction(Request.Method.POST, record, callback);
    }

    public void dislikeArticle(final NewsReadRecord record, final BooleanCallback callback) {
        sendReaction(Request.Method.DELETE, record, callback);
    }

    private void sendReaction(int method, final NewsReadRecord record, final BooleanCallback callback) {
        String url = buildArticleUrl(record.source, record.newsId, "/likes/");
        url = buildUrl(url, record.channel, record.referrer);
        // Like and dislike share the /likes/ URL and differ by verb: POST sends the type LIKE, and
        // any other method, here DELETE, sends UNLIKE.
        String type = method == Request.Method.POST ? "LIKE" : "UNLIKE";
        sendPost(method, url, buildReadRecord(record, type), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, apiClient.isSuccess(response));
                }
            }
        }, callback);
    }

    public void unlikeArticle(final NewsItem news, String channel, String extra, final BooleanCallback callback) {
        // The channel argument, not the item's tagJson, fills the group segment here.
        String url = buildArticleUrl(channel, news.newsId, "/unlike/");
        url = buildUrl(url, news.publisher, news.reason);
        JSONObject params = null;
        try {
            // If extra is null or not JSON object text, the exception is printed, the body stays
            // null and the POST is still sent.
            params = new JSONObject(extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendPost(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, apiClient.isSuccess(response));
                }
            }
        }, callback);
    }

    public void reportVideoError(final NewsItem news, final BooleanCallback callback) {
        String url = buildArticleUrl(news.tagJson, news.newsId, "/report/");
        url = buildUrl(url, news.publisher, news.reason);
        JSONObject params = new JSONObject();
        // The body always holds the fixed reason youtube_error.
        putSafely(params, "reason", "youtube_error");
        sendPost(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("", "### report video resp : " + response);
                if (callback != null) {
                    callback.onResult(null, apiClient.isSuccess(response));
                }
            }
        }, callback);
    }

    public String buildArticleUrl(String group, String newsId, String param) {
        // No separator is added before param, so it must start with "/": group "tech", id "42" and
        // "/likes/" give apiV2Url plus "articles/tech/42/likes/".
        return HostConfig.apiV2Url + "articles/" + group + "/" + newsId + param;
    }

    /**
     * Sends a DELETE request for the topic {@code topicId}.
     *
     * @param topicId
     *            id of the topic
     * @param callback
     *            receives the parsed result
     */
    public void loadTopicInfo(String topicId, final BooleanCallback callback) {
        String url = HostConfig.apiV1Url + "topics/" + topicId + "/";
        // Built and queued directly with an ErrorHandler, without going through sendPost.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, apiClient.isSuccess(response));
                }
            }
        }, new ErrorHandler(callback, url));

        addRequest(request);
    }
}
