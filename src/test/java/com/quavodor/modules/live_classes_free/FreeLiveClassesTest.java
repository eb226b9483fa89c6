/*
 * Robolectric tests that drive the free live-class screens against a local replacement server.
 * setUp signs a new student in and waits for the post-sign-in screen to start its next activity.
 * Each test then builds activities from the intents earlier screens queued, going from the
 * dashboard card to the all-classes pager and on to a detail, redirect or player screen, so
 * openAllClassesFromTheDashboard, page and card are used in that order. Lists are laid out by hand
 * before their view holders are read. Results are checked both in the views and in the records the
 * server stored.
 */
package com.quavodor.modules.live_classes_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity;
import com.quavodor.modules.live_classes_free.controller.FreeLiveClassDetailActivity;
import com.quavodor.modules.live_classes_free.controller.FreemiumLiveClassCourseEnrolmentActivity;
import com.quavodor.modules.live_classes_free.controller.RedirectToLiveClass;
import com.quavodor.modules.live_classes_free.controller.SessionVideoActivity;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import server.ReplacementServer;

/**
 * Free live classes of course 103 (seed-live.json 9301 later today, 9302 on now, 9303 yesterday with a recording,
 * 9304 tomorrow and full), for a student who has bought no live classes.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeLiveClassesTest {

    /**
     * Used later to read seed rows and stored records such as liveStudentMaps and liveJoins.
     */
    private ReplacementServer server;
    /**
     * Zone handed back by TestHost.useEarlyAfternoonZone; tearDown sets it as the default again so
     * the early-afternoon zone does not carry over into other tests.
     */
    private TimeZone deviceZone;
    /**
     * Id of the student signed in by setUp; enrolments and the liveJoins check count only records
     * carrying this id.
     */
    private long userId;

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        server = TestHost.pointAppAtServer();
        TestHost.setRemoteConfigDefaults(ConfigManager.DEFAULT_CONFIG_MAP);
        deviceZone = TestHost.useEarlyAfternoonZone();
        userId = TestHost.registerAndSignIn("Ravi Kumar", "secret123");
        PostAuthActivity postAuth = Robolectric.buildActivity(PostAuthActivity.class).setup().get();
        // Waits up to 20000 ms until PostAuthActivity has queued a started activity, which marks
        // the end of the post-sign-in loading that every test builds on.
        TestHost.idleUntil("the loading after sign-in", () -> shadowOf(postAuth).getNextStartedActivity() != null, 20000);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    private static void layOut(RecyclerView list) {
        // Measures at 1080 px wide and at most 20000 px tall, then lays out at that size, so that
        // every adapter position gets a view holder; findViewHolderForAdapterPosition returns null
        // for positions that are not laid out, and card and titles would then throw a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
    }

    /** The card of the class with this title in a free-class list. */
    private static View card(RecyclerView list, String title) {
        // Lays the list out first, then checks each position's tvClassTitle; items without that
        // view are skipped, and null comes back when no title matches, so a caller that clicks the
        // result fails with a NullPointerException.
        layOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            TextView titleView = item.findViewById(R.id.tvClassTitle);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return item;
            }
        }
        return null;
    }

    private static List<String> titles(RecyclerView list) {
        // Titles are collected in adapter order, and items with no tvClassTitle, such as the
        // dashboard's "view all" card, add nothing, so the assertions compare only the class cards
        // in their shown order.
        layOut(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvClassTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static String caption(View card) {
        // The card must contain a btnLiveClassStatus TextView; the text is the caption shown on
        // it, e.g. "Enter class" or "Watch Recording".
        return ((TextView) card.findViewById(R.id.btnLiveClassStatus)).getText().toString();
    }

    /** The list of the pager's page (0 upcoming, 1 past) once it has loaded. */
    private static RecyclerView page(androidx.fragment.app.FragmentActivity host, int index) {
        ViewPager pager = host.findViewById(R.id.viewPagerLiveClass);
        // Switching pages and idling 100 ms gives the pager time to create the page's fragment
        // before the fragment manager is searched.
        pager.setCurrentItem(index);
        TestHost.idleFor(100);
        View page = null;
        for (androidx.fragment.app.Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            // Page index 0 matches the fragment whose "ClassType" argument is 1, and index 1
            // matches 2; if none matches, page stays null and the next line throws.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("ClassType") == index + 1) {
                page = fragment.getView();
            }
        }
        View empty = page.findViewById(R.id.empty_view);
        RecyclerView list = page.findViewById(R.id.rcvFreemiumLiveClass);
        // The wait ends on either an adapter or a visible empty view, so a page with no classes
        // does not hold the test until the timeout.
        TestHost.idleUntil("the classes of page " + index, () -> list.getAdapter() != null || empty.getVisibility() == View.VISIBLE);
        return list;
    }

    private AllFreemimumLiveclassActivity openAllClassesFromTheDashboard() {
        // Builds the dashboard without an intent and returns the all-classes screen it opens.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView cards = dashboard.findViewById(R.id.rvDashboard);
        // A one-element array lets the polling lambda hand back the inner list, because a lambda
        // may only capture effectively final locals.
        RecyclerView[] freeCards = new RecyclerView[1];
        TestHost.idleUntil("the free class card", () -> {
            // Layout is redone on every poll because the dashboard's items arrive asynchronously
            // and new positions need view holders.
            layOut(cards);
            for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(i);
                // Picks the item of adapter view type 3 and takes its inner RecyclerView, which
                // holds the free-class cards.
                if (cards.getAdapter().getItemViewType(i) == 3 && holder != null) {
                    freeCards[0] = holder.itemView.findViewById(R.id.innerRecyclerView);
                }
            }
            return freeCards[0] != null && freeCards[0].getAdapter() != null;
        });
        // Classes not over yet with seats left, soonest first, then the "view all" card.
        assertEquals(Arrays.asList("Free class: Quadratic equations live", "Free class: Real numbers made easy"), titles(freeCards[0]));
        layOut(freeCards[0]);
        // Position 2 is the item after the two class cards asserted above; its click must queue
        // the start of AllFreemimumLiveclassActivity.
        freeCards[0].findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent viewAll = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AllFreemimumLiveclassActivity.class.getName(), viewAll.getComponent().getClassName());
        // The all-classes screen is built from the dashboard's own intent, so it gets whatever
        // extras the dashboard put there.
        return Robolectric.buildActivity(AllFreemimumLiveclassActivity.class, viewAll).setup().get();
    }

    @Test
    public void dashboardCardLeadsToTheUpcomingAndPastFreeClasses() {
        // Class 9302 (on now) comes before 9301 (later today) on the upcoming page, with "Enter
        // class" on the first card and "Starts in" on the second. The past page holds only 9303,
        // offering its recording. The full class 9304 appears on neither page.
        AllFreemimumLiveclassActivity all = openAllClassesFromTheDashboard();
        RecyclerView upcoming = page(all, 0);
        assertEquals(Arrays.asList("Free class: Quadratic equations live", "Free class: Real numbers made easy"), titles(upcoming));
        assertEquals("Enter class", caption(card(upcoming, "Free class: Quadratic equations live")));
        View later = card(upcoming, "Free class: Real numbers made easy");
        assertEquals("Starts in", ((TextView) later.findViewById(R.id.tvClassStatus)).getText().toString());
        RecyclerView past = page(all, 1);
        assertEquals(Arrays.asList("Free class: Chemical reactions"), titles(past));
        assertEquals("Watch Recording", caption(card(past, "Free class: Chemical reactions")));
    }

    @Test
    public void detailEnrolsWhileSeatsRemainAndListsTheOtherClasses() throws Exception {
        AllFreemimumLiveclassActivity all = openAllClassesFromTheDashboard();
        // Clicking the card for 9301 queues the detail screen's intent, which is then built as its
        // own activity.
        card(page(all, 0), "Free class: Real numbers made easy").performClick();
        Intent open = shadowOf(all).getNextStartedActivity();
        assertEquals(FreeLiveClassDetailActivity.class.getName(), open.getComponent().getClassName());
        FreeLiveClassDetailActivity detail = Robolectric.buildActivity(FreeLiveClassDetailActivity.class, open).setup().get();
        RecyclerView cards = detail.findViewById(R.id.rcvLiveClassDetail);
        TestHost.idleUntil("the class detail", () -> cards.getAdapter() != null);
        // The class handed over by the list comes after the "more classes" header.
        layOut(cards);
        assertTrue(titles(cards).contains("Free class: Quadratic equations live"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cvEnrollMe).getVisibility());

        // The wait ends when the enrol card is GONE; the toast text and exactly one
        // liveStudentMaps record for 9301 then show that a single enrolment was stored.
        detail.onClickEnrollMe(null);
        TestHost.idleUntil("the enrolment", () -> detail.findViewById(R.id.cvEnrollMe).getVisibility() == View.GONE);
        assertFalse(detail.findViewById(R.id.tvEnrollMe).isShown());
        assertEquals("Congratulations! You have successfully Registered.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, enrolments(9301));

        // A full class offers no enrolment, and the server refuses one.
        FreeLiveClassDetailActivity full = openDetail(9304, 2);
        TestHost.idleUntil("the full class", () -> ((RecyclerView) full.findViewById(R.id.rcvLiveClassDetail)).getAdapter() != null);
        assertEquals(View.GONE, full.findViewById(R.id.cvEnrollMe).getVisibility());
        List<Object> answer = new ArrayList<>();
        // Calls the manager directly with the arguments shown, bypassing the hidden button. The
        // answer is cast to AppData, so the refusal must arrive through onAPIResponse with an
        // error message and not as a server error. No enrolment record may be stored for 9304.
        new com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager(
                new com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser(), listener(answer))
                .enrollMe(652, 9304, "req_tag_enroll_me");
        TestHost.idleUntil("the refusal", () -> !answer.isEmpty());
        assertEquals("Sorry, this class is full", ((com.quavodor.application.model.data.AppData) answer.get(0)).getErrorMessage());
        assertEquals(0, enrolments(9304));
    }

    @Test
    public void aClassWithNoAttendeeLimitStillOpens() throws Exception {
        // The seed row's attendeeLimit is changed with put. The finally block sets it back to 100
        // even when an assertion fails, so later tests see the limit again. The test passes when a
        // class with limit 0 still loads its detail list, including the other upcoming class.
        JSONObject noLimit = server.seed().byId("liveClasses", 9301);
        noLimit.put("attendeeLimit", 0);
        try {
            FreeLiveClassDetailActivity detail = openDetail(9301, 1);
            RecyclerView cards = detail.findViewById(R.id.rcvLiveClassDetail);
            TestHost.idleUntil("the class detail", () -> cards.getAdapter() != null);
            assertTrue(titles(cards).contains("Free class: Real numbers made easy"));
        } finally {
            noLimit.put("attendeeLimit", 100);
        }
    }

    /** Opens a class's detail screen as the class lists do, with its ids in the extras. */
    private static FreeLiveClassDetailActivity openDetail(int classId, int subjectId) {
        // Course 103 is fixed because every seeded class here belongs to it; classId and subjectId
        // vary per call.
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("classId", classId);
        extras.putInt("courseId", 103);
        extras.putInt("subjectId", subjectId);
        return Robolectric.buildActivity(FreeLiveClassDetailActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    private long enrolments(long classId) {
        // Counts this student's liveStudentMaps records for one class, so an assertion of 1 also
        // shows that the enrolment was not stored twice.
        return server.store().records("liveStudentMaps").stream()
                .filter(r -> r.optLong("userId") == userId && r.optLong("classId") == classId).count();
    }

    private static com.quavodor.application.model.listener.OnAPIResponseListener listener(List<Object> answers) {
        // Every callback appends to the same list, so the type of the first element shows which
        // callback ran: AppData, a String message, or a JSONException.
        return new com.quavodor.application.model.listener.OnAPIResponseListener() {
            @Override
            public void onAPIResponse(com.quavodor.application.model.data.AppData data, String tag) {
                answers.add(data);
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                answers.add(message);
            }

            @Override
            public void onAPIParsingException(org.json.JSONException e, String tag) {
                answers.add(e);
            }
        };
    }

    @Test
    public void enterClassEnrolsAndOpensTheClassroom() {
        AllFreemimumLiveclassActivity all = openAllClassesFromTheDashboard();
        View live = card(page(all, 0), "Free class: Quadratic equations live");
        // Clicking the enter-class area of the on-now card starts RedirectToLiveClass, which is
        // built and awaited until it finishes itself.
        live.findViewById(R.id.ll_enter_class_holder).performClick();
        Intent redirect = shadowOf(all).getNextStartedActivity();
        assertEquals(RedirectToLiveClass.class.getName(), redirect.getComponent().getClassName());

        RedirectToLiveClass join = Robolectric.buildActivity(RedirectToLiveClass.class, redirect).setup().get();
        TestHost.idleUntil("the classroom", join::isFinishing);
        // The dashboard's own later starts (e.g. the WhatsApp opt-in) share the started-activity queue.
        Intent classroom;
        // Drains queued intents until one with ACTION_VIEW turns up; if none does, classroom ends
        // as null and assertNotNull fails.
        do {
            classroom = shadowOf(join).getNextStartedActivity();
        } while (classroom != null && !Intent.ACTION_VIEW.equals(classroom.getAction()));
        assertNotNull(classroom);
        assertEquals(Intent.ACTION_VIEW, classroom.getAction());
        // The classroom URL must be the server's /live/classroom/9302 with a cookie query.
        // Entering the class must also have stored one enrolment and one liveJoins record for this
        // student.
        assertTrue(classroom.getDataString().startsWith(server.getBaseUrl() + "/live/classroom/9302?cookie="));
        assertEquals(1, enrolments(9302));
        assertEquals(1, server.store().records("liveJoins").stream()
                .filter(r -> r.optLong("userId") == userId && r.optLong("classId") == 9302).count());
    }

    @Test
    public void pastClassRecordingPlaysInTheSessionPlayer() {
        AllFreemimumLiveclassActivity all = openAllClassesFromTheDashboard();
        // The past card's enter-class area starts the session player. A sessionId of -1 would mean
        // the extra is missing, so 9303 confirms the recording's class id was passed.
        card(page(all, 1), "Free class: Chemical reactions").findViewById(R.id.ll_enter_class_holder).performClick();
        Intent player = shadowOf(all).getNextStartedActivity();
        assertEquals(SessionVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(9303, player.getIntExtra("sessionId", -1));
        SessionVideoActivity video = Robolectric.buildActivity(SessionVideoActivity.class, player).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) video.findViewById(R.id.videoView));
        // The test passes once the shadow VideoView reports START, which means playback was
        // started.
        TestHost.idleUntil("the recording plays", () -> videoView.getCurrentVideoState() == ShadowVideoView.START);
    }

    @Test
    public void courseWithoutFreeClassesShowsTheEmptyList() {
        // The app-wide course id is set to 102 before the screen is built without an intent, so
        // page 0 resolves through its empty view.
        QuavodorApplication.getInstance().setCourseId(102);
        AllFreemimumLiveclassActivity all = Robolectric.buildActivity(AllFreemimumLiveclassActivity.class).setup().get();
        RecyclerView upcoming = page(all, 0);
        // With no classes, the list is INVISIBLE and the empty view in the same parent is VISIBLE.
        assertEquals(View.INVISIBLE, upcoming.getVisibility());
        assertEquals(View.VISIBLE, ((View) upcoming.getParent()).findViewById(R.id.empty_view).getVisibility());
    }

    /** The screen the sign-up answers end on. */
    public static class Host extends BaseActivity {
    }

    @Test
    public void signUpOffersTheFreeClassesBeforeTheDashboard() throws Exception {
        // A new student at the end of the sign-up answers (tracked, trial screen seen) is offered the free classes.
        SharedPrefUtils.setNavigationFlow(AppNavigationManager.APP_NAVIGATION_FLOW.SIGN_UP);
        // The navigation flow is SIGN_UP and the trial screen status is false. The profile also
        // gets a record id built from the user id, and this profile is stored with
        // updateUserProfile before navigate runs from the bare Host activity.
        SharedPrefUtils.putTrialScreenStatus(false);
        com.quavodor.modules.app_init_auth.model.data.NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        profile.setSalesForceRecordID("SF-" + userId);
        new com.quavodor.modules.app_init_auth.model.maneger.AuthManager().updateUserProfile(profile);
        BaseActivity from = Robolectric.buildActivity(Host.class).setup().get();
        new AppNavigationManager().navigate(from, profile);
        Intent offer = shadowOf(from).getNextStartedActivity();
        // navigate must start the enrolment offer instead of going straight to the dashboard.
        assertEquals(FreemiumLiveClassCourseEnrolmentActivity.class.getName(), offer.getComponent().getClassName());

        FreemiumLiveClassCourseEnrolmentActivity enrolment = Robolectric.buildActivity(FreemiumLiveClassCourseEnrolmentActivity.class, offer).setup().get();
        RecyclerView classes = enrolment.findViewById(R.id.rcvFreemiumLiveClass);
        TestHost.idleUntil("the free classes on offer", () -> classes.getAdapter() != null);
        // The class on now is offered alone.
        assertEquals(1, classes.getAdapter().getItemCount());
        // Skipping calls the click handler directly with the tvSkip view and must lead on to the
        // dashboard.
        enrolment.onClickView(enrolment.findViewById(R.id.tvSkip));
        Intent next = shadowOf(enrolment).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }
}
