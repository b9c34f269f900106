package com.google.android.gms.ads;

/**
 * Stand-in for a Google Mobile Ads request. The stand-in asks nothing of it.
 */
public final class AdRequest {

    /** The code a load reports when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
