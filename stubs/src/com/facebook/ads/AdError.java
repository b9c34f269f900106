package com.facebook.ads;

/**
 * Stand-in for a Facebook Audience Network error, under the obfuscated name the app calls
 * (b() = getErrorMessage).
 */
public class AdError {

    public static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /** getErrorMessage */
    public String b() {
        return message;
    }
}
