/*
 * Builds NewsItem objects from article JSON and offers static helpers for images, YouTube covers,
 * video URLs and dates. parseNews maps the fields and parses top and related images through
 * parseImages. It then calls saveToDb, which stores the raw JSON as a JsonPayload in a lazily
 * created NewsDetailCache DAO whenever the article has non-empty content. convert is parseNews
 * stamped with the current time, while parseDetailNews maps a different detail layout and stores
 * nothing.
 */
package com.belvalin.parse.news;

import android.text.TextUtils;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.news.NewsDetailCache;
import com.belvalin.crypto.AesCipher;
import com.belvalin.news.NewsLoader;
import com.belvalin.net.parser.Converter;
import com.belvalin.net.parser.ImageItemParser;
import com.belvalin.utils.date.DateUtils;
import com.simple.database.dao.async.AsyncDao;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItemParser implements Converter<NewsItem, JSONObject> {

	private static ImageItemParser imageParser = new ImageItemParser();
	/**
	 * Created on the first saveToDb call; volatile so the double-checked creation publishes a
	 * fully built DAO to other threads.
	 */
	private static volatile AsyncDao<JsonPayload> newsDao;

	public static String currentTimeString() {
		return formatDate(new Date());
	}

	/**
	 * Tries the expiring MP4 first, then "mp4", then "gif". The item is marked hot only when the
	 * expiring source gave a URL, and videoFormat becomes "gif" only when the GIF fallback is
	 * used. Returns "" when there is no video source.
	 */
	public static String getVideoUrl(NewsItem news) {

		if (news == null || news.videoSource == null) return "";

		String videoUrl = NewsItemParser.getExpiringMp4(news.videoSource);
		news.hot = !TextUtils.isEmpty(videoUrl);
		if (TextUtils.isEmpty(videoUrl)) videoUrl = news.videoSource.optString("mp4");

		if (TextUtils.isEmpty(videoUrl)) {
			videoUrl = news.videoSource.optString("gif");
			if (!TextUtils.isEmpty(videoUrl)) news.videoFormat = "gif";
		}
		return videoUrl;
	}

	/**
	 * Picks the cover whose index matches the position of youtubeId in "youtube_video_ids",
	 * defaulting to 0 when the id is not listed. With ids ["a","b"] and youtubeId "b", pos is 1;
	 * if only one cover parses, the first cover is used instead. Because parseImages drops entries
	 * without an origin, indices line up only when every cover has one.
	 */
	public static String getYoutubeCover(String newsId, String youtubeId, JSONObject mediaObj) {
		if (TextUtils.isEmpty(youtubeId)) return "";

		JSONArray ids = mediaObj.optJSONArray("youtube_video_ids");
		int pos = 0;
		if (null != ids && ids.length() > 0) {
			int length = ids.length();
			for (int i = 0; i < length; i++) {
				if (youtubeId.equals(ids.optString(i))) {
					pos = i;
					break;
				}
			}
		}

		JSONArray covers = mediaObj.optJSONArray("youtube_video_covers");

		List<ImageItem> items = NewsItemParser.parseImages(newsId, covers);

		int size = items.size();

		if (size > 0) {
			ImageItem item = pos < size ? items.get(pos) : items.get(0);
			if (item != null && item.original != null) {
				return item.original.url;
			}
		}
		return "";
	}

	public static String formatDate(Date date) {
		return DateUtils.getDateTimeFormat().format(date);
	}

	/**
	 * Skips entries that are not objects or whose "origin" is missing or JSON null, and tags each
	 * image with newsId through its title. Returns a new list in every case, empty for a null
	 * array.
	 */
	public static List<ImageItem> parseImages(String newsId, JSONArray arr) {

		List<ImageItem> items = new ArrayList<>();

		if (arr == null) return items;

		int count = arr.length();
		JSONObject obj;
		ImageItem image;
		for (int i = 0; i < count; i++) {
			obj = arr.optJSONObject(i);
			if (obj == null || obj.isNull("origin")) continue;

			image = imageParser.convert(obj);
			image.title = newsId;
			items.add(image);
		}

		return items;
	}

	/**
	 * The DAO is created before the argument checks, so even a rejected call initializes it.
	 * Locking on NewsLoader.class means any other code synchronized on that class shares this
	 * lock.
	 */
	public static void saveToDb(NewsItem newsItem, JSONObject newsObject) {

		if (null == newsDao) {
			synchronized (NewsLoader.class) {
				if (null == newsDao) {
					newsDao = (AsyncDao) AsyncDao.create(NewsDetailCache.class);
				}
			}
		}
		if (null == newsItem || TextUtils.isEmpty(newsItem.newsId) || newsObject == null) return;

		// Only articles with a non-empty "content" are stored, and the stored payload is also kept
		// on the item as extra.
		if (hasContent(newsItem, newsObject)) {
			JsonPayload payload = new JsonPayload(newsItem.newsId, newsObject);
			newsDao.insert(payload);
			newsItem.extra = payload;
		}
	}

	public static String getYoutubeId(JSONObject mediaObj) {

		if (mediaObj == null) return "";

		return mediaObj.optString("youtube_id");
	}

	private static boolean hasContent(NewsItem item, JSONObject jsonNews) {

		String json = jsonNews.optString("content", "");
		return !TextUtils.isEmpty(json);
	}

	public static String getExpiringMp4(JSONObject videoSource) {

		if (videoSource == null || videoSource == null) return "";

		String source = videoSource.optString("expiring_mp4", "");
		// The literal text "null", in any letter case, is treated as no source.
		if ("null".equalsIgnoreCase(source)) return "";

		if (!TextUtils.isEmpty(source) && source.startsWith("http")) {
			return source;
		}
		// values without an http prefix are decrypted and then url-decoded
		return URLDecoder.decode(AesCipher.decrypt(source));
	}

	@Override
	public NewsItem convert(JSONObject response) {
		return parseNews(response, currentTimeString());
	}

	/**
	 * Copies origin onto the item. Any item with an id and non-empty content is also written
	 * through saveToDb as a side effect of parsing.
	 */
	public NewsItem parseNews(JSONObject json, String origin) {

		NewsItem item = NewsItem.createEmpty();
		if (json == null) return item;

		item.newsId = json.optString("id");
		item.title = json.optString("title");
		item.title = TextUtils.isEmpty(item.title) ? "" : item.title.trim();
		// A blank or missing title falls back to the article's content text.
		if (TextUtils.isEmpty(item.title)) item.title = json.optString("content", "");

		item.url = json.optString("source");
		item.summary = json.optString("source_url");
		item.category = json.optString("published_at");
		item.specialTag = json.optString("video", "");
		item.commentCount = json.optInt("comments_count", 0);
		item.likeCount = json.optInt("like_count", 0);
		item.shareCount = json.optInt("shared_count", 0);
		item.hidden = json.optBoolean("liked", false);
		item.liked = json.optBoolean("favored", false);

		item.cover = json.optString("duration", "");

		item.starred = json.optBoolean("show_src_direct", false);
		item.sourceName = String.valueOf(json.optLong("seq_id", 0));

		item.extraText = json.optString("fav_id", "");
		item.sticky = json.optInt("is_hot", 0) == 1;

		item.exclusive = json.optBoolean("op_recommend");

		if (!json.isNull("category")) item.tabName = json.optString("category");
		item.visible = json.optBoolean("is_next_ad", false);

		item.images = parseImages(item.newsId, json.optJSONArray("top_images"));
		item.thumbnails = parseImages(item.newsId, json.optJSONArray("related_images"));

		item.channelId = json.optString("share_url", "");
		// Stays null when "subscribed" is absent or JSON null, so unknown can be told apart from
		// false.
		item.boolFlag = json.isNull("subscribed") ? null : json.optBoolean("subscribed");
		item.tagline = json.optString("site_url", "");

		item.extraText = json.optString("fav_id", "");

		item.origin = origin;
		JSONObject mediaObj = json.optJSONObject("media");
		if (mediaObj != null) {
			item.originUrl = mediaObj.optString("id");
			JSONObject avatarObj = mediaObj.optJSONObject("avatar");
			if (avatarObj != null) {
				item.sourceId = avatarObj.optString("origin");
			}
		}

		item.promoted = json.optBoolean("bubble_switch_on");
		item.pinned = json.optBoolean("has_commented");

		// Type 20 is set only when "bigger" is true and at least one top image survived
		// parseImages.
		if (json.optBoolean("bigger", false) && item.images.size() > 0) item.type = 20;
		item.videoSource = json.optJSONObject("video_source");
		if (item.videoSource != null) {
			try {
				// Adds the article's video_size to the video_source object itself. For a missing
				// size, optDouble yields NaN, which put rejects with a JSONException that is
				// caught here.
				item.videoSource.put("video_size", json.optDouble("video_size"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		item.setSubType(json.optString("type", ""));

		item.adType = json.optString("ad_type");
		item.city = json.optString("attitude");

		item.duration = json.optInt("sad_count");
		item.width = json.optInt("happy_count");
		item.height = json.optInt("angry_count");
		item.playCount = json.optInt("shocked_count");

		item.avatar = json.optString("rec_time");
		item.updateTime = json.optLong("timestamp");
		item.region = json.optString("cgroup");
		item.showTrending = json.optBoolean("show_trending");
		item.showQuickViewButton = json.optBoolean("show_quick_view_btn");
		item.showSummary = json.optBoolean("show_summary");
		item.loadAd = json.optBoolean("load_ad");
		item.isMp = json.optBoolean("is_mp");
		item.hasCommented = json.optBoolean("has_commented");

		// coverUp defaults to true when the key is absent.
		item.coverUp = json.optBoolean("cover_up", true);

		saveToDb(item, json);
		return item;
	}

	public NewsItem parseDetailNews(JSONObject data) {

		NewsItem item = NewsItem.createEmpty();
		if (data == null) return item;

		item.newsId = data.optString("id");
		item.tagJson = data.optString("type");
		item.title = data.optString("desc");
		item.summary = data.optString("title");

		JSONArray blocks = data.optJSONArray("block_images");
		// Here top images come from "block_images" and thumbnails from "images".
		item.images = parseImages(item.newsId, blocks);

		JSONArray images = data.optJSONArray("images");
		item.thumbnails = parseImages(item.newsId, images);
		item.channelId = data.optString("share_url");

		try {
			JSONObject detail = new JSONObject();
			detail.put("top_images", blocks);
			detail.put("related_images", images);
			detail.put("content", data.optString("detail"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
}
