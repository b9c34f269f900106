/*
 * Refreshes an existing NewsItem in place from newer JSON, overwriting only a subset of its fields
 * and its images; a null item or object leaves everything untouched.
 */
package com.belvalin.parse.news;

import com.belvalin.beans.NewsItem;

import org.json.JSONObject;

public class NewsItemFiller {

	public static void fill(NewsItem item, JSONObject jsonObject) {

		if (item == null || jsonObject == null) return;

		item.avatar = jsonObject.optString("rec_time");
		item.title = jsonObject.optString("title");
		item.updateTime = jsonObject.optLong("timestamp");
		item.summary = jsonObject.optString("source_url");
		item.tagJson = jsonObject.optString("type");
		item.starred = jsonObject.optBoolean("show_src_direct");
		item.showQuickViewButton = jsonObject.optBoolean("show_quick_view_btn");
		item.isMp = jsonObject.optBoolean("is_mp");

		// Images are tagged with item.newsId, so the item must already carry its id before fill is
		// called.
		item.images = NewsItemParser.parseImages(item.newsId, jsonObject.optJSONArray("related_image"));
	}
}
