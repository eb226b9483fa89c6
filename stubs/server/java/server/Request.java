// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One incoming request, parsed: the query string, a form body (url-encoded or multipart), a JSON body,
 * uploaded files, cookies, path variables and the session user. Keys are kept literally, so
 * "filters[courseId]" or "0[otype]" are looked up as written.
 */
public final class Request {

    /** One uploaded file of a multipart body. */
    public static final class FilePart {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        FilePart(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final ReplacementServer server;
    final String method;
    final String path;
    private final HttpExchange exchange;
    private final Map<String, List<String>> query;
    private final Map<String, List<String>> form = new LinkedHashMap<>();
    private final Map<String, FilePart> files = new LinkedHashMap<>();
    private final Map<String, String> cookies = new LinkedHashMap<>();
    private JSONObject json;
    private byte[] body = new byte[0];
    Map<String, String> pathVars = new LinkedHashMap<>();

    Request(ReplacementServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = normalisePath(exchange.getRequestURI().getRawPath());
        this.query = parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        parseCookies(exchange.getRequestHeaders().getFirst("Cookie"));
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            body = readAll(exchange.getRequestBody());
            parseBody(exchange.getRequestHeaders().getFirst("Content-Type"));
        }
    }

    // ------------------------------------------------------------------ parameters

    /** The first value of a parameter: from the query, else the form body, else the JSON body. */
    public String param(String name) {
        List<String> values = query.get(name);
        if (values == null || values.isEmpty()) {
            values = form.get(name);
        }
        if (values != null && !values.isEmpty()) {
            return values.get(0);
        }
        if (json != null && json.has(name) && !json.isNull(name)) {
            return json.opt(name).toString();
        }
        return null;
    }

    /** The parameter, trimmed; def when it is missing or blank. */
    public String param(String name, String def) {
        String value = param(name);
        return value == null || value.trim().isEmpty() ? def : value.trim();
    }

    public boolean has(String name) {
        return param(name) != null;
    }

    /** The parameter as a whole number; def when missing; a refusal when it is not a number. */
    public long longParam(String name, long def) {
        String value = param(name, null);
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw ApiError.invalid(name + " must be a number");
        }
    }

    /** A parameter holding comma-separated ids, e.g. filters[course_id]=103,111; empty when absent. */
    public List<Long> idList(String name) {
        List<Long> ids = new ArrayList<>();
        String value = param(name, null);
        if (value == null) {
            return ids;
        }
        for (String part : value.split(",")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            try {
                ids.add(Long.parseLong(part));
            } catch (NumberFormatException e) {
                throw ApiError.invalid(name + " must hold numeric ids");
            }
        }
        return ids;
    }

