// Stand-in for the Freshchat support-chat SDK, which no registry serves. It keeps the
// configuration, the user, user properties and the push token it is given; opening the
// conversations starts FreshchatStandInActivity, a plain screen saying which service it stands for.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Freshchat {

    /**
     * Value of the "source" key that marks a push as a Freshchat message in this stand-in.
     */
    public static final String PUSH_SOURCE = "freshchat";

    private static Freshchat instance;
    private static FreshchatImageLoader imageLoader;
    private static final List<Map<String, String>> HANDLED_MESSAGES = new ArrayList<>();

    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private String externalId;
    private String restoreId;
    private final Map<String, String> userProperties = new HashMap<>();
    private String pushRegistrationToken;

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public static synchronized void setImageLoader(FreshchatImageLoader loader) {
        imageLoader = loader;
    }

    public static synchronized FreshchatImageLoader getImageLoader() {
        return imageLoader;
    }

    public synchronized void init(FreshchatConfig freshchatConfig) {
        this.config = freshchatConfig;
    }

    public synchronized FreshchatConfig getConfig() {
        return config;
    }

    public synchronized FreshchatUser getUser() {
        return user;
    }

    public synchronized void setUser(FreshchatUser freshchatUser) throws MethodNotAllowedException {
        checkInitialised();
        this.user = freshchatUser;
    }

    public synchronized void identifyUser(String externalId, String restoreId) throws MethodNotAllowedException {
        checkInitialised();
        this.externalId = externalId;
        this.restoreId = restoreId;
    }

    public synchronized void setUserProperty(String key, String value) throws MethodNotAllowedException {
        checkInitialised();
        userProperties.put(key, value);
    }

    public synchronized void setPushRegistrationToken(String token) {
        this.pushRegistrationToken = token;
    }

    public synchronized String getExternalId() {
        return externalId;
    }

    public synchronized Map<String, String> getUserProperties() {
        return Collections.unmodifiableMap(new HashMap<>(userProperties));
    }

    public synchronized String getPushRegistrationToken() {
        return pushRegistrationToken;
    }

    private void checkInitialised() throws MethodNotAllowedException {
        if (config == null) {
            throw new MethodNotAllowedException("Freshchat is not initialised; call init first");
        }
    }

    /**
     * Opens the stand-in conversation screen with the options' filter.
     */
    public static void showConversations(Context context, ConversationOptions options) {
        Intent intent = new Intent(context, FreshchatStandInActivity.class);
        if (options != null) {
            intent.putExtra(FreshchatStandInActivity.EXTRA_TITLE, options.getFilteredViewTitle());
            intent.putStringArrayListExtra(FreshchatStandInActivity.EXTRA_TAGS, new ArrayList<>(options.getTags()));
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isFreshchatNotification(RemoteMessage remoteMessage) {
        return remoteMessage != null && PUSH_SOURCE.equals(remoteMessage.getData().get("source"));
    }

    /**
     * Keeps the message; the stand-in has no conversation to add it to.
     */
    public static synchronized void handleFcmMessage(Context context, RemoteMessage remoteMessage) {
        // This stub only stores a copy of the push data and shows nothing, unlike the Freshchat
        // SDK, which handles the message itself and shows its notification to the user.
        if (remoteMessage != null) {
            HANDLED_MESSAGES.add(new HashMap<>(remoteMessage.getData()));
        }
    }

    public static synchronized List<Map<String, String>> getHandledMessages() {
        return Collections.unmodifiableList(new ArrayList<>(HANDLED_MESSAGES));
    }
}
