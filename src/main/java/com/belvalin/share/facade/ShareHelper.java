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
 * Facade over an ActivityShareProvider built for one activity, with no state of its own.
 */
public class ShareHelper {
    FacebookHandler provider;

    public ShareHelper(Activity activity) {
        provider = new ActivityShareProvider(activity);
    }

    /**
     * Ends the Facebook session (SocialPresenter.clearSession: on logout and before a new login).
     */
    public void release() {
        provider.logout();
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

    /**
     * Starts a Facebook login whose result goes to listener (both callers set the listener to log
     * in).
     */
    public void setListener(ShareListener listener) {
        provider.setListener(listener);
        if (listener != null) {
            provider.login();
        }
    }

    /**
     * The presenter is going away: its listener no longer receives results.
     */
    public void resume() {
        provider.setListener(null);
    }

    /**
     * Availability is exactly the provider's logged-in state.
     */
    public boolean isAvailable() {
        return provider.isLoggedIn();
    }
}
