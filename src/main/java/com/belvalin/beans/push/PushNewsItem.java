/*
 * Extends a push payload with news details: flags, a category, the main NewsItem, related news, a
 * push type and a silent flag. It is a Parcelable that writes the parent's fields first and then
 * this class's, and the Parcel constructor must read them back in the same sequence. Helpers
 * classify the push by pushType or type and add extra values to the news item's JSON.
 */
package com.belvalin.beans.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvalin.beans.NewsItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNewsItem extends PushItem implements Parcelable {
    public boolean isTop;
    public boolean isBreaking;
    public String category;
    public NewsItem newsItem;

    public List<NewsItem> relatedNews;
    public String pushType;
    public boolean silent;

    /**
     * Private, so instances come only from create or from a parcel.
     */
    private PushNewsItem() {
    }

    /**
     * After super(in), reads the subclass fields and the inherited preview, popUp, pushId, title,
     * imageUrl, type and source in the same order writeToParcel emits them after
     * super.writeToParcel; any change here must be mirrored there.
     */
    protected PushNewsItem(Parcel in) {
        super(in);
        isTop = in.readInt() != 0;
        isBreaking = in.readInt() != 0;
        category = in.readString();
        newsItem = in.readParcelable(NewsItem.class.getClassLoader());
        relatedNews = in.createTypedArrayList(NewsItem.CREATOR);
        pushType = in.readString();
        preview = in.readInt() != 0;
        popUp = in.readInt() != 0;
        pushId = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        type = in.readString();
        source = in.readString();
        silent = in.readInt() != 0;
    }

    public static PushNewsItem create() {
        return new PushNewsItem();
    }

    /**
     * Skips the write when there is no news item or the name is empty, creates extraJson on first
     * use, and only logs a JSONException, leaving the object unchanged.
     */
    public void putExtra(String name, Object value) {
        if (newsItem != null && !TextUtils.isEmpty(name)) {
            if (newsItem.extraJson == null) {
                newsItem.extraJson = new JSONObject();
            }
            try {
                newsItem.extraJson.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The isEmpty guard makes a null pushType return false instead of throwing.
     */
    public boolean isPull() {
        return !TextUtils.isEmpty(pushType) && pushType.equals("pull");
    }

    public boolean isQr() {
        return !TextUtils.isEmpty(pushType) && pushType.equals("qr");
    }

    public boolean isYoutube() {
        // True only when type is exactly "youtube"; null or empty gives false.
        return !TextUtils.isEmpty(type) && type.equals("youtube");
    }


    public static final Creator<PushNewsItem> CREATOR = new Creator<PushNewsItem>() {
        @Override
        public PushNewsItem createFromParcel(Parcel in) {
            return new PushNewsItem(in);
        }

        @Override
        public PushNewsItem[] newArray(int size) {
            return new PushNewsItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isTop ? 1 : 0);
        dest.writeInt(isBreaking ? 1 : 0);
        dest.writeString(category);
        dest.writeParcelable(newsItem, flags);
        dest.writeTypedList(relatedNews);
        dest.writeString(pushType);
        dest.writeInt(preview ? 1 : 0);
        dest.writeInt(popUp ? 1 : 0);
        dest.writeString(pushId);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(type);
        dest.writeString(source);
        dest.writeInt(silent ? 1 : 0);
    }
}
