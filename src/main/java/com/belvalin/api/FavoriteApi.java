/*
 * Reads, adds and removes the current user's favorites at the V2 users/mine/favorites/ URL.
 * Listing uses GET with optional read_tag parameters and parses the array with NewsListParser2.
 * Adding POSTs a JSON body, which buildReadRecordJson can make from a NewsReadRecord. Removing
 * sends DELETE with article_id and article_type. Add and remove pass channel and referrer through
 * buildUrl and report only ApiClient.isSuccess.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.host.HostConfig;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.parse.news.NewsListParser2;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteApi extends BaseApi {

	ApiClient responseParser = ApiClient.getInstance();

	private String getFavoritesUrl() {
		return HostConfig.apiV2Url + "users/mine/favorites/";
	}

	/**
	 * Maps the record onto the request body: newsId fills both article_id and news_id, readCount
	 * becomes rank, progress becomes duration and speed becomes page_pos. A JSONException is only
	 * printed, so keys after the failing one can be missing.
	 */
	public static JSONObject buildReadRecordJson(NewsReadRecord record) {
		JSONObject json = new JSONObject();
		try {
			json.put("article_type", record.source);
			json.put("article_id", record.newsId);
			json.put("event_type", "COLLECT");
			json.put("news_id", record.newsId);
			json.put("rank", record.readCount);
			json.put("duration", record.progress);
			json.put("page_pos", record.speed);
			// Milliseconds since the epoch; wrapping the value in a Timestamp returns it
			// unchanged.
			json.put("time", new Timestamp(System.currentTimeMillis()).getTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void fetchFavorites(Map<String, String> params,
			final NewsListCallback callback) {
		String url = getFavoritesUrl();
		sendArrayGetWithParams(Request.Method.GET, url, params, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				if (callback != null) {
					List<NewsItem> list = NewsListParser2.parseArticles(response);
					callback.onResult(null, list);
				}
			}
		}, callback);
	}

	public void getFavorites(final NewsListCallback callback) {
		// Null params means the list request carries no read_tag.
		fetchFavorites((Map)null, callback);
	}

	public void addFavoriteRecord(String channel, NewsReadRecord record,
			final BooleanCallback callback) {
		// A record without a newsId is dropped silently, and the callback is never called.
		if (TextUtils.isEmpty(record.newsId)) {
			return;
		}
		JSONObject json = buildReadRecordJson(record);
		// buildUrl gets the record's own channel and referrer.
		addFavorite(record.channel, record.referrer, json, callback);
	}

	public void getFavoritesByTag(String tag,
			final NewsListCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("read_tag", tag);
		fetchFavorites(params, callback);
	}

	public void removeFavorite(String newsId, String channel, String referrer,
			String type, final BooleanCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("article_id", newsId);
		params.put("article_type", type);
		String url = getFavoritesUrl();
		url = buildUrl(url, channel, referrer);
		sendGetWithParams(Request.Method.DELETE, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onResult(null, responseParser.isSuccess(response));
				}
			}
		}, callback);
	}

	public void addFavorite(String channel, String referrer, JSONObject params,
			final BooleanCallback callback) {
		String url = getFavoritesUrl();
		url = buildUrl(url, channel, referrer);
		sendPost(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onResult(null, responseParser.isSuccess(response));
				}
			}
		}, callback);
	}

	public void removeFavoriteRecord(String channel, NewsReadRecord record,
			final BooleanCallback callback) {
		// Each argument moves one place: channel goes in as removeFavorite's newsId and so becomes
		// article_id. The record's channel and referrer build the URL, and its source becomes
		// article_type.
		removeFavorite(channel, record.channel, record.referrer, record.source,
				callback);
	}
}
