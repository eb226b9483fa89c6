/*
 * Drives the dashboard's School Talk tab under Robolectric against a replacement server: opening
 * threads, posting replies and filing reports, then checking both the screens and the records the
 * server stored. setUp points the app at a fresh server, signs a user in, opens the dashboard on
 * the School Talk tab, and waits until the thread list holds more than its first card. The helpers
 * share the list and server fields. row scrolls a position into view before reading one of its
 * children. rowOfThread matches a seed thread's html against each row's content. myReports keeps
 * only the signed-in user's reports, so each test counts from zero.
 */
package com.quavodor.modules.school_talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavodor.R;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.school_talk.controller.activities.AllCommentsActivity;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

/**
 * School Talk as the dashboard's SCHOOL_TALK tab opens it: the threads, a thread's comments with a
 * reply, and reports of a thread and of a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolTalkFeedTest {

    /**
     * Replaced in every setUp by TestHost.pointAppAtServer; seed() gives the fixed threads by id,
     * and store() gives the records created while the test runs.
     */
    private ReplacementServer server;
    /**
     * Id returned by registerAndSignIn; reports and replies are matched to the test by comparing
     * their userId field with it.
     */
    private long userId;
    /**
     * Kept beside the activity so a test can pause, stop, restart and resume the dashboard around
     * another screen.
     */
    private ActivityController<DashboardActivity> dashboardController;
    private DashboardActivity dashboard;
    /**
     * The rvTalk list, whose row 0 is the post card, so a thread row exists only once the item
     * count is above 1.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        userId = TestHost.registerAndSignIn("Priya Menon", "secret123");
        // The SELECTED_TAB extra asks the dashboard to open on the School Talk tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(DashboardActivity.TABS.SELECTED_TAB, DashboardActivity.TABS.SCHOOL_TALK);
        dashboardController = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        dashboard = dashboardController.get();
        // The fragment or its view may not exist yet when setup() returns, so the test idles until
        // both do before looking up rvTalk in it.
        TestHost.idleUntil("School Talk", () -> dashboard.getSchoolTalkFragment() != null
                && dashboard.getSchoolTalkFragment().getView() != null);
        list = dashboard.getSchoolTalkFragment().getView().findViewById(R.id.rvTalk);
        // Waits for an adapter and for at least one thread after the post card; every test reads
        // thread rows on the strength of this wait.
        TestHost.idleUntil("the threads", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
    }

    /**
     * RecyclerView binds holders only for rows it has laid out, and
     * findViewHolderForAdapterPosition returns null for the others, so the method scrolls to the
     * position and idles until a holder appears before reading the child with the given id.
     */
    private View row(int position, int id) {
        list.scrollToPosition(position);
        TestHost.idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The row of a seed thread, found by its text; row 0 is the "post something" card. */
    private int rowOfThread(long threadId) {
        // Row order is not fixed, so the seed thread's html is the search key; if two threads
        // share the same html, the first matching row wins.
        String html = server.seed().byId("schoolTalk", threadId).optString("html");
        // Starts at 1 to skip the post card; every step goes through row(), so each candidate is
        // scrolled into view before its text is read.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) row(i, R.id.content)).getText().toString().equals(html)) {
                return i;
            }
        }
        throw new AssertionError("no row for thread " + threadId);
    }

    /**
     * Any report whose userId is not this user's is dropped, so a single report filed by the test
     * gives a size of exactly 1.
     */
    private List<JSONObject> myReports() {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject report : server.store().records("schoolTalkReports")) {
            if (report.optLong("userId") == userId) {
                mine.add(report);
            }
        }
        return mine;
    }

    @Test
    public void aThreadOpensWithItsCommentsAndTakesAReply() {
        // Seed threads plus any stored ones; the wait caps the shown count at 15, so with 20
        // threads it expects 1 + 15 = 16 items, and with 8 threads it expects 9.
        int total = server.seed().all("schoolTalk").size() + server.store().records("schoolTalk").size();
        // the "post something" card, then the threads; a load-more row comes and goes while the
        // next, empty, page is asked for
        TestHost.idleUntil("all threads", () -> list.getAdapter().getItemCount() == 1 + Math.min(15, total));
        // Seed thread 9101 is expected to show a comment counter of 2 on its card before the reply
        // is posted.
        int row = rowOfThread(9101);
        assertEquals("2", ((TextView) row(row, R.id.tv_comment_feed)).getText().toString());

        // Robolectric records the started activity instead of launching it, so the test builds
        // AllCommentsActivity itself from the recorded intent.
        row(row, R.id.rlCardview).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AllCommentsActivity.class.getName(), open.getComponent().getClassName());
        // The thread id travels as the int extra commentId, and here it must equal 9101.
        assertEquals(9101, open.getIntExtra("commentId", -1));
        AllCommentsActivity thread = Robolectric.buildActivity(AllCommentsActivity.class, open).setup().get();
        RecyclerView comments = thread.findViewById(R.id.lvComments);
        // Both counted comments must load before the thread's html is compared with the seed.
        TestHost.idleUntil("the comments", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);
        assertEquals(server.seed().byId("schoolTalk", 9101).optString("html"),
                ((TextView) thread.findViewById(R.id.content)).getText().toString());

        ((EditText) thread.findViewById(R.id.editTextComment)).setText("I will bring the model too.");
        // The reply is checked three ways: the comment list grows from 2 to 3, the server stores a
        // reply for thread 9101 by this user, and the feed card's counter becomes "3".
        thread.findViewById(R.id.imgPostComment).performClick();
        TestHost.idleUntil("the reply", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 3);
        // The last entry in schoolTalkReplies is read as the reply just posted.
        JSONObject reply = server.store().records("schoolTalkReplies").get(server.store().records("schoolTalkReplies").size() - 1);
        assertEquals(9101, reply.optLong("threadId"));
        assertEquals(userId, reply.optLong("userId"));
        // The lambda calls row() on every poll, so each check scrolls to the row again and reads
        // its current holder.
        TestHost.idleUntil("the card's count", () -> ((TextView) row(row, R.id.tv_comment_feed)).getText().toString().equals("3"));

        comments.scrollToPosition(0);
        // A plain 200 ms idle lays out position 0; unlike row(), no wait loop guards the holder
        // lookup that follows.
        TestHost.idleFor(200);
        // Flagging the first comment files a comment report, whose isQuestion is "0", unlike the
        // "1" of the thread report in aThreadIsReportedOnceAndOnlyWithAReason.
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivFlag).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rbReasonOther)).setChecked(true);
        dialog.findViewById(R.id.submit_Btn).performClick();
        TestHost.idleUntil("the report", () -> myReports().size() == 1);
        assertEquals(9151, myReports().get(0).optLong("questionId"));
        assertEquals("0", myReports().get(0).optString("isQuestion"));
        // With Other checked the stored reason is 3, while the Offensive choice in the last test
        // stores 2.
        assertEquals(3, myReports().get(0).optLong("reason"));
    }

    /** Opens a thread from its card as the user does, and waits for its comments. */
    private AllCommentsActivity openThread(int row) {
        // Accepts any non-empty comment list, then idles 200 ms more so that callers can click
        // position 0 directly.
        row(row, R.id.rlCardview).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        AllCommentsActivity thread = Robolectric.buildActivity(AllCommentsActivity.class, open).setup().get();
        RecyclerView list = thread.findViewById(R.id.lvComments);
        TestHost.idleUntil("the comments", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        TestHost.idleFor(200);
        return thread;
    }

    /**
     * Sets the active network that ConnectivityManager's shadow reports; passing null makes the
     * app see no connection.
     */
    private void setOnline(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /**
     * Read before going offline, so that setOnline can later put back the same NetworkInfo.
     */
    private NetworkInfo network() {
        return ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * What the layout does when a pull is let go: it shows the spinner and, once its animation has
     * run (views are not drawn here), tells its listener.
     */
    private void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // The listener the fragment registered is read from SwipeRefreshLayout's private mListener
        // field; getDeclaredField throws NoSuchFieldException if no field has that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, as a real pull does, so the test can check that the listener's
        // handling turns the spinner off again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void aReplyCountsOnTheCardWhileTheFeedIsStopped() {
        int row = rowOfThread(9102);
        // The expected text is the card's counter plus one, for example "2" becomes "3"; parseInt
        // throws if the counter is not a plain integer.
        String counted = String.valueOf(Integer.parseInt(((TextView) row(row, R.id.tv_comment_feed)).getText().toString()) + 1);
        // The dashboard is paused before the thread opens and stopped after it, so it is stopped
        // while the reply is sent.
        dashboardController.pause();
        AllCommentsActivity thread = openThread(row);
        dashboardController.stop();
        RecyclerView comments = thread.findViewById(R.id.lvComments);
        int before = comments.getAdapter().getItemCount();

        ((EditText) thread.findViewById(R.id.editTextComment)).setText("Me too, after lunch.");
        thread.findViewById(R.id.imgPostComment).performClick();
        TestHost.idleUntil("the reply", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == before + 1);
        thread.finish();
        // Finishing the thread and then restarting and resuming the dashboard is the only route
        // for the new count to reach the card in this test.
        dashboardController.restart().resume();
        TestHost.idleUntil("the card's count", () -> ((TextView) row(row, R.id.tv_comment_feed)).getText().toString().equals(counted));
    }

    @Test
    public void aCommentIsReportedAfterARefreshTappedOffline() {
        AllCommentsActivity thread = openThread(rowOfThread(9102));
        NetworkInfo online = network();
        // The refresh is tapped with no active network, and the network is restored before the
        // report, which must still reach the server.
        setOnline(null);
        thread.findViewById(R.id.fabRefresh).performClick();
        setOnline(online);

        RecyclerView comments = thread.findViewById(R.id.lvComments);
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivFlag).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rbReasonOffensive)).setChecked(true);
        dialog.findViewById(R.id.submit_Btn).performClick();
        TestHost.idleUntil("the report", () -> myReports().size() == 1);
        // The report on the first comment of thread 9102 must name comment 9153.
        assertEquals(9153, myReports().get(0).optLong("questionId"));
    }

    @Test
    public void aFeedPulledOfflineStopsSpinningAndAThreadIsStillReported() throws Exception {
        SwipeRefreshLayout swipe = dashboard.getSchoolTalkFragment().getView().findViewById(R.id.swipeRefreshLayout);
        int total = server.seed().all("schoolTalk").size() + server.store().records("schoolTalk").size();
        // Waits for every thread, then a further second, so that no page request is pending when
        // the offline pull starts.
        TestHost.idleUntil("all threads", () -> list.getAdapter().getItemCount() == 1 + Math.min(15, total));
        // the next, empty, page is asked for and answered
        TestHost.idleFor(1000);
        NetworkInfo online = network();
        setOnline(null);
        // After an offline pull, the spinner set by pullToRefresh must be off within 200 ms of
        // idle time.
        pullToRefresh(swipe);
        TestHost.idleFor(200);
        assertFalse(swipe.isRefreshing());

        int row = rowOfThread(9104);
        // The flag dialog is opened while still offline, and the network comes back only before
        // submit.
        row(row, R.id.ivFlag).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rbReasonOffensive)).setChecked(true);
        setOnline(online);
        dialog.findViewById(R.id.submit_Btn).performClick();
        TestHost.idleUntil("the report", () -> myReports().size() == 1);
        // For a thread report, questionId is the thread's own id.
        assertEquals(9104, myReports().get(0).optLong("questionId"));
    }

    @Test
    public void aThreadIsReportedOnceAndOnlyWithAReason() {
        int row = rowOfThread(9102);
        row(row, R.id.ivFlag).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting with no reason checked shows a toast and keeps the dialog open; no report is
        // stored, as the later size of exactly 1 shows.
        dialog.findViewById(R.id.submit_Btn).performClick();
        assertEquals("Please select a reason.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((RadioButton) dialog.findViewById(R.id.rbReasonOffensive)).setChecked(true);
        dialog.findViewById(R.id.submit_Btn).performClick();
        TestHost.idleUntil("the report", () -> myReports().size() == 1);
        assertEquals(9102, myReports().get(0).optLong("questionId"));
        // A thread report stores isQuestion "1", and the Offensive choice stores reason 2.
        assertEquals("1", myReports().get(0).optString("isQuestion"));
        assertEquals(2, myReports().get(0).optLong("reason"));

        // A second tap on a thread this user already reported opens no new dialog: the latest
        // dialog is still the first one, now closed.
        row(row, R.id.ivFlag).performClick();
        assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());
    }
}
