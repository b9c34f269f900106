/*
 * Starts push registration for Xiaomi and Firebase, then fetches and uploads the Firebase instance
 * token on a background thread. startPushService registers with MiPushClient, then checks Google
 * Play services. If they are available, a TokenUploadThread starts with an empty token so that it
 * fetches one; otherwise the missing service is reported through PushStats. The thread polls the
 * asynchronous token request until a token arrives or its attempts run out. Only a non-empty token
 * is passed to PushTokenBinder and AppsFlyer.
 */
package com.belvalin.push.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.push.common.token.PushTokenBinder;
import com.belvalin.utils.DebugLog;
import com.belvalin.res.R;
import com.xiaomi.mipush.sdk.MiPushClient;

public final class PushRegistrar {
    public static void startPushService(final Context context, final String from) {
        DebugLog.logError("REG-PUSH", from + ": 调用startPushService");
        // 0、小米注册
        MiPushClient.registerPush(context, context.getString(R.string.xiaomi_push_app_id),
                context.getString(R.string.xiaomi_push_app_key));

        // 1、GCM
        registerGcm(context, from);
    }

    /**
     * A non-empty token skips the fetch loop and is uploaded straight away; an empty one makes the
     * thread request it.
     */
    public static void uploadGcmToken(String from, String token) {
        DebugLog.logError("REG-PUSH", from + ":调用uploadGcmToken");
        new TokenUploadThread(from, token).start();
    }

    /**
     * Checks that Google Play services are available on the device.
     */
    private static boolean checkPlayServices(Context context ) {
        // Either non-success branch returns false; a user-resolvable error is counted in Flurry,
        // and anything else is only logged.
        GoogleApiAvailability availability= GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                FlurryAgent.logEvent("gp_service_error", null);
            } else {
                Log.i("REG-PUSH", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    private static void registerGcm(Context context, String from) {
        // Exceptions from the availability check or thread start are logged rather than propagated
        // to the caller.
        try {
            if (checkPlayServices(context)) {
                uploadGcmToken(from, "");
            } else {
                PushStats.logNoPlayService(context);
            }
        } catch (final Exception e) {
            DebugLog.logError("REG-PUSH", "### registerGcm exception : " + e.getMessage());
        }
    }

    private static class TokenUploadThread extends Thread {
        /**
         * Written by the Firebase completion callback and read by the polling loop in run; it
         * stays empty if every request fails.
         */
        private String token;
        private final String source;

        private int retryCount = 0;

        public TokenUploadThread(String from, String token) {
            super("UploadTokenThread");
            source = from;
            this.token = token;
        }

        private void requestInstanceToken() {
            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
            Log.e("REG-PUSH", "spring ### instanceId >> " + instanceId);
            if (instanceId == null) return;
            instanceId.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    Log.e("REG-PUSH", "spring ### tk onComplete >> " + task.isSuccessful());
                    if (!task.isSuccessful()) {
                        return;
                    }
                    InstanceIdResult result = task.getResult();
                    // The request completes asynchronously, so run sees this token only on a loop
                    // check after a later sleep.
                    token = result.getToken();
                    Log.e("REG-PUSH", "spring ### tk onComplete >> " + !TextUtils.isEmpty(token) + ", from : " + source);
                }
            });
        }

        @Override
        public void run() {
            // The loop condition passes for retryCount 0, 1, 2 and 3, so at most four requests are
            // made, each followed by an 8-second wait (about 32 seconds in total). An interrupt
            // during sleep ends the thread through the outer catch.
            try {
                // up to five attempts, 8 seconds apart
                while (TextUtils.isEmpty(token) && retryCount++ <= 3) {
                    try {
                        requestInstanceToken();
                    } catch (final Throwable e){
                        e.printStackTrace();
                    }
                    Thread.sleep(8000);
                }
                // Reached with an empty token when every attempt fails; in that case nothing is
                // uploaded.
                if (!TextUtils.isEmpty(token)) {
                    PushTokenBinder.GCM.uploadTokenIfChanged(token, source);
                    AppsFlyerLib.getInstance().updateServerUninstallToken(BelvaLinApp.getInstance(), token);
                }
            } catch (final Throwable e) {
                Log.e("REG-PUSH", "### get gcm tk error : " + e);
                e.printStackTrace();
            }
        }
    }
}
