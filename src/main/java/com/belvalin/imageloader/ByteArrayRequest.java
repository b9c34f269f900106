/*
 * A Volley request that returns the raw response body as a byte array, with cache headers parsed
 * from the response so Volley's cache can store it.
 */
package com.belvalin.imageloader;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ByteArrayRequest extends Request<byte[]>
{
    Response.Listener<byte[]> listener;
    public ByteArrayRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener)
    {
        super(url, errorListener);
        this.listener = listener;
    }
    protected void notifyListener(byte[] bytes){
        // With a null listener, delivery does nothing.
        if (null != this.listener) {
            this.listener.onResponse(bytes);
        }
    }
    @Override
    protected void deliverResponse(byte[] response)
    {
        notifyListener(response);
    }

    @Override
    public Priority getPriority()
    {
        // IMMEDIATE places these requests ahead of lower-priority ones in the Volley queue.
        return Priority.IMMEDIATE;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse networkResponse)
    {
        return Response.success(networkResponse.data, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }
}
