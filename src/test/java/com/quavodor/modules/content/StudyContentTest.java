/*
 * Robolectric tests that drive the study screens against a replacement server, from the subject
 * screen through chapter tabs, notes, e-books, textbook solutions, board paper questions, video
 * feedback and the paid-content gate. Each test signs a fresh user in during setUp. syncCourses
 * then fetches courses and textbooks once per test, and openSubject and openChapter build on it by
 * starting real activities and capturing the intents they start. The static view helpers find,
 * text and clickable walk the live view tree, and every wait goes through TestHost.idleUntil so
 * background answers can arrive first. completeLastDownload stands in for the system download
 * service, so screens that queue a download can finish.
 */
package com.quavodor.modules.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.webengage.DeepLinkActivity;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.ChapterQuestionDetailScreenActivity;
import com.quavodor.modules.content.controller.activities.NcrtChapterListActivity;
import com.quavodor.modules.content.controller.activities.NcrtSolutionActivity;
import com.quavodor.modules.content.controller.activities.PDFViewerActivity;
import com.quavodor.modules.content.controller.activities.QuestionListActivity;
import com.quavodor.modules.content.controller.activities.SingleVideoPlayerActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.controller.activities.VideoPlayerActivity;
import com.quavodor.modules.content.controller.adapter.BoardPaperQuestionListAdapter;
import com.quavodor.modules.content.controller.fragments.BoardPaperQuesFragment;
import com.quavodor.modules.content.controller.fragments.EBookFragment;
import com.quavodor.modules.content.controller.fragments.FeedbackBottomSheetFragment;
import com.quavodor.modules.content.controller.fragments.FragmentChapterRevisionNotes;
import com.quavodor.modules.content.controller.fragments.FragmentPaidContentWithChat;
import com.quavodor.modules.content.controller.fragments.VideosFragment;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.dashboard.controller.adapters.RecentStudiedAdapter;
import com.quavodor.modules.test.main_test.model.data.QuestionData;
import com.quavodor.testsupport.TestHost;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import server.ReplacementServer;

