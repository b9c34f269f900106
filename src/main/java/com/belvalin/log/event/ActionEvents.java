/*
 * Builds the Event payloads for user actions such as clicks, dismissals, shares, ads and
 * refreshes, plus the category and tag helpers that ImpressionDispatcher also uses. Each builder
 * creates an Event of the matching type and fills its JSON data with putString and putData. The
 * click builders also read flags and lists from the item's extras Bundle and finish with
 * addCommonFields, which derives source, category and tags. Some builders return null instead of
 * an event when given unusable input, so callers must check.
 */
package com.belvalin.log.event;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belvalin.SdkCore;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.res.R;
import com.belvalin.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * User action event
 */
public class ActionEvents {

    public static Event clickBeginEvent(NewsItem newsItem, int position) {
        Event clickBegin = new Event("click_begin");
        // addCommonFields reads extras, so an item without a Bundle gets an empty one here; this
        // changes the caller's item.
        if (newsItem.extras == null) {
            newsItem.extras = new Bundle();
        }

        // The session id is copied into the payload as well as kept on the Event.
        clickBegin.putString("session_id", clickBegin.sessionId);
        clickBegin.putString("refresh_id", newsItem.publisher);
        clickBegin.putString("id", newsItem.newsId);
        clickBegin.putData("list_pos", position);
        clickBegin.putString("cgroup", newsItem.region);
        clickBegin.putData("is_like", newsItem.hidden);
        clickBegin.putString("asid", newsItem.sourceName);
        clickBegin.putString("article_type", newsItem.tagJson);
        addCommonFields(clickBegin, newsItem);
        return clickBegin;
    }

    public static Event clickEvent(NewsItem newsItem, NewsReadRecord statistic, long timestampMillis) {
        Event clickEvent = new Event("click");
        clickEvent.putString("id", newsItem.newsId);

        if (newsItem.extras == null) {
            newsItem.extras = new Bundle();
        }
        clickEvent.putString("session_id", clickEvent.sessionId);
        clickEvent.putString("refresh_id", newsItem.publisher);
        clickEvent.putString("ext_params", newsItem.reason);
        // list_pos is taken from the read record's readCount, not from a list position.
        clickEvent.putData("list_pos", statistic.readCount);
        // Duration is clamped to 0..7200, so -3 becomes 0 and 9000 becomes 7200. A NaN progress
        // stays NaN, and JSONObject rejects it, so putData logs the error and leaves duration out.
        float reportDuration = Math.min(statistic.progress, 7200.0F);
        clickEvent.putData("duration", reportDuration < 0 ? 0 : reportDuration);
        // A NaN speed is overwritten on the record itself with 1, giving percent 100; a speed of
        // 0.35 gives 35.
        if (Float.isNaN(statistic.speed)) statistic.speed = 1;
        clickEvent.putData("percent", statistic.speed * 100);
        clickEvent.putData("is_favorite", newsItem.liked);
        clickEvent.putData("is_like", newsItem.hidden);
        // True when the extras flag is set, otherwise the item's pinned value.
        clickEvent.putData("is_comment", newsItem.extras.getBoolean("is_comment", false) ? true :
                newsItem
                        .pinned);
        clickEvent.putData("is_report", newsItem.extras.getBoolean("is_report", false));
        clickEvent.putData("click_ad", newsItem.extras.getBoolean("click_ad", false));
        clickEvent.putData("preload", newsItem.hasPublishTime() ? 1 : 0);
        clickEvent.putData("c_count", newsItem.commentCount);
        ArrayList<String> relatedArticleIds = newsItem.extras.getStringArrayList("related_article_id");
        // Always sent, as an empty array when the extras hold no ids.
        JSONArray array = new JSONArray();
        if (ListUtils.isNotEmpty(relatedArticleIds)) {
            for (String id : relatedArticleIds) {
                array.put(id);
            }
        }
        clickEvent.putData("related_article_id", array);
        // Bundle.getInt returns 0 when the key is missing.
        clickEvent.putData("related_count", newsItem.extras.getInt("related_news_count"));
        clickEvent.putData("ts_ms", timestampMillis);
        String pushSdk = newsItem.extras.getString("push_sdk");
        if (!TextUtils.isEmpty(pushSdk)) {
            clickEvent.putString("push_sdk", pushSdk);
        }
        clickEvent.putString("cgroup", newsItem.region);
        clickEvent.putString("asid", newsItem.sourceName);
        clickEvent.putString("article_type", newsItem.tagJson);
        addCommonFields(clickEvent, newsItem);
        clickEvent.putData("words", TextUtils.isEmpty(newsItem.getSourceName()) ? 0 : newsItem
                .getSourceName().length());
        // Thumbnails take precedence over images; with neither, img_count is 0.
        List<ImageItem> images;
        if (ListUtils.isNotEmpty(newsItem.thumbnails)) {
            images = newsItem.thumbnails;
        } else if (ListUtils.isNotEmpty(newsItem.images)) {
            images = newsItem.images;
        } else {
            clickEvent.putData("img_count", 0);
            return clickEvent;
        }
        clickEvent.putData("img_count", images.size());
        return clickEvent;
    }

    /**
     * Returns null for an empty id or a missing reason array.
     */
    public static Event notInterestingEvent(String id, SparseArray<String> array) {
        if (TextUtils.isEmpty(id)) return null;
        if (array == null) {
            return null;
        }
        Event event = new Event("not_interesting");
        event.putString("type", "not_interesting");
        event.putString("news_id", id);
        event.putData("reason", localizedReasons(array));
        return event;
    }

