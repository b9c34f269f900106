package org.schabi.newpipe.extractor.stream_info;

/**
 * Stand-in for NewPipe's extracted video stream: url its direct URL, format its format id
 * (MediaFormat.id), resolution its label such as "360p".
 */
public class VideoStream {

    public final String url;
    public final int format;
    public final String resolution;

    public VideoStream(String url, int formatId, String resolution) {
        this.url = url;
        this.format = formatId;
        this.resolution = resolution;
    }
}
