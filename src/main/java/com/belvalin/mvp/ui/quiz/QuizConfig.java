/*
 * Singleton over the remote JSON settings named "QuizConfig": whether the quiz is enabled, the
 * page URL, the icon URL and the status bar color. Each getter falls back to a fixed default when
 * no JSON is loaded or the key is absent. Saving new config also starts loading the icon image,
 * with no listener.
 */
package com.belvalin.mvp.ui.quiz;

import android.text.TextUtils;

import com.belvalin.ads.ImageLoader2;
import com.belvalin.ads.callback.BitmapListener;
import com.belvalin.config.JsonConfig;

public final class QuizConfig extends JsonConfig {
	private QuizConfig() {
		super("QuizConfig");
	}

	private static final QuizConfig instance = new QuizConfig();

	public static QuizConfig getInstance() {
		return instance;
	}

	@Override
	public void saveRemoteConfig(String jsonStr) {
		super.saveRemoteConfig(jsonStr);

		String iconUrl = getIconUrl();
		if (!TextUtils.isEmpty(iconUrl)) {
			ImageLoader2.getInstance().load(iconUrl, (BitmapListener) null);
		}
	}

	public boolean isEnabled() {

		if (json == null)
			return false;

		// Gives false both when no JSON is loaded and when "enable" is missing.
		return json != null && json.optBoolean("enable", false) ? true : false;
	}

	public String getUrl() {
		if (json == null)
			return "http://static.quizhost.example/m/index.html";

		return json.optString("url", "http://static.quizhost.example/m/index.html");
	}

	public String getIconUrl() {
		if (json == null)
			return "";

		return json.optString("icon", "");
	}

	/**
	 * QuizActivity passes this to Color.parseColor and uses light gray if it fails to parse.
	 */
	public String getStatusBarColor() {
		if (json == null)
			return "#4D0A5F";

		return json.optString("stb_color", "#4D0A5F");
	}
}
