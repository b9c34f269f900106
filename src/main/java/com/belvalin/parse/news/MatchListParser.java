/*
 * Converts a JSON array of matches into CricketMatch items. It builds both teams, attaches each
 * side's score text to the matching team and joins the venue name and location. Scores come from
 * the "batting" and "bowling" objects and are matched to team1 or team2 by id. After the list is
 * built, the raw array is passed to CricketCache.saveAsync.
 */
package com.belvalin.parse.news;

import com.belvalin.beans.cricket.CricketMatch;
import com.belvalin.beans.cricket.CricketTeam;
import com.belvalin.net.parser.Converter;
import com.belvalin.utils.CricketCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchListParser implements Converter<List<CricketMatch>,JSONArray> {

	static class TeamScore {
		String teamId;
		String score;
	}

	/**
	 * Returns a TeamScore with null fields when "score" or the requested side is missing, which
	 * makes the id match in convert fail.
	 */
	private TeamScore parseScore(JSONObject matchObj, String fieldName) {

		TeamScore result = new TeamScore();
		JSONObject scoreObj = matchObj.optJSONObject("score");
		if (scoreObj == null) return result;

		JSONObject sideObj = scoreObj.optJSONObject(fieldName);
		if (sideObj == null) return result;
		result.score = breakBeforeParen(sideObj.optString("score", ""));
		result.teamId = sideObj.optString("id", "");
		return result;
	}

	/**
	 * Puts a line break before the first parenthesis, so "145/3 (18.2)" becomes "145/3 \n(18.2)";
	 * only the first two split pieces are joined. Text without "(" is returned unchanged.
	 */
	private String breakBeforeParen(String source) {

		StringBuilder sb = new StringBuilder();
		if (source.contains("(")) {
			String[] array = source.split("\\(");
			if (array != null) {
				sb.append(array[0]).append("\n(").append(array[1]);
				return sb.toString();
			}
		}
		return source;
	}

	/**
	 * Yields "name, location"; a missing key contributes an empty string.
	 */
	private String getVenueName(JSONObject venueObj) {

		StringBuilder builder = new StringBuilder();
		builder.append(venueObj.optString("name")).append(", ").append(venueObj.optString("location"));
		return builder.toString();
	}

	private CricketTeam parseTeam(JSONObject teamObj) {

		CricketTeam team = new CricketTeam();
		team.id = teamObj.optString("id");
		team.name = teamObj.optString("name");
		team.shortName = teamObj.optString("s_name");
		return team;
	}

	@Override
	public List<CricketMatch> convert(JSONArray response) {

		if (response == null) return Collections.emptyList();

		CricketMatch item = null;
		List<CricketMatch> result = new ArrayList<CricketMatch>();
		JSONObject matchObj = null;
		JSONObject venueObj = null;
		TeamScore team1 = null;
		TeamScore team2 = null;
		for (int i = 0; i < response.length(); i++) {
			matchObj = response.optJSONObject(i);
			item = new CricketMatch();
			item.id = matchObj.optString("id");
			item.startTime = matchObj.optString("start_time");
			item.endTime = matchObj.optString("end_time");
			item.expireTime = matchObj.optString("exp_end_time");
			item.state = matchObj.optString("state");
			item.status = matchObj.optString("status");
			item.team1 = parseTeam(matchObj.optJSONObject("team1"));
			item.team2 = parseTeam(matchObj.optJSONObject("team2"));
			team1 = parseScore(matchObj, "batting");
			team2 = parseScore(matchObj, "bowling");

			// When team1 is the batting side, it gets the batting score and team2 gets the bowling
			// score. Otherwise the two are swapped, which includes the case where the batting id
			// is missing.
			if (item.team1.id.equals(team1.teamId)) {
				item.team1.logo = team1.score;
				item.team2.logo = team2.score;
			} else {
				item.team1.logo = team2.score;
				item.team2.logo = team1.score;
			}

			venueObj = matchObj.optJSONObject("venue");
			String venue = getVenueName(venueObj);
			item.venue = venue;
			item.league = matchObj.optString("video_url", "");
			result.add(item);
		}

		CricketCache.saveAsync(response);

		return result;
	}
}
