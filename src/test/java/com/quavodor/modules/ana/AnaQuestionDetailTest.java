/*
 * Robolectric tests that open a question thread through the question_detail deep link, then check
 * both the screen and the replacement server's stored records. Each test signs a new user in first
 * and keeps that user's id, so the answers, votes and flags that user made can be picked out of
 * the store. The helpers open a question through DeepLinkActivity, wait for the thread list to
 * load, and bind single cards by hand, so every check reads a freshly bound view rather than one
 * left over from an earlier click.
 */
package com.quavodor.modules.ana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.webengage.DeepLinkActivity;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.ana.controller.activities.WebViewActivityAnA;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** A question's thread: reached from the question_detail link, answered, voted on and reported. */
@RunWith(RobolectricTestRunner.class)
public class AnaQuestionDetailTest {

    /**
     * Kept from setUp so tests and votes() can read the records the app wrote to the store.
     */
    private ReplacementServer server;
    private long userId;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        // Matched against the userId field of stored answers and flags, and against the like and
        // dislike lists.
        userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
    }

    @Test
    public void questionLinkOpensTheThreadWhereAnAnswerIsPosted() {
        // Question 7004 is expected to have its text at position 0 and an answer at position 1, so
        // card 0 is the question and later cards are answers.
        AnaQuestionDetailActivity detail = openFromLink("7004");
        RecyclerView thread = thread(detail);
        assertEquals("Why should a magnesium ribbon be cleaned before burning it in air?", text(thread, 0, R.id.tvQuestion));
        assertTrue(text(thread, 1, R.id.tvAnswer).startsWith("To remove the layer of magnesium oxide"));

        // Clicking an answer card starts the web page for that answer with a result expected,
        // carrying the answer's html in the webdata extra.
        bind(thread, 1).itemView.performClick();
        Intent answerPage = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivityAnA.class.getName(), answerPage.getComponent().getClassName());
        assertTrue(answerPage.getStringExtra("webdata").startsWith("To remove the layer of magnesium oxide"));
        // Builds the answer page from that intent only to prove it starts from it without failing.
        Robolectric.buildActivity(WebViewActivityAnA.class, answerPage).setup();

        detail.findViewById(R.id.btnAnswerNow).performClick();
        // The Answer Now button starts the post screen for a result, passing the question id under
        // questionId_addanswer.
        Intent answerIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("7004", answerIntent.getStringExtra("questionId_addanswer"));
        AnAPostActivity post = Robolectric.buildActivity(AnAPostActivity.class, answerIntent).setup().get();
        ((EditText) post.findViewById(R.id.et_add_answer)).setText("The oxide layer keeps oxygen away from the metal.");
        post.findViewById(R.id.tv_submit).performClick();
        // The post screen finishes once the server accepts the answer, so polling isFinishing
        // waits for the network round trip.
        TestHost.idleUntil("the answer", post::isFinishing);
        assertEquals("Thank You! Your answer has been submitted successfully", ShadowToast.getTextOfLatestToast());
        // Robolectric does not route results between activities built separately, so the post
        // screen's result is handed to the detail screen by hand.
        shadowOf(detail).receiveResult(answerIntent, Activity.RESULT_OK, shadowOf(post).getResultIntent());

        // On an OK result the thread closes itself and starts itself again, so the new answer is
        // loaded from the server.
        assertTrue(detail.isFinishing());
        Intent reopen = shadowOf(detail).getNextStartedActivity();
        // Skips any other activities started on the way. If no reopening intent is queued, reopen
        // becomes null and the loop throws.
        while (!AnaQuestionDetailActivity.class.getName().equals(reopen.getComponent().getClassName())) {
            reopen = shadowOf(detail).getNextStartedActivity();
        }
        AnaQuestionDetailActivity reloaded = Robolectric.buildActivity(AnaQuestionDetailActivity.class, reopen).setup().get();
        RecyclerView again = thread(reloaded);
        // The new answer follows the existing one, at position 2.
        assertEquals("The oxide layer keeps oxygen away from the metal.", text(again, 2, R.id.tvAnswer));

        // Question 1 is expected to be unknown to the server, so the screen shows a toast and
        // hides its footer.
        AnaQuestionDetailActivity missing = openFromLink("1");
        TestHost.idleUntil("the refusal", () -> "This question is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, missing.findViewById(R.id.cvFooter).getVisibility());
    }

    @Test
    public void pictureOnlyAnswerIsPosted() throws Exception {
        AnaQuestionDetailActivity detail = openFromLink("7007");
        // Called only to wait for the thread to load before the button is used.
        thread(detail);
        detail.findViewById(R.id.btnAnswerNow).performClick();
        AnAPostActivity post = Robolectric.buildActivity(AnAPostActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        // Attaches a camera picture and types no text, so the answer is made from the picture
        // alone.
        AnaAskTest.attachCameraPicture(post);

        post.findViewById(R.id.tv_submit).performClick();
        TestHost.idleUntil("the answer", post::isFinishing);
        JSONObject answer = server.store().records("anaAnswers").stream()
                .filter(a -> a.optLong("userId") == userId).findFirst().get();
        // A picture-only answer is stored as fixed text followed by an img tag, which the prefix
        // check covers.
        assertTrue(answer.getString("html").startsWith("Please find this answer<br/><img src=\""));
    }

    @Test
    public void helpfulVoteTogglesAndAnExpertAnswerCanBeRatedDown() {
        AnaQuestionDetailActivity open = openFromLink("7002");
        RecyclerView thread = thread(open);
        // The helpful button swaps between a grey and a green view, so the state is read from
        // which of the two is visible.
        bind(thread, 1).itemView.findViewById(R.id.btnUpVoteGrey).performClick();
        // Each poll rebinds card 1, so the check waits until the adapter's data shows the vote,
        // not just the clicked view.
        TestHost.idleUntil("the vote", () -> shown(thread, 1, R.id.btnUpVoteGreen));
        assertTrue(votes(7502, "likedBy").contains(String.valueOf(userId)));

        // Clicking the green button again takes the vote back, which removes the user from
        // likedBy.
        bind(thread, 1).itemView.findViewById(R.id.btnUpVoteGreen).performClick();
        TestHost.idleUntil("the vote taken back", () -> shown(thread, 1, R.id.btnUpVoteGrey));
        assertFalse(votes(7502, "likedBy").contains(String.valueOf(userId)));

        AnaQuestionDetailActivity closed = openFromLink("7001");
        RecyclerView expertThread = thread(closed);
        // Question 7001's first answer carries the expert seal, and rating it down is still
        // allowed.
        assertEquals(View.VISIBLE, bind(expertThread, 1).itemView.findViewById(R.id.ivExpertSeal).getVisibility());
        bind(expertThread, 1).itemView.findViewById(R.id.btnDownVoteGrey).performClick();
        TestHost.idleUntil("the rating down", () -> shown(expertThread, 1, R.id.btnDownVoteRed));
        assertTrue(votes(7501, "unLikedBy").contains(String.valueOf(userId)));

        // Voting up after a down vote moves the vote: the user leaves unLikedBy and joins likedBy,
        // and the down button turns grey again.
        bind(expertThread, 1).itemView.findViewById(R.id.btnUpVoteGrey).performClick();
        TestHost.idleUntil("the vote moved", () -> shown(expertThread, 1, R.id.btnUpVoteGreen));
        assertTrue(votes(7501, "likedBy").contains(String.valueOf(userId)));
        assertFalse(votes(7501, "unLikedBy").contains(String.valueOf(userId)));
        assertTrue(shown(expertThread, 1, R.id.btnDownVoteGrey));
    }

    @Test
    public void aQuestionIsReportedOnceWithItsReason() {
        AnaQuestionDetailActivity detail = openFromLink("7006");
        // The flag sits on card 0, the question itself.
        bind(thread(detail), 0).itemView.findViewById(R.id.ivFlag).performClick();
        // The report dialog is an androidx AlertDialog, so it is found through ShadowDialog and
        // the cast matches.
        androidx.appcompat.app.AlertDialog report = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The second reason is chosen; it is stored as inappropriateId 2.
        report.findViewById(R.id.radioTwo).performClick();
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The thanks dialog only appears after the server answers, so the test waits for it before
        // reading its message.
        TestHost.idleUntil("the thanks", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(detail.getString(R.string.FLAG_THANKS),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        JSONObject flag = server.store().records("anaFlags").stream()
                .filter(f -> f.optLong("userId") == userId).findFirst().orElse(null);
        assertNotNull(flag);
        assertEquals(7006, flag.optLong("itemId"));
        assertEquals(2, flag.optLong("inappropriateId"));

        // Reopening the same question for the same user shows the flag as no longer clickable, so
        // a question is reported only once.
        View flagAgain = bind(thread(openFromLink("7006")), 0).itemView.findViewById(R.id.ivFlag);
        assertFalse(flagAgain.isClickable());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the question_detail link through DeepLinkActivity and the screen it starts. */
    private static AnaQuestionDetailActivity openFromLink(String questionId) {
        // The custom scheme link is the same one a notification would carry; DeepLinkActivity
        // reads questionId from its query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("quavodor://question_detail?questionId=" + questionId));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // DeepLinkActivity must start the detail screen directly, which the next line asserts
        // before building it.
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(AnaQuestionDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AnaQuestionDetailActivity.class, next).setup().get();
    }

    private static RecyclerView thread(AnaQuestionDetailActivity detail) {
        RecyclerView list = detail.findViewById(R.id.rcvQuestionDetail);
        // The adapter is set only after the thread loads from the server, so a null adapter means
        // still loading.
        TestHost.idleUntil("the thread", () -> list.getAdapter() != null);
        // Runs any posted main-thread work, such as list updates queued after the adapter was set.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Binds one card of the thread, as the list does when it comes into view. */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder is made for each call, using the view type of that position, so question
        // and answer cards get their own layouts.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String text(RecyclerView list, int position, int id) {
        // Trimmed because the bound text may carry whitespace around it.
        return ((TextView) bind(list, position).itemView.findViewById(id)).getText().toString().trim();
    }

    private static boolean shown(RecyclerView list, int position, int id) {
        return bind(list, position).itemView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String votes(long answerId, String list) {
        JSONObject answer = server.store().records("anaAnswers").stream()
                .filter(a -> a.optLong("id") == answerId).findFirst().get();
        // A missing list gives the string null, so a contains check on it comes out false.
        return String.valueOf(answer.optJSONArray(list));
    }
}
