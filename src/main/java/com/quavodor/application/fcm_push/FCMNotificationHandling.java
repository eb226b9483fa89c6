/*
 * Turns incoming push message data, given as a string map, into system notifications and app
 * broadcasts. sendPushNotifications reads the event type from the he key and builds the Intent a
 * tap should open: the app's launcher task, a Play Store page, or a URL. URL pushes carrying
 * expert-chat links become a delayed or an immediate broadcast instead. Payloads without he but
 * with a JSON data field become chat notifications only when a remote-config flag is on and the
 * user's subscription status is 0. Every notification shown passes through sendNotification, which
 * makes sure the normal channel exists on Android O and later before posting.
 */
package com.quavodor.application.fcm_push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMNotificationHandling {
    private static final String TAG = "FcmNotificationHandling";
    /**
     * Keys read from the push data map. HE carries the numeric event type matched against
     * GCMConstants, MESSAGE_ID also serves as the notification id, and ANDROID_URL holds the link
     * for store and web events.
     */
    private static final String DATA = "data";
    private static final String TYPE = "type";
    private static final String MESSAGE = "message";
    private static final String PM = "pm";
    private static final String NT = "nt";
    private static final String OP = "op";
    private static final String HE = "he";
    private static final String MESSAGE_ID = "messageId";
    private static final String ANDROID_URL = "androidURL";
    private static final String TITLE = "title";
    /**
     * A channel is identified by its id, so changing one of these ids leaves the old channel
     * behind on installed devices.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "study.aakash.digital.notification";
    public static final String NOTIFICATION_CHANNEL_NAME = "Aakash Digital";
    public static final String NOTIFICATION_CHANNEL_SILENT_ID = "study.aakash.digital.notification_silent";
    public static final String NOTIFICATION_CHANNEL_SILENT = "Quavodor Silent";
    public static final String NOTIFICATION_CHANNEL_NORMAL_ID = "study.aakash.digital.notification_normal";
    public static final String NOTIFICATION_CHANNEL_NORMAL = "Quavodor Normal";
    public static final String NOTIFICATION_CHANNEL_CALL_ID = "study.aakash.digital.notification_call";
    public static final String NOTIFICATION_CHANNEL_CALL = "Live Class Call Notification";

    /**
     * Value of the type field inside the JSON data payload that marks a chat message.
     */
    private static final String ZENDESK_CHAT = "zd.chat.msg";

    private Context mContext;

    public FCMNotificationHandling(Context context) {
        mContext = context;
    }

    /**
     * Entry point for one received message. A null map, or one containing a CMD key, is ignored,
     * and a he key takes precedence over a data key.
     */
    public void sendPushNotifications(final Map<String, String> bundle) {
        if (bundle != null && !bundle.containsKey("CMD")) {
            Intent i;
            if (bundle.containsKey(HE)) {
                String he = bundle.get(HE);
                String ntv = bundle.get(NT);
                String messageId = bundle.get(MESSAGE_ID);
                // he must be a decimal integer; Integer.parseInt throws NumberFormatException on
                // anything else, and this method does not catch it.
                int eventType = Integer.parseInt(he);
                String message = bundle.get(MESSAGE);
                String url;

                if (!TextUtils.isEmpty(ntv) && !TextUtils.isEmpty(messageId)) {

                } else {

                }

                // Event types outside 0 to 3 match no case and produce no notification.
                switch (eventType) {
                    case GCMConstants.APP_OPEN_EVENT:
                        // Restarts the launcher activity's task, so a tap opens the app fresh
                        // rather than on top of the last screen. This needs
                        // getLaunchIntentForPackage to return a launch intent.
                        i = Intent.makeRestartActivityTask(mContext.getPackageManager()
                                .getLaunchIntentForPackage(mContext.getPackageName()).getComponent());
                        // Messages whose messageId does not parse get the fallback 0 passed to
                        // AppUtils.parseInt, so they share notification id 0 and replace each
                        // other.
                        sendNotification(i, message, bundle.get(TITLE), AppUtils.parseInt(bundle.get(MESSAGE_ID), 0));
                        break;
                    // This event never posts a notification. The op value is upper-cased so DS
                    // matches in any letter case.
                    case GCMConstants.APP_CONSUMABLE_EVENT: {
                        String opv = bundle.get(OP);
                        if (opv != null) {
                            opv = opv.toUpperCase();

                            switch (opv) {
                                case "DS":
                                    break;
                            }
                        }
                    }
                    break;
                    case GCMConstants.PLAY_STORE_CONSUMABLE_EVENT:
                        // An empty or missing androidURL falls back to this app's own package id,
                        // so the link opens the app's own store page.
                        url = bundle.get(ANDROID_URL);
                        if (TextUtils.isEmpty(url)) {
                            url = mContext.getPackageName();
                        }

                        try {
                            i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id="
                                            + url));
                            // resolveActivity returns null when no installed app handles market
                            // links. Throwing here sends that case into the same catch as a real
                            // ActivityNotFoundException, which switches to the https store page.
                            if (i.resolveActivity(mContext.getPackageManager()) == null) {
                                throw new ActivityNotFoundException();
                            }
                        } catch (ActivityNotFoundException anfe) {
                            i = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + url));
                        }
                        sendNotification(i, message, bundle.get(TITLE), AppUtils.parseInt(bundle.get(MESSAGE_ID), 0));
                        break;
                    case GCMConstants.WEB_CONSUMABLE_EVENT:
                        String androidUrl = bundle.get(ANDROID_URL);

                        // Uri.parse needs androidURL to be present; the link opens in whichever
                        // app handles its scheme.
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(androidUrl));
                        MLog.e("Push", "" + androidUrl);
                        // handleSpacialNotifications returns false when it takes over an
                        // expert-chat link, so no second notification is posted here.
                        boolean isAllowed = handleSpacialNotifications(androidUrl, i, bundle);
                        if (isAllowed) {
                            sendNotification(i, message, bundle.get(TITLE), AppUtils.parseInt(bundle.get(MESSAGE_ID), 0));
                        }
                        break;
                }
            } else if (bundle.containsKey(DATA) && FirebaseRemoteConfig.getInstance() != null && FirebaseRemoteConfig.getInstance().getBoolean("zendesk_chat")) {
                // Chat messages are shown only for users whose profile subscription status is 0.
                // If the application or the profile is not yet available, nothing is shown.
                if (QuavodorApplication.getInstance() != null && QuavodorApplication.getInstance().getNewProfileData() != null && QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(bundle.get(DATA));
                        if (jsonObject.has(TYPE) && jsonObject.getString(TYPE) != null && jsonObject.getString(TYPE).equals(ZENDESK_CHAT)) {
                            if (jsonObject.has(MESSAGE) && jsonObject.getString(MESSAGE) != null) {
                                i = Intent.makeRestartActivityTask(mContext.getPackageManager()
                                        .getLaunchIntentForPackage(mContext.getPackageName()).getComponent());
                                QuavodorApplication.getInstance().isChatNotification = true;
                                // Chat notifications use the fixed id 101 and the app name as
                                // title, so each new chat message replaces the previous one
                                // instead of stacking.
                                sendNotification(i, jsonObject.getString(MESSAGE), mContext.getString(R.string.app_name), 101);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON in the data field is only printed; no notification is
                        // posted.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds and posts one notification whose tap fires intent. A null title falls back to the app
     * name, and a repeated id replaces the notification already shown under it.
     */
    private void sendNotification(Intent intent, String messageBody, String title, int id) {

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Intents that differ only in extras count as equal when matching PendingIntents. Giving
        // an action-less intent a timestamp action makes each one distinct.
        if (intent.getAction() == null) {
            intent.setAction(Long.toString(System.currentTimeMillis()));
        }
        // The request code, taken from the truncated current time, differs between calls.
        // FLAG_UPDATE_CURRENT therefore updates only this PendingIntent and does not overwrite the
        // extras of earlier notifications still in the tray.
        int uniqueId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, uniqueId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (title == null)
            title = mContext.getString(R.string.app_name);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_NORMAL_ID);
        // getNotificationIcon also sets a color on the builder on Lollipop and later. The setColor
        // below runs afterwards under the same condition, so it decides the final color.
        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder)).setContentTitle(title)
                .setContentText(messageBody).setAutoCancel(true).setSound(defaultSoundUri)
                .setPriority(1).setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(mContext.getResources().getColor(R.color.color_primary_dark));
        }

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later the channel must exist before notify, or the notification is not
        // shown. Creating it on every post also restores it after deleteAllNotificationChannels.
        setSoundNotificationChannel(notificationManager, defaultSoundUri);
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Creates the silent channel id with high importance. Unlike the other two channel methods, it
     * sets no sound or audio attributes itself. Does nothing below Android O or when the manager
     * is null.
     */
    public static void setSilentNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel notificationSilentChannel = new NotificationChannel(NOTIFICATION_CHANNEL_SILENT_ID,
                    NOTIFICATION_CHANNEL_SILENT, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationSilentChannel);
        }
    }

    /**
     * Creates or refreshes the normal channel that sendNotification posts to; a null sound falls
     * back to the default notification sound. Once a channel exists, the system keeps its sound
     * and importance, so later calls with another Uri do not change them.
     */
    public static void setSoundNotificationChannel(NotificationManager notificationManager, Uri notificationSoundUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            NotificationChannel notificationNormalChannel = new NotificationChannel(NOTIFICATION_CHANNEL_NORMAL_ID,
                    NOTIFICATION_CHANNEL_NORMAL, NotificationManager.IMPORTANCE_HIGH);
            notificationNormalChannel.setDescription("");
            notificationNormalChannel.enableLights(true);
            notificationNormalChannel.enableVibration(true);

            if (notificationSoundUri == null) {
                notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            notificationNormalChannel.setSound(notificationSoundUri, audioAttributes);
            notificationManager.createNotificationChannel(notificationNormalChannel);
        }
    }

    /**
     * Same shape as the normal channel, but marked with ringtone usage for call-style alerts. A
     * null Uri falls back to the default notification sound, not the ringtone.
     */
    public static void setCallNotificationChannel(NotificationManager notificationManager, Uri ringtoneSoundUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();

            NotificationChannel notificationNormalChannel = new NotificationChannel(NOTIFICATION_CHANNEL_CALL_ID,
                    NOTIFICATION_CHANNEL_CALL, NotificationManager.IMPORTANCE_HIGH);
            notificationNormalChannel.setDescription("");
            notificationNormalChannel.enableLights(true);
            notificationNormalChannel.enableVibration(true);

            if (ringtoneSoundUri == null) {
                ringtoneSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            notificationNormalChannel.setSound(ringtoneSoundUri, audioAttributes);
            notificationManager.createNotificationChannel(notificationNormalChannel);
        }
    }

    /**
     * Chooses the small icon by API level: the notification drawable on Lollipop and later,
     * otherwise ic16_notification. On the newer branch it also sets the builder's color as a side
     * effect.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(-15360123);
            return R.drawable.notification;
        } else {
            return R.drawable.ic16_notification;
        }
    }

    private boolean handleSpacialNotifications(final String url, Intent intent, final Map<String, String> bundle) {
        // After a 2000 ms delay on the main looper, the runnable broadcasts the expert connection
        // and then posts the notification itself. Returning false keeps the caller from posting a
        // duplicate immediately.
        if (url.contains("mndoubts://expert_chat_confirmation")) {

            Handler handler = new Handler(Looper.getMainLooper());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyToExpertActivity(url, AppUtils.parseInt(bundle.get(MESSAGE_ID), 0));
                    sendNotification(intent, bundle.get(MESSAGE), bundle.get(TITLE), AppUtils.parseInt(bundle.get(MESSAGE_ID), 0));
                }
            }, 2000);
            return false;
        } else if (url.contains("mndoubts://expert_chat_end")) {
            Intent chatEndedIntent = new Intent("study.aakash.digital.ACTION_CHAT_ENDED");
            chatEndedIntent.setClass(mContext, AppNotificationBridgeBroadcastReceiver.class);
            chatEndedIntent.setData(Uri.parse(url));
            mContext.sendBroadcast(chatEndedIntent, AppNotificationBridgeBroadcastReceiver.PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * Packs the chat parameters from the link's query string into an implicit broadcast; a URI
     * without a host sends nothing. A missing e_chat_time gives chatEndTime 0 through the
     * fallback. A missing e_user_id still yields a user id, built from the text null plus the
     * suffix.
     */
    private void notifyToExpertActivity(String url, int notificationId) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            String userId = uri.getQueryParameter("e_user_id");
            String questionId = uri.getQueryParameter("e_question_id");
            String chatEndInMinutes = uri.getQueryParameter("e_chat_time");
            bundle.putString("userId", userId + "@tutorchat.example");
            bundle.putString("questionId", questionId);
            bundle.putInt("notificationId", notificationId);
            bundle.putInt("chatEndTime", AppUtils.parseInt(chatEndInMinutes, 0));
            intent.putExtras(bundle);
            intent.setAction("action_connected_with_expert");
            mContext.sendBroadcast(intent);
        }
    }


    /**
     * Values of the he key, which sendPushNotifications switches on.
     */
    public interface GCMConstants {
        public static final int APP_OPEN_EVENT = 0;
        public static final int APP_CONSUMABLE_EVENT = 1;
        public static final int PLAY_STORE_CONSUMABLE_EVENT = 2;
        public static final int WEB_CONSUMABLE_EVENT = 3;
    }

    /**
     * Deletes every channel this app has created, on Android O and later only. sendNotification
     * recreates the normal channel on its next post.
     */
    public static void deleteAllNotificationChannels(Context context) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final List<NotificationChannel> channels = nMgr.getNotificationChannels();
            for (int i = 0; channels != null && i < channels.size(); i++) {
                nMgr.deleteNotificationChannel(channels.get(i).getId());
            }
        }
    }
}
