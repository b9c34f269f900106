package com.belvalin.widgets.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.bridge.DetailJsBridge;
import com.belvalin.mvp.ui.newsdetail.bridge.DetailJsCallback;
import com.belvalin.mvp.ui.newsdetail.html.HtmlBuilder;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.jsbridge.core.BridgeChromeClient;
import com.jsbridge.core.JsBridgeBase;

/**
 * The WebView of an article. The quick view (webViewType 2) draws the article from the local
 * page template (HtmlBuilder with the bundled scripts) and talks to it through a DetailJsBridge;
 * the origin view (webViewType 1) shows the publisher's page. Page events go to the
 * WebViewListener.
 */
public class NewsWebView extends WebView {

    /** Base URL of the local article page, so that it may load the bundled and cached files. */
    public static final String BASE_URL = "file:///android_asset/html/";

    /** 1 = origin view, 2 = quick view. */
    protected int webViewType;
    protected DetailJsBridge newsBridge;
    private WebViewListener newsListener;

    public NewsWebView(Context context) {
        this(context, null);
    }

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        setWebViewClient(new NewsClient(getContext()));
        setWebChromeClient(new NewsChromeClient(null));
    }

    /**
     * Joins the quick view to its page: a DetailJsBridge bound to the activity answers the page's
     * calls through callback. The origin view shows outside pages, which get no bridge.
     */
    public void attach(Activity activity, DetailJsCallback callback) {
        if (webViewType == 1) {
            return;
        }
        detachJsBridge();
        newsBridge = new DetailJsBridge("news_detail", this);
        newsBridge.attach(activity);
        newsBridge.setCallback(callback);
        setWebChromeClient(new NewsChromeClient(newsBridge));
    }

    public void detachJsBridge() {
        if (newsBridge != null) {
            newsBridge.detach();
            newsBridge = null;
        }
        setWebChromeClient(new NewsChromeClient(null));
    }

    /** Draws the article from the page template. */
    public void renderNews(NewsItem item) {
        loadDataWithBaseURL(BASE_URL, HtmlBuilder.buildHtml(item), "text/html", "utf-8", null);
    }

    /** Draws the page of an article that could not be had; it offers a reload. */
    public void renderNewsFailed() {
        renderNews(NewsItem.createEmpty());
    }

    public void callJavaScript(final String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(js, null);
                }
            });
        }
    }

    /** size: the font size name of FontSizeManager.sizeName (s, m, l, xl). */
    public void changeFontSize(String size) {
        callJavaScript("NDB.setFontSize('" + size + "')");
    }

    /** Empties the view for reuse; it stays usable (it is not destroyed). */
    public void clearAll() {
        stopLoading();
        loadUrl("about:blank");
        clearHistory();
    }

    public void setNewsListener(WebViewListener listener) {
        this.newsListener = listener;
    }

    public static void reportJsError(ConsoleMessage message) {
        Log.e("NewsWebView", "js error: " + message.message() + " @" + message.sourceId() + ":" + message.lineNumber());
        Bundle params = new Bundle();
        params.putString("source", message.sourceId());
        params.putInt("line", message.lineNumber());
        params.putString("message", message.message());
        AnalyticsEvents.logEvent("js_error", params);
    }

    /** Page events of a NewsWebView. */
    public interface WebViewListener {
        void onProgressChanged(WebView view, int newProgress);

        void onPageFinished(WebView view, String url);

        void onPageStarted(WebView view, String url);

        /** The page could not be loaded. */
        void onLoadError();

        /** A page load has ended; onPageFinished follows. */
        void onLoadEnd();
    }

    private class NewsChromeClient extends BridgeChromeClient {

        NewsChromeClient(JsBridgeBase bridge) {
            super(bridge);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newsListener != null) {
                newsListener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        protected void onConsoleError(ConsoleMessage consoleMessage) {
            if (webViewType != 1) {
                reportJsError(consoleMessage);
            }
        }
    }

    private class NewsClient extends BridgeWebViewClient {

        NewsClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links of the article page open in the browser screen, so the article stays.
            if (webViewType == 2 && url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
                BrowserActivity.start(view.getContext(), url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (newsListener != null) {
                newsListener.onPageStarted(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (newsListener != null) {
                newsListener.onLoadEnd();
                newsListener.onPageFinished(view, url);
            }
        }

        /** Called for the page itself (not its images or scripts) failing to load. */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (newsListener != null) {
                newsListener.onLoadError();
            }
        }
    }
}
