/*
 * Drives the test-taking flow under Robolectric against the ReplacementServer that setUp installs:
 * launcher, then instruction screen, then question screen, then report. Robolectric does not
 * deliver a child activity's result by itself, so the helpers call receiveResult on the launcher's
 * shadow and then build whatever activity it starts next. The helpers must run in that order,
 * because instructions reads the launcher's next started intent and start returns the instruction
 * screen's result to the same launcher. Answers, pauses and timer updates are checked through the
 * server's stored records, filtered by testUserId so records from other attempts in the store do
 * not mix in. Two tests edit a seeded question's solution and restore it in a finally block.
 */
package com.quavodor.modules.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.VideoActivity;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.content.controller.activities.SubjectFeaturesActivity;
import com.quavodor.modules.test.main_test.controller.activities.AttemptHistoryActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestInstructionActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestQuestionActivity;
import com.quavodor.modules.test.main_test.utils.AndroidJavascriptBridge;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import server.ReplacementServer;

/** Taking a test: launcher, instructions, each question type's screen, timer, pause, finish. */
@RunWith(RobolectricTestRunner.class)
public class TakeTestTest {

    /**
     * Replaced in setUp before each test; its store holds what the app posted and its seed holds
     * the questions the app loads.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        TestHost.setRemoteConfigDefaults(ConfigManager.DEFAULT_CONFIG_MAP);
    }

    /** Every question type answered through its own screen; the server scores the posted answers. */
    @Test
    public void takingEveryQuestionTypeEndsInTheServersReport() {
        TestHost.registerAndSignIn("Asha", "secret123");
        // Extras for test 7301 of type "1"; the answers below follow that test's question order.
        TestLauncherActivity launcher = launcher(chapterTestExtras("7301", "1"));
        TestQuestionActivity questions = startThroughInstructions(launcher);
        // 1: single choice, option A (wrong: -1)
        click(question(questions), R.id.rlOptionA);
        next(questions);
        // 2: multiple choice, C then A
        click(question(questions), R.id.rlOptionC);
        click(question(questions), R.id.rlOptionA);
        next(questions);
        // 3: one digit, 4
        digit(question(questions), R.id.rv1stPlace, 4);
        next(questions);
        // 4: matrix A-P, B-Q
        question(questions).getView().findViewWithTag("1#1").performClick();
        question(questions).getView().findViewWithTag("2#2").performClick();
        next(questions);
        // 6: keyboard 4, 5
        key(question(questions), "4");
        key(question(questions), "5");
        next(questions);
        // 7: two digits, tens 4 and ones 2
        digit(question(questions), R.id.rv10Place, 4);
        digit(question(questions), R.id.rv1stPlace, 2);
        // The last question labels the next button END; clicking it asks for confirmation, and the
        // positive button submits the test.
        assertEquals("END", text(questions, R.id.btnNextQuestion));
        questions.findViewById(R.id.btnNextQuestion).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The report screen opens only after the finished question screen's result has been handed
        // back to the launcher.
        AttemptHistoryActivity report = reportAfter(launcher, questions);

        // the answer formats: sorted options, digits without commas, sorted matrix rows, typed value
        Map<Long, String> posted = new HashMap<>();
        // The report intent carries testUserId as an int, widened here to long so it can be
        // compared with optLong.
        long testUserId = report.getIntent().getIntExtra("testUserId", 0);
        // Only this attempt's responses are kept; a later record for the same question id would
        // overwrite an earlier one in the map.
        for (JSONObject response : server.store().records("testResponses")) {
            if (response.optLong("testUserId") == testUserId) {
                posted.put(response.optLong("questionId"), response.optString("answer"));
            }
        }
        assertEquals("1", posted.get(8301L));
        // C then A posts "1,3", not "3,1", which shows the options are posted 1-based and in
        // sorted order.
        assertEquals("1,3", posted.get(8302L));
        assertEquals("4", posted.get(8303L));
        assertEquals("1#1|2#2", posted.get(8304L));
        assertEquals("45", posted.get(8305L));
        assertEquals("42", posted.get(8306L));
        // 5 right (20 marks) and one wrong single choice (-1) of 24 marks
        assertEquals("19", text(report, R.id.tvScore));
        assertEquals("5", text(report, R.id.tvCorrect));
        assertEquals("1", text(report, R.id.tvIncorrect));
        assertEquals("Percentage", text(report, R.id.tvpercentileHeading));
        // 19 of 24 marks is 0.7917, shown to one decimal place as 79.2%.
        assertEquals("79.2%", text(report, R.id.tvPercentage));
    }

