/*
 * Opens the store listing for a package, using the app's own package when none is given. When the
 * Play Store package is enabled, it sends a market URI to that app in a new task; otherwise it
 * opens the web listing over http. If no activity handles the chosen intent, it retries with an
 * untargeted market URI, and a failure on that retry propagates to the caller.
 */
package com.belvalin.utils.store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belvalin.utils.DeviceInfo;

public class StoreRater {

    public static void rateApp(Context context, String packageName) {
        if (context == null) return;

        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }

        try {
            Intent intent;

            if (isPlayStoreInstalled(context)) {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                // NEW_TASK lets a non-activity context start it, and NO_HISTORY keeps the store
                // page off the back stack.
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                );

            } else {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }

            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // This intent is not bound to a package, so any app that handles market links can
            // answer it.
            Uri uri = Uri.parse("market://details?id=" + packageName);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            );

            context.startActivity(intent);
        }
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return DeviceInfo.isPackageEnabled(context, "com.android.vending");
    }
}
