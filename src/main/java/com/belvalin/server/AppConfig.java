package com.belvalin.server;

/**
 * Base URLs of the server endpoints used by the app.
 */
public interface AppConfig {
    public String getServerUrl();

    public String getStaticUrl();

    public String getImageUrl();

    public String getWapUrl();

    public String getLogUrl();
}
