package com.jsbridge.core;

import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the app's in-house JS bridge module (no registry serves it): the native side of a
 * page's bridge. Every public method {@code name(JSONObject args, JsCallback callback)} of a
 * subclass can be called from the page as {@code JSBridge.call("name", args, callback)} (or
 * {@code JSBridge.name(args, callback)}); BridgeChromeClient hands the calls over from the page's
 * prompt(). When the page script starts it asks for the method names (the "__ready__" call),
 * and onReady() runs.
 */
public class JsBridgeBase {

    private static final String TAG = "JsBridge";

    /** The call the page script makes when it starts; it is answered with the method names. */
    static final String READY = "__ready__";

    private final String name;
    private WebView webView;
    private volatile boolean detached;

    public JsBridgeBase(String name, WebView webView) {
        this.name = name;
        this.webView = webView;
    }

    public String getName() {
        return name;
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isDetached() {
        return detached;
    }

    /** The page's bridge script has started. */
    public void onReady() {
    }

    /** No more calls are taken and no more answers are sent. */
    public void detach() {
        detached = true;
    }

    /**
     * Runs one call of the page, given as the JSON {@code {"method":..,"args":{..},"id":n}}.
     * Returns the prompt's answer: the method names for the ready call, else "".
     */
    String handleCall(String message) {
        if (detached) {
            return "";
        }
        try {
            JSONObject call = new JSONObject(message);
            String method = call.optString("method");
            if (READY.equals(method)) {
                onReady();
                return methodNames().toString();
            }
            JSONObject args = call.optJSONObject("args");
            dispatch(method, args == null ? new JSONObject() : args,
                    new JsCallback(this, call.optInt("id")));
        } catch (Exception e) {
            Log.e(TAG, "bad bridge call: " + message, e);
        }
        return "";
    }

    private void dispatch(String method, JSONObject args, JsCallback callback) throws Exception {
        Method target;
        try {
            target = getClass().getMethod(method, JSONObject.class, JsCallback.class);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, name + ": no bridge method " + method);
            return;
        }
        target.invoke(this, args, callback);
    }

    private JSONArray methodNames() {
        JSONArray names = new JSONArray();
        for (Method m : getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (Modifier.isPublic(m.getModifiers()) && types.length == 2
                    && types[0] == JSONObject.class && types[1] == JsCallback.class) {
                names.put(m.getName());
            }
        }
        return names;
    }
}
