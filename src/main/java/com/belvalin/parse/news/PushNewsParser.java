/*
 * Builds PushNewsItem objects from push message bundles or JSON. It reads flags from bundle keys
 * and turns the optional "news" JSON string into NewsItems. The first parsed article becomes the
 * push's main item, and all of them are kept as related news. convert runs the same path on each
 * object of a JSON array after turning it into a Bundle through PushUtils.
 */
package com.belvalin.parse.news;

import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.net.parser.Converter;
import com.belvalin.push.PushUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNewsParser implements Converter<List<PushNewsItem>, JSONArray> {

	static NewsListParser2 newsListParser = new NewsListParser2();

	public static PushNewsItem parseBundle(Bundle bundle) {
		return buildPushItem(bundle, false);
	}

	private static PushNewsItem buildPushItem(Bundle bundle, boolean isSkipParse) {

		if (bundle == null) return null;

		PushNewsItem item = PushNewsItem.create();
		item.pushId = bundle.get("push_id").toString();
		item.title = bundle.getString("title");
		item.imageUrl = bundle.getString("img_url");
		item.type = bundle.getString("type");

		String previewValue = bundle.getString("preview");
		// Preview is on only for the exact string "1".
		item.preview = !TextUtils.isEmpty(previewValue) && "1".equals(previewValue);

		item.isBreaking = isTrue(bundle.get("bigger"));
		item.popUp = isTrue(bundle.get("pop_up"));
		// A push counts as top when it carries no "news" key but has a non-empty push id.
		item.isTop = !bundle.containsKey("news") && !TextUtils.isEmpty(item.pushId);

		item.silent = bundle.getBoolean("cached_msg", false);
		item.pushType = "gcm";

		String newsArr = bundle.getString("news");
		JSONArray newsJsonArr = null;
		try {
			// A malformed "news" string is logged and treated as absent.
			if (!TextUtils.isEmpty(newsArr)) newsJsonArr = new JSONArray(newsArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (newsJsonArr != null && newsJsonArr.length() > 0) {
			// isSkipParse picks the detail layout, which stores nothing, over the article layout,
			// which saves items through NewsItemParser.
			final List<NewsItem> newsList = isSkipParse ? NewsListParser2.parseDetailArticles(newsJsonArr) : NewsListParser2.parseArticles(newsJsonArr);
			if (newsList != null && newsList.size() > 0) {
				for (NewsItem kk : newsList) {
					kk.markShown();
				}
				item.newsItem = newsList.get(0);
			}
			// Set whenever the array was non-empty, so relatedNews can be an empty list when no
			// article had an id.
			item.relatedNews = newsList;
		}
		return item;
	}

	public static PushNewsItem parseFromJson(JSONObject json) {

		Bundle bundle = PushUtils.jsonToBundle(json);
		return PushNewsParser.parseBundle(bundle);
	}

	public static PushNewsItem parseBundleWithNews(Bundle bundle) {
		return buildPushItem(bundle, true);
	}

	/**
	 * True only when the value's text is exactly "true", so either a Boolean true or the string
	 * "true" qualifies; null gives false.
	 */
	private static boolean isTrue(Object value) {
		return value == null ? false : "true".equals(value.toString());
	}

	@Override
	public List<PushNewsItem> convert(JSONArray response) {

		if (null == response || response.length() == 0) return Collections.emptyList();

		List<PushNewsItem> apiWrapperList = new ArrayList<>();
		PushNewsItem wrapperItem;
		JSONObject jsonOject;
		int length = response.length();

		for (int i = 0; i < length; i++) {
			jsonOject = response.optJSONObject(i);

			if (jsonOject == null) continue;

			wrapperItem = parseFromJson(jsonOject);
			if (wrapperItem != null) apiWrapperList.add(wrapperItem);
		}

		return apiWrapperList;
	}
}
