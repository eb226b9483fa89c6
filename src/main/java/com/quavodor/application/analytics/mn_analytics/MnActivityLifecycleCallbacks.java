package com.quavodor.application.analytics.mn_analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.webengage.sdk.android.WebEngage;

/**
 * Turns activity callbacks into page views. Each page view carries the previous screen's title as
 * referrer and the seconds spent on it. The Handler is tied to the looper of the thread that
 * builds this instance, so the delayed work runs on that thread.
 */
public class MnActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * This is the delay in milliseconds before a resumed screen's page view is sent. The old
     * activity stops only after the new one resumes, so the wait lets onActivityStopped compute
     * the old screen's time first. Because inTimeStamp is set this late, the stop adds the delay
     * back: in=11500 and out=20300 give (20300-11500+1500)/1000 = 10 seconds.
     */
    private final long DELAY_DELTA = 1500;

    private Handler handler = new Handler();

    //Page-View work posted on resume that has not run yet, and the screen it belongs to
    private Runnable pendingPageView;
    private Activity pendingActivity;

    //To keep track of In Time of current screen
    //This timestamp is updated shortly after the screen is resumed
    private long inTimeStamp;

    //To keep track of Out Time of current screen
    //This timestamp is captured onStop
    private long outTimeStamp;

    //To track the time spent on last screen
    private int referrerTimeSpentInSeconds = 0;

    //To track the referrer screen
    private String referrerName = null;

    public interface BypassLabelCheck {
        //Just define interface so that we could bypass label check
    }

    //If Activity implements ByPassPageViewTracking
    //Don't send internal Page-View tracking
    //onActivityResumed
    public interface ByPassPageViewTracking {

    }

    public MnActivityLifecycleCallbacks() {
        referrerTimeSpentInSeconds = 0;
        referrerName = null;
        inTimeStamp = SystemClock.elapsedRealtime();
        outTimeStamp = SystemClock.elapsedRealtime();
    }

    private static MnActivityLifecycleCallbacks sInstance;

    /**
     * Creates the single shared instance on the first call.
     */
    public static MnActivityLifecycleCallbacks getInstance() {
        if (sInstance == null) {
            sInstance = new MnActivityLifecycleCallbacks();
        }
        return sInstance;
    }


    public String getReferrerName() {
        return referrerName;
    }

    public int getReferrerTimeSpentInSeconds() {
        return referrerTimeSpentInSeconds;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Reports the title on every start, including a return from the background.
        WebEngage.get().analytics().screenNavigated(activity.getTitle().toString());
    }

    /**
     * An empty title, or one equal to app_name, counts as a missing label. Screens from the two
     * chat SDKs matched by class name are skipped. In a debugging build, a screen without
     * BypassLabelCheck throws; otherwise only a log line is written and tracking goes on.
     */
    @Override
    public void onActivityResumed(final Activity activity) {
        //Track Page-View for Activity

        CharSequence activityTitle = activity.getTitle();
        //Check if Activity has Title defined in Manifest
        if (TextUtils.isEmpty(activityTitle) || activity.getTitle().equals(activity.getResources().getString(R.string.app_name))) {

            //Do not check for Label defined in Manifest for ZenDesk and Freshchat Activities
            if (!activity.getLocalClassName().contains("zendesk.messaging") && !activity.getLocalClassName().contains("com.freshchat.consumer.sdk")) {

                //Check if BypassLabel Interface is implemented
                if (QuavodorApplication.getInstance().getDebuggingStatus() && !(activity instanceof BypassLabelCheck)) {
                    //If Activity does not have any valid label
                    //then no Page-View tracking possible
                    throw new RuntimeException("Activity " + activity.getLocalClassName() + " must define android:label in manifest, you missed quavodor page-view tracking");
                } else {
                    Log.e("Page-View Error", "Activity " + activity.getLocalClassName() + " must define android:label in manifest, you missed quavodor page-view tracking");
                }
            }
        }

        //Track Time-spent on referrer Activity
        if (handler == null) {
            handler = new Handler();
        }
        runPendingPageView();
        final long resumedAt = SystemClock.elapsedRealtime();
        pendingActivity = activity;
        pendingPageView = new Runnable() {
            @Override
            public void run() {
                pendingPageView = null;
                pendingActivity = null;
                // This runs before referrerName is replaced, so the page view carries the previous
                // screen and the seconds computed at its stop. ByPassPageViewTracking screens skip
                // the send but still become the next referrer.
                if (!(activity instanceof ByPassPageViewTracking)) {
                    //Track Page-View for Activity
                    InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance(activity.getTitle().toString(), referrerName, referrerTimeSpentInSeconds));
                }

                //Update inTime of New Activity
                inTimeStamp = resumedAt + DELAY_DELTA;

                //Update referrerName
                referrerName = activity.getTitle().toString();
            }
        };
        handler.postDelayed(pendingPageView, DELAY_DELTA);
    }

    private void runPendingPageView() {
        Runnable pending = pendingPageView;
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending.run();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (pendingActivity == activity) {
            runPendingPageView();
        }
        //capture out time on stop event
        outTimeStamp = SystemClock.elapsedRealtime();

        //calculate spent time on particular screen
        //add an extra delay to time stamp
        referrerTimeSpentInSeconds = (int) ((outTimeStamp - inTimeStamp + DELAY_DELTA) / 1000);
        // Integer division truncates to whole seconds. An unset timestamp or a negative span is
        // reported as 0.
        if (inTimeStamp == 0 || outTimeStamp == 0 || referrerTimeSpentInSeconds < 0) {
            referrerTimeSpentInSeconds = 0;
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
