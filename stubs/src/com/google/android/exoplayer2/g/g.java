package com.google.android.exoplayer2.g;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * The selections of all renderers: a(r) renderer r's selection, or null.
 */
public final class g {

    private final f[] selections;

    public g(f... selections) {
        this.selections = selections;
    }

    public f a(int renderer) {
        return renderer < selections.length ? selections[renderer] : null;
    }
}
