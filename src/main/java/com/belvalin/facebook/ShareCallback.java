package com.belvalin.facebook;

/**
 * Result of one Facebook share: status 200 when it was shared, another code when it was
 * cancelled or failed.
 */
public interface ShareCallback {

    void onShareResult(int status);
}
