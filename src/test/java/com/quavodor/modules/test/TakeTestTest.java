package com.quavodor.modules.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.test.main_test.controller.activities.AttemptHistoryActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestInstructionActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestQuestionActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TakeTestTest {

    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        Task<Void> defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(ConfigManager.DEFAULT_CONFIG_MAP);
        TestHost.idleUntil("config defaults", defaults::isComplete);
    }

    @Test
    public void explore() {
        TestHost.registerAndSignIn("Asha", "secret123");
        TestLauncherActivity launcher = launcher(chapterTestExtras("7301", "1"));
        TestQuestionActivity questions = startThroughInstructions(launcher);
        // 1: single choice, option A (wrong: -1)
        click(question(questions), R.id.rlOptionA);
        next(questions);
        // 2: multiple choice, A and C
        click(question(questions), R.id.rlOptionC);
        click(question(questions), R.id.rlOptionA);
        next(questions);
        // 3: one digit, 4
        digit(question(questions), R.id.rv1stPlace, 4);
        next(questions);
        // 4: matrix A-P, B-Q
        question(questions).getView().findViewWithTag("1#1").performClick();
        question(questions).getView().findViewWithTag("2#2").performClick();
        next(questions);
        // 6: keyboard 45
        ((com.quavodor.modules.test.main_test.controller.fragments.InputTypeKeyboardTestQuestionFragment) question(questions)).onClickKeyBoardItem("4");
        ((com.quavodor.modules.test.main_test.controller.fragments.InputTypeKeyboardTestQuestionFragment) question(questions)).onClickKeyBoardItem("5");
        next(questions);
        // 7: two digits 4 2
        digit(question(questions), R.id.rv10Place, 4);
        digit(question(questions), R.id.rv1stPlace, 2);
        assertEquals("END", ((TextView) questions.findViewById(R.id.btnNextQuestion)).getText().toString());
        questions.findViewById(R.id.btnNextQuestion).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil("finish", questions::isFinishing);
        shadowOf(launcher).receiveResult(questions.getIntent(), Activity.RESULT_OK, shadowOf(questions).getResultIntent());
        Intent toReport = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AttemptHistoryActivity.class.getName(), toReport.getComponent().getClassName());
        AttemptHistoryActivity report = Robolectric.buildActivity(AttemptHistoryActivity.class, toReport).setup().get();
        TestHost.idleUntil("the report", () -> report.findViewById(R.id.tvScore) != null);
        assertEquals("19", text(report, R.id.tvScore));
        assertEquals("5", text(report, R.id.tvCorrect));
        assertEquals("1", text(report, R.id.tvIncorrect));
        assertEquals("Percentage", text(report, R.id.tvpercentileHeading));
        assertEquals("79.2%", text(report, R.id.tvPercentage));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Bundle chapterTestExtras(String testId, String testType) {
        Bundle b = new Bundle();
        b.putInt("subjectId", 1);
        b.putLong("textbookID", 1001);
        b.putInt("chapter1d", 2001);
        b.putInt("hasAccess", 1);
        b.putInt("APP_NAVIGATION_MODE_KEY", 1);
        b.putString("passedTestName", "Real Numbers");
        b.putString("testId", testId);
        b.putInt("testStcMapId", 0);
        b.putString("testType", testType);
        b.putString("testFeature", "1");
        b.putInt("testCategory", 1);
        b.putInt("IS_PAUSE", 1);
        b.putString("testScreenNavigation", "TestInstruction");
        b.putInt("TestExpirationId", 0);
        return b;
    }

    static TestLauncherActivity launcher(Bundle extras) {
        Intent intent = new Intent().putExtras(extras);
        intent.setClassName("com.quavodor", TestLauncherActivity.class.getName());
        return Robolectric.buildActivity(TestLauncherActivity.class, intent).setup().get();
    }

    static TestQuestionActivity startThroughInstructions(TestLauncherActivity launcher) {
        Intent toInstruction = shadowOf(launcher).getNextStartedActivity();
        TestInstructionActivity instruction = Robolectric.buildActivity(TestInstructionActivity.class, toInstruction).setup().get();
        TestHost.idleUntil("instructions", () -> instruction.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        instruction.findViewById(R.id.btnNextQuestion).performClick();
        TestHost.idleUntil("start", instruction::isFinishing);
        shadowOf(launcher).receiveResult(toInstruction, Activity.RESULT_OK, shadowOf(instruction).getResultIntent());
        Intent toQuestions = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TestQuestionActivity.class.getName(), toQuestions.getComponent().getClassName());
        TestQuestionActivity questions = Robolectric.buildActivity(TestQuestionActivity.class, toQuestions).setup().get();
        TestHost.idleUntil("questions", () -> question(questions) != null);
        return questions;
    }

    static Fragment question(TestQuestionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.rlQuestionContainer);
    }

    static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    static void next(TestQuestionActivity activity) {
        Fragment before = question(activity);
        activity.findViewById(R.id.btnNextQuestion).performClick();
        TestHost.idleUntil("the next question", () -> question(activity) != before && question(activity).getView() != null);
    }

    static void digit(Fragment fragment, int list, int digit) {
        RecyclerView recycler = fragment.getView().findViewById(list);
        recycler.scrollToPosition(digit);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 2000, 200);
        recycler.findViewHolderForAdapterPosition(digit).itemView.findViewById(R.id.btn).performClick();
    }
}
