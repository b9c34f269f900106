package com.facebook.ads;

/**
 * Stand-in for a Facebook Audience Network error.
 */
public class AdError {

    public static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
