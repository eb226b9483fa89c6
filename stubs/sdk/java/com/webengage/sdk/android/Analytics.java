// Stand-in for the WebEngage Android SDK's analytics, which no registry serves. It keeps the
// tracked events (name and attributes) and the screens navigated, in order, so they can be read
// back.
package com.webengage.sdk.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {

    /**
     * One tracked event.
     */
    public static class Event {
        private final String name;
        private final Map<String, Object> attributes;

        Event(String name, Map<String, ?> attributes) {
            this.name = name;
            this.attributes = attributes == null ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<String, Object>(attributes));
        }

        public String getName() {
            return name;
        }

        public Map<String, Object> getAttributes() {
            return attributes;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private final List<String> screens = new ArrayList<>();

    Analytics() {
    }

    public synchronized void track(String eventName) {
        events.add(new Event(eventName, null));
    }

    public synchronized void track(String eventName, Map<String, ?> attributes) {
        events.add(new Event(eventName, attributes));
    }

    public synchronized void screenNavigated(String screenName) {
        screens.add(screenName);
    }

    public synchronized List<Event> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public synchronized List<String> getNavigatedScreens() {
        return Collections.unmodifiableList(new ArrayList<>(screens));
    }
}
