package com.belvalin.parse.comment;

import com.belvalin.beans.comment.Comment;
import com.belvalin.net.parser.Converter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses an array of comments, in order; elements that are not objects are skipped. A null array
 * gives an empty list.
 */
public class CommentListParser implements Converter<List<Comment>, JSONArray> {

	private static CommentJsonParser commentParser = new CommentJsonParser();

	@Override
	public List<Comment> convert(JSONArray array) {
		List<Comment> comments = new ArrayList<>();
		if (array == null) {
			return comments;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object != null) {
				comments.add(commentParser.convert(object));
			}
		}
		return comments;
	}
}
