/*
 * Extends the promotion JavaScript bridge with calls for the quiz page: login, vibration, finish,
 * status bar height, and native-to-page notices for back, resume and stop. A login that must wait
 * starts the Facebook login and keeps the JavaScript callback until fireLoginCallback answers it.
 * Native notices reach the page by loading javascript: URLs that call NDB functions inside
 * try/catch, so a page without those functions ignores them. Most entry points return without
 * answering once the bridge is detached.
 */
package com.belvalin.mvp.ui.quiz;

import android.content.Context;
import android.os.Vibrator;
import android.webkit.WebView;

import com.jsbridge.core.JsCallback;
import com.belvalin.SdkCore;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.ui.promotion.checkin.PromotionBridge;
import com.belvalin.utils.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizBridge extends PromotionBridge {

    public QuizBridge(String name, WebView webView, SocialPresenter presenter) {
        super(name, webView, presenter);
    }

    public void fireLoginCallback() {
        // It answers empty whether the login succeeded or was cancelled, and clearing the field
        // afterwards makes a repeat call do nothing.
        if (pendingCallback != null) {
            respondEmpty(pendingCallback);
        }
        pendingCallback = null;
    }

    private void vibrateDuration(long duration) {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }

    private static long[] parsePattern(JSONArray array) {
        // Null for a missing or empty array tells vibrate to skip, and optLong turns any
        // non-numeric entry into 0.
        if (array == null || array.length() == 0) {
            return null;
        }

        final long[] pattern = new long[array.length()];
        for (int i = 0; i < array.length(); i++) {
            pattern[i] = array.optLong(i);
        }

        return pattern;
    }

    private void vibratePattern(long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // In Android's Vibrator, pattern alternates wait and vibrate times in ms and repeat is the
        // index to loop from, with -1 meaning play once: [0,300,200,300] with -1 buzzes 300 ms,
        // pauses 200, then buzzes 300.
        vibrator.vibrate(pattern, repeat);
    }

    @Override
    public void login(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }

        // When the user is already logged in or there is no presenter, the page is answered at
        // once and no login starts.
        if (isLoggedIn() || presenter == null) {
            respondEmpty(callback);
            return;
        }

        presenter.loginToFacebook();
        // The callback is stored after the login starts, and it replaces any earlier pending
        // callback.
        pendingCallback = callback;
    }

    public void vibrate(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }

        // A present, non-null "pattern" picks pattern mode even if it is not an array, in which
        // case nothing vibrates; otherwise a single buzz lasts "duration", default 200 ms.
        if (params.has("pattern") && !params.isNull("pattern")) {
            JSONArray jsonArray = params.optJSONArray("pattern");
            int repeat = params.optInt("repeat", -1);
            long[] pattern = parsePattern(jsonArray);
            if (pattern != null) {
                vibratePattern(pattern, repeat);
            }
        } else {
            long duration = params.optLong("duration", 200);
            vibrateDuration(duration);
        }
        // The page is answered in every non-detached case, including when nothing vibrated.
        respondEmpty(callback);
    }

    public void finish(JSONObject params, JsCallback callback) {
        if (isDetached()) {
            return;
        }

        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().finish();
        }
        respondEmpty(callback);
    }


    public void goBack() {
        if (isDetached()) {
            return;
        }
        // The page handles back itself; the native side does no navigation here.
        getWebView().loadUrl("javascript:try{ NDB.androidGoBack(); }catch(e){}");
    }

    public void getStatusBarHeight(JSONObject params, JsCallback callback) {

        if (isRespondBlocked(callback)) {
            return;
        }

        JSONObject result = new JSONObject();
        try {
            result.put("height", DeviceInfo.getStatusBarHeight(SdkCore.getAppContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the put failed, the page still gets an object, without height.
        callback.invoke(result);
    }

    public void onResume() {
        if (isDetached()) {
            return;
        }
        // Called from QuizFragment's onResume and onStop, so the page hears about lifecycle
        // changes.
        getWebView().loadUrl("javascript:try{console.log('onAndroidResume');NDB.onAndroidResume();}catch(e){}");
    }

    public void onStop() {
        if (isDetached()) {
            return;
        }
        getWebView().loadUrl("javascript:try{console.log('onAndroidStop');NDB.onAndroidStop();}catch(e){}");
    }

}
