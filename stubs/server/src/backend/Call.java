package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the app's server for local runs and tests: one request as the handlers see it
 * (method, the path after the language and version segments, decoded query, body, the caller's
 * user and language), and the error answer {@code {"err_code","err_msg"}} as {@link Fail}.
 */
final class Call {

    /** An error answer: HTTP status and the app's err_code / err_msg. */
    static final class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    final HttpExchange exchange;
    final String method;
    final List<String> segments;
    final Map<String, String> query = new LinkedHashMap<>();
    final byte[] body;
    final String base;
    /** Language named by a path prefix (/hi/v1/...), or null. */
    final String pathLang;
    Store.User user;
    /** The caller's language: the path prefix, else the user's, else the data's default. */
    String lang;
    private Map<String, Object> json;

    Call(HttpExchange exchange, List<String> segments, String pathLang) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.segments = segments;
        this.pathLang = pathLang;
        this.body = readAll(exchange.getRequestBody());
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
        }
        this.base = "http://" + host;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = Aes.urlDecode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : Aes.urlDecode(pair.substring(eq + 1));
                if (!query.containsKey(key)) {
                    query.put(key, value);
                }
            }
        }
    }

    static Fail fail(int status, int code, String message) {
        return new Fail(status, code, message);
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(Aes.urlDecode(s));
            }
        }
        return out;
    }

    /** A numeric id, or -1. */
    static long number(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    String param(String name) {
        String value = query.get(name);
        return value == null ? "" : value;
    }

    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The JSON body; an empty body is an empty object, other text a 400 answer. */
    Map<String, Object> json() {
        if (json == null) {
            try {
                json = Json.parseObject(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw fail(400, 10002, "body is not a JSON object");
            }
        }
        return json;
    }

    /** A value from the body or, as the app also sends some in the query, from the query. */
    String field(String name) {
        String value = Json.str(json(), name);
        return value.isEmpty() ? param(name) : value;
    }

    String token() {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            return "";
        }
        auth = auth.trim();
        return auth.startsWith("HIN ") ? auth.substring(4).trim() : "";
    }

    Store.User requireUser() {
        if (user == null) {
            throw fail(401, 10001, "unknown or missing Authorization token");
        }
        return user;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
