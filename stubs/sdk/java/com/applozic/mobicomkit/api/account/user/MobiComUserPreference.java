// Stand-in for the Applozic chat SDK, which no registry serves: the logged-in chat user, kept in
// SharedPreferences so that a login survives a restart.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class MobiComUserPreference {

    private static final String PREFS = "applozic_standin_user";
    private static MobiComUserPreference instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private MobiComUserPreference(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One per running application (a new Application object is a fresh start of the app). */
    public static synchronized MobiComUserPreference getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new MobiComUserPreference(context);
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserId());
    }

    /** True once the replacement server accepted the login. */
    public boolean isRegistered() {
        return prefs.getBoolean("registered", false);
    }

    public String getUserId() {
        return prefs.getString("userId", null);
    }

    public String getDeviceRegistrationId() {
        return prefs.getString("deviceRegistrationId", null);
    }

    public void setDeviceRegistrationId(String registrationId) {
        prefs.edit().putString("deviceRegistrationId", registrationId).apply();
    }

    public void setLoggedInUser(User user) {
        prefs.edit().putString("userId", user.getUserId())
                .putString("displayName", user.getDisplayName())
                .putBoolean("registered", true)
                .apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
