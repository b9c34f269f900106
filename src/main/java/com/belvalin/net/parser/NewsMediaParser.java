/*
 * Converts a JSON array of media sources into NewsMedia objects in array order. parseMedia fills
 * each one from the top-level fields, the avatar object and the last published article. A null
 * array yields an empty list.
 */
package com.belvalin.net.parser;

import android.text.TextUtils;

import com.belvalin.beans.NewsMedia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsMediaParser implements Converter<List<NewsMedia>, JSONArray> {

    private NewsMedia parseMedia(JSONObject media) {
        NewsMedia newsMedia = new NewsMedia();
        // String fields default to "", subscribed to false, partner to false and count to 0 when
        // absent.
        newsMedia.id = media.optString("id", "");
        newsMedia.name = media.optString("name", "");
        newsMedia.title = media.optString("title", "");
        // iconTag is filled from site_url.
        newsMedia.iconTag = media.optString("site_url", "");
        newsMedia.desc = media.optString("desc", "");
        newsMedia.subscribed = media.optBoolean("subscribed", false);
        newsMedia.partner = media.optBoolean("is_partner");
        newsMedia.count = media.optInt("unread_count");
        JSONObject icon = media.optJSONObject("avatar");
        // Without an avatar object, iconUrl is not assigned here.
        if (icon != null) {
            newsMedia.iconUrl = icon.optString("origin", "");
            // A literal "null" origin, in any case, is cleared to an empty string.
            if (!TextUtils.isEmpty(newsMedia.iconUrl) && "null".equalsIgnoreCase(newsMedia.iconUrl)) {
                newsMedia.iconUrl = "";
            }
        }
        JSONObject article = media.optJSONObject("last_published_article");
        // time and articleTitle are set only when a last published article is present.
        if (article != null) {
            newsMedia.time = article.optString("published_at");
            newsMedia.articleTitle = article.optString("title");
        }
        return newsMedia;
    }

    @Override
    public List<NewsMedia> convert(JSONArray json) {
        List<NewsMedia> channels = new ArrayList<>();
        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                // Each index is passed to parseMedia, with no check on the element.
                JSONObject jsonObject = json.optJSONObject(i);
                channels.add(parseMedia(jsonObject));
            }
        }
        return channels;
    }
}
