// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps method + path pattern to a handler.
 *
 * A pattern is a path whose segments are literal or "{name}" (one segment, read with
 * Request.pathVar), optionally followed by "?key=value&..." conditions that the query must carry, e.g.
 * "/userapi/cities?op_code=validate_pincode". When several routes match, the one with more literal
 * segments, then more conditions, wins; so "/userapi/v3/users/_logout" beats "/userapi/v3/users/{id}".
 * Methods are "GET", "POST", ... or several joined with '|', e.g. "GET|POST".
 */
public final class Router {

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final Set<String> methods;
        final String[] segments;
        final Map<String, String> conditions;
        final Handler handler;
        final int literals;

        Route(String methods, String pattern, Handler handler) {
            this.methods = new HashSet<>(Arrays.asList(methods.toUpperCase().split("\\|")));
            int q = pattern.indexOf('?');
            String path = q < 0 ? pattern : pattern.substring(0, q);
            this.conditions = new LinkedHashMap<>();
            if (q >= 0) {
                for (Map.Entry<String, List<String>> e : Request.parseUrlEncoded(pattern.substring(q + 1)).entrySet()) {
                    conditions.put(e.getKey(), e.getValue().get(0));
                }
            }
            this.segments = split(Request.normalisePath(path));
            int count = 0;
            for (String s : segments) {
                if (!isVariable(s)) {
                    count++;
                }
            }
            this.literals = count;
            this.handler = handler;
        }

        Map<String, String> match(String[] pathSegments, Request request) {
            if (pathSegments.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (isVariable(segments[i])) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), pathSegments[i]);
                } else if (!segments[i].equals(pathSegments[i])) {
                    return null;
                }
            }
            for (Map.Entry<String, String> c : conditions.entrySet()) {
                if (!c.getValue().equals(request.param(c.getKey()))) {
                    return null;
                }
            }
            return vars;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public synchronized void route(String methods, String pattern, Handler handler) {
        routes.add(new Route(methods, pattern, handler));
    }

    public void get(String pattern, Handler handler) {
        route("GET", pattern, handler);
    }

    public void post(String pattern, Handler handler) {
        route("POST", pattern, handler);
    }

    /** Runs the best matching route; 404 or 405 in the common envelope when there is none. */
    Reply dispatch(Request request) throws Exception {
        String[] pathSegments = split(request.path);
        Route best = null;
        Map<String, String> bestVars = null;
        boolean pathKnown = false;
        synchronized (this) {
            for (Route route : routes) {
                Map<String, String> vars = route.match(pathSegments, request);
                if (vars == null) {
                    continue;
                }
                pathKnown = true;
                if (!route.methods.contains(request.method)) {
                    continue;
                }
                if (best == null || route.literals > best.literals
                        || (route.literals == best.literals && route.conditions.size() > best.conditions.size())) {
                    best = route;
                    bestVars = vars;
                }
            }
        }
        if (best == null) {
            return pathKnown
                    ? Reply.fail(405, "Method " + request.method + " is not allowed here").status(405)
                    : Reply.fail(404, "No such endpoint: " + request.path).status(404);
        }
        request.pathVars = bestVars;
        return best.handler.handle(request);
    }

    private static boolean isVariable(String segment) {
        return segment.length() > 2 && segment.startsWith("{") && segment.endsWith("}");
    }

    private static String[] split(String path) {
        String trimmed = path.startsWith("/") ? path.substring(1) : path;
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }
}
