/*
 * Takes a chapter-generated test, category 5, through the launcher, instruction, question and
 * report screens with the TakeTestTest helpers. setUp signs in and sets course 103, matching the
 * courseId extra the launcher gets. One question is answered before the attempt is ended from the
 * back-press dialog. The report then has to show 1 correct of 10, a score of 4 and 10%.
 */
package com.quavodor.modules.test;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.Bundle;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.test.main_test.controller.activities.AttemptHistoryActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestInstructionActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestQuestionActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/** A test generated from the chapters picked in a subject's chapter sheet (test category 5). */
@RunWith(RobolectricTestRunner.class)
public class GeneratedTestTest {

    @Before
    public void setUp() {
        TestHost.pointAppAtServer();
        // Loads ConfigManager's default config map as the remote config defaults before sign-in.
        TestHost.setRemoteConfigDefaults(ConfigManager.DEFAULT_CONFIG_MAP);
        TestHost.registerAndSignIn("Nila", "secret123");
        // Matches the courseId extra of 103 given to the launcher below.
        QuavodorApplication.getInstance().setCourseId(103);
    }

    @Test
    public void generatedTestIsTakenAndReportedByItsTestUser() {
        // the extras ChapterListBottomSheetFragment.startTest gives the launcher
        Bundle extras = new Bundle();
        extras.putLong("textbookID", 1001);
        extras.putInt("subjectId", 1);
        extras.putInt("courseId", 103);
        extras.putString("textbookName", "Mathematics Class 10");
        extras.putBoolean("mEnableTgFeature", true);
        HashMap<String, Integer> chapters = new HashMap<>();
        chapters.put("Real Numbers", 2001);
        // The chapters go under testId_key as a serializable HashMap from chapter name to chapter
        // id.
        extras.putSerializable("testId_key", chapters);
        extras.putString("testScreenNavigation", "TestInstruction");
        extras.putInt("testCategory", 5);
        // The launcher is built from these extras, and the helpers then follow the screens it
        // opens in order: instructions, questions, report.
        TestLauncherActivity launcher = TakeTestTest.launcher(extras);
        TestInstructionActivity instruction = TakeTestTest.instructions(launcher);
        // 10 questions of 2 minutes: the generated test's duration comes in seconds
        assertEquals("20 min", TakeTestTest.text(instruction, R.id.tvTime).trim());
        TestQuestionActivity questions = TakeTestTest.start(launcher, instruction);

        // 217 = 13 x 16 + 9: the first option
        TakeTestTest.click(TakeTestTest.question(questions), R.id.rlOptionA);
        // Pressing back and confirming with the dialog's positive button ends the attempt after
        // one answered question.
        questions.onBackPressed();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AttemptHistoryActivity report = TakeTestTest.reportAfter(launcher, questions);

        // Out of 10 questions, 1 is correct, which gives 1 / 10 = 10%.
        assertEquals("4", TakeTestTest.text(report, R.id.tvScore));
        assertEquals("10", TakeTestTest.text(report, R.id.tvTotalQues));
        assertEquals("1", TakeTestTest.text(report, R.id.tvCorrect));
        assertEquals("10%", TakeTestTest.text(report, R.id.tvPercentage));
    }
}
