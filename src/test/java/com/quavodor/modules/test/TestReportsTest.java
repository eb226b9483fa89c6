/*
 * Carries a finished test into each of its report screens under Robolectric and checks the numbers
 * and links they show. TakeTestTest's helpers launch, answer and finish a test, and
 * TestListingTest's view walkers read the screens. Each report screen is built from the intent the
 * screen before it started, taken with shadowOf(...).getNextStartedActivity(), so the chain
 * follows the app's own navigation. The live-test case fixes the server's clock at one instant, so
 * a test whose end date has passed can still be taken, and resets it to system time in finally.
 */
package com.quavodor.modules.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.content.controller.activities.SingleVideoPlayerActivity;
import com.quavodor.modules.test.main_test.controller.activities.AttemptHistoryActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestQuestionActivity;
import com.quavodor.modules.test.main_test.controller.activities.TimeTakenReportActivity;
import com.quavodor.modules.test.main_test.controller.activities.TimeTakenReportDetailsActivity;
import com.quavodor.modules.test.main_test.controller.activities.TopicWiseReportActivity;
import com.quavodor.modules.test.main_test.controller.activities.ViewSolutionsDrawerActivity;
import com.quavodor.modules.test.main_test.controller.activities.ViewSolutionsReportActivityNew;
import com.quavodor.modules.test.main_test.utils.AndroidJavascriptBridge;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ReplacementServer;

