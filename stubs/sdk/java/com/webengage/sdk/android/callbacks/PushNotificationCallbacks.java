// Stand-in for the WebEngage Android SDK's push callbacks, which no registry serves. WebEngage
// calls these, in this stand-in, for each push handed to WebEngage.receive.
package com.webengage.sdk.android.callbacks;

import android.content.Context;

import com.webengage.sdk.android.actions.render.PushNotificationData;

public interface PushNotificationCallbacks {

    /**
     * May change the notification or stop it from rendering; the returned one goes on.
     */
    PushNotificationData onPushNotificationReceived(Context context, PushNotificationData pushNotificationData);

    void onPushNotificationShown(Context context, PushNotificationData pushNotificationData);

    /**
     * True when the tap was handled here.
     */
    boolean onPushNotificationClicked(Context context, PushNotificationData pushNotificationData);

    void onPushNotificationDismissed(Context context, PushNotificationData pushNotificationData);

    boolean onPushNotificationActionClicked(Context context, PushNotificationData pushNotificationData, String buttonId);
}
