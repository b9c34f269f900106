package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.AppInfo;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.host.HostConfig;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.net.parser.AppInfoParser;

import org.json.JSONObject;

/**
 * Asks for a newer release of the app, and reports an upgrade.
 */
public class AutoUpdateApi extends BaseApi {

    private static AppInfoParser appInfoParser = new AppInfoParser();
    private static ApiClient apiClient = ApiClient.getInstance();

    /**
     * The common query carries the installed version, vcode and channel. The callback gets the
     * newer release, or null when the answer is {} (no newer one).
     */
    public void fetchAutoUpdate(final Callback<AppInfo> callback) {
        String url = HostConfig.apiV1Url + "apps/update/";
        sendGet(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, appInfoParser.convert(response));
                }
            }
        }, callback);
    }

    public void update(String channel, String versionName, int versionCode, final BooleanCallback callback) {
        String url = HostConfig.apiV1Url + "apps/update/";
        JSONObject body = new JSONObject();
        putSafely(body, "channel", channel);
        putSafely(body, "version", versionName);
        putSafely(body, "vcode", versionCode);
        sendPost(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, apiClient.isSuccess(response));
                }
            }
        }, callback);
    }
}
