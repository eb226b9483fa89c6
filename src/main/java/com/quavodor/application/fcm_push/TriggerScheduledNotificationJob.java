/*
 * An android-job Job that posts a notification when a scheduled run fires. scheduleJob queues an
 * exact-time run carrying a PersistableBundleCompat. onRunJob reads NOTIFICATION_TYPE and either
 * builds a simple notification, with an optional picture loaded through Glide, or a call-style
 * full-screen notification on the call channel. Both paths convert the extras to a Bundle and drop
 * the notification when "endTimeInMillis" is missing or already past. The full-screen path also
 * skips a class whose id matches the cancelled id in shared preferences. It posts under the fixed
 * id 10234, with Dismiss and enter-class actions that target
 * AppNotificationBridgeBroadcastReceiver and FullScreenCallActivity.
 */
package com.quavodor.application.fcm_push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;

public class TriggerScheduledNotificationJob extends Job {
    /**
     * The tag under which scheduleJob builds every request for this job.
     */
    public static final String TAG = "job_trigger_scheduled_notification_tag";
    /**
     * The extras key holding one of the NOTIFICATION values that onRunJob switches on.
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";

    @Override
    protected Result onRunJob(Params params) {
        PersistableBundleCompat extras = params.getExtras();

        boolean success = false;
        // A missing type reads as -1 and fails the run. Any other value outside the two cases
        // still reports SUCCESS and posts nothing.
        final int notificationType = extras.getInt(NOTIFICATION_TYPE, -1);
        if (notificationType == -1) {
            success = false;
        } else {
            success = true;
            switch (notificationType) {
                case NOTIFICATION.SIMPLE:
                    handleSimpleNotifications(extras);
                    break;
                case NOTIFICATION.FULL_SCREEN:
                    sendFullScreenCallNotification(extras);
                    break;
            }
        }
        // SUCCESS is returned as soon as dispatch happens, even when a handler later returns early
        // because the end time has passed or the class was cancelled.
        return success ? Result.SUCCESS : Result.FAILURE;
    }

    private void handleSimpleNotifications(PersistableBundleCompat extras) {
        Bundle bundle = AppUtils.convertPersistableBundleIntoBundle(extras);
        long endTimeInMillis = bundle.getLong("endTimeInMillis");
        // For example, an end time of 0 (key absent) or any time before now skips the notification
        // silently.
        if (endTimeInMillis == 0 || System.currentTimeMillis() > endTimeInMillis) {
            return;
        }
        // A missing, null or empty "imageUrl" all lead to a text-style notification.
        boolean hasImageUrl = bundle.containsKey("imageUrl");
        if (hasImageUrl) {
            final String imageUrl = bundle.getString("imageUrl");
            if (!TextUtils.isEmpty(imageUrl)) {
                // Held in a final local so the anonymous Glide target can use the bundle after
                // this method returns.
                final Bundle customKeyValue = bundle;
                // Glide's into() must run on the main thread, while the job runs on a worker
                // thread, so the load is posted there. The notification appears only when the load
                // finishes, after onRunJob has already returned.
                QuavodorApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(imageUrl);
                        Glide.with(QuavodorApplication.getInstance().getApplicationContext())
                                .asBitmap()
                                .load(uri)
                                .into(new SimpleTarget<Bitmap>() {
                                          @Override
                                          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                              handleImageNotifications(resource, customKeyValue);
                                          }

                                          @Override
                                          public void onLoadFailed(Drawable errorDrawable) {
                                              super.onLoadFailed(errorDrawable);
                                              // A failed download still posts the notification,
                                              // just without the picture.
                                              handleImageNotifications(null, customKeyValue);
                                          }
                                      }
                                );
                    }
                });
            } else {
                handleImageNotifications(null, bundle);
            }
        } else {
            handleImageNotifications(null, bundle);
        }
    }

    private int getNotificationIcon() {
        // Lollipop and later use the drawable named "notification"; older versions use the
        // 16-pixel one.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification : R.drawable.ic16_notification;
    }

    private void handleImageNotifications(Bitmap bitmap, Bundle customKeyValue) {
        String title = customKeyValue.getString("title");
        String message = customKeyValue.getString("message");
        String actionUrl = customKeyValue.getString("actionUrl");
        // Only the string "1" makes the notification ongoing; any other value, or none, falls back
        // to 0 and gives an auto-cancelling one.
        int setOngoing = AppUtils.parseInt(customKeyValue.getString("isOngoing"), 0);
        boolean isOngoing = setOngoing == 1;
        // The value is in minutes, with -1 meaning no timeout. For example, "15" becomes 15 * 60 *
        // 1000 = 900000 ms below.
        long timeOutAfterMinutes = AppUtils.parseLong(customKeyValue.getString("timeOutAfter"), -1);
        // Without a usable "notificationId", the id is the current time truncated to int, so each
        // such notification gets its own slot instead of replacing another.
        int notificationId = AppUtils.parseInt(customKeyValue.getString("notificationId", "-1"), -1);
        if (notificationId == -1) {
            notificationId = (int) System.currentTimeMillis();
        }
        long timeOutAfter = timeOutAfterMinutes;
        if (timeOutAfter != -1) {
            timeOutAfter = timeOutAfterMinutes * 60 * 1000;
        }
        Context context = QuavodorApplication.getInstance().getApplicationContext();
        // ACTION_VIEW on the "actionUrl" data opens whatever app handles that URL. A null
        // actionUrl leaves the intent with no data.
        Intent intent = new Intent(Intent.ACTION_VIEW, actionUrl != null ? Uri.parse(actionUrl) : null);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (intent.getAction() == null) {
            intent.setAction(Long.toString(System.currentTimeMillis()));
        }
        // The time-based request code keeps this PendingIntent from matching an earlier one whose
        // extras FLAG_UPDATE_CURRENT would otherwise replace.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (title == null) {
            title = context.getString(R.string.app_name);
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, FCMNotificationHandling.NOTIFICATION_CHANNEL_NORMAL_ID)
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent);
        // A downloaded picture shows expanded; otherwise the full message text is shown expanded.
        if (bitmap != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        // The timeout applies only to ongoing notifications, because these cannot be swiped away.
        // An auto-cancelling one never gets a timeout, even when "timeOutAfter" is set.
        if (isOngoing) {
            notificationBuilder.setAutoCancel(false)
                    .setOngoing(true);
            if (timeOutAfter >= 0) {
                notificationBuilder.setTimeoutAfter(timeOutAfter);
            }
        } else {
            notificationBuilder.setAutoCancel(true)
                    .setOngoing(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setColor(context.getResources().getColor(R.color.color_primary_dark));

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel's sound is configured before notify so the channel exists when the
        // notification is posted.
        FCMNotificationHandling.setSoundNotificationChannel(notificationManager, defaultSoundUri);
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Sends an explicit live-class-started broadcast with all extras to
     * AppNotificationBridgeBroadcastReceiver, but only while the end time is still ahead.
     */
    private void handleFullScreenNotification(PersistableBundleCompat extras) {
        Intent broadcastIntent = new Intent("study.aakash.digital.LIVE_CLASS_STARTED");
        broadcastIntent.setClass(QuavodorApplication.getInstance().getApplicationContext(), AppNotificationBridgeBroadcastReceiver.class);
        Bundle bundle = AppUtils.convertPersistableBundleIntoBundle(extras);
        broadcastIntent.putExtras(bundle);

        long startTimeInMillis = bundle.getLong("startTimeInMillis");
        long endTimeInMillis = bundle.getLong("endTimeInMillis");

        if (endTimeInMillis == 0 || System.currentTimeMillis() >= endTimeInMillis) {
            return;
        }
        // Passing a receiver permission limits delivery to receivers that hold
        // AppNotificationBridgeBroadcastReceiver.PERMISSION.
        QuavodorApplication.getInstance().getApplicationContext().sendBroadcast(broadcastIntent, AppNotificationBridgeBroadcastReceiver.PERMISSION);
    }


