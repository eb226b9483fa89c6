/*
 * Turns server responses into AppData by request tag. Only UNBIND, matched case-insensitively, is
 * handled, and its AppData gets the raw response string as data; any other tag yields null, and a
 * null tag throws.
 */
package com.quavodor.modules.offline.model.parser;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;

import org.json.JSONException;

public class OfflineParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String url, String response, String requestTag) throws JSONException {
        if (requestTag.equalsIgnoreCase("UNBIND")) {
            return parseUnbind(response);
        }
        return null;
    }

    public AppData parseUnbind(String response) {
        AppData appData = new AppData();
        appData.setData(response);
        return appData;
    }
}
