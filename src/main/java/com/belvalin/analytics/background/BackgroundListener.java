/*
 * Receives the foreground and background transitions that BackgroundTracker reports to its
 * listeners.
 */
package com.belvalin.analytics.background;

public interface BackgroundListener {
    public void onForeground();

    public void onBackground();
}
