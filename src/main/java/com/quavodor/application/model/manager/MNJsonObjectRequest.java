/*
 * Volley request that sends an optional JSON body and turns the raw response into AppData. A null
 * body makes it a GET; otherwise it is a POST whose body is the object's string. On Volley's
 * network thread, parseNetworkResponse decodes the bytes. It then builds a log-out AppData when
 * the session check flags expiry, or else hands the text to the ApiParser. Parse failures notify
 * the ParsingExceptionCallback and become a ParseError for the error listener.
 */
package com.quavodor.application.model.manager;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.quavodor.application.exception.AppErrorCodes;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.ParsingExceptionCallback;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MNJsonObjectRequest extends JsonRequest<AppData> {
    /**
     * The tag takes WebService's simple name, so log lines show that name rather than this class.
     */
    private String TAG = WebService.class.getSimpleName();
    private String url, requestTag;
    private ApiParser apiParser;
    private ParsingExceptionCallback parsingExceptionCallback;
    private boolean bypassSessionCheck;

    public MNJsonObjectRequest(String url, JSONObject jsonObject, Response.Listener<AppData> listener,
                               Response.ErrorListener errorListener, String requestTag,
                               ApiParser apiParser, ParsingExceptionCallback parsingExceptionCallback,
                               boolean bypassSessionCheck) {
        super(jsonObject == null ? Request.Method.GET : Request.Method.POST, url,
                (jsonObject == null) ? null : jsonObject.toString(), listener,
                errorListener);
        this.requestTag = requestTag;
        this.apiParser = apiParser;
        this.parsingExceptionCallback = parsingExceptionCallback;
        this.bypassSessionCheck = bypassSessionCheck;
        // The url is kept so parseNetworkResponse can pass it to the parser.
        this.url = url;
    }


    @Override
    protected void deliverResponse(AppData response) {
        super.deliverResponse(response);

    }


    @Override
    protected Response<AppData> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the headers; an unsupported name falls back to the
            // platform default.
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        // Logs the whole body at error level on every response.
        Log.e(TAG + " " + requestTag + " Response", " : " + parsed);


        AppData appData = null;

        try {

            // When bypassSessionCheck is set, the expiry test is skipped and the body always goes
            // to the parser.
            if (!bypassSessionCheck && AppUtils.isSessionExpired(parsed)) {
                appData = new AppData();
                // error code for an expired session
                appData.setErrorCode(AppErrorCodes.LOG_OUT_USER);
                appData.setErrorMessage("Session expired !!");
            } else {
                appData = apiParser.parseApiResponse(url, parsed, requestTag);
            }


        } catch (JSONException ex) {
            // The callback runs on the parsing thread, before Volley routes the ParseError to the
            // error listener.
            parsingExceptionCallback.onApiParsingException(ex);
            ex.printStackTrace();
            // Both failure paths return an error Response carrying the cause.
            return Response.error(new ParseError(ex));
        } catch (Exception e) {
            parsingExceptionCallback.onException();
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }


        // A cache entry built from the response headers lets Volley cache the success.
        return Response.success(appData, HttpHeaderParser.parseCacheHeaders(response));


    }


}
