/*
 * Holds one contact's name and address plus a selected flag, used to list, sort and pick SMS
 * recipients. A Parcel carries name, address and selected, in that order. The type field is not
 * written, so a contact rebuilt from a Parcel keeps type 0 from the field initializer. Two
 * contacts are equal only when their types match and both have a non-empty name and address, while
 * ordering looks only at the first letter of the name.
 */
package com.belvalin.mvp.ui.promotion.share;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class NDContact implements Parcelable, Comparable {

    public static NDContact create(int type) {
        return new NDContact(type);
    }

    private int type = 0;

    public String name = "";
    public String address = "";
    public boolean selected;

    public NDContact(int type) {
        this.type = type;
    }

    /**
     * Reads fields in the order writeToParcel writes them; changing one side without the other
     * shifts every later value.
     */
    protected NDContact(Parcel in) {
        name = in.readString();
        address = in.readString();
        selected = in.readByte() != 0;
    }

    private boolean isValid() {
        return !TextUtils.isEmpty(this.name)
                && !TextUtils.isEmpty(this.address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
    public static final Creator<NDContact> CREATOR = new Creator<NDContact>() {
        @Override
        public NDContact createFromParcel(Parcel in) {
            return new NDContact(in);
        }

        @Override
        public NDContact[] newArray(int size) {
            return new NDContact[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NDContact contact = (NDContact) o;
        if (contact.type != this.type) return false;

        // A contact missing a name or address equals no other instance, only itself through the
        // identity check above, so list lookups by equals find only that very object.
        if (isValid() && contact.isValid()) {
            return this.name.equals(contact.name) && this.address.equals(contact.address);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal contacts always share a name, so hashing the name alone stays consistent with
        // equals.
        return name.hashCode();
    }

    @Override
    public int compareTo(Object another) {
        // Compares only the first letter, ignoring case. An empty name sorts before
        // non-empty names. Names with the same initial compare as 0, so
        // Collections.sort keeps their input order.
        NDContact contact = (NDContact)another;
        String s1 = name.substring(0, Math.min(1, name.length()));
        String s2 = contact.name.substring(0, Math.min(1, contact.name.length()));
        return s1.compareToIgnoreCase(s2);
    }

    @Override
    public String toString() {
        return "##contactName: " + name + " ## contactAddr: " + address;
    }
}
