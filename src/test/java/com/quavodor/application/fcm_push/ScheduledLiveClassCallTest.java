/*
 * WebEngage live-class pushes are followed through the job library: a push schedules a trigger
 * job, the test runs it, and the result is either a full-screen call on the call channel or a
 * plain notification on the normal channel. The call path continues through the call screen shown
 * over the lock screen, its accept button, the intent service that posts the ongoing notification,
 * the redirect screen that opens the stream, and a second job that removes the ongoing
 * notification. Jobs are run by hand through JobProxy.Common, so the order of receive, runJob and
 * activity setup in each test is the order the app would see them. A cancel push for a class id
 * stops a later call for that class from ringing.
 */
package com.quavodor.application.fcm_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.quavodor.R;
import com.quavodor.testsupport.TestHost;
import com.webengage.sdk.android.WebEngage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A live-class push from WebEngage schedules a job; when the job runs (the system's job service's
 * part is done by the test, through the job library's own runner) it rings with the full-screen call
 * screen, whose accept opens the class and leaves a persistent notification that a second job hides.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledLiveClassCallTest {

    /**
     * Used as both the stream URL and the action URL, so each path that opens the class can be
     * compared against one value.
     */
    private static final String STREAM_URL = "https://learnportal.example/live/class-77";
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        TestHost.pointAppAtServer();
        // Clears jobs left by earlier tests so the per-tag counts and the single-request lookup in
        // runJob see only this test's jobs.
        JobManager.instance().cancelAll();
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Formats in the pattern the pushes carry, fixed to Asia/Kolkata (UTC+5:30); for example
     * millis 0 becomes "1970-01-01 05:30:00".
     */
    private static String serverTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return format.format(new Date(millis));
    }

    /**
     * The flag key, set to "1", picks the path: isLiveClassCallNotification or isScheduled. The
     * start lies one minute in the past and the end 30 × 60,000 = 1,800,000 ms ahead, so the class
     * is in progress when the job runs.
     */
    private static Map<String, String> liveClassPush(String flag) {
        long now = System.currentTimeMillis();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Your class is live");
        data.put("message", "Real Numbers starts now");
        data.put(flag, "1");
        data.put("startTime", serverTime(now - 60_000));
        data.put("endTime", serverTime(now + 30 * 60_000));
        data.put("classId", "77");
        data.put("classTitle", "Real Numbers - Live");
        data.put("chapterName", "Real Numbers");
        data.put("subjectName", "Mathematics");
        data.put("liveClassStreamUrl", STREAM_URL);
        data.put("actionUrl", STREAM_URL);
        return data;
    }

    /** Runs the one pending job of the tag as the library's platform job service runs it. */
    private static Job.Result runJob(String tag) {
        // Takes the first request for the tag; with none pending, next() throws
        // NoSuchElementException.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        // The Common helper is bound to this request's job id, so getPendingRequest returns that
        // request for executeJobRequest.
        JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("test"), request.getJobId());
        return common.executeJobRequest(common.getPendingRequest(true, true), null);
    }

    @Test
    public void aLiveClassCallRingsAndAcceptingOpensTheClass() {
        WebEngage.get().receive(liveClassPush("isLiveClassCallNotification"));
        // Exactly one trigger job must be scheduled, which also shows the push was not shown at
        // once.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(TriggerScheduledNotificationJob.TAG).size());

        assertEquals(Job.Result.SUCCESS, runJob(TriggerScheduledNotificationJob.TAG));
        Notification call = notifications.getNotification(FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID);
        assertEquals(FCMNotificationHandling.NOTIFICATION_CHANNEL_CALL_ID, call.getChannelId());
        // The call screen is reached through the notification's full-screen intent, and that saved
        // intent is reused below to build the activity.
        Intent callScreen = shadowOf(call.fullScreenIntent).getSavedIntent();
        assertEquals(FullScreenCallActivity.class.getName(), callScreen.getComponent().getClassName());

        // The call rings over the lock screen.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        FullScreenCallActivity screen = Robolectric.buildActivity(FullScreenCallActivity.class, callScreen).setup().get();
        assertEquals("Real Numbers - Live", ((TextView) screen.findViewById(R.id.tvClassTitle)).getText().toString());
        assertEquals("Real Numbers (Mathematics)", ((TextView) screen.findViewById(R.id.tvSubjectName)).getText().toString());
        // Once the call screen is up, the full-screen notification is gone.
        assertNull(notifications.getNotification(FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID));

        // Accepting finishes the call screen, starts the redirect screen and schedules one job to
        // hide the persistent notification.
        screen.findViewById(R.id.accept_button).performClick();
        assertTrue(screen.isFinishing());
        Intent redirect = shadowOf(screen).getNextStartedActivity();
        assertEquals(RedirectToLiveClassActivity.class.getName(), redirect.getComponent().getClassName());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(HidePersistentNotificationJob.TAG).size());

        // The persistent notification: the job scheduler runs the work the call screen enqueued.
        Robolectric.buildService(NotificationIntentService.class).create().get().onHandleWork(new Intent().putExtras(callScreen.getExtras()));
        Notification persistent = notifications.getNotification(FullScreenCallActivity.PERSISTENCE_NOTIFICATION_ID);
        // FLAG_ONGOING_EVENT marks the notification as persistent, so the user cannot swipe it
        // away.
        assertTrue((persistent.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(RedirectToLiveClassActivity.class.getName(),
                shadowOf(persistent.contentIntent).getSavedIntent().getComponent().getClassName());

        RedirectToLiveClassActivity classPage = Robolectric.buildActivity(RedirectToLiveClassActivity.class, redirect).setup().get();
        // The redirect screen opens the stream URL as a VIEW-style data intent and then finishes
        // itself.
        assertEquals(STREAM_URL, shadowOf(classPage).getNextStartedActivity().getDataString());
        assertTrue(classPage.isFinishing());

        assertEquals(Job.Result.SUCCESS, runJob(HidePersistentNotificationJob.TAG));
        // Running the hide job removes the persistent notification.
        assertNull(notifications.getNotification(FullScreenCallActivity.PERSISTENCE_NOTIFICATION_ID));
    }

    @Test
    public void aScheduledPushBecomesAPlainNotificationAndACanceledClassDoesNotRing() {
        WebEngage.get().receive(liveClassPush("isScheduled"));
        assertEquals(Job.Result.SUCCESS, runJob(TriggerScheduledNotificationJob.TAG));
        Notification plain = null;
        // Keeps the last notification on the normal channel; none found leaves plain null and
        // fails the next assertion.
        for (Notification notification : notifications.getAllNotifications()) {
            if (FCMNotificationHandling.NOTIFICATION_CHANNEL_NORMAL_ID.equals(notification.getChannelId())) {
                plain = notification;
            }
        }
        assertNotNull(plain);
        assertEquals(STREAM_URL, shadowOf(plain.contentIntent).getSavedIntent().getDataString());
        // Drops the finished trigger job so that runJob below picks the one scheduled by the next
        // push.
        JobManager.instance().cancelAll();

        Map<String, String> canceled = new HashMap<>();
        canceled.put("title", "Class canceled");
        // The canceled id "77" matches the classId set by liveClassPush, which is what stops this
        // call.
        canceled.put("canceledLiveClassId", "77");
        WebEngage.get().receive(canceled);
        WebEngage.get().receive(liveClassPush("isLiveClassCallNotification"));
        assertEquals(Job.Result.SUCCESS, runJob(TriggerScheduledNotificationJob.TAG));
        // The trigger job still returns SUCCESS, but no full-screen call is posted, and the cancel
        // push was not shown as a notification.
        assertNull(notifications.getNotification(FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID));
        assertFalse(WebEngage.get().getShownPushNotifications().stream()
                .anyMatch(n -> "Class canceled".equals(n.getTitle())));
    }
}
