// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP answer. The app's parsers read the common envelope: {"status":1,"data":...} on success and
 * {"status":0,"error":{"code":..,"message":..}} on failure.
 */
public final class Reply {

    public static final String JSON = "application/json; charset=utf-8";

    int status = 200;
    String contentType = JSON;
    byte[] body = new byte[0];
    final List<String[]> headers = new ArrayList<>();

    /** {"status":1,"data":data}; data may be a JSONObject, a JSONArray or a plain value. */
    public static Reply ok(Object data) {
        JSONObject root = new JSONObject();
        try {
            root.put("status", 1);
            root.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json(root);
    }

    /** {"status":0,"error":{"code":code,"message":message}}. */
    public static Reply fail(int code, String message) {
        JSONObject root = new JSONObject();
        try {
            root.put("status", 0);
            root.put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json(root);
    }

    /** Any JSON body, for the few APIs with their own envelope. */
    public static Reply json(JSONObject root) {
        Reply reply = new Reply();
        reply.body = root.toString().getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    public static Reply bytes(String contentType, byte[] body) {
        Reply reply = new Reply();
        reply.contentType = contentType;
        reply.body = body;
        return reply;
    }

    public Reply status(int httpStatus) {
        this.status = httpStatus;
        return this;
    }

    public Reply header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    /** Sets the session cookie; a null id clears it. */
    public Reply sessionCookie(String sessionId) {
        if (sessionId == null) {
            return header("Set-Cookie", Store.SESSION_COOKIE + "=deleted; Path=/; Max-Age=0; HttpOnly");
        }
        return header("Set-Cookie", Store.SESSION_COOKIE + "=" + sessionId + "; Path=/; HttpOnly");
    }
}
