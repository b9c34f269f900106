/*
 * Callback with a no-argument completion hook and a string-result hook.
 */
package com.belvalin.callback;

public interface ActionHandler {
    void onComplete();

    void onResult(String target);
}
