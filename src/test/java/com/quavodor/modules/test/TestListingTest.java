/*
 * Drives the app's test-listing screens under Robolectric against a local replacement server and
 * checks what they list and what Take Test starts. Each test opens a screen through its real
 * intent or through the dashboard's test sheet. It then waits with TestHost.idleUntil for the
 * server's data to render, and reads the screen through the recursive view walkers further down.
 * Those walkers skip views that are not shown, so the assertions see only what a user would see.
 * Two tests edit a seeded test record on the server and restore the saved value in finally, so a
 * failing wait still leaves the seed as it was.
 */
package com.quavodor.modules.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.SubjectFeaturesActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.fragments.DashboardTestListingBottomSheet;
import com.quavodor.testsupport.TestHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

/** The test listings: the dashboard's test sheet, a chapter's tests, a subject's tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TestListingTest {

    /**
     * Kept so tests can reach the seeded records through server.seed() and change them for one
     * case.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        TestHost.setRemoteConfigDefaults(ConfigManager.DEFAULT_CONFIG_MAP);
        TestHost.registerAndSignIn("Asha", "secret123");
        // Course 103 is the default for every listing here; the tests that need course 315's
        // papers set it again before opening a screen.
        QuavodorApplication.getInstance().setCourseId(103);
    }

    @Test
    public void dashboardLiveTestsByTabWithSyllabusFilterAndStart() {
        DashboardActivity dashboard = liveTests();
        ViewPager pager = dashboard.findViewById(R.id.view_pager_dashboard_test);
        // Tab 0 of the pager must list the Olympiad test and must not yet list Live Test 2, which
        // only the tab at index 1 shows.
        assertTrue(texts(tab(pager)).contains("Olympiad Mathematics - Live Test"));
        assertFalse(texts(tab(pager)).contains("Class 10 Mathematics - Live Test 2"));
        pager.setCurrentItem(1);
        // Each tab switch gets its own wait, because a tab's list fills some time after the pager
        // moves to it.
        TestHost.idleUntil("the upcoming tab", () -> texts(tab(pager)).contains("Class 10 Mathematics - Live Test 2"));
        pager.setCurrentItem(2);
        TestHost.idleUntil("the missed tab", () -> texts(tab(pager)).contains("Class 10 Mathematics - Live Test 0"));
        pager.setCurrentItem(0);
        // The fixed idle after returning to tab 0 lets pending work finish before the filter
        // button is looked up in that tab's view.
        TestHost.idleFor(200);

        // the exam-name filter keeps the board's live test only
        tab(pager).findViewById(R.id.fabTestFilter).performClick();
        // The wait checks both the fragment and the "CBSE Board" row, because the fragment can
        // exist before its view or its options are built.
        TestHost.idleUntil("the filter sheet", () -> filterSheet(dashboard) != null
                && viewWithText(filterSheet(dashboard).getView(), "CBSE Board") != null);
        viewWithText(filterSheet(dashboard).getView(), "CBSE Board").performClick();
        filterSheet(dashboard).getView().findViewById(R.id.tvApplyFilter).performClick();
        // The wait ends only once the Olympiad test has left the list; the board's Live Test 1
        // must still be there afterwards.
        TestHost.idleUntil("the filtered list", () -> !texts(tab(pager)).contains("Olympiad Mathematics - Live Test"));
        assertTrue(texts(tab(pager)).contains("Class 10 Mathematics - Live Test 1"));

        // On a live test card, btn_view_report opens the syllabus bottom sheet, found below by its
        // fragment tag.
        cardWithText(tab(pager), "Class 10 Mathematics - Live Test 1").findViewById(R.id.btn_view_report).performClick();
        TestHost.idleUntil("the syllabus", () -> dashboard.getSupportFragmentManager().findFragmentByTag("SyllabusPopUpBottomSheet") != null);
        Fragment syllabus = dashboard.getSupportFragmentManager().findFragmentByTag("SyllabusPopUpBottomSheet");
        // The syllabus fragment is captured once, and its own view is polled until the chapter
        // name appears.
        TestHost.idleUntil("the syllabus chapters", () -> texts(syllabus.getView()).contains("Real Numbers"));

        Intent start = liveTestStart(dashboard, "Class 10 Mathematics - Live Test 1");
        assertEquals("7303", start.getStringExtra("testId"));
        // A default of -1 makes a missing testCategory extra fail the assertion instead of passing
        // as 0.
        assertEquals(3, start.getIntExtra("testCategory", -1));
        assertEquals("TestInstruction", start.getStringExtra("testScreenNavigation"));
    }

    /** The dashboard's live tests, as the test sheet's first item opens them. */
    static DashboardActivity liveTests() {
        // Opens the dashboard's test sheet, taps its live-test item and waits until Live Test 1 is
        // on screen; returns the dashboard for further taps.
        DashboardActivity dashboard = dashboardSheetItem(R.id.tvLiveTest);
        TestHost.idleUntil("the live tests", () -> texts(dashboard).contains("Class 10 Mathematics - Live Test 1"));
        return dashboard;
    }

    /** What a tap on the live test card's Take Test starts. */
    static Intent liveTestStart(DashboardActivity dashboard, String title) {
        ViewPager pager = dashboard.findViewById(R.id.view_pager_dashboard_test);
        // The card is looked up in the pager's current tab only, so the wanted test must be on the
        // tab the pager shows.
        cardWithText(tab(pager), title).findViewById(R.id.tvTakeTest).performClick();
        // getNextStartedActivity hands over the intent the tap queued and removes it from the
        // shadow's queue; with no start queued it returns null and the next line throws.
        Intent start = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(TestLauncherActivity.class.getName(), start.getComponent().getClassName());
        return start;
    }

    @Test
    public void dashboardSamplePapersAndPastYearPapersOnlyForEntranceCourses() {
        DashboardActivity dashboard = dashboardSheetItem(R.id.tvSamplePapers);
        TestHost.idleUntil("the sample papers", () -> texts(dashboard).contains("Mathematics Sample Paper 1"));

        // A second dashboard is built for the same course 103, whose test sheet hides the
        // past-year-papers item.
        DashboardActivity classTen = dashboardSheet();
        assertFalse(sheet(classTen).getView().findViewById(R.id.tvPastYearPapers).isShown());

        // After the switch to course 315, the same item is visible and lists the JEE paper.
        QuavodorApplication.getInstance().setCourseId(315);
        DashboardActivity engineering = dashboardSheetItem(R.id.tvPastYearPapers);
        TestHost.idleUntil("the past year papers", () -> texts(engineering).contains("JEE Main 2019 - Physics"));
    }

    @Test
    public void chapterTestsListDailyPracticeAndChapterTestsAndThePracticeQuestionCard() {
        Bundle extras = new Bundle();
        ArrayList<String> features = new ArrayList<>();
        features.add("TESTS");
        // The feature list holds only "TESTS", so the chapter screen opens on its tests.
        extras.putStringArrayList("ChapterFeaturekey", features);
        extras.putInt("subjectId", 1);
        extras.putLong("textbookID", 1001);
        // The key is spelled "chapter1d" and must stay exactly so to match what the activity
        // reads.
        extras.putInt("chapter1d", 2001);
        extras.putInt("hasAccess", 1);
        extras.putString("CHAPTER_NAME", "Real Numbers");
        extras.putInt("courseId", 103);
        ChapterDetailActivity chapter = Robolectric.buildActivity(ChapterDetailActivity.class,
                new Intent().putExtras(extras)).setup().get();
        // The wait needs both an item and a section header, since the two can render at different
        // times.
        TestHost.idleUntil("the chapter tests", () -> texts(chapter).contains("Real Numbers - All Question Types")
                && texts(chapter).contains("Daily Practice Tests"));
        List<String> texts = texts(chapter);
        // texts() returns strings in depth-first drawing order, so a smaller index means the
        // header sits above the item in the list.
        assertTrue(texts.indexOf("Daily Practice Tests") < texts.indexOf("Real Numbers - Daily Practice"));
        assertTrue(texts.indexOf("Chapter tests") < texts.indexOf("Real Numbers - Written Test"));
        // The practice-question card is detected by its tvBtnTestStatus view among shown views
        // only.
        TestHost.idleUntil("the practice question card", () -> findView(chapter.getWindow().getDecorView(), R.id.tvBtnTestStatus) != null);
    }

    @Test
    public void subjectLiveTestSeriesSamplePapersAndBoardPapers() {
        // Each call pairs a testCategory with a testFeature code: (2, "2") lists live tests, (6,
        // "5") sample papers and (0, "4") board papers, as the asserted titles show.
        assertTrue(texts(subjectFeature(2, "2")).contains("Class 10 Mathematics - Live Test 1"));
        assertTrue(texts(subjectFeature(6, "5")).contains("Mathematics Sample Paper 1"));
        assertTrue(texts(subjectFeature(0, "4")).contains("CBSE Board Paper 2019 - Mathematics"));
    }

    /**
     * Builds SubjectFeaturesActivity for course 103, subject 1 and the given category and feature,
     * then waits until its list is shown with an adapter set.
     */
    static SubjectFeaturesActivity subjectFeature(int testCategory, String feature) {
        Bundle extras = new Bundle();
        extras.putInt("courseId", 103);
        extras.putInt("subjectId", 1);
        extras.putString("testFeature", feature);
        extras.putInt("testCategory", testCategory);
        SubjectFeaturesActivity screen = Robolectric.buildActivity(SubjectFeaturesActivity.class,
                new Intent().putExtras(extras)).setup().get();
        TestHost.idleUntil("the subject's tests", () -> findView(screen.getWindow().getDecorView(), R.id.rcvTestList) != null
                && ((RecyclerView) findView(screen.getWindow().getDecorView(), R.id.rcvTestList)).getAdapter() != null);
        // An adapter can be set before its rows are bound, so a fixed 300 ms idle follows the
        // wait.
        TestHost.idleFor(300);
        return screen;
    }

    private static Fragment filterSheet(DashboardActivity dashboard) {
        // Returns null until the filter sheet has been shown under this tag.
        return dashboard.getSupportFragmentManager().findFragmentByTag("testFilterBottomSheet");
    }

    static DashboardActivity dashboardSheet() {
        // The extra selects the dashboard's TEST tab, which shows the test-listing bottom sheet.
        Intent open = new Intent().putExtra(DashboardActivity.TABS.SELECTED_TAB, DashboardActivity.TABS.TEST);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
        // Both checks are needed: the sheet is added before its view exists, and item lookups go
        // through getView().
        TestHost.idleUntil("the test sheet", () -> sheet(dashboard) != null && sheet(dashboard).getView() != null);
        return dashboard;
    }

    static DashboardActivity dashboardSheetItem(int item) {
        DashboardActivity dashboard = dashboardSheet();
        // Returns right after the tap without waiting; each caller waits for the text its item
        // should bring up.
        sheet(dashboard).getView().findViewById(item).performClick();
        return dashboard;
    }

    private static DashboardTestListingBottomSheet sheet(FragmentActivity activity) {
        // The tag must match the one the dashboard shows the sheet with, or this returns null and
        // callers fail on getView().
        return (DashboardTestListingBottomSheet) activity.getSupportFragmentManager()
                .findFragmentByTag("dashboardTestListingBottomSheetDialog");
    }

    static List<String> texts(android.app.Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Walks the tree depth-first, parent before children. A view that is not shown, or sits under
     * a hidden parent, adds nothing, because isShown() covers its ancestors. Every TextView
     * counts, buttons and edit fields included, and texts are trimmed so " Real Numbers " matches
     * "Real Numbers".
     */
    private static void collect(View view, List<String> texts) {
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Unlike View.findViewById, this skips hidden views and returns the first shown match in
     * depth-first order, or null.
     */
    static View findView(View view, int id) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the tab the pager shows. */
    private static View tab(ViewPager pager) {
        // Asks the pager's adapter for the item at the current index and returns that fragment's
        // view. The result is null while the fragment has no view yet, and the cast assumes the
        // adapter's items are fragments.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** The list card (a RecyclerView child) that shows the text. */
    static View cardWithText(android.app.Activity activity, String text) {
        return cardWithText(activity.getWindow().getDecorView(), text);
    }

    /**
     * The text must sit inside a RecyclerView row. The loop climbs parents until the direct parent
     * is the RecyclerView, so the returned view is the whole row. The assertion uses the text as
     * its message, so a missing card names itself in the failure.
     */
    static View cardWithText(View root, String text) {
        View found = viewWithText(root, text);
        assertNotNull(text, found);
        while (!(found.getParent() instanceof RecyclerView)) {
            found = (View) found.getParent();
        }
        return found;
    }

    /**
     * Matches the whole trimmed text exactly, case included, and returns the first shown match in
     * depth-first order.
     */
    static View viewWithText(View view, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A live test whose syllabus lists no chapters shows the syllabus popup. */
    @Test
    public void liveTestWithNoSyllabusChaptersShowsTheSyllabusPopup() throws Exception {
        JSONObject test = server.seed().byId("tests", 7303);
        // The original array is saved so finally can put it back even when the wait for the popup
        // times out.
        JSONArray chapterIds = test.getJSONArray("chapterIds");
        test.put("chapterIds", new JSONArray());
        try {
            DashboardActivity dashboard = liveTests();
            ViewPager pager = dashboard.findViewById(R.id.view_pager_dashboard_test);
            cardWithText(tab(pager), "Class 10 Mathematics - Live Test 1").findViewById(R.id.btn_view_report).performClick();
            // With an empty chapter list, the tap must raise an AlertDialog reading "All subjects
            // covered" rather than the syllabus bottom sheet.
            TestHost.idleUntil("the syllabus popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "All subjects covered".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        } finally {
            test.put("chapterIds", chapterIds);
        }
    }

    /** A past year paper without an attempt limit, not attempted yet, starts from its card. */
    @Test
    public void pastYearPaperWithoutAnAttemptLimitStarts() throws Exception {
        // Course 315 is needed because only there is the past-year-papers item shown on the test
        // sheet.
        QuavodorApplication.getInstance().setCourseId(315);
        paperWithoutAnAttemptLimitStarts(7308, R.id.tvPastYearPapers, "JEE Main 2019 - Physics");
    }

    /** A sample paper without an attempt limit, not attempted yet, starts from its card. */
    @Test
    public void samplePaperWithoutAnAttemptLimitStarts() throws Exception {
        paperWithoutAnAttemptLimitStarts(7306, R.id.tvSamplePapers, "Mathematics Sample Paper 1");
    }

    /** Takes the paper's attempt limit off, lists it from the test sheet's item and taps Take Test on its card. */
    private void paperWithoutAnAttemptLimitStarts(int testId, int sheetItem, String title) throws Exception {
        JSONObject paper = server.seed().byId("tests", testId);
        // The original limit is read before it is overwritten, so finally can restore it.
        int maxAttempt = paper.getInt("maxAttempt");
        paper.put("maxAttempt", 0);
        try {
            DashboardActivity dashboard = dashboardSheetItem(sheetItem);
            TestHost.idleUntil("the papers", () -> texts(dashboard).contains(title));
            // The card is searched in the whole activity here, not in a pager tab as for live
            // tests.
            cardWithText(dashboard, title).findViewById(R.id.tvTakeTest).performClick();
            Intent start = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(TestLauncherActivity.class.getName(), start.getComponent().getClassName());
            // The extra is the id as a string, e.g. 7306 becomes "7306".
            assertEquals(String.valueOf(testId), start.getStringExtra("testId"));
        } finally {
            paper.put("maxAttempt", maxAttempt);
        }
    }
}
