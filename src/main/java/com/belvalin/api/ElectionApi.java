/*
 * Reads the election data and submits a party choice, both at apps/up_election/: GET to read and
 * POST to vote. The GET response reaches the callback unparsed, and the POST reports only
 * ApiClient.isSuccess. ElectionListParser separately turns an object with a "data" array into
 * scored items.
 */
package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.ScoredItem;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.host.HostConfig;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.net.parser.Converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectionApi extends BaseApi {
	private static ApiClient responseParser = ApiClient.getInstance();

	/**
	 * A JSONException is only printed, so the caller still gets an object to send.
	 */
	private JSONObject buildPartyParams(String id) {
		JSONObject params = new JSONObject();
		try {
			params.put("party", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	public void getElections(final Callback<JSONObject> callback) {
		String url = HostConfig.apiV1Url + "apps/up_election/";
		sendGet(Request.Method.GET, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onResult(null, response);
				}
			}
		}, callback);
	}

	public void submitElection(String id, final BooleanCallback callback) {
		String url = HostConfig.apiV1Url + "apps/up_election/";
		JSONObject params = buildPartyParams(id);
		sendPost(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onResult(null,
							responseParser.isSuccess(response));
				}
			}
		}, callback);
	}

	public static class ElectionListParser implements
			Converter<List<ScoredItem>, JSONObject> {
		@Override
		public List<ScoredItem> convert(JSONObject json) {
			// Returns an immutable empty list when json is null or has no "data" key.
			if (json == null || !json.has("data")) {
				return Collections.emptyList();
			}
			List<ScoredItem> list = new ArrayList<>();
			JSONArray array = json.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				ScoredItem item = new ScoredItem();
				JSONObject obj = array.optJSONObject(i);
				// ScoredItem fields are reused: title holds the candidate avatar, url the party
				// and source the party avatar.
				item.title = obj.optString("candidate_avatar");
				item.url = obj.optString("party");
				item.source = obj.optString("party_avatar");
				// A missing or non-numeric "support" gives NaN from optDouble, and it stays NaN
				// after the cast to float.
				item.score = (float) obj.optDouble("support");
				list.add(item);
			}
			return list;
		}
	}
}
