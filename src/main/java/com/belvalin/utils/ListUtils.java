/*
 * Both isNotEmpty and hasItems just negate isEmpty, so they always agree and both give false for
 * null.
 */
package com.belvalin.utils;

import java.util.Collection;

/**
 * Null-safe emptiness checks for collections.
 */
public class ListUtils {
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean hasItems(Collection<?> list) {
        return !isEmpty(list);
    }
}
