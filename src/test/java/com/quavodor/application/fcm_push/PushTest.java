/*
 * Pushes are fed to the app's Firebase messaging service as plain data maps, and the test checks
 * where each lands: which notification is posted, its channel and what tapping it opens, which
 * broadcast is sent, or which SDK takes it over. A second test hands the service a new token and
 * waits for the replacement server's device record, the WebEngage registration and the
 * stored-token state to change. Every test starts by pointing the app at the replacement server,
 * then builds a live service and reads posted notifications through the Robolectric shadow of the
 * system notification manager.
 */
package com.quavodor.application.fcm_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.RemoteMessage;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.testsupport.TestHost;
import com.webengage.sdk.android.WebEngage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;

/** Pushes handed to the app's messaging service, as Firebase hands them, and its token upload. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private ReplacementServer server;
    private MyFirebaseMessagingService service;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The returned server is kept so that device records the app uploads can be read back from
        // its store.
        server = TestHost.pointAppAtServer();
        // create() runs the service's onCreate, so the instance is ready for onMessageReceived and
        // onNewToken to be called on it directly.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    /**
     * Arguments alternate key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException when i + 1 is read. A repeated key keeps its last value.
     */
    private void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Only a data payload is set, so the service routes each push by its data keys alone.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example").setData(data).build());
        // Lets queued main-looper work run so that notifications and broadcasts exist before the
        // caller asserts on them.
        TestHost.idleFor(50);
    }

    private static Intent contentIntentOf(Notification notification) {
        // The PendingIntent shadow keeps the Intent it wraps, which tells which screen or link a
        // tap on the notification would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aNewTokenIsSentToTheServerAndToWebEngage() throws Exception {
        long userId = TestHost.registerAndSignIn("Ravi Kumar", "secret123");
        String token = "token-" + TestHost.unique(9);

        service.onNewToken(token);

        // The token upload is asynchronous, so the test polls the server store until a record with
        // this token exists before reading it.
        TestHost.idleUntil("the device record", () -> device(token) != null);
        JSONObject device = device(token);
        assertEquals("1", device.optString("logged_in"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), device.optString("package_id"));
        assertEquals(token, WebEngage.get().getRegistrationID());
        // Also waits until SharedPrefUtils.isFCMTokenValid returns false for this token after the
        // upload.
        TestHost.idleUntil("the stored token", () -> !SharedPrefUtils.isFCMTokenValid(token));
        assertTrue(userId > 0);
    }

    /**
     * Scans every "devices" record for one whose access_token equals the token; returns null when
     * none matches, which the polling above relies on.
     */
    private JSONObject device(String token) {
        for (JSONObject device : server.store().records("devices")) {
            if (token.equals(device.optString("access_token"))) {
                return device;
            }
        }
        return null;
    }

    @Test
    public void pushesAreRoutedByTheirKeys() {
        // The messageId becomes the notification id, so "11" is read back with
        // getNotification(11); "he" 0 posts on the normal channel (creating it) and opens the
        // splash screen.
        push("he", "0", "title", "New chapter", "message", "Real Numbers is live", "messageId", "11");
        Notification open = notifications.getNotification(11);
        assertEquals(FCMNotificationHandling.NOTIFICATION_CHANNEL_NORMAL_ID, open.getChannelId());
        assertNotNull(manager.getNotificationChannel(FCMNotificationHandling.NOTIFICATION_CHANNEL_NORMAL_ID));
        assertEquals(SplashActivity.class.getName(), contentIntentOf(open).getComponent().getClassName());

        push("he", "2", "message", "Update the app", "messageId", "12");
        // No store app on this device: the notification opens the store's web page.
        assertEquals("https://play.google.com/store/apps/details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                contentIntentOf(notifications.getNotification(12)).getDataString());

        // With "he" 3 and a web androidURL, the tap opens that URL as the intent's data.
        push("he", "3", "message", "Read this", "messageId", "13", "androidURL", "https://www.learnportal.example/blog");
        assertEquals("https://www.learnportal.example/blog", contentIntentOf(notifications.getNotification(13)).getDataString());

        // The same "he" 3 with the app's chat-end link posts nothing and instead sends the
        // chat-ended broadcast, checked as the last broadcast sent.
        push("he", "3", "message", "Chat ended", "messageId", "14", "androidURL", "mndoubts://expert_chat_end?e_question_id=5");
        assertNull(notifications.getNotification(14));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("study.aakash.digital.ACTION_CHAT_ENDED", broadcasts.get(broadcasts.size() - 1).getAction());

        // A push whose source is webengage is handed to the WebEngage SDK, whose shown list grows
        // by one.
        int shownByWebEngage = WebEngage.get().getShownPushNotifications().size();
        push("source", "webengage", "title", "Offer", "message", "50% off");
        assertEquals(shownByWebEngage + 1, WebEngage.get().getShownPushNotifications().size());

        // The cache is first marked fresh so that the later stale state can only come from this
        // push; the total notification count must not change.
        SharedPrefUtils.changeRemoteConfigCacheState(false);
        int count = notifications.size();
        push("ad_config_stale", "1");
        assertTrue(SharedPrefUtils.isRemoteConfigCacheStale());
        assertEquals(count, notifications.size());

        // A freshchat push adds nothing to Freshchat's handled messages and posts no notification.
        int handledByFreshchat = Freshchat.getHandledMessages().size();
        push("source", "freshchat", "message", "Agent replied");
        assertEquals(handledByFreshchat, Freshchat.getHandledMessages().size());
        assertEquals(count, notifications.size());

        // A CMD key suppresses the notification even though "he" 0 and a messageId would otherwise
        // show one.
        push("CMD", "sync", "he", "0", "messageId", "15");
        assertNull(notifications.getNotification(15));
    }
}
