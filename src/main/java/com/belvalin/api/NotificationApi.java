/*
 * Reads notification data for the current user. The full and unread lists share loadNotifications,
 * which sends a GET with a parameter map and converts the JSONArray reply into ListEntry items via
 * EventListParser. The detail and unread-count calls are single GETs whose replies become a
 * success flag or a count.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.ListEntry;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.callback2.IntegerCallback;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.net.parser.EventListParser;
import com.belvalin.host.HostConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationApi extends BaseApi {
    static EventListParser listParser = new EventListParser();
    static ApiClient parser = ApiClient.getInstance();

    public void loadNotificationList(String action, String readTag, Callback<List<ListEntry>> callback) {
        String url = HostConfig.apiV2Url + "users/mine/notifications/";
        loadNotifications(url, action, readTag, callback);
    }

    public void loadUnreadNotifications(String action, String readTag, Callback<List<ListEntry>> callback) {
        String url = HostConfig.apiV2Url + "users/mine/notifications/unread/";
        loadNotifications(url, action, readTag, callback);
    }

    private void loadNotifications(String url, String action, String readTag, Callback<List<ListEntry>> callback) {
        Map<String, String> map = new HashMap<>();
        // read_tag is sent only when non-empty, so the first page leaves it out. action is always
        // put, and count is fixed at 10.
        if (!TextUtils.isEmpty(readTag)) {
            map.put("read_tag", readTag);
        }
        map.put("action", action);
        map.put("count", String.valueOf(10));
        sendArrayGetWithParams(Request.Method.GET, url, map, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (callback != null) {
                    callback.onResult(null, listParser.convert(response));
                }
            }
        }, callback);
    }

    public void loadNotificationDetail(String actionId, final BooleanCallback callback) {
        // An empty actionId returns without a request and without calling the callback.
        if (TextUtils.isEmpty(actionId)) {
            return;
        }
        String url = HostConfig.apiV1Url + "users/mine/notifications/" + actionId + "/";
        sendGet(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, parser.isSuccess(response));
                }
            }
        }, callback);
    }

    protected boolean isLoggedIn() {
        return DeviceUserStore.getInstance().isRegistered();
    }

    public void loadUnreadCount(final IntegerCallback callback) {
        // For an unregistered device no request is made and the callback is never called.
        if (!isLoggedIn()) {
            return;
        }
        sendGet(Request.Method.GET, HostConfig.apiV1Url + "users/mine/notifications/count/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response or callback ends silently; a reply without a count field yields
                // 0.
                if (callback == null || response == null) {
                    return;
                }
                callback.onResult(null, response.optInt("count", 0));
            }
        }, callback);
    }
}
