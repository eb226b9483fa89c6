/*
 * Reacts to storage mount and unmount broadcasts by switching offline mode off or on. An unmount
 * clears the offline flag both in the static field and on the Quavodor instance. A mount reads the
 * SD card status, stores it, and only for status 2 turns offline mode on and starts the offline
 * service's init.
 */
package com.quavodor.modules.offline.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;

public class MediaMountUnmountReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts that carry no extras are ignored entirely, whatever their action.
        if(intent.getExtras() != null)
        {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
            {
                // The flag is kept in two places, a static field and the singleton, and both are
                // cleared together.
                Quavodor.isOffline = false;
                Quavodor.getInstance().setIsOffline(false);
            }
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED))
            {
                Log.d("robin","Just Mounted");
                OfflineService offlineService = new OfflineService(QuavodorApplication.getInstance());
                int sdcardStatus = OfflineService.userController.getSDCardStatus();
                // The status is stored for every mount, even when it does not turn offline mode
                // on.
                Quavodor.getInstance().setSdCardStatus(sdcardStatus);
                // Only status 2 enables offline mode and runs init; any other status leaves the
                // offline flags unchanged.
                if(sdcardStatus == 2){
                    Quavodor.isOffline = true;
                    Quavodor.getInstance().setIsOffline(true);
                    offlineService.init();
                }
            }
        }
    }

}
