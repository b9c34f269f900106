/*
 * Static checks for whether a string looks like an email address, a web URL or a phone number,
 * each answered by matching a precompiled regular expression against the input.
 */
package com.belvalin.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

public final class Validator {
    public static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    public static final Pattern PHONE_PATTERN = Pattern.compile("[\\+|\\-|\\d| ]*");

    public static boolean isEmail(String input) {
        return EMAIL_PATTERN.matcher(input).find();
    }

    public static boolean isUrl(String value) {
        return Patterns.WEB_URL.matcher(value).matches();
    }

    public static boolean isPhoneNumber(String phoneNumber) {
        // The phone pattern ends in * and so matches the empty string; this early return makes
        // null or empty input count as not a phone number.
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        return PHONE_PATTERN.matcher(phoneNumber).matches();
    }
}
