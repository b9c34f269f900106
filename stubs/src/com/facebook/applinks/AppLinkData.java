package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook's deferred app link lookup (an outside sign-in/attribution service, not
 * rebuilt here). The fetch answers later on the main thread, as the service answers from the
 * network: with the link a test has handed in by handIn by then (once), else with null (no
 * deferred link).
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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Uri uri = take();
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
