package com.quavodor.application.model.manager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.listener.ParsingExceptionCallback;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley implementation of WebServiceRules. Every request runs through MNJsonObjectRequest, so the
 * session check and the parser run on the network thread; the parsed AppData (possibly null) then
 * reaches the listener on the main thread as onAPIResponse(data, tag).
 *
 * Failures: a JSONException from the parser arrives as onAPIParsingException(ex, tag); a network
 * failure, timeout, server error or other parsing failure as onInternalServerError(message, tag).
 * A 4xx reply whose body the parser turns into a failed AppData (the usual status/error envelope)
 * is delivered through onAPIResponse like any other failed result.
 *
 * Requests send the stored cookies for their host, and cookies set by any response are stored in
 * QuavodorApplication.cookieStore.
 */
public class WebService implements WebServiceRules {

    private static final String TAG = WebService.class.getSimpleName();
    private static final int TIMEOUT_MS = 30000;
    private static final String CHARSET = "UTF-8";
    private static final String LINE_END = "\r\n";

    private final ApiParser apiParser;
    private final OnAPIResponseListener apiResponseListener;

    /**
     * Either may be null: without a parser the raw response text becomes the AppData's data, and
     * without a listener results are dropped.
     */
    public WebService(ApiParser apiParser, OnAPIResponseListener apiResponseListener) {
        this.apiParser = apiParser != null ? apiParser : new ApiParser() {
            @Override
            public AppData parseApiResponse(String url, String response, String requestTag) {
                return new AppData().setData(response);
            }
        };
        this.apiResponseListener = apiResponseListener;
    }

    @Override
    public void getData(String strUrl, Map<String, String> headers, String tagName) {
        enqueue(new ApiRequest(Request.Method.GET, strUrl, headers, null, tagName, new Delivery(tagName)));
    }

    /**
     * Posts params form-encoded.
     */
    @Override
    public void postData(String strUrl, Map<String, String> headers, Map<String, String> params, String tagName) {
        enqueue(new ApiRequest(Request.Method.POST, strUrl, headers, new FormBody(params), tagName, new Delivery(tagName)));
    }

    /**
     * A null body is sent as an empty JSON object.
     */
    @Override
    public void postJSONRequest(String strUrl, Map<String, String> headers, JSONObject data, String tagName) {
        JSONObject body = data != null ? data : new JSONObject();
        enqueue(new ApiRequest(strUrl, headers, body, tagName, new Delivery(tagName)));
    }

    @Override
    public void putData(String strUrl, Map<String, String> headers, Map<String, String> params, String tagName) {
        enqueue(new ApiRequest(Request.Method.PUT, strUrl, headers, new FormBody(params), tagName, new Delivery(tagName)));
    }

    /**
     * Multipart upload; each file's part type comes from fileTypes under the same key as in files,
     * else from the file name. A null or empty file map sends the params alone as multipart.
     */
    @Override
    public void uploadFiles(String strUrl, Map<String, String> headers, Map<String, String> params, Map<String, File> files, String tagName, Map<String, String> fileTypes) {
        enqueue(new ApiRequest(Request.Method.POST, strUrl, headers, new MultipartBody(params, files, fileTypes), tagName, new Delivery(tagName)));
    }

    @Override
    public void cancelRequestByTag(String tagName) {
        if (tagName != null) {
            QuavodorApplication.getInstance().getRequestQueue().cancelAll(tagName);
        }
    }

    private void enqueue(ApiRequest request) {
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Answers are always fetched fresh.
        request.setShouldCache(false);
        QuavodorApplication.getInstance().getRequestQueue().add(request);
    }

    // ------------------------------------------------------------------------------------------
    // Request bodies
    // ------------------------------------------------------------------------------------------

    private interface Body {
        String getContentType();

        /** Built on the network thread, so reading upload files does not block the caller. */
        byte[] getBytes() throws IOException;
    }

    private static final class FormBody implements Body {
        private final Map<String, String> params;

        FormBody(Map<String, String> params) {
            this.params = params;
        }

