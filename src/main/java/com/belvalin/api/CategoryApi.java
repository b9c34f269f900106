/*
 * Fetches category lists from the server as JSON arrays and saves the user's chosen list as a JSON
 * object, reporting each result through the caller's callback. Both fetches share one helper that
 * parses the array with the shared channel parser, and failures reach the same callback as an
 * ApiError through BaseApi's error handler.
 */
package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.ChannelItem;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.host.HostConfig;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.net.parser.ChannelItemParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The categories (channels) of the user's language, and the user's chosen ones.
 */
public class CategoryApi extends BaseApi {

    /**
     * Static, so every CategoryApi instance shares it; convert turns the server's array into
     * ChannelItems.
     */
    private static ChannelItemParser channelParser = new ChannelItemParser();
    private static ApiClient apiClient = ApiClient.getInstance();

    /**
     * Every category of the user's language.
     */
    public void fetchCategories(final Callback<List<ChannelItem>> callback) {
        // The cate_version=9 in this query matches the cate_version that saveChosenCategories
        // sends in its body.
        String url = HostConfig.apiV1Url + "categories/?cate_version=9";
        fetchChannels(url, callback);
    }

    /**
     * The categories the user chose; at first those the registration gave.
     */
    public void fetchChosenCategories(final Callback<List<ChannelItem>> callback) {
        String url = HostConfig.apiV1Url + "users/mine/categories/";
        fetchChannels(url, callback);
    }

    /**
     * The callback is both the success target and, through sendArrayGet, the error callback, so it
     * gets either (null, list) or (ApiError, null).
     */
    private void fetchChannels(String url, final Callback<List<ChannelItem>> callback) {
        sendArrayGet(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (callback != null) {
                    callback.onResult(null, channelParser.convert(response));
                }
            }
        }, callback);
    }

    /**
     * Sends the list in its order, as {"categories":[{"category","title"}], "cate_version":9}.
     */
    public void saveChosenCategories(List<ChannelItem> channels, final BooleanCallback callback) {
        String url = HostConfig.apiV1Url + "users/mine/categories/";
        JSONArray categories = new JSONArray();
        // A null list sends an empty categories array instead of failing.
        if (channels != null) {
            for (ChannelItem channel : channels) {
                categories.put(channel.toJson());
            }
        }
        JSONObject body = new JSONObject();
        putSafely(body, "categories", categories);
        putSafely(body, "cate_version", 9);
        sendPost(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    // True only when ApiClient judges the answer a success; network and HTTP
                    // failures arrive through the error callback instead.
                    callback.onResult(null, apiClient.isSuccess(response));
                }
            }
        }, callback);
    }
}
