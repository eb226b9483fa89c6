package com.quavodor.modules.school_talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

/**
 * School Talk as the dashboard's SCHOOL_TALK tab opens it: the threads, a thread's comments with a
 * reply, and reports of a thread and of a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolTalkFeedTest {

    private ReplacementServer server;
    private long userId;
    private DashboardActivity dashboard;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        userId = TestHost.registerAndSignIn("Priya Menon", "secret123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(DashboardActivity.TABS.SELECTED_TAB, DashboardActivity.TABS.SCHOOL_TALK);
        dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        TestHost.idleUntil("School Talk", () -> dashboard.getSchoolTalkFragment() != null
                && dashboard.getSchoolTalkFragment().getView() != null);
        list = dashboard.getSchoolTalkFragment().getView().findViewById(R.id.rvTalk);
        TestHost.idleUntil("the threads", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
    }

    private View row(int position, int id) {
        list.scrollToPosition(position);
        TestHost.idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The row of a seed thread, found by its text; row 0 is the "post something" card. */
    private int rowOfThread(long threadId) {
        String html = server.seed().byId("schoolTalk", threadId).optString("html");
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) row(i, R.id.content)).getText().toString().equals(html)) {
                return i;
            }
        }
        throw new AssertionError("no row for thread " + threadId);
    }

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
        int total = server.seed().all("schoolTalk").size() + server.store().records("schoolTalk").size();
        // the "post something" card, then the threads; a load-more row comes and goes while the
        // next, empty, page is asked for
        TestHost.idleUntil("all threads", () -> list.getAdapter().getItemCount() == 1 + Math.min(15, total));
        int row = rowOfThread(9101);
        assertEquals("2", ((TextView) row(row, R.id.tv_comment_feed)).getText().toString());

        row(row, R.id.rlCardview).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AllCommentsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(9101, open.getIntExtra("commentId", -1));
        AllCommentsActivity thread = Robolectric.buildActivity(AllCommentsActivity.class, open).setup().get();
        RecyclerView comments = thread.findViewById(R.id.lvComments);
        TestHost.idleUntil("the comments", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);
        assertEquals(server.seed().byId("schoolTalk", 9101).optString("html"),
                ((TextView) thread.findViewById(R.id.content)).getText().toString());

        ((EditText) thread.findViewById(R.id.editTextComment)).setText("I will bring the model too.");
        thread.findViewById(R.id.imgPostComment).performClick();
        TestHost.idleUntil("the reply", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 3);
        JSONObject reply = server.store().records("schoolTalkReplies").get(server.store().records("schoolTalkReplies").size() - 1);
        assertEquals(9101, reply.optLong("threadId"));
        assertEquals(userId, reply.optLong("userId"));
        TestHost.idleUntil("the card's count", () -> ((TextView) row(row, R.id.tv_comment_feed)).getText().toString().equals("3"));

        comments.scrollToPosition(0);
        TestHost.idleFor(200);
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivFlag).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rbReasonOther)).setChecked(true);
        dialog.findViewById(R.id.submit_Btn).performClick();
        TestHost.idleUntil("the report", () -> myReports().size() == 1);
        assertEquals(9151, myReports().get(0).optLong("questionId"));
        assertEquals("0", myReports().get(0).optString("isQuestion"));
        assertEquals(3, myReports().get(0).optLong("reason"));
    }

    @Test
    public void aThreadIsReportedOnceAndOnlyWithAReason() {
        int row = rowOfThread(9102);
        row(row, R.id.ivFlag).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.submit_Btn).performClick();
        assertEquals("Please select a reason.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((RadioButton) dialog.findViewById(R.id.rbReasonOffensive)).setChecked(true);
        dialog.findViewById(R.id.submit_Btn).performClick();
        TestHost.idleUntil("the report", () -> myReports().size() == 1);
        assertEquals(9102, myReports().get(0).optLong("questionId"));
        assertEquals("1", myReports().get(0).optString("isQuestion"));
        assertEquals(2, myReports().get(0).optLong("reason"));

        row(row, R.id.ivFlag).performClick();
        assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());
    }
}
