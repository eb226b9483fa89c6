package com.quavodor.modules.app_init_auth.model.parser;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the mobile configuration that ConfigManager hands over: a JSON object of key to value
 * text becomes an AppData whose data is a HashMap of the same pairs. Other tags yield null, like
 * the app's other parsers.
 */
public class ConfigParser implements ApiParser {

    public ConfigParser() {
    }

    @Override
    public AppData parseApiResponse(String url, String response, String apiFunctionTag) throws JSONException {
        switch (apiFunctionTag) {
            case "MOBILE_CONFIG":
                return parseMobileConfig(response);
        }
        return null;
    }

    private AppData parseMobileConfig(String response) throws JSONException {
        AppData data = new AppData();
        JSONObject configObject = new JSONObject(response);
        HashMap<String, String> config = new HashMap<>();
        Iterator<String> keys = configObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            config.put(key, configObject.optString(key));
        }
        data.setData(config);
        return data;
    }
}
