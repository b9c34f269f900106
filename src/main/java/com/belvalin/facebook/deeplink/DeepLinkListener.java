package com.belvalin.facebook.deeplink;

import android.net.Uri;

/**
 * Result of fetching the deferred app link of the install: its target, or null when there is
 * none.
 */
public interface DeepLinkListener {

    void onDeepLinkFetched(Uri uri);
}
