package com.belvalin.beans.push;

import android.os.Parcel;

/**
 * The push part of a pushed message: its id, the notification's title and image, its type
 * ("youtube" for a video), how it is shown (preview, pop-up) and where it came from. Subclasses
 * parcel the shown fields; this class parcels the action.
 */
public class PushItem {
    public String pushId;
    public String title;
    public String imageUrl;
    public String type;
    public String source;
    public boolean preview;
    public boolean popUp;
    /**
     * What the user did with the push ("click"), reported as report_type.
     */
    public String pushAction;

    public PushItem() {
    }

    protected PushItem(Parcel in) {
        pushAction = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushAction);
    }
}
