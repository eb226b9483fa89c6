/*
 * Minimal HTTP client over HttpURLConnection, instrumented for Firebase Performance, that keeps a
 * cookie jar per instance. get and post both send the stored cookies and apply the caller's
 * headers. They then store Set-Cookie values through parseHeaders and parseCookies and read the
 * body as one string. Failures are printed and become an empty string from get or a RestResponse
 * without a body from post, so callers see no exception. download streams a URL into a local file
 * without touching the cookies.
 */
package com.quavodor.modules.offline.vendor.mnoffline;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestClient {

    /**
     * Result of post: the body plus a reference to the client's own cookie map, so later requests
     * on the same client change what getCookies returns here.
     */
    public class RestResponse {
        private String response;
        private HashMap < String, String > cookies;

        public String getResponse() {
            return response;
        }
        public void setResponse(String response) {
            this.response = response;
        }

        public void setCookies(HashMap < String, String > cookies) {
            this.cookies = cookies;
        }

        public HashMap < String, String > getCookies() {
            return cookies;
        }
    }

    /**
     * Cookie jar shared by every request on this client; the first value stored for a name is
     * kept.
     */
    private HashMap < String, String > cookies = new HashMap < String, String >();
    /**
     * Gates the request and response logging in get and post.
     */
    private Boolean debug = false;

    CookieManager cookieManager = new CookieManager();

    /**
     * Null headers are skipped; a key already set on the connection is replaced by the caller's
     * value.
     */
    public void setHeaders(HttpURLConnection con, HashMap < String, String > headers) {
        if (headers != null)
            for (Map.Entry < String, String > entry: headers.entrySet()) {
                con.setRequestProperty(entry.getKey(), entry.getValue());
            }
    }

    /**
     * Joins entries as key=value pairs separated by '&' in HashMap order and escapes only '+', so
     * {a="1+2"} becomes "a=1%2B2"; null or empty params give "". Values must be non-null.
     */
    public String postParamsUrlEncode(HashMap < String, String > params) {
        String postParameters = "";
        if (params != null) {
            for (Map.Entry < String, String > entry: params.entrySet()) {
                String value = entry.getValue().replace("+", "%2B");
                postParameters += entry.getKey() + "=" + value + "&";
            }
        }

        if (postParameters.length() == 0) {
            return postParameters;
        }
        // Drops the '&' that follows the last pair.
        return postParameters.substring(0, postParameters.length() - 1);
    }

    /**
     * Concatenates the lines without their line breaks; on IOException, which HttpURLConnection
     * also raises for error statuses, the stack trace is printed and whatever was read, usually
     * "", is returned.
     */
    public String readResponse(HttpURLConnection con) {
        String result = "";
        {
            try {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        result += inputLine;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String get(String apiUrl, HashMap < String, String > headers) {
        if (debug) Logger.info("GET Request: " + apiUrl);
        String result = "";
        {
            try {
                URL url = new URL(apiUrl);
                HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                con.setRequestMethod("GET");
                // Set before the caller's headers, so a caller-supplied Cookie header replaces the
                // stored cookies in GET requests.
                con.setRequestProperty("Cookie", this.getCookieString());
                setHeaders(con, headers);
                // Reading the header fields sends the request, so cookies are stored before the
                // body is consumed.
                parseHeaders(con);
                result = readResponse(con);
            } catch (SocketTimeoutException e) {
                Logger.error("Timeout: " + apiUrl);
                result = "";
            } catch (IOException e) {
                e.printStackTrace();
                result = "";
            }
        }
        if (debug) Logger.info("Response: " + result);
        return result;
    }

    /**
     * Always returns a RestResponse; if any step throws, its response stays null and its cookies
     * unset.
     */
    public RestResponse post(String apiUrl, HashMap < String, String > params, HashMap < String, String > headers) {
        if (debug) {
            Logger.info("POST Request: " + apiUrl);
            if (params != null) Logger.info("POST Request Params: " + params.toString());
            if (headers != null) Logger.info("POST Request Headers: " + headers.toString());
        }
        RestResponse result = new RestResponse();
        try {
            URL url = new URL(apiUrl);
            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            con.setRequestMethod("POST");

            //add headers
            setHeaders(con, headers);

            //add request header
            con.setDoOutput(true);
            // Set after the caller's headers, so here the stored cookies override a caller's
            // Cookie header, the opposite of get.
            con.setRequestProperty("Cookie", this.getCookieString());

            // With null params no body is written, but the request is still a POST with output
            // enabled.
            if (params != null) {
                //send post request
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                // writeBytes keeps only the low byte of each char, so the encoded string must be
                // single-byte text.
                wr.writeBytes(postParamsUrlEncode(params));
                wr.flush();
                wr.close();
            }
            parseHeaders(con);

            //get response
            result.setResponse(readResponse(con));
            // Hands out the live jar, not a copy.
            result.setCookies(this.getCookies());

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        if (debug) {
            Logger.info("Response: " + result);
        }
        return result;
    }

    /**
     * The status line arrives under a null key, hence the null check; the match on Set-Cookie
     * ignores case.
     */
    public void parseHeaders(HttpURLConnection con) {
        Map < String, List < String >> headers = con.getHeaderFields();
        for (Map.Entry < String, List < String >> header: headers.entrySet()) {
            if (header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie"))
                for (String cookie: header.getValue()) {
                    parseCookies(cookie);
                }
        }
    }

    /**
     * Splits on ';' and then on '=', keeps only parts with exactly one '=', and drops the Max-Age,
     * path, expires and domain attributes. For "sid=abc; Path=/; HttpOnly" only sid=abc is stored:
     * Path is filtered out and HttpOnly has no '='. A value that itself contains '=' splits into
     * three parts and is skipped.
     */
    public void parseCookies(String cookie) {
        String[] rawCookieParams = cookie.split(";");
        for (String cookieStr: rawCookieParams) {
            String[] keyValue = cookieStr.split("=");
            if (keyValue.length == 2) {
                String key = keyValue[0].trim();
                String value = keyValue[1].trim();
                if (!key.equalsIgnoreCase("Max-Age") && !key.equalsIgnoreCase("path") && !key.equalsIgnoreCase("expires") && !key.equalsIgnoreCase("domain")) {
                    if (!cookies.containsKey(key)) { // ignore 2 same headers
                        cookies.put(key, value);
                    }
                }
            }
        }

    }

    public void showCookies() {
        for (Map.Entry < String, String > entry: this.cookies.entrySet()) {
        }
    }

    public HashMap < String, String > getCookies() {
        return this.cookies;
    }

    /**
     * Builds "k1=v1; k2=v2; " with a trailing separator; an empty jar gives "".
     */
    public String getCookieString() {
        String result = "";
        for (Map.Entry < String, String > entry: this.cookies.entrySet()) {
            result += entry.getKey() + "=" + entry.getValue() + "; ";
        }
        return result;
    }

    /**
     * Copies the body in 1024-byte chunks, creating or overwriting dest; errors are only printed,
     * and a failed transfer can leave a partial file.
     */
    public void download(String imgUrl, String dest) {
        try {
            URL url = new URL(imgUrl);
            try (BufferedInputStream inputStream = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url));
                 FileOutputStream outputStream = new FileOutputStream(dest)) {
                byte[] buffer = new byte[1024];
                int len = 0;

                while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
