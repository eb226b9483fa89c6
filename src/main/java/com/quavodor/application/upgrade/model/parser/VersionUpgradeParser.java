/*
 * Turns the version-check API's JSON reply into an AppVersionStatusData. parseApiResponse routes
 * by request tag, and parseVersionUpdateResponse fills either the announcement fields and image
 * list or the error fields, depending on the top-level status.
 */
package com.quavodor.application.upgrade.model.parser;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.upgrade.model.data.AppVersionStatusData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpgradeParser implements ApiParser {


    /**
     * Only the tag "TAG_APP_VERSION_UPDATE" is handled; any other tag leaves appData null, so the
     * caller gets null rather than an exception.
     */
    @Override
    public AppData parseApiResponse(String url, String response, String requestTag) throws JSONException {
        AppData appData = null;
        switch (requestTag) {
            case "TAG_APP_VERSION_UPDATE":
                appData = parseVersionUpdateResponse(response);
                break;

        }
        return appData;
    }

    private AppData parseVersionUpdateResponse(String response) throws JSONException {
        AppData appData;
        AppVersionStatusData appVersionStatusData = new AppVersionStatusData();
        appData = appVersionStatusData;
        JSONObject jsonObject = new JSONObject(response);

        // getInt throws JSONException when "status" is missing or not numeric, so such a reply
        // fails the whole parse.
        int status = jsonObject.getInt("status");

        // Success needs both status 1 and a "data" object; status 1 without "data" is reported as
        // an error carrying the top-level message.
        if (status == 1 && jsonObject.has("data")) {
            JSONObject dataObj = jsonObject.getJSONObject("data");
            // optString gives an empty string for absent keys, so unset fields read as "" rather
            // than null.
            appVersionStatusData.setId(dataObj.optString("id"));
            appVersionStatusData.setStatus(dataObj.optString("status"));
            appVersionStatusData.setMessage(dataObj.optString("message"));
            appVersionStatusData.setText(dataObj.optString("text"));
            appVersionStatusData.setUrl(dataObj.optString("url"));
            appVersionStatusData.setStart_date(dataObj.optString("start_date"));
            appVersionStatusData.setEnd_date(dataObj.optString("end_date"));

            // Without "images", setData is never called on the new object.
            if(dataObj.has("images")) {
                List<String> imgUrls = new ArrayList<>();
                JSONArray imageArray = dataObj.getJSONArray("images");
                for (int i = 0; i < imageArray.length(); i++) {
                    imgUrls.add(imageArray.optString(i));
                }
                appVersionStatusData.setData(imgUrls);
            }
        } else {
            appVersionStatusData.setErrorCode(0);
            appVersionStatusData.setErrorMessage(jsonObject.optString("message"));
        }



        return appData;
    }
}
