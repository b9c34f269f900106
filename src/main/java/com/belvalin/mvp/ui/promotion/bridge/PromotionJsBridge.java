/*
 * Exposes native actions to a promotion web page through a JS bridge: HTTP GET, POST, PUT and
 * DELETE, toasts, a loading dialog, device and login info, settings and intent launching, and
 * analytics. HTTP calls go through sendRequest, which resolves relative URLs against the host,
 * builds a JsonObjectRequest and queues it on a shared BaseApi. Success replies return through
 * respondWith, and failures through HttpErrorCallback. GET keeps the last good response for each
 * URL and params pair, so a later failure can answer with it. attach must be called before the
 * loading dialog can show, and detach clears that cache and closes the dialog.
 */
package com.belvalin.mvp.ui.promotion.bridge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.android.volley.Request;
import com.belvalin.request.JsonObjectRequest;
import com.jsbridge.core.JsBridgeBase;
import com.jsbridge.core.JsCallback;
import com.belvalin.SdkCore;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.analytics.model.ItemState;
import com.belvalin.analytics.model.StringHolder;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.callback2.Callback;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.config.PromotionConfig;
import com.belvalin.dialog.DialogUtils;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.mvp.ui.promotion.toast.CoinToast;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.net.ApiError;
import com.belvalin.net.JsonResponseListener;
import com.belvalin.api.BaseApi;
import com.belvalin.host.HostConfig;
import com.belvalin.push.PushUtils;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.apk.ApkLocator;
import com.belvalin.utils.toast.ToastUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionJsBridge extends JsBridgeBase {

    /**
     * This flag is static, so all bridges share it. HttpErrorCallback sets it when a failed
     * request finds no network, and the next response passed to respondWith resets it.
     */
    public static boolean isNetworkOffline;

    protected WeakReference<Activity> activityRef;

    private ProgressDialog loadingDialog;

    /**
     * A single static instance queues the requests of every bridge.
     */
    private static BaseApi api = new BaseApi();

    // cache the last http GET for providing as fault tolerant result
    private final Map<String, JSONObject> responseCache = new HashMap<>();

    /**
     * Set by onReady and read through isReady.
     */
    boolean ready = false;

    public PromotionJsBridge(String uid, WebView webView) {
        super(uid, webView);
    }

    /**
     * Params are copied onto the request as string parameters only for GET and DELETE; POST and
     * PUT rely on the params passed to the request constructor. For example, {"page":2} on a GET
     * adds page=2.
     */
    private void addRequestParams(JsonObjectRequest request, JSONObject params) {
        if (request == null || params == null)
            return;

        if (params.length() == 0)
            return;

        if (request.getMethod() == Request.Method.GET || request.getMethod() == Request.Method.DELETE) {
            try {
                Iterator<String> iter = params.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // optString turns non-string values into text, so the number 2 becomes "2".
                    request.addParam(key, params.optString(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A null target or an empty key is ignored, and an exception from put is logged and swallowed.
     */
    protected static void putSafely(JSONObject src, String key, Object value) {
        if (src == null || TextUtils.isEmpty(key))
            return;

        try {
            src.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A value starting with "/" is appended to the host URL, so "/task/list" becomes the host
     * followed by "/task/list". Absolute URLs and an empty string pass through unchanged.
     */
    private String resolveUrl(JSONObject obj) {
        String url = obj.optString("url", "");
        if (url.startsWith("/"))
            url = HostConfig.getHostUrl() + url;
        return url;
    }

    protected static void invokeCallback(JsCallback callback, JSONObject result) {
        if (callback != null)
            callback.invoke(result);
    }

    protected static void respondEmpty(JsCallback callback) {
        invokeCallback(callback, new JSONObject());
    }

    /**
     * The request is dropped when the bridge is detached or the url is empty or "null". In those
     * cases the page's callback is not called at all.
     */
    protected <T> void sendRequest(int method, JSONObject obj, JsonResponseListener listener, Callback<T> errorHandler) {
        if (isDetached())
            return;

        if (isInvalidRequest(obj))
            return;

        DebugLog.logError("", "### js http req param : " + obj.toString());

        String url = resolveUrl(obj);
        JSONObject params = obj.optJSONObject("params");

        // The handler is created first because the request takes it at construction; setRequest
        // then hands it the finished request.
        BaseApi.ErrorHandler<T> errorCallback = new BaseApi.ErrorHandler<>(errorHandler, url);
        JsonObjectRequest request = new JsonObjectRequest(method, url, params, listener, errorCallback);
        addRequestParams(request, params);
        errorCallback.setRequest(request);

        api.addRequest(request);
    }

    protected void respondWith(JsCallback callback, JSONObject result) {

        // once network is ok we should reset it to false
        isNetworkOffline = false;

        // A reply is dropped when the bridge is detached or the page gave no callback. Otherwise
        // the response, which may carry an err_code, is passed on unchanged.
        if (isRespondBlocked(callback))
            return;

        callback.invoke(result);
    }

    protected boolean isActivityGone() {
        return activityRef == null || activityRef.get() == null;
    }

    /**
     * A missing or empty url and the literal text "null", in any letter case, are all rejected.
     */
    protected boolean isInvalidRequest(JSONObject obj) {
        return obj == null
                || TextUtils.isEmpty(obj.optString("url"))
                || "null".equalsIgnoreCase(obj.optString("url"));
    }

    /**
     * startLoading needs this call first; until then isActivityGone is true and no dialog is
     * shown.
     */
    public void attach(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns null once detached, so callers must check the result or detach first.
     */
    protected Context getContext() {
        if (isDetached())
            return null;
        return getWebView().getContext();
    }

    public void coinToast(JSONObject args, JsCallback callback) {

        if (isDetached())
            return;

        // Missing keys give empty strings, "+" as the prefix and 0 coins.
        CoinToast.showPromotionToast(getContext(),
                args.optString("title"),
                args.optString("prefix", "+"),
                args.optString("msg"),
                args.optInt("coin")
        );

        invokeCallback(callback, new JSONObject());
    }

    public void delete(JSONObject obj, final JsCallback callback) {

        if (isDetached())
            return;

        if (isInvalidRequest(obj)) return;

        sendRequest(Request.Method.DELETE, obj, new JsonResponseListener() {

            public void onSuccess(JSONObject response) {
                respondWith(callback, response);
            }

            @Override
            public void onResponse(Object response) {
                onSuccess((JSONObject) response);
            }
        }, new HttpErrorCallback(callback));
    }

    @Override
    public void detach() {
        // With the cache cleared, a later GET failure on this bridge answers with an error object
        // rather than an earlier response.
        super.detach();
        responseCache.clear();
        DialogUtils.dismissDialogSafely((DialogInterface) loadingDialog);
    }

    protected boolean isRespondBlocked(JsCallback callback) {
        return isDetached() || callback == null;
    }

    public void get(JSONObject obj, final JsCallback callback) {

        if (isDetached()) return;

        if (isInvalidRequest(obj)) return;

        final String url = resolveUrl(obj);
        JSONObject params = obj.optJSONObject("params");
        // The key joins the url and the params text, for example the url plus "?" plus {"page":1}.
        // The same URL with different params is therefore cached separately.
        final String cacheKey = params == null ? url : url + "?" + params.toString();

        // The fallback is read now, when the request is made. It is the response cached before
        // this call, never one stored by this call's own success.
        sendRequest(Request.Method.GET, obj, new JsonResponseListener() {

            public void onSuccess(JSONObject response) {
                // Responses carrying err_code are still delivered to the page but are not cached,
                // so only replies without it serve as fallbacks.
                if (response != null && !response.has("err_code")) {
                    responseCache.put(cacheKey, response);
                    ApkLocator.captureCodeFromResponse(url, response);
                }
                respondWith(callback, response);

                // Runs after the page has been answered, for every response this listener
                // receives.
                PromotionConfig.saveFromJson(response);
            }

            @Override
            public void onResponse(Object response) {
                onSuccess((JSONObject) response);
            }
        }, new HttpErrorCallback(callback, responseCache.get(cacheKey)));
    }

    /**
     * Replies with the device id for upload and the package name. A detached bridge or a missing
     * callback gets no reply.
     */
    public void getUserDid(JSONObject args, JsCallback callback) {

        if (isRespondBlocked(callback))
            return;

        JSONObject result = new JSONObject();
        try {
            result.put("did", DeviceUserStore.getInstance().getDeviceIdForUpload());
            result.put("package", BelvaLinApp.getInstance().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.invoke(result);
    }

    public void isLogined(JSONObject args, JsCallback callback) {

        if (isRespondBlocked(callback))
            return;

        JSONObject result = new JSONObject();
        try {
            // login is sent as the number 1 or 0 rather than as a boolean.
            result.put("login", UserSession.getInstance().isLoggedIn() ? 1 : 0);
            result.put("user_type", UserSession.getInstance().getLoginType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.invoke(result);
    }

    public void isNotificationEnabled(JSONObject args, JsCallback callback) {

        if (isDetached())
            return;

        // This method uses invokeCallback, so a null callback is tolerated here, unlike in
        // getUserDid and isLogined.
        JSONObject result = new JSONObject();
        boolean notificationEnabled = PushUtils.areNotificationsEnabled(
                SdkCore.getAppContext()
        );
        putSafely(result, "notification_enabled", notificationEnabled);

        invokeCallback(callback, result);
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void onReady() {
        super.onReady();
        // ready turns true only after the base class onReady has run.
        this.ready = true;
    }

    public void onVideoError(JSONObject args, JsCallback callback) {

        if (isDetached())
            return;

        // A non-empty newsId is posted on the event bus as an ItemState of type 3 labelled with
        // that id. The callback is answered either way.
        String newsId = args.optString("newsId");
        if (!TextUtils.isEmpty(newsId)) {
            ItemState itemState = new ItemState(3);
            itemState.label = newsId;
            EventBus.getDefault().post(itemState);
        }

        respondEmpty(callback);
    }

    public void openADeepLink(JSONObject args, JsCallback callback) {

        if (isDetached())
            return;

        // Posts a StringHolder with empty text before opening the check-in page; args are not
        // read.
        StringHolder holder = new StringHolder();
        holder.text = "";
        EventBus.getDefault().post(holder);

        PromotionPresenter.enterCheckInPage();

        respondEmpty(callback);
    }

    public void openAWebView(JSONObject args, JsCallback callback) {

        if (isDetached())
            return;

        // The page is answered before the browser is launched, so the reply goes out even if the
        // launch then throws.
        respondEmpty(callback);

        final String url = args.optString("url", "");
        BrowserActivity.start(getContext(), url);
    }

    public void openNotificationSetting(JSONObject args, JsCallback callback) {

        if (isDetached())
            return;

        PushUtils.openAppSettings(SdkCore.getAppContext());

        respondEmpty(callback);
    }

    public void post(JSONObject obj, final JsCallback callback) {

        if (isDetached())
            return;

        if (isInvalidRequest(obj)) return;

        sendRequest(Request.Method.POST, obj, new JsonResponseListener() {

            public void onSuccess(JSONObject response) {
                respondWith(callback, response);
                PromotionConfig.saveFromJson(response);
            }

            @Override
            public void onResponse(Object response) {
                onSuccess((JSONObject) response);
            }
        }, new HttpErrorCallback(callback));
    }

    public void put(JSONObject obj, final JsCallback callback) {

        if (isDetached())
            return;

        if (isInvalidRequest(obj)) return;

        sendRequest(Request.Method.PUT, obj, new JsonResponseListener() {

            public void onSuccess(JSONObject response) {
                respondWith(callback, response);
            }

            @Override
            public void onResponse(Object response) {
                onSuccess((JSONObject) response);
            }
        }, new HttpErrorCallback(callback));
    }

    /**
     * The callback is answered first, even when detached. With a network, a type-7 BundleCommand
     * is posted on the event bus; without one, a no-network toast is shown. The return value
     * reports whether the network was available.
     */
    public boolean reload(JSONObject args, JsCallback callback) {

        invokeCallback(callback, new JSONObject());

        if (isDetached())
            return false;

        boolean networkAvailable = DeviceInfo.isNetworkAvailable(BelvaLinApp.getInstance());

        if (networkAvailable)
            EventBus.getDefault().post(BundleCommand.ofType7());
        else
            ToastUtils.showShortToast(getContext(), R.string.no_network);

        return networkAvailable;
    }

    /**
     * The uri arg is parsed as a URI. Its "action" query parameter becomes the intent action, and
     * the whole URI becomes the intent data.
     */
    public void startIntent(JSONObject args, JsCallback callback) {

        Context context = getContext();

        if (isDetached())
            return;

        if (context == null)
            return;

        String uriStr = args.optString("uri", "");

        if (TextUtils.isEmpty(uriStr)) {
            Log.e("", "### startIntent -> wrong params !!!");
            // An empty uri returns without answering the callback.
            return;
        }

        try {
            Uri rawUri = Uri.parse(uriStr);

            String action = rawUri.getQueryParameter("action");

            if (!TextUtils.isEmpty(action)) {

                Intent intent = new Intent(action, rawUri);
                // The page may start only what a browser may start: activities marked browsable.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Starting an activity from a context that is not an Activity needs a new task.
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } else
                Log.e("", "### wrong intent : " + rawUri.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The callback is answered whether the launch succeeded, threw, or had no action.
            respondEmpty(callback);
        }
    }

    public void startLoading(JSONObject args, final JsCallback callback) {

        if (isDetached())
            return;

        if (isActivityGone())
            return;

        // The dialog is built once, for the activity attached at that time, and reused by later
        // calls.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activityRef.get());
            loadingDialog.setMessage(getContext().getString(R.string.loading));
            // A tap outside does not close the dialog; stopLoading or detach dismisses it.
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();

        respondEmpty(callback);
    }

    public void stopLoading(JSONObject args, JsCallback callback) {

        if (isDetached())
            return;

        // Called even when no dialog was ever created, the same way detach calls it.
        DialogUtils.dismissDialogSafely((DialogInterface) loadingDialog);

        respondEmpty(callback);
    }

    public void toast(JSONObject args, JsCallback callback) {

        if (isDetached())
            return;

        // "long": true selects a long toast; a missing or false value gives a short one.
        if (args.optBoolean("long", false)) {
            ToastUtils.showLongToast(getWebView().getContext(), args.optString("msg"));
        } else {
            ToastUtils.showShortToast(getWebView().getContext(), args.optString("msg"));
        }

        respondEmpty(callback);
    }

    public void trackEvent(JSONObject args, JsCallback callback) {

        if (isDetached())
            return;

        String eventName = args.optString("name");
        JSONObject eventParams = args.optJSONObject("params");

        // A missing name gives an empty event name, and the params object is converted to a Bundle
        // before logging.
        AnalyticsEvents.logEvent(eventName, ApkLocator.toBundle(eventParams));

        respondEmpty(callback);
    }


    /**
     * Turns a failed HTTP call into a reply for the page. When a cached fallback exists, the page
     * gets that response as if the call had succeeded. Otherwise it gets an object with err_code
     * and msg, taken from the ApiError, or -1 and the no-network text when no error object is
     * given.
     */
    public static class HttpErrorCallback implements Callback<Integer> {

        private JSONObject cachedResult;

        private JsCallback responder;

        public HttpErrorCallback(JsCallback callback) {
            responder = callback;
        }

        public HttpErrorCallback(JsCallback callback, JSONObject defResult) {
            responder = callback;
            cachedResult = defResult;
        }

        private static JSONObject buildErrorJson(int code, String msg) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("err_code", code);
                obj.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public void onResult(ApiError error, Integer out_param) {
            Log.e("", "### js bridge http error : " + responder);
            // With no callback there is no reply, and the offline flag is left unchanged.
            if (responder != null) {

                // The cached reply returns early, so the offline flag is not touched on this path.
                if (cachedResult != null) {
                    responder.invoke(cachedResult);
                    return;
                }

                if (error != null)
                    responder.invoke(
                            buildErrorJson(error.code, error.message));
                else
                    responder.invoke(
                            buildErrorJson(-1,
                                    BelvaLinApp.getInstance().getString(R.string.no_network)));

                // Only this error path, with no cached fallback, can mark the bridges offline;
                // respondWith clears the flag on the next successful response.
                if (!DeviceInfo.isNetworkAvailable(BelvaLinApp.getInstance()))
                    isNetworkOffline = true;
            }
        }
    }
}