    /** A board paper is read question by question; its solution sheet plays the solution's video. */
    @Test
    public void boardPaperIsReadWithItsSolutionsAndVideo() {
        TestQuestionActivity paper = boardPaper("Zoya");
        // Feature "4" is the board-paper feature; the paper shows no timer.
        assertEquals("4", paper.getIntent().getStringExtra("testFeature"));
        assertEquals(View.GONE, paper.findViewById(R.id.tvTimer).getVisibility());

        paper.findViewById(R.id.btnViewSolution).performClick();
        // The video address is read from the solution sheet's loaded HTML, so the wait ends only
        // once that HTML holds an Android.openVideo call.
        TestHost.idleUntil("the solution's video", () -> solutionVideo(paper) != null);
        WebView solution = (WebView) TestListingTest.findView(
                paper.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog").getView(), R.id.wvSolution);
        // the sheet's first page can already hold the thumbnail; its bridge comes with its own video reply
        TestHost.idleUntil("the solution's video bridge", () -> shadowOf(solution).getJavascriptInterface("Android") != null);
        ((AndroidJavascriptBridge) shadowOf(solution).getJavascriptInterface("Android")).openVideo(solutionVideo(paper));
        // Calling openVideo through the bridge starts VideoActivity, and the path it passes ends
        // in an HLS playlist name.
        Intent toVideo = shadowOf(paper).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), toVideo.getComponent().getClassName());
        assertTrue(toVideo.getStringExtra("passedVideoPath").endsWith("index.m3u8"));

