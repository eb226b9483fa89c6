/*
 * Posts one ongoing, high-priority notification for work queued through JobIntentService; tapping
 * it opens RedirectToLiveClassActivity with the queued extras. enqueueWork wraps the caller's
 * bundle in an intent under a fixed job id. onHandleWork works out how long the notification
 * should live and picks its title and text from bundle keys. sendNotification then builds the
 * notification and posts it on the normal channel under a fixed id, so each new post replaces the
 * previous one. The lifetime is the time left until "endTimeInMillis" plus three seconds, or four
 * seconds when that end is missing or already past.
 */
package com.quavodor.application.fcm_push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.quavodor.R;

/**
 * <p/>
 * An {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class NotificationIntentService extends JobIntentService {

    /**
     * JobIntentService needs the same job id for all work enqueued for one service class, so every
     * call shares this value.
     */
    final static int JOB_ID = 25398;
    String TAG = NotificationIntentService.class.getSimpleName();
    /**
     * Created when the service is constructed and bound to that thread's looper, so toast() can
     * post to it from the background work thread.
     */
    final Handler mHandler = new Handler();

    /**
     * Convenience method for enqueuing work in to this service.
     *
     */
    public static void enqueueWork(Context context, Bundle bundle) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        // A null bundle gives an intent with no extras, and onHandleWork then posts nothing.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        enqueueWork(context, NotificationIntentService.class, JOB_ID, intent);
    }


    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing key reads as 0 and takes the one-second branch below.
                long endTimeInMillis = bundle.getLong("endTimeInMillis", 0);
                long notificationExactTimeInMills;
                if (endTimeInMillis > 0) {
                    // For example, an end one minute away gives about 60000 ms here, which becomes
                    // 63000 ms after the extra three seconds below.
                    notificationExactTimeInMills = endTimeInMillis - System.currentTimeMillis();
                } else {
                    notificationExactTimeInMills = 1000;
                }
                // An end time already past gives a negative value, which is raised to the same
                // one-second floor as a missing end time, so the timeout is never below 4000 ms.
                if (notificationExactTimeInMills <= 0) {
                    notificationExactTimeInMills = 1000;
                }
                notificationExactTimeInMills += 3 * 1000;
                // The subtitle key supplies the body text and the title key the heading;
                // sendNotification takes the body before the title.
                String title = bundle.getString("NotificationSubTitle", "");
                String appName = bundle.getString("NotificationTitle", "Aakash Digital");
                // The fixed id 10235 makes a newer notification from this service replace any
                // older one still shown.
                sendNotification(getNotificationIntent(bundle), title, appName, 10235, notificationExactTimeInMills);
            }
        }
    }

    /**
     * Copies every extra so the activity can read the stream URL, and starts it in a fresh,
     * cleared task because the PendingIntent is created from a service.
     */
    private Intent getNotificationIntent(Bundle bundle) {
        Intent intent = new Intent(this, RedirectToLiveClassActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private void sendNotification(Intent actionIntent, String body, String title, int notificationId, long notificationExactTimeInMills) {
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Intent equality ignores extras, so a time-based action keeps this PendingIntent from
        // matching an earlier one and having its extras overwritten by FLAG_UPDATE_CURRENT.
        if (actionIntent.getAction() == null) {
            actionIntent.setAction(Long.toString(System.currentTimeMillis()));
        }

        // The request code is the current time truncated to int, which further separates
        // successive PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (title == null) {
            title = getString(R.string.app_name);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, FCMNotificationHandling.NOTIFICATION_CHANNEL_NORMAL_ID);
        // getNotificationIcon also sets a color as a side effect. Ongoing with no auto-cancel
        // keeps the notification until the timeout removes it or the same id replaces it.
        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setTimeoutAfter(notificationExactTimeInMills)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentIntent(pendingIntent);

        // Set after the builder chain, so this color overrides the one getNotificationIcon set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setColor(getResources().getColor(R.color.color_primary_dark));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel's sound is configured before notify so the channel exists when the
        // notification is posted.
        FCMNotificationHandling.setSoundNotificationChannel(notificationManager, defaultSoundUri);
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }

    /**
     * get small icon for notification based on the device version
     */

    private int getNotificationIcon(NotificationCompat.Builder builder) {
        // Besides choosing the icon, this sets the builder's accent color on Lollipop and later;
        // older versions get the other drawable and no color.
        int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            color = Color.parseColor("#FF008F63");// Green color
            builder.setColor(color);
            return R.drawable.notification;
        } else {
            return R.drawable.ic16_notification;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Helper for showing toasts
    void toast(final CharSequence text) {
        // Show a toast on the handler thread.
        mHandler.post(new Runnable() {
            public void run() {
                // Runs on the handler's thread, because a toast needs a looper thread rather than
                // the job's worker thread.
                Toast.makeText(NotificationIntentService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
