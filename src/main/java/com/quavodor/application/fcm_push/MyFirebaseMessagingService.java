/*
 * Receives Firebase Cloud Messaging events for the app. A new token subscribes the device to the
 * AD_APP_SYNC_RC topic, is sent to the server through PushNotificationManager and is registered
 * with WebEngage. Each incoming message goes to at most one handler: Freshchat, WebEngage, the
 * remote-config stale flag in SharedPrefUtils, or FCMNotificationHandling for any other non-empty
 * data map.
 */
package com.quavodor.application.fcm_push;

import android.util.Log;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("refreshedToken :-- ", "received");
        FirebaseMessaging.getInstance().subscribeToTopic("AD_APP_SYNC_RC");
        sendFirebaseTokenToServer(token);
        WebEngage.get().setRegistrationID(token);
    }

    private void sendFirebaseTokenToServer(String token) {
        new PushNotificationManager().sendFirebaseTokenToServer(this,token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        // Freshchat messages are handled only when the fresh_chat_support remote-config flag is on
        // and the profile's subscription status is 1; otherwise they are dropped and never reach
        // the generic handler.
        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            if (FirebaseRemoteConfig.getInstance() != null && FirebaseRemoteConfig.getInstance().getBoolean("fresh_chat_support") && QuavodorApplication.getInstance() != null
                    && QuavodorApplication.getInstance().getNewProfileData() != null
                    && QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus() == 1) {
                Freshchat.handleFcmMessage(getApplicationContext(), remoteMessage);
            }
        } else {
            Map<String, String> dataMap = remoteMessage.getData();
            if (dataMap != null) {
                // The checks run in order and each returns early, so a WebEngage payload is not
                // also checked for ad_config_stale or passed on as an app notification.
                if (dataMap.containsKey("source") && "webengage".equals(dataMap.get("source"))) {
                    // Scan specifically for WebEngage's push payload and return early in such cases
                    WebEngage.get().receive(dataMap);

                    return;
                } if (remoteMessage.getData().containsKey("ad_config_stale")) {
                    SharedPrefUtils.changeRemoteConfigCacheState(true);
                    return;
                }
                // An empty data map produces nothing; handler failures are logged under TAG so the
                // exception does not escape this method.
                if (remoteMessage.getData().size() > 0) {
                    try {
                        sendPushNotification(remoteMessage.getData());
                    } catch (Exception exception) {
                        Log.e(TAG, "Exception : " + exception.getMessage());
                    }
                }
            }
        }
    }

    private void sendPushNotification(Map<String, String> dataMap) {

        // A new handler is created for each message, with this service as its context.
        FCMNotificationHandling fcmNotificationHandling = new FCMNotificationHandling(this);

        try {
            fcmNotificationHandling.sendPushNotifications(dataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
