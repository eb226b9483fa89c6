/*
 * Shows a test report with one tab per kept attempt, loading the data online or from offline
 * storage before any tab exists. onCreate reads the test identifiers from the launch extras, and
 * loaddata starts a request whose reply arrives in onAPIResponse under the tag
 * get_attempt_history. In online navigation mode that reply goes straight to
 * onTestReportApiResponse. Otherwise a chain loads the questions, then the attempt answers, merges
 * the answers into the question list on a background thread and only then builds the report.
 * setUpTabLayout then creates the tabs and a pager adapter whose fragments read the activity's
 * shared fields.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.offline.model.manager.OfflineBackgroundTaskManager;
import com.quavodor.modules.test.main_test.controller.fragments.AttemptHistoryFragmentNew;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestStatsData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AttemptHistoryActivity extends BaseActivity implements OnAPIResponseListener, BaseActivity.onProgressDialogDismissListener {

    private ViewPager viewPager;

    private TabLayout tabLayout;
    /**
     * Report rows from the get_attempt_history reply. Only the first entry is read, for totals,
     * marks, percentile, ranks and the attempt list.
     */
    ArrayList<TestStatsData> testStatsDatas;
    private float max_marks;

    private String percentile;
    private String rank, refRank;

    private int testId;
    private int subjectId;
    private int testCategory;
    private int subjectColorId = R.color.color_primary;
    private int textbookId;
    private int chapterId;
    /**
     * Keeps "1" only when the launch has no extras. A bundle without the key gives "".
     */
    private String testFeature = "1";

    private int totalNoOfQues;
    /**
     * Attempts kept for display, in reply order. Its size sets the tab count, and pager position i
     * shows entry i. Entries are only ever appended.
     */
    private List<AttemptHistoryData> attemptHistoryDatas = new ArrayList<>();
    private int navigationFrom;
    private int plannerTest_SubCat;

    /**
     * Questions from the offline chain, changed in place by setAttemptHistoryData. The same list
     * is handed to every attempt fragment, and it stays empty in online mode.
     */
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<>();
    private int sessionId;
    /**
     * Set only by getTestReportForTestGen. It decides whether onTestReportApiResponse calls
     * trackTGFinishOType.
     */
    boolean isThisTGReport = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the flag is already set while the base activity's
        // creation runs.
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_attempt_history_activity);

        Bundle bundle = getIntent().getExtras();
        // With no extras every int field stays 0. A bundle that lacks a key gives -1 for subject,
        // textbook, chapter and category instead.
        if (bundle != null) {
            // testId arrives as a string extra and is converted by AppUtils.parseInt with 0 as the
            // second argument. textbookID is read as a long and narrowed to int.
            testId = AppUtils.parseInt(bundle.getString("testId", ""), 0);
            subjectId = bundle.getInt("subjectId", -1);
            textbookId = (int) bundle.getLong("textbookID", -1);
            chapterId = bundle.getInt("chapter1d", -1);
            testFeature = bundle.getString("testFeature", "");
            testCategory = bundle.getInt("testCategory", -1);
            subjectColorId = bundle.getInt("subjectColorId", R.color.color_primary);
        }

        // The toolbar is set up after the extras are read, so it uses the subject colour passed
        // in.
        setupToolbar();
        loaddata();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loaddata() {
        // The dialog shown here is hidden at the start of whichever response or error callback
        // comes back.
        showProgressDialog();
        // Category 5 is a test generator test
        if (testCategory == 5) {
            getTestReportForTestGen();
        } else {
            int testUserId = getIntent().getExtras().getInt("testUserId", 0);
            // Navigation mode 1 is online
            if (getAppNavigationMode(getIntent().getExtras()) == 1) {
                // The id goes out as text, so a testUserId of 42 is sent as "42". The reply comes
                // back to onAPIResponse under the same tag.
                new TestManager(new TestParser(), this).getAtemptHistory("get_attempt_history", testUserId + "");
            } else {
                // The offline manager receives the full extras and this activity as listener. It
                // replies under the same tag, so both modes share the first onAPIResponse branch.
                new OfflineBackgroundTaskManager("get_attempt_history", getIntent().getExtras(),
                        AttemptHistoryActivity.this).execute();
            }
        }
    }


    @Override
    protected void setupToolbar() {
        AppBarLayout full_app_bar_layout = findViewById(R.id.app_bar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Report");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The app bar takes the subject colour, while the toolbar inside it is set to the primary
        // colour.
        full_app_bar_layout.setBackgroundColor(getResources().getColor(subjectColorId));
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary));
    }

    private void setUpTabLayout(int attemptlistsize) {
        tabLayout = findViewById(R.id.tab_layout);
        // Tabs are numbered downward. With 3 kept attempts they read Attempt 3, Attempt 2, Attempt
        // 1, so the leftmost tab, position 0, shows attemptHistoryDatas.get(0).
        for (int i = attemptlistsize; i >= 1; i--) {
            tabLayout.addTab(tabLayout.newTab().setText("Attempt " + i));
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.viewpager);
        // The page count equals the tab count, so every page index is valid in
        // attemptHistoryDatas. Scalar report values are copied now, while subject, textbook,
        // chapter, feature and the question list are read from the activity when each page is
        // created.
        ReportActivityViewPagerAdapter adapter = new ReportActivityViewPagerAdapter
                (getSupportFragmentManager(), getIntent().getExtras(), tabLayout.getTabCount(), testId, testCategory, totalNoOfQues, max_marks, percentile, attemptHistoryDatas, navigationFrom, rank, refRank);
        viewPager.setAdapter(adapter);
        // This listener moves the tab when the pager is swiped, and the listener below moves the
        // pager when a tab is tapped, keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // Home closes the screen, and the method returns true to mark the item as handled.
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }

        }
        return true;
    }

    @Override
    public void onAPIResponse(final AppData data, String requestTag) {
        // The dialog is hidden first. Each later offline step shows it again before its request,
        // so it stays up through the whole chain.
        hideProgressDialog();

        // A null reply only hides the dialog.
        if (data != null) {
            if (data.isSucceeded()) {
                if (requestTag.equals("get_attempt_history")) {
                    testStatsDatas = (ArrayList<TestStatsData>) data.getData();
                    // Test-generator reports also arrive under this tag and take the same
                    // online-or-offline check.
                    if (getAppNavigationMode(getIntent().getExtras()) == 1) {
                        onTestReportApiResponse();
                    } else {
                        testStatsDatas = (ArrayList<TestStatsData>) data.getData();
                        showProgressWaitDialog();
                        // Offline step two loads the test's questions from the launch extras.
                        new OfflineBackgroundTaskManager("request_tag_get_questions", getIntent().getExtras(),
                                AttemptHistoryActivity.this).execute();
                    }
                } else if (requestTag.equals("request_tag_get_questions")) {
                    testQuestionDataList = (ArrayList<TestQuestionData>) data.getData();
                    // If no questions come back, the chain ends here with the dialog already
                    // hidden, and no tabs are built.
                    if (testQuestionDataList != null && !testQuestionDataList.isEmpty()) {
                        showProgressWaitDialog();
                        new OfflineBackgroundTaskManager("get_test_stats_tag", getIntent().getExtras(),
                                this).execute();
                    }

                } else if (requestTag.equals("get_test_stats_tag")) {
                    // The merge runs off the main thread. The report and tabs are built on the UI
                    // thread only after it finishes, so fragments get questions that already carry
                    // the attempt's answers.
                    QuavodorApplication.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            onTestStatsApiResponse(data);

                            QuavodorApplication.getInstance().runOnUiThread(() -> onTestReportApiResponse());
                        }
                    });

                }

            } else {
                handleCommonErrors(data);
            }
        }
    }

    private void showProgressWaitDialog() {
        // runOnUiThread makes showProgressDialog run on the main thread whichever thread calls
        // this.
        AttemptHistoryActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });
    }

    /**
     * Copies one attempt's recorded answers onto the matching questions in testQuestionDataList,
     * changing those objects in place.
     */
    private void setAttemptHistoryData(AttemptHistoryData attemptHistoryData) {
        // Questions are indexed by id. With duplicate ids the later question wins, and history
        // entries whose id has no question are skipped.
        Map<Integer, TestQuestionData> testQuestionDataMap = new HashMap<>();
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            TestQuestionData obj = testQuestionDataList.get(i);
            testQuestionDataMap.put(testQuestionDataList.get(i).getQuestionId(), obj);
        }
        if (attemptHistoryData != null && attemptHistoryData.getQuestionHistory() != null
                && attemptHistoryData.getQuestionHistory().size() > 0) {
            for (int i = 0; i < attemptHistoryData.getQuestionHistory().size(); i++) {
                TestQuestionData testQuestionData = testQuestionDataMap.get(attemptHistoryData.getQuestionHistory().get(i).getTestQuestionId());
                if (testQuestionData != null) {
                    testQuestionData.setLastresumedQuestionHistory(attemptHistoryData.getQuestionHistory().get(i));
                    if (testQuestionData.getLastresumedQuestionHistory() != null) {
                        testQuestionData.setMarkQuestionStatus(testQuestionData.getLastresumedQuestionHistory().getIsReview());
                        testQuestionData.setUserSelectedOptions(testQuestionData.getLastresumedQuestionHistory().getChoosenOption());
                        testQuestionData.setTimeTaken(testQuestionData.getLastresumedQuestionHistory().getTimeTaken());
                        // Correctness is only ever set to true here. A history entry marked
                        // incorrect leaves the question's earlier value.
                        if (testQuestionData.getLastresumedQuestionHistory().getIsCorrect()) {
                            testQuestionData.setIsCorrect(true);
                        }
                        String userSelectedOption = testQuestionData.getUserSelectedOptions();
                        // Attempt status: 1 answered, 3 answered and marked for review, 4 marked for review
                        if (testQuestionData.isMarkQuestionStatus()) {
                            if (TextUtils.isEmpty(userSelectedOption)) {
                                testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED);
                            } else {
                                testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED);
                            }
                        } else {
                            if (!TextUtils.isEmpty(userSelectedOption)) {
                                testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
                            }
                        }
                    }
                }
            }
        }
    }

    private void onTestStatsApiResponse(AppData data) {
        HashMap<String, Object> responsemap = (HashMap<String, Object>) data.getData();
        // The reply maps a text id to attempt lists. The key comes from the int extra
        // testStcMapId, so 42 looks up "42", and a missing extra looks up "0".
        String requestedTimestamp = "" + getIntent().getIntExtra("testStcMapId", 0);
        if (responsemap != null && !responsemap.isEmpty() && responsemap.containsKey(requestedTimestamp)) {
            List<AttemptHistoryData> attemptHistoryDataList = (List<AttemptHistoryData>) responsemap.get(requestedTimestamp);
            if (attemptHistoryDataList != null && attemptHistoryDataList.size() > 0) {
                String status = String.valueOf(attemptHistoryDataList.get(0).getStatus());
                // Only the first attempt in the matched list is merged into the questions.
                AttemptHistoryData attemptHistoryData = attemptHistoryDataList.get(0);
                if (attemptHistoryData != null) {
                    setAttemptHistoryData(attemptHistoryData);
                }
            }
        }
    }

    /**
     * Expects testStatsDatas to hold at least one entry, since every value comes from its first
     * element.
     */
    private void onTestReportApiResponse() {
        if (isThisTGReport) {
            trackTGFinishOType(testStatsDatas);
        }
        totalNoOfQues = testStatsDatas.get(0).getTotalQuestions();

        max_marks = testStatsDatas.get(0).getMaxMarks();

        // The percentile is taken only when it is not null, not the text "null" and not empty.
        // Otherwise the field keeps its previous value, which is null on the first call.
        if (testStatsDatas.get(0).getPercentile() != null && !testStatsDatas.get(0).getPercentile().equals("null")
                && !testStatsDatas.get(0).getPercentile().equals("")) {
            percentile = testStatsDatas.get(0).getPercentile();
        }

        rank = testStatsDatas.get(0).getRank();
        refRank = testStatsDatas.get(0).getRefRank();

        List<AttemptHistoryData> attemptHistoryArray = testStatsDatas.get(0).getAttemptHistory();
        // Attempts with status 1 are not shown in the report.
        for (int i = 0; i < attemptHistoryArray.size(); i++) {
            // Only statuses 0 and 2 are kept, so any other status, not only 1, is dropped.
            if (attemptHistoryArray.get(i).getStatus() == 0 || attemptHistoryArray.get(i).getStatus() == 2) {
                attemptHistoryDatas.add(attemptHistoryArray.get(i));
            }
        }
        // One tab is created per kept attempt.
        setUpTabLayout(attemptHistoryDatas.size());
    }

    private void getTestReportForTestGen() {
        // Sets isThisTGReport, then requests the report with the testUserId extra as the
        // test-student map id and the profile's user id, both as text. The reply uses the
        // get_attempt_history tag.
        isThisTGReport = true;
        String testStudentMapId;
        int testUserId = getIntent().getExtras().getInt("testUserId", 0);
        testStudentMapId = testUserId + "";
        String userId = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";
        new TestManager(new TestParser(), this).getTestReportForTestGen(testStudentMapId, userId, "get_attempt_history");
    }

    /*
    Shows the server error message.
     */
    @Override
    public void onInternalServerError(String data, String requestTag) {
        hideProgressDialog();
        showShortToast(data);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        // A parsing failure only hides the dialog. No message is shown and no tabs are built.
        hideProgressDialog();
    }

    /**
     * Being an inner class, the adapter reads subjectId, textbookId, chapterId, testFeature and
     * testQuestionDataList from the activity each time a page is created.
     */
    public class ReportActivityViewPagerAdapter extends FragmentStatePagerAdapter {

        int noofTabs, testId, testCategory, totalNoOfQues;
        private float max_marks;
        private String percentile;
        private String rank, refRank;

        List<AttemptHistoryData> attemptHistoryDataList;

        private int navigationFrom;
        private Bundle bundle;

        public ReportActivityViewPagerAdapter(FragmentManager fm, Bundle bundle, int NumOfTabs, int testId, int testCategory, int totalNoOfQues, float max_marks, String percentile,
                                              List<AttemptHistoryData> attemptHistoryDataList, int navigationFrom, String totalRank, String refRank) {
            super(fm);
            this.noofTabs = NumOfTabs;
            this.testId = testId;
            this.totalNoOfQues = totalNoOfQues;
            this.max_marks = max_marks;
            this.percentile = percentile;
            this.testCategory = testCategory;
            this.attemptHistoryDataList = attemptHistoryDataList;
            this.navigationFrom = navigationFrom;
            this.bundle = bundle;
            this.rank = totalRank;
            this.refRank = refRank;
        }

        @Override
        public Fragment getItem(int position) {

            // Page position i shows entry i of the kept attempts.
            AttemptHistoryData attemptHistoryData = attemptHistoryDataList.get(position);
            // testUserId, CHAPTER_NAME (passed on as the subject name) and passedTestName are read
            // from the launch extras for each page.
            int testUserId = bundle.getInt("testUserId", 0);
            String subjectName = bundle.getString("CHAPTER_NAME", "");

            String testName = bundle.getString("passedTestName", "");
            return AttemptHistoryFragmentNew.create(bundle, subjectId, textbookId, chapterId, testFeature, testId, testUserId, testCategory, totalNoOfQues, max_marks, percentile, attemptHistoryData, navigationFrom,
                    subjectName, testName, rank, refRank, testQuestionDataList);
        }

        @Override
        public int getCount() {
            return noofTabs;
        }

    }

    @Override
    public void onBackPressed() {
        if (plannerTest_SubCat > 0) {
            notifyFinish(false);
        }
        super.onBackPressed();

    }

    private void notifyFinish(boolean isPauseButtonClicked) {
    }

    private void sendConsumptionTracking(ArrayList<TestStatsData> testStatsDatas) {
    }

    private void trackTGFinishOType(ArrayList<TestStatsData> testStatsDatas) {
    }

    @Override
    public void progressDialogDismissed() {

    }

    private String getOfflineParamsQueryString() {
        StringBuilder sb = new StringBuilder();

        return sb.toString();
    }
}
