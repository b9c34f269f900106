/*
 * Holds a named entry with a key, a URL, a priority and a keyword list that callers search by
 * substring. Sorting uses the key alone, while equals and hashCode use name, key and priority, so
 * two entries can sort as equal without being equal.
 */
package com.belvalin.beans;

import android.text.TextUtils;

public class KeywordEntry implements Comparable {
    public String name = "";
    public String[] keywords;
    public String url = "";
    public String key = "";
    public int priority;

    /**
     * The stored words are lowercased but the argument is not, so matching ignores case only when
     * the caller passes lowercase: Football matches foot but not Foot. Null or empty input, a null
     * or empty list, and no hit all give false.
     */
    public boolean containsKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return false;
        } else if (this.keywords != null) {
            if (this.keywords.length <= 0) {
                return false;
            } else {
                for (String word : this.keywords) {
                    if (!TextUtils.isEmpty(word) && word.toLowerCase().contains(keyword)) {
                        return true;
                    }
                }

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A key of "*" compares as greater than any other key, and two "*" keys compare equal. All other keys use plain
     * String order.
     */
    @Override
    public int compareTo(Object another) {
        // An argument that is not a KeywordEntry fails this cast.
        String otherKey = ((KeywordEntry) another).key;
        if (this.key.equals("*")) {
            return "*".equals(otherKey) ? 0 : 1;
        }
        return "*".equals(otherKey) ? -1 : this.key.compareTo(otherKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            KeywordEntry that = (KeywordEntry) o;
            if (this.priority != that.priority) {
                return false;
            } else {
                if (this.name != null) {
                    if (!this.name.equals(that.name)) {
                        return false;
                    }
                } else if (that.name != null) {
                    return false;
                }

                if (this.key != null) {
                    return this.key.equals(that.key);
                } else return that.key == null;

            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, with null counting as 0.
        int result = this.name != null ? this.name.hashCode() : 0;
        result = 31 * result + (this.key != null ? this.key.hashCode() : 0);
        result = 31 * result + this.priority;
        return result;
    }
}
