/*
 * Stores news items in an SQLite table, "news" by default. fillValues maps each NewsItem field to
 * a column, and readNewsItem reads the fields back by fixed column position. Writes go through
 * isFiltered first. Removals also clear extraCache rows and, through the base class, image,
 * related and detail rows. Reading a row can parse its raw_json, save it to news_detail, and use
 * it to fill a missing title, video source and images. Category queries, offline-label queries and
 * trimming to RefreshParamsConfig's max cache size are built on queryList and removeItem.
 */
package com.belvalin.cache.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belvalin.analytics.table.RenderKeyTable;
import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.RefreshParamsConfig;
import com.belvalin.utils.DebugLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCache extends NewsCacheBase {

    /**
     * Holds rows keyed by nid; removeItem deletes the matching ones so they do not outlive the
     * news row.
     */
    private RenderKeyTable extraCache = new RenderKeyTable();
    /**
     * Receives the raw_json payloads parsed in readNewsItem, keyed by news id.
     */
    private NewsDetailCache newsDetailCache = new NewsDetailCache();

    public NewsCache() {
        this("news");
    }

    public NewsCache(String tableName) {
        super(tableName);
        // Subclasses may change this after calling super(); with REPLACE, an insert that conflicts
        // with a stored row overwrites it.
        setOnConflictStrategy(SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    protected NewsItem readRow(Cursor cursor) {
        return readNewsItem(cursor);
    }

    @Override
    public void insert(NewsItem item) {
        // Items that isFiltered flags are dropped silently, both here and in saveWithImages;
        // subclasses change the rule by overriding isFiltered.
        if (isFiltered(item)) {
            return;
        }
        super.insert(item);
    }

    @Override
    public void saveWithImages(NewsItem item) {
        if (isFiltered(item)) {
            return;
        }
        // The base saveWithImages calls insert, which dispatches back to this class's insert, so
        // the same filter is checked again with the same result.
        super.saveWithImages(item);
    }

    protected boolean isFiltered(NewsItem item) {
        return NewsItem.isSpecial(item);
    }

    @Override
    public void removeItem(NewsItem news) {
        // The base removal runs first and deletes the row by id and recTag; the extraCache rows
        // are then removed by id alone, whatever their category.
        super.removeItem(news);
        extraCache.delete("nid=?", new String[] {news.newsId});
    }

    @Override
    protected void fillValues(ContentValues values, NewsItem item) {
        // Each field goes to the column named here, whatever the column's name. readNewsItem reads
        // the same fields back by column position, so any change here needs the matching change
        // there. The queries below rely on recTag landing in category, rank in news_group, order
        // in g_index and from in offline_label.
        values.put("id", item.newsId);
        values.put("title", item.title);
        values.put("time", item.category);
        values.put("source", item.url);
        values.put("origin_url", item.summary);
        // is_read and is_readed both take item.read; readNewsItem sets item.read from column 6 and
        // then from column 31, so the later value wins.
        values.put("is_read", item.read ? 1 : 0);

        values.put("category", item.recTag);
        values.put("seq_id", item.sourceName);
        values.put("fav_id", item.extraText);
        values.put("type", item.getDisplayType());
        values.put("is_offline_content", item.tagged ? 1 : 0);
        values.put("like_count", item.likeCount);

        values.put("video_url", item.specialTag);
        values.put("type_str", item.tagJson);
        values.put("share_url", item.channelId);
        values.put("is_hot", item.sticky ? 1 : 0);
        values.put("is_trending", item.exclusive ? 1 : 0);
        // raw_json is always written empty, so rows written by this method carry no payload for
        // readNewsItem to parse.
        values.put("raw_json", "");
        values.put("news_group", item.rank);

        values.put("comment_count", item.commentCount);
        values.put("g_index", item.order);
        values.put("show_origin", item.starred ? 1 : 0);
        // boolFlag is a nullable Boolean, stored as -1, 0 or 1 through booleanToInt so that null
        // survives the round trip.
        values.put("m_subscribed", booleanToInt(item.boolFlag));
        values.put("site_url", item.tagline);
        values.put("refresh_time", item.origin);

        values.put("m_id", item.originUrl);
        values.put("m_avatar", item.sourceId);
        values.put("is_offline_show", item.online ? 1 : 0);
        values.put("category_label", item.tabName);
        values.put("refresh_id", item.publisher);
        values.put("is_readed", item.read ? 1 : 0);

        values.put("ad_type", item.adType);
        values.put("offline_label", item.from);
        values.put("is_share", item.collected ? 1 : 0);
        values.put("is_comment", item.pinned ? 1 : 0);
        values.put("attitude", item.city);
        values.put("happy_count", item.width);

        values.put("angry_count", item.height);
        values.put("sad_count", item.duration);
        values.put("shocked_count", item.playCount);
        values.put("video_duration", item.cover);
        values.put("is_next_ad", item.visible ? 1 : 0);
        values.put("ext_params", item.reason);
        values.put("load_ts", item.publishTime);
        values.put("cgroup", item.region);
        values.put("b_ad", item.seen ? 1 : 0);

        // Null JSON objects are stored as empty strings, which readNewsItem turns back into a
        // fallback or an empty object.
        values.put("video_source", item.videoSource != null ? item.videoSource.toString() : "");
        values.put("show_trending", item.showTrending ? 1 : 0);
        values.put("show_quick_view_btn", item.showQuickViewButton ? 1 : 0);
        values.put("show_summary", item.showSummary ? 1 : 0);
        values.put("load_ad", item.loadAd ? 1 : 0);
        values.put("is_mp", item.isMp ? 1 : 0);

        values.put("has_commented", item.hasCommented ? 1 : 0);
        values.put("extra_json", item.extraJson != null ? item.extraJson.toString() : "");
        values.put("shared_count", item.shareCount);
        // hidden is stored in the liked column and is read back as true for any value above 0.
        values.put("liked", item.hidden ? 1 : 0);
        values.put("show_beauty_mask", item.showBeautyMask ? 1 : 0);
    }

    /**
     * Does nothing for an empty category, or when the category holds fewer rows than the max cache
     * size. Otherwise it removes the rows that computeTrimRange selects from the full list, taken
     * in getCategoryItems order (news_group desc, g_index).
     */
    public void trimCategory(String category, boolean isRefresh) {
        if (TextUtils.isEmpty(category)) {
            return;
        }

        // do we have too many cached items? remove old ones
        List<NewsItem> cache = getCategoryItems(category, null);
        int size = cache.size();
        DebugLog.logError("", "### cache size : " + size);

        if (size < RefreshParamsConfig.getInstance().getMaxLoadCacheSize()) {
            return;
        }

        int[] range = computeTrimRange(isRefresh, size);
        // subList is a view of the fetched list; removeItems only iterates over it while deleting
        // database rows.
        cache = cache.subList(range[0], range[1]);
        removeItems(category, cache);
    }

    /**
     * Returns a half-open [from, to) range into a list of size items. With max 50 and size 80, a
     * refresh gives {0, 30}, dropping the 30 items at the front; otherwise it gives {50, 80},
     * dropping the 30 at the end. At size exactly 50 the range is empty ({0, 0} or {50, 50}), so
     * nothing is removed; below 50 it is {0, 0}.
     */
    public int[] computeTrimRange(boolean isRefresh, int size) {
        int maxLoadCache = RefreshParamsConfig.getInstance().getMaxLoadCacheSize();
        if (size < maxLoadCache) {
            return new int[] {0, 0};
        } else {
            if (isRefresh) {
                return new int[] {0, size - maxLoadCache};
            } else {
                return new int[] {maxLoadCache, size};
            }
        }

    }

    /**
     * Each item goes through the overridable removeItem, so extraCache, image, related and detail
     * rows are cleared too; each delete matches the item's own recTag.
     */
    private void removeItems(String category, List<NewsItem> cache) {
        for (NewsItem item : cache) {
            removeItem(item);
        }
    }

    /**
     * Returns up to count rows whose offline_label equals the given category, is non-empty and is
     * not yet shown, lowest news_group first. With count 20 the limit is "0,20", which means
     * offset 0 and 20 rows. An empty category matches nothing because of the length check.
     */
    public List<NewsItem> getOfflineItems(String category, int count) {
        return queryList("offline_label=? and length(offline_label) > 0 and is_offline_show=0", new String[] {category},
                "news_group, g_index,rowid desc", "0," + count);
    }

    /**
     * Rows of the category that either have no offline label or have one already marked shown
     * (is_offline_show=1), highest news_group first. In SQL, length(NULL) is NULL, so a row whose
     * offline_label is NULL fails the first clause. A null limit returns all rows, as trimCategory
     * needs.
     */
    public List<NewsItem> getCategoryItems(String category, String limit) {

        return queryList("(category=? and length(offline_label)=0) or "
                        + "(category=? and is_offline_show=?)", new String[] {category, category, "1"},
                "news_group desc, g_index", limit);
    }

    /**
     * Caps the category read at the configured max cache size, the same bound that trimCategory
     * keeps.
     */
    public List<NewsItem> getCategory(String category) {
        return getCategoryItems(category, "0," + RefreshParamsConfig.getInstance().getMaxLoadCacheSize());
    }

    /**
     * Returns up to 10 unread rows whose category column is "rec", in no set order because no sort
     * is given.
     */
    public List<NewsItem> getUnreadRecommended() {
        return queryList("category=? and is_readed=?", new String[] {"rec", "0"}, null,
                String.valueOf(10));
    }

    /**
     * Builds an item by fixed column position, so the table's column order must stay as these
     * indices expect. Along the way it saves any raw_json payload to news_detail, fills images
     * from the image tables or from that payload, and settles the display type last. Parse errors
     * in the JSON columns are printed and skipped, and the affected field keeps its earlier value.
     */
    protected NewsItem readNewsItem(Cursor cursor) {
        NewsItem item = NewsItem.createEmpty();
        item.newsId = cursor.getString(0);
        item.title = cursor.getString(1);
        item.category = cursor.getString(3);

        item.url = cursor.getString(4);
        item.summary = cursor.getString(5);
        item.read = cursor.getInt(6) == 1;
        item.recTag = cursor.getString(7);
        item.sourceName = cursor.getString(8);

        item.extraText = cursor.getString(9);
        item.type = cursor.getInt(10);
        item.tagged = cursor.getInt(11) == 1;
        item.likeCount = cursor.getInt(12);

        item.specialTag = cursor.getString(13);
        item.tagJson = cursor.getString(14);
        item.channelId = cursor.getString(15); // share_url
        item.sticky = cursor.getInt(16) == 1;
        item.exclusive = cursor.getInt(17) == 1;
        String jsonText = cursor.getString(18); // raw json

        // cache detail to news_detail
        JSONObject jsonObject = null;
        JsonPayload detail = null;

        try {
            // An empty or null raw_json leaves jsonObject and detail null, so no detail is saved,
            // the title is not replaced and loadImages gets no payload; a parse failure ends the
            // same way.
            if (!TextUtils.isEmpty(jsonText)) {
                jsonObject = new JSONObject(jsonText);
            }

            if (jsonObject != null) {
                detail = new JsonPayload(item.newsId, jsonObject);
                newsDetailCache.saveDetail(detail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only an empty title is replaced, using the detail's content.
        if (TextUtils.isEmpty(item.title) && detail != null) {
            item.title = detail.getContent();
        }

        item.rank = cursor.getInt(19);
        item.commentCount = cursor.getInt(20);
        item.order = cursor.getInt(21);
        item.starred = cursor.getInt(22) == 1;
        item.boolFlag = intToBoolean(cursor.getInt(23));
        item.tagline = cursor.getString(24);
        item.origin = cursor.getString(25);
        item.originUrl = cursor.getString(26);
        item.sourceId = cursor.getString(27);

        item.online = cursor.getInt(28) == 1;
        item.tabName = cursor.getString(29);
        item.publisher = cursor.getString(30);
        // Overwrites the value read from column 6 above.
        item.read = cursor.getInt(31) == 1;
        item.adType = cursor.getString(32);
        // link always mirrors adType.
        item.link = item.adType;
        item.from = cursor.getString(33);
        item.collected = cursor.getInt(34) == 1;
        item.pinned = cursor.getInt(35) == 1;

        item.city = cursor.getString(36);
        item.width = cursor.getInt(37);
        item.height = cursor.getInt(38);
        item.duration = cursor.getInt(39);
        item.playCount = cursor.getInt(40);

        item.cover = cursor.getString(41);
        item.visible = cursor.getInt(42) == 1;
        item.reason = cursor.getString(43);
        item.publishTime = cursor.getLong(44);
        item.region = cursor.getString(45);
        item.seen = cursor.getInt(46) == 1;

        // A stored video_source string wins. When it is empty, the payload's "video_source" object
        // is used, which org.json's optJSONObject returns as null if absent; with no payload, an
        // empty object is used. Invalid stored JSON leaves videoSource as createEmpty set it.
        String videoSourceText = cursor.getString(47);
        try {

            if (!TextUtils.isEmpty(videoSourceText)) {
                item.videoSource = new JSONObject(videoSourceText);
            } else {
                item.videoSource = jsonObject != null ? jsonObject.optJSONObject("video_source") : new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        item.showTrending = cursor.getInt(48) == 1;
        item.showQuickViewButton = cursor.getInt(49) == 1;
        item.showSummary = cursor.getInt(50) == 1;
        item.loadAd = cursor.getInt(51) == 1;
        item.isMp = cursor.getInt(52) == 1;
        item.hasCommented = cursor.getInt(53) == 1;

        String extraJson = cursor.getString(54);
        try {

            // An empty extra_json becomes an empty object, so the field is non-null unless parsing
            // fails.
            if (!TextUtils.isEmpty(extraJson)) {
                item.extraJson = new JSONObject(extraJson);
            } else {
                item.extraJson = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        item.shareCount = cursor.getInt(55);

        // Runs after the JSON columns so that the parsed payload can supply images the image
        // tables lack.
        loadImages(item, jsonObject);

        if ("youtube_video".equals(item.tagJson)) {
            item.type = item.getVideoType();
        }

        // The type is assigned in this order, and the value from resolveStyle is the one the item
        // keeps.
        item.type = item.getDisplayType();
        item.type = item.resolveStyle();
        item.hidden = cursor.getInt(56) > 0;
        item.showBeautyMask = cursor.getInt(57) == 1;
        return item;
    }

    /**
     * Tri-state mapping: null gives -1, true gives 1 and false gives 0.
     */
    public static int booleanToInt(Boolean bool) {
        return bool == null ? -1 : (bool ? 1 : 0);
    }

    /**
     * The inverse of booleanToInt: -1 gives null, 1 gives true, and any other value, such as 0 or
     * 2, gives false.
     */
    public static Boolean intToBoolean(int intValue) {
        return intValue == -1 ? null : (intValue == 1);
    }

    /**
     * Marks the offline items downloaded for a channel as shown (or not), which moves them from
     * getOfflineItems to getCategoryItems.
     */
    public void setState(String channel, boolean shown) {
        ContentValues values = new ContentValues();
        values.put("is_offline_show", shown ? 1 : 0);
        // Updates every row with that offline_label, whichever category it belongs to.
        writableDb.update(tableName, values, "offline_label=?", new String[] {channel});
    }

    /**
     * A null list is a no-op; each item goes through removeItem.
     */
    public void deleteItems(List<NewsItem> items) {
        if (items == null) {
            return;
        }
        for (NewsItem item : items) {
            removeItem(item);
        }
    }

    /**
     * Updates only is_readed, matching by id across all categories, so is_read keeps its old
     * value.
     */
    public void markRead(NewsItem item) {
        ContentValues values = new ContentValues();
        values.put("is_readed", item.read);
        writableDb.update(tableName, values, "id=?", new String[] {item.newsId});
    }

}
