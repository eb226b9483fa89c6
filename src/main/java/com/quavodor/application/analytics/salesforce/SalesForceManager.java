/*
 * Sends the user's profile to Salesforce as a lead in two chained HTTP calls: an OAuth
 * password-grant token request, then a POST of the record to the returned instance with the bearer
 * token. sendLeadData stores the callback, profile and network text in fields, registers
 * SalesForceParser and this manager for responses, and starts the token request. onAPIResponse
 * routes each answer by its API type tag: token success triggers the lead POST, and lead success
 * hands the record ID to the callback. The reported failure paths record a Crashlytics exception,
 * track a "Sales Force Failed" event and return null. Because the request state lives in instance
 * fields, a second sendLeadData on the same instance replaces it.
 */
package com.quavodor.application.analytics.salesforce;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.j256.ormlite.dao.Dao;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesForceManager extends Manager implements OnAPIResponseListener {
    private final String TEST_END_POINT_URL = "https://test.salesforce.com/services/oauth2/token";
    private final String LIVE_END_POINT_URL = "https://login.salesforce.com/services/oauth2/token";
    // The token endpoint is a remote config setting (default LIVE_END_POINT_URL); the lead is then sent to the
    // instance_url its answer names.
    private final String END_POINT_URL = FirebaseRemoteConfig.getInstance().getString("LSF_URL");

    /**
     * Tags passed with each request and handed back to the parser and to the listener methods;
     * every switch in both classes keys on them.
     */
    public static final String GET_SALES_FORCE_ACCESS_TOKEN = "GET_SALES_FORCE_ACCESS_TOKEN";
    public static final String SEND_LEAD_DATA = "SEND_LEAD_DATA";

    /**
     * Set by sendLeadData and read later in the asynchronous response methods.
     */
    private Callback callback;
    private NewProfileData profileData;
    private String networkInfo;

    /**
     * Last request body, kept so the tracking events can include it. It stays null until
     * sendStudentData runs, hence the null checks there.
     */
    JSONObject recordJsonObject;

    public SalesForceManager() {
    }

    public SalesForceManager(Dao dao) {
        super(dao);
    }

    public SalesForceManager(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {
        super(apiParser, onApiResponseListener);
    }

    /**
     * Starts the chain. The callback later receives the record ID, or null on a reported failure.
     */
    public void sendLeadData(Callback callback,
                             NewProfileData profileData,
                             String networkInfo) {
        this.callback = callback;
        this.profileData = profileData;
        this.networkInfo = networkInfo;

        // Registers the parser and this listener before the first request, because both calls are
        // handled through them and told apart by tag.
        initWebService(new SalesForceParser(), this);

        getAccessTokenAndServerInstance(GET_SALES_FORCE_ACCESS_TOKEN);

    }

    /**
     * OAuth password grant: the username, password, client id and client secret all come from
     * remote config.
     */
    private void getAccessTokenAndServerInstance(String apiType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("username", FirebaseRemoteConfig.getInstance().getString("LSF_UN"));
        params.put("password", FirebaseRemoteConfig.getInstance().getString("LSF_PS"));
        params.put("client_id", FirebaseRemoteConfig.getInstance().getString("LSF_CI"));
        params.put("client_secret", FirebaseRemoteConfig.getInstance().getString("LSF_CS"));

        postData(END_POINT_URL, null, params, apiType);
    }

    /**
     * The only route back to the caller. A null callback simply drops the result.
     */
    private void returnResult(String salesForce_record_ID) {
        if (callback != null) {
            callback.onResult(salesForce_record_ID);
        }
    }

    /**
     * Wraps the user details as {"record": {...}} and posts them with a Bearer header.
     * serverInstance is the instance_url from the token answer, and the REST path is appended to
     * it.
     */
    private void sendStudentData(String apiType, String accessToken, String serverInstance) {

        recordJsonObject = new JSONObject();
        JSONObject jsonUserDetail = getUserDetails();

        // Without a profile no request is made and the caller gets null.
        if(profileData == null){
            returnResult(null);
            return;
        }

        try {
            recordJsonObject.put("record", jsonUserDetail);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            returnResult(null);
            return;
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        postJSONRequest(serverInstance + "/services/apexrest/pushAPI", headers, recordJsonObject, apiType);

    }

    /**
     * Maps profile fields to the lead's field names. Each value is concatenated with "", so a null
     * becomes the text "null": a null email is sent as "email":"null". An exception is recorded
     * and the fields put so far are returned.
     */
    private JSONObject getUserDetails() {

        JSONObject jsonObject = new JSONObject();
        try {

            // Set Data for Parameter
            jsonObject.put("firstName", profileData.getFirstName() + "");
            // An empty last name is sent as ".", and an empty pin code below as "0", so those
            // fields are never blank.
            if (TextUtils.isEmpty(profileData.getLastName())) {
                jsonObject.put("lastName", "" + ".");
            } else {
                jsonObject.put("lastName", "" + profileData.getLastName());
            }

            jsonObject.put("primaryMobile", "" + profileData.getMobile10());
            jsonObject.put("Stream", "" + profileData.getStreamName()); // streamName
            jsonObject.put("className", "" + profileData.getGradeId()); // grade
            if (TextUtils.isEmpty(profileData.getPinCode())) {
                jsonObject.put("pincode", "" + 0);
            } else {
                jsonObject.put("pincode", "" + profileData.getPinCode());
            }
            jsonObject.put("email", "" + profileData.getEmail());
            // OTP_verified is always sent as a boolean, never null
            jsonObject.put("OTP_verified", profileData.getIsMobileVerified() == 1);
            jsonObject.put("Remarks", "" + networkInfo);
            jsonObject.put("vendor", "AL");

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return jsonObject;
    }

    /**
     * Builds the event map. The + "" turns null values into the text "null", so every key is
     * present.
     */
    private void trackSalesForceSuccess(SaleForceData saleForceData) {

        Map<String, String> map = new HashMap<>();
        if (recordJsonObject != null)
            map.put("record", recordJsonObject.toString() + "");
        map.put("recordId", saleForceData.getSalesForce_record_ID() + "");
        map.put("message", saleForceData.getErrorDescription() + "");
        map.put("log", saleForceData.toString() + "");

        AppUtils.trackWebEngageEvent("Sales Force Success", map);

    }

    /**
     * Same map as the success event plus httpError, which is filled before each call here.
     */
    private void trackSalesForceFailed(SaleForceData saleForceData) {

        Map<String, String> map = new HashMap<>();
        if (recordJsonObject != null)
            map.put("record", recordJsonObject.toString() + "");
        map.put("recordId", saleForceData.getSalesForce_record_ID() + "");
        map.put("message", saleForceData.getErrorDescription() + "");
        map.put("httpError", saleForceData.getHttpError() + "");
        map.put("log", saleForceData.toString() + "");

        AppUtils.trackWebEngageEvent("Sales Force Failed", map);

    }

    /**
     * A null appData reports nothing and leaves the callback uncalled.
     */
    @Override
    public void onAPIResponse(AppData appData, String apiType) {
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (apiType) {
                    case GET_SALES_FORCE_ACCESS_TOKEN:
                        // The parser returns SaleForceData for both tags, so this cast holds for
                        // its results.
                        SaleForceData saleForceData = (SaleForceData) appData;
                        // Feeds the token and instance URL into the second call, tagged
                        // SEND_LEAD_DATA so its answer lands in the next case.
                        sendStudentData(SEND_LEAD_DATA, saleForceData.getAccessToken(), saleForceData.getInstanceUrl());
                        break;

                    case SEND_LEAD_DATA:
                        saleForceData = (SaleForceData) appData;
                        trackSalesForceSuccess(saleForceData);
                        // The ID may be the "success: true" text the parser substitutes when no
                        // recordId came back.
                        returnResult(saleForceData.getSalesForce_record_ID());
                        break;
                }
            } else {
                // Only SaleForceData failures are reported. For any other type the switch breaks
                // without calling back.
                switch (apiType) {
                    case SEND_LEAD_DATA:
                        if (appData instanceof SaleForceData) {
                            // Example: a description of "bad token" gives "SEND_LEAD_DATA API
                            // failed, Error -> bad token".
                            String httpError = SEND_LEAD_DATA + " API failed, Error -> " + ((SaleForceData) appData).getErrorDescription();
                            ((SaleForceData) appData).setHttpError(httpError);
                            trackSalesForceFailed((SaleForceData) appData);
                            FirebaseCrashlytics.getInstance().recordException(new Exception(httpError));
                            returnResult(null);
                        }
                        break;

                    case GET_SALES_FORCE_ACCESS_TOKEN:
                        if (appData instanceof SaleForceData) {
                            String httpError = GET_SALES_FORCE_ACCESS_TOKEN + " API failed, Error -> " + ((SaleForceData) appData).getErrorDescription();
                            ((SaleForceData) appData).setHttpError(httpError);
                            trackSalesForceFailed((SaleForceData) appData);
                            FirebaseCrashlytics.getInstance().recordException(new Exception(httpError));
                            returnResult(null);
                        }
                        break;
                }
            }

        }
    }

    /**
     * Wraps the message in a fresh SaleForceData so server errors go through the same failure
     * tracking and null result as parsed failures.
     */
    @Override
    public void onInternalServerError(String errorMessage, String apiType) {

        SaleForceData saleForceData = new SaleForceData();
        saleForceData.setErrorDescription(errorMessage);

        String httpError = null;
        switch (apiType) {
            case SEND_LEAD_DATA:
                httpError = SEND_LEAD_DATA + " API failed, Error -> " + errorMessage;
                break;

            case GET_SALES_FORCE_ACCESS_TOKEN:
                httpError = GET_SALES_FORCE_ACCESS_TOKEN + " API failed, Error -> " + errorMessage;
                break;
        }

        FirebaseCrashlytics.getInstance().recordException(new Exception(httpError));
        saleForceData.setHttpError(httpError);
        trackSalesForceFailed(saleForceData);
        returnResult(null);
    }

    /**
     * Same as the server error path, using the exception message as the description.
     */
    @Override
    public void onAPIParsingException(JSONException jsonException, String apiType) {
        SaleForceData saleForceData = new SaleForceData();
        saleForceData.setErrorDescription(jsonException.getMessage());

        String httpError = null;
        switch (apiType) {
            case SEND_LEAD_DATA:
                httpError = SEND_LEAD_DATA + " API failed, Error -> " + jsonException.getMessage();
                break;

            case GET_SALES_FORCE_ACCESS_TOKEN:
                httpError = GET_SALES_FORCE_ACCESS_TOKEN + " API failed, Error -> " + jsonException.getMessage();
                break;
        }

        FirebaseCrashlytics.getInstance().recordException(new Exception(httpError));
        saleForceData.setHttpError(httpError);
        trackSalesForceFailed(saleForceData);
        returnResult(null);
    }

    /**
     * onResult gets the record ID, or null when the lead was not stored.
     */
    public interface Callback {
        void onResult(String salesForce_record_ID);
    }
}
