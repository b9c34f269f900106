package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in of the app's server for local runs and tests: files. The data folder's static/ files
 * (/static/NAME), image upload (POST vN/users/upload/, multipart part "image") and the uploaded
 * files (/uploads/ID), and the share page of an article (/share/ID).
 */
final class FileRoutes {

    /** A non-JSON answer. */
    static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final Data data;
    private final Store store;

    FileRoutes(Data data, Store store) {
        this.data = data;
        this.store = store;
    }

    /** Routes outside the versioned API. */
    void registerFiles(Router r) {
        r.add("GET", "static/{name}", this::staticFile);
        r.add("GET", "uploads/{id}", this::uploaded);
        r.add("GET", "share/{id}", this::share);
    }

    void registerApi(Router r) {
        r.add("POST", "users/upload", this::upload);
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private Object staticFile(Call c, Map<String, String> v) throws Exception {
        File f = data.staticFile(v.get("name"));
        if (f == null) {
            throw Call.fail(404, 10004, "no file " + v.get("name"));
        }
        return new Raw(type(f.getName()), Files.readAllBytes(f.toPath()));
    }

    /** Keeps the part "image" and answers {url: {origin, width, height}} for the feedback's images. */
    private Object upload(Call c, Map<String, String> v) throws Exception {
        c.requireUser();
        byte[] image = part(c.body, "image");
        if (image == null || image.length == 0) {
            throw Call.fail(400, 10002, "multipart part \"image\" missing");
        }
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
        if (decoded == null) {
            throw Call.fail(400, 10002, "the upload is not an image");
        }
        String id = store.newUploadId();
        store.uploads.put(id, image);
        return Json.obj("url", Json.obj("origin", c.base + "/uploads/" + id,
                "width", decoded.getWidth(), "height", decoded.getHeight()));
    }

    private Object uploaded(Call c, Map<String, String> v) throws Exception {
        byte[] bytes = store.uploads.get(v.get("id"));
        if (bytes == null) {
            throw Call.fail(404, 10004, "no upload " + v.get("id"));
        }
        boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        boolean gif = bytes.length > 4 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F';
        return new Raw(type(png ? "x.png" : gif ? "x.gif" : "x.jpg"), bytes);
    }

    private Object share(Call c, Map<String, String> v) {
        Map<String, Object> a = data.articleById.get(v.get("id"));
        if (a == null) {
            throw Call.fail(404, 20002, "article " + v.get("id") + " does not exist");
        }
        String title = Json.str(a, "title").replace("&", "&amp;").replace("<", "&lt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + Json.str(a, "content") + "</body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The content of a multipart/form-data part; the boundary is read from the body's first line. */
    static byte[] part(byte[] body, String name) {
        int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.US_ASCII), 0);
        if (eol <= 2 || body[0] != '-' || body[1] != '-') {
            return null;
        }
        byte[] delimiter = ("\r\n" + new String(body, 0, eol, StandardCharsets.US_ASCII)).getBytes(StandardCharsets.US_ASCII);
        int start = 0;
        while (start >= 0 && start < body.length) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            if (headersEnd < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int end = indexOf(body, delimiter, headersEnd + 4);
            if (end < 0) {
                return null;
            }
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, end);
            }
            start = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
