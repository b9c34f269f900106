/*
 * Turns one ball-by-ball cricket entry into a CricketComment. It reads the top-level fields first,
 * then, only when a non-empty "full_info" object is present, the score summary plus the batsman
 * and bowler rows. likeCount doubles as a marker: it is 1 when full_info was read and 0 when
 * full_info was absent or "{}".
 */
package com.belvalin.parse.news;

import com.belvalin.beans.cricket.CricketComment;
import com.belvalin.beans.cricket.CricketComment.CricketAttachment;
import com.belvalin.beans.cricket.CricketComment.CricketReply;
import com.belvalin.net.parser.Converter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CricketScoreParser implements Converter<CricketComment, JSONObject> {

	@Override
	public CricketComment convert(JSONObject data) {

		CricketComment score = new CricketComment();
		score.matchId = data.optString("liveId", "");
		score.number = data.optString("o_no", "");
		score.text = data.optString("comm", "");
		score.replyCount = data.optInt("b_no", 0);
		// Set from the top level first; a usable full_info overwrites it with its own timestamp.
		score.author = data.optString("timestamp", "");

		try {
			JSONObject subInfo = data.optJSONObject("full_info");
			// An empty object serializes to "{}" and is handled like a missing one.
			if (subInfo != null && !"{}".equals(subInfo.toString())) {
				score.author = subInfo.optString("timestamp", "");
				score.createTime = subInfo.optString("score", "");
				score.nickname = subInfo.optString("wkts", "");
				score.avatarUrl = subInfo.optString("o_runs", "");
				score.replyTo = subInfo.optString("o_summary", "");
				score.location = subInfo.optString("bt_tm_name", "");
				score.likeCount = 1;

				// attachments is created whenever full_info is read, so it is empty rather than
				// null when there is no batsman array. replies, by contrast, is created only when
				// a "bowler" key is present.
				score.attachments = new ArrayList<CricketComment.CricketAttachment>();
				if (subInfo.has("batsman")) {
					// getJSONArray and getJSONObject throw when the value is not an array or an
					// element is not an object. The catch below then keeps whatever fields and
					// rows were already filled.
					JSONArray batsmans = subInfo.getJSONArray("batsman");
					if (batsmans != null && batsmans.length() > 0) {
						JSONObject item = null;
						CricketAttachment attachment = null;
						for (int i = 0; i < batsmans.length(); i++) {
							item = batsmans.getJSONObject(i);
							attachment = new CricketAttachment();
							attachment.name = item.optString("name", "");
							attachment.runs = item.optString("r", "");
							attachment.balls = item.optString("b", "");
							score.attachments.add(attachment);
						}
					}
				}

				if (subInfo.has("bowler")) {
					score.replies = new ArrayList<CricketComment.CricketReply>();
					JSONArray bowlers = subInfo.getJSONArray("bowler");
					if (bowlers != null && bowlers.length() > 0) {
						JSONObject item = null;
						CricketReply reply = null;
						for (int i = 0; i < bowlers.length(); i++) {
							item = bowlers.getJSONObject(i);
							reply = new CricketReply();
							reply.name = item.optString("name", "");
							reply.overs = item.optString("o", "");
							reply.maidens = item.optString("m", "");
							reply.runs = item.optString("r", "");
							reply.wickets = item.optString("w", "");
							score.replies.add(reply);
						}
					}
				}
			} else {
				score.likeCount = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return score;
	}
}
