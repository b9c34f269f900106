/*
 * Decides per link whether the WebView loads it: null, web, file, about and javascript links load
 * as usual, while any other scheme becomes an Intent started as an activity. It also keeps the URL
 * of the page last started.
 */
package com.belvalin.widgets.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the app's web pages. It keeps the URL of the page being shown, and hands links
 * of other schemes (intent:, market:, whatsapp:, tel:, mailto: ...) to the app that handles them
 * instead of loading them in the page.
 */
public class BridgeWebViewClient extends WebViewClient {

    protected Context context;
    protected String currentUrl;

    public BridgeWebViewClient(Context context) {
        this.context = context;
    }

    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        currentUrl = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http:") || url.startsWith("https:")
                || url.startsWith("file:") || url.startsWith("about:") || url.startsWith("javascript:")) {
            return false;
        }
        // WebPageClient.release nulls context, so links after it use the view's own context.
        Context ctx = context != null ? context : view.getContext();
        try {
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Clearing the link's component and selector and adding the browsable category makes
            // an intent: link resolve like an ordinary clicked link.
            if (url.startsWith("intent:")) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }
            // A non-Activity context needs a new task to start an activity.
            if (!(ctx instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException | java.net.URISyntaxException e) {
            e.printStackTrace();
        }
        // True even when nothing could be started, so the WebView never loads the foreign scheme
        // itself; a link no app takes is only logged.
        return true;
    }
}