/**
 * The study-content jobs from the subject card on: subject screen, chapter sheet and tabs, notes,
 * e-books, textbook solutions, board paper questions, and the paid-content gate.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyContentTest {

    /**
     * Set in setUp and used by tests that record purchases or read the stored feedback records.
     */
    private ReplacementServer server;
    /**
     * Id of the user signed in for this test; purchases are recorded against it and feedback
     * records are filtered by it.
     */
    private long userId;
    /**
     * Guard for syncCourses: once it is true, later calls in the same test return at once, so a
     * test that opens the subject screen twice syncs only once.
     */
    private boolean synced;

    @Before
    public void setUp() {
        // FileProvider keeps the storage roots it first read for the whole process; each test
        // has storage of its own, as a fresh install would (cleared before the providers start).
        try {
            // The static field is looked up by name and cleared through reflection; if it cannot
            // be reached, the test fails at once.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The setup order matters: the app is pointed at the server and storage is reported
        // mounted before the user registers and signs in.
        TestHost.pauseFrames();
        server = TestHost.pointAppAtServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        userId = TestHost.registerAndSignIn("Meera Iyer", "secret123");
    }

    /** The course and textbook sync PostAuthActivity runs after sign-in (board 1, grade 10). */
    private void syncCourses() {
        // A second call returns here, so the two requests below, and the two answers they wait
        // for, happen at most once per test.
        if (synced) {
            return;
        }
        synced = true;
        // Collects the tag of each successful answer; the waits below count entries, so the
        // courses answer must arrive before the textbook request is sent.
        List<String> answers = new ArrayList<>();
        OnAPIResponseListener listener = new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                answers.add(tag);
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                // Any server error or parse failure fails the test instead of leaving the wait to
                // time out.
                throw new AssertionError(message);
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                throw new AssertionError(e);
            }
        };
        // First request: the courses for board 1 and grade 10, tagged GET_COURSES.
        new ContentManager(new ContentParser(), listener).getCoursesForBoardGrade("GET_COURSES", 1, 10);
        TestHost.idleUntil("the courses", () -> answers.size() == 1);
        // Second request: subjects and textbooks for every course id the manager reports as
        // supported, joined with commas; this relies on the courses stored by the first answer.
        new ContentManager(new ContentParser(), listener).getSubjectsAndTextbooksFromCourse(
                "GET_SUBJECT_AND_TEXTBOOK_FROM_COURSE", new ContentManager().getSupportedCourseIdsCommaSeparated());
        TestHost.idleUntil("the textbooks", () -> answers.size() == 2);
    }

    /** The subject screen as a dashboard subject card opens it (DashboardAdapter). */
    private SubjectDetailActivity openSubject(int subjectId) {
        syncCourses();
        // The course id comes from the application's current selection, and the subject is read
        // from local storage for that course, so syncCourses must run first.
        String courseId = String.valueOf(QuavodorApplication.getInstance().getCourseId());
        Subject subject = new ContentManager().getSubjectByCourseAndSubjectId(courseId, String.valueOf(subjectId));
        Bundle extras = new Bundle();
        // The intent carries the stored subject object as well as its ids; the deep-link tests
        // check that the screen also copes without the object.
        extras.putSerializable("passedSubject", subject);
        extras.putString("courseId", courseId);
        extras.putString("subjectId", String.valueOf(subjectId));
        Intent intent = new Intent(QuavodorApplication.getInstance(), SubjectDetailActivity.class).putExtras(extras);
        return Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
    }

    /** Subject screen, then the textbook card, then a chapter of its sheet: the chapter screen. */
    private ChapterDetailActivity openChapter(int subjectId, String chapterName) {
        SubjectDetailActivity subject = openSubject(subjectId);
        // The textbook card is found as the first view with the container id that has a click
        // listener; the wait polls until the card is bound.
        TestHost.idleUntil("the textbook card", () -> find(subject, v -> v.getId() == R.id.container && v.hasOnClickListeners()) != null);
        find(subject, v -> v.getId() == R.id.container && v.hasOnClickListeners()).performClick();
        // The chapter list opens as a dialog fragment tagged bottomSheetDialog, and its views live
        // in the dialog's own window, not the activity's, so the later searches start from the
        // dialog's decor view.
        TestHost.idleUntil("the chapter sheet", () -> subject.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog") != null);
        DialogFragment sheet = (DialogFragment) subject.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog");
        TestHost.idleUntil("the chapters", () -> find(sheet.getDialog().getWindow().getDecorView(), v -> text(v, chapterName)) != null);
        // The chapter name is a text view; the click goes to its nearest ancestor that has a
        // listener.
        clickable(find(sheet.getDialog().getWindow().getDecorView(), v -> text(v, chapterName))).performClick();
        // The captured intent is checked to be the chapter screen and then used to build that
        // screen, so the extras the sheet put in reach the new activity unchanged.
        Intent next = shadowOf(subject).getNextStartedActivity();
        assertEquals(ChapterDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChapterDetailActivity.class, next).setup().get();
    }

    /** Selects a chapter tab and returns its page. */
    private static <T extends Fragment> T tab(ChapterDetailActivity chapter, String title, Class<T> page) {
        // The tab is chosen by its index in the visible titles, so the title must be one of them.
        TabLayout tabs = chapter.findViewById(R.id.tab_layout_chap_features);
        tabs.getTabAt(tabTitles(chapter).indexOf(title)).select();
        // A short idle lets the pager attach the selected page before the fragments are searched.
        TestHost.idleFor(100);
        // Returns the first attached fragment of the requested class, which may be a different
        // page than the title suggests; the paid-content test relies on this to get the locked
        // page under NOTES.
        for (Fragment fragment : chapter.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return page.cast(fragment);
            }
        }
        throw new AssertionError("no " + page.getSimpleName() + " under " + title);
    }

    /** The question list page of a tab title. */
    private static View page(QuestionListActivity questions, String title) {
        // Pages are matched by the title stored in their arguments under clikedTabTitle; a page
        // whose view is not created yet is skipped, so callers can poll until it returns non-null.
        for (Fragment fragment : questions.getSupportFragmentManager().getFragments()) {
            if (title.equals(fragment.getArguments().getString("clikedTabTitle")) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Scrolls the subject screen's cards until a view matches (the popular videos come last, by answer). */
    private static View scrollTo(SubjectDetailActivity subject, Predicate<View> test) {
        // Each poll scrolls one card further, so cards that are not bound yet get bound and become
        // searchable.
        RecyclerView cards = subject.findViewById(R.id.rvSubjectDetail);
        int[] position = {0};
        TestHost.idleUntil("a card", () -> {
            cards.scrollToPosition(position[0]);
            // The position is clamped to the last card. For example, with 5 cards the polls scroll
            // to 0, 1, 2, 3, 4, 4 and so on, until the match appears or the wait gives up.
            position[0] = Math.min(position[0] + 1, cards.getAdapter().getItemCount() - 1);
            return find(subject, test) != null;
        });
        return find(subject, test);
    }

    /**
     * Walks up from a text view to the first ancestor with a click listener, because rows often
     * put the listener on a container rather than on the label.
     */
    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static List<String> tabTitles(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout_chap_features);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /**
     * Matches only text views that are shown and whose whole text equals the given string, so
     * hidden copies and partial matches never count.
     */
    private static boolean text(View v, String text) {
        return v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText());
    }

    private static View find(Activity activity, Predicate<View> test) {
        return find(activity.getWindow().getDecorView(), test);
    }

    /**
     * Depth-first pre-order search that tests the view itself before its children and returns the
     * first match, or null when nothing in the subtree matches.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Does what the system download service does for the app's last request: fetch, then announce. */
    private static void completeLastDownload(Context context) throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Waits for the screen to enqueue a request, then takes the newest one; the request count
        // minus one serves as its id for both the lookup and the broadcast.
        TestHost.idleUntil("a download request", () -> downloads.getRequestCount() > 0);
        long id = downloads.getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        // The file is written at the destination the app asked for, with parent folders created
        // first, and the bytes are fetched from the request's own URI, which points at the
        // replacement server.
        File target = new File(request.getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream();
             FileOutputStream out = new FileOutputStream(target)) {
            in.transferTo(out);
        }
        // The completion broadcast carries the same id, so the app's receiver can match it to the
        // download it queued.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void subjectCardShowsSubjectScreenWithPopularVideosAndTestCards() {
        // The subject heading appearing is the sign that the screen has bound its cards; the
        // textbook title is then checked on the same screen.
        SubjectDetailActivity subject = openSubject(1);
        TestHost.idleUntil("the subject screen", () -> find(subject, v -> text(v, "Mathematics")) != null);
        assertNotNull(find(subject, v -> text(v, "Mathematics Class 10")));

        // The popular video card is reached by scrolling, since it comes last among the cards.
        clickable(scrollTo(subject, v -> text(v, "Euclid's Division Lemma"))).performClick();
        Intent video = shadowOf(subject).getNextStartedActivity();
        assertEquals("3001", video.getStringExtra("VIDEO_ID"));

        // The card label comes from the string resource, with line breaks turned into spaces to
        // match how the card shows it.
        clickable(scrollTo(subject, v -> text(v, subject.getString(R.string.board_paper_solution).replaceAll("\n", " ")))).performClick();
        Intent features = shadowOf(subject).getNextStartedActivity();
        // The card opens the subject features screen with testCategory 0, and building that screen
        // must place a fragment in its container.
        assertEquals(0, features.getIntExtra("testCategory", -1));
        Activity screen = Robolectric.buildActivity(
                com.quavodor.modules.content.controller.activities.SubjectFeaturesActivity.class, features).setup().get();
        assertNotNull(((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.rlContainer));
    }

    @Test
    public void textbookSheetOpensChapterScreenWithTabsInFixedOrder() {
        ChapterDetailActivity chapter = openChapter(1, "Real Numbers");
        // The chapter screen shows these six titles in this order, starts on the first one, and
        // receives chapter id 2001 under the extra key chapter1d and access flag 1.
        assertEquals(Arrays.asList("LIVE CLASS", "VIDEOS", "TESTS", "NOTES", "Board Paper Questions", "E-BOOKS"),
                tabTitles(chapter));
        assertEquals(0, ((TabLayout) chapter.findViewById(R.id.tab_layout_chap_features)).getSelectedTabPosition());
        assertEquals(2001, chapter.getIntent().getIntExtra("chapter1d", 0));
        assertEquals(1, chapter.getIntent().getIntExtra("hasAccess", -1));
    }

    @Test
    public void quickLinkPicksItsTabAndOneNamingAnAbsentTabLeavesTheFirst() {
        ChapterDetailActivity chapter = openChapter(1, "Real Numbers");
        // Opening the NOTES page records the visit; the recent list checked below depends on it.
        tab(chapter, "NOTES", FragmentChapterRevisionNotes.class);

        // The visit is a recent item on the subject screen; its tap opens the chapter on NOTES.
        SubjectDetailActivity subject = openSubject(1);
        // The recent list is matched by its adapter type and must hold exactly one row, the visit
        // just made.
        RecyclerView recent = (RecyclerView) scrollTo(subject, v -> v instanceof RecyclerView
                && ((RecyclerView) v).getAdapter() instanceof RecentStudiedAdapter && ((RecyclerView) v).getChildCount() == 1);
        recent.getChildAt(0).findViewById(R.id.container).performClick();
        Intent quickLink = shadowOf(subject).getNextStartedActivity();
        // The recent row's intent carries contentType 3, and a chapter screen built from it starts
        // on NOTES rather than the first tab.
        assertEquals(3, quickLink.getIntExtra("contentType", 0));
        ChapterDetailActivity fromLink = Robolectric.buildActivity(ChapterDetailActivity.class, quickLink).setup().get();
        assertEquals(tabTitles(fromLink).indexOf("NOTES"),
                ((TabLayout) fromLink.findViewById(R.id.tab_layout_chap_features)).getSelectedTabPosition());

        // The same link, copied with contentType 7 and with E-BOOKS removed from its feature list,
        // gives a screen that falls back to the first tab.
        Intent eBookLink = new Intent(quickLink).putExtra("contentType", 7);
        ArrayList<String> features = new ArrayList<>(quickLink.getStringArrayListExtra("ChapterFeaturekey"));
        features.remove("E-BOOKS");
        eBookLink.putStringArrayListExtra("ChapterFeaturekey", features);
        ChapterDetailActivity noEBooks = Robolectric.buildActivity(ChapterDetailActivity.class, eBookLink).setup().get();
        assertEquals(0, ((TabLayout) noEBooks.findViewById(R.id.tab_layout_chap_features)).getSelectedTabPosition());
    }

    @Test
    public void revisionNotesShowHtmlInPageAndAPdfNoteAsDownloadedDocument() throws Exception {
        // The purchase is recorded before the chapters open, so the notes pages load instead of
        // the paid gate.
        server.recordPurchase(userId, 501);
        FragmentChapterRevisionNotes html = tab(openChapter(1, "Real Numbers"), "NOTES", FragmentChapterRevisionNotes.class);
        WebView page = html.getView().findViewById(R.id.s_revnote_revisionnote_webview);
        // The maths notes are HTML loaded straight into the web view, and the PDF layout stays
        // hidden.
        TestHost.idleUntil("the notes", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Euclid's division lemma"));
        assertEquals(View.GONE, html.getView().findViewById(R.id.rl_dialog_pdf).getVisibility());

        ChapterDetailActivity science = openChapter(2, "Life Processes");
        FragmentChapterRevisionNotes pdf = tab(science, "NOTES", FragmentChapterRevisionNotes.class);
        // The science notes are a PDF, so the page waits for the simulated download; the title
        // ending in 1 / 4 shows the first of four pages is open, with the PDF layout shown and the
        // root layout hidden.
        completeLastDownload(science);
        TestHost.idleUntil("the PDF pages", () -> String.valueOf(science.getTitle()).endsWith("1 / 4"));
        assertEquals(View.VISIBLE, pdf.getView().findViewById(R.id.rl_dialog_pdf).getVisibility());
        assertEquals(View.GONE, pdf.getView().findViewById(R.id.root_layout).getVisibility());
    }

    @Test
    public void eBookOpensInThePdfViewer() throws Exception {
        EBookFragment eBooks = tab(openChapter(1, "Real Numbers"), "E-BOOKS", EBookFragment.class);
        RecyclerView list = eBooks.getView().findViewById(R.id.recyclerView);
        TestHost.idleUntil("the e-books", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(eBooks.getActivity()).getNextStartedActivity();
        // The e-book row starts the PDF viewer with EBOOK_ID 5001.
        assertEquals("5001", open.getStringExtra("EBOOK_ID"));

        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class, open).setup().get();
        completeLastDownload(viewer);
        TestHost.idleUntil("the e-book", () -> viewer.findViewById(R.id.zoom_in).getVisibility() == View.VISIBLE);
        // The downloaded file is stored under the .temp external folder and named from the chapter
        // id 2001 and the e-book id 5001.
        assertTrue(new File(viewer.getExternalFilesDir(".temp"), "2001_5001.pdf").isFile());
    }

    @Test
    public void textbookSolutionsPageThroughQuestionsAndJumpToOnePicked() {
        SubjectDetailActivity subject = openSubject(1);
        // The textbook is picked by its name view, which keeps this click apart from other cards
        // with the same title.
        clickable(scrollTo(subject, v -> v.getId() == R.id.tvTextBookName && text(v, "Mathematics Class 10"))).performClick();
        Intent chapters = shadowOf(subject).getNextStartedActivity();
        NcrtChapterListActivity list = Robolectric.buildActivity(NcrtChapterListActivity.class, chapters).setup().get();
        TestHost.idleUntil("the chapter list", () -> find(list, v -> text(v, "Real Numbers")) != null);
        clickable(find(list, v -> text(v, "Real Numbers"))).performClick();

        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("subjectId", 0));
        NcrtSolutionActivity solutions = Robolectric.buildActivity(NcrtSolutionActivity.class, open).setup().get();
        ViewPager2 pages = solutions.findViewById(R.id.view_pager);
        // The first chapter opens with five solution pages in the pager.
        TestHost.idleUntil("the first solutions", () -> pages.getAdapter().getItemCount() == 5);

        // The button starts the question list for a result, and the same request intent is later
        // used to hand the result back.
        solutions.findViewById(R.id.fab).performClick();
        Intent pick = shadowOf(solutions).getNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("subjectId", 0));
        QuestionListActivity questions = Robolectric.buildActivity(QuestionListActivity.class, pick).setup().get();
        TabLayout pageTabs = questions.findViewById(R.id.tabs);
        TestHost.idleUntil("the page tabs", () -> pageTabs.getTabCount() == 4);
        pageTabs.getTabAt(2).select();
        // The third of four page tabs is titled Page: 11; its page is waited for before its Q.2
        // row is tapped.
        assertEquals("Page: 11", pageTabs.getTabAt(2).getText());
        TestHost.idleUntil("page 11", () -> page(questions, "Page: 11") != null);
        find(page(questions, "Page: 11"), v -> text(v, "Q.2") && v.hasOnClickListeners()).performClick();
        // Picking a question finishes the list and returns question id 9006 in the result.
        assertTrue(questions.isFinishing());
        assertEquals("9006", shadowOf(questions).getResultIntent().getStringExtra("questionId"));

        // Returning the result to the solutions screen narrows the pager to two pages.
        shadowOf(solutions).receiveResult(pick, Activity.RESULT_OK, shadowOf(questions).getResultIntent());
        TestHost.idleUntil("the picked solutions", () -> pages.getAdapter().getItemCount() == 2);
    }

    @Test
    public void boardPaperQuestionsOpenTheirSolutionAndFilterToCbse() {
        BoardPaperQuesFragment boardPapers = tab(openChapter(1, "Real Numbers"), "Board Paper Questions", BoardPaperQuesFragment.class);
        View list = boardPapers.getView();
        RecyclerView questions = (RecyclerView) find(list, v -> v instanceof RecyclerView);
        TestHost.idleUntil("the questions of every board", () -> find(list, v -> text(v, "CBSE Board 2018")) != null);
        // The item count with every board is kept so that the CBSE filter can be shown to shrink
        // the list.
        int everyBoard = questions.getAdapter().getItemCount();
        clickable(find(list, v -> text(v, "CBSE Board 2018"))).performClick();
        Intent open = shadowOf(boardPapers.getActivity()).getNextStartedActivity();
        // Tapping the row passes a one-item question list to the detail screen, which then loads
        // the solution HTML into its web view.
        assertEquals(1, ((ArrayList<?>) open.getSerializableExtra("QuestionList")).size());

        ChapterQuestionDetailScreenActivity detail = Robolectric.buildActivity(ChapterQuestionDetailScreenActivity.class, open).setup().get();
        TestHost.idleUntil("the solution", () -> find(detail, v -> v.getId() == R.id.wvSolution) != null);
        WebView solution = (WebView) find(detail, v -> v.getId() == R.id.wvSolution);
        assertTrue(shadowOf(solution).getLastLoadDataWithBaseURL().data.contains("117 = 65"));

        ((RadioButton) list.findViewById(R.id.cbseBoard)).setChecked(true);
        // The filter has worked when the list has fewer items than before and still shows the CBSE
        // 2018 row.
        TestHost.idleUntil("the CBSE questions", () -> questions.getAdapter() != null && questions.getAdapter().getItemCount() < everyBoard
                && find(list, v -> text(v, "CBSE Board 2018")) != null);
    }

    @Test
    public void boardPaperQuestionEndingWithThePortalAddressIsListed() {
        // The adapter is built and bound directly, outside any screen, to check that a question
        // whose text ends in a web address is shown unchanged.
        QuestionData question = new QuestionData();
        question.setQuestion("Read the proof at https://www.study-portal.example");
        BoardPaperQuestionListAdapter adapter = new BoardPaperQuestionListAdapter(
                new ArrayList<>(Arrays.asList(question)), QuavodorApplication.getInstance(), 1);
        RecyclerView list = new RecyclerView(QuavodorApplication.getInstance());
        list.setLayoutManager(new LinearLayoutManager(QuavodorApplication.getInstance()));
        RecyclerView.ViewHolder card = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(card, 0);
        assertEquals("Read the proof at https://www.study-portal.example",
                ((TextView) card.itemView.findViewById(R.id.tvAnswer)).getText().toString());
    }

    @Test
    public void paidChapterIsLockedUntilBought() {
        // The chapter opens with access flag 0, and its NOTES tab shows the paid page in place of
        // the notes.
        ChapterDetailActivity locked = openChapter(1, "Polynomials");
        assertEquals(0, locked.getIntent().getIntExtra("hasAccess", -1));
        tab(locked, "NOTES", FragmentPaidContentWithChat.class);
        VideosFragment videos = tab(locked, "VIDEOS", VideosFragment.class);
        RecyclerView list = videos.getView().findViewById(R.id.rcvTestList);
        TestHost.idleUntil("the videos", () -> list.getChildCount() == 1);
        // Tapping a video and then an e-book must start no screen; the idle before the check gives
        // any late start time to appear, and the paid alert must be showing instead.
        list.getChildAt(0).performClick();
        RecyclerView eBooks = tab(locked, "E-BOOKS", EBookFragment.class).getView().findViewById(R.id.recyclerView);
        TestHost.idleUntil("the e-books", () -> eBooks.getChildCount() == 1);
        eBooks.getChildAt(0).performClick();
        TestHost.idleFor(100);
        assertNull(shadowOf(locked).getNextStartedActivity());
        assertNotNull(locked.getSupportFragmentManager().findFragmentByTag("paid_alert"));

        // After the purchase the local chapter table is emptied, and the same chapter reopens with
        // access flag 1, the real notes page, and a video tap that starts the player.
        server.recordPurchase(userId, 501);
        new ContentManager().getHelper().clearChapterTable(); // as the purchase screens do after a purchase
        ChapterDetailActivity open = openChapter(1, "Polynomials");
        assertEquals(1, open.getIntent().getIntExtra("hasAccess", -1));
        tab(open, "NOTES", FragmentChapterRevisionNotes.class);
        RecyclerView bought = tab(open, "VIDEOS", VideosFragment.class).getView().findViewById(R.id.rcvTestList);
        TestHost.idleUntil("the videos", () -> bought.getChildCount() == 1);
        bought.getChildAt(0).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
    }

    /** Syncs the courses, then routes a subject deep link with course 103 and the given subject; returns the screen it starts. */
    private Intent routeSubjectLink(int subjectId) {
        // The link has to reach the router with courses already synced, since the subject screen
        // looks the subject up in local storage.
        syncCourses();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("quavodor://subject_detail_l2_screen?courseId=103&subjectId=" + subjectId + "&feature=SM"));
        Activity router = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        return shadowOf(router).getNextStartedActivity();
    }

    @Test
    public void subjectDeepLinkWithIdsOnlyShowsTheSubject() {
        Intent open = routeSubjectLink(1);
        assertEquals(SubjectDetailActivity.class.getName(), open.getComponent().getClassName());
        // The deep link passes only ids, no subject object, yet the screen still shows the
        // subject's heading.
        assertNull(open.getSerializableExtra("passedSubject"));
        SubjectDetailActivity subject = Robolectric.buildActivity(SubjectDetailActivity.class, open).setup().get();
        TestHost.idleUntil("the subject screen", () -> find(subject, v -> text(v, "Mathematics")) != null);
    }

    @Test
    public void subjectDeepLinkToASubjectNotOnTheDeviceOpensTheDashboard() {
        Intent open = routeSubjectLink(999);
        SubjectDetailActivity subject = Robolectric.buildActivity(SubjectDetailActivity.class, open).setup().get();
        // Subject 999 is not among the synced subjects, so the subject screen starts the
        // dashboard.
        assertEquals(DashboardActivity.class.getName(), shadowOf(subject).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chapterVideoPlaysTheTrimmedPathInThePlayer() {
        VideosFragment videos = tab(openChapter(1, "Real Numbers"), "VIDEOS", VideosFragment.class);
        RecyclerView list = videos.getView().findViewById(R.id.rcvTestList);
        TestHost.idleUntil("the videos", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent play = shadowOf(videos.getActivity()).getNextStartedActivity();
        assertEquals("3001", play.getStringExtra("VIDEO_ID"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        JWPlayerView view = player.findViewById(R.id.mPlayerView);
        // The player only reads the media when the detail answer's path, less its two filler
        // characters, is the video's own address: then it knows the video's length.
        TestHost.idleUntil("the video playing", () -> view.getDuration() > 0);
        // 600 seconds is the length the player reports for the media; the duration is compared
        // with a small tolerance.
        assertEquals(600.0, view.getDuration(), 0.001);
    }

    @Test
    public void popularVideoFeedbackIsPostedAndCountedOnce() throws Exception {
        SubjectDetailActivity subject = openSubject(1);
        clickable(scrollTo(subject, v -> text(v, "Euclid's Division Lemma"))).performClick();
        SingleVideoPlayerActivity player = Robolectric.buildActivity(SingleVideoPlayerActivity.class,
                shadowOf(subject).getNextStartedActivity()).setup().get();
        JWPlayerView view = player.findViewById(R.id.mPlayerView);
        TestHost.idleUntil("the video playing", () -> view.getDuration() > 0);

        // The upvote opens the feedback sheet; a reason chip is checked and text entered before
        // submitting.
        player.findViewById(R.id.upvote).performClick();
        TestHost.idleUntil("the feedback sheet", () -> player.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog") != null);
        FeedbackBottomSheetFragment sheet = (FeedbackBottomSheetFragment) player.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog");
        View form = sheet.getDialog().getWindow().getDecorView();
        TestHost.idleUntil("the reasons", () -> find(form, v -> text(v, "Explanation not clear")) != null);
        ((Chip) find(form, v -> text(v, "Explanation not clear"))).setChecked(true);
        ((EditText) form.findViewById(R.id.feedbackText)).setText("Clear and short");
        form.findViewById(R.id.btnSubmit).performClick();
        // The sheet counts as sent once its dialog is gone or hidden.
        TestHost.idleUntil("the feedback sent", () -> sheet.getDialog() == null || !sheet.getDialog().isShowing());

        List<JSONObject> comments = new ArrayList<>();
        // Only records from this test's user are counted; exactly one must exist, holding the vote
        // flag, the chip's category id and the typed text.
        for (JSONObject comment : server.store().records("videoComments")) {
            if (comment.getLong("userId") == userId) {
                comments.add(comment);
            }
        }
        assertEquals(1, comments.size());
        assertEquals("1", comments.get(0).getString("isVote"));
        assertEquals("2", comments.get(0).getString("categoryId"));
        assertEquals("Clear and short", comments.get(0).getString("html"));
        // The player hears the vote (the thumb turns) and hears it once: one receiver for IS_VOTE.
        assertNotNull(((ImageView) player.findViewById(R.id.iconUpvote)).getColorFilter());
        // The application's receivers are counted by whether their filter handles IS_VOTE.
        long voteReceivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("IS_VOTE")).count();
        assertEquals(1, voteReceivers);
    }

    @Test
    public void videoFeedbackTappedTwiceIsPostedOnce() throws Exception {
        SubjectDetailActivity subject = openSubject(1);
        // The sheet is opened directly for video 3001 rather than from the player.
        FeedbackBottomSheetFragment sheet = FeedbackBottomSheetFragment.newInstance("3001", 0, "Euclid's Division Lemma");
        sheet.show(subject.getSupportFragmentManager(), "bottomSheetDialog");
        TestHost.idleUntil("the feedback sheet", () -> sheet.getDialog() != null);
        View form = sheet.getDialog().getWindow().getDecorView();
        // The submit button is enabled once the reasons have loaded.
        TestHost.idleUntil("the reasons", () -> form.findViewById(R.id.btnSubmit).isEnabled());
        ((EditText) form.findViewById(R.id.feedbackText)).setText("Too fast");
        for (int tap = 0; tap < 2; tap++) {
            if (form.findViewById(R.id.btnSubmit).isEnabled()) { // a disabled button takes no tap
                form.findViewById(R.id.btnSubmit).performClick();
            }
        }
        TestHost.idleUntil("the feedback sent", () -> sheet.getDialog() == null || !sheet.getDialog().isShowing());
        // The extra idle gives a second post time to reach the server before the records are
        // counted.
        TestHost.idleFor(300);
        int posted = 0;
        for (JSONObject comment : server.store().records("videoComments")) {
            posted += comment.getLong("userId") == userId ? 1 : 0;
        }
        assertEquals(1, posted);
    }
}
