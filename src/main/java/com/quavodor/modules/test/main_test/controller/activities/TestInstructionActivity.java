/*
 * Loads a test's instructions, shows them in TestInstructionFragment and, when the user taps next,
 * returns the data needed to start the test to the activity that launched it. A bundle
 * testCategory of 5 takes a separate path: ContentManager turns the testId_key map into chapter
 * ids and fetches SLO data, and its callback then requests TG instructions. Other tests fetch
 * instructions from TestManager when getAppNavigationMode is 1 and from
 * OfflineBackgroundTaskManager otherwise. Responses reach onAPIResponse and are routed by request
 * tag, and the fetched instructions are kept in a field the start steps rely on. The back, start
 * and board-paper paths set RESULT_OK and finish, naming the next screen through
 * testScreenNavigation in the returned extras.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.offline.model.manager.OfflineBackgroundTaskManager;
import com.quavodor.modules.test.main_test.controller.fragments.TestInstructionFragment;
import com.quavodor.modules.test.main_test.model.data.TestInstructionsData;
import com.quavodor.modules.test.main_test.model.data.TestStartInfoData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TestInstructionActivity extends BaseActivity implements TestInstructionFragment.FragmentInteractionListener,
      OnAPIResponseListener, ContentManager.ContentDataFetchListener {

   private ProgressBar progressBar;
   /**
    * Set by setTestInstructionData and read by startTest, onStartTestApiResponse and startTGTests;
    * startTest backs out when it is null.
    */
   private TestInstructionsData testInstructions;
   /**
    * Parsed from the bundle's testId string with -1 as the fallback passed to AppUtils.parseInt;
    * sent to the fragment and to the start-test call.
    */
   private int testId;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      isThisActivity10InchCompatible = 1;
      super.onCreate(savedInstanceState);
      // The layout must exist first, because setUpToolbar looks up the toolbar and the fetch shows
      // the progress bar.
      intiUi();
      setUpToolbar();
      getTestInstructions();
   }

   private void getTestInstructions() {

      Bundle bundle = this.getIntent().getExtras();
      // Without extras neither flow can run, so the screen closes after a toast, without setting a
      // result.
      if (null == bundle) {
         showLongToast("Sorry! Something went wrong. Please try again later.");
         finish();
      } else {

         // Category 5 is routed to the TG flow here and again in onClickNextBtn.
         if (bundle.getInt("testCategory", -1) == 5) {

            startTgFlow();

         } else {
            getTestInstructionData(bundle);

         }
      }
   }

   private void getTestInstructionData(Bundle bundle) {
      showProgressBar(progressBar);
      testId = AppUtils.parseInt(bundle.getString("testId", ""), -1);

      // Mode 1 requests instructions through TestManager. Any other mode hands the whole bundle to
      // OfflineBackgroundTaskManager under the same request tag.
      if (getAppNavigationMode(bundle) == 1) {
         testId = AppUtils.parseInt(bundle.getString("testId", ""), -1);

         new TestManager(new TestParser(), this).getInstructions("request_tag_get_test_instructions",
               testId);
      } else {

         new OfflineBackgroundTaskManager("request_tag_get_test_instructions", bundle, this).execute();
      }
   }

   private void startTgFlow() {
      // The testId_key map is read again in getTgInstructionData and startTGTests.
      HashMap<String, Integer> testDataMap = (HashMap<String, Integer>) getIntent().
            getSerializableExtra("testId_key");

      showProgressBar(progressBar);
      // This ContentManager, built without a parser, only derives the chapter id string. A second
      // one with a parser and this activity as listener fetches the SLOs, and onSloDataFetch
      // continues the flow.
      ContentManager contentManager = new ContentManager();
      String chapterId = contentManager.getChapterIdsFromChapterMap(testDataMap);
      contentManager = new ContentManager(new ContentParser(), this);
      contentManager.getSloData(this, "fetch_slos", chapterId);

   }

   /**
    * Second step of the TG flow: sends the comma-separated SLO ids with the subject id, textbook
    * id and testId_key map under request_tag_get_tg_test_instructions.
    */
   private void getTgInstructionData(String sloIds) {
      Bundle bundle = this.getIntent().getExtras();

      showProgressBar(progressBar);
      HashMap<String, Integer> testDataMap = (HashMap<String, Integer>) this.getIntent().
            getSerializableExtra("testId_key");

      int subjectId = bundle.getInt("subjectId", -1);
      // The textbook id is stored as a long and narrowed to int; it is -1 when absent.
      int textBkId = (int) bundle.getLong("textbookID", -1);

      TestManager testManager = new TestManager(new TestParser(), this);
      testManager.getTGInstructions(sloIds, textBkId, subjectId, testDataMap, "request_tag_get_tg_test_instructions");
   }

   private void intiUi() {
      setContentView(R.layout.activity_test_instruction);
      progressBar = (ProgressBar) findViewById(R.id.progressBar);
   }

   /**
    * Does nothing; the progress bar shown before the fetch is not hidden here.
    */
   @Override
   public void onDataNotFound() {
   }


   /**
    * Replaces whatever is in R.id.container. commitAllowingStateLoss lets the commit run even
    * after the activity state is saved, and any exception is only logged.
    */
   private void commitFragment(Fragment fragment) {
      if (null != fragment) {
         FragmentManager fragmentManager = getSupportFragmentManager();
         FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
         fragmentTransaction.replace(R.id.container, fragment);

         try {
            fragmentTransaction.commitAllowingStateLoss();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   private void setUpToolbar() {

      Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
      toolbar.setTitleTextColor(Color.WHITE);
      toolbar.setTitle("Test Instruction screen");
      toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onBackPressed();
         }
      });
   }

   /**
    * TestInstruction navigation calls the start-test API. Board paper solutions instead return the
    * bundle with the test name at once. Any other value does nothing.
    */
   private void startTest() {
      Bundle bundle = this.getIntent().getExtras();
      if (null == testInstructions || null == bundle) {
         showShortToast("Sorry! Something went wrong. Please try again later.");
         onBackPressed();
         return;
      }
      String testScreenNavigation = bundle.getString("testScreenNavigation", "");

      if (testScreenNavigation.equalsIgnoreCase("TestInstruction")) {
         callStartTestApi(bundle);
      } else if (testScreenNavigation.equalsIgnoreCase("Test Instruction Board Paper Solutions")) {
         // The "" + concatenation turns a null name into the text "null" rather than a null extra.
         bundle.putString("passedTestName", "" + testInstructions.getTestName());
         bundle.putString("testScreenNavigation", "Test Instruction Board Paper Solutions");

         Intent intent = new Intent();
         intent.putExtras(bundle);
         setResult(RESULT_OK, intent);
         finish();

      }

   }

   /**
    * Online mode calls TestManager.startTest with the test id and the TestExpirationId extra,
    * which is 0 if absent. Offline mode uses a TestStartInfoData already in the bundle, or else
    * asks OfflineBackgroundTaskManager, adding the instructions' duration.
    */
   private void callStartTestApi(Bundle bundle) {

      showProgressDialog();

      if (getAppNavigationMode(bundle) == 1) {
         int testExpirationID = getIntent().getIntExtra("TestExpirationId", 0);

         new TestManager(new TestParser(), this).startTest("request_tag_start_test", "" + testId, "" + testExpirationID);
      } else {
         testId = AppUtils.parseInt(bundle.getString("testId", ""), -1);
         TestStartInfoData testStartInfo = (TestStartInfoData) bundle.getSerializable("TestStartInfoData");
         // A start info that is already supplied skips the background task and goes straight to
         // the result step.
         if (null != testStartInfo)
            onStartTestApiResponse(testStartInfo);
         else {
            bundle.putInt("testDuration", testInstructions.getDuration());

            new OfflineBackgroundTaskManager("request_tag_start_test", bundle, this).execute();
         }

      }
   }

   @Override
   public void onClickNextBtn() {
      Bundle bundle = getIntent().getExtras();

      if (bundle.getInt("testCategory", -1) == 5) {
         startTGTests();
      } else {
         startTest();
      }

   }

   @Override
   public void onAPIResponse(AppData dataObject, String requestTag) {
      // Both spinners are hidden before anything else, so every response, including a null one,
      // ends the loading state.
      hideProgressBar(progressBar);
      hideProgressDialog();
      if (null != dataObject) {

         if (dataObject.isSucceeded()) {

            switch (requestTag) {
               case "request_tag_get_test_instructions":
                  setTestInstructionData(dataObject);
                  break;

               // TG instructions reuse the same handler, so the fragment is built the same way for
               // both flows.
               case "request_tag_get_tg_test_instructions":
                  setTestInstructionData(dataObject);
                  break;
               case "request_tag_start_test":
                  onStartTestApiResponse(dataObject);
                  break;

               default:
                  break;
            }
         } else {
            handleCommonErrors(dataObject);
         }
      }
   }

   /**
    * The response must be a TestStartInfoData, as the cast throws otherwise. Its remaining time,
    * current question and test user id go into the extras returned to the caller.
    * testScreenNavigation becomes "Test Question Activity " with a trailing space, which
    * TestLauncherActivity compares against exactly.
    */
   private void onStartTestApiResponse(AppData dataObject) {
      hideProgressDialog();
      TestStartInfoData testStartInfoData = (TestStartInfoData) dataObject;
      if (null == testInstructions) {
         showShortToast("Sorry! Something went wrong. Please try again later.");
         return;
      }

      Bundle extras = getIntent().getExtras();
      extras.putString("testScreenNavigation", "Test Question Activity ");
      extras.putInt("testDuration", testStartInfoData.getTimeLeft());
      extras.putInt("CurrentQuestion", testStartInfoData.getCurrentQuestion());
      extras.putInt("testUserId", testStartInfoData.getTestUserId());

      Intent intent = new Intent();
      intent.putExtras(extras);
      setResult(RESULT_OK, intent);
      finish();

   }


   /**
    * Starts a TG test without a start-test API call. Duration and test user id come from the
    * instructions, the question starts at 1, and the chapter ids are recomputed from testId_key.
    */
   private void startTGTests() {
      HashMap<String, Integer> testIds = (HashMap<String, Integer>) getIntent().
            getSerializableExtra("testId_key");
      Bundle bundle = getIntent().getExtras();
      bundle.putString("testScreenNavigation", "Test Question Activity ");
      bundle.putInt("testDuration", testInstructions.getDuration());
      bundle.putInt("CurrentQuestion", 1);
      String chapterIds = new ContentManager().getChapterIdsFromChapterMap(testIds);
      bundle.putString("chapterIds", chapterIds);
      bundle.putInt("testUserId", testInstructions.getTestUserId());
      bundle.putString("testFeature", testInstructions.getFeature());
      // The question screen reads the test's stats by "testId" and finishes only a test of type
      // "1"; a generated test is an MCQ test.
      bundle.putString("testId", testInstructions.getOrgTestId());
      bundle.putString("testType", "1");

      Intent intent = new Intent();
      intent.putExtras(bundle);
      setResult(RESULT_OK, intent);
      finish();
   }

   @Override
   public void onSloDataFetch(List<SloData> dataList, String commaSepSLoIds) {

      getTgInstructionData(commaSepSLoIds);

   }

   @Override
   public void onHandleCommonError(AppData dataObject) {

      handleCommonErrors(dataObject);
   }

   @Override
   public void onInternalServerError(String errorMsg, String requestTag) {
      hideProgressBar(progressBar);
      hideProgressDialog();
      showShortToast(errorMsg);
   }

   @Override
   public void onAPIParsingException(JSONException jsonException, String requestTag) {
      hideProgressBar(progressBar);
      hideProgressDialog();
      showShortToast(jsonException.getMessage());
   }

   /**
    * Keeps the instructions for the start steps and passes them to the fragment with the test id,
    * the category and the launching intent's attemptHistory extra.
    */
   private void setTestInstructionData(AppData dataObject) {
      testInstructions = (TestInstructionsData) dataObject;

      Bundle bundle = new Bundle();
      bundle.putSerializable("passedInstructionData", testInstructions);
      bundle.putInt("testId", testId);
      bundle.putInt("testCategory", getIntent().getIntExtra("testCategory", -1));
      bundle.putSerializable("attemptHistory", getIntent().getSerializableExtra("attemptHistory"));

      Fragment fragment = TestInstructionFragment.newInstance(bundle);

      commitFragment(fragment);
   }

   /**
    * Cancelling still returns RESULT_OK, but with a null passedBundle extra and no
    * testScreenNavigation. A caller such as TestLauncherActivity treats that as going back.
    */
   @Override
   public void onBackPressed() {
      hideProgressBar(progressBar);
      hideProgressDialog();
      Intent intent = new Intent();
      intent.putExtra("passedBundle", (Serializable) null);
      setResult(RESULT_OK, intent);
      finish();
   }
}
