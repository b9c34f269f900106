/*
 * Starts a raw-byte download for a GIF view: it tags the view with the URL, shows the default
 * loading placeholder, and queues a ByteArrayRequest through Tracker.
 */
package com.belvalin.imageloader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvalin.decoder.GifImageView;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.tracking.Tracker;

public final class GifLoader {

    public static void load(GifImageView gifImageView, String url, final Response.Listener<byte[]> listener) {
        gifImageView.setTag(url);
        gifImageView.setImageResource(ImageOptions.getDefaultLoadingColor());

        ByteArrayRequest request = new ByteArrayRequest(url, listener,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is reported as onResponse(null), so listeners must treat null
                        // bytes as an error.
                        if(listener!=null){
                            listener.onResponse(null);
                        }
                    }
                });

        Tracker.getInstance().add(request);
    }
}
