/*
 * Records one reading of a news item: how many times, when, how far it got, its media duration and
 * playback speed, where it came from, and an extras Bundle. It is a Parcelable whose constructor
 * reads fields in the same order writeToParcel writes them.
 */
package com.belvalin.beans.statistic;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class NewsReadRecord implements Parcelable {
    public String newsId;
    public int readCount;
    public long timestamp;
    // 阅读进度 1.0 表示100%
    public float progress;
    // 文章时长, 视频，音乐播放总时长
    public double duration;
    // 播放视频、音乐设置
    public float speed = 1.0f;
    // source为新闻open-source
    // channel 为新闻所在的频道名称，即频道的name
    public String source, channel, referrer;
    /**
     * Starts as an empty Bundle, so values can be put without a null check.
     */
    public Bundle extras = new Bundle();

    public NewsReadRecord() {
    }

    protected NewsReadRecord(Parcel in) {
        newsId = in.readString();
        readCount = in.readInt();
        timestamp = in.readLong();
        progress = in.readFloat();
        duration = in.readDouble();
        speed = in.readFloat();
        source = in.readString();
        channel = in.readString();
        referrer = in.readString();
        // Uses this class's loader so custom Parcelable values inside extras can be restored; the
        // bundle is read last because it is written last.
        extras = in.readBundle(getClass().getClassLoader());
    }

    public static final Creator<NewsReadRecord> CREATOR = new Creator<NewsReadRecord>() {
        @Override
        public NewsReadRecord createFromParcel(Parcel in) {
            return new NewsReadRecord(in);
        }

        @Override
        public NewsReadRecord[] newArray(int size) {
            return new NewsReadRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsId);
        dest.writeInt(readCount);
        dest.writeLong(timestamp);
        dest.writeFloat(progress);
        dest.writeDouble(duration);
        dest.writeFloat(speed);
        dest.writeString(source);
        dest.writeString(channel);
        dest.writeString(referrer);
        dest.writeBundle(extras);
    }
}
