/*
 * POST request whose body is a MultipartBody. Callers add parts through getBodyBuilder before the
 * request runs. Volley then reads getBodyContentType and getBody, which share the builder's
 * boundary. IMMEDIATE priority puts it ahead of lower-priority queued requests.
 */
package com.belvalin.request;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class MultipartJsonRequest extends JsonObjectRequest {

    private MultipartBody bodyBuilder = new MultipartBody();

    public MultipartJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
    }

    public MultipartBody getBodyBuilder() {
        return bodyBuilder;
    }

    @Override
    public void addHeader(String key, String val) {
        try {
            // Writes into the map that getHeaders returns. If that put throws, the exception is
            // printed and the header is dropped.
            getHeaders().put(key, val);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bodyBuilder.writeTo(bos);
        }
        catch (IOException e) {
            // On failure the body holds whatever was written before the error.
            Log.e("", "IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        return bodyBuilder.getContentType();
    }


    @Override
    public Request.Priority getPriority() {
        return Request.Priority.IMMEDIATE;
    }

}