        @Override
        public String getContentType() {
            return "application/x-www-form-urlencoded; charset=" + CHARSET;
        }

        /**
         * Null keys are left out and null values sent as empty strings.
         */
        @Override
        public byte[] getBytes() throws UnsupportedEncodingException {
            StringBuilder encoded = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() == null) {
                        continue;
                    }
                    if (encoded.length() > 0) {
                        encoded.append('&');
                    }
                    encoded.append(URLEncoder.encode(entry.getKey(), CHARSET))
                            .append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET));
                }
            }
            return encoded.toString().getBytes(CHARSET);
        }
    }

    private static final class MultipartBody implements Body {
        private final Map<String, String> params;
        private final Map<String, File> files;
        private final Map<String, String> fileTypes;
        private final String boundary = "----QuavodorBoundary" + System.currentTimeMillis();

        MultipartBody(Map<String, String> params, Map<String, File> files, Map<String, String> fileTypes) {
            this.params = params;
            this.files = files;
            this.fileTypes = fileTypes;
        }

        @Override
        public String getContentType() {
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBytes() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() == null) {
                        continue;
                    }
                    write(out, "--" + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(out, LINE_END);
                    write(out, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    if (entry.getKey() == null || file == null || !file.isFile()) {
                        MLog.e(TAG, "Upload skips missing file for key " + entry.getKey());
                        continue;
                    }
                    write(out, "--" + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                    write(out, "Content-Type: " + getMimeType(entry.getKey(), file) + LINE_END);
                    write(out, LINE_END);
                    copyFile(file, out);
                    write(out, LINE_END);
                }
            }
            write(out, "--" + boundary + "--" + LINE_END);
            return out.toByteArray();
        }

        private String getMimeType(String key, File file) {
            String mimeType = fileTypes != null ? fileTypes.get(key) : null;
            if (mimeType == null) {
                mimeType = URLConnection.guessContentTypeFromName(file.getName());
            }
            return mimeType != null ? mimeType : "application/octet-stream";
        }

        private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
            byte[] bytes = text.getBytes(CHARSET);
            out.write(bytes, 0, bytes.length);
        }

        private static void copyFile(File file, ByteArrayOutputStream out) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Delivery
    // ------------------------------------------------------------------------------------------

    /**
     * One per request: receives the outcome from Volley and from MNJsonObjectRequest and hands it to
     * the listener with the request's tag.
     */
    private final class Delivery implements Response.Listener<AppData>, Response.ErrorListener, ParsingExceptionCallback {
        private final String tag;
        /** Set on the network thread when the parser threw a JSONException. */
        private volatile JSONException parsingException;
        /** Set on the network thread when a 4xx body parsed into a failed result. */
        private volatile AppData errorBodyData;

        Delivery(String tag) {
            this.tag = tag;
        }

        @Override
        public void onApiParsingException(JSONException jsonException) {
            parsingException = jsonException;
        }

        @Override
        public void onException() {
            // Reported through onErrorResponse with the ParseError that follows.
        }

        @Override
        public void onResponse(AppData response) {
            if (apiResponseListener != null) {
                apiResponseListener.onAPIResponse(response, tag);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (apiResponseListener == null) {
                return;
            }
            if (parsingException != null) {
                apiResponseListener.onAPIParsingException(parsingException, tag);
            } else if (errorBodyData != null) {
                apiResponseListener.onAPIResponse(errorBodyData, tag);
            } else {
                apiResponseListener.onInternalServerError(describe(error), tag);
            }
        }
    }

    private static String describe(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "The server took too long to respond. Please try again.";
        }
        if (error instanceof NoConnectionError) {
            return "No Internet Access! Please check your network settings and try again.";
        }
        if (error instanceof ParseError) {
            return "Could not read the server response. Please try again.";
        }
        if (error != null && error.networkResponse != null) {
            return "Server error " + error.networkResponse.statusCode + ". Please try again later.";
        }
        if (error != null && error.getMessage() != null) {
            return error.getMessage();
        }
        return "Something went wrong. Please try again.";
    }

    // ------------------------------------------------------------------------------------------
    // The request
    // ------------------------------------------------------------------------------------------

    private final class ApiRequest extends MNJsonObjectRequest {
        private final int method;
        private final Map<String, String> headers;
        private final Body body;
        private final Delivery delivery;

        /**
         * GET, or POST/PUT with a form or multipart body. MNJsonObjectRequest makes a request with a
         * JSON object a POST, so a placeholder object is passed for bodies of other kinds; the
         * method and body are then given by the overrides below.
         */
        ApiRequest(int method, String url, Map<String, String> headers, Body body, String tag, Delivery delivery) {
            super(url, body == null ? null : new JSONObject(), delivery, delivery, tag, apiParser, delivery, false);
            this.method = method;
            this.headers = headers;
            this.body = body;
            this.delivery = delivery;
            setTag(tag);
        }

        /**
         * POST with a JSON body, as MNJsonObjectRequest sends it.
         */
        ApiRequest(String url, Map<String, String> headers, JSONObject json, String tag, Delivery delivery) {
            super(url, json, delivery, delivery, tag, apiParser, delivery, false);
            this.method = Method.POST;
            this.headers = headers;
            this.body = null;
            this.delivery = delivery;
            setTag(tag);
        }

        @Override
        public int getMethod() {
            return method;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> requestHeaders = new HashMap<>();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        requestHeaders.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            boolean hasCookieHeader = false;
            for (String name : requestHeaders.keySet()) {
                if ("Cookie".equalsIgnoreCase(name)) {
                    hasCookieHeader = true;
                    break;
                }
            }
            if (!hasCookieHeader) {
                String cookieHeader = QuavodorApplication.getInstance().getCookieHeader(getUrl());
                if (cookieHeader != null) {
                    requestHeaders.put("Cookie", cookieHeader);
                }
            }
            return requestHeaders;
        }

        @Override
        public String getBodyContentType() {
            return body != null ? body.getContentType() : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() {
            if (body == null) {
                return super.getBody();
            }
            try {
                return body.getBytes();
            } catch (IOException e) {
                MLog.e(TAG, "Could not build the request body for " + getUrl() + " : " + e);
                throw new RuntimeException("Could not build the request body for " + getUrl(), e);
            }
        }

        /**
         * Stores the reply's cookies, then parses. MNJsonObjectRequest returns an error when parsing
         * failed; a null is turned into one too, so the failure reaches the listener.
         */
        @Override
        protected Response<AppData> parseNetworkResponse(NetworkResponse response) {
            storeCookies(response);
            Response<AppData> parsed = super.parseNetworkResponse(response);
            if (parsed == null) {
                return Response.error(new ParseError(response));
            }
            return parsed;
        }

        /**
         * Runs on the network thread. A 4xx body is offered to the parser; a failed result from it
         * is delivered as the answer, anything else stays a server error.
         */
        @Override
        protected VolleyError parseNetworkError(VolleyError volleyError) {
            NetworkResponse response = volleyError.networkResponse;
            if (response != null) {
                storeCookies(response);
                if (response.statusCode >= 400 && response.statusCode < 500
                        && response.data != null && response.data.length > 0) {
                    Response<AppData> parsed = super.parseNetworkResponse(response);
                    if (parsed != null && parsed.result != null && !parsed.result.isSucceeded()) {
                        delivery.errorBodyData = parsed.result;
                    }
                    // A body the parser could not read is reported as a server error.
                    delivery.parsingException = null;
                }
            }
            return super.parseNetworkError(volleyError);
        }

        private void storeCookies(NetworkResponse response) {
            List<String> setCookies = new ArrayList<>();
            if (response.allHeaders != null) {
                for (Header header : response.allHeaders) {
                    if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                        setCookies.add(header.getValue());
                    }
                }
            } else if (response.headers != null) {
                for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                    if ("Set-Cookie".equalsIgnoreCase(entry.getKey())) {
                        setCookies.add(entry.getValue());
                    }
                }
            }
            if (!setCookies.isEmpty()) {
                QuavodorApplication.getInstance().storeResponseCookies(getUrl(), setCookies);
            }
        }
    }
}
