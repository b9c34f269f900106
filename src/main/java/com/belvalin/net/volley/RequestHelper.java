/*
 * Contract for sending requests with an optional auth token, cancelling them by tag, and reading
 * shared auth and query values.
 */
package com.belvalin.net.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public interface RequestHelper {
    void send(Request<?> request, RequestQueue queue, boolean skipAuth, String token);

    void cancelRequests(Object tag);

    String getAuthToken();

    String getQueryString();
}
