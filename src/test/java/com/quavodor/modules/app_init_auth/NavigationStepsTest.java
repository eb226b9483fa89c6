/*
 * Robolectric tests of AppNavigationManager, the step chain that picks the next screen after
 * sign-in from the stored profile, the navigation flow and the remote config. setUp builds a
 * profile that passes every step, so each test changes one field, checks the screen chosen, then
 * restores it before the next check. The route helper navigates from a fresh
 * FreeTrialActivationScreen, asserts that screen finishes, and returns the class of the activity
 * it started. A new manager is made for every route, since setByPassTrackingForNow and
 * skipBatchSelection are set on the manager itself.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.salesforce.TrackUserInSalesForceActivity;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.FreeTrialActivationScreen;
import com.quavodor.modules.app_init_auth.controller.InitProfileActivity;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.controller.SelectGradeActivity;
import com.quavodor.modules.app_init_auth.controller.SelectStreamActivity;
import com.quavodor.modules.app_init_auth.controller.UserTypeVerificationActivity;
import com.quavodor.modules.app_init_auth.controller.VerifyMobileActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.live_classes_free.controller.FreemiumLiveClassCourseEnrolmentActivity;
import com.quavodor.modules.live_classes.controller.SelectLiveClassBatchActivity;
import com.quavodor.modules.live_classes.model.data.UserBatch;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * AppNavigationManager's steps: each opens only when its condition holds, in order, and a profile
 * that meets none goes to the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationStepsTest {

    private ReplacementServer server;
    private long userId;
    /**
     * The signed-in user's profile, changed in place by the tests and passed to navigate on each
     * route.
     */
    private NewProfileData profile;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        // The remote config defaults, as the launch screen sets them.
        TestHost.setRemoteConfigDefaults(ConfigManager.DEFAULT_CONFIG_MAP);
        // Signed up, mobile verified, student, class 10 of board 1, and the post-sign-in sync done.
        userId = TestHost.registerAndSignIn("Nisha Rao", "secret123");
        profile = QuavodorApplication.getInstance().getNewProfileData();
        profile.setProfileDetailFetched(true);
        SharedPrefUtils.setDataFetchStatus(true);
        SharedPrefUtils.setNavigationFlow(AppNavigationManager.APP_NAVIGATION_FLOW.NORMAL);
    }

    @Test
    public void eachProfileStepOpensWhenItsConditionHolds() {
        // The profile from setUp meets every step, so it routes to the dashboard.
        assertEquals(DashboardActivity.class, route(new AppNavigationManager()));

        // Board 0 and board 45 both send the user back to pick a grade, as does grade 7 on board
        // 1.
        profile.setBoardId(0);
        assertEquals(SelectGradeActivity.class, route(new AppNavigationManager()));
        profile.setBoardId(45);
        assertEquals(SelectGradeActivity.class, route(new AppNavigationManager()));
        profile.setBoardId(1).setGradeId(7);
        assertEquals(SelectGradeActivity.class, route(new AppNavigationManager()));
        // Class 17 (XII pass) is accepted; above class 10 the foundation stream (3) asks for a stream.
        profile.setGradeId(17);
        assertEquals(SelectStreamActivity.class, route(new AppNavigationManager()));
        profile.setStream(1);
        assertEquals(DashboardActivity.class, route(new AppNavigationManager()));
        // Grade 10 with no stream set also asks for a stream.
        profile.setGradeId(10).setStream(0);
        assertEquals(SelectStreamActivity.class, route(new AppNavigationManager()));
        profile.setStream(3);

        String email = profile.getEmail();
        // An empty email or a null first name sends the user to complete the profile.
        profile.setEmail("");
        assertEquals(InitProfileActivity.class, route(new AppNavigationManager()));
        profile.setEmail(email).setFirstName(null);
        assertEquals(InitProfileActivity.class, route(new AppNavigationManager()));
        profile.setFirstName("Nisha");

        profile.setProfileDetailFetched(false);
        BaseActivity host = host();
        // Called directly, not through route, so the host finishing is not required and the flags
        // of the started intent can be read.
        new AppNavigationManager().navigate(host, profile);
        Intent postAuth = shadowOf(host).getNextStartedActivity();
        assertEquals(PostAuthActivity.class.getName(), postAuth.getComponent().getClassName());
        // PostAuthActivity is started with the task cleared, so the back stack does not return to
        // the screen that navigated.
        assertTrue((postAuth.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        profile.setProfileDetailFetched(true);

        profile.setIsMobileVerified(0);
        assertEquals(VerifyMobileActivity.class, route(new AppNavigationManager()));
        // An international user skips mobile verification even when unverified.
        profile.setInternationalUser(true);
        assertEquals(DashboardActivity.class, route(new AppNavigationManager()));
        profile.setIsMobileVerified(1);

        profile.setUserTypeVerification(0);
        assertEquals(UserTypeVerificationActivity.class, route(new AppNavigationManager()));
        // User type 3 passes the user type step even when verification is 0.
        profile.setUserType(3);
        assertEquals(DashboardActivity.class, route(new AppNavigationManager()));
    }

    @Test
    public void signUpAddsTheLeadAndTheTrialScreenOnce() {
        SharedPrefUtils.setNavigationFlow(AppNavigationManager.APP_NAVIGATION_FLOW.SIGN_UP);
        // In the sign-up flow the lead is tracked first, before any other screen.
        assertEquals(TrackUserInSalesForceActivity.class, route(new AppNavigationManager()));
        // A lead that could not be sent is let go for this navigation only.
        assertEquals(FreeTrialActivationScreen.class, route(new AppNavigationManager().setByPassTrackingForNow(true)));
        // A student without live classes is offered the free classes, whose Proceed/Skip navigates on.
        assertEquals(FreemiumLiveClassCourseEnrolmentActivity.class, route(new AppNavigationManager().setByPassTrackingForNow(true)));
        FreemiumLiveClassCourseEnrolmentActivity offer = Robolectric.buildActivity(FreemiumLiveClassCourseEnrolmentActivity.class).get();
        // Navigating from the free classes offer goes on to the dashboard.
        new AppNavigationManager().setByPassTrackingForNow(true).navigate(offer, profile);
        assertEquals(DashboardActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
        // Reaching the dashboard switches the stored flow to app open.
        assertTrue(SharedPrefUtils.isItAppOpenFlow());

        // Users from the offline demo campaign are not sent to Salesforce.
        SharedPrefUtils.setNavigationFlow(AppNavigationManager.APP_NAVIGATION_FLOW.SIGN_UP);
        // The referrer is stored URL-encoded, as an install referrer arrives.
        SharedPrefUtils.setReferrerString(QuavodorApplication.getInstance(),
                "utm_source%3Doffline%26utm_medium%3Downed%26utm_campaign%3Ddemo");
        // With that referrer the lead step is skipped without a bypass, and so is the trial screen
        // already shown.
        assertEquals(FreemiumLiveClassCourseEnrolmentActivity.class, route(new AppNavigationManager()));
    }

    @Test
    public void paidLiveClassWithoutABatchAsksForOneUnlessSkipped() throws Exception {
        // Records a purchase of product 502 for the user on the server, for the sync to find.
        server.recordPurchase(userId, 502);
        profile.setProfileDetailFetched(false);
        // The post-sign-in sync stores the purchase and its batch, then navigates on.
        PostAuthActivity sync = Robolectric.buildActivity(PostAuthActivity.class).setup().get();
        // The sync screen finishes after storing the purchase, then starts the dashboard since a
        // batch came with it.
        TestHost.idleUntil("the sync", sync::isFinishing);
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(sync).getNextStartedActivity().getComponent().getClassName());

        // The seed's live products come with their batch; without one chosen, the batch screen opens.
        TableUtils.clearTable(QuavodorApplication.getInstance().getHelper().getConnectionSource(), UserBatch.class);
        assertEquals(SelectLiveClassBatchActivity.class, route(new AppNavigationManager()));
        // skipBatchSelection lets this one navigation go past the batch screen.
        assertEquals(DashboardActivity.class, route(new AppNavigationManager().skipBatchSelection(true)));
    }

    /** Navigates from a screen that calls navigate (the trial screen) and returns the screen opened. */
    private Class<?> route(AppNavigationManager manager) {
        BaseActivity host = host();
        manager.navigate(host, profile);
        // Every route is expected to finish the host screen as it starts the next one.
        assertTrue(host.isFinishing());
        try {
            return Class.forName(shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    private static BaseActivity host() {
        // A fresh host each call, so its started-activity queue holds only this navigation's
        // intent.
        return Robolectric.buildActivity(FreeTrialActivationScreen.class).setup().get();
    }
}
