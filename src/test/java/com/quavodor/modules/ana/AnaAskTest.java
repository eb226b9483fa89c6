/*
 * Drives the question-asking flow against the ReplacementServer that TestHost points the app at,
 * with a newly registered, signed-in user for each test. Screens are built one at a time with
 * Robolectric: the next screen's intent is taken from the shadow of the screen that started it,
 * and its result is handed back with receiveResult, so every step must follow the one before it.
 * What the app sent is checked by reading the server's stored records. A request-queue listener
 * counts requests in flight, so waits on spinners end only when no list load is pending.
 */
package com.quavodor.modules.ana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.ImageEditActivitty;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.activities.AnASimilarQuestionsActivity;
import com.quavodor.modules.ana.controller.activities.AnaSubjectChapterActivity;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AnAManager;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.testsupport.TestHost;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.ReplacementServer;

/** Asking a question: the post screen, similar questions, the subject and chapter pick and the ask limit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnaDashboardTest.ShadowOfflineService.class,
        instrumentedPackages = "com.quavodor.modules.offline.services")
public class AnaAskTest {

    /**
     * Set in setUp; its store holds the records the app's requests produced, which the assertions
     * read back.
     */
    private ReplacementServer server;
    /**
     * Id of the user registered in setUp, used to find that user's questions in the store.
     */
    private long userId;
    /** Requests the app has queued and not yet finished (spinners here may ask twice for one list). */
    private final AtomicInteger inFlight = new AtomicInteger();

    /**
     * Runs before each test, so each one starts with the app aimed at the server and a user signed
     * in.
     */
    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        QuavodorApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            // Every queued request adds one and every finished one takes one off, so the count is
            // zero only once all queued requests have finished.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.decrementAndGet();
            }
        });
    }

    @Test
    public void askWithAPictureShowsSimilarQuestionsThenPostsInTheChosenChapter() throws Exception {
        // Counted before asking, so the check after submit sees exactly one new upload whatever
        // the store already held.
        int uploadsBefore = server.store().records("anaUploads").size();
        Intent dashboardIntent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(DashboardActivity.TABS.SELECTED_TAB, DashboardActivity.TABS.ANA);
        // The dashboard opens on the ANA tab so its ask button is on screen.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        dashboard.findViewById(R.id.askFabButton).performClick();
        // The ask button starts the post screen; the test builds that screen from the intent it
        // started.
        AnAPostActivity post = Robolectric.buildActivity(AnAPostActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ((EditText) post.findViewById(R.id.et_add_answer)).setText("What is the HCF of 12 and 18 by Euclid's algorithm?");

        // The picture: the camera app writes into the file the app hands it, then the app's editor keeps it.
        attachCameraPicture(post);

        post.findViewById(R.id.tv_submit).performClick();
        // Robolectric's list of starts for a result also holds the dashboard's start of this screen: wait for the next one.
        TestHost.idleUntil("the similar questions", () -> {
            // Peeking leaves the entry in place, so each poll looks at the same head until it
            // names the similar-questions screen, which the get below then takes.
            ShadowActivity.IntentForResult next = shadowOf(post).peekNextStartedActivityForResult();
            return next != null && AnASimilarQuestionsActivity.class.getName().equals(next.intent.getComponent().getClassName());
        });
        Intent similarIntent = shadowOf(post).getNextStartedActivityForResult().intent;
        // The picture was uploaded before the similar questions were shown.
        assertEquals(1, server.store().records("anaUploads").size() - uploadsBefore);
        AnASimilarQuestionsActivity similar = Robolectric.buildActivity(AnASimilarQuestionsActivity.class, similarIntent)
                .setup().get();
        RecyclerView list = similar.findViewById(R.id.rcvSimilarQuestions);
        // The last row carries the Ask Anyway button; row 0 is the first similar question.
        RecyclerView.ViewHolder last = bind(list, list.getAdapter().getItemCount() - 1);
        assertEquals("What is the HCF of 96 and 404 using Euclid's division algorithm?",
                ((android.widget.TextView) bind(list, 0).itemView.findViewById(R.id.tvQuestion)).getText().toString());
        last.itemView.findViewById(R.id.btnAskAnyway).performClick();
        // The test hands the similar screen's OK result back to the post screen itself, and that
        // result makes the post screen start the subject and chapter pick.
        shadowOf(post).receiveResult(similarIntent, Activity.RESULT_OK, null);

        Intent pickIntent = shadowOf(post).getNextStartedActivityForResult().intent;
        AnaSubjectChapterActivity pick = Robolectric.buildActivity(AnaSubjectChapterActivity.class, pickIntent).setup().get();
        // Spinner positions 1 and 2; the assertions below expect them to give subject id 1 and
        // chapter id 2001.
        chooseSubjectAndChapter(pick, 1, 2);
        pick.findViewById(R.id.btnDone).performClick();
        // Done asks the server about the day's ask limit first, so the pick finishes only after
        // that reply arrives.
        TestHost.idleUntil("the ask limit check", pick::isFinishing);
        // The pick's result intent carries the chosen subject and chapter back, and the post
        // screen then sends the question.
        shadowOf(post).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        // The post screen finishes only after the question has been accepted.
        TestHost.idleUntil("the question", post::isFinishing);
        JSONObject asked = lastQuestionOf(userId);
        assertEquals(1, asked.getLong("subjectId"));
        assertEquals(2001, asked.getLong("chapterId"));
        // The stored html is the typed text, a line break, then an image tag whose source is under
        // the server's ana uploads path, so the uploaded picture is linked into the question.
        assertTrue(asked.getString("html").startsWith("What is the HCF of 12 and 18 by Euclid's algorithm?<br/><img src=\""
                + server.getBaseUrl() + "/uploads/ana/"));
        assertEquals("Your question has been posted. We will notify you when it is answered.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void similarQuestionsShowWhoAskedThem() {
        List<AppData> answers = new ArrayList<>();
        // The search is called directly, without the post screen, and its single answer is
        // collected.
        new AskAnswerManager(new AskAnswerParser(), collect(answers)).searchAskAnswer("ASKANSWER_ASK_QUESTION_TAG", 0, 5,
                "What is the HCF of 12 and 18 by Euclid's algorithm?", "", "ASK", true);
        TestHost.idleUntil("the similar questions", () -> answers.size() == 1);
        // The similar-questions screen is built with no extras and shows this application-wide
        // data, so it is set before the activity is built.
        QuavodorApplication.getInstance().setAskandAnswerInitData(((AddAsnwerData) answers.get(0)).getAskandAnswerInitData());
        AnASimilarQuestionsActivity similar = Robolectric.buildActivity(AnASimilarQuestionsActivity.class).setup().get();
        View row = bind(similar.findViewById(R.id.rcvSimilarQuestions), 0).itemView;
        assertEquals("What is the HCF of 96 and 404 using Euclid's division algorithm?",
                ((android.widget.TextView) row.findViewById(R.id.tvQuestion)).getText().toString());
        // Each row also shows the name of the user who asked that question.
        assertEquals("Sneha Kapoor", ((android.widget.TextView) row.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void similarQuestionsStayListedWhenTheScreenIsRecreated() {
        List<AppData> answers = new ArrayList<>();
        new AskAnswerManager(new AskAnswerParser(), collect(answers)).searchAskAnswer("ASKANSWER_ASK_QUESTION_TAG", 0, 5,
                "What is the HCF of 12 and 18 by Euclid's algorithm?", "", "ASK", true);
        TestHost.idleUntil("the similar questions", () -> answers.size() == 1);
        AskandAnswerInitData similarData = ((AddAsnwerData) answers.get(0)).getAskandAnswerInitData();
        QuavodorApplication.getInstance().setAskandAnswerInitData(similarData);
        // With hideAskAnyWay true the last row still exists, but its button is hidden.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnASimilarQuestionsActivity.class)
                .putExtra("hideAskAnyWay", true);
        // recreate destroys and rebuilds the activity, so the list must come back from the saved
        // data and not only from the first creation.
        AnASimilarQuestionsActivity similar = Robolectric.buildActivity(AnASimilarQuestionsActivity.class, intent)
                .setup().recreate().get();
        RecyclerView list = similar.findViewById(R.id.rcvSimilarQuestions);
        assertEquals("What is the HCF of 96 and 404 using Euclid's division algorithm?",
                ((android.widget.TextView) bind(list, 0).itemView.findViewById(R.id.tvQuestion)).getText().toString());
        // One row per similar question, plus the final Ask Anyway row.
        assertEquals(similarData.getQuestionList().size() + 1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, bind(list, list.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.btnAskAnyway).getVisibility());
    }

    @Test
    public void askLimitWarnsOnceTheDaysQuestionsInASubjectAreUsed() {
        // Three accepted questions in subject 1 today; the warning below reports that count for
        // Mathematics.
        for (int i = 1; i <= 3; i++) {
            ask("Limit question " + i + " about real numbers", 1, 2001);
        }
        AnaSubjectChapterActivity pick = Robolectric.buildActivity(AnaSubjectChapterActivity.class).setup().get();
        chooseSubjectAndChapter(pick, 1, 2);
        pick.findViewById(R.id.btnDone).performClick();
        // The warning comes after the server reply, so the test waits for a dialog to appear.
        TestHost.idleUntil("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have already asked 3 questions in Mathematics today. More questions today may take longer to be"
                + " answered. Do you want to ask anyway?", shadowOf(warning).getMessage().toString());
        // Declining to ask anyway finishes the pick with RESULT_CANCELED, so no question is sent.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());

        // Clears the recorded dialog, so the null check below sees only dialogs from the second
        // pick.
        ShadowAlertDialog.reset();
        AnaSubjectChapterActivity science = Robolectric.buildActivity(AnaSubjectChapterActivity.class).setup().get();
        // Subject position 2 has no questions today, so Done passes without a warning and finishes
        // with RESULT_OK.
        chooseSubjectAndChapter(science, 2, 2);
        science.findViewById(R.id.btnDone).performClick();
        TestHost.idleUntil("the science pick", science::isFinishing);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(science).getResultCode());
    }

    @Test
    public void emptyOrOneLetterQuestionIsRefused() {
        AnAPostActivity post = Robolectric.buildActivity(AnAPostActivity.class).setup().get();
        // With no text, the refusal is a toast shown before any request is made.
        post.findViewById(R.id.tv_submit).performClick();
        assertEquals("Please ask your question to proceed", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.et_add_answer)).setText(" a ");
        post.findViewById(R.id.tv_submit).performClick();
        assertEquals("Your question should contain atleast 2 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        // No screen was started, so neither refusal got as far as the similar-questions step.
        assertNull(shadowOf(post).getNextStartedActivity());

        List<AppData> answers = new ArrayList<>();
        // The server refuses too: asking directly with only a line break tag as text returns a
        // false status with its own message.
        new AnAManager(new AskAnswerParser(), collect(answers)).askQuestion("ANA_ASK_QUESTION", "<br/>", null, 1, 10,
                1, 1001, 2001, "forceAsk", 0, null);
        TestHost.idleUntil("the refusal", () -> answers.size() == 1);
        AddAsnwerData refused = (AddAsnwerData) answers.get(0);
        assertFalse(refused.isStatus());
        assertEquals("Please write your question (at least 2 characters)", refused.getMessage());
        // Nothing was stored for the user, who asked no other question in this test.
        assertNull(lastQuestionOf(userId));
    }

    // ------------------------------------------------------------------ helpers

    /** Takes a picture with the ask screen's camera, then saves it in the editor, as the user would. */
    static void attachCameraPicture(AnAPostActivity post) throws Exception {
        // Granted up front so the camera choice goes on to start the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        post.findViewById(R.id.tv_camera).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 40 by 30 PNG into the file the app handed to the camera.
        File picture = new File(post.getExternalFilesDir(null), "image_edit.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The OK result carries an empty intent: the app reads the picture from its own file, then
        // starts the editor.
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent edit = shadowOf(post).getNextStartedActivityForResult().intent;
        ImageEditActivitty editor = Robolectric.buildActivity(ImageEditActivitty.class, edit).setup().get();
        editor.findViewById(R.id.ivSave).performClick();
        // The editor finishes once its save is done, and its result intent then goes back to the
        // post screen.
        TestHost.idleUntil("the edited picture", editor::isFinishing);
        shadowOf(post).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /**
     * Subject and chapter lists load by request, and a spinner may request one list twice. Each
     * wait therefore also needs the in-flight count at zero. Choosing a subject loads its
     * chapters, so the chapter wait must come after it. Idling the looper at the end lets the
     * selection listeners run.
     */
    private void chooseSubjectAndChapter(AnaSubjectChapterActivity pick, int subjectPosition, int chapterPosition) {
        Spinner subject = pick.findViewById(R.id.spinnerSubject);
        Spinner chapter = pick.findViewById(R.id.spinnerChapter);
        TestHost.idleUntil("the subjects", () -> subject.getCount() == 3 && inFlight.get() == 0);
        subject.setSelection(subjectPosition, false);
        TestHost.idleUntil("the chapters", () -> chapter.getCount() > chapterPosition && inFlight.get() == 0);
        chapter.setSelection(chapterPosition, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the last match while scanning, so it returns the user's latest question in store
     * order, or null when the user has none.
     */
    private JSONObject lastQuestionOf(long user) {
        JSONObject last = null;
        for (JSONObject q : server.store().records("anaQuestions")) {
            if (q.optLong("userId") == user) {
                last = q;
            }
        }
        return last;
    }

    /**
     * Creates and binds a new holder outside the list's layout, so any row can be read whether or
     * not it is on screen.
     */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Asks a question through the app's AnAManager, as AnAPostActivity does, and waits for the answer. */
    private static void ask(String text, int subjectId, int chapterId) {
        // Asks at class 10, with a chapter id but no other id, and fails the test if the server
        // answers with a false status.
        List<AppData> answers = new ArrayList<>();
        new AnAManager(new AskAnswerParser(), collect(answers)).askQuestion("ANA_ASK_QUESTION", text, null, 1, 10,
                subjectId, 0, chapterId, "forceAsk", 0, null);
        TestHost.idleUntil("the question", () -> answers.size() == 1);
        assertTrue(((AddAsnwerData) answers.get(0)).isStatus());
    }

    /**
     * Collects each successful answer; a server error or a parse error is thrown as an
     * AssertionError, so it fails the test instead of leaving the list short.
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
