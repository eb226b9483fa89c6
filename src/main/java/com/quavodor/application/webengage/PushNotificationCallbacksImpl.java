/*
 * Implements the WebEngage push callbacks for the app. On receipt it styles the notification and
 * then reads its custom data: it can hide the notification, update the chat config, invalidate the
 * cached profile and content, and for live-class pushes schedule a TriggerScheduledNotificationJob
 * instead of rendering. Cancellation pushes also suppress rendering and store the cancelled class
 * id. On click it reads the "screen" value, matched against DeepLinkActivity.DEEP_LINK_HOSTS, to
 * open the product screen, the fun fact screen or a custom tab. It returns true only when one of
 * those branches handled the click.
 */
package com.quavodor.application.webengage;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.fcm_push.TriggerScheduledNotificationJob;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.purchase.controller.ProductDetailActivity;
import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

public class PushNotificationCallbacksImpl implements PushNotificationCallbacks {
    private static final String TAG = "WebEngPushImpl";

    @Override
    public PushNotificationData onPushNotificationReceived(Context context, PushNotificationData pushNotificationData) {
        // Every push gets the default notification sound, vibration, accent colour and icons
        // before any custom data is read.
        pushNotificationData.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        pushNotificationData.setVibrateFlag(true);
        pushNotificationData.setAccentColor(context.getResources().getColor(R.color.color_primary_dark));
        pushNotificationData.setSmallIcon(getNotificationIcon());
        pushNotificationData.setLargerIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        Bundle data = pushNotificationData.getCustomData();
        if (data != null) {
            // isHidden equal to "1" only stops rendering; the remaining custom-data steps below
            // still run.
            String isHidden = data.getString("isHidden", null);
            if (!TextUtils.isEmpty(isHidden) && isHidden.equals("1")) {
                pushNotificationData.setShouldRender(false);
            }
            String userId = data.getString("userId", null);
            String state = data.getString("state", null);
            String mnMessage = data.getString("message", null);
            // The chat config is updated only when userId is present; state goes through
            // AppUtils.parseInt with 0 as the fallback and the message may be null.
            if (!TextUtils.isEmpty(userId)) {
                SharedPrefUtils.updateDoubtsOnChatConfig(userId, AppUtils.parseInt(state, 0), mnMessage);
            }

            //Invalidate cached profile and content when a sync is requested
            String syncProfile = data.getString("syncData", null);
            // When syncData is "1", the stored profile is marked as not fetched so it is fetched
            // again, app content other than the account is removed, and the remote config cache
            // state is set to true.
            if (!TextUtils.isEmpty(syncProfile) && syncProfile.equals("1")) {
                NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                if (profileData != null) {
                    profileData.setProfileDetailFetched(false);
                    new AuthManager().updateUserProfile(profileData);
                }
                QuavodorApplication.getInstance().removeAppContentExceptAccount();
                SharedPrefUtils.changeRemoteConfigCacheState(true);
            }
            // Both handlers get the same bundle, and the live-class handler adds keys to it;
            // either can set shouldRender to false, and neither sets it back to true.
            pushNotificationData = handleLiveClassPushNotification(data, context, pushNotificationData);
            pushNotificationData = handleLiveClassPushNotificationCancellation(data, context, pushNotificationData);
        }
        return pushNotificationData;
    }

    /**
     * Any non-empty canceledLiveClassId hides the notification and saves the id via Utils.parseInt
     * with -1 as the fallback.
     */
    private PushNotificationData handleLiveClassPushNotificationCancellation(Bundle customKeyValue, Context context, PushNotificationData pushNotificationData) {
        String canceledLiveClassId = customKeyValue.getString("canceledLiveClassId", null);
        if (!TextUtils.isEmpty(canceledLiveClassId)) {
            pushNotificationData.setShouldRender(false);
            SharedPrefUtils.setCanceledLiveClassId(Utils.parseInt(canceledLiveClassId, -1));
        }
        return pushNotificationData;
    }

    private PushNotificationData handleLiveClassPushNotification(Bundle customKeyValue, Context context, PushNotificationData pushNotificationData) {
        String isLiveClassPush = customKeyValue.getString("isLiveClassCallNotification", null);
        String isScheduled = customKeyValue.getString("isScheduled", null);
        // These three keys are written into the custom data of every push before the live-class
        // check, so they are also in the job extras built below; the button text falls back to
        // "Enter Class" when buttonText is absent.
        customKeyValue.putString("NotificationTitle", pushNotificationData.getTitle());
        customKeyValue.putString("NotificationSubTitle", pushNotificationData.getContentText());
        customKeyValue.putString("NotificationActionButtonText", customKeyValue.getString("buttonText", "Enter Class"));
        // Because && binds tighter than ||, this reads as (isLiveClassCallNotification is "1") or
        // (isScheduled is "1").
        if (!TextUtils.isEmpty(isLiveClassPush) && isLiveClassPush.equals("1") || !TextUtils.isEmpty(isScheduled) && isScheduled.equals("1")) {
            pushNotificationData.setShouldRender(false);
            // Bundle.getString returns null for a missing key, which TextUtils.isEmpty treats as
            // empty, so an absent time adds no millis key.
            String endTime = customKeyValue.getString("endTime");
            if (!TextUtils.isEmpty(endTime)) {
                customKeyValue.putLong("endTimeInMillis", AppUtils.convertDateStrIntoMillisAndTakeCareOfTimeZone(endTime));
            }
            String startTime = customKeyValue.getString("startTime");
            if (!TextUtils.isEmpty(startTime)) {
                customKeyValue.putLong("startTimeInMillis", AppUtils.convertDateStrIntoMillisAndTakeCareOfTimeZone(startTime));
            }

            // The job extras are a copy of the whole custom data, including the title, subtitle,
            // button text and converted times added above.
            PersistableBundleCompat extras = AppUtils.convertBundleIntoPersistableBundle(customKeyValue);
            // Type 2 marks a live-class call; if isScheduled is also "1" it is overwritten with 1,
            // so scheduled wins when both flags are set.
            extras.putInt("NOTIFICATION_TYPE", 2);
            if (!TextUtils.isEmpty(isScheduled) && isScheduled.equals("1")) {
                extras.putInt("NOTIFICATION_TYPE", 1);
            }
            scheduleNotification(extras);
        }
        return pushNotificationData;
    }

