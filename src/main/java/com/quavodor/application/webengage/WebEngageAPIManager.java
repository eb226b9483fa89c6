/*
 * Sends business events to the WebEngage REST API as JSON POST requests. When the class loads, a
 * static block reads the licence code and API key from the app manifest meta-data and builds the
 * save-event URL from the licence code. sendBusinessEvent adds a bearer authorization header and
 * JSON content headers, then hands the URL, headers, body and request tag to the inherited
 * Manager.postJSONRequest. Constructors only forward their arguments to Manager.
 */
package com.quavodor.application.webengage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebEngageAPIManager extends Manager {

    /**
     * Both values stay at their "" defaults if reading the manifest meta-data fails in
     * initWebEngageLicenceCode.
     */
    private static String licenceCode = "";
    private static String apiKey = "";
    private static String TRIGGER_THE_BUSINESS_EVENT_API;
    static {
        // The licence code has to be read before the URL string is built, because the URL embeds
        // licenceCode at that point and never changes afterwards.
        initWebEngageLicenceCode();
        TRIGGER_THE_BUSINESS_EVENT_API = "https://api.webengage.com/v2/accounts/" + licenceCode + "/business/save-event";
    }

    public WebEngageAPIManager() {

    }

    public WebEngageAPIManager(Dao dao) {
        super(dao);
    }

    public WebEngageAPIManager(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {
        super(apiParser, onApiResponseListener);
    }

    public void sendBusinessEvent(String requestTag, JSONObject json) {

        Map<String, String> map = new HashMap<String, String>();
        // The API key read at class load is sent as a bearer token on every event request.
        map.put("authorization", "Bearer " + apiKey);
        map.put("cache-control", "no-cache");
        map.put("content-type", "application/json");

        postJSONRequest(TRIGGER_THE_BUSINESS_EVENT_API, map, json, requestTag);

    }

    private static void initWebEngageLicenceCode() {
        try {
            // Runs while the class is loading, so it relies on the application singleton already
            // being available.
            Context context = QuavodorApplication.getInstance();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(QuavodorApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            // ApplicationInfo.metaData is null when the manifest declares no meta-data; the
            // resulting NullPointerException is caught by the generic catch below, leaving the
            // defaults in place.
            Bundle metaData = ai.metaData;
            licenceCode = metaData.getString("com.webengage.sdk.android.key", "");
            apiKey = metaData.getString("com.webengage.sdk.android.api.key", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ApplicationObject", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
