/*
 * Holds a Facebook user profile and passes it between components as a Parcelable; isValid requires
 * a non-empty id and name.
 */
package com.belvalin.facebook;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class User implements Parcelable {
    public int status;
    public String id = "";
    public String locale = "";
    public String name = "";
    public String portraitUrl = "";
    public int gender;
    public int followers;
    public String token = "";
    public String source = "";
    public boolean verified = false;
    public JSONObject rawJson;

    public User() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and changing one side without
     * the other mixes up values. locale, verified and rawJson are not parceled, so they keep their
     * defaults of "", false and null.
     */
    protected User(Parcel in) {
        name = in.readString();
        portraitUrl = in.readString();
        id = in.readString();
        gender = in.readInt();
        followers = in.readInt();
        status = in.readInt();
        token = in.readString();
        source = in.readString();
    }

    public boolean isValid() {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            return false;
        }
        return true;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Leaves out followers, locale, verified and rawJson, but includes token.
        return "User{" +
                "status=" + status +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", gender=" + gender +
                ", token='" + token + '\'' +
                ", source='" + source + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: name, portraitUrl, id, gender, followers,
        // status, token, source.
        dest.writeString(name);
        dest.writeString(portraitUrl);
        dest.writeString(id);
        dest.writeInt(gender);
        dest.writeInt(followers);
        dest.writeInt(status);
        dest.writeString(token);
        dest.writeString(source);
    }
}
