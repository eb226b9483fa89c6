package com.quavodor.application.upgrade.model.manager;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for the app version upgrade API.
 * each function is for separate API request.
 * while making API call from Manager we need to provide
 * 1. URL for the API
 * 2. Optional parameters if any
 * 3. Type of API request (i.e. TAG_REQUEST)
 */
public class VersionUpgradeManager extends Manager {
    /**
     * Both overloads call this one endpoint; they differ only in going through getData or
     * postData.
     */
    public static final String API_GET_UPDATE_VERSION = CommonConstants.MN_DOMAIN_NAME + "/mobileapi/validate_version";

    public VersionUpgradeManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public VersionUpgradeManager() {
    }


    /**
     * Method to get the version upgrade status of the app
     *
     * @param requestTag
     */
    public void getVersionUpgradeData(String requestTag) {
        // The app's request headers (appVersionCode among them) tell the server which version
        // asks; this variant adds no parameters of its own.
        getData(API_GET_UPDATE_VERSION, AppUtils.getApiRequestHeader(QuavodorApplication.getInstance()), requestTag);
    }

    /**
     * The metadata travels as the single form field "metaData"; the field name must match what the
     * endpoint reads.
     */
    public void getVersionUpgradeData(String requestTag, String metaData) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("metaData", metaData);
        postData(API_GET_UPDATE_VERSION, null, postParams, requestTag);
    }
}
