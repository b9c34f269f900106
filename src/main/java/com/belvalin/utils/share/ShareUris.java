/*
 * Turns a local file into a URI another app can open: a plain file URI before Android 7.0, and
 * from then on a FileProvider content URI under the package name plus ".share.fileprovider".
 * getUriForFile throws IllegalArgumentException if no configured provider path covers the file.
 */
package com.belvalin.utils.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareUris {

    public static Uri getShareUri(Context context, File file, Intent shareIntent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }

        Uri uri = FileProvider.getUriForFile(context,
                getFileProviderAuthority(context), file);

        // Grant flags are added only when an intent is passed; NewsImageSaver passes none.
        if (shareIntent != null) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        return uri;
    }

    private static String getFileProviderAuthority(Context context){
        return context.getPackageName() + ".share.fileprovider";
    }
}
