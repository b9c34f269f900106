/*
 * Builds and sends the comment requests for one article: posting a comment or reply, loading the
 * plain and the mixed (hot plus normal) comment lists, and liking a single comment. Each URL uses
 * the item's tagJson and newsId as path segments, then goes through buildUrl with the item's
 * publisher and reason. The shared static parsers turn responses into beans, which reach the
 * callback with a null first argument. The callback is also passed to the send helper next to the
 * listener.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentCache;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.callback2.CommentCallback;
import com.belvalin.host.HostConfig;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.net.parser.UserParser;
import com.belvalin.parse.comment.CommentJsonParser;
import com.belvalin.parse.comment.CommentListParser;
import com.belvalin.parse.comment.CommentListParser2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentApi extends BaseApi {
	private static CommentJsonParser commentParser = new CommentJsonParser();
	private static CommentListParser commentListParser = new CommentListParser();
	private static ApiClient likeParser = ApiClient.getInstance();
	private static CommentListParser2 mixedCommentsParser = new CommentListParser2();

	/**
	 * Returns base, or a new Comment when base is null, with the item's routing values copied in:
	 * imageUrl holds tagJson, audioUrl holds publisher and videoUrl holds reason. postComment
	 * reads these fields back to build its URL, so the pairing must stay as it is. A null item
	 * leaves base unchanged.
	 */
	public static Comment fillCommentFromItem(NewsItem item, Comment base) {
		if (base == null) {
			base = new Comment();
		}
		if (item != null) {
			base.parentId = item.newsId;
			base.imageUrl = item.tagJson;
			base.audioUrl = item.publisher;
			base.videoUrl = item.reason;
		}
		return base;
	}

	/**
	 * Returns null when readTag is null or empty, so getComments then sends no extra parameters.
	 * Otherwise the map carries read_tag with a fixed count of 10.
	 */
	private Map<String, String> buildReadTagParams(String id, String readTag) {
		if (!TextUtils.isEmpty(readTag)) {
			Map<String, String> params = new HashMap<>();
			params.put("read_tag", readTag);
			params.put("count", "10");
			return params;
		}
		return null;
	}

	/**
	 * Adds reply fields only when the comment has an author with a non-empty id; otherwise json
	 * gets no reply keys at all. An author whose id starts with "-" is also serialized whole, so
	 * an id of "-42" adds reply_to_user_info.
	 */
	private void putReplyInfo(JSONObject json, Comment comment) {
		if (comment != null && comment.author != null
				&& !TextUtils.isEmpty(comment.author.id)) {
			putSafely(json, "reply_to", comment.author.id);
			putSafely(json, "reply_to_comment_id", comment.id);
			putSafely(json, "reply_to_comment_content", comment.content);
			if (comment.author.id.startsWith("-")) {
				putSafely(json, "reply_to_user_info",
						UserParser.toJson(comment.author));
			}
		}
	}

	public void postComment(NewsItem item, Comment base, String content,
			boolean pasted, final CommentCallback callback) {
		// base serves both as the reply target read by putReplyInfo and as the carrier of the
		// article routing values, so filling it first gives a Comment to read from even when base
		// was null.
		base = fillCommentFromItem(item, base);
		JSONObject params = new JSONObject();
		putSafely(params, "content", content);
		if (pasted) {
			putSafely(params, "pasted", true);
		}
		this.putReplyInfo(params, base);
		String url = HostConfig.apiV4Url + "articles/" + base.imageUrl
				+ "/" + base.parentId + "/comments/";
		url = buildUrl(url, base.audioUrl, base.videoUrl);
		sendPost(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Comment comment = commentParser.convert(response);
				if (callback != null) {
					callback.onResult(null, comment);
				}
			}
		}, callback);
	}

	public void getMixedComments(final NewsItem item,
			final Callback<CommentCache> callback) {
		// item must not be null, because there is no check here. The mixed list uses the V1 host, not
		// the V4 host.
		String url = HostConfig.apiV1Url + "articles/" + item.tagJson + "/"
				+ item.newsId + "/comments/mixed/";
		url = buildUrl(url, item.publisher, item.reason);
		sendGet(Request.Method.GET, url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					CommentCache cache = new CommentCache();
					// Hot comments go into comments and normal ones into pendingComments;
					// total_count falls back to 0 when absent.
					cache.comments = mixedCommentsParser
							.getHotComments(response);
					cache.pendingComments = mixedCommentsParser
							.getNormalComments(response);
					cache.total = response.optInt("total_count", 0);
					callback.onResult(null, cache);
				}
			}
		}, callback);
	}

	public void likeComment(NewsItem item, String commentId,
			final BooleanCallback callback) {
		// item must not be null; the callback gets ApiClient.isSuccess of the response, not a
		// parsed body.
		String url = HostConfig.apiV1Url + "articles/" + item.tagJson + "/"
				+ item.newsId + "/comments/" + commentId + "/likes/";
		url = buildUrl(url, item.publisher, item.reason);
		sendGet(Request.Method.POST, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onResult(null,
							likeParser.isSuccess(response));
				}
			}
		}, callback);
	}

	public void getComments(final NewsItem item, final String readTag,
			final Callback<List<Comment>> callback) {
		String url = HostConfig.apiV4Url + "articles/" + item.tagJson
				+ "/" + item.newsId + "/comments/";
		url = buildUrl(url, item.publisher, item.reason);
		// Same path as postComment but built straight from the item; a null or empty readTag gives
		// null params here.
		sendArrayGetWithParams(Request.Method.GET, url,
				buildReadTagParams(item.newsId, readTag), new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						if (callback != null) {
							List<Comment> comments = commentListParser
									.convert(response);
							callback.onResult(null, comments);
						}
					}
				}, callback);
	}
}
