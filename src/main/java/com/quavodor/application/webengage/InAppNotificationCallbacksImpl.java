package com.quavodor.application.webengage;

import android.content.Context;
import android.util.Log;

import com.webengage.sdk.android.actions.render.InAppNotificationData;
import com.webengage.sdk.android.callbacks.InAppNotificationCallbacks;

/**
 * Only logs each in-app notification stage by experiment id; no notification is altered or handled
 * here.
 */
public class InAppNotificationCallbacksImpl implements InAppNotificationCallbacks {

    private static final String TAG = "InAppNotificationCallbacksImpl";

    @Override
    public InAppNotificationData onInAppNotificationPrepared(Context context, InAppNotificationData inAppNotificationData) {
        Log.d(TAG, "Notification is about to get displayed , Experiment Id : " +  inAppNotificationData.getExperimentId());
        // Returned unchanged, so the notification renders exactly as the SDK prepared it.
        return inAppNotificationData;
    }

    /*
     * This callback gets called when a in-app notification is known to be displayed properly.
     */
    @Override
    public void onInAppNotificationShown(Context context, InAppNotificationData inAppNotificationData) {
        Log.d(TAG, "Notification shown , Experiment Id : " + inAppNotificationData.getExperimentId());
    }

    /*
     * This callback gets called when a user clicks(taps) the notification.
     */
    @Override
    public boolean onInAppNotificationClicked(Context context, InAppNotificationData inAppNotificationData, String actionId) {
        Log.d(TAG, "User clicked notification , Experiment Id : " + inAppNotificationData.getExperimentId());
        // Returning false leaves the click to the SDK's own action handling.
        return false;
    }

    /*
     * This callback is triggered when a in-app notification is dismissed.
     */
    @Override
    public void onInAppNotificationDismissed(Context context, InAppNotificationData inAppNotificationData) {
        Log.d(TAG, "Notification Dismissed , Experiment Id : " + inAppNotificationData.getExperimentId());

    }
}
