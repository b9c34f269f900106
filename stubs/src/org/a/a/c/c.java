package org.a.a.c;

import org.a.a.a.c.g;
import org.a.a.a.f;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for a YouTube stream-extraction worker (the extractor library is not served under these
 * names). Run on an executor, it loads the watch page of url, reads the player response embedded in
 * it, and reports the progressive streams that carry a direct URL; streams the page only gives in
 * ciphered form are not decoded, so a page with none of them is a content error.
 */
public class c implements Runnable {

    /**
     * Results: a(info) the streams; a(Exception) the page could not be loaded; a(int) the page
     * answered with an HTTP error; c() the video has no playable direct stream; a(), b() and b(int)
     * other refusals.
     */
    public interface a_2 {
        void a(org.a.a.a.c.c info);

        void a(Exception unrecoverable);

        void a(int errorCode);

        void a();

        void b();

        void b(int errorCode);

        void c();
    }

    private static final String MARKER = "ytInitialPlayerResponse";

    private final String url;
    private final a_2 callback;

    /**
     * @param serviceId the streaming service; only 0, YouTube, is served
     */
    public c(int serviceId, String url, a_2 callback) {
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
                callback.a(code);
                return;
            }
            page = read(connection.getInputStream());
            connection.disconnect();
        } catch (Exception e) {
            callback.a(e);
            return;
        }
        try {
            JSONObject response = playerResponse(page);
            JSONObject status = response == null ? null : response.optJSONObject("playabilityStatus");
            if (status != null && !"OK".equals(status.optString("status"))) {
                callback.c();
                return;
            }
            JSONObject streaming = response == null ? null : response.optJSONObject("streamingData");
            JSONArray formats = streaming == null ? null : streaming.optJSONArray("formats");
            org.a.a.a.c.c info = new org.a.a.a.c.c(pageUrl);
            for (int i = 0; formats != null && i < formats.length(); i++) {
                JSONObject format = formats.getJSONObject(i);
                String streamUrl = format.optString("url", "");
                f type = f.fromMimeType(format.optString("mimeType"));
                if (!streamUrl.isEmpty() && type != null) {
                    info.m.add(new g(streamUrl, type.f, format.optString("qualityLabel", "")));
                }
            }
            if (info.m.isEmpty()) {
                callback.c();
            } else {
                callback.a(info);
            }
        } catch (Exception e) {
            callback.a(e);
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
