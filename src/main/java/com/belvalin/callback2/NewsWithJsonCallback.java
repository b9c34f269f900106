/*
 * Standalone callback delivering news items with a JSONObject; it does not extend Callback, so no
 * ApiError is passed.
 */
package com.belvalin.callback2;

import com.belvalin.beans.NewsItem;

import java.util.List;

import org.json.JSONObject;

public interface NewsWithJsonCallback {
	void onResult(List<NewsItem> newsItems, JSONObject jsonObject);
}
