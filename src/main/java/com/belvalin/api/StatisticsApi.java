/*
 * Sends article share and read-duration records, user setting changes and the install referrer to
 * the server. Share, font size and no-picture reports pass no listener, so their outcome is not
 * observed. Staying reports success to an optional callback. The referrer is marked as sent
 * locally only after the server confirms it.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.SdkCore;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.host.HostConfig;
import com.belvalin.install.InstallReferrer;
import com.belvalin.net.parser.ApiClient;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports article shares and staying, user settings and the install referrer.
 */
public class StatisticsApi extends BaseApi {

    /**
     * Instance field used by the staying and referrer listeners to judge replies.
     */
    ApiClient apiHelper = ApiClient.getInstance();

    public void reportShare(NewsReadRecord record) {
        String url = HostConfig.apiV2Url + "articles/" + record.source + "/" + record.newsId + "/shares/";

        // Shares and staying reports use the same buildReadRecord body and differ only by event
        // type, "SHARE" versus "CLICK".
        JSONObject body = buildReadRecord(record, "SHARE");
        sendPost(Request.Method.POST, url, body, null, null);
    }

    public void reportStaying(NewsReadRecord record, final BooleanCallback callback) {
        // A record without a newsId is dropped with no request and no callback.
        if (TextUtils.isEmpty(record.newsId)) {
            return;
        }
        String url = HostConfig.apiV2Url + "articles/" + record.source + "/" + record.newsId + "/staying/";

        JSONObject body = buildReadRecord(record, "CLICK");
        sendPost(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, apiHelper.isSuccess(response));
                }
            }
        }, null);
    }

    public void setFontSize(String fontSize) {
        String url = HostConfig.apiV1Url + "apps/user_settings/";
        Map<String, String> params = new HashMap<>();
        params.put("type", "font_size");
        params.put("event_type", "CHANGE_FONT_SIZE");
        params.put("value", fontSize);

        // The Timestamp is used only for its epoch milliseconds, so time is
        // System.currentTimeMillis() as a decimal string.
        Timestamp tsTemp = new Timestamp(System.currentTimeMillis());
        params.put("time", tsTemp.getTime() + "");

        // Settings go out as GET query parameters, not as a body.
        sendGetWithParams(Request.Method.GET, url, params, null, null);
    }

    public void setNoPicMode(boolean open) {
        String url = HostConfig.apiV1Url + "apps/user_settings/";
        Map<String, String> params = new HashMap<>();

        params.put("type", "no_pic_mode");
        params.put("event_type", "CHANGE_NO_PIC_MODE");
        // The flag is sent as "1" when on and "0" when off.
        params.put("value", String.valueOf(open ? 1 : 0));

        Timestamp tsTemp = new Timestamp(System.currentTimeMillis());
        params.put("time", tsTemp.getTime() + "");

        sendGetWithParams(Request.Method.GET, url, params, null, null);
    }

    public void reportReferrer(String referrer) {
        String url = HostConfig.apiV1Url + "apps/channel/referrer/";

        JSONObject body = new JSONObject();
        putSafely(body, "referrer", referrer);
        putSafely(body, "os", "android");
        putSafely(body, "did", DeviceUserStore.getInstance().getDeviceIdForUpload());
        sendPost(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only a successful reply marks the referrer as sent; a failed report leaves the
                // stored state unchanged.
                if (apiHelper.isSuccess(response)) {
                    InstallReferrer.markReferrerSent(SdkCore.getAppContext());
                }
            }
        }, null);
    }
}
