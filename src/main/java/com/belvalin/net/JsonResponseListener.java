package com.belvalin.net;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * A Volley listener for JSON object answers that hands them to onSuccess. Raw-typed so that
 * subclasses may override onResponse(Object).
 */
@SuppressWarnings("rawtypes")
public abstract class JsonResponseListener implements Response.Listener {

    public abstract void onSuccess(JSONObject response);

    @Override
    public void onResponse(Object response) {
        onSuccess((JSONObject) response);
    }
}
