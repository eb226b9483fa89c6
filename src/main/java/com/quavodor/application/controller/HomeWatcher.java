/*
 * Turns the system's close-system-dialogs broadcast into home and recent-apps callbacks for one
 * listener. startWatch registers a receiver on the given context and stopWatch unregisters it, so
 * both calls belong on the same instance and context. The listener can be set or replaced at any
 * time, because the receiver reads the field at each broadcast.
 */
package com.quavodor.application.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavodor.application.utilities.MLog;

/**
 * Reports presses of the home key (and of the recent-apps key as a long press) while watching.
 * The system announces both through ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra.
 */
public class HomeWatcher {

    private static final String TAG = "HomeWatcher";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    /**
     * Null when not watching; startWatch and stopWatch test it so that repeated calls do nothing.
     */
    private HomeKeyReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening; calling it again while watching has no effect.
     */
    public void startWatch() {
        if (receiver == null) {
            receiver = new HomeKeyReceiver();
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // Unregistering a receiver the context does not know throws; the exception is
                // logged and the field is still cleared, so a later startWatch registers afresh.
                MLog.e(TAG, "Receiver was not registered: " + e.getMessage());
            }
            receiver = null;
        }
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listener the broadcast is dropped. Any other reason, or none at all, falls
            // through both checks below and is ignored.
            if (listener == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    }
}
