/*
 * Cancels the notification whose id arrives in the job's notificationId extra;
 * FullScreenCallActivity uses it to remove its persistent notification after the class ends. It
 * reports FAILURE only when no NotificationManager is available, and a missing extra cancels id 0.
 */
package com.quavodor.application.fcm_push;

import android.app.NotificationManager;
import android.content.Context;

import com.evernote.android.job.Job;

public class HidePersistentNotificationJob extends Job {

    public static final String TAG = "job_hide_persistent_notification_tag";
    @Override
    protected Result onRunJob(final Params params) {
        boolean result = false;
        final NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            int notificationId = params.getExtras().getInt("notificationId", 0);
            notificationManager.cancel(notificationId);
            result = true;
        }
        return result ? Result.SUCCESS : Result.FAILURE;
    }
}
