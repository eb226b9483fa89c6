/*
 * Drives the real InternalTrackingManager against a ReplacementServer and reads back what reached
 * it from the server's tracking store, filtered by otype. The batching test uses otypes with a
 * suffix from TestHost.unique, so only its own records match. Robolectric's main looper clock is
 * moved on by hand. Short idles let queued work run, while idleMinutesUntil pushes the clock past
 * the one-minute timer until leftovers are posted. The manager is a singleton shared across tests,
 * so the first two tests wait for their rows to leave the local table before ending.
 */
package com.quavodor.application.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.mn_analytics.InternalTrackingManager;
import com.quavodor.application.controller.WebViewActivity;
import com.quavodor.application.webengage.FunFactActivity;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

/**
 * Tracking events are queued in the app's table and posted to /trackingapi/v2/activity: at once in
 * batches of ten, fewer only when the one-minute timer runs out. Screens report page views.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Set up again for each test in setUp; its store holds every record posted.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
    }

    private List<JSONObject> received(String otype) {
        List<JSONObject> found = new ArrayList<>();
        // Reads everything stored under "tracking" on each call, so callers that poll it see new
        // records as they arrive.
        for (JSONObject record : server.store().records("tracking")) {
            if (otype.equals(record.optString("otype"))) {
                found.add(record);
            }
        }
        return found;
    }

    private static void send(String otype, int count) {
        for (int i = 0; i < count; i++) {
            // Each event is a new instance for the otype, sent one at a time.
            InternalTrackingManager manager = InternalTrackingManager.getInstance();
            manager.sendInternalTracking(manager.getOTypeSpecificTrackingInstance(otype));
            // A short idle after each event lets it be queued before the next one.
            TestHost.idleFor(60);
        }
    }

    /** Runs the main looper's clock on by a minute at a time until the condition holds. */
    private static void idleMinutesUntil(String what, java.util.concurrent.Callable<Boolean> condition) {
        TestHost.idleUntil(what, () -> {
            // Each poll step moves the clock 61 seconds, so every step passes the one-minute timer
            // at least once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            return condition.call();
        });
    }

    @Test
    public void tenEventsArePostedAtOnceAndFewerWaitForTheTimer() throws Exception {
        // Signing in first gives the events a uid to check.
        long userId = TestHost.registerAndSignIn("Tara Iyer", "secret123");
        String full = "BATCH_" + TestHost.unique(9);
        String few = "LEFTOVER_" + TestHost.unique(9);

        // Ten events reach the batch size, so they are posted without waiting for the timer.
        send(full, 10);
        TestHost.idleUntil("the batch of ten", () -> received(full).size() == 10);
        // The records carry the signed-in user's id and a free membership.
        assertEquals(userId, received(full).get(0).getLong("uid"));
        assertEquals("free", received(full).get(0).getString("membership"));

        send(few, 3);
        // Only a short idle: three events stay below the batch size, so nothing is posted yet.
        TestHost.idleFor(500);
        assertEquals(0, received(few).size());
        // Only the timer can flush these three.
        idleMinutesUntil("the leftovers", () -> received(few).size() == 3);
        // The reply is handled (its rows deleted) before the next test, which shares the manager.
        TestHost.idleUntil("the leftovers' rows removed", () -> QuavodorApplication.getInstance().getHelper()
                .getTrackingDataDao().queryForEq("oType", few).isEmpty());
    }

    @Test
    public void aFinishedTestGeneratorPostsItsAttemptedQuestionCount() throws Exception {
        InternalTrackingManager manager = InternalTrackingManager.getInstance();
        // A single event, posted only when the timer runs out; setNoOfAttemptQ(7) arrives at the
        // server as the string "7".
        manager.sendInternalTracking(manager.getOTypeSpecificTrackingInstance("FINISH_TEST_GENERATOR").setNoOfAttemptQ(7));
        idleMinutesUntil("the finished test", () -> received("FINISH_TEST_GENERATOR").size() == 1);
        assertEquals("7", received("FINISH_TEST_GENERATOR").get(0).optString("noOfAttemptQ"));
        // Waits the same way as the first test, so the next test starts with this row gone.
        TestHost.idleUntil("the finished test's row removed", () -> QuavodorApplication.getInstance().getHelper()
                .getTrackingDataDao().queryForEq("oType", "FINISH_TEST_GENERATOR").isEmpty());
    }

    @Test
    public void screensReportPageViewsWithTheirReferrer() throws Exception {
        // setup brings the fun-fact screen up to resumed, which reports its page view.
        ActivityController<FunFactActivity> funFact = Robolectric.buildActivity(FunFactActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The fun-fact screen is paused before the web view starts and stopped after, as when one
        // screen opens over another; the web view is then expected to name Fun fact as its
        // referrer.
        funFact.pause();
        Robolectric.buildActivity(WebViewActivity.class).setup();
        funFact.stop();

        idleMinutesUntil("the page views", () -> {
            for (JSONObject view : received("PAGEVIEW")) {
                if ("Web view".equals(view.optString("screenName")) && "Fun fact".equals(view.optString("referer"))) {
                    return true;
                }
            }
            return false;
        });
        // Checked after the wait, because the fun-fact view is queued before the web view's.
        boolean funFactSeen = false;
        for (JSONObject view : received("PAGEVIEW")) {
            funFactSeen |= "Fun fact".equals(view.optString("screenName"));
        }
        assertTrue(funFactSeen);
    }
}