/** The reports of a finished test: attempt history, time taken, topic-wise, solutions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TestReportsTest {

    /**
     * Kept so the live-test case can move the server's clock and reset it.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        TestHost.setRemoteConfigDefaults(ConfigManager.DEFAULT_CONFIG_MAP);
    }

    @Test
    public void chapterTestReportLeadsToTimeTopicAndSolutionReports() {
        // Users are signed in per test rather than in setUp, because the live-test case signs in
        // two users in turn.
        TestHost.registerAndSignIn("Ravi", "secret123");
        QuavodorApplication.getInstance().setCourseId(103);
        TestLauncherActivity launcher = TakeTestTest.launcher(TakeTestTest.chapterTestExtras("7301", "1"));
        TestQuestionActivity questions = TakeTestTest.startThroughInstructions(launcher);
        TakeTestTest.click(TakeTestTest.question(questions), R.id.rlOptionB);
        // The back press raises a confirmation dialog; its positive button ends the attempt, after
        // which reportAfter opens the report.
        questions.onBackPressed();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AttemptHistoryActivity report = TakeTestTest.reportAfter(launcher, questions);

        assertEquals("4", TakeTestTest.text(report, R.id.tvScore));
        assertEquals("1", TakeTestTest.text(report, R.id.tvCorrect));
        // One correct answer out of the six questions the time report counts ("1/6 Attempts")
        // gives 1/6 = 16.67%, shown rounded to one decimal as 16.7%.
        assertEquals("16.7%", TakeTestTest.text(report, R.id.tvPercentage));

        report.findViewById(R.id.tvTimeTaken).performClick();
        Intent toTime = shadowOf(report).getNextStartedActivity();
        // Robolectric only records started activities, so each report screen is built by hand from
        // the intent the tap queued.
        TimeTakenReportActivity time = Robolectric.buildActivity(TimeTakenReportActivity.class, toTime).setup().get();
        TestHost.idleUntil("the time buckets", () -> TestListingTest.texts(time).contains("1/6 Attempts"));
        assertEquals("1", TakeTestTest.text(time, R.id.tvCorrectFast));
        time.findViewById(R.id.cvCorrectFast).performClick();
        Intent toDetails = shadowOf(time).getNextStartedActivity();
        // The card passes its bucket's title as an extra, and the details screen lists that
        // bucket's questions.
        assertEquals("Correct and Fast", toDetails.getStringExtra("title"));
        TimeTakenReportDetailsActivity details = Robolectric.buildActivity(TimeTakenReportDetailsActivity.class, toDetails).setup().get();
        TestHost.idleFor(300);
        // The single correct answer is also the only fast one, so the details list has one row.
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.rv_questionDetails)).getAdapter().getItemCount());

        report.findViewById(R.id.tvTopicWiseReport).performClick();
        Intent toTopics = shadowOf(report).getNextStartedActivity();
        TopicWiseReportActivity topics = Robolectric.buildActivity(TopicWiseReportActivity.class, toTopics).setup().get();
        TestHost.idleUntil("the weak chapter", () -> TestListingTest.texts(topics).contains("Real Numbers"));

        report.findViewById(R.id.tvViewSolutions).performClick();
        Intent toSolutions = shadowOf(report).getNextStartedActivity();
        ViewSolutionsReportActivityNew solutions = Robolectric.buildActivity(ViewSolutionsReportActivityNew.class, toSolutions).setup().get();
        // The wait ends once the solution web view has loaded HTML that holds an Android.openVideo
        // call.
        TestHost.idleUntil("the first solution's video", () -> bridgeArgument(solutions) != null);
        WebView solution = (WebView) TestListingTest.findView(solutions.getWindow().getDecorView(), R.id.wvSolution);
        // Robolectric's WebView runs no JavaScript, so the test takes the object registered under
        // the name "Android" and calls its openVideo as the page would.
        AndroidJavascriptBridge bridge = (AndroidJavascriptBridge) shadowOf(solution).getJavascriptInterface("Android");
        bridge.openVideo(bridgeArgument(solutions));
        Intent toVideo = shadowOf(solutions).getNextStartedActivity();
        assertEquals(SingleVideoPlayerActivity.class.getName(), toVideo.getComponent().getClassName());
        assertEquals("3001", toVideo.getStringExtra("VIDEO_ID"));

        // The fab opens the question drawer, built next from its intent while the solutions screen
        // stays alive.
        solutions.findViewById(R.id.fab).performClick();
        Intent toDrawer = shadowOf(solutions).getNextStartedActivity();
        assertEquals(ViewSolutionsDrawerActivity.class.getName(), toDrawer.getComponent().getClassName());
        ViewSolutionsDrawerActivity drawer = Robolectric.buildActivity(ViewSolutionsDrawerActivity.class, toDrawer).setup().get();
        TestHost.idleFor(300);
        TestListingTest.viewWithText(drawer.getWindow().getDecorView(), "6").performClick();
        // Tapping "6" in the drawer must move the still-open solutions screen to question 6.
        TestHost.idleUntil("the last question's solution", () -> TestListingTest.texts(solutions).contains("Q.6"));
    }

    /** The argument the solution's video thumbnail passes to Android.openVideo, once loaded. */
    private static String bridgeArgument(Activity solutions) {
        // Returns null until the web view exists and has loaded data. It then returns the quoted
        // argument of the first Android.openVideo('...') call in that HTML; for openVideo('abc')
        // that is "abc".
        WebView solution = (WebView) TestListingTest.findView(solutions.getWindow().getDecorView(), R.id.wvSolution);
        if (solution == null || shadowOf(solution).getLastLoadDataWithBaseURL() == null) {
            return null;
        }
        Matcher m = Pattern.compile("Android\\.openVideo\\('([^']*)'\\)").matcher(shadowOf(solution).getLastLoadDataWithBaseURL().data);
        return m.find() ? m.group(1) : null;
    }

    /** After its end date a live test's report opens from its finish, with percentile and rank. */
    @Test
    public void endedLiveTestReportShowsPercentileAndRankAmongUsers() {
        // the app keeps the server's time from its first answer: today
        long[] appClock = {0};
        // A one-element array lets the callback store the time, since a lambda cannot assign a
        // local variable.
        ServerTimerHelper.getInstance().getCurrentTimeInMillis(time -> appClock[0] = time);
        TestHost.idleUntil("the app's clock", () -> appClock[0] > 0);
        // the test was open on 10 January 2020, 09:00 to 18:00
        server.setClock(Clock.fixed(Instant.parse("2020-01-10T04:30:00Z"), ZoneOffset.UTC));
        try {
            // both answers right: 8 marks; then one right and one wrong: 4 - 1 = 3 marks, below
            // the other user's: rank 2, and 1 of the 2 users at or below it
            takeEndedLiveTest("Meera", R.id.rlOptionA, R.id.rlOptionB);
            AttemptHistoryActivity report = takeEndedLiveTest("Kabir", R.id.rlOptionA, R.id.rlOptionA);
            assertEquals("3", TakeTestTest.text(report, R.id.tvScore));
            // For this ended live test, the percentage label reads "Percentile" and the value is
            // shown with two decimals.
            assertEquals("Percentile", TakeTestTest.text(report, R.id.tvpercentileHeading));
            assertEquals("50.00%", TakeTestTest.text(report, R.id.tvPercentage));
            assertEquals("2", TakeTestTest.text(report, R.id.tvRank));
        } finally {
            server.setClock(Clock.systemUTC());
        }
    }

    /** Takes the live test 7312 with the extras of its card and opens the report after the finish. */
    private static AttemptHistoryActivity takeEndedLiveTest(String name, int first, int second) {
        // Each call registers a new user, so the second call's report belongs to that second user
        // alone.
        TestHost.registerAndSignIn(name, "secret123");
        Bundle extras = TakeTestTest.liveTestExtras("7312");
        // The end date uses the yyyy-MM-dd HH:mm:ss form that the card's extras carry.
        extras.putString("TEST_END_DATE", "2020-01-10 18:00:00");
        TestLauncherActivity launcher = TakeTestTest.launcher(extras);
        TestQuestionActivity questions = TakeTestTest.startThroughInstructions(launcher);
        TakeTestTest.click(TakeTestTest.question(questions), first);
        TakeTestTest.next(questions);
        TakeTestTest.click(TakeTestTest.question(questions), second);
        // On the second and last question, the next button raises the submit dialog that the
        // following line confirms.
        questions.findViewById(R.id.btnNextQuestion).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return TakeTestTest.reportAfter(launcher, questions);
    }
}
