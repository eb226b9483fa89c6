/*
 * Robolectric tests of the MedTalk feed, reached by opening the dashboard with the MED_TALK tab
 * selected and checked against a replacement server. setUp signs a user in, waits first for the
 * feed fragment's view and then for a first page of posts, and keeps the feed RecyclerView in a
 * field. Tests reach rows through row, which scrolls a position into view and waits for its
 * holder. Rows are tied to server posts by their story text. Results are checked both in the row
 * views and in stored socialComments and socialLikes records.
 */
package com.quavodor.modules.medtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.medtalk.controller.fragments.MedTalkFragment;
import com.quavodor.modules.medtalk.controller.fragments.SocialCommentBottomSheetFragment;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

/**
 * The MedTalk feed as the dashboard's MED_TALK tab opens it: pages of posts, like and unlike,
 * the comments sheet, and a post's pictures and PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class MedTalkFeedTest {

    private ReplacementServer server;
    private long userId;
    private DashboardActivity dashboard;
    /**
     * Feed list set in setUp and read by row, postIdAt, rowWithStory and the paging tests.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(DashboardActivity.TABS.SELECTED_TAB, DashboardActivity.TABS.MED_TALK);
        dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        // Both the fragment and its view must exist, because the next lines read the list from
        // that view.
        TestHost.idleUntil("the feed", () -> dashboard.getMedTalkFragment() != null
                && dashboard.getMedTalkFragment().getView() != null);
        MedTalkFragment feed = dashboard.getMedTalkFragment();
        list = feed.getView().findViewById(R.id.recyclerViewFeed);
        TestHost.idleUntil("the first page", () -> list.getAdapter().getItemCount() > 0);
    }

    private View row(int position, int id) {
        // Scrolling comes first because only laid-out positions have view holders; the wait then
        // returns the child with the given id.
        list.scrollToPosition(position);
        TestHost.idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The id of the post a row shows, found by its story among the posts the server holds. */
    private long postIdAt(int position) {
        // Seed posts are searched before stored ones and the first story match wins, so two posts
        // with the same story resolve to the earlier one. An AssertionError is thrown when nothing
        // matches.
        String story = ((TextView) row(position, R.id.story)).getText().toString();
        List<JSONObject> posts = new ArrayList<>(server.seed().all("socialPosts"));
        posts.addAll(server.store().records("socialPosts"));
        for (JSONObject post : posts) {
            if (post.optString("story").equals(story)) {
                return post.optLong("id");
            }
        }
        throw new AssertionError("no post with the story " + story);
    }

    private int rowWithStory(String story) {
        // Brings each row into view in turn through row and returns the first position whose story
        // matches, throwing when none does.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) row(i, R.id.story)).getText().toString().equals(story)) {
                return i;
            }
        }
        throw new AssertionError("no row with the story " + story);
    }

    @Test
    public void feedShowsAPageAndACommentIsPostedFromTheSheet() {
        // The first page holds 10 posts. After the sheet tagged "bottomSheetDialog" submits, row
        // 0's count must rise by one. Exactly one stored comment from this user on that post must
        // carry the typed text, and the sheet's list must show one comment.
        assertEquals(10, list.getAdapter().getItemCount());
        long postId = postIdAt(0);
        TextView commentCount = (TextView) row(0, R.id.commentCount);
        int before = Integer.parseInt(commentCount.getText().toString());

        row(0, R.id.layComment).performClick();
        TestHost.idleFor(200);
        SocialCommentBottomSheetFragment sheet = (SocialCommentBottomSheetFragment)
                dashboard.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog");
        assertNotNull(sheet);
        View sheetView = sheet.getDialog().findViewById(R.id.feedbackText);
        ((EditText) sheetView).setText("Thanks, this helped!");
        sheet.getDialog().findViewById(R.id.btnSubmit).performClick();
        TestHost.idleUntil("the comment count", () -> ((TextView) row(0, R.id.commentCount)).getText()
                .toString().equals(String.valueOf(before + 1)));

        int stored = 0;
        for (JSONObject comment : server.store().records("socialComments")) {
            if (comment.optLong("postId") == postId && comment.optLong("userId") == userId) {
                assertEquals("Thanks, this helped!", comment.optString("comment"));
                stored++;
            }
        }
        assertEquals(1, stored);
        RecyclerView comments = sheet.getDialog().findViewById(R.id.recyclerView);
        assertEquals(1, comments.getAdapter().getItemCount());
    }

    @Test
    public void likeTogglesOnTheServerAndInTheRow() {
        long postId = postIdAt(1);
        int likes = Integer.parseInt(((TextView) row(1, R.id.likeCount)).getText().toString());

        // The first click must raise the count by one and leave the newest like record at
        // liked=true; the second click must bring the count back and the newest record to
        // liked=false.
        row(1, R.id.layLike).performClick();
        TestHost.idleUntil("the like", () -> ((TextView) row(1, R.id.likeCount)).getText().toString()
                .equals(String.valueOf(likes + 1)));
        assertTrue(lastLike(postId).optBoolean("liked"));

        row(1, R.id.layLike).performClick();
        TestHost.idleUntil("the unlike", () -> ((TextView) row(1, R.id.likeCount)).getText().toString()
                .equals(String.valueOf(likes)));
        assertTrue(!lastLike(postId).optBoolean("liked"));
    }

    private JSONObject lastLike(long postId) {
        // Keeps the last matching record in store order, so after several toggles the newest state
        // is read; it fails when the user has no like on the post.
        JSONObject last = null;
        for (JSONObject like : server.store().records("socialLikes")) {
            if (like.optLong("postId") == postId && like.optLong("userId") == userId) {
                last = like;
            }
        }
        assertNotNull(last);
        return last;
    }

    @Test
    public void scrollingLoadsPagesUntilAnEmptyPage() {
        // Counts every post the server holds, seeded and stored, as the number the feed must
        // finally show.
        int total = server.seed().all("socialPosts").size() + server.store().records("socialPosts").size();
        int shown = 0;
        // Each pass scrolls to the last row and idles 1500 ms; the loop stops when a pass adds no
        // rows, and on the first pass shown is 0, so it always runs at least once.
        while (shown != list.getAdapter().getItemCount()) {
            shown = list.getAdapter().getItemCount();
            list.scrollToPosition(shown - 1);
            TestHost.idleFor(1500);
        }
        assertEquals(total, shown);
    }

    @Test
    public void switchingToMyPostsWhileTheNextPageLoadsShowsOnlyMyPosts() {
        View feed = dashboard.getMedTalkFragment().getView();
        // scrolling to the end asks for page 2; the filter changes before its answer is handled
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.progressBar).getVisibility());
        feed.findViewById(R.id.cbseBoard).performClick();
        TestHost.idleUntil("my posts", () -> feed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        TestHost.idleFor(1500);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aPostsPicturesOpenInTheViewerAndItsPdfInAViewer() {
        // Rows for seed posts 9007 (pictures) and 9002 (PDF) are found by their stories, since
        // their positions depend on feed order.
        int withImages = rowWithStory(server.seed().byId("socialPosts", 9007).optString("story"));
        int withPdf = rowWithStory(server.seed().byId("socialPosts", 9002).optString("story"));

        assertEquals("+2", ((TextView) row(withImages, R.id.fourPlus)).getText().toString());
        row(withImages, R.id.image2).performClick();
        Intent viewer = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // image2 opens the viewer at index 1 of a five-URL list served from the server's
        // /feeds/media/ path.
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(5, viewer.getStringArrayListExtra("imageUrls").size());
        assertTrue(viewer.getStringArrayListExtra("imageUrls").get(1).startsWith(server.getBaseUrl() + "/feeds/media/"));

        // The PDF opens through an ACTION_VIEW intent whose data ends in "-notes.pdf".
        row(withPdf, R.id.pdfLayout).performClick();
        Intent pdf = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertTrue(pdf.getDataString().endsWith("-notes.pdf"));
    }
}