    /**
     * -1 in preferences means no class is cancelled. A missing classId never matches. For example,
     * a stored 57 with classId "57" returns true and suppresses the call notification.
     */
    private boolean isLiveClassCanceled(Bundle bundle) {
        int canceledLiveClassId = SharedPrefUtils.getCanceledLiveClassId();
        if(canceledLiveClassId==-1){
            return false;
        }
        String classId = bundle.getString("classId");
        if(TextUtils.isEmpty(classId)){
            return false;
        }

        return canceledLiveClassId == Utils.parseInt(classId,0);
    }


    private void sendFullScreenCallNotification(PersistableBundleCompat extras) {
        Context context = QuavodorApplication.getInstance().getApplicationContext();
        Bundle bundle = AppUtils.convertPersistableBundleIntoBundle(extras);

        // Checked first, so a cancelled class posts nothing and configures no channel.
        if(isLiveClassCanceled(bundle)){
            return;
        }

        long startTimeInMillis = bundle.getLong("startTimeInMillis");
        long endTimeInMillis = bundle.getLong("endTimeInMillis");

        // Here a run at exactly the end time is also dropped (>=), whereas the simple path drops
        // only a run strictly after it.
        if (endTimeInMillis == 0 || System.currentTimeMillis() >= endTimeInMillis) {
            return;
        }
        String message = bundle.getString("NotificationSubTitle", "");
        String title = bundle.getString("NotificationTitle", "Aakash Digital");
        String callActionButtonText = bundle.getString("NotificationActionButtonText", "Enter Class");
        // One request code serves both the full-screen activity PendingIntent and the dismiss
        // broadcast PendingIntent; activity and broadcast PendingIntents do not collide, so
        // sharing it is harmless.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, requestCode,
                getCallScreenIntent(bundle, 10234), PendingIntent.FLAG_UPDATE_CURRENT);

