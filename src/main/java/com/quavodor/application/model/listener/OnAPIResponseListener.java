/*
 * Receives a parsed result, a JSON parsing failure or a server error message, each with its
 * request tag.
 */
package com.quavodor.application.model.listener;

import com.quavodor.application.model.data.AppData;

import org.json.JSONException;

public interface OnAPIResponseListener {

    void onAPIParsingException(JSONException ex, String requestTag);

    void onAPIResponse(AppData data, String requestTag);

    void onInternalServerError(String message, String requestTag);
}
