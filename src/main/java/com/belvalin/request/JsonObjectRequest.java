/*
 * Volley's JSON object request, with a URL, params and headers that stay changeable. Every
 * constructor records url, and the three-argument method form passes a null body on to the
 * five-argument one. getParams and getHeaders return the live HashMaps, so entries added later
 * through addParam, addHeader or the maps reach the request when Volley reads them.
 */
package com.belvalin.request;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley's JSON object request with a changeable URL and live params and headers (see
 * ParamRequest).
 */
public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest implements ParamRequest {

    /**
     * Kept here because Volley's own URL cannot be changed after construction.
     */
    private String url;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();

    public JsonObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.url = url;
    }

    /**
     * A non-null body makes it a POST, as in Volley.
     */
    public JsonObjectRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
        this.url = url;
    }

    public JsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body sends no JSON, whatever method is given.
        this(method, url, null, listener, errorListener);
    }

    public JsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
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
        // JsonRequest's body comes only from the constructor's JSON, so these params are sent only
        // when copied into the URL.
        return params;
    }

    @Override
    public void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Volley's default headers are empty, so only what is added here goes out.
        return headers;
    }

    @Override
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }
}
