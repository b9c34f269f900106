package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.cricket.CricketMatch;
import com.belvalin.callback2.Callback;
import com.belvalin.host.HostConfig;
import com.belvalin.parse.news.CricketScoreParser;
import com.belvalin.parse.news.MatchListParser;

import java.util.List;

import org.json.JSONArray;

public class CategoryApi2 extends BaseApi {

	MatchListParser matchListParser = new MatchListParser();
	CricketScoreParser cricketScoreParser = new CricketScoreParser();

	/**
	 * Fetches the Cricket category activity and parses it with MatchListParser. The other
	 * parser is not used here. The callback gets the list with a null first argument.
	 */
	public void getCricketMatches(final Callback<List<CricketMatch>> callback) {
		String url = HostConfig.apiV1Url + "categories/Cricket/activity/";
		sendArrayGet(Request.Method.GET, url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if (callback != null) {
					List<CricketMatch> list = matchListParser
							.convert(response);
					callback.onResult(null, list);
				}
			}
		}, callback);
	}
}
