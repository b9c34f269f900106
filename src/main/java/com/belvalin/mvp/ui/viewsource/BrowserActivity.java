/*
 * Shows a single web page in an embedded WebView with a progress bar, a tap-to-retry failure view
 * and a bottom popup to refresh, copy the link or open it in an external browser. The URL comes
 * from the "url" extra or the intent data, and onDataReady builds the WebView and calls
 * onSendSuccess for the first load. Each load arms a 30-second TimerTask that shows the failure
 * view unless PageWebClient.onPageFinished cancels it first through hideLoading. The WebView and
 * Timer callbacks reach the activity only through weak references, and onDestroy tears them down.
 */
package com.belvalin.mvp.ui.viewsource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jsbridge.core.BaseWebChromeClient;
import com.belvalin.SdkCore;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.push.common.NotificationDialogs;
import com.belvalin.push.common.PushStats;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.res.R;
import com.belvalin.widgets.web.WebPageClient;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BrowserActivity extends BaseActionBarActivity {

    /**
     * One Timer serves every load and is cancelled only in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * Holds the timeout for the current load, or null once hideLoading has cleared it.
     */
    private TimerTask timeoutTask;
    private WebView webView;
    private WebPageClient webClient;
    private ProgressBar progressBar;
    private PopupWindow popupWindow;
    /**
     * Resolved once in onDataReady; loading, copying and open-in-browser all use this value rather
     * than the WebView's current address.
     */
    private String url;
    private TextView titleView;
    private View failedView;
    private FrameLayout contentLayout;

    /**
     * Prefers the "url" string from the activity's own intent extras, and falls back to the data
     * URI of the given intent only when that is missing or empty. The result may be null or empty
     * when neither is set, so callers test it with TextUtils.isEmpty.
     */
    private String resolveUrl(Intent intent) {
        String url = "";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
        }

        if (TextUtils.isEmpty(url)) {
            if (intent.getData() != null
                    && intent.getData() != null
                    && !TextUtils.isEmpty(intent.getData().toString())) {
                url = intent.getData().toString();
            }
        }

        return url;
    }

    private void updateProgress(int progress) {
        if (this.progressBar != null) {
            this.progressBar.setProgress(progress);
            // The bar hides at 95, not 100: for example, 96 hides it and also the failure view,
            // while 94 keeps it visible.
            if (progress >= 100 * 0.95f) {
                progressBar.setVisibility(View.INVISIBLE);
                failedView.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null context or empty URL is rejected with only a log line.
     */
    public static void start(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            Log.e("", "### BrowserActivity.start wrong params ,context = " + context + ", url : " + url);
            return;
        }

        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("ignore_status", true);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    protected void onViewsCreated() {
        super.onViewsCreated();
        progressBar = findViewByIdAndCast(R.id.loading_progressbar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onDataReady() {
        super.onDataReady();

        // Without a URL there is nothing to show, so the screen closes before any WebView is
        // created.
        url = resolveUrl(getIntent());
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // Built with the application context rather than this activity; onDestroy removes and
        // destroys it.
        webView = new WebView(getApplicationContext());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(cacheDirPath);
        // App cache limit of 5 * 1024 * 1024 = 5,242,880 bytes, stored under the private "cache"
        // directory.
        webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
        webView.getSettings().setAllowFileAccess(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is on only when SdkCore.enabled is set and the app
            // tag is not "uitest".
            if (SdkCore.enabled && !SdkCore.appTag.equalsIgnoreCase("uitest")) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        titleView = findViewByIdAndCast(R.id.toolbar_title);

        // The URL is handed to the page client before it is attached, and both clients hold this
        // activity weakly.
        webClient = new PageWebClient(this);
        webClient.setUrl(url);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new ProgressChromeClient(this));

        contentLayout = findViewByIdAndCast(R.id.content_layout);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webView, layoutParams);

        // Added after the WebView in the same frame, so it draws on top; tapping it retries
        // through onSendSuccess.
        failedView = LayoutInflater.from(this).inflate(R.layout.activity_news_source_failed_view, contentLayout, false);
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendSuccess();
            }
        });
        contentLayout.addView(failedView, layoutParams);

        // The first load must come after failedView exists, because the offline branch shows that
        // view.
        onSendSuccess();

        onTabSwitched();
    }

    /**
     * Called from PageWebClient.onPageStarted: sets the toolbar title to the WebView's current
     * title and clears any earlier failure view while the new page loads.
     */
    private void showTitle(final String title) {

        titleView.setText(title);
        failedView.setVisibility(View.GONE);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the network is available, starts a load of url and arms a fresh 30,000 ms timeout. When
     * offline, it shows a toast and the failure view instead, without starting a load.
     */
    private void onSendSuccess() {

        if (isNetworkAvailable()) {

            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);

            // Timer.schedule throws if the timer was already cancelled, so scheduling is wrapped
            // and a failure only prints a stack trace.
            try {
                // Each load gets its own timeout; the previous one is dropped.
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                }
                timeoutTask = new TimeoutTask(this);
                timer.schedule(timeoutTask, 30 * 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            ToastUtils.showShortToast(getApplicationContext(), R.string.no_network);
            showFailedView();
        }
    }

    /**
     * Runs only when the screen was opened from a push, meaning a non-empty "push_id" extra. It
     * reports the push under the "browser" source, dismisses the notification dialog for
     * "notify_id" (0 when absent) and clears the queued message.
     */
    private void onTabSwitched() {

        String push_id = getIntent().getStringExtra("push_id");
        if (!TextUtils.isEmpty(push_id)) {
            PushStats.reportRegistration(this, push_id, "browser");
            NotificationDialogs.dismiss(getIntent().getIntExtra("notify_id", 0));
            PendingPushManager.getInstance().clearMessage(push_id);

        }
    }

    /**
     * An existing but hidden popup is shown again; otherwise a new popup is inflated and its three
     * actions are wired up.
     */
    public void showLoading() {

        if (popupWindow != null && !popupWindow.isShowing()) {
            showPopupWindow();
        } else {
            View contentView = LayoutInflater.from(this).inflate(R.layout.web_source_action_layout, null);

            contentView.findViewById(R.id.source_refresh_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        // A current http or https page is reloaded in place. Any other current
                        // address, including none, restarts from url through onSendSuccess, which
                        // also re-arms the timeout.
                        if (!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().startsWith("http")) {
                            webView.reload();
                        } else {
                            onSendSuccess();
                        }
                    } else {
                        ToastUtils.showShortToast(getApplicationContext(), R.string.no_network);
                        showFailedView();
                    }
                    dismissPopup();
                }
            });

            contentView.findViewById(R.id.source_copy_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyUrl();
                }
            });

            contentView.findViewById(R.id.source_to_brower).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInBrowser();
                }
            });

            showPopup(contentView);
        }
    }

    private void showFailedView() {

        // Posted to the main handler because TimeoutTask calls this from the Timer's background
        // thread, where views must not be touched.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                failedView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 打开浏览器
     */
    private void openInBrowser() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Launches only if some app can handle the VIEW intent, which avoids
        // ActivityNotFoundException; once url is non-empty the popup closes either way.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        dismissPopup();
    }

    /**
     * Copies the resolved url, not the WebView's current page, as unlabeled plain text.
     */
    private void copyUrl() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, url);

        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showShortToast(getApplicationContext(), R.string.copied);
        dismissPopup();
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    private void showPopup(View contentView) {
        // Focusable and dismissed by outside touches; older Android versions need the background
        // drawable set for outside touches to dismiss a popup.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.BottomDialogsAnimation);
        showPopupWindow();

        // Dismissal by any route, including an outside touch, restores full window opacity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Anchored to the bottom of the decor view, and the activity window is dimmed to half opacity
     * while the popup is shown.
     */
    private void showPopupWindow() {
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.5f);
    }

    /**
     * Called by PageWebClient when a page finishes or fails, so the pending timeout can no longer
     * swap the page for the failure view.
     */
    private void hideLoading() {
        // Only the pending timeout is cancelled, so the timer stays usable for later loads.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置页面的透明度
     *
     * @param alpha
     */
    public void setWindowAlpha(float alpha) {
        // An alpha of 1.0 is fully opaque; FLAG_DIM_BEHIND is added on every call and stays set.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(attributes);
    }

    @Override
    public void onBackPressed() {
        // Web history is walked first, and the activity closes only when no earlier page is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // When ActivityStack reports this as the last activity, MainActivity is started before
            // this screen closes.
            if (ActivityStack.isLastActivity()) {
                startActivity(new Intent(this, MainActivity.class));
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the WebView goes, so no pending timeout fires into a
        // torn-down screen.
        timer.cancel();
        timer = null;

        if (webClient != null) {
            webClient.release();
        }

        // The WebView is detached from its parent before destroy() is called.
        if (webView != null) {
            if (contentLayout != null) {
                contentLayout.removeView(webView);
            }
            webView.destroy();
        }

        dismissPopup();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed when there is a web page to return to; otherwise default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            showLoading();
        }
        // Every item is reported as handled, but only action_setting does anything.
        return true;
    }

    /**
     * Forwards page lifecycle events to the activity through a weak reference, so the WebView does
     * not keep a closed screen alive. Each callback returns early when the activity has been
     * collected or is finishing.
     */
    static class PageWebClient extends WebPageClient {
        final WeakReference<BrowserActivity> activityRef;

        private boolean isActivityGone() {
            return activityRef == null || activityRef.get() == null || activityRef.get().isFinishing();
        }

        public PageWebClient(BrowserActivity activity) {
            super(activity.getApplicationContext());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isActivityGone()) {
                return;
            }

            activityRef.get().hideLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (isActivityGone()) {
                return;
            }
            super.onPageStarted(view, url, favicon);

            activityRef.get().showTitle(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // The superclass handler runs before the liveness check, so it still sees errors after
            // the activity is gone.
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (isActivityGone()) {
                return;
            }

            // The timeout is cancelled before the failure view is shown, so it cannot fire again
            // afterwards.
            activityRef.get().hideLoading();
            activityRef.get().showFailedView();
        }
    }

    /**
     * Forwards load progress to updateProgress under the same weak-reference and finishing checks.
     */
    static class ProgressChromeClient extends BaseWebChromeClient {
        final WeakReference<BrowserActivity> activityRef;

        private boolean isActivityGone() {
            return activityRef == null || activityRef.get() == null || activityRef.get().isFinishing();
        }

        public ProgressChromeClient(BrowserActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (isActivityGone()) {
                return;
            }

            super.onProgressChanged(view, newProgress);
            activityRef.get().updateProgress(newProgress);
        }
    }

    /**
     * Runs on the Timer thread 30 seconds after a load starts unless it is cancelled first. It
     * checks only that the activity is still referenced, and showFailedView moves the view changes
     * to the main thread.
     */
    static class TimeoutTask extends TimerTask {
        WeakReference<BrowserActivity> activityRef;

        public TimeoutTask(BrowserActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            activityRef.get().showFailedView();
        }
    }
}