    public static Event mediaRequestEvent(String newsId, String id) {
        // media_request, app_ad and app_ad_click use host type 2; the other builders here use the
        // default 1.
        Event event = new Event("media_request", 2);
        event.putString("type", "media_request");
        event.putString("article_id", newsId);
        event.putString("gaid", id);
        return event;
    }

    public static Event shareEvent(String newsId, String area, String platform) {
        Event event = new Event("share");
        event.putString("type", "share");
        event.putString("share_area", area);
        event.putString("news_id", newsId);
        event.putString("platform", platform);
        return event;
    }

    public static Event appAdEvent(String sdk, String title, String picUrl, String landingUrl) {
        Event event = new Event("app_ad", 2);
        event.putString("type", "app_ad");
        event.putString("ad_sdk", sdk);
        event.putString("ad_title", title);
        event.putString("ad_pic_url", picUrl);
        event.putString("ad_Landing_url", landingUrl);
        return event;
    }

    /**
     * Returns null when time is zero or negative. Duration is capped at 30000, so 45000 reports
     * 30000, and tag is 1 for automatic refreshes.
     */
    public static Event refreshEvent(String type, boolean auto, int time) {
        if (time <= 0) return null;
        Event event = new Event("refresh");
        event.putString("type", "refresh");
        event.putString("cate", type);
        event.putData("duration", Math.min(time, 30000));
        event.putData("tag", auto ? 1 : 0);
        return event;
    }

    /**
     * Joins the tags that apply with '|' in a fixed order: trending, hot, video_main, then the
     * user group. An item that is exclusive and from the video tab gives 'trending|video_main'; an
     * item with none of them gives an empty string.
     */
    public static String buildTags(NewsItem newsItem) {
        String tags = "";
        if (newsItem.exclusive) {
            tags = "trending";
        }
        if (newsItem.sticky) {
            if (!TextUtils.isEmpty(tags)) {
                tags = tags + "|";
            }
            tags = tags + "hot";
        }
        if (newsItem.isFromTabVideo()) {
            if (!TextUtils.isEmpty(tags)) {
                tags = tags + "|";
            }
            tags += "video_main";
        }

        if (newsItem.hasUserGroup()) {
            if (!TextUtils.isEmpty(tags)) {
                tags = tags + "|";
            }
            tags += newsItem.getUserGroup();
        }
        return tags;
    }

    /**
     * Keys 0 and 1 replace the stored text with a localized string, key 2 prefixes it with a
     * localized label, and any other key keeps the stored text. The order follows SparseArray's
     * ascending keys.
     */
    private static JSONArray localizedReasons(SparseArray<String> array) {
        JSONArray ja = new JSONArray();
        final int size = array.size();
        for (int idx = 0; idx < size; idx++) {
            int type = array.keyAt(idx);
            String subReason = array.get(type);
            switch (type) {
                case 0:
                    subReason = SdkCore.getAppContext().getString(R.string
                            .news_repeat);
                    break;
                case 1:
                    subReason = SdkCore.getAppContext().getString(R.string
                            .bad_news);
                    break;
                case 2:
                    subReason = SdkCore.getAppContext().getString(R.string
                            .news_source) + subReason;
                    break;

            }
            ja.put(subReason);
        }

        return ja;
    }

    /**
     * Source comes from extras with 'main' as the default and becomes 'mini_video' for mini
     * videos; the tag is written only when non-empty. item.extras must be non-null, which both
     * click builders ensure first.
     */
    private static void addCommonFields(Event event, NewsItem item) {
        String source = item.extras.getString("news_source", "main");
        if (item.isFromMiniVideo()) source = "mini_video";
        event.putString("category", resolveCategory(item, source));
        event.putString("source", source);
        String tag = ActionEvents.buildTags(item);
        if (!TextUtils.isEmpty(tag)) {
            event.putString("tag", tag);
        }
    }

    /**
     * Returns the lower-cased recTag only for a plain recommended item: not an ad, gallery or
     * tagged item, not recTag 'notify', and not from the listed sources or any source containing
     * 'push'. Otherwise it returns an empty string. Example: recTag 'Sports' with source 'main'
     * gives 'sports', but with source 'push_daily' gives ''. newsSource must be non-null once the
     * item checks pass.
     */
    public static String resolveCategory(NewsItem newsItem, String newsSource) {
        String category = "";
        if (!TextUtils.isEmpty(newsItem.recTag) && !newsItem.isAd() && !newsItem.isGallery() &&
                !newsItem.tagged && !"notify".equals(newsItem.recTag) &&
                !"hot_news_24".equals(newsSource) &&
                !("related").equals(newsSource) &&
                !("deep_link").equals(newsSource) && !(newsSource.contains
                ("push")) && !newsSource.equals("topic")
                && !"favorite".equals(newsSource)) {
            return newsItem.recTag.toLowerCase();
        }
        return category;
    }


    public static Event appAdClickEvent(String sdk, String landingUrl){
        Event event = new Event("app_ad_click", 2);
        event.putString("type", "app_ad_click");
        event.putString("ad_sdk", sdk);
        event.putString("ad_Landing_url", landingUrl);
        return event;
    }

    /**
     * Same rules as refreshEvent, under the news_to_ui type.
     */
    public static Event newsToUiEvent(String type, boolean auto, int time){
        if(time <= 0){
            return null;
        }
        Event event = new Event("news_to_ui");
        event.putString("type", "news_to_ui");
        event.putString("cate", type);
        event.putData("duration", Math.min(time, 30000));
        event.putData("tag", auto ? 1 : 0);
        return event;
    }

}
