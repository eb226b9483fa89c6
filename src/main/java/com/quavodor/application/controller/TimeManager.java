/*
 * Issues the server-time request through the inherited getData with the caller's tag;
 * ServerTimerHelper passes get_server_time and matches it in its response callback.
 */
package com.quavodor.application.controller;

import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;

public class TimeManager extends Manager {
    private static final long TIME_30_DAYS_IN_MILLIS = 2592000;

    public TimeManager(ApiParser mParser, OnAPIResponseListener mListener) {
        super(mParser, mListener);
    }

    public TimeManager() {
        super();
    }

    public void getCurrentTimeFromServer(String reqTag) {
        // The URL is built on each call from the shared domain constant.
        final String URL_STRING = CommonConstants.MN_DOMAIN_NAME + "/utilityapi/v1/get_server_time";
        getData(URL_STRING, null, reqTag);
    }
}
