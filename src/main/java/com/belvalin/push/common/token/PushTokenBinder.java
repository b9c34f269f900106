/*
 * Uploads a push token to the server, with one enum constant per push SDK channel; each constant
 * has its own request client, retry counter and in-flight flag. uploadTokenIfChanged skips
 * unregistered devices, empty tokens and calls made while a bind is running. Otherwise it uploads
 * only when the token differs from the channel's saved one or the saved token time has expired.
 * requestBind sends the token with diagnostic params, and onBindResult either stores the token in
 * the channel or schedules a retry on the main thread. resetAndReport clears both stored SDK
 * tokens and restarts push registration.
 */
package com.belvalin.push.common.token;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.mvp.ui.push.PushConfig;
import com.belvalin.net.ApiError;
import com.belvalin.api.PushBindingApi;
import com.belvalin.host.HostConfig;
import com.belvalin.push.common.PushRegistrar;
import com.belvalin.push.common.PushSdk;
import com.belvalin.utils.date.RelativeTimeFormatter;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public enum PushTokenBinder {

    GCM(PushSdk.GCM), XIAOMI(PushSdk.XIAOMI);

    private final PushSdk channel;
    private final PushBindingApi requester = new PushBindingApi();
    /**
     * Written both in requestBind and in the request callback, and read in uploadTokenIfChanged.
     */
    private volatile boolean registering = false;
    private int retryCount = 0;

    /**
     * Retries are posted to the main looper, so they run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    PushTokenBinder(PushSdk channel) {
        this.channel = channel;
    }

    private void onBindResult(Boolean result, final String token, final Map<String, String> params) {

        String msg;
        // Cleared before any retry is scheduled, so this flag does not block new uploads during
        // the 5-second wait.
        registering = false;
        if (result != null && result) {
            retryCount = 0;
            channel.registerToken(token);
            msg = "### 2. 绑定 p tk 成功::: " + channel.getSdkName() + "==> tk ::" + token;
        } else {
            // Post-increment: failures with a count of 0, 1 and 2 retry, and the fourth failure in
            // a row (count 3) resets the counter and stops, so one upload makes at most four
            // attempts.
            if (retryCount++ >= 3) {
                retryCount = 0;
                registering = false;
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestBind(token, params);
                }
            }, 5000);
            msg = "### 重试~绑定 p tk :: " + channel.getSdkName();
        }
        Log.e("REG-PUSH", msg);
    }

    /**
     * 清除推送token，以便可以重新上报
     */
    public static void resetAndReport(String where) {

        // Clears the tokens of both SDKs, not only this constant's, before restarting the push
        // service.
        PushConfig.getInstance().setGcmToken("");
        PushConfig.getInstance().setXiaomiToken("");
        PushRegistrar.startPushService(BelvaLinApp.getInstance(), where);
    }

    private void requestBind(final String token, final Map<String, String> params) {

        Log.e("REG-PUSH", "### 1. 绑定 p tk :: " + channel.getSdkName() + ", params : " + params);
        registering = true;
        requester.bindPushToken(channel, token, params, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean aBoolean) {
                onBindResult(aBoolean, token, params );
            }
        });
    }

    /**
     * 推送token是否过期
     */
    private boolean isTokenExpired(long tokenTime) {

        // A zero or negative time counts as expired, which forces an upload.
        boolean expired = true; // default expired

        if (tokenTime > 0) {
            // Expired once the hours between now and tokenTime, as computed by
            // RelativeTimeFormatter, are no longer below the configured limit; for example, a
            // limit of 24 with 30 hours elapsed gives expired.
            long saveTokenTime = RelativeTimeFormatter.hoursBetween(System.currentTimeMillis(), tokenTime);
            if (saveTokenTime < PushConfig.getInstance().getTokenExpiredTime()) {
                expired = false;
            }
        }
        return expired;
    }

    private boolean isTokenChanged(String token, String saveToken) {
        // An empty incoming token never counts as a change; a non-empty one counts as changed
        // against a null saved token.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        return !token.equals(saveToken);
    }

    /**
     * Synchronized on the enum constant, so for one channel the checks and the start of a bind
     * cannot interleave with another call.
     */
    public synchronized void uploadTokenIfChanged(String token, String where) {
        if (!DeviceUserStore.getInstance().isRegistered() || TextUtils.isEmpty(token)) {
            return;
        }

        if (registering) {
            return;
        }

        HostConfig.initFromContext(BelvaLinApp.getInstance());

        long tokenTime = channel.getTokenTime();
        boolean isTokenExpired = isTokenExpired(tokenTime);
        boolean isTokenChanged = isTokenChanged(token, channel.getToken());
		
        boolean needUpload = isTokenChanged || isTokenExpired;
        if (needUpload) {
            Map<String, String> params = new HashMap<>();
            params.put("where", where);
            params.put("tk_expired", String.valueOf(isTokenExpired));
            params.put("tk_changed", String.valueOf(isTokenChanged));
            // The previous token is URL-encoded into last_tk only when the token changed.
            if (isTokenChanged) {
                String lastToken = channel.getToken();
                lastToken = URLEncoder.encode(lastToken);
                params.put("last_tk", lastToken);
            }
            requestBind(token, params);
        } else {
            Log.e("REG-PUSH", "### token/时间 不符合上传条件 :: " + channel.getSdkName());
        }
    }
}