    /** Every parameter (query, form, then top-level JSON values), first value of each. */
    public Map<String, String> params() {
        Map<String, String> all = new LinkedHashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!json.isNull(key)) {
                    all.put(key, json.opt(key).toString());
                }
            }
        }
        for (Map.Entry<String, List<String>> e : form.entrySet()) {
            if (!e.getValue().isEmpty()) {
                all.put(e.getKey(), e.getValue().get(0));
            }
        }
        for (Map.Entry<String, List<String>> e : query.entrySet()) {
            if (!e.getValue().isEmpty()) {
                all.put(e.getKey(), e.getValue().get(0));
            }
        }
        return all;
    }

    /**
     * Form arrays posted as "index[field]=value" (e.g. the tracking batch "0[otype]=PAGEVIEW"), grouped
     * by index in index order: [{otype:PAGEVIEW,...}, ...]. Keys not of that form are left out.
     */
    public List<Map<String, String>> indexedGroups() {
        TreeMap<Integer, Map<String, String>> groups = new TreeMap<>();
        for (Map.Entry<String, String> e : params().entrySet()) {
            String key = e.getKey();
            int open = key.indexOf('[');
            if (open <= 0 || !key.endsWith("]")) {
                continue;
            }
            int index;
            try {
                index = Integer.parseInt(key.substring(0, open));
            } catch (NumberFormatException ex) {
                continue;
            }
            String field = key.substring(open + 1, key.length() - 1);
            Map<String, String> group = groups.get(index);
            if (group == null) {
                group = new LinkedHashMap<>();
                groups.put(index, group);
            }
            group.put(field, e.getValue());
        }
        return new ArrayList<>(groups.values());
    }

    /** The JSON body, or null when the body was not JSON. */
    public JSONObject json() {
        return json;
    }

    public FilePart file(String name) {
        return files.get(name);
    }

    public byte[] body() {
        return body;
    }

    /** A {name} segment of the route pattern. */
    public String pathVar(String name) {
        return pathVars.get(name);
    }

    /** A {name} segment that must be a number. */
    public long pathLong(String name) {
        try {
            return Long.parseLong(pathVars.get(name));
        } catch (NumberFormatException | NullPointerException e) {
            throw ApiError.invalid("Invalid " + name);
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String cookie(String name) {
        return cookies.get(name);
    }

    public String remoteAddress() {
        InetSocketAddress address = exchange.getRemoteAddress();
        return address == null || address.getAddress() == null ? "" : address.getAddress().getHostAddress();
    }

    public boolean isLoopbackOrPrivateClient() {
        InetSocketAddress address = exchange.getRemoteAddress();
        return address == null || address.getAddress() == null
                || address.getAddress().isLoopbackAddress() || address.getAddress().isSiteLocalAddress()
                || address.getAddress().isLinkLocalAddress();
    }

    public String path() {
        return path;
    }

    public String method() {
        return method;
    }

    // ------------------------------------------------------------------ session

    /** The session named by the request's cookie, or null when there is none or it has ended. */
    public Store.Session session() {
        return server.store().session(cookie(Store.SESSION_COOKIE));
    }

    /** The logged-in user's id, or null. */
    public Long userId() {
        Store.Session session = session();
        return session == null ? null : session.userId;
    }

    /** The logged-in user; refuses with code 10002 (the app logs out) when there is none. */
    public Store.User requireUser() {
        Long userId = userId();
        Store.User user = userId == null ? null : server.store().user(userId);
        if (user == null) {
            throw new ApiError(ApiError.NOT_LOGGED_IN, "Please log in to continue");
        }
        return user;
    }

    /** The logged-in user, who must be the user named in the request (code 1475 otherwise). */
    public Store.User requireUser(long claimedUserId) {
        Store.User user = requireUser();
        if (user.id != claimedUserId) {
            throw new ApiError(ApiError.INVALID_USER_ID, "You are not allowed to access this user");
        }
        return user;
    }

    // ------------------------------------------------------------------ parsing

    static String normalisePath(String rawPath) {
        String decoded = decode(rawPath == null ? "/" : rawPath, false);
        String collapsed = decoded.replaceAll("/{2,}", "/");
        if (collapsed.length() > 1 && collapsed.endsWith("/")) {
            collapsed = collapsed.substring(0, collapsed.length() - 1);
        }
        return collapsed.isEmpty() ? "/" : collapsed;
    }

    static Map<String, List<String>> parseUrlEncoded(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
            List<String> values = map.get(key);
            if (values == null) {
                values = new ArrayList<>();
                map.put(key, values);
            }
            values.add(value);
        }
        return map;
    }

    private static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseCookies(String header) {
        if (header == null) {
            return;
        }
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
    }

    private void parseBody(String contentType) {
        String type = contentType == null ? "" : contentType.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(contentType);
        } else if (type.contains("json") || (type.isEmpty() && text.startsWith("{"))) {
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                throw ApiError.invalid("The request body is not valid JSON");
            }
        } else {
            form.putAll(parseUrlEncoded(text));
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                boundary = part.substring("boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            throw ApiError.invalid("Multipart body without a boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            // the CRLF before the delimiter belongs to the delimiter
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(start, end);
            pos = next;
        }
    }

    private void readPart(int start, int end) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int contentStart;
        if (headerEnd >= 0 && headerEnd <= end) {
            contentStart = headerEnd + 4;
        } else {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
            contentStart = headerEnd + 2;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String partType = "application/octet-stream";
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                partType = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null) {
            return;
        }
        byte[] content = new byte[Math.max(0, end - contentStart)];
        System.arraycopy(body, contentStart, content, 0, content.length);
        if (fileName != null) {
            files.put(name, new FilePart(fileName, partType, content));
        } else {
            List<String> values = form.get(name);
            if (values == null) {
                values = new ArrayList<>();
                form.put(name, values);
            }
            values.add(new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String attribute) {
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.startsWith(attribute + "=")) {
                String value = part.substring(attribute.length() + 1).trim();
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private int skipLineEnd(int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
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

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
