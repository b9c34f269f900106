/*
 * Maps NewsItem objects to rows of the "qc_news" table and back, plugging into NewsCacheBase
 * through fillValues for writes and readRow for reads. Writes go by column name, but reads go by
 * column position, so the two mappings depend on the table's column order staying fixed. Booleans
 * are stored as 1/0, and the nullable boolFlag as -1/1/0. Special items are dropped before insert.
 * Two extra methods set or clear an offline-read flag on rows matched by g_index, which holds
 * item.order.
 */
package com.belvalin.cache.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.beans.NewsItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QcNewsDao extends NewsCacheBase {

    public QcNewsDao() {
        super("qc_news");
    }

    @Override
    protected void fillValues(ContentValues cv, NewsItem item) {
        // Column names often differ from the field stored in them (for example "time" holds
        // category). cursorToNewsItem reads the same fields back by position, so any change here
        // must be mirrored there.
        cv.put("id", item.newsId);
        cv.put("title", item.title);
        cv.put("time", item.category);
        cv.put("source", item.url);
        cv.put("origin_url", item.summary);
        cv.put("is_read", item.read ? 1 : 0);
        cv.put("category", item.recTag);
        cv.put("seq_id", item.sourceName);
        cv.put("fav_id", item.extraText);
        cv.put("type", item.getDisplayType());
        cv.put("is_offline_content", item.tagged ? 1 : 0);
        cv.put("like_count", item.likeCount);
        cv.put("video_url", item.specialTag);
        cv.put("type_str", item.tagJson);
        cv.put("share_url", item.channelId);
        cv.put("is_hot", item.sticky ? 1 : 0);
        cv.put("is_trending", item.exclusive ? 1 : 0);
        cv.put("raw_json","");
        cv.put("news_group",item.rank);
        cv.put("comment_count", item.commentCount);     //评论数
        cv.put("g_index", item.order);
        cv.put("show_origin",item.starred?1:0);
        // boolFlag is a nullable Boolean, so it goes through booleanToInteger to keep null as -1.
        // integerToBoolean turns it back into null when the row is read.
        cv.put("m_subscribed", booleanToInteger(item.boolFlag));
        cv.put("site_url",item.tagline);
        cv.put("refresh_time", item.origin);             //刷新时间
        cv.put("m_id",item.originUrl);
        cv.put("m_avatar",item.sourceId);
        cv.put("is_offline_show",item.online ? 1 : 0);
        cv.put("category_label",item.tabName);
        cv.put("refresh_id", item.publisher);
        // item.read is written to two columns. On read, position 31 is assigned after position 6,
        // so the later value wins.
        cv.put("is_readed",item.read?1:0);
        cv.put("ad_type",item.adType);
        cv.put("is_share",item.collected?1:0);
        cv.put("is_comment",item.pinned?1:0);
        cv.put("ext_params",item.reason);
        cv.put("is_hctr",item.saved?1:0);
        // A null videoSource is stored as "". The reader leaves videoSource unset when the column
        // is empty.
        cv.put("video_source",item.videoSource!=null?item.videoSource.toString():"");
        cv.put("show_trending",item.showTrending?1:0);
        cv.put("show_quick_view_btn",item.showQuickViewButton?1:0);
        cv.put("show_summary",item.showSummary?1:0);
        cv.put("load_ad",item.loadAd?1:0);
        cv.put("is_mp",item.isMp?1:0);
        cv.put("has_commented",item.hasCommented?1:0);
        cv.put("extra_json", item.extraJson !=null? item.extraJson.toString() :"");

        // hidden is read back with "> 0" rather than "== 1", so any positive value counts as true.
        cv.put("liked", item.hidden?1:0);
    }

    @Override
    protected NewsItem readRow(Cursor result) {
        return cursorToNewsItem(result);
    }

    @Override
    public void insert(NewsItem item) {
        // Special items never reach the cache.
        if (NewsItem.isSpecial(item)) {
            return;
        }
        super.insert(item);
    }

    /**
     * Issues one UPDATE per item, setting is_qc_offline_read to 0 for every row whose g_index
     * equals item.order. Rows sharing an order value are all reset. The single catch wraps the
     * whole loop, so one failure skips the remaining items. A null list is also swallowed there.
     */
    public void clearOfflineRead(List<NewsItem> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                NewsItem item = list.get(i);
                ContentValues values = new ContentValues();
                values.put("is_qc_offline_read", 0);
                writableDb.update("qc_news", values, "g_index=?", new String[]{"" + item.order});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads purely by column index, so the cursor must return the table's columns in their fixed
     * order. Image URLs from position 18 are handed to loadImages, and the display type is
     * recomputed at the end.
     */
    protected NewsItem cursorToNewsItem(Cursor c) {
        NewsItem item = NewsItem.createEmpty();
        // 第2、22、32、34、37-42列不在这里读取
        item.newsId = c.getString(0);
        item.title = c.getString(1);
        item.category = c.getString(3);
        item.url = c.getString(4);
        item.summary = c.getString(5);
        item.read = c.getInt(6) == 1;
        item.recTag = c.getString(7);
        item.sourceName = c.getString(8);
        item.extraText = c.getString(9);

        item.type = c.getInt(10);
        item.tagged = (c.getInt(11) == 1);
        item.likeCount = c.getInt(12);
        item.specialTag = c.getString(13);
        item.tagJson = c.getString(14);
        item.channelId = c.getString(15);
        item.sticky = c.getInt(16) == 1;
        item.exclusive = c.getInt(17) == 1;

        // An empty column gives an empty JSONObject. Malformed JSON leaves jUrls null, and that
        // null is still passed to loadImages.
        String urls = c.getString(18);
        JSONObject jUrls = null;
        try {
            if (!TextUtils.isEmpty(urls)) {
                jUrls = new JSONObject(urls);
            } else {
                jUrls = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        item.rank = c.getInt(19);
        item.commentCount = c.getInt(20);
        item.order = c.getInt(21);
        // -1 becomes null, 1 becomes true, and anything else becomes false.
        item.boolFlag = integerToBoolean(c.getInt(23));
        item.tagline = c.getString(24);
        item.origin = c.getString(25);
        item.originUrl = c.getString(26);
        item.sourceId = c.getString(27);
        item.online =c.getInt(28) == 1;
        item.tabName = c.getString(29);
        item.publisher = c.getString(30);
        item.read = c.getInt(31) == 1;
        item.adType = c.getString(33);
        item.collected = c.getInt(35) == 1;
        item.pinned = c.getInt(36) == 1;

        item.reason = c.getString(43);
        item.saved = c.getInt(44) == 1;
        String videoSrc = c.getString(45);
        if (!TextUtils.isEmpty(videoSrc)) {
            try {
                item.videoSource = new JSONObject(videoSrc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        item.showTrending = c.getInt(46) == 1;
        item.showQuickViewButton = c.getInt(47) == 1;
        item.showSummary = c.getInt(48) == 1;
        item.loadAd = c.getInt(49) == 1;

        item.isMp = c.getInt(50) == 1;
        item.hasCommented = c.getInt(51) == 1;
        // Empty text yields an empty object. On malformed JSON, extraJson keeps whatever
        // NewsItem.createEmpty set.
        String extra_json = c.getString(52);
        try {
            if (!TextUtils.isEmpty(extra_json)) {
                item.extraJson = new JSONObject(extra_json);
            } else {
                item.extraJson = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadImages(item, jUrls);
        //这里纠正一下
        item.type = item.getDisplayType();
        item.hidden = c.getInt(53) > 0;
        return item;
    }

    /**
     * Encodes null as -1, true as 1 and false as 0, so a null survives the round trip.
     */
    private static int booleanToInteger(Boolean value) {
        if (value == null) {
            return -1;
        }
        return value ? 1 : 0;
    }

    /**
     * Only -1 maps back to null and only 1 to true. For example, 2 yields false.
     */
    private static Boolean integerToBoolean(int value) {
        if (value == -1) {
            return null;
        }
        return value == 1;
    }

    /**
     * The counterpart of clearOfflineRead: it sets the flag to 1 for all rows whose g_index equals
     * item.order, and any exception is only printed.
     */
    public void markOfflineRead(NewsItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put("is_qc_offline_read", 1);
            writableDb.update("qc_news", values, "g_index=?", new String[]{"" + item.order});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
