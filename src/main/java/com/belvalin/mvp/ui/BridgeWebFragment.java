/*
 * Base fragment hosting a JavaScript-enabled WebView with a tap-to-retry error page. initViews
 * creates the view, its client, its settings and the subclass chrome client, then adds the web
 * view and an error ViewStub to container. A subclass must set container before onCreateView for
 * either to appear. The client serves cached images from ImageLoader2, shows the error view on
 * load errors except Google Analytics requests, and clears it when a page starts. Page-finished
 * and HTTP errors go to overridable hooks. onDestroyView tears everything down before the
 * superclass releases image requests.
 */
package com.belvalin.mvp.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jsbridge.core.BridgeChromeClient;
import com.belvalin.SdkCore;
import com.belvalin.ads.ImageLoader2;
import com.belvalin.library.video.iframe.AdvanceWebView;
import com.belvalin.mvp.ui.image.WebCacheResponses;
import com.belvalin.mvp.ui.promotion.bridge.PromotionJsBridge;
import com.belvalin.res.R;
import com.belvalin.widgets.web.BridgeWebViewClient;

public abstract class BridgeWebFragment extends BaseFragment {

	protected WebView webView;
	protected BridgeChromeClient webChromeClient;
	protected BridgeWebViewClient webViewClient;

	protected ViewStub errorStub;
	protected View errorView;
	protected ViewGroup container;

	protected final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected static final ViewGroup.LayoutParams MATCH_PARENT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	protected boolean hasError = false;
	protected PromotionJsBridge promotionHelper;

	protected void onPageFinished2(WebView view, String url) {}

	protected String currentUrl;
	/**
	 * currentUrl is also passed to the client so it knows the page being loaded. webView must
	 * already exist, so call this only after initViews.
	 */
	protected void loadUrl(String url){
		currentUrl = url;
		webView.loadUrl(currentUrl);
		if(this.webViewClient != null){
			this.webViewClient.setCurrentUrl(currentUrl);
		}
	}

	@Override
	protected void initViews() {
		// Built on the application context rather than the activity.
		webView = new AdvanceWebView(getActivity().getApplicationContext());
		createWebViewClient();
		configureWebSettings();
		webChromeClient = createChromeClient();
		webView.setWebChromeClient(webChromeClient);
		if(container != null){
			container.addView(webView, MATCH_PARENT_PARAMS);

			// The stub sits after the web view in the same container and is inflated only when an
			// error is first shown.
			errorStub = new ViewStub(getActivity(), R.layout.prom_network_error);
			errorStub.setId(R.id.err_layout);
			container.addView(errorStub, MATCH_PARENT_PARAMS);
		}
	}

	protected abstract BridgeChromeClient createChromeClient();

	protected void createWebViewClient(){
		webViewClient = new BridgeWebViewClient(getActivity()) {

			// Google Analytics requests are not treated as page load errors
			private boolean isAnalyticsUrl(String url){
				return !TextUtils.isEmpty(url) && url.startsWith("https://www.google-analytics.com");
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);
				hideErrorView();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				onPageFinished2(view, url);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Images already in the ImageLoader2 cache are answered locally instead of being
				// fetched.
				if(ImageLoader2.getInstance().isCached(url)){
					return WebCacheResponses.buildResponse(url);
				}
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Failures of Google Analytics requests are ignored so tracking errors do not
				// replace the page with the error view.
				if(isAnalyticsUrl(failingUrl))
					return;

				Log.e("", "##$$ webview onReceivedError , errorCode : " + errorCode + ", desc : " + description
						+ ", failingUrl : " + failingUrl);
				showErrorView();
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError e) {
				super.onReceivedError(webView, request, e);
				// This overload is also called for resources other than the main page, so the
				// analytics filter applies here too.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isAnalyticsUrl(request.getUrl().toString())){
					return;
				}
				showErrorView();
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				// HTTP status errors do not show the error view here; subclasses decide in
				// onHttpError.
				onHttpError(errorResponse);
			}
		};
		webView.setWebViewClient(webViewClient);
	}

	protected void onHttpError(WebResourceResponse response){}

	protected void hideErrorView() {
		hasError = false;
		if(errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	/**
	 * A ViewStub can be inflated only once, so the result is kept in errorView and reused. Without
	 * a stub, because container was null, nothing is shown. Tapping the error view hides it, shows
	 * the web view again and calls onRetry.
	 */
	protected void showErrorView() {
		hasError = true;
		if ((hasError)) {
			if (errorStub != null) {
				try {
					if (errorView == null) {
						errorView = errorStub.inflate();
					}
					if (errorView != null) {
						// INVISIBLE rather than GONE keeps the web view's space in the layout
						// while the error view is shown.
						webView.setVisibility(View.INVISIBLE);
						errorView.setVisibility(View.VISIBLE);
						errorView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								errorView.setVisibility(View.GONE);
								webView.setVisibility(View.VISIBLE);
								onRetry();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	protected void onRetry(){
		if (webView != null){
			reloadPage();
		}
	}

	protected void reloadPage(){
		// Clears the error flag before reloading; onPageStarted then hides the error view.
		hasError = false;
		webView.reload();
	}

	public boolean canGoBack() {
		return (webView != null && webView.canGoBack());
	}

	public void goBack() {
		if (webView != null) {
			// An error view still showing is hidden, so the previous page is visible after
			// navigating back.
			if(errorView != null && errorView.isShown()){
				errorView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
			webView.goBack();
		}
	}

	// ============================ destroy =======================//

	@Override
	public void onDestroyView() {
		// Order matters: views leave the container first, then the chrome client is released and
		// queued handler work is dropped. Then the web view is destroyed and nulled, and only then
		// does the superclass release image requests.
		if(container != null){
			container.removeAllViews();
		}
		errorView = null;
		errorStub = null;

		if(webChromeClient != null){
			webChromeClient.release();
		}

		mainHandler.removeCallbacksAndMessages(null);

		if(webView != null) {
			if (SdkCore.enabled) {
				// The cache is cleared only when SdkCore.enabled is set.
				webView.clearCache(true);
			}
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebSettings() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setSavePassword(true);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		// The app cache lives in the app's private "cache" directory, capped at 5 * 1024 * 1024 =
		// 5,242,880 bytes.
		String appCachePath = getActivity().getDir("cache", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			// Lets page media start playing without a user tap.
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Web contents debugging is turned on only when SdkCore.enabled is set and the flavor
			// is not "uitest".
			if(SdkCore.enabled && !SdkCore.flavor.equalsIgnoreCase("uitest")) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
	}
}
