/*
 * Contract for Facebook login state, login and logout, link and photo sharing that reports through
 * a callback, and forwarding activity results.
 */
package com.belvalin.facebook;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public interface FacebookHandler {
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void setListener(ShareListener listener);

    boolean isLoggedIn();

    void login();

    void logout();

    void shareLink(Context context, ShareContent content, ShareCallback callback);

    void sharePhoto(Context context, File photo, ShareCallback callback);

}
