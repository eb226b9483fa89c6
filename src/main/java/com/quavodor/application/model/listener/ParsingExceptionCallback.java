/*
 * Reports a JSON parsing failure, or any other exception, separately.
 */
package com.quavodor.application.model.listener;

import org.json.JSONException;

public interface ParsingExceptionCallback {
    void onApiParsingException(JSONException jsonException);
    void onException();
}
