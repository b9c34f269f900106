/*
 * Binds the device's current push token to the user on the server, and removes all bindings at a
 * given host. bindPushToken reads the token for the chosen push provider from the shared config.
 * If the model id or the token is empty, it returns before any request and without calling back.
 * Otherwise it reports success to a BooleanCallback built from the server reply. unbindPushToken
 * sends a DELETE tagged with the given token.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.server.ConfigManager;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.net.volley.VolleyRequestHelper;
import com.belvalin.host.HostConfig;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.push.common.PushSdk;
import com.belvalin.utils.DebugLog;

import java.util.Map;

import org.json.JSONObject;

public class PushBindingApi extends BaseApi {

    /**
     * Shared by all instances; its isSuccess judges every reply for both binding and unbinding.
     */
    private static ApiClient apiClient = ApiClient.getInstance();

    public void bindPushToken(final PushSdk pushType, String pushModel, Map<String, String> params, final BooleanCallback callback) {
        if (TextUtils.isEmpty(pushModel)) {
            return;
        }

        JSONObject requestBody = new JSONObject();
        JSONObject userInfo = new JSONObject();
        // pushModel is sent as user_info.id, and the check above guarantees this id is never
        // empty.
        putSafely(userInfo, "id", pushModel);
        putSafely(requestBody, "user_info", userInfo);

        String pushToken = getPushToken(pushType);
        // do not bind with an empty value
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }

        // The trailing "?" lets the encoded params be appended directly as the query string.
        String url = HostConfig.apiV1Url + "users/mine/binding/" + pushToken + "/?";
        url += VolleyRequestHelper.toQueryString(params);
        sendPost(Request.Method.POST, url, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, apiClient.isSuccess(response));
                }
            }
        }, callback);
    }

    public void unbindPushToken(String host, final String pushToken, final BooleanCallback callback) {
        DebugLog.logError("REG-PUSH", "解绑; host :" + host);
        String url = host + "users/mine/binding/all/";
        sendPostWithTag(Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, apiClient.isSuccess(response));
                }
            }
        }, callback, pushToken);
    }

    private String getPushToken(PushSdk pushType) {
        String pushToken = "";

        // Only GCM and XIAOMI are mapped; any other provider keeps the empty default, which makes
        // bindPushToken return without a request.
        switch (pushType) {
            case GCM:
                pushToken = ConfigManager.getInstance().getConfig().getGcmBindingKey();
                break;
            case XIAOMI:
                pushToken = ConfigManager.getInstance().getConfig().getXiaomiBindingKey();
                break;
        }

        return pushToken;
    }
}
