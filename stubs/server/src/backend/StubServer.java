package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in of the app's server for local runs and tests: a small HTTP server on 127.0.0.1 that
 * answers the app's API from a data folder and from what callers post, kept in memory.
 *
 * <p>Requests come as {@code <base>/vN/<path>} (N = 1, 2, 4, 5, 7; the path decides, not N), or
 * {@code <base>/<lang>/vN/<path>} to name the caller's language (the app itself tells languages
 * apart only by host), plus {@code /static/NAME}, {@code /uploads/ID}, {@code /share/ID}, the
 * house ads at {@code /api/q} and the geocoder at {@code /maps/api/geocode/json}. Errors are a
 * non-2xx status with {@code {"err_code","err_msg"}}.
 *
 * <p>Start: {@code java -cp target/classes backend.StubServer --data stubs/server/data --port 8090}
 * (port 0 takes a free port); from Java: {@link #start(File, int)}.
 */
public final class StubServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final Data data;
    private final Store store;
    private final Router api = new Router();
    private final Router files = new Router();

    private StubServer(File dataDir, int port) throws IOException {
        data = new Data(dataDir);
        store = new Store(data);
        Feed feed = new Feed(data, store);
        new ArticleRoutes(data, store, feed).register(api);
        new UserRoutes(data, store, feed).register(api);
        AppRoutes app = new AppRoutes(data, store, feed);
        app.register(api);
        app.registerFiles(files);
        new MediaRoutes(data, feed).register(api);
        FileRoutes fileRoutes = new FileRoutes(data, store);
        fileRoutes.registerApi(api);
        fileRoutes.registerFiles(files);
        new AdRoutes(data).register(files);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 with the given data folder; port 0 takes a free port. */
    public static StubServer start(File dataDir, int port) throws IOException {
        StubServer server = new StubServer(dataDir, port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** For example "http://127.0.0.1:8090"; the app's DeveloperConfig url takes this. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            List<String> segments = Call.split(exchange.getRequestURI().getRawPath());
            String lang = null;
            if (segments.size() > 1 && segments.get(1).matches("v\\d+") && data.languages().contains(segments.get(0))) {
                lang = segments.remove(0);
            }
            boolean versioned = !segments.isEmpty() && segments.get(0).matches("v\\d+");
            if (versioned) {
                segments.remove(0);
            }
            Call call = new Call(exchange, segments, lang);
            Object answer;
            synchronized (store) {
                call.user = store.userByToken(call.token());
                call.lang = lang != null ? lang
                        : call.user != null && call.user.lang != null ? call.user.lang : data.defaultLanguage();
                answer = (versioned ? api : files).dispatch(call);
            }
            if (answer instanceof FileRoutes.Raw) {
                type = ((FileRoutes.Raw) answer).type;
                body = ((FileRoutes.Raw) answer).bytes;
            } else {
                body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Call.Fail f) {
            status = f.status;
            body = Json.write(Json.obj("err_code", f.code, "err_msg", f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = Json.write(Json.obj("err_code", 500, "err_msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File dataDir = new File("stubs/server/data");
        int port = 8090;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--data".equals(args[i])) {
                dataDir = new File(args[i + 1]);
            } else if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else {
                throw new IllegalArgumentException("usage: StubServer [--data DIR] [--port N]");
            }
        }
        StubServer server = start(dataDir, port);
        System.out.println(server.getBaseUrl());
        System.out.flush();
    }
}
