/*
 * Runs a loopback server on a free port, and its daemon thread hands each connection to the
 * executor. A request is answered from the complete file, from the part file and then the origin
 * under a per-URL lock, or straight from the origin. Unlike AndroidVideoCache, it never trims the
 * cache directory by total size or file count. It also labels every response video/mp4 instead of
 * passing on the origin's content type.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.danikula.videocache.support.ProxyLog;
import com.danikula.videocache.support.RangeRequestHub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for AndroidVideoCache's local HTTP video cache proxy (com.danikula:videocache, which
 * Maven Central does not serve), with the app's additions: the builder's executor and the range
 * requests of support.RangeRequestHub. A player reads http://127.0.0.1:port/&lt;encoded url&gt;;
 * the proxy streams the origin's bytes to it while appending them to "&lt;name&gt;.download" in
 * the cache directory, and renames that file to &lt;name&gt; once it holds the whole video. A request that starts inside the cached bytes is served
 * from the file and then from the origin; one that starts beyond them is passed through, and the
 * gap is requested from the range listeners (com.danikula.videocache.support.RangeRequestHub).
 */
public class HttpProxyCacheServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Md5FileNameGenerator nameGenerator;
    private final File cacheDir;
    private final Executor executor;
    private ServerSocket serverSocket;
    private int port;

    private HttpProxyCacheServer(Md5FileNameGenerator nameGenerator, File cacheDir, Executor executor) {
        this.nameGenerator = nameGenerator;
        this.cacheDir = cacheDir;
        this.executor = executor;
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
            port = serverSocket.getLocalPort();
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            }, "video-proxy");
            acceptor.setDaemon(true);
            acceptor.start();
        } catch (IOException e) {
            ProxyLog.d("", "### video proxy cannot start : " + e);
            serverSocket = null;
        }
    }

    /**
     * Builder: fileNameGenerator, cacheDirectory, executor (the request threads); build() builds
     * and starts the proxy.
     */
    public static class Builder {
        private final Context context;
        private Md5FileNameGenerator nameGenerator = new Md5FileNameGenerator();
        private File cacheDir;
        private Executor executor;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder fileNameGenerator(Md5FileNameGenerator nameGenerator) {
            this.nameGenerator = nameGenerator;
            return this;
        }

        public Builder cacheDirectory(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public HttpProxyCacheServer build() {
            File dir = cacheDir != null ? cacheDir : new File(context.getCacheDir(), "video-cache");
            // The default executor is an unbounded cached thread pool, whereas AndroidVideoCache
            // handles requests on a fixed pool of eight threads.
            return new HttpProxyCacheServer(nameGenerator, dir, executor != null ? executor : Executors.newCachedThreadPool());
        }
    }

    /**
     * @return a file URI when the whole video is cached, else the proxy URL for url (url itself
     * when the proxy could not start)
     */
    public String getProxyUrl(String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        if (isCached(url)) {
            return Uri.fromFile(getCacheFile(url)).toString();
        }
        // Here the proxy counts as down only when its socket failed to open; AndroidVideoCache
        // pings its proxy first and returns the original URL when that ping fails.
        if (serverSocket == null) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    /**
     * @return where the whole video of url is (or will be) stored
     */
    public File getCacheFile(String url) {
        return new File(cacheDir, nameGenerator.generate(url));
    }

    public boolean isCached(String url) {
        return url != null && getCacheFile(url).exists();
    }

    private File partFile(String url) {
        return new File(cacheDir, nameGenerator.generate(url) + ".download");
    }

    private void acceptLoop() {
        while (serverSocket != null && !serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                ProxyLog.d("", "### video proxy accept failed : " + e);
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            long start = 0;
            long end = -1;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    Matcher m = RANGE.matcher(line.substring(colon + 1).trim());
                    if (m.find()) {
                        start = Long.parseLong(m.group(1));
                        end = m.group(2).isEmpty() ? -1 : Long.parseLong(m.group(2));
                    }
                }
            }
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) {
                writeStatus(socket.getOutputStream(), 400, "Bad Request");
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            respond(url, start, end, socket.getOutputStream());
        } catch (IOException e) {
            ProxyLog.d("", "### video proxy request ended : " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void respond(String url, long start, long end, OutputStream out) throws IOException {
        File complete = getCacheFile(url);
        if (complete.exists()) {
            long length = complete.length();
            long last = end < 0 || end >= length ? length - 1 : end;
            writeHeaders(out, start, last, length);
            InputStream file = new FileInputStream(complete);
            try {
                copy(file, out, start, last - start + 1);
            } finally {
                file.close();
            }
            return;
        }
        long cachedNow;
        synchronized (lockFor(url)) {
            cachedNow = partFile(url).length();
        }
        // Any start past the cached bytes bypasses the file here, whereas AndroidVideoCache
        // bypasses its cache only when the start lies more than a fifth of the video's length
        // beyond the cached bytes.
        if (start > cachedNow) {
            RangeRequestHub.getInstance().request(url, cachedNow, start - 1);
            passThrough(url, start, end, out);
            return;
        }
        synchronized (lockFor(url)) {
            File part = partFile(url);
            long cached = part.length();
            HttpURLConnection origin = null;
            int code = -1;
            try {
                origin = open(url, cached, -1);
                code = origin.getResponseCode();
            } catch (IOException offline) {
                ProxyLog.d("", "### video origin unreachable : " + offline);
            }
            if (code != 200 && code != 206) {
                if (origin != null) {
                    origin.disconnect();
                }
                if (cached > start) {
                    // without the origin, what the file holds is all there is
                    writeHeaders(out, start, cached - 1, -1);
                    InputStream file = new FileInputStream(part);
                    try {
                        copy(file, out, start, cached - start);
                    } finally {
                        file.close();
                    }
                } else {
                    writeStatus(out, code > 0 ? code : 502, "Origin Error");
                }
                return;
            }
            long originLength = contentLength(origin, cached, code);
            if (code == 200 && cached > 0) {
                // the origin ignored the range: start the file again
                part.delete();
                cached = 0;
            }
            long total = originLength;
            long last = end < 0 || (total > 0 && end >= total) ? total - 1 : end;
            writeHeaders(out, start, last, total);
            RandomAccessFile file = new RandomAccessFile(part, "rw");
            InputStream body = origin.getInputStream();
            boolean clientOpen = true;
            try {
                long position = start;
                if (cached > start) {
                    byte[] buffer = new byte[8192];
                    file.seek(start);
                    while (position < cached && (last < 0 || position <= last)) {
                        int n = file.read(buffer, 0, (int) Math.min(buffer.length, cached - position));
                        if (n <= 0) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        position += n;
                    }
                }
                file.seek(cached);
                byte[] buffer = new byte[8192];
                long written = cached;
                boolean reachedEnd = false;
                int n;
                while (true) {
                    n = body.read(buffer);
                    if (n == -1) {
                        reachedEnd = true;
                        break;
                    }
                    file.write(buffer, 0, n);
                    if (clientOpen && (last < 0 || written <= last)) {
                        int from = (int) Math.max(0, position - written);
                        int count = n - from;
                        if (last >= 0) {
                            count = (int) Math.min(count, last - (written + from) + 1);
                        }
                        if (count > 0) {
                            try {
                                out.write(buffer, from, count);
                                position += count;
                            } catch (IOException closed) {
                                clientOpen = false;
                            }
                        }
                    }
                    written += n;
                    if (!clientOpen || (last >= 0 && written > last)) {
                        break;
                    }
                }
                if ((total > 0 && written >= total) || (total < 0 && reachedEnd)) {
                    file.close();
                    part.renameTo(complete);
                }
            } finally {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
                body.close();
                origin.disconnect();
            }
        }
    }

    private void passThrough(String url, long start, long end, OutputStream out) throws IOException {
        HttpURLConnection origin = open(url, start, end);
        int code = origin.getResponseCode();
        if (code != 200 && code != 206) {
            origin.disconnect();
            writeStatus(out, code, "Origin Error");
            return;
        }
        long total = contentLength(origin, start, code);
        long last = end < 0 ? total - 1 : end;
        writeHeaders(out, start, last, total);
        InputStream body = origin.getInputStream();
        try {
            if (code == 200) {
                copy(body, out, start, last - start + 1);
            } else {
                copy(body, out, 0, last - start + 1);
            }
        } finally {
            body.close();
            origin.disconnect();
        }
    }

    private final java.util.Map<String, Object> locks = new java.util.HashMap<>();

    private synchronized Object lockFor(String url) {
        Object lock = locks.get(url);
        if (lock == null) {
            lock = new Object();
            locks.put(url, lock);
        }
        return lock;
    }

    private static HttpURLConnection open(String url, long start, long end) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        if (start > 0 || end >= 0) {
            connection.setRequestProperty("Range", "bytes=" + start + "-" + (end >= 0 ? end : ""));
        }
        return connection;
    }

    /**
     * @return the whole video's length, or -1 when the origin does not say
     */
    private static long contentLength(HttpURLConnection connection, long start, int code) {
        String range = connection.getHeaderField("Content-Range");
        if (range != null && range.lastIndexOf('/') > 0) {
            try {
                return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        long length = connection.getContentLength();
        if (length < 0) {
            return -1;
        }
        return code == 206 ? start + length : length;
    }

    private static void writeHeaders(OutputStream out, long start, long last, long total) throws IOException {
        StringBuilder headers = new StringBuilder();
        boolean partial = start > 0;
        headers.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        headers.append("Content-Type: video/mp4\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
        if (last >= start) {
            headers.append("Content-Length: ").append(last - start + 1).append("\r\n");
            if (partial) {
                headers.append("Content-Range: bytes ").append(start).append('-').append(last)
                        .append('/').append(total > 0 ? String.valueOf(total) : "*").append("\r\n");
            }
        }
        headers.append("\r\n");
        out.write(headers.toString().getBytes("UTF-8"));
        out.flush();
    }

    private static void writeStatus(OutputStream out, int code, String message) throws IOException {
        out.write(("HTTP/1.1 " + code + " " + message + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes("UTF-8"));
        out.flush();
    }

    private static void copy(InputStream in, OutputStream out, long skip, long count) throws IOException {
        while (skip > 0) {
            long skipped = in.skip(skip);
            if (skipped <= 0) {
                break;
            }
            skip -= skipped;
        }
        byte[] buffer = new byte[8192];
        long left = count;
        int n;
        while ((count < 0 || left > 0)
                && (n = in.read(buffer, 0, (int) (count < 0 ? buffer.length : Math.min(buffer.length, left)))) != -1) {
            out.write(buffer, 0, n);
            left -= n;
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c == -1 && line.length() == 0 ? null : line.toString();
    }
}
