/*
 * Loads a news item's summary URL with network images blocked, then unblocks them and tells an
 * OriginWebListener the page is ready once the content is tall enough or loading reaches 100
 * percent. The listener installed in initView drives the state: onPageStarted marks a move to a
 * different URL as not ready, onLoadEnd marks it ready again, and onLoadError, when a listener is
 * set, reports failure and sets pageDone, which silences later progress and ready callbacks.
 * loadNews acts only on its first call and also starts a one-second watcher that restores the last
 * nonzero size if the view collapses to zero. release clears the handler's pending work and
 * detaches the listener.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvalin.beans.NewsItem;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.widgets.web.NewsWebView;

public class OriginNewsView extends NewsWebView {
    protected NewsItem newsItem;
    private String currentUrl;
    private boolean pageDone;
    private OriginWebListener originListener;
    private boolean listenerNotified;
    /**
     * Minimum content height, 100 dp converted to pixels in the constructor; content at or above
     * it counts as tall enough to show before loading finishes.
     */
    private int minContentHeight = 0;
    boolean loadRequested = false;
    /**
     * Cleared when a page starts on a URL other than currentUrl and set again by onLoadEnd or
     * enableImagesAndNotify; a full-progress event only triggers readiness while it is true.
     */
    private boolean readyToShow = true;
    boolean loadStarted = false;

    Handler handler = new Handler(Looper.getMainLooper());
    int cachedWidth, cachedHeight;

    public OriginNewsView(Context context) {
        this(context, null);
    }

    public OriginNewsView(Context context, NewsItem item) {
        super(context, null);
        webViewType = 1;
        newsItem = item;
        minContentHeight = DeviceInfo.dpToPx(context, 100.0F);
        initView();
    }

    private boolean isContentTallEnough() {
        if(this == null){
            return false;
        }
        return getContentHeight() >= minContentHeight;
    }

    /**
     * listenerNotified is set before posting, so later progress or finish events do not schedule a
     * second notification; the runnable rechecks pageDone, so an error reported during the 200 ms
     * delay suppresses onReadyToDisplay.
     */
    private void enableImagesAndNotify() {
        readyToShow = true;
        listenerNotified = true;
        if(this == null){
            return;
        }

        getSettings().setBlockNetworkImage(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (originListener != null && !pageDone) {
                    listenerNotified = true;
                    originListener.onReadyToDisplay();
                }
            }
        }, 200);
    }

    // Restores the last known size whenever the view collapses to zero.
    private void startLayoutWatcher() {
        Runnable watcher = new Runnable() {
            @Override
            public void run() {
                if(this == null){
                    return;
                }
                if (OriginNewsView.this.getWidth() > 0 && OriginNewsView.this.getHeight() > 0) {
                    cachedWidth = OriginNewsView.this.getWidth();
                    cachedHeight = OriginNewsView.this.getHeight();
                }

                // Both dimensions at zero with a cached height means the view was laid out earlier
                // and has since collapsed; a cached 1080x1600, for example, is written back into
                // its layout params.
                if (cachedHeight > 0 && OriginNewsView.this.getHeight() == 0 && OriginNewsView.this.getWidth() == 0) {
                    ViewGroup.LayoutParams params = OriginNewsView.this.getLayoutParams();
                    params.width = cachedWidth;
                    params.height = cachedHeight;
                    OriginNewsView.this.setLayoutParams(params);
                }
                // Reposts itself every second until release removes all callbacks from the
                // handler.
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(watcher, 1000);
    }

    @SuppressLint("SetJavaScriptEnabled") public void initView() {
        setMinimumHeight(DeviceInfo.dpToPx(getContext(), 160.0F));
        if (newsItem != null) {
            currentUrl = newsItem.summary;
        }
        getSettings().setSupportMultipleWindows(true);
        getSettings().setBlockNetworkImage(true);
        setNewsListener(new NewsWebView.WebViewListener() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                if (pageDone) {
                    return;
                }
                // Ready when the rendered content reaches minContentHeight, or when progress hits
                // 100 on a page not in the middle of a URL change; listenerNotified keeps this to
                // one notification.
                if ((isContentTallEnough() || (readyToShow && newProgress >= 100)) && !listenerNotified) {
                    enableImagesAndNotify();
                }
                if (originListener != null) {
                    originListener.onProgress(newProgress);
                }
            }

            @Override public void onPageFinished(WebView view, String url) {
                if (readyToShow && !pageDone && !listenerNotified) {
                    enableImagesAndNotify();
                }
            }

            @Override public void onPageStarted(WebView view, String url) {
                // The case-insensitive compare means only a different URL resets readiness; url
                // must be non-null or this call throws.
                if (!url.equalsIgnoreCase(currentUrl)) {
                    readyToShow = false;
                    currentUrl = url;
                }
            }

            @Override public void onLoadError() {
                if (originListener != null && !pageDone) {
                    originListener.onLoadFailed();
                    pageDone = true;
                }
            }

            @Override public void onLoadEnd() {
                if (originListener != null) {
                    originListener.onFinish();
                }
                readyToShow = true;
            }
        });
    }

    public void loadNews(NewsItem item) {
        // loadStarted turns repeated calls into no-ops, so an item passed later is ignored and
        // only one layout watcher ever runs.
        if(loadStarted){
            return;
        }
        loadRequested = true;
        loadUrl(item.summary);
        currentUrl = item.summary;
        startLayoutWatcher();
        loadStarted = true;
    }

    public synchronized void release() {
        removeAllViews();
        // A null token removes every callback and message on this handler, covering both the
        // layout watcher and any pending ready notification.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        setNewsListener(null);
        clearAll();
    }

    public void setNewsItem(NewsItem item) {
        newsItem = item;
        currentUrl = newsItem.summary;
    }

    public void setOriginWebListener(OriginWebListener listener) {
        this.originListener = listener;
    }

    public interface OriginWebListener {
        void onReadyToDisplay();

        void onProgress(int progress);

        void onFinish();

        void onLoadFailed();
    }
}
