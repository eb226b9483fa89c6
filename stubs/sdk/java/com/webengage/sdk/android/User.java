// Stand-in for the WebEngage Android SDK's user profile, which no registry serves. It keeps the
// logged-in user id and the attributes set so they can be read back.
package com.webengage.sdk.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class User {

    private String cuid;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    User() {
    }

    /**
     * Identifies the user; attributes set before belong to the previous (or anonymous) user and are
     * dropped when another user logs in.
     */
    public synchronized void login(String cuid) {
        if (this.cuid != null && !this.cuid.equals(cuid)) {
            attributes.clear();
        }
        this.cuid = cuid;
    }

    public synchronized void logout() {
        cuid = null;
        attributes.clear();
    }

    public synchronized void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /**
     * The logged-in user id, or null when nobody is logged in.
     */
    public synchronized String getCuid() {
        return cuid;
    }

    public synchronized Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
    }
}
