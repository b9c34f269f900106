/*
 * Carries one update release between components as a Parcelable: writeToParcel writes the seven
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A release of the app offered as an update: its version, what is new, where to download the APK
 * and whether the download may bypass the app store.
 */
public class AppInfo implements Parcelable {
    public String version;
    public String description;
    public String url;
    public int versionCode;
    public int apkSize;
    public boolean direct;
    public String packageName;

    /**
     * Only version is set; the other fields keep their defaults (null, 0, false) until assigned.
     */
    public AppInfo(String version) {
        this.version = version;
    }

    /**
     * Must read in exactly writeToParcel's order and types; a field added on one side alone shifts
     * every later read.
     */
    protected AppInfo(Parcel in) {
        version = in.readString();
        description = in.readString();
        url = in.readString();
        versionCode = in.readInt();
        apkSize = in.readInt();
        // direct travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        direct = in.readByte() != 0;
        packageName = in.readString();
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeInt(versionCode);
        dest.writeInt(apkSize);
        dest.writeByte((byte) (direct ? 1 : 0));
        dest.writeString(packageName);
    }
}
