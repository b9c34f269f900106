package com.belvalin.facebook;

/**
 * Result of a Facebook login: status 200 with the signed-in user, or another code and a message
 * when it was cancelled or failed (user is then null).
 */
public interface ShareListener {

    void onResult(int status, String message, User user);
}
