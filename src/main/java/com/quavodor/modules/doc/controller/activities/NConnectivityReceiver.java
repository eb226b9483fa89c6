package com.quavodor.modules.doc.controller.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quavodor.application.utilities.NetworkUtils;

/**
 * Registered by ExpertChatActivity for connectivity changes. Chat messages written while offline
 * are queued in the local ChatMessageInfo table; once the network is back, this hands the queue to
 * SendMessageIntentService, which mirrors them to the app's server.
 */
public class NConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        if (NetworkUtils.isConnected(context)) {
            Intent work = new Intent();
            work.putExtra(SendMessageIntentService.AL_SYNC_ON_CONNECTIVITY, true);
            SendMessageIntentService.enqueueWork(context, work);
        }
    }
}
