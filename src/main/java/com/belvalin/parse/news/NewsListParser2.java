/*
 * Builds a feed list from a news list response, first turning the "articles" array into NewsItems.
 * Unless the list is a mix, it then inserts extra entries (video, funny, horoscope, gallery, app
 * update, topics and banner) at positions given in the response and sets ad markers on existing
 * items. Insertion order matters because each insert shifts the items after it. Finally every item
 * gets the response's refresh id, ext_params and related-ad flag.
 */
package com.belvalin.parse.news;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.net.parser.Converter;
import com.belvalin.net.parser.QuickReadParser;
import com.belvalin.net.parser.UpdateNewsParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListParser2 implements Converter<List<NewsItem>, JSONObject> {

	/**
	 * Turns a list's "update" entry into the app-update item.
	 */
	private static QuickReadParser updateParser = new UpdateNewsParser();
	/**
	 * Static and shared by all helpers, like the update parser above, so setUpdateParser affects
	 * every instance.
	 */
	private static NewsItemParser newsItemParser = new NewsItemParser();

	/**
	 * All items of one batch share a single timestamp as origin. Items without an id are dropped,
	 * including entries that are not objects. articles is dereferenced directly, so it must not be
	 * null.
	 */
	public static List<NewsItem> parseArticles(JSONArray articles) {

		List<NewsItem> result = new ArrayList<>();
		NewsItem item;
		JSONObject itemObj;
		int length = articles.length();
		String dateTime = NewsItemParser.formatDate(new Date());

		for (int i = 0; i < length; i++) {
			itemObj = articles.optJSONObject(i);
			item = newsItemParser.parseNews(itemObj, dateTime);
			if (!TextUtils.isEmpty(item.newsId)) {
				result.add(item);
			}
		}
		return result;
	}

	public static void setUpdateParser(QuickReadParser instance) {
		updateParser = instance;
	}

	/**
	 * Inserts at pos when that index already holds an item, otherwise appends. With three items,
	 * pos 2 lands at index 2 while pos 5 ends up last.
	 */
	private static void insertAt(List<NewsItem> result, int pos, NewsItem item) {

		if (result == null) return;

		if (result.size() - 1 >= pos) {
			result.add(pos, item);
		} else {
			result.add(item);
		}
	}

	private static void insertVideo(List<NewsItem> result, JSONObject videoObj) {

		if (videoObj == null) return;

		// A missing "data" object yields an empty item with no id, which is skipped; "loc"
		// defaults to the top.
		NewsItem videoItem = newsItemParser.convert(videoObj.optJSONObject("data"));
		if (!TextUtils.isEmpty(videoItem.newsId)) {
			int pos = videoObj.optInt("loc", 0);
			insertAt(result, pos, videoItem);
		}
	}

	/**
	 * Marks an existing item instead of inserting one, and a missing or out-of-range "loc" marks
	 * nothing. visible flags the ad, seen records whether it is a media ad, and both adType and
	 * link take "ad_type". Positions count the video and funny entries inserted before.
	 */
	private static void markAd(List<NewsItem> result, JSONObject adObj, boolean isMedia) {

		if (adObj == null) return;

		int pos = adObj.optInt("loc", -1);
		if (pos >= 0 && pos < result.size()) {
			// do mark
			result.get(pos).visible = true;
			result.get(pos).seen = isMedia;

			result.get(pos).adType = adObj.optString("ad_type");

			result.get(pos).link = adObj.optString("ad_type");
		}
	}

	public static List<NewsItem> parseDetailArticles(JSONArray articsArr) {

		if (null == articsArr || articsArr.length() == 0) {
			return Collections.emptyList();
		}

		List<NewsItem> result = new ArrayList<NewsItem>();

		NewsItem item;
		JSONObject itemObj;
		int length = articsArr.length();

		for (int i = 0; i < length; i++) {
			itemObj = articsArr.optJSONObject(i);
			item = newsItemParser.parseDetailNews(itemObj);

			if (!TextUtils.isEmpty(item.newsId)) result.add(item);
		}
		return result;
	}

	private static void insertFunny(List<NewsItem> result, JSONObject funnyObj) {

		if (funnyObj == null) return;

		NewsItem funnyItem = newsItemParser.convert(funnyObj.optJSONObject("data"));
		if (!TextUtils.isEmpty(funnyItem.newsId)) {
			int pos = funnyObj.optInt("loc", 0);
			funnyItem.type = 33;
			insertAt(result, pos, funnyItem);
		}
	}

	/**
	 * Does nothing without a registered update parser. A converted item always goes to the top and is
	 * stored through saveToDb.
	 */
	private static void insertUpdate(List<NewsItem> result, JSONObject updateObj, boolean isQuickRead) {

		if (updateParser != null) {
			updateParser.setQuickRead(isQuickRead);
			NewsItem item = updateParser.convert(updateObj);
			if (item != null) {
				insertAt(result, 0, item);
				NewsItemParser.saveToDb(item, updateObj);
			}
		}
	}

	private static void insertHoroscope(List<NewsItem> result, JSONObject obj) {

		if (obj == null) return;

		// Unlike the other entries, the horoscope is read from the object itself rather than its
		// "data" field, and it always goes to the top.
		NewsItem horoscope = newsItemParser.convert(obj);
		horoscope.type = 11;
		if (!TextUtils.isEmpty(horoscope.newsId)) {
			int pos = 0;
			insertAt(result, pos, horoscope);
		}
	}

	/**
	 * Runs after all inserts, so injected entries get the same refresh id, ext_params and
	 * related-ad flag as the articles.
	 */
	private static void setRefreshInfo(List<NewsItem> result, JSONObject newsListObj, boolean isRelatedAd) {

		String refreshId = newsListObj.optString("refresh_id");
		String reason = newsListObj.optString("ext_params");
		for (NewsItem item : result) {
			item.publisher = refreshId;
			item.reason = reason;
			item.relatedAdEnabled = isRelatedAd;
		}
	}

	private static void insertGallery(List<NewsItem> result, JSONObject galleryObj) {

		if (galleryObj == null) return;

		int pos = galleryObj.optInt("loc", 0);
		NewsItem item = newsItemParser.convert(galleryObj.optJSONObject("data"));
		item.type = 2;
		// A gallery needs at least three top images and an id; otherwise it is dropped.
		if (item.images.size() < 3 || TextUtils.isEmpty(item.newsId)) return;
		insertAt(result, pos, item);
	}

	private void insertBanner(List<NewsItem> result, JSONObject banner) {

		if (banner == null) return;

		// Uses "pos" rather than "loc". The item is built directly with a fixed id and the URL in
		// summary, so it bypasses NewsItemParser and nothing is saved.
		int pos = banner.optInt("pos", 0);
		NewsItem item = NewsItem.createEmpty();
		item.newsId = "webview-news-type-id";
		item.summary = banner.optString("url");
		item.type = 35;
		insertAt(result, pos, item);
	}


	private static void insertTopics(List<NewsItem> result, JSONObject topicsObj) {
		if (topicsObj == null) return;

		int pos = topicsObj.optInt("loc", 0);
		JSONArray arts = topicsObj.optJSONArray("data");

		if (arts == null) return;

		if (arts.length() == 0) return;

		List<NewsItem> topics = parseDetailArticles(arts);
		if (topics == null) return;

		if (topics.size() == 0) return;

		int index = 0;
		for (NewsItem newsItem : topics) {
			newsItem.type = 30;
			// Topics occupy consecutive positions from loc, so with loc 4 and two topics they land
			// at 4 and 5, subject to insertAt's append rule.
			insertAt(result, pos + (index++), newsItem);
		}
	}

	@Override
	public List<NewsItem> convert(JSONObject coreJson) {
		return parseNewsList(coreJson, false, false);
	}

	public List<NewsItem> parseNewsList(JSONObject response, boolean isMix, boolean isQuickRead) {

		// A null response or a missing "articles" array returns an immutable empty list, and no
		// extras are added.
		if (response == null) return Collections.emptyList();

		JSONArray articles = response.optJSONArray("articles");
		if (articles == null) return Collections.emptyList();

		boolean isRelatedAd = response.optBoolean("related_ad", false);

		List<NewsItem> newsList = parseArticles(articles);

		if (!isMix) {
			// video
			insertVideo(newsList, response.optJSONObject("video"));

			// funny
			insertFunny(newsList, response.optJSONObject("funny"));

			// advertise
			markAd(newsList, response.optJSONObject("ad"), false);
			markAd(newsList, response.optJSONObject("media_ad"), true);

			// horoscope
			insertHoroscope(newsList, response.optJSONObject("horoscope"));

			// gallery
			insertGallery(newsList, response.optJSONObject("galary"));

			// Inserted after the horoscope, so when both exist the update item sits above the
			// horoscope at index 0.
			insertUpdate(newsList, response.optJSONObject("update"), isQuickRead);

			//topics
			insertTopics(newsList, response.optJSONObject("topics"));

			// banner
			insertBanner(newsList, response.optJSONObject("banner_info"));
		}

		setRefreshInfo(newsList, response, isRelatedAd);

		return newsList;
	}
}