        // The dismiss intent is explicit to the bridge receiver and carries every extra plus the
        // fixed notification id.
        Intent dismissIntent = new Intent("DISMISS_CALL_NOTIFICATION");
        dismissIntent.setClass(context, AppNotificationBridgeBroadcastReceiver.class);
        // Put after the bundle so 10234 wins over any "notificationId" key the bundle carries.
        dismissIntent.putExtras(bundle);
        dismissIntent.putExtra("notificationId", 10234);
        PendingIntent dismissCallIntent = PendingIntent.getBroadcast(context, requestCode, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // "enterClass"=true tells FullScreenCallActivity that the action button was tapped, not
        // the body or the full-screen launch. Extras do not count in intent equality, so the
        // request code offset by 234 keeps this PendingIntent separate from the full-screen one.
        Intent notificationIntent = getCallScreenIntent(bundle, 10234);
        notificationIntent.putExtra("enterClass", true);
        PendingIntent enterClassPendingIntent = PendingIntent.getActivity(context,
                ((int) System.currentTimeMillis() + 234), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Rings with the user's ringtone like a call, falling back to the default notification
        // sound when no ringtone is set.
        Uri defaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        if (defaultSoundUri == null) {
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        if (title == null) {
            title = context.getString(R.string.app_name);
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Call category, maximum priority, public visibility and a high-priority full-screen
        // intent let the system show the call screen directly. The timeout is the time left until
        // the end, for example 300000 ms when the class ends in five minutes.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, FCMNotificationHandling.NOTIFICATION_CHANNEL_CALL_ID)
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setTimeoutAfter(getLeftTimeMSForWaiting(bundle.getLong("endTimeInMillis")))
                        .setContentIntent(fullScreenPendingIntent)
                        .setFullScreenIntent(fullScreenPendingIntent, true);

        // The first action dismisses through the receiver; the second opens the class with the
        // button text from the bundle, which defaults to "Enter Class".
        notificationBuilder.addAction(R.drawable.ic_close_black_24dp, "Dismiss", dismissCallIntent);
        notificationBuilder.addAction(R.drawable.ic_check_black_24dp, callActionButtonText, enterClassPendingIntent);
        // The call channel's sound is set to the chosen ringtone before notify.
        FCMNotificationHandling.setCallNotificationChannel(notificationManager, defaultSoundUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setColor(context.getResources().getColor(R.color.color_primary_dark));
        // The same id 10234 is given to the activity and dismiss intents as "notificationId", so
        // they can refer to this notification. A later call notification replaces it.
        notificationManager.notify(10234 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Clamps to zero, so an end time already passed gives 0 rather than a negative timeout.
     */
    private long getLeftTimeMSForWaiting(long endTime) {
        long timeLeft = endTime - System.currentTimeMillis();
        if (timeLeft <= 0) {
            return 0;
        }
        return timeLeft;
    }

    /**
     * "notificationId" is put after the extras so the given id overrides any value the bundle
     * carries. A null bundle just gives an intent with only that id.
     */
    private Intent getCallScreenIntent(Bundle bundle, int notificationId) {
        Intent intent = new Intent(QuavodorApplication.getInstance().getApplicationContext(), FullScreenCallActivity.class);
        // The flags start the call screen in a fresh, cleared task, since the intent is built on
        // the application context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("notificationId", notificationId);

        // A new Intent has no action, so this always sets a time-based one, keeping successive
        // call intents from being treated as equal PendingIntents.
        if (intent.getAction() == null) {
            intent.setAction(Long.toString(System.currentTimeMillis()));
        }
        return intent;
    }

    /**
     * The bundle becomes the job extras that onRunJob reads, and scheduleJob returns the job id
     * android-job assigns. Retries use exponential backoff starting at 5000 ms.
     */
    public static int scheduleJob(PersistableBundleCompat bundle, long scheduleExactTimeMillis) {
        int jobId = new JobRequest.Builder(TriggerScheduledNotificationJob.TAG)
                .setBackoffCriteria(5_000L, JobRequest.BackoffPolicy.EXPONENTIAL)
                .setExtras(bundle)
                .setExact(scheduleExactTimeMillis)
                .build()
                .schedule();
        return jobId;
    }


    /**
     * Values stored under NOTIFICATION_TYPE to choose the path in onRunJob.
     */
    public interface NOTIFICATION {
        int SIMPLE = 1;
        int FULL_SCREEN = 2;
    }
}
