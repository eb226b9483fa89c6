/*
 * Turns server responses into AppData according to the request tag. Send-status responses keep any
 * error code and message, and tracking responses become "success" or "failed". The get-status tag
 * and unknown tags yield null, which PushNotificationManager.onAPIResponse ignores.
 */
package com.quavodor.application.fcm_push;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationParser implements ApiParser {
    public AppData parseApiResponse(String requestUrl, String data, String requestTag) throws JSONException {
        if (requestTag.equals("GET_PUSH_NOTIFICATION_STATUS")) {
            return null;
        } else if (requestTag.equals("SEND_PUSH_NOTIFICATION_STATUS")) {
            return parseSendPushStatus(data);
        }
        if (requestTag.equals("REQ_TAG_TRACK_NOTIFICATIONS")) {
            return parseTrackNotificationResponse(data);
        }
        return null;
    }

    private AppData parseTrackNotificationResponse(String data) throws JSONException {
        AppData appData = new AppData();
        // Null data returns an AppData with no data set rather than throwing.
        if (data != null) {
            JSONObject object = new JSONObject(data);
            if (object.has("status")) {
                // getString coerces numbers to text, so both 1 and "1" count as success, while 0
                // or "0" give "failed".
                if (object.getString("status").equalsIgnoreCase("1")) {
                    appData.setData("success");
                } else {
                    appData.setData("failed");
                }
            } else {
                appData.setData("Json does not contain Key named status");
            }
        }
        return appData;
    }

    public AppData parseSendPushStatus(String data) throws JSONException {
        AppData appData = new AppData();
        // Malformed JSON throws JSONException to the caller.
        JSONObject jsonObject = new JSONObject(data);
        if (jsonObject.has("status")) {
            if (jsonObject.has("error")) {
                JSONObject error = jsonObject.getJSONObject("error");
                appData.setErrorCode(error.optInt("code"));
                appData.setErrorMessage(error.optString("message"));
            }
            // When "status" is present, the AppData is set as its own data so the caller can read
            // the error fields from it; otherwise the raw response string is stored.
            appData.setData(appData);
        } else {
            appData.setData(data);
        }
        return appData;
    }
}
