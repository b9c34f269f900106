package com.belvalin.server;

import com.belvalin.host.HostConfig;

/**
 * The build's own config: URLs follow HostConfig (the chosen host, or the DeveloperConfig url),
 * keys are this build's.
 */
public class DefaultAppConfig implements AppConfig {

    @Override
    public String getServerUrl() {
        return HostConfig.getHostUrl();
    }

    @Override
    public String getStaticUrl() {
        return "http://static.site.example";
    }

    @Override
    public String getImageUrl() {
        return "http://static.cdn-host.example";
    }

    @Override
    public String getWapUrl() {
        return "http://www.site.example";
    }

    /** Where the event log is posted. */
    @Override
    public String getLogUrl() {
        return HostConfig.apiV1Url + "apps/logs/";
    }

    @Override
    public String getFlurryKey() {
        return "FLURRY_KEY_PLACEHOLDER_00";
    }

    @Override
    public String getAppMode() {
        return "normal";
    }

    @Override
    public String getAppType() {
        return "news";
    }

    /** The binding path name of the GCM/FCM token on the server. */
    @Override
    public String getGcmBindingKey() {
        return "gcm";
    }

    /** The binding path name of the Xiaomi push token on the server. */
    @Override
    public String getXiaomiBindingKey() {
        return "mi";
    }

    @Override
    public String getFcmSenderId() {
        return "FCM_SENDER_ID_PLACEHOLDER";
    }
}
