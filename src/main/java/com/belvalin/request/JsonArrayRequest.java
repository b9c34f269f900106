/*
 * Volley's JSON array request, with a URL, params and headers that stay changeable. The class
 * keeps its own url field and two HashMaps, and returns the maps themselves, so entries put into
 * them later are what Volley reads when the request runs.
 */
package com.belvalin.request;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Volley's JSON array request with a changeable URL and live params and headers (see
 * ParamRequest).
 */
public class JsonArrayRequest extends com.android.volley.toolbox.JsonArrayRequest implements ParamRequest {

    /**
     * Kept here because Volley's own URL cannot be changed after construction.
     */
    private String url;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.url = url;
    }

    public JsonArrayRequest(int method, String url, JSONArray body, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        this.url = url;
    }

    @Override
    public String getUrl() {
        // When setUrl(null) was called, this falls back to the URL given at construction.
        return url != null ? url : super.getUrl();
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Map<String, String> getParams() {
        // JsonRequest builds its body from the constructor's JSON, so these params reach the
        // server only when they are copied into the URL.
        return params;
    }

    @Override
    public void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Volley's default is an empty map, so only headers added here are sent.
        return headers;
    }

    @Override
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }
}
