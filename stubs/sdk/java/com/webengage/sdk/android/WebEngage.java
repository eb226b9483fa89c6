// Stand-in for the WebEngage Android SDK, which no registry serves. It keeps what the app hands it
// (user, attributes, tracked events, screens, push token) so it can be read back, and it calls the
// registered push and in-app callbacks when a message is handed to it. Written from the app's calls.
package com.webengage.sdk.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.webengage.sdk.android.actions.render.InAppNotificationData;
import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.InAppNotificationCallbacks;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebEngage {

    private static final String CHANNEL_ID = "webengage_stand_in";

    private static final WebEngage INSTANCE = new WebEngage();
    private static final List<PushNotificationCallbacks> PUSH_CALLBACKS = new CopyOnWriteArrayList<>();
    private static final List<InAppNotificationCallbacks> IN_APP_CALLBACKS = new CopyOnWriteArrayList<>();

    private final User user = new User();
    private final Analytics analytics = new Analytics();
    private final List<PushNotificationData> shownPushNotifications = new CopyOnWriteArrayList<>();
    private final List<InAppNotificationData> shownInAppNotifications = new CopyOnWriteArrayList<>();
    private volatile Context context;
    private volatile String registrationId;
    private int nextNotificationId = 1;

    private WebEngage() {
    }

    public static WebEngage get() {
        return INSTANCE;
    }

    /**
     * Starts the SDK with the application context, which messages handed in later are shown with.
     * Another application context is a new process start: callbacks registered by the previous one
     * are dropped (a test host creates one Application per test in the same JVM).
     */
    public static void engage(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (INSTANCE.context != null && INSTANCE.context != applicationContext) {
            PUSH_CALLBACKS.clear();
            IN_APP_CALLBACKS.clear();
        }
        INSTANCE.context = applicationContext;
    }

    public static void registerPushNotificationCallback(PushNotificationCallbacks callbacks) {
        if (callbacks != null) {
            PUSH_CALLBACKS.add(callbacks);
        }
    }

    public static void registerInAppNotificationCallback(InAppNotificationCallbacks callbacks) {
        if (callbacks != null) {
            IN_APP_CALLBACKS.add(callbacks);
        }
    }

    public User user() {
        return user;
    }

    public Analytics analytics() {
        return analytics;
    }

    public void setRegistrationID(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationID() {
        return registrationId;
    }

    /**
     * Takes a push payload from the messaging service. Every registered callback may change the
     * notification (or stop it from showing); a notification still to be rendered is then posted
     * and the callbacks hear it was shown.
     */
    public void receive(Map<String, String> data) {
        Context ctx = context;
        PushNotificationData notification = new PushNotificationData(data);
        for (PushNotificationCallbacks callbacks : PUSH_CALLBACKS) {
            PushNotificationData changed = callbacks.onPushNotificationReceived(ctx, notification);
            if (changed != null) {
                notification = changed;
            }
        }
        if (!notification.shouldRender()) {
            return;
        }
        shownPushNotifications.add(notification);
        post(ctx, notification);
        for (PushNotificationCallbacks callbacks : PUSH_CALLBACKS) {
            callbacks.onPushNotificationShown(ctx, notification);
        }
    }

    /**
     * A tap on a shown push: the first callback that handles it wins; otherwise the app is opened.
     */
    public void onPushNotificationClicked(PushNotificationData notification) {
        Context ctx = context;
        for (PushNotificationCallbacks callbacks : PUSH_CALLBACKS) {
            if (callbacks.onPushNotificationClicked(ctx, notification)) {
                return;
            }
        }
        if (ctx != null) {
            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(launch);
            }
        }
    }

    /**
     * Takes an in-app message (the real service fetches these itself). The callbacks may change it
     * before it counts as shown; a tap or a dismissal is reported with the methods below.
     */
    public void receiveInApp(Map<String, String> data) {
        Context ctx = context;
        InAppNotificationData notification = new InAppNotificationData(data);
        for (InAppNotificationCallbacks callbacks : IN_APP_CALLBACKS) {
            InAppNotificationData changed = callbacks.onInAppNotificationPrepared(ctx, notification);
            if (changed != null) {
                notification = changed;
            }
        }
        shownInAppNotifications.add(notification);
        for (InAppNotificationCallbacks callbacks : IN_APP_CALLBACKS) {
            callbacks.onInAppNotificationShown(ctx, notification);
        }
    }

    public void onInAppNotificationClicked(InAppNotificationData notification, String actionId) {
        for (InAppNotificationCallbacks callbacks : IN_APP_CALLBACKS) {
            if (callbacks.onInAppNotificationClicked(context, notification, actionId)) {
                return;
            }
        }
    }

    public void onInAppNotificationDismissed(InAppNotificationData notification) {
        for (InAppNotificationCallbacks callbacks : IN_APP_CALLBACKS) {
            callbacks.onInAppNotificationDismissed(context, notification);
        }
    }

    public List<PushNotificationData> getShownPushNotifications() {
        return Collections.unmodifiableList(new ArrayList<>(shownPushNotifications));
    }

    public List<InAppNotificationData> getShownInAppNotifications() {
        return Collections.unmodifiableList(new ArrayList<>(shownInAppNotifications));
    }

    private void post(Context ctx, PushNotificationData notification) {
        if (ctx == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getContentText())
                .setAutoCancel(true);
        if (notification.getSmallIcon() != 0) {
            builder.setSmallIcon(notification.getSmallIcon());
        } else {
            builder.setSmallIcon(ctx.getApplicationInfo().icon);
        }
        if (notification.getLargerIcon() != null) {
            builder.setLargeIcon(notification.getLargerIcon());
        }
        if (notification.getAccentColor() != 0) {
            builder.setColor(notification.getAccentColor());
        }
        if (notification.getSound() != null) {
            builder.setSound(notification.getSound());
        }
        if (notification.getVibrateFlag()) {
            builder.setVibrate(new long[]{0, 250});
        }
        if (launch != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launch, flags));
        }
        int id;
        synchronized (this) {
            id = nextNotificationId++;
        }
        manager.notify(id, builder.build());
    }
}
