/*
 * Implements ApiParser for a single request tag and turns the server-time reply into a
 * ServerTimeData wrapped in AppData. A reply with a bad status or no data gives an AppData
 * carrying only an error code and message, not an exception. A successful reply with no usable
 * time throws JSONException. The epoch seconds come from a positive "timestamp"; otherwise they
 * are parsed from the UTC text, or from the local text when UTC is absent.
 */
package com.quavodor.application.controller;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the get_server_time answer: {"status":1,"data":{...}} with the time as epoch seconds
 * ("timestamp") and/or as "local_date_time" (dd-MMM-yyyy HH:mm:ss) and "utc_date_time"
 * (yyyy-MM-dd HH:mm:ss). The result's data is a ServerTimeData. Other tags give null.
 */
public class TimeParser implements ApiParser {

    private static final String LOCAL_DATE_TIME_FORMAT = "dd-MMM-yyyy HH:mm:ss";
    private static final String UTC_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public AppData parseApiResponse(String url, String response, String requestTag) throws JSONException {
        AppData appData = null;
        // A null tag makes this String switch throw NullPointerException.
        switch (requestTag) {
            case "get_server_time":
                appData = parseServerTime(response);
                break;
        }
        return appData;
    }

    private AppData parseServerTime(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);

        if (jsonObject.optInt(STATUS) != 1 || !jsonObject.has(DATA)) {
            JSONObject error = jsonObject.optJSONObject(ERROR);
            // Without an error object the code is 0 and the message falls back to a top-level
            // message.
            appData.setErrorCode(error != null ? error.optInt(CODE) : 0);
            appData.setErrorMessage(error != null ? error.optString(MESSAGE) : jsonObject.optString(MESSAGE));
            return appData;
        }

        JSONObject data = jsonObject.getJSONObject(DATA);
        ServerTimeData serverTimeData = new ServerTimeData();
        serverTimeData.setDateUtc(data.optString("utc_date_time", null));
        serverTimeData.setDateLocal(data.optString("local_date_time", null));

        long timeInSeconds = data.optLong("timestamp", 0);
        // The UTC text wins when both are present and is parsed in UTC. The local text carries no
        // zone, so it is parsed in the device's default zone.
        if (timeInSeconds <= 0 && serverTimeData.getDateLocal() != null) {
            SimpleDateFormat format = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT, Locale.ENGLISH);
            String dateText = serverTimeData.getDateLocal();
            if (serverTimeData.getDateUtc() != null) {
                format = new SimpleDateFormat(UTC_DATE_TIME_FORMAT, Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                dateText = serverTimeData.getDateUtc();
            }
            try {
                Date localDate = format.parse(dateText);
                // getTime is in milliseconds; dividing by 1000 drops the fraction, so 1500999 ms
                // becomes 1500 s.
                timeInSeconds = localDate.getTime() / 1000;
            } catch (ParseException e) {
                // Wrapped as JSONException so callers deal with the one failure type the method
                // declares.
                throw new JSONException("Unreadable date time: " + dateText);
            }
        }
        // This also rejects a parsed time at or before the epoch.
        if (timeInSeconds <= 0) {
            throw new JSONException("Server time has neither timestamp nor local_date_time");
        }
        serverTimeData.setTimeInseconds(timeInSeconds);
        // Both forms come from the same whole-second value, so a timestamp of 1500 gives 1500000
        // ms.
        serverTimeData.setTimeInMillis(timeInSeconds * 1000);

        appData.setData(serverTimeData);
        return appData;
    }
}
