/*
 * Registers the device's Firebase messaging token with the server and sends notification status
 * and tracking events, all through postData and getData inherited from Manager.
 * sendFirebaseTokenToServer(Context) asks Firebase for the current token and passes any non-empty
 * one to the two-argument overload. That overload acts only when a user is logged in and
 * SharedPrefUtils accepts the token: it stores the token in deviceAccessToken and posts device
 * details through a second manager built with PushNotificationParser and this object as listener.
 * When that post succeeds under the "SEND_PUSH_NOTIFICATION_STATUS" tag, onAPIResponse saves the
 * stored token to shared preferences. The getPushParams overloads build the device fields these
 * requests send.
 */
package com.quavodor.application.fcm_push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.j256.ormlite.dao.Dao;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PushNotificationManager extends Manager implements OnAPIResponseListener {
    public PushNotificationManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public PushNotificationManager() {
        super();
    }

    public PushNotificationManager(Dao dao) {
        super(dao);
    }

    /**
     * Posts the parameter map to the device endpoint; the parsed result reaches the listener under
     * strRequestTag.
     */
    public void sendPushNotificationStatus(String strRequestTag, Map<String, String> params) {
        postData(CommonConstants.API_NOTIFICATION_DEVICE, null, params, strRequestTag);
    }

    public void getPushNotificationStatus(String strRequestTag, String userId, String packageName) {
        // For userId "42" and package "com.x", the URL becomes the device endpoint followed by
        // "/42?fields=status&filters[package_id]=com.x".
        String strUrl = CommonConstants.API_NOTIFICATION_DEVICE + "/" + userId + "?" + "fields=status" + "&" + "filters[package_id]=" + packageName;
        getData(strUrl, null, strRequestTag);
    }

    public void postTrackingEventsOnServer(String requestTag, HashMap<String, String> postEventsMap) {
        postData(CommonConstants.TRACK_NOTIFICATIONS_API, null, postEventsMap, requestTag);
    }

    /**
     * Written just before the token post and read in onAPIResponse. A second token sent before the
     * first response arrives overwrites it.
     */
    private String deviceAccessToken;//kept only to update in shared pref on success resp

    //fetches the current Firebase token and sends it to the server
    public void sendFirebaseTokenToServer(final Context context) {
        // Only a success listener is attached, so when the instance id cannot be fetched nothing
        // is sent.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        if (!TextUtils.isEmpty(newToken)) {
                            sendFirebaseTokenToServer(context, newToken);
                        }
                    }
                });
    }


    public void sendFirebaseTokenToServer(final Context context, String newToken) {

        // Logged-out users are skipped, and so are tokens SharedPrefUtils.isFCMTokenValid rejects,
        // so nothing is posted and no token is saved.
        if (new AuthManager().isUserLoggedIn() && SharedPrefUtils.isFCMTokenValid(newToken)) {
            this.deviceAccessToken = newToken;
            Map<String, String> params = getPushParams(context, newToken, OPEN_EVENT, true);
            // The helper manager carries this object as its listener, so the response comes back
            // to this instance, where deviceAccessToken is held.
            PushNotificationManager notificationManager = new PushNotificationManager(new PushNotificationParser(), this);
            notificationManager.sendPushNotificationStatus("SEND_PUSH_NOTIFICATION_STATUS", params);
        }
    }

    /**
     * Always puts "access_token", even when registrationId is empty; the three-argument overload
     * below leaves that key out for an empty id.
     */
    public Map<String, String> getPushParams(Context context, String registrationId, int event, boolean isLogin) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package_id", context.getPackageName());
        params.put("device_id", CommonUtils.getUniqueDeviceId(context));
        params.put("os_version", "Android " + Build.VERSION.RELEASE);
        params.put("app_version", CommonUtils.getVersion(context));
        // Login state is sent as either "logged_in"=1 or "isLogOut"=1, never both.
        if (isLogin) {
            params.put("logged_in", "1");
        } else {
            params.put("isLogOut", "1");
        }
        params.put("status", "1");
        params.put("access_token", registrationId);
        params.put("push_mode", "3");
        if (CommonUtils.isTablet(context)) {
            params.put("device_type", "Tab");
        } else {
            params.put("device_type", "Phone");
        }
        return params;
    }

    /**
     * Same fields as the four-argument version, except that "access_token" is included only when
     * registrationId is non-empty.
     */
    public Map<String, String> getPushParams(Context context, String registrationId, boolean isLogin) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package_id", context.getPackageName());
        params.put("device_id", CommonUtils.getUniqueDeviceId(context));
        params.put("os_version", "Android " + Build.VERSION.RELEASE);
        params.put("app_version", CommonUtils.getVersion(context));
        if (isLogin) {
            params.put("logged_in", "1");
        } else {
            params.put("isLogOut", "1");
        }
        params.put("status", "1");
        if (!TextUtils.isEmpty(registrationId)) {
            params.put("access_token", registrationId);
        }
        params.put("push_mode", "3");
        if (CommonUtils.isTablet(context)) {
            params.put("device_type", "Tab");
        } else {
            params.put("device_type", "Phone");
        }
        return params;
    }

    public static final int OPEN_EVENT = 1;
    public static final int DELIVER_EVENT = 2;

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Null or unsuccessful results are ignored, so the saved token stays unchanged when the
        // server rejects the registration.
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "SEND_PUSH_NOTIFICATION_STATUS":
                    // The token is written to shared preferences only after the server has
                    // accepted it.
                    if (!TextUtils.isEmpty(deviceAccessToken)) {
                        SharedPrefUtils.updateFCMAccessToken(deviceAccessToken);
                    }
                    break;
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {

    }

    @Override
    public void onInternalServerError(String error, String requestTag) {

    }
}
