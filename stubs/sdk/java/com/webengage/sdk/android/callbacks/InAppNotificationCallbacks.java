// Stand-in for the WebEngage Android SDK's in-app callbacks, which no registry serves. WebEngage
// calls these, in this stand-in, for each message handed to WebEngage.receiveInApp.
package com.webengage.sdk.android.callbacks;

import android.content.Context;

import com.webengage.sdk.android.actions.render.InAppNotificationData;

public interface InAppNotificationCallbacks {

    /**
     * May change the message before it is shown; the returned one goes on.
     */
    InAppNotificationData onInAppNotificationPrepared(Context context, InAppNotificationData inAppNotificationData);

    void onInAppNotificationShown(Context context, InAppNotificationData inAppNotificationData);

    /**
     * True when the tap was handled here.
     */
    boolean onInAppNotificationClicked(Context context, InAppNotificationData inAppNotificationData, String actionId);

    void onInAppNotificationDismissed(Context context, InAppNotificationData inAppNotificationData);
}
