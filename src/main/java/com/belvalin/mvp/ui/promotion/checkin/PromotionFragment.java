/*
 * Hosts the check-in promotion page in a bridged WebView. initViews takes or builds the entry URL,
 * loads it (or an offline placeholder) and registers for EventBus events, which onDestroyView
 * unregisters. Progress and page-finish callbacks restyle the toolbar differently for the index
 * page and inner pages, update the title and clear back history after a replacing load. canGoBack
 * and goBack add a back step that takes an inner page with no WebView history to the entry URL.
 * EventBus events drive title refresh, reloads, retry, sharing of the image saved by
 * CheckinShareImage and a delayed rating prompt, and lifecycle callbacks forward visibility to the
 * ad holder and listener.
 */
package com.belvalin.mvp.ui.promotion.checkin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jsbridge.core.BridgeChromeClient;
import com.belvalin.SdkCore;
import com.belvalin.ad.config.BannerAdConfig;
import com.belvalin.ad.config.BannerAdTag;
import com.belvalin.ad.config.listener.AdStateListener;
import com.belvalin.ad.config.view.AdViewHolder;
import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.analytics.model.TypedString;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.PromotionConfig;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.BridgeWebFragment;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.ui.main.presenter.ShareRatingPresenter;
import com.belvalin.mvp.ui.newsdetail.html.HtmlBuilder;
import com.belvalin.mvp.ui.promotion.toast.CoinToast;
import com.belvalin.mvp.ui.promotion.util.PromotionAnalytics;
import com.belvalin.mvp.ui.promotion.util.PromotionImageCache;
import com.belvalin.res.R;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.apk.ApkLocator;
import com.belvalin.widgets.web.NewsWebView;

