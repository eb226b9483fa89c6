// Stand-in for the Applozic chat SDK, which no registry serves: the small HTTP client the other
// stand-in classes use to talk to the app's replacement server under CommonConstants.MN_DOMAIN_NAME
// + "/applozic/...". Requests run on a shared background pool; results are handed back on the main
// thread. Every answer is a JSON object with "status" ("success" or "error") and, on error, "message".
//
// Endpoints the replacement server implements (GET params in the query, POST params form-encoded):
//   POST /applozic/login          userId, displayName, email, password, imageLink, authenticationTypeId
//                                 -> {status}
//   POST /applozic/logout         userId -> {status}
//   POST /applozic/push/register  userId, registrationId -> {status}
//   GET  /applozic/channel        clientGroupId, userId (optional)
//                                 -> {status, channel:{key:int, clientGroupId, name, members:[{userId, displayName}]}}
//                                 (status "error" when no such channel exists yet)
//   POST /applozic/message/send   userId (sender), key (client-made, idempotent: a resend with the same
//                                 key must not add a second message), to (user id) | groupId (channel key),
//                                 message, contentType, createdAtTime (ms), metadata (JSON object text,
//                                 e.g. {"questionId":"42"}), fileMeta (JSON text, optional) -> {status, message:MSG}
//   GET  /applozic/messages       userId, groupId | contactId, createdBefore (ms, optional), pageSize
//                                 -> {status, messages:[MSG, oldest first]} (the newest pageSize before createdBefore)
//   GET  /applozic/sync           userId, updatedAfter (ms, optional)
//                                 -> {status, serverTime:ms, messages:[MSG of the user's conversations added or
//                                    changed after updatedAfter; none when updatedAfter is absent],
//                                    typing:[user ids now typing to this user]}
//   POST /applozic/message/read   userId, groupId | contactId -> {status} (marks the others' messages read)
//   POST /applozic/typing         userId, groupId | contactId, typing (1|0) -> {status}
//   POST /applozic/attachment/upload  multipart: userId, file
//                                 -> {status, fileMeta:{blobKey, name, size, contentType, thumbnailUrl}}
//   GET  /applozic/attachment     blobKey -> the file's bytes
// MSG = {key, from, to (1:1 only), groupId (channel only), message, contentType (0 text, 1 attachment),
//        metadata:{...}, createdAtTime:ms, delivered:bool, read:bool, fileMeta (optional)}.
// An expert's reply is a /message/send with the expert's userId and the channel's groupId, carrying
// metadata {"questionId": ...}; the student's chat screen gets it through /sync.
package com.applozic.mobicomkit.api;

import android.os.Handler;
import android.os.Looper;

import com.quavodor.application.constants.CommonConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AlServerClient {

    /** Receives download progress in percent (0..100). */
    public interface ProgressListener {
        void onProgress(int percentage);
    }

    private static final int TIMEOUT_MS = 30000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    private AlServerClient() {
    }

    public static void runInBackground(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static synchronized Handler mainHandler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void runOnMain(Runnable runnable) {
        mainHandler().post(runnable);
    }

    private static String url(String path) {
        return CommonConstants.MN_DOMAIN_NAME + "/applozic" + path;
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** GET path?params; returns the JSON answer, throwing when the status is not "success". */
    public static JSONObject get(String path, Map<String, String> params) throws IOException, JSONException {
        String query = encode(params);
        HttpURLConnection connection = open(url(path) + (query.isEmpty() ? "" : "?" + query));
        connection.setRequestMethod("GET");
        return readJson(connection);
    }

    /** POST path with form-encoded params; returns the JSON answer, throwing on an error status. */
    public static JSONObject post(String path, Map<String, String> params) throws IOException, JSONException {
        HttpURLConnection connection = open(url(path));
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        byte[] body = encode(params).getBytes("UTF-8");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return readJson(connection);
    }

    /** Multipart POST of the form params plus one file sent as the part "file". */
    public static JSONObject upload(String path, Map<String, String> params, File file, String mimeType) throws IOException, JSONException {
        String boundary = "al-" + UUID.randomUUID();
        HttpURLConnection connection = open(url(path));
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n").getBytes("UTF-8"));
                    out.write(entry.getValue().getBytes("UTF-8"));
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: "
                    + (mimeType != null ? mimeType : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out, 0, null);
            } finally {
                in.close();
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return readJson(connection);
    }

    /** GET path?params and writes the body to target, reporting progress when the length is known. */
    public static void download(String path, Map<String, String> params, File target, ProgressListener listener) throws IOException {
        String query = encode(params);
        HttpURLConnection connection = open(url(path) + (query.isEmpty() ? "" : "?" + query));
        connection.setRequestMethod("GET");
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("Download failed with HTTP " + code);
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(target);
        try {
            copy(in, out, connection.getContentLength(), listener);
        } finally {
            in.close();
            out.close();
            connection.disconnect();
        }
    }

    public static void copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            if (listener != null && total > 0) {
                listener.onProgress((int) (done * 100 / total));
            }
        }
    }

    private static HttpURLConnection open(String address) throws IOException {
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return (HttpURLConnection) connection;
    }

    private static JSONObject readJson(HttpURLConnection connection) throws IOException, JSONException {
        try {
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                copy(in, bytes, 0, null);
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            if (!"success".equals(json.optString("status"))) {
                throw new IOException(json.optString("message", "HTTP " + code));
            }
            return json;
        } finally {
            connection.disconnect();
        }
    }
}
