package com.google.android.exoplayer2.h.q;

import java.io.IOException;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * An HTTP answer with an error status: c the status code.
 */
public final class e extends IOException {

    public final int c;

    public e(int responseCode, String url) {
        super("Response code: " + responseCode + " for " + url);
        this.c = responseCode;
    }
}
