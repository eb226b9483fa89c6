// Stand-in for the Applozic chat SDK, which no registry serves: the entry points the app calls. Login
// and push registration go to the replacement server (POST /applozic/login, /applozic/push/register);
// connectPublish/disconnectPublish start and stop the polling of new messages for the chat screen
// that registered its ApplozicUIListener; typing status is posted to /applozic/typing.
package com.applozic.mobicomkit;

import android.content.Context;
import android.text.TextUtils;

import com.applozic.mobicomkit.api.AlServerClient;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.conversation.AlChatSync;
import com.applozic.mobicomkit.exception.ApplozicException;
import com.applozic.mobicomkit.listners.AlLoginHandler;
import com.applozic.mobicomkit.listners.AlPushNotificationHandler;
import com.applozic.mobicomkit.listners.ApplozicUIListener;
import com.applozic.mobicommons.people.channel.Channel;
import com.applozic.mobicommons.people.contact.Contact;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one shared instance, made anew when the application context changes, and sends chat work
 * to shared helpers. Login and push registration run on AlServerClient's background pool, save
 * their result in MobiComUserPreference and answer the handler on the main thread. UI listeners,
 * polling and the typing flag are handed to AlChatSync. Push registration needs a logged-in user
 * and a non-empty id; without them it fails at once on the calling thread. A successful login as a
 * different user resets AlChatSync before the new user is stored.
 */
public class Applozic {

    private static Applozic instance;
    private final Context context;

    private Applozic(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Applozic getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Applozic(context);
        }
        return instance;
    }

    /** The push token stored for this device, or null when none was set. */
    public String getDeviceRegistrationId() {
        return MobiComUserPreference.getInstance(context).getDeviceRegistrationId();
    }

    public void registerUIListener(ApplozicUIListener listener) {
        AlChatSync.attach(context);
        AlChatSync.addUIListener(listener);
    }

    public void unregisterUIListener() {
        AlChatSync.removeOldestUIListener();
    }

    public static void loginUser(final Context context, final User user, final AlLoginHandler handler) {
        final Context appContext = context.getApplicationContext();
        AlServerClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", user.getUserId());
                    params.put("displayName", user.getDisplayName());
                    params.put("email", user.getEmail());
                    params.put("password", user.getPassword());
                    params.put("imageLink", user.getImageLink());
                    if (user.getAuthenticationTypeId() != null) {
                        params.put("authenticationTypeId", String.valueOf(user.getAuthenticationTypeId()));
                    }
                    AlServerClient.post("/login", params);
                    MobiComUserPreference preference = MobiComUserPreference.getInstance(appContext);
                    String previous = preference.getUserId();
                    if (previous != null && !previous.equals(user.getUserId())) {
                        AlChatSync.reset(appContext);
                    }
                    preference.setLoggedInUser(user);
                    final RegistrationResponse response = new RegistrationResponse(true, "Logged in");
                    AlServerClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.onSuccess(response, context);
                            }
                        }
                    });
                } catch (final Exception e) {
                    final RegistrationResponse response = new RegistrationResponse(false, e.getMessage());
                    AlServerClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.onFailure(response, e);
                            }
                        }
                    });
                }
            }
        });
    }

    public static void registerForPushNotification(Context context, final String registrationId, final AlPushNotificationHandler handler) {
        final MobiComUserPreference preference = MobiComUserPreference.getInstance(context);
        if (TextUtils.isEmpty(registrationId) || !preference.isLoggedIn()) {
            if (handler != null) {
                handler.onFailure(new RegistrationResponse(false, "No user or device registration id"),
                        new ApplozicException("No user or device registration id"));
            }
            return;
        }
        AlServerClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", preference.getUserId());
                    params.put("registrationId", registrationId);
                    AlServerClient.post("/push/register", params);
                    preference.setDeviceRegistrationId(registrationId);
                    AlServerClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.onSuccess(new RegistrationResponse(true, "Registered"));
                            }
                        }
                    });
                } catch (final Exception e) {
                    AlServerClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.onFailure(new RegistrationResponse(false, e.getMessage()), e);
                            }
                        }
                    });
                }
            }
        });
    }

    public static void connectPublish(Context context) {
        AlChatSync.connect(context);
    }

    public static void disconnectPublish(Context context) {
        AlChatSync.disconnect(context);
    }

    public static void subscribeToTyping(Context context, Channel channel, Contact contact) {
        AlChatSync.setTypingSubscribed(channel != null || contact != null);
    }

    public static void unSubscribeToTyping(Context context, Channel channel, Contact contact) {
        if (AlChatSync.isCurrentScreen(context)) {
            AlChatSync.setTypingSubscribed(false);
        }
    }

    public static void publishTypingStatus(Context context, final Channel channel, final Contact contact, final boolean typing) {
        final String me = MobiComUserPreference.getInstance(context).getUserId();
        if (me == null || (channel == null && contact == null)) {
            return;
        }
        AlServerClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", me);
                    if (channel != null) {
                        params.put("groupId", String.valueOf(channel.getKey()));
                    } else {
                        params.put("contactId", contact.getUserId());
                    }
                    params.put("typing", typing ? "1" : "0");
                    AlServerClient.post("/typing", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
