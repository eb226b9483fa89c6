// Stand-in for the Singular attribution SDK, which no registry serves. It records the
// configuration, the custom user id and the events it is given so they can be read back; nothing
// is sent anywhere.
package com.singular.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Singular {

    /**
     * One recorded event; args is null for an event sent without arguments.
     */
    public static class Event {
        private final String name;
        private final JSONObject args;

        Event(String name, JSONObject args) {
            this.name = name;
            this.args = args;
        }

        public String getName() {
            return name;
        }

        public JSONObject getArgs() {
            return args;
        }
    }

    private static final List<Event> EVENTS = new ArrayList<>();
    private static SingularConfig config;
    private static String customUserId;

    private Singular() {
    }

    public static synchronized boolean init(Context context, SingularConfig singularConfig) {
        config = singularConfig;
        return singularConfig != null;
    }

    public static synchronized void setCustomUserId(String userId) {
        customUserId = userId;
    }

    public static synchronized boolean event(String name) {
        EVENTS.add(new Event(name, null));
        return true;
    }

    public static synchronized boolean eventJSON(String name, JSONObject args) {
        EVENTS.add(new Event(name, args));
        return true;
    }

    public static synchronized SingularConfig getConfig() {
        return config;
    }

    public static synchronized String getCustomUserId() {
        return customUserId;
    }

    public static synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(EVENTS));
    }
}
