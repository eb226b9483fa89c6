/*
 * A Robolectric test of question search from the Ask and Answer tab of the dashboard, run against
 * the replacement server. It opens the search screen from the tab's search bar, then checks
 * results while typing, results after the keyboard's search key, and the no-match screen that
 * offers to ask the typed text as a question. The helpers advance the main looper past the 400 ms
 * delay before each wait, and bind single rows by hand to read them.
 */
package com.quavodor.modules.ana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.activities.AnASearchActivity;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Searching questions from the Ask and Answer tab: while typing, on the keyboard's search key, and no match. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnaDashboardTest.ShadowOfflineService.class,
        instrumentedPackages = "com.quavodor.modules.offline.services")
public class AnaSearchTest {

    @Before
    public void setUp() {
        TestHost.pointAppAtServer();
        TestHost.registerAndSignIn("Asha Rao", "secret123");
    }

    @Test
    public void searchFindsQuestionsWhileTypingAndOnSubmitAndOffersToAskTheRest() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(DashboardActivity.TABS.SELECTED_TAB, DashboardActivity.TABS.ANA);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        // Tapping the search bar opens the search screen for text, not voice.
        dashboard.findViewById(R.id.search_layout).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        // The default is true, so a missing extra also fails.
        assertFalse(open.getBooleanExtra("voiceSearch", true));
        AnASearchActivity search = Robolectric.buildActivity(AnASearchActivity.class, open).setup().get();
        EditText field = search.findViewById(R.id.searchEditText);
        RecyclerView results = search.findViewById(R.id.rcvSearchQuestions);

        field.setText("Euclid division algorithm HCF");
        // Typing alone starts the search once the delay passes.
        waitForResults(results);
        assertEquals("What is the HCF of 96 and 404 using Euclid's division algorithm?", questionText(results, 0));
        // No result is the question as typed, so the last row offers to ask it.
        RecyclerView.Adapter adapter = results.getAdapter();
        // The ask-anyway button sits on the last row, found from the item count.
        assertEquals(View.VISIBLE, bind(results, adapter.getItemCount() - 1).itemView.findViewById(R.id.btnAskAnyway).getVisibility());
        // Tapping a result opens that question's thread by its id.
        bind(results, 0).itemView.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(AnaQuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7002", detail.getStringExtra("questionId"));

        field.setText("magnesium ribbon");
        // The search key sends the search at once; waitForResults still idles the looper for the
        // delay.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForResults(results);
        // The list may still hold the old results briefly, so the test polls until the first row
        // changes.
        TestHost.idleUntil("the ribbon question", () -> questionText(results, 0).startsWith("Why should a magnesium ribbon"));

        field.setText("zebra quasar");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idles past the delay, then waits for the no-results view, since here the list never
        // fills.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TestHost.idleUntil("no results", () -> search.findViewById(R.id.noResults).getVisibility() == View.VISIBLE);
        // The typed text is passed to the post screen under question_data.
        search.findViewById(R.id.btnAskThisAsQuestion).performClick();
        Intent ask = shadowOf(search).getNextStartedActivity();
        assertEquals(AnAPostActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("zebra quasar", ask.getStringExtra("question_data"));
    }

    /** The search is sent 400 ms after the text changes. */
    private static void waitForResults(RecyclerView results) {
        // idleFor moves the main looper clock on by 400 ms, so the delayed search fires without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Waits until the list is visible and holds at least one row.
        TestHost.idleUntil("the results", () -> results.getVisibility() == View.VISIBLE && results.getAdapter().getItemCount() > 0);
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String questionText(RecyclerView list, int position) {
        return ((TextView) bind(list, position).itemView.findViewById(R.id.tvQuestion)).getText().toString();
    }
}
