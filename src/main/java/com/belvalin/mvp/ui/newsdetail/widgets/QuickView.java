/*
 * Renders a news item through renderNews and reports to a QuickViewListener first onFinish and
 * then, 500 ms later, onReadyToDisplay. notifyFinish is the single exit point: it is reached when
 * the page finishes, when progress reaches 100 while the data manager reports online, or from a
 * timeout scheduled 3000 ms after progress first passes 80. It does nothing until showNews has set
 * newsRequested, and once finishSent is set further calls return early. loadNews installs the web
 * listener, and showNews stops rendering again once an item with a source name has been rendered.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.widgets.web.NewsWebView;

public class QuickView extends NewsWebView {
    protected NewsItem newsItem;
    boolean newsRequested = false;
    private static final int FINISH_TIMEOUT = 6699;
    private QuickViewListener actionListener;
    private boolean finishSent = false;
    boolean progressSent = false;

    /**
     * Static and shared by every instance, so each message carries its QuickView in obj and is
     * cancelled by that token.
     */
    private static Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            if (msg.what == FINISH_TIMEOUT) {
                Log.e("", "@@@@ handleMessage FINISH_TIMEOUT");
                ((QuickView) msg.obj).notifyFinish();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    public QuickView(Context context) {
        this(context, null);
    }

    public QuickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webViewType = 2;
    }

    private void scheduleTimeout() {
        Message message = timeoutHandler.obtainMessage();
        message.what = FINISH_TIMEOUT;
        message.obj = this;
        // Sent with this view as obj so notifyFinish can cancel only this view's timeout; the 3000
        // ms delay ends the load if neither page-finished nor full progress arrives first.
        timeoutHandler.sendMessageDelayed(message, 3000);
    }

    private void notifyFinish() {
        // Cancels the pending timeout first so a finish reached by another path does not trigger a
        // second run.
        timeoutHandler.removeMessages(FINISH_TIMEOUT, this);
        if (!newsRequested || finishSent) {
            return;
        }

        if (actionListener != null) {
            actionListener.onFinish();
            finishSent = true;
        }

        // Posted with this view as the token so release can cancel it; it sets finishSent even
        // when no listener was present to receive onFinish.
        timeoutHandler.postAtTime(new Runnable() {
            @Override public void run() {
                finishSent = true;
                notifyReady();
            }
        }, QuickView.this, SystemClock.uptimeMillis() + 500);
    }

    private boolean isConfigEnabled() {
        return BelvaLinApp.getInstance().getDataManager().isOnline();
    }

    @SuppressLint("SetJavaScriptEnabled") public void initView() {
        setMinimumHeight(DeviceInfo.dpToPx(getContext(), 160.0F));
        setNewsListener(new NewsWebView.WebViewListener() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                // Full progress counts as finished only while the data manager reports online;
                // otherwise the page-finished callback or the timeout has to end the load.
                if(newProgress >= 100 && isConfigEnabled()){
                    Log.e("", "@@@@ onProgressChanged >= 100");
                    notifyFinish();
                }

                // progressSent limits the timeout to the first progress update above 80 after
                // showNews; 85 schedules it and a later 95 does nothing.
                if (newProgress > 80 && newsRequested && !progressSent) {
                    progressSent = true;
                    scheduleTimeout();
                }
            }

            @Override public void onPageFinished(WebView view, String url) {
                notifyFinish();
            }

            @Override public void onPageStarted(WebView view, String url) {

            }

            @Override public void onLoadError() {
            }

            @Override public void onLoadEnd() {
            }
        });
    }

    public void loadNews(NewsItem item) {
        newsItem = item;
        if (newsItem != null) {
            initView();
        }
    }

    public void notifyReady() {
        if (actionListener != null) {
            actionListener.onReadyToDisplay();
        }
    }

    private boolean rendered = false;

    public void showNews(NewsItem item){
        newsRequested = true;
        if(newsBridge != null){
            newsBridge.setNewsItem(item);
        }
        if (!rendered) {
            renderNews(item);
            // rendered stays false for an item with no source name, so the next showNews renders
            // again.
            if(!TextUtils.isEmpty(item.getSourceName())){
                rendered = true;
            }
        }
    }

    /**
     * The handler is static; this clears only the pending messages of this QuickView instance.
     */
    public synchronized void release() {
        timeoutHandler.removeCallbacksAndMessages(this);
        clearAll();
    }

    public int getWebViewHeight() {
        // Falls back to the laid-out height before the first measure pass, while the measured
        // height is still 0.
        if (getMeasuredHeight() == 0) {
            return getHeight();
        }
        return getMeasuredHeight();
    }

    public void setNewsActionListener(QuickViewListener action) {
        actionListener = action;
    }

    public void setNewsItem(NewsItem item) {
        newsItem = item;
        if(newsBridge != null){
            newsBridge.setNewsItem(item);
        }
    }

    public void setRendered(boolean isRendered){
        rendered = isRendered;
    }

    public interface QuickViewListener {
        void onReadyToDisplay();

        void onFinish();
    }
}
