package com.google.android.exoplayer2.metadata.emsg;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * An event message: a its scheme, b its value, d its id.
 */
public final class EventMessage implements Metadata.Entry {
    public final String a;
    public final String b;
    public final long d;

    public EventMessage(String schemeIdUri, String value, long id) {
        this.a = schemeIdUri;
        this.b = value;
        this.d = id;
    }
}
