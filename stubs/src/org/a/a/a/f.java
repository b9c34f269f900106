package org.a.a.a;

/**
 * Stand-in for the stream extractor's media formats (the extractor library is not served under
 * these names); f is the format id that a stream's g.b carries.
 */
public enum f {
    MPEG_4(0, "video/mp4"),
    WEBM(1, "video/webm"),
    v3GPP(2, "video/3gpp");

    public final int f;
    public final String mimeType;

    f(int id, String mimeType) {
        this.f = id;
        this.mimeType = mimeType;
    }

    /**
     * @return the format whose MIME type starts mimeType's, or null
     */
    public static f fromMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        for (f format : values()) {
            if (mimeType.startsWith(format.mimeType)) {
                return format;
            }
        }
        return null;
    }
}