        paper.findViewById(R.id.btnNextQuestion).performClick();
        // The button reads END only on the last question, so this wait confirms the paper moved on
        // to its second and last question.
        TestHost.idleUntil("the second question", () -> "END".equals(text(paper, R.id.btnNextQuestion)));
    }

    /** The 2019 mathematics board paper, started from its card by a new user. */
    private static TestQuestionActivity boardPaper(String user) {
        // A new user is registered for each board-paper test.
        TestHost.registerAndSignIn(user, "secret123");
        QuavodorApplication.getInstance().setCourseId(103);
        // Opens the subject feature screen for feature "4" and finds the named paper's card among
        // its cards.
        SubjectFeaturesActivity boardPapers = TestListingTest.subjectFeature(0, "4");
        TestListingTest.cardWithText(boardPapers, "CBSE Board Paper 2019 - Mathematics").findViewById(R.id.tvTakeTest).performClick();
        Intent fromCard = shadowOf(boardPapers).getNextStartedActivity();
        // The card's intent builds the launcher, which then goes through the instruction screen
        // like a chapter test.
        return startThroughInstructions(Robolectric.buildActivity(TestLauncherActivity.class, fromCard).setup().get());
    }

    /** The video address the board paper solution's thumbnail passes to Android.openVideo. */
    private static String solutionVideo(TestQuestionActivity paper) {
        Fragment sheet = paper.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog");
        WebView solution = sheet == null ? null : (WebView) TestListingTest.findView(sheet.getView(), R.id.wvSolution);
        // Gives null while there is no sheet, no solution WebView, or nothing loaded yet, so
        // callers can poll it.
        if (solution == null || shadowOf(solution).getLastLoadDataWithBaseURL() == null) {
            return null;
        }
        // The group captures the quoted argument of the first Android.openVideo call in the HTML,
        // for example the address inside Android.openVideo('...').
        Matcher m = Pattern.compile("Android\\.openVideo\\('([^']*)'\\)").matcher(shadowOf(solution).getLastLoadDataWithBaseURL().data);
        return m.find() ? m.group(1) : null;
    }

    /** A paused test starts again at the question it was left on, with its answers and its time. */
    @Test
    public void pausedTestResumesWhereItWasLeft() {
        TestHost.registerAndSignIn("Dev", "secret123");
        TestLauncherActivity launcher = launcher(chapterTestExtras("7301", "1"));
        TestQuestionActivity questions = startThroughInstructions(launcher);
        // Question 1 is answered with option B and left, so the resumed test should open on
        // question 2 with B still selected.
        click(question(questions), R.id.rlOptionB);
        next(questions);
        // Back press asks whether to leave; the negative button pauses the test, while the
        // positive button finishes it, as the skipped-question test below uses.
        questions.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idleUntil("the pause", questions::isFinishing);
        assertEquals("NAVIGATION_BACK", shadowOf(questions).getResultIntent().getStringExtra("testScreenNavigation"));

        // A new launcher with the same extras resumes the paused attempt.
        TestQuestionActivity resumed = startThroughInstructions(launcher(chapterTestExtras("7301", "1")));
        assertEquals(2, resumed.getIntent().getIntExtra("CurrentQuestion", 0));
        assertEquals("2", ((TextView) question(resumed).getView().findViewById(R.id.tvQuestionNumber)).getText().toString());
        // the clock goes on from the time the server kept, not from the full 30 minutes
        assertTrue(text(resumed, R.id.tvTimer).startsWith("00:2"));
        // the question palette jumps back to question 1
        Fragment second = question(resumed);
        // The fab opens the question palette in a sheet tagged bottomSheetDialog; paletteCell
        // polls that sheet until the cell for question 1 is there.
        resumed.findViewById(R.id.fab).performClick();
        TestHost.idleUntil("the palette", () -> paletteCell(resumed, "1") != null);
        paletteCell(resumed, "1").performClick();
        // A new fragment object, not just a refreshed one, shows that the palette replaced
        // question 2 with question 1.
        TestHost.idleUntil("the first question", () -> question(resumed) != second && question(resumed).getView() != null);
        // The chosen option row is tagged "Selected", so this shows the answer from before the
        // pause was restored.
        assertEquals("Selected", question(resumed).getView().findViewById(R.id.rlOptionB).getTag());
    }

    /** The time on the open question is sent every test_timer_update_threshold seconds. */
    @Test
    public void timeOnTheOpenQuestionIsSyncedEveryThresholdSeconds() {
        // The map is copied so the shared default map keeps its own threshold for other tests.
        Map<String, Object> config = new HashMap<>(ConfigManager.DEFAULT_CONFIG_MAP);
        // A threshold of 2 seconds means the first update should report 2 seconds on question 1
        // and at most 30 × 60 − 2 = 1798 seconds left.
        config.put("test_timer_update_threshold", 2L);
        TestHost.setRemoteConfigDefaults(config);
        TestHost.registerAndSignIn("Ira", "secret123");
        TestQuestionActivity questions = startThroughInstructions(launcher(chapterTestExtras("7301", "1")));
        long testUserId = questions.getIntent().getIntExtra("testUserId", 0);
        // Updates are sent from the running clock, so the test polls the store rather than reading
        // it at once.
        TestHost.idleUntil("a timer update", () -> !updates(testUserId).isEmpty());
        JSONObject update = updates(testUserId).get(0);
        assertEquals(2, update.optInt("questTimeTaken"));
        assertTrue(update.optInt("timeLeft") <= 30 * 60 - 2);
        assertEquals(1, update.optInt("currentQuestion"));
    }

    /** No start before or after the test's dates, after its last attempt, or without a purchase. */
    @Test
    public void startIsRefusedOutsideTheDatesAfterTheLastAttemptAndUntilBought() {
        long userId = TestHost.registerAndSignIn("Om", "secret123");
        // Tests 7304 and 7305 are live tests refused for their dates, and 7310 is refused until
        // the purchase is recorded.
        assertRefused(liveTestExtras("7304"));
        assertRefused(liveTestExtras("7305"));
        assertRefused(chapterTestExtras("7310", "1"));
        // Records a purchase for this user on the server, after which the same 7310 extras reach
        // the question screen.
        server.recordPurchase(userId, 501);
        startThroughInstructions(launcher(chapterTestExtras("7310", "1")));

        QuavodorApplication.getInstance().setCourseId(103);
        // This live test starts from its card in the live test listing rather than from built
        // extras.
        Intent fromCard = TestListingTest.liveTestStart(TestListingTest.liveTests(), "Class 10 Mathematics - Live Test 1");
        TestLauncherActivity launcher = Robolectric.buildActivity(TestLauncherActivity.class, fromCard).setup().get();
        TestQuestionActivity questions = startThroughInstructions(launcher);
        // The first next click moves to the last question; the wait then checks that the button
        // reads END before the test is submitted.
        questions.findViewById(R.id.btnNextQuestion).performClick();
        TestHost.idleUntil("the last question", () -> "END".equals(text(questions, R.id.btnNextQuestion)));
        questions.findViewById(R.id.btnNextQuestion).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil("the finish", questions::isFinishing);
        // a live test's report opens only after its end date
        assertEquals("NAVIGATION_BACK", shadowOf(questions).getResultIntent().getStringExtra("testScreenNavigation"));
        // After the attempt, test 7303 is refused as well.
        assertRefused(liveTestExtras("7303"));
    }

    /**
     * Finds the palette cell whose text is the given question number, or gives null while the
     * sheet or its list is missing, so it can be polled.
     */
    private static View paletteCell(TestQuestionActivity activity, String flow) {
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog");
        View cells = sheet == null ? null : TestListingTest.findView(sheet.getView(), R.id.rvQuestions);
        return cells == null ? null : TestListingTest.viewWithText(cells, flow);
    }

    /**
     * A refused start shows a dialog on the instruction screen instead of finishing it; finishing
     * is how the start goes back to the launcher.
     */
    private void assertRefused(Bundle extras) {
        TestLauncherActivity launcher = launcher(extras);
        TestInstructionActivity instruction = instructions(launcher);
        instruction.findViewById(R.id.btnNextQuestion).performClick();
        TestHost.idleUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(instruction.isFinishing());
        // Dismissing the dialog makes the next assertRefused wait for a new showing dialog,
        // because the latest one would otherwise still count.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Keeps only this attempt's timer updates, in the order the store gives them.
     */
    private List<JSONObject> updates(long testUserId) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject update : server.store().records("testTimerUpdates")) {
            if (update.optLong("testUserId") == testUserId) {
                mine.add(update);
            }
        }
        return mine;
    }

    /** Hands the finished question screen's result to the launcher and opens the report it starts. */
    static AttemptHistoryActivity reportAfter(TestLauncherActivity launcher, TestQuestionActivity questions) {
        // The launcher gets the result only after the question screen has finished and set it.
        TestHost.idleUntil("the finish", questions::isFinishing);
        shadowOf(launcher).receiveResult(questions.getIntent(), Activity.RESULT_OK, shadowOf(questions).getResultIntent());
        Intent toReport = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AttemptHistoryActivity.class.getName(), toReport.getComponent().getClassName());
        AttemptHistoryActivity report = Robolectric.buildActivity(AttemptHistoryActivity.class, toReport).setup().get();
        // The report fills its score after loading, so the wait needs the text to be non-empty,
        // not just the view to exist.
        TestHost.idleUntil("the report", () -> report.findViewById(R.id.tvScore) != null
                && ((TextView) report.findViewById(R.id.tvScore)).getText().length() > 0);
        return report;
    }

    /**
     * Throws if the id is missing from the activity or is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Chapter-test extras with the feature set to "2" and the category to 3.
     */
    static Bundle liveTestExtras(String testId) {
        Bundle b = chapterTestExtras(testId, "1");
        b.putString("testFeature", "2");
        b.putInt("testCategory", 3);
        return b;
    }

    /**
     * Builds the full extras set the launcher is started with; testType is the only value that
     * varies, with testId.
     */
    static Bundle chapterTestExtras(String testId, String testType) {
        Bundle b = new Bundle();
        b.putInt("subjectId", 1);
        b.putLong("textbookID", 1001);
        b.putInt("chapter1d", 2001);
        b.putInt("hasAccess", 1);
        b.putInt("APP_NAVIGATION_MODE_KEY", 1);
        b.putString("passedTestName", "Real Numbers");
        b.putString("testId", testId);
        b.putInt("testStcMapId", 0);
        b.putString("testType", testType);
        b.putString("testFeature", "1");
        b.putInt("testCategory", 1);
        b.putInt("IS_PAUSE", 1);
        b.putString("testScreenNavigation", "TestInstruction");
        b.putInt("TestExpirationId", 0);
        return b;
    }

    static TestLauncherActivity launcher(Bundle extras) {
        Intent intent = new Intent().putExtras(extras);
        // The intent gets an explicit component for TestLauncherActivity.
        intent.setClassName("com.quavodor", TestLauncherActivity.class.getName());
        return Robolectric.buildActivity(TestLauncherActivity.class, intent).setup().get();
    }

    static TestInstructionActivity instructions(TestLauncherActivity launcher) {
        // Needs a launcher whose next started activity has not been taken yet; each call takes
        // that intent from the launcher's shadow.
        Intent toInstruction = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TestInstructionActivity.class.getName(), toInstruction.getComponent().getClassName());
        TestInstructionActivity instruction = Robolectric.buildActivity(TestInstructionActivity.class, toInstruction).setup().get();
        // The instruction screen counts as ready once its container fragment has a view, since its
        // start button is used right after.
        TestHost.idleUntil("instructions", () -> instruction.getSupportFragmentManager().findFragmentById(R.id.container) != null
                && instruction.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
        return instruction;
    }

    static TestQuestionActivity startThroughInstructions(TestLauncherActivity launcher) {
        return start(launcher, instructions(launcher));
    }

    /** Starts the test from its instructions and opens the question screen the launcher starts. */
    static TestQuestionActivity start(TestLauncherActivity launcher, TestInstructionActivity instruction) {
        // Kept before the click because receiveResult needs the intent that started the
        // instruction screen to match the launcher's pending request.
        Intent toInstruction = instruction.getIntent();
        instruction.findViewById(R.id.btnNextQuestion).performClick();
        TestHost.idleUntil("start", instruction::isFinishing);
        shadowOf(launcher).receiveResult(toInstruction, Activity.RESULT_OK, shadowOf(instruction).getResultIntent());
        Intent toQuestions = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TestQuestionActivity.class.getName(), toQuestions.getComponent().getClassName());
        TestQuestionActivity questions = Robolectric.buildActivity(TestQuestionActivity.class, toQuestions).setup().get();
        // Waits until the first question's fragment is in rlQuestionContainer.
        TestHost.idleUntil("questions", () -> question(questions) != null);
        return questions;
    }

    static Fragment question(TestQuestionActivity activity) {
        // The question shown now, or null before the first one is added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.rlQuestionContainer);
    }

    static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    static void next(TestQuestionActivity activity) {
        Fragment before = question(activity);
        activity.findViewById(R.id.btnNextQuestion).performClick();
        // Comparing fragment identity shows that a new question replaced the old one, and the view
        // check makes sure it can be clicked.
        TestHost.idleUntil("the next question", () -> question(activity) != before && question(activity).getView() != null);
    }

    static void key(Fragment fragment, String key) {
        // The keypad keys sit in the fragment's rvQuestions list and are found by their text.
        RecyclerView keys = fragment.getView().findViewById(R.id.rvQuestions);
        TestListingTest.viewWithText(keys, key).performClick();
    }

    static void digit(Fragment fragment, int list, int digit) {
        RecyclerView recycler = fragment.getView().findViewById(list);
        // The adapter position equals the digit, so clicking digit 4 posts "4".
        recycler.scrollToPosition(digit);
        // RecyclerView creates holders only for positions that are laid out, so the list is
        // scrolled, measured and laid out at 2000 by 200 before findViewHolderForAdapterPosition
        // can find the holder.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 2000, 200);
        recycler.findViewHolderForAdapterPosition(digit).itemView.findViewById(R.id.btn).performClick();
    }

    /** A board paper solution with a 3D video tag before its video opens before the videos are in. */
    @Test
    public void boardPaperSolutionWith3dVideoBeforeItsVideoOpens() throws Exception {
        // Changes the seeded solution of question 8312 in place; the finally block restores it so
        // later tests read the original text.
        JSONObject second = server.seed().byId("questions", 8312);
        String solutionText = second.getString("solution");
        second.put("solution", "[[3DVIDEO:12]] " + solutionText + " [[VIDEO:3001]]");
        try {
            TestQuestionActivity paper = boardPaper("Nila");
            // The first question shows its solution inline; waiting for its openVideo call means
            // that question's video reply is in before the slow part starts.
            WebView first = question(paper).getView().findViewById(R.id.wvSolution);
            TestHost.idleUntil("the first question's video", () -> shadowOf(first).getLastLoadDataWithBaseURL() != null
                    && shadowOf(first).getLastLoadDataWithBaseURL().data.contains("Android.openVideo"));
            // a slow network: the second question's solution opens before its video answer comes
            synchronized (server.store()) {
                paper.findViewById(R.id.btnNextQuestion).performClick();
                paper.findViewById(R.id.btnViewSolution).performClick();
                TestHost.idleFor(300);
            }
            TestHost.idleUntil("the solution's video", () -> solutionVideo(paper) != null);
            WebView solution = (WebView) TestListingTest.findView(
                    paper.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog").getView(), R.id.wvSolution);
            // The 3D video tag is shown as an unsupported notice in the solution sheet.
            assertTrue(shadowOf(solution).getLastLoadDataWithBaseURL().data.contains("3D Videos not supported"));
        } finally {
            second.put("solution", solutionText);
        }
    }

    /** A board paper solution with two videos shows both as thumbnails, with no tag left as text. */
    @Test
    public void boardPaperSolutionShowsEachOfItsVideos() throws Exception {
        JSONObject question = server.seed().byId("questions", 8311);
        String solution = question.getString("solution");
        // Appends a second video tag to question 8311's seeded solution, so the solution then
        // holds the tags for 3001 and 3002.
        question.put("solution", solution + " [[VIDEO:3002]]");
        try {
            TestQuestionActivity paper = boardPaper("Tara");
            WebView shown = paper.findViewById(R.id.wvSolution);
            TestHost.idleUntil("the solution's videos", () -> shadowOf(shown).getLastLoadDataWithBaseURL() != null
                    && shadowOf(shown).getLastLoadDataWithBaseURL().data.contains("Android.openVideo"));
            String html = shadowOf(shown).getLastLoadDataWithBaseURL().data;
            // No raw video tag may be left, and both video ids must appear as path segments in the
            // thumbnails.
            assertFalse(html.contains("[[VIDEO:"));
            assertTrue(html.contains("/3001/") && html.contains("/3002/"));
        } finally {
            question.put("solution", solution);
        }
    }

    /** Options chosen and then all unchosen again leave the question skipped, not wrong. */
    @Test
    public void multipleChoiceClearedOptionByOptionCountsAsSkipped() {
        TestHost.registerAndSignIn("Rhea", "secret123");
        TestLauncherActivity launcher = launcher(chapterTestExtras("7301", "1"));
        TestQuestionActivity questions = startThroughInstructions(launcher);
        // Question 1 is skipped by moving straight on.
        next(questions);
        // 2: multiple choice, A, B and C chosen, then B, C and A unchosen
        click(question(questions), R.id.rlOptionA);
        click(question(questions), R.id.rlOptionB);
        click(question(questions), R.id.rlOptionC);
        // After A, B and C are chosen, unchoosing each one leaves no option selected.
        click(question(questions), R.id.rlOptionB);
        click(question(questions), R.id.rlOptionC);
        click(question(questions), R.id.rlOptionA);
        next(questions);
        // Back press with the positive button finishes the test here rather than pausing it.
        questions.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AttemptHistoryActivity report = reportAfter(launcher, questions);

        // Neither the skipped first question nor the cleared second one counts as incorrect.
        assertEquals("0", text(report, R.id.tvIncorrect));
    }
}
