/*
 * Asks the Facebook SDK for any deferred app link and passes its target URI to the given listener,
 * which receives null when the SDK returns no link data.
 */
package com.belvalin.applink;

import android.content.Context;
import android.net.Uri;

import com.facebook.applinks.AppLinkData;
import com.belvalin.facebook.deeplink.DeepLinkListener;

public class DeferredLinkFetcher {
    public void fetchDeferredLink(Context context, final DeepLinkListener listener) {
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                // Stays null when no link data arrives, so the listener is still notified.
                Uri targetUrl = null;
                if (appLinkData != null) {
                    targetUrl = appLinkData.getTargetUri();
                }
                if (listener != null) {
                    listener.onDeepLinkFetched(targetUrl);
                }
            }
        });
    }
}
