package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.belvalin.SdkCore;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback2.Callback;
import com.belvalin.host.HostConfig;
import com.belvalin.host.HostSelector;
import com.belvalin.net.ApiError;
import com.belvalin.net.parser.ApiResultParser;
import com.belvalin.net.volley.RequestHelper;
import com.belvalin.net.volley.VolleyRequestHelper;
import com.belvalin.request.JsonArrayRequest;
import com.belvalin.request.JsonObjectRequest;
import com.belvalin.request.ParamRequest;
import com.belvalin.tracking.Tracker;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the server Api classes: builds the requests, sends them through VolleyRequestHelper
 * (common params, auth header) on the Tracker's queue, and turns failures into ApiErrors.
 */
public class BaseApi {

    protected static RequestHelper requestSender = VolleyRequestHelper.getInstance();

    private static ApiResultParser errorParser = new ApiResultParser();

    public void addRequest(Request<?> request) {
        requestSender.send(request, Tracker.getInstance().getRequestQueue(), false, null);
    }

    /**
     * skipAuth leaves out the Authorization header: the registration calls carry the device or
     * account in their body.
     */
    protected void addRequestWithCache(Request<?> request, boolean skipAuth) {
        requestSender.send(request, Tracker.getInstance().getRequestQueue(), skipAuth, null);
    }

    /**
     * A null queue means the Tracker's.
     */
    protected void addRequestToDefaultQueue(Request<?> request, RequestQueue queue) {
        requestSender.send(request, queue != null ? queue : Tracker.getInstance().getRequestQueue(), false, null);
    }

    /**
     * A null map adds nothing.
     */
    protected void addRequestParams(Request<?> request, Map<String, String> params) {
        if (params == null || !(request instanceof ParamRequest)) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            ((ParamRequest) request).addParam(entry.getKey(), entry.getValue());
        }
    }

    public void cancelRequest(Object tag) {
        requestSender.cancelRequests(tag);
    }

    /**
     * Appends the list's refresh id as refresh_id and its extra params, already in "k=v&k=v" form,
     * to the query. Empty values are left out: ("u/", "r1", "a=1") gives "u/?refresh_id=r1&a=1".
     */
    protected String buildUrl(String url, String refreshId, String extParams) {
        StringBuilder builder = new StringBuilder(url);
        if (!TextUtils.isEmpty(refreshId)) {
            builder.append(builder.indexOf("?") >= 0 ? "&" : "?").append("refresh_id=").append(refreshId);
        }
        if (!TextUtils.isEmpty(extParams)) {
            builder.append(builder.indexOf("?") >= 0 ? "&" : "?").append(extParams);
        }
        return builder.toString();
    }

    protected static void putSafely(JSONObject json, String key, Object value) {
        if (json == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The read-record body of the article events (LIKE, UNLIKE, REPORT, SHARE, CLICK...).
     */
    protected JSONObject buildReadRecord(NewsReadRecord record, String eventType) {
        JSONObject json = FavoriteApi.buildReadRecordJson(record);
        putSafely(json, "event_type", eventType);
        return json;
    }

    protected void sendGet(int method, String url, Response.Listener<JSONObject> listener, Callback<?> errorCallback) {
        sendGetWithParams(method, url, null, listener, errorCallback);
    }

    protected void sendGetWithParams(int method, String url, Map<String, String> params,
                                     Response.Listener<JSONObject> listener, Callback<?> errorCallback) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, listener, new ErrorHandler(errorCallback, url));
        addRequestParams(request, params);
        addRequest(request);
    }

    protected void sendArrayGet(int method, String url, Response.Listener<JSONArray> listener, Callback<?> errorCallback) {
        sendArrayGetWithParams(method, url, null, listener, errorCallback);
    }

    protected void sendArrayGetWithParams(int method, String url, Map<String, String> params,
                                          Response.Listener<JSONArray> listener, Callback<?> errorCallback) {
        JsonArrayRequest request = new JsonArrayRequest(method, url, null, listener, new ErrorHandler(errorCallback, url));
        addRequestParams(request, params);
        addRequest(request);
    }

    protected void sendPost(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                            Callback<?> errorCallback) {
        sendPostWithTag(method, url, body, listener, errorCallback, null);
    }

    /**
     * token, when not empty, is sent as the Authorization token in place of the current user's
     * (PushBindingApi names a former user with it). Volley sends no body with DELETE, so a DELETE
     * body goes out as query params.
     */
    protected void sendPostWithTag(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                                   Callback<?> errorCallback, String token) {
        boolean bodyInQuery = method == Request.Method.DELETE && body != null;
        JsonObjectRequest request = new JsonObjectRequest(method, url, bodyInQuery ? null : body, listener,
                new ErrorHandler(errorCallback, url));
        if (bodyInQuery) {
            Iterator<String> keys = body.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                request.addParam(key, body.optString(key));
            }
        }
        requestSender.send(request, Tracker.getInstance().getRequestQueue(), false, token);
    }

    /**
     * The ApiError of a failed call: the err_code and err_msg of the answer's body, else its HTTP
     * status; 30001 for a timeout; -1 when no answer came.
     */
    static ApiError toApiError(VolleyError error) {
        NetworkResponse response = error != null ? error.networkResponse : null;
        if (response != null) {
            ApiError apiError = null;
            if (response.data != null && response.data.length > 0) {
                apiError = errorParser.convert(new String(response.data, Charset.forName("UTF-8")));
            }
            if (apiError == null || apiError.code == 0) {
                apiError = ApiError.createWith(response.statusCode, apiError != null && !TextUtils.isEmpty(apiError.message)
                        ? apiError.message : error.getMessage());
            }
            return apiError;
        }
        if (error instanceof TimeoutError) {
            return ApiError.createWith(30001, "timeout");
        }
        return ApiError.createWith(-1, error != null ? error.getMessage() : null);
    }

    /**
     * Reports a failed call to the callback as an ApiError. When the app's own server could not be
     * reached at all, the next host of the language is taken for the following calls.
     */
    public static class ErrorHandler<T> implements Response.ErrorListener {
        private final Callback<T> callback;
        private final String url;
        private Request<?> request;

        public ErrorHandler(Callback<T> callback) {
            this(callback, null);
        }

        public ErrorHandler(Callback<T> callback, String url) {
            this.callback = callback;
            this.url = url;
        }

        /**
         * The request whose failure this handler reports; its final URL (with the query added at
         * send time) decides whether it went to the app's server.
         */
        public void setRequest(Request<?> request) {
            this.request = request;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null && error.networkResponse == null && isOwnServer()) {
                HostSelector.getInstance().refresh(SdkCore.getAppContext());
            }
            if (callback != null) {
                callback.onResult(toApiError(error), null);
            }
        }

        private boolean isOwnServer() {
            String target = request != null ? request.getUrl() : url;
            String host = HostConfig.getHostUrl();
            return !TextUtils.isEmpty(target) && !TextUtils.isEmpty(host) && target.startsWith(host);
        }
    }
}
