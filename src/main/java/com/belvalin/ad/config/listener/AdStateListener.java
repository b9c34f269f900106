/*
 * Callback for an ad's load, failure, click and close events; a failure carries a message and an
 * empty flag.
 */
package com.belvalin.ad.config.listener;

public interface AdStateListener {

  void onAdLoaded();

  void onAdFailed(String message, boolean empty);

  void onAdClicked();

  void onAdClosed();
}