import com.simple.mvp.BaseView;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PromotionFragment extends BridgeWebFragment implements BaseView {

    /**
     * Attached to the activity in initViews and detached in onDestroyView.
     */
    private ShareRatingPresenter shareRatingPresenter = new ShareRatingPresenter();
    /**
     * Set only through newInstance; when it is null, image sharing is skipped.
     */
    private SocialPresenter socialPresenter;

    private AdViewHolder adLifecycle;
    private AdStateListener adController;

    protected ProgressBar progressBar;
    private android.widget.ImageView backButton;
    private View actionBar;

    protected TextView titleView;

    /**
     * When its "url" entry is not empty, that entry replaces the built entry URL.
     */
    private Bundle launchArguments = null;

    /**
     * One-shot value: appendPushParam adds it to the next built URL and then empties it.
     */
    private String pushParam;

    /**
     * Set by loads that replace the page. The next progress of 99 or more clears the WebView's
     * back history and resets this flag, so back cannot return to pages from before the
     * replacement.
     */
    private boolean historyClearPending = false;

    /**
     * Runs the delayed toast and rating prompt on the main thread. onDestroyView drops its pending
     * callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Taken from the first two entries of the banner size array, and only when the promotion
     * banner is enabled.
     */
    private int adFlag;
    private int appearanceFlag;
    private boolean bannerPending = false;
    /**
     * Set by sendBannerImpression, so the impression is reported at most once.
     */
    private boolean bannerImpressed = false;
    private BannerAdTag adCallback = new BannerAdTag() {

    };

    public static PromotionFragment newInstance(Bundle bundle, SocialPresenter socialPresenter) {
        PromotionFragment fragment = new PromotionFragment();
        fragment.launchArguments = bundle;
        fragment.socialPresenter = socialPresenter;
        return fragment;
    }

    /**
     * Uses the configured check-in URL, or a fixed fallback when none is set, and appends the
     * language, availability, switch and version-code parameters. A "?" is added only when the
     * base has none, so the first parameter follows as "?&lang=". For example, ".../p/index.html"
     * with "en", true, false and 120 gives
     * ".../p/index.html?&lang=en&first=true&live=false&vcode=120".
     */
    private static String buildPromotionUrl(Context context) {
        String baseUrl = PromotionConfig.getPromCheckinUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "http://static.checkin.example/p/index.html?v=50";
        }
        if (!baseUrl.contains("?")) {
            baseUrl += "?";
        }
        baseUrl += "&lang=" + LanguageManager.getInstance().getLanguage(context);
        baseUrl += "&first=" + String.valueOf(PromotionConfig.isPromAvailable());
        baseUrl += "&live=" + PromotionConfig.isPromSwitchOn();
        baseUrl += "&vcode=" + DeviceInfo.getAppVersionCode(context);
        return baseUrl;
    }

    /**
     * Does nothing without a WebView or activity, or while the activity finishes, and on a data
     * URL or after an error it only shows the bottom navigation. Inner pages get a grey back
     * button calling goBack, a white bar and disabled main navigation. The index page gets the
     * promotion color and no back icon, and it re-enables navigation only when onlyColor is false.
     */
    private void updateToolbarStyle(boolean onlyColor) {
        Activity activity = getActivity();
        if (webView != null && activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            if ((isDataUrl(webView.getUrl()) || hasError) && activity instanceof MainActivity) {
                ((MainActivity) activity).setBottomNavVisible(true);
                return;
            }
            if (actionBar != null && webView != null) {
                if (isNotIndexPage(webView.getUrl())) {
                    backButton.setImageResource(R.drawable.back_grey_btn);
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (canGoBack()) {
                                goBack();
                            }
                        }
                    });
                    actionBar.setBackgroundColor(Color.WHITE);
                    titleView.setTextColor(getResources().getColor(R.color.color_9e9797));

                    progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progressbar_bg));
                    progressBar.setBackgroundColor(Color.WHITE);
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).setNavigationEnabled(false);
                    }
                } else {
                    final int toolbarColor = getResources().getColor(R.color.prom_toolbar_color);
                    backButton.setImageBitmap(null);
                    actionBar.setBackgroundColor(toolbarColor);
                    progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progressbar_prom_bg));
                    progressBar.setBackgroundColor(getResources().getColor(R.color.prom_toolbar_color));
                    titleView.setTextColor(Color.WHITE);
                    if (!onlyColor && activity instanceof MainActivity) {
                        ((MainActivity) activity).setNavigationEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Passes the window name and banner flag to the ad listener through onAdFailed.
     */
    private void notifyAdLoad(String window, boolean isBanner) {
        if (adController != null) {
            adController.onAdFailed(window, isBanner);
        }
    }

    /**
     * Appends "&push=" and the stored value, then empties it. For example, pushParam "abc" adds
     * "&push=abc" once, and the next built URL gets no push value.
     */
    private String appendPushParam(String url) {
        if (!TextUtils.isEmpty(pushParam)) {
            url += "&push=" + pushParam;
            pushParam = "";
        }
        return url;
    }

    private boolean isDataUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("data");
    }

    /**
     * Compares only the paths of the current and target URLs, ignoring case and query. For
     * example, "/p/index.html?lang=en" against "/P/index.html?lang=hi" gives false. A current URL
     * without a path also gives false.
     */
    private boolean isDifferentPath(String entryUrl) {
        Uri originUri = Uri.parse(webView.getUrl());
        Uri uri = Uri.parse(entryUrl);
        return originUri != null && uri != null && originUri.getPath() != null && !originUri.getPath().equalsIgnoreCase(uri.getPath());
    }

    /**
     * Any non-empty URL without "index.html" counts as an inner page; an empty or null URL counts
     * as the index.
     */
    private boolean isNotIndexPage(String url) {
        return !TextUtils.isEmpty(url) && !url.contains("index.html");
    }

    private void sendBannerImpression() {
        if (isVisible() && !bannerImpressed) {
            notifyAdLoad("banner_imp", true);
            bannerImpressed = true;
        }
    }

    /**
     * After 300 ms, unless the activity is finishing or the page failed, it shows the coin toast
     * with the login cash. The toast appears only when the WebView is gone or still shows the
     * index page.
     */
    private void scheduleRewardToast() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityFinishing() || hasError) {
                    return;
                }
                if (webView == null || webView.getUrl().contains("index.html")) {
                    PromotionConfig.markAnonymousUser();
                    CoinToast.showPromotionToast(getActivity(),
                            getStringSafe(R.string.campaign),
                            "Rs ",
                            getStringSafe(R.string.rs50_in_your_account),
                            PromotionConfig.getLoginCash());
                }
            }
        }, 300L);
    }

    /**
     * Falls back to the make-money string when the page title is empty, equals "index" ignoring
     * case, or contains the check-in host.
     */
    private void updateTitle() {
        String newTitle = "";
        if (webView != null) {
            newTitle = webView.getTitle();
        }
        if (titleView != null) {
            if (!TextUtils.isEmpty(newTitle)  && !"index".equalsIgnoreCase(newTitle) && !newTitle.contains("checkin.example")) {
                titleView.setText(newTitle);
            } else {
                titleView.setText(R.string.make_money);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_with_title_prom_progress;
    }

    @Override
    protected void onPageFinished2(WebView view, String url) {
        super.onPageFinished2(view, url);
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        updateTitle();
        updateToolbarStyle(false);
    }

    /**
     * Loads the target when forced, when its path differs from the current page, or when the
     * current page is a data URL, so a changed query alone does not reload the page. Every load
     * here arms the history clear.
     */
    public void loadUrlIfAllowed(String targetUrl, boolean force) {
        if (webView != null && !TextUtils.isEmpty(targetUrl)) {
            if (force || isDifferentPath(targetUrl) || isDataUrl(webView.getUrl())) {
                webView.loadUrl(targetUrl);
                historyClearPending = true;
            }
        }
    }

    @Override
    protected void initViews() {
        // These views are looked up before super.initViews(), so they are already set while it
        // runs.
        progressBar = findView(R.id.loading_progressbar);
        titleView = findView(R.id.toolbar_title);
        container = findView(R.id.promotion_content_layout);
        super.initViews();
        bindActionBar();
        updateTitle();
        // An explicit "url" argument wins, and only a built entry URL receives the push parameter.
        currentUrl = launchArguments != null ? launchArguments.getString("url", "") : "";
        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = buildPromotionUrl(getActivity());
            currentUrl = appendPushParam(currentUrl);
        }
        shareRatingPresenter.attach(getActivity(), this);
        if (DeviceInfo.isNetworkAvailable(getActivity())) {
            loadUrl(currentUrl);
            PromotionAnalytics.logEvent("enter_checkin");
        } else {
            // With no network, the WebView shows HTML built locally for an empty item, with "404"
            // as its history URL.
            webView.loadDataWithBaseURL("http://localhost:35643/", HtmlBuilder.buildHtml(NewsItem.createEmpty()), "text/html", "utf8", "404");
        }
        EventBus.getDefault().register(this);
        // With onlyColor true, an index page does not re-enable main navigation here; that waits
        // for the first finished page.
        updateToolbarStyle(true);
        PromotionImageCache.preloadShareImage();
        if (BannerAdConfig.getInstance().isPromBannerEnabled()) {
            adFlag = BannerAdConfig.getInstance().getBannerSizes()[0];
            appearanceFlag = BannerAdConfig.getInstance().getBannerSizes()[1];
            configureWebSettings();
        }
    }

    public void setPushParam(String pushParam) {
        this.pushParam = pushParam;
    }

    /**
     * Loads the rebuilt URL even when its path is unchanged, and it does not arm the history
     * clear.
     */
    public void reloadWithPush(String param) {
        setPushParam(param);
        currentUrl = appendPushParam(buildPromotionUrl(getActivity()));
        if (webView != null) {
            webView.loadUrl(currentUrl);
        }
    }

    @Override
    protected BridgeChromeClient createChromeClient() {
        // The bridge is stored in promotionHelper and attached to the activity before the chrome
        // client that uses it is returned.
        promotionHelper = new PromotionBridge("checkin", webView, socialPresenter);
        promotionHelper.attach(getActivity());
        return new BridgeChromeClient(promotionHelper) {

            @Override
            protected void onConsoleError(ConsoleMessage consoleMessage) {
                DebugLog.logError("", "### js error => source : " + consoleMessage.sourceId() + ", line num : " + consoleMessage.lineNumber() + ", reason : " +
                        consoleMessage.message());
                // Errors are always logged, but they are reported only when SdkCore.isEnabled()
                // returns false.
                if (!SdkCore.isEnabled()) {
                    NewsWebView.reportJsError(consoleMessage);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Progress of 99 or more counts as loaded. The bar hides, the first-visit and
                // anonymous flags update, the toolbar restyles, any pending history clear runs,
                // and the partnership page starts an APK preload.
                if (newProgress >= 99) {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (PromotionConfig.isPromAvailable()) {
                        scheduleRewardToast();
                    }
                    PromotionConfig.setFirstInCheckin(false);
                    PromotionConfig.markAnonymousUser();
                    updateToolbarStyle(false);
                    if (historyClearPending) {
                        historyClearPending = false;
                        webView.clearHistory();
                    }
                    if (webView != null && !TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().contains("partnership.html")) {
                        ApkLocator.preloadApk();
                    }
                }
                progressBar.setProgress(newProgress);
            }
        };
    }

    @Override
    protected void reloadPage() {
        final String pageUrl = webView.getUrl();
        // Reloads a real page in place. An empty or data URL is replaced by a fresh entry URL,
        // with history cleared.
        if (!TextUtils.isEmpty(pageUrl) && !pageUrl.startsWith("data")) {
            webView.reload();
        } else {
            webView.loadUrl(buildPromotionUrl(getActivity()));
            historyClearPending = true;
        }
    }

    @Override
    public boolean canGoBack() {
        // Also true on an inner page without WebView history, which gives the back key one more
        // step to the entry page.
        return super.canGoBack() || isOnPromotionEntry();
    }

    @Override
    public void goBack() {
        if (isOnPromotionEntry()) {
            // The entry URL's path differs from the inner page's path, so this non-forced load
            // still happens.
            loadUrlIfAllowed(buildPromotionUrl(getActivity()), false);
        } else {
            super.goBack();
        }
    }

    protected void configureWebSettings() {
        if (BannerAdConfig.getInstance().isPromBannerEnabled()) {
            ViewGroup bannerContainer = container;
        }
    }

    protected void bindActionBar() {
        actionBar = findView(R.id.action_bar);
        backButton = (android.widget.ImageView) findView(R.id.back_btn);
        // Starts with no back icon, which is the index-page look.
        backButton.setImageBitmap(null);
    }

    @Override
    public void onDestroyView() {
        // Pending toast and rating callbacks are dropped first, so none of them runs against a
        // destroyed view.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        shareRatingPresenter.detach();
        if (adController != null) {
            adController.onAdClosed();
        }
        if (adLifecycle != null) {
            adLifecycle.destroy();
        }
        super.onDestroyView();

    }

    public void onEventMainThread(TypedString serialString) {
        // Only kind 1 is handled; other kinds are ignored.
        switch (serialString.kind) {
            case 1:
                updateTitle();
                break;
        }
    }

    public void onEventMainThread(BundleCommand command) {
        // Type 3 force-loads the entry URL, 2 logs a login, 7 retries, and 8 shares the saved
        // image using the JSON in the "data" payload entry; other types are ignored.
        switch (command.type) {
            case 3:
                loadUrlIfAllowed(buildPromotionUrl(getActivity()), true);
                break;
            case 2:
                PromotionAnalytics.logEvent("login_success");
                break;
            case 7:
                onRetry();
                break;
            case 8:
                shareCheckinImage(command.payload.getString("data"));
                break;
        }
    }

    /**
     * Shares the check-in image that CheckinShareImage just saved, with the text and to the app
     * package that the page gave (WhatsApp when it gave none).
     */
    private void shareCheckinImage(String data) {
        // If no saved file is found, the Uri is null and is passed on as it is. JSON and share
        // errors are only printed.
        if (socialPresenter == null || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            socialPresenter.shareTo("", json.optString("text"), json.optString("package", "com.whatsapp"),
                    CheckinShareImage.loadShareImageUri());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(final JSONObject json) {
        // After 3.5 s, asks the presenter about the rating dialog using "days", or 0 when that key
        // is absent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shareRatingPresenter != null && json != null) {
                    shareRatingPresenter.shouldPresentRatingDialog(json.optInt("days", 0));
                }
            }
        }, 3500L);
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);

        // The impression is sent on becoming visible only if it is pending and has not been sent
        // yet.
        if (bannerPending && !bannerImpressed && !isHidden) {
            sendBannerImpression();
        }

        // Shown maps to onAdLoaded and hidden maps to onAdClicked.
        if (adController != null) {
            if (!isHidden) {
                adController.onAdLoaded();
            } else {
                adController.onAdClicked();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing hides the ad and signals the listener the same way as hiding the fragment does.
        if (adLifecycle != null) {
            adLifecycle.hide();
        }
        if (adController != null) {
            adController.onAdClicked();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads resume only while the fragment is visible, so a hidden fragment stays paused.
        if (isVisible()) {
            if (adLifecycle != null) {
                adLifecycle.show();
            }
            if (adController != null) {
                adController.onAdLoaded();
            }
        }
    }

    /**
     * True on an inner page the WebView itself cannot go back from, for example one opened
     * directly through the "url" argument.
     */
    protected boolean isOnPromotionEntry() {
        return webView != null && isNotIndexPage(webView.getUrl()) && !(webView.canGoBack());
    }
}
