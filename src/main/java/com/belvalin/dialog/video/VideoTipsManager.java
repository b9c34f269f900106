/*
 * Singleton that reads and writes the video tips config and some user flags in the
 * "video_tips_pref" preferences. saveTips stores the whole JSON but keeps in memory only the
 * object under the current language key. Tip getters load that object lazily and fall back to
 * defaults when it is absent.
 */
package com.belvalin.dialog.video;

import android.text.TextUtils;
import android.util.Log;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.language.LanguageManager;
import com.belvalin.utils.SharedPrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoTipsManager {
	private static final VideoTipsManager instance = new VideoTipsManager();
	public static VideoTipsManager getInstance() {
		return instance;
	};
	
	private JSONObject tipsJson = null;
	/**
	 * Parses only while tipsJson is null. An empty, invalid or language-less stored value leaves
	 * it null, so each later getter reparses. Once set, it is kept until saveTips replaces it.
	 */
	private void loadTips() {
		if(tipsJson == null) {
			String json = SharedPrefsHelper
					.getPrefs(BelvaLinApp.getInstance(), "video_tips_pref")
					.getString("video_tips", "");
			
			if(TextUtils.isEmpty(json))
				return;
			
			JSONObject obj = null;
			try {
				obj = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(obj != null) {
				tipsJson = obj.optJSONObject(LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()));
			}
		}
	}
	
	public void saveTips(String json) {
		// Empty input becomes "{}". That stores "{}" and sets tipsJson to null, since no language
		// key exists.
		if(TextUtils.isEmpty(json))
			json = "{}";
		// Invalid JSON throws before the write, so the stored value and tipsJson both keep their
		// previous contents.
		try {
			JSONObject obj = new JSONObject(json);
			if(obj != null) {
				tipsJson = obj.optJSONObject(LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()));
			}
			
			SharedPrefsHelper
				.getPrefs(BelvaLinApp.getInstance(), "video_tips_pref")
				.edit().putString("video_tips", json).apply();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public void setDoubleClick(boolean v) {
		SharedPrefsHelper
			.getPrefs(BelvaLinApp.getInstance(), "video_tips_pref")
			.edit()
			.putBoolean("double_click", v)
			.apply();
	}
	
	public String getTipsText() {
		loadTips();
		return tipsJson != null ? tipsJson.optString("tips", "") : "";
	}
	
	public void setGroup(String group) {
		DeviceUserStore.getInstance().setGroup(group);
		SharedPrefsHelper
			.getPrefs(BelvaLinApp.getInstance(), "video_tips_pref")
			.edit().putString("group", group).apply();
		Log.e("", "### user group : " + group);
		// The group is always stored, even if empty. It is only sent as an analytics user property
		// when non-empty.
		if(!TextUtils.isEmpty(group)) {
			AnalyticsEvents.setUserProperty("group", group);
		}
	}
	
	public String getGroup() {
		return SharedPrefsHelper
				.getPrefs(BelvaLinApp.getInstance(), "video_tips_pref")
				.getString("group", "");
	}
	
	public String getToastText() {
		loadTips();
		return tipsJson != null ? tipsJson.optString("toast", "") : "";
	}
	
	public boolean hasToast() {
		return !TextUtils.isEmpty(getToastText());
	}
	
	public int getJioPreloadNum() {
		loadTips();
		// Returns 10 when no config loaded at all, but -1 when a config exists without
		// "jio_preload_num".
		return tipsJson != null ? tipsJson.optInt("jio_preload_num", -1) : 10;
	}
	
	public boolean isDisabled() {
		loadTips();
		// With no config, tips stay enabled. VideoTipsHelper then shows tips on mobile data.
		return tipsJson != null ? tipsJson.optBoolean("disable", false) : false;
	}

	/**
	 * Reads the flag written by setDoubleClick, default false. VideoTipsHelper uses it to skip the
	 * dialog.
	 */
	public boolean isDoubleClick() {
		return SharedPrefsHelper
				.getPrefs(BelvaLinApp.getInstance(), "video_tips_pref")
				.getBoolean("double_click", false);
	};
}
