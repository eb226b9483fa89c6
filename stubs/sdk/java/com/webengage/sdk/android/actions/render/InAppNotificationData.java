// Stand-in for the WebEngage Android SDK's in-app message model, which no registry serves. Built
// from the data map handed to WebEngage.receiveInApp: "experimentId" names the campaign and every
// entry is kept as the message data.
package com.webengage.sdk.android.actions.render;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InAppNotificationData {

    private final Map<String, String> data;

    public InAppNotificationData(Map<String, String> data) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    public String getExperimentId() {
        return data.get("experimentId");
    }

    public Map<String, String> getData() {
        return data;
    }
}
