/*
 * Shows the quiz page in a WebView inside a FrameLayout built in code, with a QuizBridge serving
 * the chrome client. initViews takes the URL from QuizConfig or a host override, appends language,
 * login type, version code and a seconds timestamp, then loads it. Back presses from the activity
 * reach goBack, which closes the activity while the bridge is not ready, retries once from the
 * error view, and otherwise passes back to the page. Resume, stop and login outcomes are forwarded
 * to the bridge.
 */
package com.belvalin.mvp.ui.quiz;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jsbridge.core.BridgeChromeClient;
import com.belvalin.dialog.ChangeServerHostDialog;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.BridgeWebFragment;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.session.UserSession;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.StreamUtils;
import com.belvalin.utils.toast.ToastUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class QuizFragment extends BridgeWebFragment {
	private SocialPresenter presenter;

	/**
	 * Counts back presses made while the error view shows, and resets to 0 when a page finishes
	 * without an error.
	 */
	private int backPressCount = 0;

	@Override
	protected int getLayoutId() {
		// 0 because inflateView builds the root view in code.
		return 0;
	}

	public static QuizFragment newInstance(SocialPresenter presenter) {
		QuizFragment fragment = new QuizFragment();
		fragment.presenter = presenter;
		return fragment;
	}

	/**
	 * Returns the first line, or "" when the stream is null, reports no available bytes, fails, or
	 * readLine gives null; the stream is closed in every case.
	 */
	private String readFirstLine(InputStream data) {
		String ret = "";
		try {
			if (data != null && data.available() > 0) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(data));
				ret = reader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(data);
			if (TextUtils.isEmpty(ret)) {
				ret = "";
			}
		}

		return ret;
	}

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		rootView = new FrameLayout(container.getContext());
		rootView.setLayoutParams(MATCH_PARENT_PARAMS);
		return rootView;
	}

	@Override
	protected void onHttpError(WebResourceResponse errorResponse) {
		super.onHttpError(errorResponse);

		if (errorResponse != null) {
			// before Lollipop the status code isn't available, so look for 404 in the body
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Only a 404 sets the flag, and any other status clears it.
				hasError2 = errorResponse.getStatusCode() == 404;
			} else {
				// Example: a body starting "404 Not Found" sets the flag.
				hasError2 = readFirstLine(errorResponse.getData()).contains(
						"404");
			}

			if (hasError2) {
				showErrorView();
			}
		}
	}

	/**
	 * Set only by onHttpError for a 404, and cleared once showErrorView has shown the error.
	 */
	boolean hasError2 = false;

	@Override
	protected void onPageFinished2(WebView view, String url) {
		super.onPageFinished2(view, url);

		if (promotionHelper != null) {
			// Ends the loading state started in createChromeClient.
			promotionHelper.stopLoading(null, null);
		}

		if (!hasError) {
			backPressCount = 0;
		}
	}

	@Override
	protected void initViews() {
		container = rootView;
		super.initViews();

		currentUrl = QuizConfig.getInstance().getUrl();

		// A non-empty host override replaces the configured URL, and a toast shows it.
		if (!TextUtils.isEmpty(ChangeServerHostDialog.getQuizHost(getActivity()))) {
			currentUrl = ChangeServerHostDialog.getQuizHost(getActivity());
			ToastUtils.showShortToast(getActivity(), "test url : " + currentUrl);
		}

		// getUrl falls back to its default when the key is absent, so this is reached only when
		// the config or override holds an empty string; the activity then closes instead of
		// loading.
		if (TextUtils.isEmpty(currentUrl)) {
			Log.e("", "### QuizFragment null url : " + currentUrl);
			getActivity().finish();
			return;
		}

		// Example: ".../index.html" becomes ".../index.html?&" and ".../p?a=1" becomes
		// ".../p?a=1&", so the parameters below always follow a "?" or "&".
		if (!currentUrl.contains("?")) {
			currentUrl += "?";
		}

		if (!currentUrl.endsWith("&")) {
			currentUrl += "&";
		}

		// The "_" value is seconds since the epoch, so the URL changes every second.
		StringBuilder sb = new StringBuilder(currentUrl);
		sb.append("lang=").append(LanguageManager.getInstance().getLanguage(getActivity()))
				.append("&user_type=").append(UserSession.getInstance().getLoginType())
				.append("&vcode=").append(DeviceInfo.getAppVersionCode(getActivity()))
				.append("&_=").append(System.currentTimeMillis() / 1000);
		currentUrl = sb.toString();

		Log.e("", "### quiz url : " + currentUrl);

		loadUrl(currentUrl);
	}

	@Override
	protected BridgeChromeClient createChromeClient() {

		// The bridge is created and attached here and its loading state is started;
		// onPageFinished2 stops it.
		promotionHelper = new QuizBridge("quiz_bridge", webView, presenter);
		promotionHelper.attach(getActivity());

		if (promotionHelper != null) {
			promotionHelper.startLoading(null, null);
		}

		return new BridgeChromeClient(promotionHelper);
	}

	@Override
	protected void showErrorView() {
		// Because && binds before ||, the error view shows when a bridge exists but is not ready,
		// or whenever a 404 was seen, and the 404 flag is cleared after it shows.
		if (promotionHelper != null && !promotionHelper.isReady() || hasError2) {
			super.showErrorView();
			hasError2 = false;
		}
	}

	@Override
	public void goBack() {
		if (promotionHelper != null && promotionHelper instanceof QuizBridge) {
			QuizBridge bridge = (QuizBridge) promotionHelper;
			// While the page is not ready, back closes the activity at once.
			if (bridge.isReady() == false) {
				getActivity().finish();
			} else {
				if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
					// Example: the first back on the error view retries and the count becomes 1,
					// and a second back before a clean load finishes the activity.
					if (backPressCount >= 1) {
						getActivity().finish();
					} else {
						onRetry();
					}
					backPressCount++;
				} else {
					bridge.goBack();
				}
			}
		}
	}

	/**
	 * Despite its name, this only answers the page's pending login callback through the bridge.
	 */
	public void configureWebSettings() {
		if (promotionHelper != null && promotionHelper instanceof QuizBridge) {
			QuizBridge bridge = (QuizBridge) promotionHelper;
			bridge.fireLoginCallback();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (promotionHelper != null && promotionHelper instanceof QuizBridge) {
			QuizBridge bridge = (QuizBridge) promotionHelper;
			bridge.onResume();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (promotionHelper != null && promotionHelper instanceof QuizBridge) {
			QuizBridge bridge = (QuizBridge) promotionHelper;
			bridge.onStop();
		}
	}
}
