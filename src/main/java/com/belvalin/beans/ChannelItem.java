/*
 * Channel entry with id, display name, category, sort position and selected flag, carried between
 * components as a Parcel and sent out as JSON. Sorting goes through compareTo to compareIndex on
 * sortOrder, treating null as 0. Equality and hashing look only at name, so two items with the
 * same name but different ids match in sets and lists. The four-argument constructor copies id
 * into category, so both hold the same value unless changed later.
 */
package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelItem implements Parcelable, Comparable {
    public ChannelItem() {
    }

    public ChannelItem(String id, String name, int sortOrder, boolean selected) {
        this.id = id;
        this.name = name;
        this.category = id;
        this.sortOrder = sortOrder;
        this.selected = selected;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (id, name, sortOrder, selected,
     * category); changing one side alone shifts every later field.
     */
    protected ChannelItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        sortOrder = in.readInt();
        selected = in.readInt() == 1;
        category = in.readString();
    }

    public int compareOrder(ChannelItem another) {
        return compareIndex(sortOrder, another.sortOrder);
    }

    /**
     * Nulls count as 0, so null versus 3 gives -1. Equality uses intValue because == on two
     * Integer objects compares references and can fail for equal values outside the small cached
     * range.
     */
    public int compareIndex(Integer i1, Integer i2) {
        if (i1 == null) {
            i1 = 0;
        }
        if (i2 == null) {
            i2 = 0;
        }
        if (i1 < i2) {
            return -1;
        } else if (i1.intValue() == i2.intValue()) {
            return 0;
        } else {
            return 1;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Only category and title go into the JSON; a JSONException is printed and the partly
            // filled object is still returned.
            json.put("category", this.category);
            json.put("title", this.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 频道ID
     */
    public String category;

    /**
     * 频道名称
     */
    public String name;

    /**
     * 当前排序位置
     */
    public Integer sortOrder;

    /**
     * 频道状态
     */
    public boolean selected;

    public String id;

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when given anything that is not a ChannelItem.
        ChannelItem other = (ChannelItem) o;
        return compareOrder(other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChannelItem that = (ChannelItem) o;

        // Only name decides equality; hashCode below uses the same field so the two stay
        // consistent.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        return result;
    }

    @Override
    public String toString() {
        return "ChannelItem [id=" + id + ", name=" + name + ", selected=" + selected + "]";
    }

    //============================ Parcelable ===========================

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // A null sortOrder is written as 0, so it comes back as 0 rather than null.
        dest.writeInt(sortOrder != null ? sortOrder : 0);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChannelItem> CREATOR = new Parcelable.Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel in) {
            return new ChannelItem(in);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };
}
