package com.belvalin.utils;

import android.text.TextUtils;

public final class NumberUtils {

    /**
     * 将版本号转换成数字：
     * 1.1 -> 11；1.0 -> 10；1.2.3 -> 123
     */
    public static int parseVersionCode(String versionName) {
        int version = 0;
        if (!TextUtils.isEmpty(versionName)) {
            // All dots are removed before parsing, so "1.10" gives 110. Text that isn't digits, or
            // a number past the int range, logs the exception and yields 0.
            String s = versionName.replace(".", "");
            try {
                version = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * 判断一个数是否接近0。
     */
    public static boolean isNearZero(float value) {
        // Inclusive band of plus or minus 0.00001.
        return value >= -1.0E-5F && value <= 1.0E-5F;
    }
}
