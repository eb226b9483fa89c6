/*
 * Routes the test module's screens: reads testScreenNavigation from the extras, opens the matching
 * screen for a result, and chains the next screen from each returned result. Instruction results
 * come back under request code 1002 and may open TestQuestionActivity under 1003, or under 1005
 * for board paper solutions. A question result naming "View Report" opens AttemptHistoryActivity.
 * A missing, empty or unrouted result backs out through onBackPressed, which hands the last
 * received intent to the caller.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.test.neet.controller.TestPracticeActivity;

public class TestLauncherActivity extends BaseActivity {

    /**
     * Holds the last result intent that had extras; onBackPressed returns it, so it is null until
     * such a result arrives.
     */
    private Intent activityResultBundleData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_launcher);
        manageTestScreenNavigation();
    }

    /**
     * Returns null after a toast and finish when the intent has no extras.
     */
    private Bundle getBundle() {
        Bundle bundle = this.getIntent().getExtras();
        if (null == bundle) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            finish();
        }
        return bundle;
    }

    private void manageTestScreenNavigation() {
        Bundle bundle = this.getBundle();

        if (null == bundle) {
            finish();
            return;
        }

        String screenToNavigate = bundle.getString("testScreenNavigation", "");
        // Plain instructions and board paper solutions both open TestInstructionActivity, which
        // tells them apart by this same key. An unknown value opens nothing and leaves this
        // activity open.
        switch (screenToNavigate) {

            case "TestInstruction":
                launchTestInstructionActivity(bundle);
                break;
            case "View Report":
                launchTestReportScreen(bundle);
                break;
            case "View Solution":
                launchTestViewSolutionScreen(bundle);
                break;
            case "Neet Test Practice":
                openTestPracticeActivity(bundle);
                break;
            case "Test Instruction Board Paper Solutions":
                launchTestInstructionActivity(bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A result without extras ends the chain.
        if (null == intent || null == intent.getExtras()) {
            onBackPressed();
            return;
        }
        activityResultBundleData = intent;
        String testScreenToNavigate = intent.getExtras().getString("testScreenNavigation", "");

        if (TextUtils.isEmpty(testScreenToNavigate)) {
            onBackPressed();
            return;
        }

        // Only 1002 and 1003 lead on. Results for 1001, 1004 and 1005 fall to default and close
        // this activity, passing their intent back.
        switch (requestCode) {
            case 1002:
                handleTestInstructionScreenResultCode(resultCode, intent, testScreenToNavigate);
                break;
            case 1003:
                handleTestQuestionScreenResultCode(resultCode, intent, testScreenToNavigate);
                break;
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * Any other value leaves this activity open with no new screen.
     */
    private void handleTestInstructionScreenResultCode(int resultCode, Intent intent, String testScreenToNavigate) {
        if (testScreenToNavigate.equalsIgnoreCase("Test Question Activity ")) {
            launchTestQuestionActivity(resultCode, intent, testScreenToNavigate);
        } else if (testScreenToNavigate.equalsIgnoreCase("Test Instruction Board Paper Solutions")) {
            openBoardPaperSolutionActivity(resultCode, intent, testScreenToNavigate);
        }
    }

    private void handleTestQuestionScreenResultCode(int resultCode, Intent intent, String testScreenToNavigate) {
        if (testScreenToNavigate.equalsIgnoreCase("View Report")) {
            launchTestReportScreen(intent.getExtras());
        } else {
            onBackPressed();

        }
    }

    /**
     * A non-OK result backs out; the empty intent set here is replaced by the setResult in
     * onBackPressed.
     */
    private void launchTestQuestionActivity(int pResultCode, Intent intent, String pTestScreenToNavigate) {
        if (pResultCode != RESULT_OK || TextUtils.isEmpty(pTestScreenToNavigate)) {
            Intent pIntent = new Intent();
            setResult(RESULT_OK, pIntent);
            onBackPressed();
            return;
        }
        starTests(intent);
    }

    /**
     * Reuses the returned extras, including duration, current question and test user id, as the
     * question screen's input.
     */
    private void starTests(Intent pIntent) {
        Bundle bundle = pIntent.getExtras();
        bundle.putString("testScreenNavigation", "Test Question Activity ");
        this.openActivityForResultTestModule(TestQuestionActivity.class, bundle, 1003);
    }

    private void launchTestInstructionActivity(Bundle paasedBundle) {
        this.openActivityForResultTestModule(TestInstructionActivity.class, paasedBundle, 1002);
    }

    public void launchTestReportScreen(Bundle passedBundle) {
        this.openActivityForResultTestModule(AttemptHistoryActivity.class, passedBundle, 1001);
    }

    public void launchTestViewSolutionScreen(Bundle passedBundle) {
        this.openActivityForResultTestModule(ViewSolutionsReportActivityNew.class, passedBundle, 1005);
    }

    /**
     * Unlike the other launches, opens the screen directly with a slide transition under request
     * code 1004, not through openActivityForResultTestModule.
     */
    public void openTestPracticeActivity(Bundle passedBundle) {
        Intent intent = new Intent(this, TestPracticeActivity.class);
        intent.putExtras(passedBundle);
        startActivityForResult(intent, 1004);
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    private void openBoardPaperSolutionActivity(int resultCode, Intent intent, String testScreenToNavigate) {
        if (resultCode != RESULT_OK || TextUtils.isEmpty(testScreenToNavigate)) {
            onBackPressed();
            return;
        }
        // Board paper solutions open the question screen under 1005, so its result closes this
        // activity instead of being chained.
        this.openActivityForResultTestModule(TestQuestionActivity.class, intent.getExtras(), 1005);
    }

    @Override
    public void onBackPressed() {
        // Hands back the last result intent, or a null intent if none arrived.
        setResult(RESULT_OK, activityResultBundleData);
        finish();
    }
}
