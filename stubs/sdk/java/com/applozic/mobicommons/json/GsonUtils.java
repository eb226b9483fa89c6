// Stand-in for the Applozic chat SDK (mobicommons), which no registry serves: JSON conversion of chat objects with Gson.
package com.applozic.mobicommons.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Object getObjectFromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String getJsonFromObject(Object object, Type type) {
        return GSON.toJson(object, type);
    }
}
