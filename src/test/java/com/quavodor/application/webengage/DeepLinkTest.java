/*
 * Links with the app's scheme are opened the way the system would open them: the VIEW intent is
 * resolved through the package manager, DeepLinkActivity is built with it, and the screen it
 * starts next is inspected. Signed out, most hosts lead to the splash screen, while
 * question_detail opens the question screen flagged as coming from the splash bundle. Signed in,
 * each host opens its own screen with query values copied into extras. A question screen opened
 * from a link that then gets a session-ended error goes back to the splash screen.
 */
package com.quavodor.application.webengage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links opened with the app's scheme reach DeepLinkActivity, which routes them by host. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void setUp() {
        TestHost.pointAppAtServer();
    }

    /** Opens the link as the system does: resolves the VIEW intent, then starts what it resolved to. */
    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving checks that the manifest filter sends this scheme to DeepLinkActivity; the
        // assertion below fails if any other activity matches.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkActivity.class.getName(), target.activityInfo.name);
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        // The link is the failure message, so a screen that did not finish names the link that
        // caused it.
        assertTrue(link, activity.isFinishing());
        // Null when DeepLinkActivity started nothing, which the callers' getComponent() would turn
        // into a NullPointerException.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signedOutLinksGoToTheSplashScreen() {
        assertEquals(SplashActivity.class.getName(), open("quavodor://dashboard?tabName=STORE").getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), open("quavodor://start_test?testId=7001").getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), open("quavodor://subject_detail_l2_screen?courseId=103&subjectId=1").getComponent().getClassName());

        // question_detail is the one host here that opens its own screen while signed out, marked
        // with the splash-bundle flag.
        Intent question = open("quavodor://question_detail?questionId=42");
        assertEquals(AnaQuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertTrue(question.getBooleanExtra(DeepLinkActivity.IS_DEEP_LINK_BUNDLE_SPLASH, false));
    }

    @Test
    public void signedInLinksOpenTheirScreensWithTheLinksValues() {
        TestHost.registerAndSignIn("Kiran Das", "secret123");

        Intent dashboard = open("quavodor://dashboard?tabName=STORE");
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The tabName value selects the STORE tab extra, and FLAG_ACTIVITY_CLEAR_TOP is set on the
        // intent.
        assertEquals(DashboardActivity.TABS.STORE, dashboard.getStringExtra(DashboardActivity.TABS.SELECTED_TAB));
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Query values are URL-decoded and renamed: Real%20Numbers becomes "Real Numbers" in
        // passedTestName, testId stays a string, and isPause and test_category become the int
        // extras IS_PAUSE and testCategory.
        Intent test = open("quavodor://start_test?testId=7001&displayName=Real%20Numbers&isPause=1&test_category=2");
        assertEquals(TestLauncherActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("7001", test.getStringExtra("testId"));
        assertEquals("Real Numbers", test.getStringExtra("passedTestName"));
        assertEquals(1, test.getIntExtra("IS_PAUSE", 0));
        assertEquals(2, test.getIntExtra("testCategory", 0));

        Intent subject = open("quavodor://subject_detail_l2_screen?courseId=103&subjectId=1&feature=VIDEOS");
        assertEquals(SubjectDetailActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals("1", subject.getStringExtra("subjectId"));
        // Signed-in links carry IS_DEEP_LINK_BUNDLE rather than the splash variant used when
        // signed out.
        assertTrue(subject.getBooleanExtra(DeepLinkActivity.IS_DEEP_LINK_BUNDLE, false));

        Intent question = open("quavodor://question_detail?questionId=42");
        assertEquals("42", question.getStringExtra("questionId"));
        assertTrue(question.getBooleanExtra(DeepLinkActivity.IS_DEEP_LINK_BUNDLE, false));
    }

    @Test
    public void anEndedSessionOnALinkedScreenLogsOutToTheSplashScreen() {
        TestHost.registerAndSignIn("Kiran Das", "secret123");
        // The question screen is built from the very intent the link routing produced, so it
        // carries the deep-link extras.
        AnaQuestionDetailActivity question = Robolectric.buildActivity(AnaQuestionDetailActivity.class,
                open("quavodor://question_detail?questionId=42")).setup().get();

        // An AppData with error code 3 passed to handleCommonErrors sends the signed-in user to
        // the splash screen.
        question.handleCommonErrors(new AppData().setErrorCode(3));
        assertEquals(SplashActivity.class.getName(), shadowOf(question).getNextStartedActivity().getComponent().getClassName());
    }
}
