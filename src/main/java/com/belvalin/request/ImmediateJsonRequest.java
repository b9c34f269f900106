/*
 * JSON object request with IMMEDIATE priority, so Volley's queue dispatches it ahead of queued
 * requests with lower priority. All other behaviour comes from JsonObjectRequest.
 */
package com.belvalin.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

public class ImmediateJsonRequest extends JsonObjectRequest {
    public ImmediateJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.IMMEDIATE;
    }
}
