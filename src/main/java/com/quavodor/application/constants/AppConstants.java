package com.quavodor.application.constants;

import android.text.TextUtils;

import com.quavodor.application.utilities.SharedPrefUtils;

/**
 * App-wide settings that can be changed at run time.
 */
public class AppConstants {

    /**
     * Points the app at other servers: stores the API, test, web-page and live-class domains in the
     * domain settings and rebuilds the CommonConstants URLs from them. An empty value leaves that
     * setting as it is.
     */
    public static void setDomainName(String apiServerUrl, String testApiServerUrl, String webPageUrl, String liveClassUrl) {
        if (!TextUtils.isEmpty(apiServerUrl)) {
            SharedPrefUtils.setDomainNameConfig(apiServerUrl);
        }
        if (!TextUtils.isEmpty(testApiServerUrl)) {
            SharedPrefUtils.setTestDomainNameConfig(testApiServerUrl);
        }
        if (!TextUtils.isEmpty(webPageUrl)) {
            SharedPrefUtils.setWebPageDomainNameConfig(webPageUrl);
        }
        if (!TextUtils.isEmpty(liveClassUrl)) {
            SharedPrefUtils.setLiveCLassDomainNameConfig(liveClassUrl);
        }
        CommonConstants.refreshDomainNames();
    }
}
