/*
 * Names the two push channels and maps each one to its own token and upload-time fields in
 * PushConfig, so callers can store and read a token per channel without branching.
 */
package com.belvalin.push.common;

import com.belvalin.mvp.ui.push.PushConfig;

public enum PushSdk {
    GCM("gcm") {
        @Override
        public void registerToken(String token) {
            // The token and its upload time are written together, so getTokenTime reflects the
            // last stored token.
            PushConfig.getInstance().setGcmToken(token);
            PushConfig.getInstance().setGcmTokenUploadTime();
        }

        @Override
        public String getToken() {
            return PushConfig.getInstance().getGcmToken();
        }

        @Override
        public long getTokenTime() {
            return PushConfig.getInstance().getGcmTokenUploadTime();
        }
    },
    XIAOMI("mi") {
        @Override
        public void registerToken(String token) {
            PushConfig.getInstance().setXiaomiToken(token);
            PushConfig.getInstance().setMiTokenUploadTime();
        }

        @Override
        public String getToken() {
            return PushConfig.getInstance().getXiaomiToken();
        }

        @Override
        public long getTokenTime() {
            return PushConfig.getInstance().getMiTokenUploadTime();
        }
    };

    private String sdkName;

    /**
     * The name ("gcm" or "mi") is what PushStats sends as the sdk value in analytics events.
     */
    PushSdk(String name) {
        sdkName = name;
    }

    public String getSdkName() {
        return sdkName;
    }

    public abstract void registerToken(String token);
    public abstract String getToken();
    public abstract long getTokenTime();
}
