package com.belvalin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, "android.permission.READ_PHONE_STATE");
    }

    /**
     * Returns true without asking when context is null or the device runs below Android 6.0, where
     * permissions are granted at install time. Only from 6.0 on is the runtime grant checked, so
     * callers can't tell a null context from a granted permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactsPermission(Context ctx) {
        return hasPermission(ctx, "android.permission.READ_CONTACTS");
    }

    public static boolean hasAccountsPermission(Context ctx) {
        return hasPermission(ctx, "android.permission.GET_ACCOUNTS");
    }

}
