package com.belvalin.share.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvalin.applink.ActivityShareProvider;
import com.belvalin.facebook.FacebookHandler;
import com.belvalin.facebook.ShareCallback;
import com.belvalin.facebook.ShareContent;
import com.belvalin.facebook.ShareListener;

import java.io.File;

/**
 * Facade over an ActivityShareProvider built for one activity. Every call goes straight to that
 * provider, with no checks or state of its own.
 */
public class ShareHelper {
    FacebookHandler provider;

    public ShareHelper(Activity activity) {
        provider = new ActivityShareProvider(activity);
    }

    public void release() {
        provider.login();
    }

    /**
     * Forwards an activity result to the provider.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three arguments are passed through unchanged, including a null data Intent.
        provider.handleActivityResult(requestCode, resultCode, data);
    }

    public void shareContent(Context ctx, ShareContent shareContent, ShareCallback callback) {
        provider.shareLink(ctx, shareContent, callback);
    }

    public void shareFile(Context ctx, File file, ShareCallback callback) {
        provider.sharePhoto(ctx, file, callback);
    }

    public void setListener(ShareListener listener) {
        provider.setListener(listener);
    }

    public void resume() {
        provider.logout();
    }

    /**
     * Availability is exactly the provider's logged-in state.
     */
    public boolean isAvailable() {
        return provider.isLoggedIn();
    }
}
