// Stand-in for the Applozic chat SDK, which no registry serves: when the network comes back, sends the
// messages that could not be sent and syncs the conversation at once.
package com.applozic.mobicomkit.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.applozic.mobicomkit.api.conversation.AlChatSync;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            AlChatSync.onConnectivityRestored(context);
        }
    }
}
