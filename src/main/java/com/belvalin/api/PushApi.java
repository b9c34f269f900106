/*
 * Fetches and acknowledges pushes. The efficient push GET carries read tags taken from PushConfig,
 * fat pushes are loaded and confirmed by id, and clicks are reported per category. Push payloads
 * reach the caller as raw JSONObjects. The click report is reduced to a boolean via
 * ApiClient.isSuccess.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.mvp.ui.push.PushConfig;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.host.HostConfig;

import org.json.JSONObject;

public class PushApi extends BaseApi {
    static ApiClient parser = ApiClient.getInstance();

    protected String getEfficientReadTag() {
        // Protected, so a subclass can supply another tag; it is read again on every call to
        // buildEfficientQuery.
        return PushConfig.getInstance().getPullPushId();
    }

    protected String getLatencyReadTag() {
        return PushConfig.getInstance().getOfflinePullPushId();
    }

    public void loadEfficientPush(final Callback<JSONObject> pushCallback, BooleanCallback errorCallback) {
        String url = HostConfig.apiV2Url + "apps/efficientpush/";
        url += buildEfficientQuery();


        sendGet(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (pushCallback != null) {
                    pushCallback.onResult(null, response);
                }
            }
        }, errorCallback);
    }

    private String buildEfficientQuery() {
        String efficientTag = getEfficientReadTag();
        String latencyTag = getLatencyReadTag();
        StringBuilder builder = new StringBuilder();

        // Tags "a" and "b" give "?efficient_read_tag=a&latency_read_tag=b"; only "b" gives
        // "?latency_read_tag=b". With both empty the result is "" and the bare URL is sent.
        if (!TextUtils.isEmpty(efficientTag)) {
            builder.append("?efficient_read_tag").append("=").append(efficientTag);
        }
        if (!TextUtils.isEmpty(latencyTag)) {
            String lead = TextUtils.isEmpty(efficientTag) ? "?" : "&";
            builder.append(lead).append("latency_read_tag").append("=").append(latencyTag);
        }
        return builder.toString();
    }

    public void confirmFatPush(String pushId, String pushType) {
        String url = HostConfig.apiV1Url + "apps/fatpushconfirm/";
        JSONObject params = new JSONObject();
        putSafely(params, "push_id", pushId);
        putSafely(params, "push_type", pushType);
        // Passes no listener and no error receiver, so the reply is not observed here.
        sendPost(Request.Method.POST, url, params, null, null);
    }

    public void loadFatPush(String pushId, final Callback<JSONObject> pushCallback, BooleanCallback errorCallback) {
        // pushId is appended to the query as given, without encoding.
        String url = HostConfig.apiV1Url + "apps/fatpush/?push_id=" + pushId;

        sendGet(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (pushCallback != null) {
                    pushCallback.onResult(null, response);
                }
            }
        }, errorCallback);
    }

    /**
     * 上报点击push单的状态
     * 
     * @param news
     *            点击的push单
     */
    public void reportPushClick(final PushNewsItem news, final BooleanCallback callback) {
        String url = HostConfig.apiV1Url + "articles/" + news.category + "/notifications/";

        JSONObject params = new JSONObject();
        putSafely(params, "push_id", news.pushId);
        putSafely(params, "push_type", news.pushType);
        // The item's pushAction is sent under the key report_type.
        putSafely(params, "report_type", news.pushAction);

        sendPost(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, parser.isSuccess(response));
                }
            }
        }, callback);
    }
}
