package com.belvalin.tracking;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.belvalin.SdkCore;
import com.belvalin.net.volley.VolleyRequestHelper;

import java.io.File;

/**
 * Holds the app's one Volley request queue, through which every server call, ad request and GIF
 * download goes.
 */
public final class Tracker {

    private static final Tracker instance = new Tracker();

    private Context context;
    private RequestQueue requestQueue;

    public static Tracker getInstance() {
        return instance;
    }

    private Tracker() {
    }

    /**
     * Only the first context is kept; later calls leave it.
     */
    public synchronized void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * debug turns on Volley's own request log.
     */
    public void init(Context context, boolean debug) {
        VolleyLog.DEBUG = debug;
        init(context);
    }

    /**
     * Created on first use, from the context given to init.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            Context ctx = context != null ? context : SdkCore.getAppContext();
            requestQueue = new RequestQueue(new DiskBasedCache(new File(ctx.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public <T> Request<T> add(Request<T> request) {
        return getRequestQueue().add(request);
    }

    /**
     * A new registration gives the device a new user: the cached common params are rebuilt on the
     * next request.
     */
    public void onUserRegistered() {
        VolleyRequestHelper.clearCommonParams();
    }

    /**
     * Drops every pending request and the cached common params, as when the language (and with it
     * the server and the user) changes.
     */
    public void reset() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        VolleyRequestHelper.clearCommonParams();
    }
}
