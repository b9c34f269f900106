package com.google.android.exoplayer2;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * A media format: its MIME type, size and metadata.
 */
public final class Format {

    public final String id;
    public final String sampleMimeType;
    public final int width;
    public final int height;
    public final Metadata metadata;

    public Format(String id, String sampleMimeType, int width, int height, Metadata metadata) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.width = width;
        this.height = height;
        this.metadata = metadata;
    }

    /**
     * @return a one-line description for logs
     */
    public static String toLogString(Format format) {
        if (format == null) {
            return "null";
        }
        return "id=" + format.id + ", mimeType=" + format.sampleMimeType
                + (format.width > 0 ? ", res=" + format.width + "x" + format.height : "");
    }
}
