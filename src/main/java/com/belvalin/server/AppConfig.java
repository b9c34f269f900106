package com.belvalin.server;

/**
 * Base URLs of the server endpoints used by the app, and the build's keys for analytics, push and
 * the server's app identification.
 */
public interface AppConfig {
    public String getServerUrl();

    public String getStaticUrl();

    public String getImageUrl();

    public String getWapUrl();

    public String getLogUrl();

    public String getFlurryKey();

    public String getAppMode();

    public String getAppType();

    public String getGcmBindingKey();

    public String getXiaomiBindingKey();

    public String getFcmSenderId();
}
