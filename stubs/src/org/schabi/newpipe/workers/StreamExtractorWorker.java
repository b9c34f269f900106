package org.schabi.newpipe.workers;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.stream_info.StreamInfo;
import org.schabi.newpipe.extractor.stream_info.VideoStream;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for NewPipe's YouTube stream-extraction worker (NewPipe is not served by Maven
 * Central). Run on an executor, it loads the watch page of url, reads the player response embedded in
 * it, and reports the progressive streams that carry a direct URL; streams the page only gives in
 * ciphered form are not decoded, so a page with none of them is a content error.
 */
public class StreamExtractorWorker implements Runnable {

    /**
     * Results: onReceive(info) the streams; onUnrecoverableError(Exception) the page could not
     * be loaded; onError(int) the page answered with an HTTP error; onContentError() the video has
     * no playable direct stream; onReCaptchaException(), onBlockedByGemaError() and
     * onContentErrorWithMessage(int) other refusals.
     */
    public interface OnStreamInfoReceivedListener {
        void onReceive(StreamInfo info);

        void onUnrecoverableError(Exception unrecoverable);

        void onError(int errorCode);

        void onReCaptchaException();

        void onBlockedByGemaError();

        void onContentErrorWithMessage(int errorCode);

        void onContentError();
    }

    private static final String MARKER = "ytInitialPlayerResponse";

    private final String url;
    private final OnStreamInfoReceivedListener callback;

    /**
     * @param serviceId the streaming service; only 0, YouTube, is served
     */
    public StreamExtractorWorker(int serviceId, String url, OnStreamInfoReceivedListener callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        String pageUrl = url.startsWith("//") ? "https:" + url : url;
        String page;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept-Language", "en");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                callback.onError(code);
                return;
            }
            page = read(connection.getInputStream());
            connection.disconnect();
        } catch (Exception e) {
            callback.onUnrecoverableError(e);
            return;
        }
        try {
            JSONObject response = playerResponse(page);
            JSONObject status = response == null ? null : response.optJSONObject("playabilityStatus");
            if (status != null && !"OK".equals(status.optString("status"))) {
                callback.onContentError();
                return;
            }
            JSONObject streaming = response == null ? null : response.optJSONObject("streamingData");
            JSONArray formats = streaming == null ? null : streaming.optJSONArray("formats");
            StreamInfo info = new StreamInfo(pageUrl);
            for (int i = 0; formats != null && i < formats.length(); i++) {
                JSONObject format = formats.getJSONObject(i);
                String streamUrl = format.optString("url", "");
                MediaFormat type = MediaFormat.getFromMimeType(format.optString("mimeType"));
                if (!streamUrl.isEmpty() && type != null) {
                    info.video_streams.add(new VideoStream(streamUrl, type.id, format.optString("qualityLabel", "")));
                }
            }
            if (info.video_streams.isEmpty()) {
                callback.onContentError();
            } else {
                callback.onReceive(info);
            }
        } catch (Exception e) {
            callback.onUnrecoverableError(e);
        }
    }

    private static JSONObject playerResponse(String page) throws Exception {
        int marker = page.indexOf(MARKER);
        int start = marker < 0 ? -1 : page.indexOf('{', marker);
        if (start < 0) {
            return null;
        }
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < page.length(); i++) {
            char ch = page.charAt(i);
            if (inString) {
                if (ch == '\\') {
                    i++;
                } else if (ch == '"') {
                    inString = false;
                }
            } else if (ch == '"') {
                inString = true;
            } else if (ch == '{') {
                depth++;
            } else if (ch == '}' && --depth == 0) {
                return new JSONObject(page.substring(start, i + 1));
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
