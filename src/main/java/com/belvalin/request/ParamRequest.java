package com.belvalin.request;

import java.util.Map;

/**
 * A Volley request whose URL, query params and headers can still be changed until it is queued.
 * VolleyRequestHelper uses it to add the common params and the auth header, then copies the
 * params into the URL. Stock Volley keeps the URL final and the params and headers read-only.
 */
public interface ParamRequest {

    String getUrl();

    void setUrl(String url);

    /**
     * The live map of params: values put here are sent once the request goes through
     * VolleyRequestHelper.send.
     */
    Map<String, String> getParams();

    void addParam(String key, String value);

    /**
     * The live map of headers.
     */
    Map<String, String> getHeaders();

    void addHeader(String key, String value);
}
