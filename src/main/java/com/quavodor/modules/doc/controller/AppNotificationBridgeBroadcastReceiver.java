/*
 * Routes app broadcasts by action to registered listeners: live-class start, live-class card
 * updates, chat end and closing older chat screens. It also dismisses a call notification and
 * queues follow-up work for it. The listener lists are static, so listeners registered through one
 * instance are also called by any other instance the system creates to deliver a broadcast.
 * Callers register with the add methods, which return the receiver so calls can be chained, and
 * must later remove the same listener object, or it stays referenced and keeps being called.
 */
package com.quavodor.modules.doc.controller;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavodor.application.fcm_push.NotificationIntentService;
import com.quavodor.modules.live_classes_free.LiveClassNotificationListener;

import java.util.ArrayList;
import java.util.List;

public class AppNotificationBridgeBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static so the lists outlive any single receiver instance. Duplicates are allowed, so a
     * listener added twice is called twice, and remove drops only one copy.
     */
    private static List<LiveClassNotificationListener> liveClassNotificationListeners = new ArrayList<>();
    private static List<EndChatListener> endChatListeners = new ArrayList<>();
    private static List<FinishOldChatActivityListener> finishOldChatActivityListeners = new ArrayList<>();
    public static final String DISMISS_CALL_NOTIFICATION = "DISMISS_CALL_NOTIFICATION";
    public static final String PERMISSION = "study.aakash.digital.permission.NOTIFICATION_CALL_BACK";


    /**
     * Synchronized on this receiver instance; returns this so add and remove calls can be chained.
     */
    public synchronized AppNotificationBridgeBroadcastReceiver addLiveClassNotificationListener(LiveClassNotificationListener listener) {
        liveClassNotificationListeners.add(listener);
        return this;
    }

    public synchronized AppNotificationBridgeBroadcastReceiver removeLiveClassNotificationListener(LiveClassNotificationListener listener) {
        liveClassNotificationListeners.remove(listener);
        return this;
    }

    public synchronized AppNotificationBridgeBroadcastReceiver addEndChatListener(EndChatListener listener) {
        endChatListeners.add(listener);
        return this;
    }

    public synchronized AppNotificationBridgeBroadcastReceiver removeEndChatListener(EndChatListener listener) {
        endChatListeners.remove(listener);
        return this;
    }

    public synchronized AppNotificationBridgeBroadcastReceiver addFinishOldChatActivityListener(FinishOldChatActivityListener listener) {
        finishOldChatActivityListeners.add(listener);
        return this;
    }

    public synchronized AppNotificationBridgeBroadcastReceiver removeFinishOldChatActivityListener(FinishOldChatActivityListener listener) {
        finishOldChatActivityListeners.remove(listener);
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from reading the intent or from a listener is caught and printed. A
        // listener that throws stops the rest of that dispatch but does not crash the broadcast
        // delivery.
        try {
            handleIntent(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleIntent(Context context, Intent intent) {
        // Intents without an action are ignored, and actions that match no case have no effect.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case LiveClassNotificationListener.ACTION_LIVE_CLASS_STARTED:
                    for (LiveClassNotificationListener liveClassNotificationListener : liveClassNotificationListeners)
                        liveClassNotificationListener.onLiveClassStart(intent.getExtras());
                    break;
                case "study.aakash.digital.ACTION_UPDATE_LIVE_CLASS_CARD":
                    if (liveClassNotificationListeners != null)
                        for (LiveClassNotificationListener liveClassNotificationListener : liveClassNotificationListeners)
                            liveClassNotificationListener.onUpdateLiveClassCard(intent.getExtras());
                    break;
                case EndChatListener.ACTION_CHAT_ENDED:
                    // The chat-end details come from query parameters of the intent's data URI,
                    // not from extras. Each argument is null when its parameter is missing, and if
                    // there is no data URI no listener is called.
                    if (endChatListeners != null && intent.getData() != null)
                        for (EndChatListener endChatListener : endChatListeners)
                            endChatListener.onChatEnded(intent.getData().getQueryParameter("e_question_id"),
                                    intent.getData().getQueryParameter("e_user_id"),
                                    intent.getData().getQueryParameter("e_chat_user_id"),
                                    intent.getData().getQueryParameter("e_message"));
                    break;
                case FinishOldChatActivityListener.ACTION_FINISH_OLD_CHAT:
                    // Listeners receive the createdTimeStamp extra, or 0 when that extra is
                    // absent.
                    if (finishOldChatActivityListeners != null)
                        for (FinishOldChatActivityListener finishOldChatActivityListener : finishOldChatActivityListeners)
                            finishOldChatActivityListener.onFinishThisActivity(
                                    intent.getLongExtra("createdTimeStamp", 0));
                    break;
                case DISMISS_CALL_NOTIFICATION:
                    int notificationId = intent.getIntExtra("notificationId", 0);
                    // getIntExtra returns 0 when the extra is missing, so an id of 0 is treated as
                    // no notification and skips both the cancel and the queued work.
                    if (notificationId != 0) {
                        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null)
                            notificationManager.cancel(notificationId);
                        // After the cancel, the same extras are passed to
                        // NotificationIntentService as queued background work.
                        NotificationIntentService.enqueueWork(context, intent.getExtras());
                    }
                    break;
            }
        }
    }
}
