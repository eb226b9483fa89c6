/*
 * Tests the dashboard's Ask and Answer tab against the ReplacementServer: its expert, latest and
 * my-questions lists, paging, the filter screen, the live class forum and the question status
 * sheet. Each test seeds data through the app's own managers, by asking questions or syncing
 * recorded purchases, then opens the dashboard on the ANA tab. It waits until a list's adapter
 * reaches the expected count. A list is found by walking the ANA fragment's child fragments for
 * the one whose AnATabType argument matches, and rows are read by binding them directly. The
 * in-flight counter fed by the request queue keeps spinner waits going until no request is
 * pending.
 */
package com.quavodor.modules.ana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import com.android.volley.RequestQueue;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.ana.controller.activities.AnAFilterActivity;
import com.quavodor.modules.ana.controller.fragments.AnaDashboardTabFragment;
import com.quavodor.modules.ana.controller.fragments.NoBatchFoundForUserFragment;
import com.quavodor.modules.ana.controller.fragments.QuestionStatusBottomSheetFragment;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.manager.AnAManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.live_classes.model.data.UserBatch;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.product.model.parser.ProductPurchaseParser;
import com.quavodor.testsupport.TestHost;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.ReplacementServer;

/** The Ask and Answer tab of the dashboard: its lists, paging and the My Q&A tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnaDashboardTest.ShadowOfflineService.class,
        instrumentedPackages = "com.quavodor.modules.offline.services")
public class AnaDashboardTest {

    /** The dashboard loads the offline module's JNI library, which a JVM cannot load: Android would. */
    @Implements(OfflineService.class)
    public static class ShadowOfflineService {
        /**
         * An empty static initializer replaces the class's own, so loading OfflineService does not
         * load its native library; instrumentedPackages lets Robolectric apply this swap.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    /**
     * Set in setUp; the tests seed it and read its stored records.
     */
    private ReplacementServer server;
    /**
     * Id of the user signed in by setUp, used when recording purchases.
     */
    private long userId;
    /** Requests the app has queued and not yet finished (spinners here may ask twice for one list). */
    private final AtomicInteger inFlight = new AtomicInteger();

    /**
     * Runs before each test: it points the app at the server, signs a user in and starts counting
     * queued requests.
     */
    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        QuavodorApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.decrementAndGet();
            }
        });
    }

    @Test
    public void anaTabListsExpertAnswersThenLatestQuestions() {
        // A class 10 question in subject 2, asked before the dashboard opens, so it should head
        // the latest list.
        ask("Why is the sky blue in the afternoon?", 2, 2101);
        DashboardActivity dashboard = openAnaTab();

        RecyclerView expert = list(dashboard, AnaDashboardTabFragment.ANA_TAB_TYPE.EXPERT_ANSWERED);
        TestHost.idleUntil("the expert answers", () -> expert.getAdapter().getItemCount() == 2);
        assertEquals("Find the roots of the quadratic equation 2x2 - 5x + 3 = 0.", questionText(expert, 0));
        assertEquals("How do I prove that the square root of 2 is irrational?", questionText(expert, 1));

        ((ViewPager) dashboard.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView latest = list(dashboard, AnaDashboardTabFragment.ANA_TAB_TYPE.LATEST);
        // The latest list shows at most ten class 10 questions: with 12 stored it expects 10, with
        // 4 it expects 4.
        long classTen = server.store().records("anaQuestions").stream().filter(q -> q.optLong("gradeId") == 10).count();
        TestHost.idleUntil("the latest questions", () -> latest.getAdapter().getItemCount() == Math.min(10, classTen));
        assertEquals("Why is the sky blue in the afternoon?", questionText(latest, 0));
    }

    @Test
    public void myQuestionsComeTenAPageAndTheNextPageOnScrolling() {
        // Twelve questions fill one page of ten and leave two for the second page.
        for (int i = 1; i <= 12; i++) {
            ask("Question number " + i + " about real numbers", 1, 2001);
        }

        DashboardActivity dashboard = openAnaTab();
        ((ViewPager) dashboard.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView mine = list(dashboard, AnaDashboardTabFragment.ANA_TAB_TYPE.MY_QNA);
        TestHost.idleUntil("the first page", () -> mine.getAdapter().getItemCount() == 10);
        // Newest first, so question 12 heads the first page.
        assertEquals("Question number 12 about real numbers", questionText(mine, 0));

        // Scrolling to row 9, the last loaded one, makes the list fetch the next page.
        mine.scrollToPosition(9);
        TestHost.idleUntil("the second page", () -> mine.getAdapter().getItemCount() == 12);
        // The oldest question, number 1, ends the list once both pages are in.
        assertEquals("Question number 1 about real numbers", questionText(mine, 11));
    }

    @Test
    public void filterNarrowsExpertAnswersToAChapter() {
        DashboardActivity dashboard = openAnaTab();
        RecyclerView expert = list(dashboard, AnaDashboardTabFragment.ANA_TAB_TYPE.EXPERT_ANSWERED);
        TestHost.idleUntil("the expert answers", () -> expert.getAdapter().getItemCount() == 2);

        ((View) expert.getParent().getParent()).findViewById(R.id.ivAnAFilter).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(AnaDashboardTabFragment.ANA_TAB_TYPE.EXPERT_ANSWERED, open.getIntExtra("AnATabType", -1));
        AnAFilterActivity filter = Robolectric.buildActivity(AnAFilterActivity.class, open).setup().get();
        Spinner grade = filter.findViewById(R.id.spinnerGrade);
        Spinner subject = filter.findViewById(R.id.spinnerSubject);
        Spinner chapter = filter.findViewById(R.id.spinnerChapter);
        // Class 10 comes preselected, so its three subjects load without a grade being chosen.
        TestHost.idleUntil("the subjects of class 10", () -> subject.getCount() == 3 && inFlight.get() == 0);
        assertEquals(10, ((GradeData) grade.getSelectedItem()).getGradeId());
        subject.setSelection(1, false);
        // Subject position 1 gives five chapters, and position 2 among them is Real Numbers.
        TestHost.idleUntil("the chapters", () -> chapter.getCount() == 5 && inFlight.get() == 0);
        chapter.setSelection(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Real Numbers", ((ChapterData) chapter.getSelectedItem()).getChapterName());
        filter.findViewById(R.id.btnApplyFilter).performClick();

        // Apply finishes the filter screen at once, without waiting for a request.
        assertTrue(filter.isFinishing());
        shadowOf(dashboard).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Only one of the two expert answers is in that chapter.
        TestHost.idleUntil("the filtered list", () -> expert.getAdapter().getItemCount() == 1);
        assertEquals("How do I prove that the square root of 2 is irrational?", questionText(expert, 0));
    }

    @Test
    public void classroomUserWithoutBatchIsToldSoThenSeesTheForumOfTheirBatch() {
        // Syncing this recorded purchase sets learning mode 2, the classroom case this test
        // covers.
        server.recordPurchase(userId, 502);
        syncPurchases();
        assertEquals(2, SharedPrefUtils.getUserLearningMode());
        DashboardActivity dashboard = openAnaTab();
        BottomNavigationView nav = dashboard.findViewById(R.id.bottomNavTabs);

        // Reselecting the ANA item rebuilds the fragment under the AnaDashboardFragment tag; with
        // no saved batch it is the no-batch screen.
        nav.setSelectedItemId(R.id.menu_ana);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment noBatch = dashboard.getSupportFragmentManager().findFragmentByTag("AnaDashboardFragment");
        assertTrue(noBatch instanceof NoBatchFoundForUserFragment);
        assertTrue(((TextView) noBatch.getView().findViewById(R.id.tvBatchNotFound)).getText().toString()
                .startsWith("The Live Class Forum will activate once you are added to a live class batch."));

        // What the live-class sync stores when the user is put in batch 601 of course 103.
        UserBatch batch = new UserBatch();
        batch.setBatchId(601);
        batch.setCourseId(103);
        batch.setBatchName("Class 10 Evening Batch");
        // Saving the batch locally is enough; selecting the item again rebuilds the tab with the
        // forum as its first tab.
        new LiveClassManager().saveUserBatches(Collections.singletonList(batch));
        nav.setSelectedItemId(R.id.menu_ana);
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = dashboard.findViewById(R.id.tab_layout);
        assertEquals("Live Classes Forum", tabs.getTabAt(0).getText());
        RecyclerView forum = list(dashboard, AnaDashboardTabFragment.ANA_TAB_TYPE.MY_BATCH);
        // The forum holds the one question of that batch.
        TestHost.idleUntil("the forum", () -> forum.getAdapter().getItemCount() == 1);
        assertEquals("What is the role of saliva in the digestion of food?", questionText(forum, 0));
    }

    @Test
    public void paidUsersQuestionShowsItsStatusTimeline() {
        // Syncing this purchase makes the user paid, which makes the status button show on their
        // question.
        server.recordPurchase(userId, 501);
        syncPurchases();
        ask("How are the zeroes of a polynomial related to its coefficients?", 1, 2002);
        DashboardActivity dashboard = openAnaTab();
        ((ViewPager) dashboard.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView mine = list(dashboard, AnaDashboardTabFragment.ANA_TAB_TYPE.MY_QNA);
        TestHost.idleUntil("my question", () -> mine.getAdapter().getItemCount() == 1);

        View checkStatus = bind(mine, 0).itemView.findViewById(R.id.btnCheckStatus);
        assertEquals(View.VISIBLE, checkStatus.getVisibility());
        checkStatus.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QuestionStatusBottomSheetFragment sheet = (QuestionStatusBottomSheetFragment) dashboard
                .getSupportFragmentManager().findFragmentByTag("QuestionStatusBottomSheetFragment");
        // The first date of the timeline, filled in once the status request returns.
        TextView askedOn = sheet.getDialog().findViewById(R.id.mSDate1);
        TestHost.idleUntil("the timeline", () -> askedOn.getText().length() > 0);
        // Today's date as day and short month name, in the default locale the app also uses.
        assertEquals(new SimpleDateFormat("dd MMM").format(new Date()), askedOn.getText().toString());
        // A later step of the timeline stays blank for a question that was just asked.
        assertEquals("", ((TextView) sheet.getDialog().findViewById(R.id.mSDate3)).getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private DashboardActivity openAnaTab() {
        // Opens the dashboard on the ANA tab, as the app does from the intent extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class);
        intent.putExtra(DashboardActivity.TABS.SELECTED_TAB, DashboardActivity.TABS.ANA);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        // Runs 100 ms of main-looper time, so work posted with a delay during setup is done before
        // the lists are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return dashboard;
    }

    /**
     * Returns the list of the child tab whose AnATabType argument equals tabType, or throws when
     * no such tab exists.
     */
    private static RecyclerView list(DashboardActivity dashboard, int tabType) {
        Fragment ana = dashboard.getSupportFragmentManager().findFragmentByTag("AnaDashboardFragment");
        for (Fragment f : ana.getChildFragmentManager().getFragments()) {
            if (f instanceof AnaDashboardTabFragment && f.getArguments().getInt("AnATabType") == tabType) {
                return f.getView().findViewById(R.id.rvQuestionsList);
            }
        }
        throw new AssertionError("no tab " + tabType);
    }

    /** Binds one row of a question list, as the list does when it comes into view. */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String questionText(RecyclerView list, int position) {
        // Reads the question text of one bound row.
        return ((TextView) bind(list, position).itemView.findViewById(R.id.tvQuestion)).getText().toString();
    }

    /** What PostAuthActivity does after sign-in: fetches the user's paid access, then the orders. */
    private void syncPurchases() {
        // Both managers report into one list, and the wait needs two answers, so the order of the
        // replies does not matter.
        List<AppData> answers = new ArrayList<>();
        new ProductManager(new ProductPurchaseParser(), collect(answers)).getUserAccessInfo("ORDER_SEARCH_PAID_INFO", userId);
        new ProductManager(new ProductPurchaseParser(), collect(answers)).getPurchasedProductInfo("ORDER_SEARCH_INFO", userId);
        TestHost.idleUntil("the purchases", () -> answers.size() == 2);
    }

    /** Asks a question through the app's AnAManager, as AnAPostActivity does, and waits for the answer. */
    private static void ask(String text, int subjectId, int chapterId) {
        // Asks at class 10, with a chapter id but no other id; a false status fails the test.
        List<AppData> answers = new ArrayList<>();
        new AnAManager(new AskAnswerParser(), collect(answers)).askQuestion("ANA_ASK_QUESTION", text, null, 1, 10,
                subjectId, 0, chapterId, "forceAsk", 0, null);
        TestHost.idleUntil("the question", () -> answers.size() == 1);
        assertTrue(((AddAsnwerData) answers.get(0)).isStatus());
    }

    /**
     * Collects each successful answer; a server error or a parse error is thrown as an
     * AssertionError, so it fails the test.
     */
    private static OnAPIResponseListener collect(List<AppData> into) {
        return new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String tag) {
                into.add(data);
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                throw new AssertionError(message);
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                throw new AssertionError(e);
            }
        };
    }
}
