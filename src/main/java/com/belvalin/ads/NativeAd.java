/*
 * Parcelable model of one native ad: text fields, URLs, style, action key, optional JSON extras
 * and an event listener. Views registered with bindClickView send clicks to trackClick, which runs
 * the action chosen by actionKey and logs it. reportImpression notifies the listener and logs an
 * impression.
 */
package com.belvalin.ads;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvalin.ads.action.AdActionFactory;
import com.belvalin.ads.callback.AdEventListener;
import com.belvalin.ads.log.AdLogger;

public final class NativeAd implements Parcelable {
    public String id = "";
    public String type = "";
    public String url = "";
    public String actionKey = "";
    public String title = "";
    public String expire = "";
    public String description = "";
    public String imageUrl = "";
    public String iconUrl = "";
    public String landingUrl = "";
    public String buttonText = "";
    public JSONObject extras = null;

    public int adStyle;
    private AdEventListener listener;
    private WeakHashMap<View, WeakReference<NativeAd>> clickViews = new WeakHashMap<>();

    /**
     * Fields are read in exactly the order writeToParcel writes them. imageUrl, iconUrl, the
     * listener and click views are not in the parcel, so they keep their initial values.
     */
    protected NativeAd(final Parcel in) {

        id = in.readString();
        type = in.readString();
        url = in.readString();
        actionKey = in.readString();
        title = in.readString();
        expire = in.readString();
        description = in.readString();
        landingUrl = in.readString();
        adStyle = in.readInt();
        buttonText = in.readString();

        // An empty string means no extras, and malformed JSON also leaves extras null.
        String extra = in.readString();
        if (!TextUtils.isEmpty(extra)) {
            try {
                extras = new JSONObject(extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public NativeAd() {

    }

    /**
     * Notifies the listener before running the action looked up by actionKey. The click is logged
     * only if the action completes; any exception calls the listener's onStart instead.
     */
    private void trackClick(final Context context) {

        if (listener != null) {
            listener.onClicked(this);
        }

        try {
            AdActionFactory.getAction(actionKey).execute(context, this);
            AdLogger.logClick(this);
        } catch (Exception e) {
            Log.e("", "### 点击事件异常 : " + e);
            if (listener != null) {
                listener.onStart();
            }
            e.printStackTrace();
        }
    }

    public static final Creator<NativeAd> CREATOR = new Creator<NativeAd>() {
        @Override
        public NativeAd createFromParcel(final Parcel in) {
            return new NativeAd(in);
        }

        @Override
        public NativeAd[] newArray(final int size) {
            return new NativeAd[size];
        }
    };

    /**
     * Notifies the listener, then logs; nothing prevents repeated impressions for the same ad.
     */
    public void reportImpression() {
        if (listener != null) {
            listener.onShown(this);
        }
        AdLogger.logImpression(this);
    }

    public void bindClickView(final View v) {
        if (v == null) {
            return;
        }

        // Views are held weakly as keys, so the map does not keep them alive. The listener set
        // below replaces any click listener the view already had.
        clickViews.put(v, new WeakReference<>(this));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                trackClick(v.getContext());
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "NativeAd{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", expire='" + expire + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(actionKey);
        dest.writeString(title);
        dest.writeString(expire);
        dest.writeString(description);
        dest.writeString(landingUrl);
        dest.writeInt(adStyle);
        dest.writeString(buttonText);
        // Null extras are written as an empty string, which the parcel constructor reads back as
        // no extras.
        dest.writeString(extras != null ? extras.toString() : "");
    }

    public void setListener(final AdEventListener listener) {
        this.listener = listener;
    }
}
