package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the app's server for local runs and tests: the route table. A pattern is the path
 * after the version segment, e.g. {@code "articles/{tag}/{id}/likes"}; {@code {name}} takes one
 * segment. Routes are tried in the order they were added.
 */
final class Router {

    interface Handler {
        /** Answers with a JSON value (object or array), written with status 200. */
        Object handle(Call call, Map<String, String> vars) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    Router add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
        return this;
    }

    /** Runs the matching route; 404 when no pattern fits, 405 when only the method differs. */
    Object dispatch(Call call) throws Exception {
        boolean pathMatched = false;
        for (Route route : routes) {
            Map<String, String> vars = match(route.parts, call.segments);
            if (vars == null) {
                continue;
            }
            if (!route.method.equals(call.method)) {
                pathMatched = true;
                continue;
            }
            return route.handler.handle(call, vars);
        }
        if (pathMatched) {
            throw Call.fail(405, 10003, "method " + call.method + " not allowed here");
        }
        throw Call.fail(404, 10004, "no such endpoint: " + String.join("/", call.segments));
    }

    private static Map<String, String> match(String[] parts, List<String> segments) {
        if (parts.length != segments.size()) {
            return null;
        }
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.startsWith("{") && part.endsWith("}")) {
                vars.put(part.substring(1, part.length() - 1), segments.get(i));
            } else if (!part.equals(segments.get(i))) {
                return null;
            }
        }
        return vars;
    }
}
