/*
 * Callback that reports an analytics event with its parameters in an Android Bundle.
 */
package com.belvalin.callback;

import android.os.Bundle;

public interface EventBundleTracker {
    void trackBundleEvent(String eventName, Bundle param);
}
