/*
 * Unbinds the previously stored push token and channel from the server, retrying on the main
 * thread and keeping a persistent tokenClear flag in PushConfig. unbindStoredToken reads the pair
 * from LanguageManager and runs one unbind at a time, guarded by inProgress. onUnbindResult either
 * marks the token cleared and drops the stored pair, or retries up to three times. tokenClear is
 * set false at the start of each attempt and true only on success, so retryPendingUnbind can
 * repeat a failed unbind later. rebindToken starts an unbind and, without waiting for its result,
 * clears both SDK tokens and restarts push registration.
 */
package com.belvalin.push.common.token;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.push.PushConfig;
import com.belvalin.net.ApiError;
import com.belvalin.api.PushBindingApi;
import com.belvalin.push.common.PushRegistrar;
import com.belvalin.utils.DebugLog;

public final class PushTokenManager {
    private PushBindingApi requester;
    private int retryCount;
    private Handler handler;
    private boolean inProgress = false;

    private static volatile PushTokenManager instance;

    private PushTokenManager() {
        requester = new PushBindingApi();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking on a volatile field publishes one fully built instance to all
     * threads.
     */
    public static PushTokenManager getInstance() {
        if (instance == null) {
            synchronized (PushTokenManager.class) {
                if (instance == null)
                    instance = new PushTokenManager();
            }
        }
        return instance;
    }

    private void unbind(final Context context, final String token, final String channel,
                        final boolean fromLanguageSwitch, final String where) {
        // The unbind is marked pending before the request, so an attempt that fails or never
        // finishes leaves tokenClear false.
        PushConfig.getInstance().setTokenClear(false);
        DebugLog.logError("REG-PUSH", "### 1. start 解绑 p tk...调用位置: " + where);

        requester.unbindPushToken(token, channel, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean aBoolean) {
                onUnbindResult(aBoolean, context, token, channel, fromLanguageSwitch, where);
            }
        });
    }

    private void onUnbindResult(Boolean result, final Context context, final String token,
                                final String sdkName, final boolean fromLanguageSwitch,
                                final String where) {
        String msg;
        if (result != null && result) {
            msg = "### 2. 解绑 p tk 成功...";
            // Only a successful unbind sets tokenClear and drops the stored token pair.
            markUnbound(context);
            resetState();

        } else {
            // Unbinds started by a language switch give up after one failure without retrying, and
            // tokenClear stays false.
            if (fromLanguageSwitch) {
                resetState();
                DebugLog.logError("REG-PUSH", "### 切换语言,解绑p tk 失败...");
                return;
            }

            // Failures with a count of 0, 1 and 2 retry after 5 seconds; the fourth failure stops,
            // so one unbind makes at most four requests. inProgress stays true during the wait,
            // which blocks new unbindStoredToken calls.
            if (retryCount++ < 3) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unbind(context, token, sdkName, fromLanguageSwitch, where);
                    }
                }, 5000);
                return;
            } else {
                resetState();
                msg = "### 重试 解绑p tk 失败...";
                PushConfig.getInstance().setTokenClear(false);
            }
        }
        DebugLog.logError("REG-PUSH", msg);
    }

    private static void markUnbound(Context context) {
        PushConfig.getInstance().setTokenClear(true);
        LanguageManager.getInstance().clearPushInfo(context);
    }

    private void resetState() {
        inProgress = false;
        retryCount = 0;
    }

    public void retryPendingUnbind(Context context) {
        // Nothing to do once a previous unbind has succeeded.
        if (PushConfig.getInstance().isTokenClear())
            return;

        // Clears inProgress first, so this runs even if an earlier attempt never reported back.
        resetState();
        getInstance().unbindStoredToken(context, false, "上一次清理失败,再清理");
    }

    public void unbindStoredToken(Context context, boolean fromLanguageSwitch, String where) {
        if (inProgress)
            return;

        // Expects a two-element array holding the token and then the channel; a null array, any
        // other length or an empty part ends the call without changing any state.
        String[] token = LanguageManager.getInstance().getPushInfo(context);
        if (token == null) {
            return;
        }
        if (token.length != 2) {
            return;
        }
        final String oldToken = token[0];
        final String oldChannel = token[1];
        if (TextUtils.isEmpty(oldToken)) {
            return;
        }
        if (TextUtils.isEmpty(oldChannel)) {
            return;
        }
        inProgress = true;
        retryCount = 0;

        unbind(context, oldToken, oldChannel, fromLanguageSwitch, where);
    }

    /**
     * 解绑并重新绑定
     */
    public void rebindToken() {
        // This call only starts the unbind; the token clearing and service restart below run
        // immediately after it.
        unbindStoredToken(BelvaLinApp.getInstance(),false,"解绑并重新绑定");

        PushConfig.getInstance().setGcmToken("");
        PushConfig.getInstance().setXiaomiToken("");
        PushRegistrar.startPushService(BelvaLinApp.getInstance(), "PushTokenManager_rebindPushToken");
        DebugLog.logError("", "### =====> tk rebind start ");
    }
}
