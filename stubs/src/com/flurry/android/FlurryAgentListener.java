package com.flurry.android;

/**
 * Stand-in for the Flurry session listener: told when a session starts.
 */
public interface FlurryAgentListener {
    void onSessionStarted();
}
