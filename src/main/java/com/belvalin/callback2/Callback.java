/*
 * Declares a single-method callback that reports an ApiError alongside a typed result.
 */
package com.belvalin.callback2;

import com.belvalin.net.ApiError;

public interface Callback<T> {
    void onResult(ApiError e, T t);
}
