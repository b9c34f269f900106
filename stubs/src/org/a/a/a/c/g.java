package org.a.a.a.c;

/**
 * Stand-in for one extracted video stream: a its direct URL, b its format id (org.a.a.a.f),
 * c its resolution label such as "360p".
 */
public class g {

    public final String a;
    public final int b;
    public final String c;

    public g(String url, int formatId, String resolution) {
        this.a = url;
        this.b = formatId;
        this.c = resolution;
    }
}
