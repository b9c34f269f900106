package org.schabi.newpipe.extractor;

/**
 * Stand-in for NewPipe Extractor's media formats (the extractor is not served by Maven Central);
 * id is the format id that a VideoStream's format carries.
 */
public enum MediaFormat {
    MPEG_4(0, "video/mp4"),
    WEBM(1, "video/webm"),
    v3GPP(2, "video/3gpp");

    public final int id;
    public final String mimeType;

    MediaFormat(int id, String mimeType) {
        this.id = id;
        this.mimeType = mimeType;
    }

    /**
     * @return the format whose MIME type starts mimeType's, or null
     */
    public static MediaFormat getFromMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        for (MediaFormat format : values()) {
            if (mimeType.startsWith(format.mimeType)) {
                return format;
            }
        }
        return null;
    }
}
