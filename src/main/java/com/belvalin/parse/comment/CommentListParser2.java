/*
 * Splits a comments response into its "hot" and "normal" arrays and hands each one to a single
 * shared CommentListParser. A missing or non-array key yields an immutable empty list instead of
 * null.
 */
package com.belvalin.parse.comment;

import com.belvalin.beans.comment.Comment;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListParser2 {

	private static CommentListParser commentParser = new CommentListParser();

	private static List<Comment> parseComments(JSONObject commentsObj, String key) {

		JSONArray comments = commentsObj.optJSONArray(key);
		if (comments != null) {
			return commentParser.convert(comments);
		}
		return Collections.emptyList();
	}

	public List<Comment> getHotComments(JSONObject commentsObj) {
		return parseComments(commentsObj, "hot");
	}

	public List<Comment> getNormalComments(JSONObject commentsObj) {
		return parseComments(commentsObj, "normal");
	}
}
