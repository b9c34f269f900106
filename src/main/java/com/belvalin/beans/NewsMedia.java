/*
 * Carries one media source's identity, display text, subscription state and counters, and moves
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * same fourteen fields in the same order, so a change to one must be mirrored in the other.
 * Equality and hashing use id, name, title, time and articleTitle only, so two sources that differ
 * only in flags, icons or counts are equal.
 */
package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体源实体类
 */
public class NewsMedia implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<NewsMedia> CREATOR = new Creator<NewsMedia>() {
        @Override
        public NewsMedia createFromParcel(Parcel in) {
            return new NewsMedia(in);
        }

        @Override
        public NewsMedia[] newArray(int size) {
            return new NewsMedia[size];
        }
    };
    public String id = "";
    public String name = "";
    public String title = "";
    public String iconUrl = "";
    public String iconTag = "";
    public String desc = "";
    /**
     * Not part of equals or hashCode, so changing it does not change identity.
     */
    public boolean subscribed;
    public boolean selected;
    public int mediaType;
    public String time = "";
    public String articleTitle = "";

    public int count;
    /**
     * The media is a partner of the app (is_partner).
     */
    public boolean partner;
    /**
     * Its articles open in the app, not at the source (the inverse of NewsItem.starred).
     */
    public boolean unstarred;

    public NewsMedia() {

    }

    /**
     * Reads in the exact order writeToParcel writes; booleans arrive as 1 for true and any other
     * int as false.
     */
    protected NewsMedia(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.iconUrl = in.readString();
        this.iconTag = in.readString();
        this.desc = in.readString();
        this.subscribed = (in.readInt() == 1);
        this.selected = (in.readInt() == 1);
        this.mediaType = in.readInt();
        this.time = in.readString();
        this.articleTitle = in.readString();
        this.count = in.readInt();
        this.partner = (in.readInt() == 1);
        this.unstarred = (in.readInt() == 1);

    }

    /**
     * mediaType 3 is the only preset; every other field keeps its initializer, so strings start
     * empty and flags false.
     */
    public static NewsMedia createDefault() {
        NewsMedia mediaSource = new NewsMedia();
        mediaSource.mediaType = 3;
        return mediaSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format read back by the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.iconUrl);
        dest.writeString(this.iconTag);
        dest.writeString(this.desc);
        dest.writeInt(this.subscribed ? 1 : 0);
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeInt(this.mediaType);
        dest.writeString(this.time);
        dest.writeString(this.articleTitle);
        dest.writeInt(this.count);
        dest.writeInt(this.partner ? 1 : 0);
        dest.writeInt(this.unstarred ? 1 : 0);

    }

    @Override
    public String toString() {
        // Leaves out iconTag, mediaType, count, selected, partner and unstarred.
        return "NewsMedia{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", desc='" + desc + '\'' +
                ", subscribed=" + subscribed +
                "', " +
                "time=" + time +
                "', articleTitle=" + articleTitle +
                '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsMedia newsMedia = (NewsMedia) o;

        // Each of the five identity fields is compared null-safely: two nulls match, a null and a
        // value do not.
        if (id != null ? !id.equals(newsMedia.id) : newsMedia.id != null) return false;
        if (name != null ? !name.equals(newsMedia.name) : newsMedia.name != null) return false;
        if (time != null ? !time.equals(newsMedia.time) : newsMedia.time != null) return false;
        if (articleTitle != null ? !articleTitle.equals(newsMedia.articleTitle) : newsMedia
                .articleTitle != null)
            return false;
        return title != null ? title.equals(newsMedia.title) : newsMedia.title == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal sources hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (articleTitle != null ? articleTitle.hashCode() : 0);
        return result;
    }

}
