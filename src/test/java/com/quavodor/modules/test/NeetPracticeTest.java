/*
 * Checks the chapter practice path under Robolectric against the ReplacementServer that setUp
 * points the app at. A tap on a chapter's practice card gives the launcher intent, and the
 * launcher starts the practice screen straight away. The practice screen grades an answer on the
 * device, posts it to the server, and hands the updated questions back in its result intent on
 * back press. Each lookup waits first through TestHost.idleUntil on a described condition, so
 * later steps rely on the earlier waits having passed. A third test parcels an AppData on its own
 * to check that its card type survives.
 */
package com.quavodor.modules.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import androidx.fragment.app.DialogFragment;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.neet.controller.TestPracticeActivity;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.ReplacementServer;

/** Practice of previous-year questions from a chapter's practice card, graded on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NeetPracticeTest {

    /**
     * Set again in setUp before each test; the tests read the records in its store to see what the
     * app synced.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        // Each test starts from ConfigManager's default remote config map.
        TestHost.setRemoteConfigDefaults(ConfigManager.DEFAULT_CONFIG_MAP);
    }

    @Test
    public void practiceCardQuestionIsGradedSavedAndSyncedAndShowsSimilarQuestions() {
        // The returned id is compared below with the userId field of the synced answer.
        long userId = TestHost.registerAndSignIn("Tara", "secret123");
        Intent toLauncher = practiceCardTapped();
        // The card passes its question ids as one comma-separated string; 8321, the first, is the
        // one answered and synced below.
        assertEquals("8321,8322", toLauncher.getStringExtra("questionId"));
        TestLauncherActivity launcher = Robolectric.buildActivity(TestLauncherActivity.class, toLauncher).setup().get();
        // The launcher starts the practice screen itself, so that screen's intent is taken from
        // the launcher's shadow and used to build the practice activity.
        Intent toPractice = shadowOf(launcher).getNextStartedActivity();
        TestPracticeActivity practice = Robolectric.buildActivity(TestPracticeActivity.class, toPractice).setup().get();
        TestHost.idleUntil("the first question", () -> TestListingTest.texts(practice).contains("Question No. 1"));

        // r in a = bq + r is the remainder: the second option
        TestListingTest.findView(practice.getWindow().getDecorView(), R.id.rlOptionB).performClick();
        // The submit button is looked up and clicked only after this wait, so the click never runs
        // on a view that findView has not found yet.
        TestHost.idleUntil("the submit button", () -> TestListingTest.findView(practice.getWindow().getDecorView(), R.id.fab) != null);
        TestListingTest.findView(practice.getWindow().getDecorView(), R.id.fab).performClick();
        TestHost.idleUntil("the result sheet", () -> practice.getSupportFragmentManager().findFragmentByTag("ResultBottomSheetFragment") != null);
        // The result sheet can show before the upload is done, so the store is polled until an
        // entranceResponses record exists before its first entry is read.
        TestHost.idleUntil("the synced answer", () -> !server.store().records("entranceResponses").isEmpty());
        JSONObject synced = server.store().records("entranceResponses").get(0);
        assertEquals("8321", synced.optString("questionId"));
        assertEquals("1", synced.optString("isCorrect"));
        assertEquals(userId, synced.optLong("userId"));

        // the result sheet and the similar-question sheet draw their content into their dialogs
        DialogFragment result = (DialogFragment) practice.getSupportFragmentManager().findFragmentByTag("ResultBottomSheetFragment");
        result.getDialog().findViewById(R.id.btnPracticeSimilarQuestion).performClick();
        TestHost.idleUntil("the similar question", () -> similarQuestionTexts(practice).contains("Question No. 1"));

        // Back press sets the result intent; its AppData wraps a HashMap keyed by question id,
        // which is cast here unchecked.
        practice.onBackPressed();
        AppData updated = (AppData) shadowOf(practice).getResultIntent().getSerializableExtra("updatedQuestionsList");
        HashMap<Integer, TestQuestionData> map = (HashMap<Integer, TestQuestionData>) updated.getData();
        assertTrue(map.get(8321).getUserAnswerStatus());
        assertEquals(1, map.get(8321).getAttemptStatus());
    }

    /**
     * Gives an empty list while the similar-question sheet or its dialog is missing, so the
     * idleUntil condition can be polled without dereferencing null.
     */
    private static List<String> similarQuestionTexts(TestPracticeActivity practice) {
        DialogFragment similar = (DialogFragment) practice.getSupportFragmentManager()
                .findFragmentByTag("PracticeSimilarQuestionBottomSheetFragment");
        return similar == null || similar.getDialog() == null ? new ArrayList<String>()
                : TestListingTest.texts(similar.getDialog().getWindow().getDecorView());
    }

    /** An answer submitted before the screen is recreated (as on rotation) is still handed back. */
    @Test
    public void submittedAnswerIsHandedBackAfterTheScreenIsRecreated() {
        TestHost.registerAndSignIn("Mira", "secret123");
        TestLauncherActivity launcher = Robolectric.buildActivity(TestLauncherActivity.class, practiceCardTapped()).setup().get();
        ActivityController<TestPracticeActivity> controller =
                Robolectric.buildActivity(TestPracticeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        TestPracticeActivity practice = controller.get();
        TestHost.idleUntil("the first question", () -> TestListingTest.texts(practice).contains("Question No. 1"));
        TestListingTest.findView(practice.getWindow().getDecorView(), R.id.rlOptionB).performClick();
        TestListingTest.findView(practice.getWindow().getDecorView(), R.id.fab).performClick();
        TestHost.idleUntil("the synced answer", () -> !server.store().records("entranceResponses").isEmpty());

        // recreate destroys the activity and builds a new one; controller.get() then returns the
        // new instance, so practice is not used after this line.
        controller.recreate();
        TestPracticeActivity recreated = controller.get();
        TestHost.idleUntil("the question again", () -> TestListingTest.texts(recreated).contains("Question No. 1"));
        recreated.onBackPressed();
        AppData updated = (AppData) shadowOf(recreated).getResultIntent().getSerializableExtra("updatedQuestionsList");
        HashMap<Integer, TestQuestionData> map = (HashMap<Integer, TestQuestionData>) updated.getData();
        // An attempt status of 1 for question 8321 shows that the answer submitted before
        // recreation was kept.
        assertEquals(1, map.get(8321).getAttemptStatus());
    }

    /** An AppData made with a card type keeps it when its Bundle is parcelled, as Android does between screens. */
    @Test
    public void appDataKeepsItsCardTypeWhenItsBundleIsParcelled() {
        Bundle extras = new Bundle();
        extras.putSerializable("updatedQuestionsList", new AppData(2));
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(extras);
        // Writing leaves the parcel's position at its end; it is reset to 0 so that readBundle
        // reads what was just written.
        parcel.setDataPosition(0);
        // The AppData class loader lets the bundle resolve the serialized object; getSerializable
        // below rebuilds it, so the card type 2 passed to the constructor must survive
        // serialization.
        Bundle received = parcel.readBundle(AppData.class.getClassLoader());
        parcel.recycle();
        assertEquals(2, ((AppData) received.getSerializable("updatedQuestionsList")).getMnCardType());
    }

    /** Taps the practice card of a chapter's tests tab; gives the test launcher's intent. */
    private static Intent practiceCardTapped() {
        // The course id is set on the application before the chapter screen is built.
        QuavodorApplication.getInstance().setCourseId(103);
        Bundle extras = new Bundle();
        // The feature list passed to the chapter screen holds only TESTS.
        ArrayList<String> features = new ArrayList<>();
        features.add("TESTS");
        extras.putStringArrayList("ChapterFeaturekey", features);
        extras.putInt("subjectId", 1);
        extras.putLong("textbookID", 1001);
        extras.putInt("chapter1d", 2001);
        extras.putInt("hasAccess", 1);
        extras.putString("CHAPTER_NAME", "Real Numbers");
        ChapterDetailActivity chapter = Robolectric.buildActivity(ChapterDetailActivity.class,
                new Intent().putExtras(extras)).setup().get();
        // The card counts as ready once a START label shows; tvBtnTestStatus is then clicked and
        // the intent the chapter screen started is returned.
        TestHost.idleUntil("the practice card", () -> TestListingTest.texts(chapter).contains("START"));
        TestListingTest.findView(chapter.getWindow().getDecorView(), R.id.tvBtnTestStatus).performClick();
        Intent toLauncher = shadowOf(chapter).getNextStartedActivity();
        return toLauncher;
    }
}
