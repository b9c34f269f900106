/*
 * Maps one comment JSON object to a Comment, including its author and, for replies, the quoted
 * text and the replied-to user. convert fills the plain fields first, then calls parseUser for
 * both user objects.
 */
package com.belvalin.parse.comment;

import android.text.TextUtils;

import com.belvalin.beans.comment.Comment;
import com.belvalin.facebook.User;
import com.belvalin.net.parser.Converter;

import org.json.JSONObject;

public class CommentJsonParser implements Converter<Comment, JSONObject> {

	/**
	 * Returns null when the user object is absent. A JSON null name becomes "" instead of being
	 * read as text, and portraitUrl stays unset when there is no avatar object.
	 */
	private User parseUser(JSONObject userObj) {

		if (userObj == null) return null;

		User u = new User();
		u.id = userObj.optString("id");
		u.name = userObj.isNull("name") ? "" : userObj.optString("name", "").trim();
		JSONObject avatarObj = userObj.optJSONObject("avatar");
		if (avatarObj != null) {
			u.portraitUrl = avatarObj.optString("origin", "");
		}
		return u;
	}

	@Override
	public Comment convert(JSONObject commentObj) {

		Comment c = new Comment();
		c.id = commentObj.optString("id");
		c.createTime = commentObj.optString("create_at");
		String content = commentObj.optString("content");
		c.content = TextUtils.isEmpty(content) ? "" : content.trim();
		c.author = parseUser(commentObj.optJSONObject("user"));

		// parse like data
		c.liked = commentObj.optBoolean("liked", false);
		c.likeCount = commentObj.optInt("like_count", 0);

		// parse reply
		content = commentObj.optString("replied_comment_content");
		// The literal string "null" counts as empty, so a comment that replies to nothing gets
		// replyTo "".
		c.replyTo = TextUtils.isEmpty(content) || "null".equals(content) ? "" : content.trim();
		c.replyAuthor = parseUser(commentObj.optJSONObject("replied_user_info"));

		return c;
	}
}
