/*
 * Prepares requests before they join a request queue. send sets a single-attempt retry policy and
 * disables caching. For ParamRequest instances it also merges the device and app parameters from
 * buildCommonParams, appends them to the URL, and adds an Authorization header and any custom
 * headers. buildCommonParams keeps its values in a static map that is filled once and partly
 * refreshed on every call, so clearCommonParams must run when the fixed values need recomputing.
 * The helper is a lazily created singleton, and the custom headers live on that one instance.
 */
package com.belvalin.net.volley;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.belvalin.SdkCore;
import com.belvalin.channel.ChannelInfo;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.request.ParamRequest;
import com.belvalin.tracking.Tracker;
import com.belvalin.crypto.DeviceParams;
import com.belvalin.session.UserSession;
import com.belvalin.server.ConfigManager;
import com.belvalin.utils.ChannelBrand;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.PermissionUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class VolleyRequestHelper implements RequestHelper {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile VolleyRequestHelper instance;

    /**
     * Static cache shared by all callers, guarded by the singleton's monitor in both
     * buildCommonParams and clearCommonParams.
     */
    protected static Map<String, String> commonParams = new HashMap<>();

    private Map<String, String> headers = new HashMap<>();

    public static VolleyRequestHelper getInstance() {
        if (instance == null) {
            synchronized (VolleyRequestHelper.class) {
                if (instance == null) {
                    instance = new VolleyRequestHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Joins entries as key=value pairs separated by '&', in the map's iteration order and without
     * encoding; {os=android} gives os=android, and null or empty input gives an empty string.
     * Values that need escaping must be encoded beforehand, as buildCommonParams does for device,
     * timezone and operator.
     */
    public static String toQueryString(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            stringBuilder.append(key).append("=").append(params.get(key)).append("&");
        }
        // Drops the single trailing '&' left by the loop.
        if (stringBuilder.toString().endsWith("&")) {
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        }
        return stringBuilder.toString();
    }

    private void setRetryPolicy(Request<?> request) {
        // 20-second timeout, zero retries and a backoff multiplier of 1, so each request is
        // attempted once.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 0, 1f);
        request.setRetryPolicy(retryPolicy);
    }

    /**
     * An explicit token wins; otherwise the current auth token is used. No header is added if both
     * are empty.
     */
    private void addAuthHeader(ParamRequest request, String token) {
        if (TextUtils.isEmpty(token)) {
            token = getAuthToken();
        }
        if (!TextUtils.isEmpty(token)) {
            request.addHeader("Authorization", "HIN " + token);
        }
    }

    private static boolean hasGooglePlay(Context context) {
        return DeviceInfo.isPackageEnabled(context, "com.android.vending");
    }

    private void addCommonParams(ParamRequest request) {
        try {
            // putAll overwrites any request param with the same key, so common values take
            // precedence. A failure is printed and the request continues without them.
            Map<String, String> commonParams = buildCommonParams();
            request.getParams().putAll(commonParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void appendParamsToUrl(ParamRequest request) {
        String url = request.getUrl();

        StringBuilder urlBuilder = new StringBuilder(url);
        // Adds '&' when the URL already has a query, so /a?x=1 becomes /a?x=1&os=android and so
        // on; otherwise it starts the query with '?'.
        urlBuilder.append(url.contains("?") ? "&" : "?");

        urlBuilder.append(VolleyRequestHelper.toQueryString(request.getParams()));

        request.setUrl(urlBuilder.toString());
    }

    private void addCustomHeaders(ParamRequest request) {
        // Entries with empty values are skipped, so putHeader with an empty value keeps that
        // header off later requests.
        if (headers.size() > 0) {
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                String value = headerEntry.getValue();
                if (!TextUtils.isEmpty(value)) {
                    request.addHeader(headerEntry.getKey(), value);
                }
            }
        }
    }

    protected void enqueue(Request<?> request, RequestQueue queue) {
        // A null request or queue is ignored without error.
        if (request != null && queue != null) {
            queue.add(request);
        }
    }

    @Override
    public void send(Request<?> request, RequestQueue queue, boolean skipAuth, String token) {
        setRetryPolicy(request);
        // disable cache
        request.setShouldCache(false);
        // Only the project's own request classes take params and headers; others go out as built.
        if (!(request instanceof ParamRequest)) {
            enqueue(request, queue);
            return;
        }
        ParamRequest paramRequest = (ParamRequest) request;
        addCommonParams(paramRequest);

        int method = request.getMethod();
        // POST is included, so for these three methods the params travel in the URL as well as in
        // getParams.
        if (Request.Method.GET == method || Request.Method.DELETE == method || Request.Method.POST == method) {
            appendParamsToUrl(paramRequest);
        }

        // skipAuth suppresses the header even when a token was passed in.
        if (!skipAuth) {
            addAuthHeader(paramRequest, token);
        }

        this.addCustomHeaders(paramRequest);
        enqueue(request, queue);
    }

    @Override
    public void cancelRequests(Object tag) {
        // Cancels on the tracker's queue, not the queue given to send, so only requests added to
        // that queue are affected.
        RequestQueue queue = Tracker.getInstance().getRequestQueue();
        queue.cancelAll(tag);
    }

    /**
     * Stored on the singleton and added to every later ParamRequest until replaced.
     */
    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Empties the cached params, so the next request computes the fixed ones again.
     */
    public static void clearCommonParams() {
        synchronized (getInstance()) {
            commonParams.clear();
        }
    }

    /**
     * Synchronized, and answers a copy, since requests are built on the main thread and on
     * NewsFetchTask's executor at once.
     */
    public synchronized Map<String, String> buildCommonParams() {
        Context context = SdkCore.getAppContext();
        // Fixed values are computed only while the cache is empty; later calls skip this block
        // until clearCommonParams empties it.
        if (commonParams.size() == 0) {
            commonParams.put("os", "android");
            commonParams.put("version", DeviceInfo.getAppVersionName(context));
            commonParams.put("vcode", DeviceInfo.getAppVersionCode(context));
            commonParams.put("mac", DeviceParams.getEncodedMac());
            commonParams.put("android_id", DeviceParams.getEncodedAndroidId());
            String channel = ChannelInfo.getInstance().channel;
            commonParams.put("channel", channel);
            commonParams.put("app_mode", ConfigManager.getInstance().getConfig().getAppMode());
            // The channel version is added only for channels whose name contains this marker.
            if (channel.contains("avazu")) {
                commonParams.put("avazu_tid", String.valueOf(ChannelInfo.getInstance().version));
            }

            commonParams.put("have_gp", String.valueOf(hasGooglePlay(context)));
            commonParams.put("have_gp_service", String.valueOf(DeviceInfo.isGooglePlayServicesAvailable(context)));

            // A failure here skips the remaining puts in this block but not the ones after it.
            try {
                commonParams.put("brand", ChannelBrand.getInstance().getBrand());
                commonParams.put("device", URLEncoder.encode(Build.MODEL, "utf-8"));

                String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                commonParams.put("timezone", URLEncoder.encode(tz, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            commonParams.put("preinstall", String.valueOf(ChannelBrand.getInstance().isEnabled()));

            commonParams.put("os_v", String.valueOf(Build.VERSION.SDK_INT));
        }

        // The values from here on are put on every call, overwriting the cached ones.
        DeviceUserStore.getInstance().generateDeviceId();
        commonParams.put("did", DeviceUserStore.getInstance().getDeviceIdForUpload());
        commonParams.put("ntype", DeviceInfo.getNetworkType(context));

        commonParams.put("aid", DeviceParams.getEncodedAdId());
        commonParams.put("se", String.valueOf(1));
        String operator = DeviceInfo.getOperatorName(context);
        // A missing operator name is sent as unknown.
        if (TextUtils.isEmpty(operator)) {
            operator = "unknown";
        }

        try {
            commonParams.put("lng", DeviceParams.getEncodedLongitude());
            commonParams.put("lat", DeviceParams.getEncodedLatitude());
            commonParams.put("operator", URLEncoder.encode(operator, "utf-8"));
            // Keys put here stay in the static map on later calls, even ones that skip this
            // branch, until clearCommonParams runs.
            if (PermissionUtils.hasPhoneStatePermission(context)) {
                commonParams.put("imei", DeviceParams.getEncodedDeviceId());
                commonParams.put("imsi", DeviceParams.getEncodedSubscriberId());
            }

            String group = DeviceUserStore.getInstance().getGroup();
            if (!TextUtils.isEmpty(group)) {
                commonParams.put("group", group);
            }

            commonParams.put("c_num", ConfigManager.EMPTY_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HashMap<>(commonParams);
    }

    @Override
    public String getAuthToken() {
        String token = DeviceUserStore.getInstance().getUser().token;
        // The logged-in session user's token takes precedence over the device store user's token.
        return UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUser().token : token;
    }

    @Override
    public String getQueryString() {
        // Calls buildCommonParams each time, so it also refreshes the per-call values in the
        // cache.
        return toQueryString(buildCommonParams());
    }
}