    /**
     * The job delay is the time left until startTimeInMillis, or 1000 ms when that time is absent
     * or already past, plus 3000 ms in every case; a class starting in 10 minutes gives 600000 +
     * 3000 = 603000 ms, and a past start gives 1000 + 3000 = 4000 ms.
     */
    private void scheduleNotification(PersistableBundleCompat extras) {
        long delay = 1000L;
        long startTimeInMillis = extras.getLong("startTimeInMillis", 0);
        if (startTimeInMillis > 0) {
            delay = startTimeInMillis - System.currentTimeMillis();
            delay = delay > 0 ? delay : 1000L;
        }

        delay+=3000L;
        TriggerScheduledNotificationJob.scheduleJob(extras, delay);
    }

    private int getNotificationIcon() {
        // API 21 (Lollipop) and above get R.drawable.notification; older versions get
        // R.drawable.ic16_notification.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification : R.drawable.ic16_notification;
    }

    @Override
    public void onPushNotificationShown(Context context, PushNotificationData pushNotificationData) {
        // Only logs the experiment id; showing a notification changes no state here.
        Log.d(TAG, "Experiment Id : " + pushNotificationData.getExperimentId());
    }

    @Override
    public boolean onPushNotificationClicked(Context context, PushNotificationData pushNotificationData) {
        // A push with no custom data or an empty "screen" value falls through to return false.
        Bundle data = pushNotificationData.getCustomData();
        if (data != null) {
            String screen = data.getString("screen", null);
            if (!TextUtils.isEmpty(screen)) {
                switch (screen) {
                    case DeepLinkActivity.DEEP_LINK_HOSTS.PRODUCT_DESCRIPTION:
                        Bundle bundle = new Bundle();
                        // The product screen gets the splash marker flag, and productId is turned
                        // into an int through Utils.parseInt with 0 as the fallback.
                        bundle.putBoolean(DeepLinkActivity.IS_DEEP_LINK_BUNDLE_SPLASH, true);
                        String productId = data.getString("productId", null);
                        String imageUrl = data.getString("imageUrl", null);
                        String htmlString = data.getString("htmlString", null);
                        String descUrl = data.getString("desc_url", null);

                        bundle.putInt("productId", Utils.parseInt(productId, 0));
                        bundle.putString("imageUrl", imageUrl);
                        bundle.putString("htmlString", htmlString);
                        bundle.putString("desc_url", descUrl);

                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtras(bundle);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the callback context is not
                        // necessarily an Activity, and starting an activity from a non-Activity
                        // context needs it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return true;
                    case DeepLinkActivity.DEEP_LINK_HOSTS.FUN_FACT:
                        Bundle funFactBundle = new Bundle();
                        funFactBundle.putBoolean(DeepLinkActivity.IS_DEEP_LINK_BUNDLE_SPLASH, true);
                        String funFactImageUrl = data.getString("imageUrl", null);
                        String funFactHtml = data.getString("htmlString", null);
                        funFactBundle.putString("imageUrl", funFactImageUrl);
                        // The push's htmlString is passed under the "funFact" key, which is the
                        // name FunFactActivity reads.
                        funFactBundle.putString("funFact", funFactHtml);
                        Intent funFactIntent = new Intent(context, FunFactActivity.class);
                        funFactIntent.putExtras(funFactBundle);
                        funFactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(funFactIntent);
                        return true;
                    case DeepLinkActivity.DEEP_LINK_HOSTS.CUSTOM_TAB:
                        // The flag defaults to "0" and is compared ignoring case; when it is "1"
                        // the click counts as handled even if customTabUrl is missing and nothing
                        // opens.
                        String customUrlFlag = data.getString("hasCustomTabUrl", "0");
                        if (customUrlFlag != null && customUrlFlag.equalsIgnoreCase("1")) {
                            String url = data.getString("customTabUrl", null);
                            if (url != null) {
                                AppUtils.openCustomTabs(url, context);
                            }
                            return true;
                        }
                        break;
                    default:
                        break;
                }

            }
        }
        return false;
    }

    @Override
    public void onPushNotificationDismissed(Context context, PushNotificationData pushNotificationData) {
        Log.d(TAG, "Experiment Id : " + pushNotificationData.getExperimentId());
    }

    @Override
    public boolean onPushNotificationActionClicked(Context context, PushNotificationData pushNotificationData, String buttonId) {
        // Action-button clicks are only logged, and returning false leaves them unhandled here.
        Log.d(TAG, " , Experiment Id : " + pushNotificationData.getExperimentId() + " button Id : " + buttonId);
        return false;
    }


}
