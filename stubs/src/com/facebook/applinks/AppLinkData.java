package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook's deferred app link lookup (an outside sign-in/attribution service, not
 * rebuilt here). The fetch answers on the main thread: with the link a test handed in by handIn
 * (once), else with null (no deferred link).
 */
public class AppLinkData {

    private static Uri handedIn;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Hands in the link the next fetch finds. */
    public static synchronized void handIn(Uri targetUri) {
        handedIn = targetUri;
    }

    private static synchronized Uri take() {
        Uri uri = handedIn;
        handedIn = null;
        return uri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        final Uri uri = take();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(uri == null ? null : new AppLinkData(uri));
            }
        });
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
