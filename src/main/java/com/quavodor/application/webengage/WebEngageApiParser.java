/*
 * ApiParser whose parseApiResponse returns null for every URL, response body and request tag, with
 * no parsing.
 */
package com.quavodor.application.webengage;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;

import org.json.JSONException;

public class WebEngageApiParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String apiUrl, String jsonString, String requestTag) throws JSONException {
        return null;
    }
}
