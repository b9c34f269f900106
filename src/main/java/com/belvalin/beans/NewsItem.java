/*
 * Models one feed entry with its text, media, counters and many display flags, and decides which
 * integer layout type it gets. Types come from setSubType or setTypeByName through resolveType and
 * resolveDefaultType, which look at tagJson, specialTag, the video source and image sizes.
 * refreshType, getDisplayType and resolveStyle later rewrite type in place, so the value depends
 * on call order. The extras Bundle and the extra payload hold side data under string keys. Parcel
 * support writes fields in a fixed order that the Parcel constructor reads back one for one, and
 * items sort by rank then order and are matched by newsId.
 */
package com.belvalin.beans;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvalin.config.AppStyleConfig;
import com.belvalin.config.ImageCountConfig;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.ListUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Cloneable so copy() can use Object.clone, which copies field by field: the images,
 * thumbnails, extras and JSON objects stay shared with the source.
 */
public class NewsItem implements Parcelable, Cloneable, Comparable {
    public String newsId = "";
    public String title = "";
    public String category = "";
    public String url = "";
    public String summary = "";
    public boolean read = false;
    public boolean liked = false;
    public boolean hidden = false;
    public boolean pinned = false;
    public boolean collected = false;
    public boolean starred = false;
    public String recTag = "";
    public String specialTag = "";
    public boolean sticky = false;
    public boolean exclusive = false;
    public List<ImageItem> images = new LinkedList();
    public boolean tagged;
    public String tagline = "";
    public NativeAdItem detail;
    public AppInfo appInfo;
    public int likeCount;
    public int commentCount;
    public int shareCount;
    public List<ImageItem> thumbnails = new LinkedList();
    public String sourceName = "";
    public String extraText = "";
    /**
     * Layout type; starts at 1 and is rewritten by setSubType, refreshType, getDisplayType and
     * resolveStyle, so read it after the step that should set it.
     */
    public int type = 1;
    public boolean visible = false;
    public boolean expired = false;
    public String city;
    public long order;
    public int rank = 0;
    public int height;
    public String from = "";
    public String tagJson;
    public String cover;
    /**
     * Three-state flag (null, true or false), carried through a parcel as -1, 1 or 0 by getFlagInt
     * and intToBoolean.
     */
    public Boolean boolFlag = false;
    public String publisher = "";
    public boolean shown;
    /**
     * Side data read through fixed keys: from_tab_video, user_group, news_source and
     * from_mini_video.
     */
    public Bundle extras = new Bundle();
    public long publishTime;
    public String originUrl = "";
    public int duration;
    public int playCount;
    public String channelId = "";
    public int width;
    public String origin = "";
    public String shareUrl = "";
    public boolean online;
    public boolean loopable = true;
    public boolean canLike = true;
    public boolean seen = false;
    public boolean showTrending;
    public String link = "";
    public String reason = "";
    public boolean canShare;
    public boolean commentEnabled;
    public long updateTime;
    public boolean tagged2;
    /**
     * Stays -1 until getVideoType runs; that method sets it only on the paths that return 39.
     */
    public int videoState = -1;
    /**
     * Private, so it is read through isAutoPlay and written through setAutoPlay and the parcel.
     */
    private boolean autoPlay = true;
    public boolean canComment = true;
    public String author;
    public String sourceId;
    public String region;
    public String avatar;
    public String tabName = "";
    public String mark = "";
    public String videoFormat = "mp4";
    public JSONObject videoSource;
    public JSONObject extraJson;

    /**
     * A placeholder item of type 23 with no ad detail; isSpecialType counts type 23, so such items
     * take that branch.
     */
    public static NewsItem createLoading() {
        NewsItem item = createEmpty();
        item.type = 23;
        item.detail = null;
        return item;
    }

    /**
     * Null-safe, unlike isSpecialType; true for types 9, 33, 6, 15, 22, 39, 40 and 38.
     */
    public static boolean isVideoLike(NewsItem item) {
        return (( item != null) && (item.isFunny() || item.type == 6 || item.isLiveVideo() || item.isYoutube()
                || item.isImageType()));
    }

    public static boolean isSpecial(NewsItem item) {
        return isSpecialType(item, false);
    }

