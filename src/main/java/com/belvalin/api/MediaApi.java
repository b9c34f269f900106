/*
 * Calls the media endpoints: subscribing and unsubscribing a site, listing subscribed medias page
 * by page, listing or searching medias, and loading one media's articles. Each method builds its
 * own JsonObjectRequest or JsonArrayRequest, whose ErrorHandler holds the callback and URL. It
 * adds query values through addParam and queues the request with addRequest. Media lists go
 * through the shared static NewsMediaParser and articles through NewsListParser2; subscription
 * changes report only ApiClient.isSuccess.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.request.JsonArrayRequest;
import com.belvalin.request.JsonObjectRequest;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.host.HostConfig;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.net.parser.NewsMediaParser;
import com.belvalin.parse.news.NewsListParser2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaApi extends BaseApi {

	/**
	 * Static, so one parser of each kind is shared by all MediaApi instances.
	 */
	private static NewsMediaParser mediaListParser = new NewsMediaParser();
	private static ApiClient responseParser = ApiClient.getInstance();
	private static NewsListParser2 articleListParser = new NewsListParser2();

	/**
	 * Package-private, so instances are created only inside com.belvalin.api.
	 */
	MediaApi() {
	}

	/**
	 * POST subscribes and DELETE unsubscribes.
	 */
	private void subscribeMedia(int method, String siteUrl,
			final BooleanCallback callback) {
		String url = HostConfig.apiV1Url + "medias/subscribing/";
		JSONObject params = new JSONObject();
		putSafely(params, "site_url", siteUrl);
		JsonObjectRequest request = new JsonObjectRequest(method, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onResult(null,
							responseParser.isSuccess(response));
				}
			}
		}, new ErrorHandler<Boolean>(callback, url));
		// site_url goes both into the JSON body and through addParam.
		request.addParam("site_url", siteUrl);
		addRequest(request);
	}

	private void fetchMediasPage(String apiUrl, int page,
			final Callback<List<NewsMedia>> callback) {
		JsonArrayRequest request = new JsonArrayRequest(apiUrl, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if (callback != null) {
					List<NewsMedia> medias = mediaListParser
							.convert(response);
					callback.onResult(null, medias);
				}
			}
		}, new ErrorHandler<List<NewsMedia>>(callback, apiUrl));
		// Pages hold 20 medias; page is sent as given, so the caller picks the numbering.
		request.addParam("count", String.valueOf(20));
		request.addParam("page", page + "");
		addRequest(request);
	}

	private void fetchMediaList(String url, String tag,
			final Callback<List<NewsMedia>> callback) {
		JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if (callback != null) {
					List<NewsMedia> medias = mediaListParser
							.convert(response);
					callback.onResult(null, medias);
				}
			}
		}, new ErrorHandler<List<NewsMedia>>(callback, url));
		// Same page size of 20 as fetchMediasPage but no page number; read_tag is added only when
		// non-empty.
		request.addParam("count", String.valueOf(20));
		if (!TextUtils.isEmpty(tag)) {
			request.addParam("read_tag", tag);
		}
		addRequest(request);
	}

	public void getSubscribedMedias(int page,
			final Callback<List<NewsMedia>> callback) {
		String url = HostConfig.apiV2Url + "medias/subscribed/";
		fetchMediasPage(url, page, callback);
	}

	/**
	 * Cancel the pending http task
	 */
	public void cancelByTag(String tag) {
		// searchMedias tags each search with its name, so passing that name here targets a pending
		// search; cancelRequest decides what is actually cancelled.
		cancelRequest(tag);
	}

	public void subscribe(String url, final BooleanCallback callback) {
		subscribeMedia(Request.Method.POST, url, callback);
	}

	public void getMedias(String tag, final Callback<List<NewsMedia>> callback) {
		String url = HostConfig.apiV1Url + "medias/";
		fetchMediaList(url, tag, callback);
	}

	public void getMediaArticles(String mediaId, String tag,
			final Callback<List<NewsItem>> callback) {
		String url = HostConfig.apiV2Url + "medias/" + mediaId
				+ "/articles/";
		// Unlike the media lists, the articles come from the V2 host as an object, which
		// NewsListParser2 turns into the item list.
		JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					List<NewsItem> items = articleListParser.convert(response);
					callback.onResult(null, items);
				}
			}
		}, new ErrorHandler<List<NewsItem>>(callback, url));
		request.addParam("count", String.valueOf(20));
		if (!TextUtils.isEmpty(tag)) {
			request.addParam("read_tag", tag);
		}
		addRequest(request);
	}

	public void unsubscribe(String url, final BooleanCallback callback) {
		subscribeMedia(Request.Method.DELETE, url, callback);
	}

	public void searchMedias(final String name,
			final Callback<List<NewsMedia>> callback) {
		String url = HostConfig.apiV1Url + "medias/search/";
		// name goes into the query as given, without encoding.
		url += "?name=" + name;
		JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if (callback != null) {
					List<NewsMedia> medias = mediaListParser
							.convert(response);
					callback.onResult(null, medias);
				}
			}
		}, new ErrorHandler<List<NewsMedia>>(callback, url));
		// The tag is the search text, which cancelByTag takes to drop an earlier search.
		request.setTag(name);
		addRequest(request);
	}

}
