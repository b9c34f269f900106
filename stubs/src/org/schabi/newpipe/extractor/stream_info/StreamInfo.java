package org.schabi.newpipe.extractor.stream_info;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for NewPipe's stream info of one video: video_streams holds its progressive streams.
 */
public class StreamInfo {

    public final String id;
    public final List<VideoStream> video_streams = new ArrayList<>();

    public StreamInfo(String id) {
        this.id = id;
    }
}