    /**
     * Type 17 counts only when exclusive is false, because && binds tighter than ||; every other
     * listed type counts either way. item must not be null.
     */
    public static boolean isSpecialType(NewsItem item, boolean exclusive) {
        return item.type == 7 || item.type == 24 || item.type == 26 || item.type == 25 || item.type == 27 || item.type == 8 || item.type == 4 || item.type == 17 && (!exclusive) || item.type == 23;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added, removed or moved
     * there must change here too, or every later field gets the wrong data.
     */
    protected NewsItem(Parcel in) {
        this.newsId = in.readString();
        this.title = in.readString();
        this.category = in.readString();
        this.recTag = in.readString();
        this.url = in.readString();
        this.summary = in.readString();
        this.read = (in.readInt() == 1);
        this.liked = (in.readInt() == 1);
        this.hidden = (in.readInt() == 1);
        this.starred = (in.readInt() == 1);
        this.likeCount = in.readInt();
        this.commentCount = in.readInt();
        this.shareCount = in.readInt();
        this.sourceName = in.readString();
        // Appends into the empty lists built by the field initializers.
        in.readList(this.images, ImageItem.class.getClassLoader());
        in.readList(this.thumbnails, ImageItem.class.getClassLoader());
        this.specialTag = in.readString();
        this.tagJson = in.readString();
        this.type = in.readInt();
        this.sticky = (in.readInt() == 1);
        this.exclusive = (in.readInt() == 1);
        // Skips the empty placeholder string that writeToParcel writes in this slot.
        in.readString();
        this.rank = in.readInt();
        this.order = in.readLong();
        // -1 restores null, so the three-state flag survives the round trip.
        this.boolFlag = intToBoolean(in.readInt());
        this.tagline = in.readString();
        this.origin = in.readString();
        this.channelId = in.readString();
        this.tagged = (in.readInt() == 1);
        this.originUrl = in.readString();
        this.sourceId = in.readString();
        this.online = (in.readInt() == 1);
        this.tabName = in.readString();
        this.publisher = in.readString();
        this.reason = in.readString();
        this.shareUrl = in.readString();
        this.from = in.readString();
        this.pinned = (in.readInt() == 1);
        this.collected = (in.readInt() == 1);
        this.shown = (in.readInt() == 1);
        this.commentEnabled = (in.readInt() == 1);
        this.city = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.duration = in.readInt();
        this.playCount = in.readInt();
        this.cover = in.readString();
        this.extras = in.readBundle(getClass().getClassLoader());
        this.publishTime = in.readLong();
        this.saved = (in.readInt() == 1);
        this.author = in.readString();
        this.avatar = in.readString();
        this.updateTime = in.readLong();
        this.tagged2 = (in.readInt() == 1);
        this.region = in.readString();
        this.hot = (in.readInt() == 1);
        this.autoPlay = (in.readInt() == 1);
        this.loopable = (in.readInt() == 1);
        this.canShare = (in.readInt() == 1);
        this.canComment = (in.readInt() == 1);
        this.canLike = (in.readInt() == 1);
        try {
            // writeToParcel writes {} for a null object, so a written item comes back with an
            // empty object instead of null; on a parse error the field stays null.
            this.videoSource = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.showTrending = (in.readInt() == 1);
        this.showQuickViewButton = (in.readInt() == 1);
        this.showSummary = (in.readInt() == 1);
        this.loadAd = (in.readInt() == 1);
        this.isMp = (in.readInt() == 1);
        this.hasCommented = (in.readInt() == 1);
        try {
            this.extraJson = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.enabled = (in.readInt() == 1);
        this.adType = in.readString();
        this.promoted = (in.readInt() == 1);
        this.coverUp = (in.readInt() == 1);
        this.showBeautyMask = (in.readInt() == 1);
    }

    /**
     * Package-private; outside callers use createEmpty or createLoading.
     */
    NewsItem() {

    }


    private Boolean intToBoolean(int boolFlag) {
        return boolFlag == -1 ? null : boolFlag == 1;
    }

    private int getFlagInt() {
        if (this.boolFlag == null) {
            return -1;
        } else {
            return this.boolFlag ? 1 : 0;
        }
    }

    public static NewsItem createEmpty() {
        return new NewsItem();
    }

    /**
     * Lets Android rebuild items from a parcel through the protected constructor.
     */
    public static final Creator<NewsItem> CREATOR = new Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    /**
     * Object.clone copies field by field, so lists, the Bundle and JSON objects are shared with
     * the copy; the catch returns this same instance rather than a copy.
     */
    public NewsItem copy() {
        try {
            return (NewsItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
    }

    public void markShown() {
        this.shown = true;
    }

    /**
     * Reads the content of the extra payload, not the sourceName field; empty when extra is null.
     */
    public String getSourceName() {
        return this.extra != null ? this.extra.getContent() : "";
    }

    /**
     * True when there is no extra payload or when the payload reports itself empty.
     */
    public boolean isShowable() {
        if (this.extra != null) {
            return this.extra.isEmpty();
        } else {
            return true;
        }
    }

    /**
     * With extra null this returns a fresh empty object that is not stored, so writes to it are
     * not kept.
     */
    public JSONObject getExtraJson() {
        if (this.extra != null) {
            return this.extra.getJson();
        } else {
            return new JSONObject();
        }
    }

    public boolean saved;


    public boolean hot;

    public boolean isMp;


    /**
     * True when the ad detail, its placement, or the placement's style is missing.
     */
    public boolean isMissingSource() {
        return this.detail == null || this.detail.media == null || this.detail.media.style == 0;
    }


    public boolean isPhotoType() {
        return type == 26 || type == 27;
    }


    /**
     * Empty when videoSource is null; optString also gives an empty string when the key is
     * missing.
     */
    public String getSource() {
        if (videoSource != null) {
            return videoSource.optString("source");
        }
        return "";
    }


    /**
     * Copies city, size, play and like data, several flags and commentCount from other, and
     * returns true only when commentCount changed: 3 here and 5 in other gives true, 5 and 5 gives
     * false. Title, type and the other fields are left alone.
     */
    public boolean updateFrom(NewsItem other) {
        this.city = other.city;
        this.width = other.width;
        this.duration = other.duration;
        this.playCount = other.playCount;
        this.height = other.height;
        this.hidden = other.hidden;
        this.liked = other.liked;

        this.likeCount = other.likeCount;
        this.pinned = other.pinned;
        this.boolFlag = other.boolFlag;
        this.starred = other.starred;

        boolean changed = false;
        if (this.commentCount != other.commentCount) {
            changed = true;
        }
        this.commentCount = other.commentCount;
        return changed;
    }


    /**
     * Optional payload; putExtra and setExtraTag do nothing while it is null, and nothing here
     * creates it.
     */
    public JsonPayload extra;

    public void putExtra(String type, Object obj) {
        if (extra != null) {
            extra.put(type, obj);
        }
    }

    public void putStringExtra(String key, String value) {
        extras.putString(key, value);
    }

    public void putBooleanExtra(String key, boolean value) {
        extras.putBoolean(key, value);
    }


    public void setAutoPlay(boolean b) {
        this.autoPlay = b;
    }


    /**
     * For items whose recTag is exactly rec, moves type 15 to 22, 39 to 40 and 9 to 33; items
     * already at 22, 40 or 33 keep their type, so a second call changes nothing.
     */
    public void refreshType() {
        if (isLiveVideo() && isRecommended()) {
            type = 22;
        }
        if (isYoutube() && isRecommended()) {
            type = 40;
        }
        if (this.type == 9 && isRecommended()) {
            this.type = 33;
        }
    }


    public boolean isFromTabVideo() {
        return this.extras.getBoolean("from_tab_video");
    }


    public String getUserGroup() {
        return this.extras.getString("user_group");
    }


    /**
     * Resets type to 1 first so resolveDefaultType picks a type from the images instead of keeping
     * an earlier non-1 type.
     */
    public void setTypeByName(String name) {
        this.type = 1;
        setSubType(name);
    }


    public boolean enabled = true;
    public boolean handled = false;
    public boolean hasLight;
    public boolean showQuickViewButton;
    public boolean showSummary;
    public boolean loadAd;
    public boolean hasCommented;
    public String adType;
    public boolean promoted;
    /**
     * The list shows only the start of the content, with a "see full" link (server default).
     */
    public boolean coverUp = true;
    public boolean showBeautyMask;
    public boolean loadedOnScreen;
    public boolean relatedAdEnabled;
    public boolean lockScreenShown;
    public boolean readLogOnly;
    public boolean hideShare;
    public boolean hideSource;
    public boolean hideFloatingTitle;
    public boolean showAdImmediately;
    public boolean ready;

    /**
     * Not a plain getter: it calls refreshType, which may change type permanently.
     */
    public int getDisplayType() {
        refreshType();
        return this.type;
    }

    public boolean isClicked() {
        return this.visible && !this.expired;
    }

    public boolean isShown() {
        return this.shown;
    }


    public boolean hasPublishTime() {
        return this.publishTime > 0;
    }

    public boolean hasUserGroup() {
        return !TextUtils.isEmpty(getUserGroup());
    }


    public boolean isFunny() {
        return this.type == 9 || this.type == 33;
    }

    public boolean isLiveVideo() {
        return this.type == 15 || this.type == 22;
    }

    private boolean isVideoType() {
        return this.type == 6 || this.type == 5 || this.type == 10 || this.type == 8
                || this.type == 11 || this.type == 4 || this.type == 2
                || this.type == 18;
    }

    public boolean isYoutube() {
        return this.type == 39 || this.type == 40;
    }

    public boolean isVideoOrJoke() {
        return this.type == 6 || isFunny() || isLiveVideo() || isYoutube();
    }

    public boolean isArticle() {
        return "article".equals(this.tagJson);
    }

    public boolean isAd() {
        return this.type == 30;
    }

    public boolean isHoroscope() {
        return this.type == 11;
    }

    public boolean isImageType() {
        return this.type == 38;
    }

    public boolean isGallery() {
        return this.type == 18;
    }

    /**
     * Copies nine fields; a null other leaves this item unchanged.
     */
    public void copyFlags(NewsItem other) {
        if (other == null) {
            return;
        }

        this.showTrending = other.showTrending;

        this.showQuickViewButton = other.showQuickViewButton;

        this.showSummary = other.showSummary;

        this.loadAd = other.loadAd;

        this.isMp = other.isMp;

        this.hasCommented = other.hasCommented;

        this.starred = other.starred;

        this.channelId = other.channelId;

        this.shareUrl = other.shareUrl;
    }


    /**
     * tagJson goes through resolveType; a null tag makes the String switch throw
     * NullPointerException.
     */
    public void setSubType(String tag) {
        this.tagJson = tag;
        this.type = resolveType();
    }

    /**
     * setSourceKey writes the same news_source key, so whichever runs last wins.
     */
    public void setNewsSource(String newsSource) {
        this.extras.putString("news_source", newsSource);
    }

    public void setSourceKey(String sourceKey){
        this.extras.putString("news_source", sourceKey);
    }

    /**
     * from_tab_video takes precedence over any stored news_source; with neither, the result is
     * main.
     */
    public String getNewsSourceName() {
        if (isFromTabVideo()) {
            return "video_main";
        }
        return this.extras.getString("news_source", "main");
    }


    /**
     * Copies ordering, attribution and read state, then merges other's extras into this Bundle,
     * with other's values replacing same keys. type is copied last, so any type set earlier is
     * overwritten; a null other is ignored.
     */
    public void copyFrom(NewsItem other) {
        if (other == null) {
            return;
        }
        this.rank = other.rank;
        this.order = other.order;
        this.recTag = other.recTag;
        this.publisher = other.publisher;
        this.reason = other.reason;
        this.origin = other.origin;
        this.read = other.read;
        this.visible = other.visible;
        this.expired = other.expired;
        this.seen = other.seen;
        if (this.extras != null && other.extras != null) {
            this.extras.putAll(other.extras);
        }
        this.publishTime = other.publishTime;
        this.type = other.type;
    }

    /**
     * Removes the key tag from the extra payload; no-op when extra is null.
     */
    public void setExtraTag(String tag) {
        if (this.extra != null) {
            this.extra.remove(tag);
        }
    }

    public boolean isFromMiniVideo() {
        return this.extras.getBoolean("from_mini_video", false);
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }


    /**
     * 在视频类型中，视频源决定视频的种类
     */
    public int getVideoType() {
        int videoType = type;
        // Without videoSource it logs, returns 15 and leaves videoState unchanged.
        if (videoSource == null) {
            DebugLog.logError("VIDEO", "错误~!!视频类型需要先获取videoSource数据!!!");
            return 15;
        }

        // An expiring_mp4 value that is non-empty and not the text null returns 39, with
        // videoState set by source: yt gives 140082, fb gives 140083, anything else 140081.
        String expiringMP4 = videoSource.optString("expiring_mp4", "");
        if (!TextUtils.isEmpty(expiringMP4) && !"null".equalsIgnoreCase(expiringMP4)) {
            videoState = 140081;
            String source = getSource();
            if (source.equals("yt")) {
                videoState = 140082;
                videoType = 39;
            } else if (source.equals("fb")) {
                videoState = 140083;
                videoType = 39;
            } else {
                videoType = 39;
            }
            return videoType;
        } else if (videoSource.has("mp4")) {
            videoState = 140081;
        } else if (videoSource.has("gif")) {
            videoState = 140081;
        } else {
            if (videoSource.has("youtube_id")) {
            }
            return 15;
        }
        videoType = 39;
        return videoType;
    }

    /**
     * Empty string when images is empty; otherwise the first image's url as stored.
     */
    public String getFirstImageUrl() {
        if (ListUtils.isNotEmpty(images)) {
            return images.get(0).url;
        }
        return "";
    }

    /**
     * Only types 1, 21 and 3 are re-derived: type drops to 0, then becomes 3 with three or more
     * large images, 21 with two, 1 with one, and stays 0 with none. When AppStyleConfig reports
     * the new list, 1 maps to 42 and 21 or 3 to 41; two large images give 21, then 41. type keeps
     * the result, so a second call with the new list leaves 41 or 42 as is.
     */
    public int resolveStyle() {
        if (this.type == 1 || this.type == 21 || this.type == 3) {
            type = 0;
            if (hasEnoughLargeImages(3)) {
                this.type = 3;
            } else if (hasEnoughLargeImages(2)) {
                this.type = 21;
            } else if (hasEnoughLargeImages(1)) {
                this.type = 1;
            }
        }
        if (!AppStyleConfig.getInstance().isListNew()) {
            return this.type;
        } else {
            if (this.type == 1) {
                this.type = 42;
            }
            if (this.type == 21 || this.type == 3) {
                this.type = 41;
            }
            return this.type;
        }
    }


    /**
     * youtube_video defers to getVideoType, so videoSource must be set first or the result is 15.
     */
    private int resolveType() {
        switch (this.tagJson) {
            case "funny":
            case "video":
                return 9;
            case "joke":
                return 6;
            case "horoscope":
                return 11;
            case "youtube_video":
                return getVideoType();
            case "image":
                return 38;
            case "galary":
                return 2;
            default:
                return resolveDefaultType();
        }
    }

    /**
     * Checks run in order: a non-empty specialTag gives 9; video-family types (6, 5, 10, 8, 11, 4,
     * 2, 18) and any type other than 1 are kept; a type-1 item gets 3 with three large images or
     * 21 with two, but 1 in either case when ImageCountConfig reports mobile images; it keeps 1 if
     * it has any image or thumbnail, and otherwise becomes 0.
     */
    private int resolveDefaultType() {
        if (!TextUtils.isEmpty(this.specialTag)) {
            return 9;
        } else if (isVideoType()) {
            return type;
        } else if (this.type != 1) {
            return type;
        } else if (hasEnoughLargeImages(3)) {
            if (ImageCountConfig.getInstance().isMobileImage()) {
                return 1;
            }
            return 3;
        } else if (hasEnoughLargeImages(2)) {
            if (ImageCountConfig.getInstance().isMobileImage()) {
                return 1;
            }
            return 21;
        } else if (this.images.size() != 0 || this.thumbnails.size() != 0) {
            return this.type;
        } else {
            return 0;
        }
    }

    /**
     * Skips the scan when images has fewer than count entries, then counts entries whose original
     * image is at least 80 by 80 and stops once count is reached. For count 2, sizes 100x100,
     * 50x200 and 90x90 bring the tally to 1, 1, then 2, so it returns true at the third.
     */
    private boolean hasEnoughLargeImages(int count) {
        int i = 0;

        if (this.images.size() >= count) {
            for (ImageItem imageItem : this.images) {
                if (isLargeImage(imageItem.original) && (++i) >= count) {
                    return true;
                }

            }
        }

        return i >= count;
    }


    private boolean isLargeImage(ImageItem imageItem) {
        return imageItem != null && imageItem.width >= 80 && imageItem.height >= 80;
    }

    private boolean isRecommended() {
        // True only when recTag is exactly rec, case-sensitive.
        return !TextUtils.isEmpty(this.recTag) && "rec".equals(this.recTag);
    }

    /**
     * Starred items (source shown directly) that are not media-platform articles.
     */
    public boolean isLocalOnly() {
        return this.starred && !this.isMp;

    }


    /**
     * NewsItem.newsId作为唯一标示
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NewsItem item = (NewsItem) o;
        // An argument of type 30 is never equal, even with the same newsId; the identity check
        // above still makes such an item equal to itself.
        if (item.isAd()) {
            return false;
        }
        return newsId.equals(item.newsId);
    }

    @Override
    public int hashCode() {
        // Uses newsId alone, matching equals, so newsId must not be null.
        return newsId.hashCode();
    }


    @Override
    public int compareTo(Object another) {
        return compareByTime((NewsItem) another);
    }

    /**
     * Higher rank sorts first: ranks 5 here and 2 there give 2 - 5 = -3, placing this item ahead.
     * Equal ranks fall back to ascending order, so order 10 comes before 20.
     */
    public int compareByTime(NewsItem news) {
        if (rank == news.rank) {
            return Long.compare(this.order, news.order);
        } else {
            return news.rank - rank;
        }
    }

    @Override
    public Object clone() {
        // Same field-by-field copy as copy().
        return copy();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the parcel format; it must match the Parcel constructor step for
        // step.
        dest.writeString(this.newsId);
        dest.writeString(this.title);
        dest.writeString(this.category);
        dest.writeString(this.recTag);
        dest.writeString(this.url);
        dest.writeString(this.summary);
        dest.writeInt(this.read ? 1 : 0);
        dest.writeInt(this.liked ? 1 : 0);
        dest.writeInt(this.hidden ? 1 : 0);
        dest.writeInt(this.starred ? 1 : 0);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.shareCount);
        dest.writeString(this.sourceName);
        dest.writeList(this.images);
        dest.writeList(this.thumbnails);
        dest.writeString(this.specialTag);
        dest.writeString(this.tagJson);
        dest.writeInt(this.type);
        dest.writeInt(this.sticky ? 1 : 0);
        dest.writeInt(this.exclusive ? 1 : 0);
        // Placeholder string that keeps this slot; the reader discards it.
        dest.writeString("");
        dest.writeInt(this.rank);
        dest.writeLong(this.order);
        dest.writeInt(getFlagInt());
        dest.writeString(this.tagline);
        dest.writeString(this.origin);
        dest.writeString(this.channelId);
        dest.writeInt(this.tagged ? 1 : 0);
        dest.writeString(this.originUrl);
        dest.writeString(this.sourceId);
        dest.writeInt(this.online ? 1 : 0);
        dest.writeString(this.tabName);
        dest.writeString(this.publisher);
        dest.writeString(this.reason);
        dest.writeString(this.shareUrl);
        dest.writeString(this.from);
        dest.writeInt(this.pinned ? 1 : 0);
        dest.writeInt(this.collected ? 1 : 0);
        dest.writeInt(this.shown ? 1 : 0);
        dest.writeInt(this.commentEnabled ? 1 : 0);
        dest.writeString(this.city);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.duration);
        dest.writeInt(this.playCount);
        dest.writeString(this.cover);
        dest.writeBundle(this.extras);
        dest.writeLong(this.publishTime);
        dest.writeInt(this.saved ? 1 : 0);
        dest.writeString(this.author);
        dest.writeString(this.avatar);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.tagged2 ? 1 : 0);
        dest.writeString(this.region);
        dest.writeInt(this.hot ? 1 : 0);
        dest.writeInt(this.autoPlay ? 1 : 0);
        dest.writeInt(this.loopable ? 1 : 0);
        dest.writeInt(this.canShare ? 1 : 0);
        dest.writeInt(this.canComment ? 1 : 0);
        dest.writeInt(this.canLike ? 1 : 0);
        // Writes {} for a null object so the reader gets a parsable object instead of a null
        // string.
        dest.writeString(videoSource != null ? videoSource.toString() : "{}");
        dest.writeInt(this.showTrending ? 1 : 0);
        dest.writeInt(this.showQuickViewButton ? 1 : 0);
        dest.writeInt(this.showSummary ? 1 : 0);
        dest.writeInt(this.loadAd ? 1 : 0);
        dest.writeInt(this.isMp ? 1 : 0);
        dest.writeInt(this.hasCommented ? 1 : 0);
        dest.writeString(extraJson != null ? extraJson.toString() : "{}");
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeString(this.adType);
        dest.writeInt(this.promoted ? 1 : 0);
        dest.writeInt(this.coverUp ? 1 : 0);
        dest.writeInt(this.showBeautyMask ? 1 : 0);

    }


}
