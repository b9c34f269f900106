package com.belvalin.applink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.facebook.FacebookHandler;
import com.belvalin.facebook.ShareCallback;
import com.belvalin.facebook.ShareContent;
import com.belvalin.facebook.ShareListener;
import com.belvalin.facebook.User;
import com.belvalin.session.UserSession;

import java.io.File;

/**
 * Facebook sign-in and sharing for one activity. Facebook sign-in is an outside service that is
 * not rebuilt here, so this class stands in for it: a login reports cancel (no user) and a share
 * reports cancel, unless a test has handed a user in with handInUser; then the login succeeds
 * with that user (status 200) and shares made while logged in succeed.
 */
public class ActivityShareProvider implements FacebookHandler {

    private static final int STATUS_OK = 200;
    private static final int STATUS_CANCEL = 0;

    private static User handedIn;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ShareListener listener;
    private User user;

    public ActivityShareProvider(Activity activity) {
    }

    /** Hands in the user the next Facebook logins sign in as (null: logins are cancelled). */
    public static synchronized void handInUser(User facebookUser) {
        handedIn = facebookUser;
    }

    private static synchronized User handedInUser() {
        return handedIn;
    }

    /** Whether Facebook sign-in is offered. */
    public static boolean isFacebookEnabled() {
        return true;
    }

    /** True while nobody is signed in to the app. */
    public static boolean needsLogin() {
        return !UserSession.getInstance().isLoggedIn();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No Facebook screen is opened, so no result comes back.
    }

    @Override
    public void setListener(ShareListener shareListener) {
        listener = shareListener;
    }

    @Override
    public boolean isLoggedIn() {
        return user != null;
    }

    @Override
    public void login() {
        final User signedIn = handedInUser();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                user = signedIn;
                if (listener != null) {
                    if (signedIn != null) {
                        listener.onResult(STATUS_OK, "", signedIn);
                    } else {
                        listener.onResult(STATUS_CANCEL, "cancel", null);
                    }
                }
            }
        });
    }

    @Override
    public void logout() {
        user = null;
    }

    @Override
    public void shareLink(Context context, ShareContent content, ShareCallback callback) {
        reportShare(callback);
    }

    @Override
    public void sharePhoto(Context context, File photo, ShareCallback callback) {
        reportShare(callback);
    }

    private void reportShare(final ShareCallback callback) {
        final int status = isLoggedIn() ? STATUS_OK : STATUS_CANCEL;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onShareResult(status);
                }
            }
        });
    }
}
