package com.belvalin.widgets.web;

import android.content.Context;

/**
 * Client of the plain browser screen: a BridgeWebViewClient that is told the URL it opens and
 * lets go of its context when the screen ends.
 */
public class WebPageClient extends BridgeWebViewClient {

    public WebPageClient(Context context) {
        super(context);
    }

    public void setUrl(String url) {
        setCurrentUrl(url);
    }

    public void release() {
        context = null;
    }
}
