/*
 * ApiParser whose parseApiResponse returns null for every URL, body and tag; the optional
 * chapterId is only kept in a package-visible field.
 */
package com.quavodor.application.webengage;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;

import org.json.JSONException;

class DeeplinkParser implements ApiParser {
    String chapterId;

    public DeeplinkParser() {
    }

    public DeeplinkParser(String chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    public AppData parseApiResponse(String apiUrl, String apiResponse, String requestTag) throws JSONException {
        return null;
    }
}
