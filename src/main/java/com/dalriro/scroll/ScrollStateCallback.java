/*
 * Invoked by BaseScrollCalculator when the scroll state becomes idle.
 */
package com.dalriro.scroll;

public interface ScrollStateCallback {
    void onScrollIdle();
}
