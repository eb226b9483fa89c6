/*
 * Lists the tests for one chapter, grouped under "Daily Practice Tests" and "Chapter tests"
 * headers, with a previous-year question card inserted at the top. onViewCreated starts two
 * independent chains. The first fetches SLO ids, then previous-year questions, and falls back to
 * locally stored questions if the SLO request hits a server error. The second fetches exam type
 * ids and then the test list when online, or reads tests from the offline store on a background
 * thread. Both chains add to finalTestListData, which backs the adapter. Tapping a card writes
 * test details into the fragment's argument bundle and launches TestLauncherActivity; onResume and
 * onActivityResult later refresh single cards.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.controller.OfflineController;
import com.quavodor.modules.offline.vendor.mnoffline.model.AccessModel;
import com.quavodor.modules.offline.vendor.mnoffline.model.CourseSubjectTextbookMapModel;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.adapters.ChapterTestListAdapter;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestExamTypeData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestStartInfoData;
import com.quavodor.modules.test.main_test.model.manager.OfflineTestManager;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment class to show Dpt and chapter tests of a chapter.
 */

public class ChapterTestListingFragment extends TestBaseFragment implements View.OnClickListener,
        TestManager.TestDataFetchListener, TestConstants.TestBtnActionCallbackListener, TestConstants.NeetDataCallbackListener,
        OnAPIResponseListener, ContentManager.ContentDataFetchListener {

    /**
     * Rows handed to the adapter, in display order. Card type 1 is the previous-year question card
     * and is always inserted at index 0. Type 3 is a category header and type 2 is a test card.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();
    /**
     * Holds tests with examTypeId greater than 0, collected by setTestData before they are copied
     * into finalTestListData under their header.
     */
    private List<TestListingData> dptTestListData = new ArrayList<>();
    private List<TestListingData> chapterTestListData = new ArrayList<>();

    /**
     * Previous-year questions shown by the type 1 card. The NEET getters build their question id
     * lists from it, and refreshItem updates attempt status in place.
     */
    private ArrayList<TestQuestionData> questionDataArrayList =  new ArrayList<>();
    private ProgressBar progressBar;
    private RecyclerView rcvTestList;
    private TextView tvNodata;

    /**
     * Adapter row to redraw after single-test stats arrive. It is copied from the adapter in
     * refreshTestCardUi.
     */
    private int positionToRefresh;
    /**
     * Test id whose stats are reloaded in refreshTestCardUi. setOffModeData also uses it to look
     * up the offline test user.
     */
    private int testIdToRefresh;

    /**
     * Exam types from the exam type API. Their ids, together with 0 for chapter tests, form the
     * filter sent with the test list request.
     */
    private ArrayList<TestExamTypeData> testExamTypeDataList = new ArrayList<>();

    /**
     * Arguments are read throughout, mainly subjectId (int), textbookID (long), chapter1d (int)
     * and CHAPTER_NAME. Several methods also write back into the same bundle.
     */
    public static ChapterTestListingFragment newInstance(Bundle data) {
        ChapterTestListingFragment chapterWiseTestFragment = new ChapterTestListingFragment();
        chapterWiseTestFragment.setArguments(data);
        return chapterWiseTestFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lists are emptied only here. setTestData and the question callbacks only append, so a
        // recreated view starts from empty lists rather than showing old rows twice.
        finalTestListData.clear();
        dptTestListData.clear();
        chapterTestListData.clear();
        initUi(view);
        setClickListener();
        // Starts the question-card chain and the test-list chain one after the other without
        // waiting. Their results can arrive in either order, and each one updates the shared list
        // and adapter.
        getNeetTestQuestions();
        getChapterTestsList();
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        rcvTestList = view.findViewById(R.id.rcvTestList);
        tvNodata = view.findViewById(R.id.tvNodata);
    }

    @Override
    public void onClick(View v) {

    }

    private void setClickListener() {

    }

    private void getNeetTestQuestions() {
        // Stops when the fragment is no longer attached, so no request is started that would call
        // back into a detached fragment.
        if (getBaseActivity()==null){
            return;
        }
        showProgressBar(progressBar);
        fetchSloIds();
    }

    /**
     * Final step of the online chain. It requests category 1 tests for this textbook, course and
     * chapter, filtered by the comma-separated exam type ids built in onExamTypeApiResponse. The
     * result arrives in onSuccessTestListingDataFetch.
     */
    private void getDptAndChapterTestList(String commaSeparatedExamTypeIdsStr) {
        Bundle passedBundle = getArguments();
        if (getBaseActivity() == null || passedBundle == null) {
            return;
        }
        showProgressBar(progressBar);
        int subjectId = passedBundle.getInt("subjectId", 0);
        long textbookId = passedBundle.getLong("textbookID", 0);
        int boardId = passedBundle.getInt("boardId", 0);
        int gradeId = passedBundle.getInt("gradeId", 0);
        int courseId = QuavodorApplication.getInstance().getCourseId();
        int chapter1d = passedBundle.getInt("chapter1d", 0);
        //test category 1 for chapter wise tests
        String stringCategory = "1";
        TestManager testManager = new TestManager();
        // The two-argument TestManager constructor is used here. Results come through the
        // TestDataFetchListener callbacks rather than onAPIResponse.
        testManager.fetchChapterTestListData(this, "get_test_list_tag", String.valueOf(textbookId),
                String.valueOf(courseId), stringCategory, String.valueOf(chapter1d), commaSeparatedExamTypeIdsStr);
    }

    /**
     * Picks the data source. With internet it stores mode 1 in the arguments and uses the API.
     * Without internet it stores mode 2 only if the offline content is available, and otherwise
     * shows a toast. Later calls to getAppNavigationMode read this bundle to decide between the
     * online and offline paths.
     */
    private void getChapterTestsList() {
        if (getBaseActivity() == null) {
            return;
        }
        if (AppUtils.isInternetConnected(getBaseActivity())) {
            //go to online mode
            getArguments().putInt("APP_NAVIGATION_MODE_KEY", 1);
            getOnlineChapterTests();
        } else {
            //go to offline mode
            if (Quavodor.getInstance().isOffline()) {
                // Mode 2 makes the card actions check whether the chapter exists offline, and
                // makes the stats refresh read from the offline store.
                getArguments().putInt("APP_NAVIGATION_MODE_KEY", 2);
                getOfflineChapterTests();
            } else {
                // Neither network nor offline content is available, so no list is loaded and only
                // the toast explains the empty screen.
                hideProgressBar(progressBar);
                showShortToast("No Internet Access! Please check your network settings and try again.");
            }
        }
    }

    private void getOnlineChapterTests() {
        getExamTypeIdsFromApi();
    }

    /**
     * Reads chapter tests from the local offline store on a background thread. It then returns to
     * the UI thread, because setTestData changes views. No stats map exists in this mode, so null
     * is passed.
     */
    private void getOfflineChapterTests() {
        Bundle passedBundle = getArguments();
        if (getBaseActivity() == null || passedBundle == null) {
            return;
        }
        showProgressBar(progressBar);
        QuavodorApplication.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                int chapterId = passedBundle.getInt("chapter1d", 0);
                OfflineTestManager testManager = new OfflineTestManager();
                List<TestListingData> testListingDataList = testManager.getChapterTestList(chapterId);
                // View changes must run on the main thread, so the result is posted back before
                // the list and progress bar are touched.
                QuavodorApplication.getInstance().runOnUiThread(() -> {
                    setTestData(testListingDataList, null);
                    hideProgressBar(progressBar);
                });
            }
        });
    }

    /**
     * First step of the online chain. The exam type response comes back to onAPIResponse with the
     * tag "request_tag_get_exam_type" and is turned into the filter for the test list request.
     */
    private void getExamTypeIdsFromApi() {
        if (getBaseActivity() == null) {
            return;
        }
        showProgressBar(progressBar);
        TestManager testManager = new TestManager(new TestParser(), this);
        testManager.getExamTypeFromApi("request_tag_get_exam_type");
    }

    /**
     * Callback method that receives chapter and DPT test listing data.
     *
     * @param chapterAndDptTestListingDataList
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> chapterAndDptTestListingDataList) {
        // The progress bar is hidden before the list is built, so an empty result still leaves no
        // spinner behind the no-data text.
        hideProgressBar(progressBar);
        setTestData(chapterAndDptTestListingDataList, null);
    }

    /**
     * Callback method that receives chapter and DPT test listing data and test stats for list.
     *
     * @param chapterAndDptTestListingDataList
     * @param testStatsHashMap
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> chapterAndDptTestListingDataList, HashMap<String, List<AttemptHistoryData>> testStatsHashMap) {
        // Same as the single-argument callback, but the stats map is also passed on to
        // setTestData.
        hideProgressBar(progressBar);
        setTestData(chapterAndDptTestListingDataList, testStatsHashMap);
    }

    @Override
    public void onSloDataFetch(List<SloData> sloDataDataList, String sloIdsStr) {
        Bundle passedBundle = getArguments();
        if (getBaseActivity() == null || passedBundle == null) {
            return;
        }
        showProgressBar(progressBar);
        int subjectId = passedBundle.getInt("subjectId", 0);
        long textbookId = passedBundle.getLong("textbookID", 0);
        int chapterId = passedBundle.getInt("chapter1d", 0);
        TestManager testManager = new TestManager(new TestParser(subjectId, (int) textbookId, chapterId), this);
        testManager.getPreviousyearQuestions("REQUEST_TAG_GET_PRE_YEAR_QUESTIONS", sloIdsStr);
    }

    @Override
    public void onDataNotFound() {
        // Called when the test list request finds nothing. The list is hidden and the fixed
        // no-tests message is shown instead.
        if (getBaseActivity()==null){
            return;
        }
        hideProgressBar(progressBar);
        rcvTestList.setVisibility(View.GONE);
        tvNodata.setVisibility(View.VISIBLE);
        //no data found
        tvNodata.setText("There are no tests assigned to you yet! Please check again later");
    }

    /**
     * Only a toast is shown. Rows already in the list stay on screen.
     */
    @Override
    public void onFailureTestListingDataFetch(String message) {
        hideProgressBar(progressBar);
        showShortToast(message);
    }

    /**
     * Passes common api errors to the activity for handling.
     */
    @Override
    public void onHandleCommonError(AppData appData) {
        // Returns early when detached, so the activity is never asked to handle an error for a
        // fragment that is no longer attached.
        Bundle passedBundle = getArguments();
        if (getBaseActivity()==null || passedBundle==null){
            return;
        }
        getBaseActivity().handleCommonErrors(appData);
    }

    /**
     * Methods add DPT/Chapter tests and test category name type items to global test list and sets it to adapter.
     *
     * @param chapterAndDptTestListingDataList
     * @param testStatsHashMap
     */
    private void setTestData(List<TestListingData> chapterAndDptTestListingDataList, HashMap<String, List<AttemptHistoryData>> testStatsHashMap) {
        //in case of examTypeId==0 -> chapter test, examTypeId>0 -> dpt tests
        if (chapterAndDptTestListingDataList != null && !chapterAndDptTestListingDataList.isEmpty()) {

            // Each incoming test becomes a type 2 card and is sorted by exam type. For example,
            // tests with examTypeId 0, 4 and 0 give one DPT and two chapter tests, which become
            // five rows: the DPT header, the DPT test, the chapter header, and the two chapter
            // tests. A negative examTypeId matches neither branch, so that test is not shown.
            for (int i = 0; i < chapterAndDptTestListingDataList.size(); i++) {
                TestListingData testData = chapterAndDptTestListingDataList.get(i);
                //set mnCardType = 2 to decide test list row layout which is test card
                testData.setMnCardType(2);
                if (testData.getExamTypeId() == 0) {
                    //chapter test
                    chapterTestListData.add(testData);
                } else if (testData.getExamTypeId() > 0) {
                    //dpt
                    dptTestListData.add(testData);
                }
            }
            // Each header is added only when its group has tests, so an empty group shows no
            // heading. DPTs are placed before chapter tests.
            if (dptTestListData != null && !dptTestListData.isEmpty()) {
                //create test category type item to show on top of dpt tests
                TestListingData testListingData = new TestListingData();
                testListingData.setMnCardType(3);
                testListingData.setTestName("Daily Practice Tests");
                finalTestListData.add(testListingData);
                finalTestListData.addAll(dptTestListData);
            }
            if (chapterTestListData != null && !chapterTestListData.isEmpty()) {
                //create test category type item to show on top of chapter tests
                TestListingData testListingData = new TestListingData();
                testListingData.setMnCardType(3);
                testListingData.setTestName("Chapter tests");
                finalTestListData.add(testListingData);
                finalTestListData.addAll(chapterTestListData);
            }
        }
        // This check also covers the case where only the previous-year question card is present.
        // The adapter is still set, and the no-data text appears only when nothing at all is in
        // the list.
        if (finalTestListData != null && !finalTestListData.isEmpty()) {
            setTestListAdapter();
        } else {
            rcvTestList.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
            //no data found
            tvNodata.setText("There are no tests assigned to you yet! Please check again later");
        }
    }

    /**
     * Sets TestListAdapter to RecyclerView with test listing data.
     */
    private void setTestListAdapter() {
        // Builds a new adapter over finalTestListData each time. It is called from setTestData and
        // from both question-card paths, so whichever chain finishes last decides what is shown.
        Bundle passedBundle = getArguments();
        if (getBaseActivity() == null || passedBundle == null) {
            return;
        }
        int subjectId = passedBundle.getInt("subjectId", 0);
        long textbookId = passedBundle.getLong("textbookID", 0);
        // This fragment is registered as both callback listeners. Card actions come back to
        // startTest, openTestReportScreen and openViewSolutionsScreen, and the NEET card asks the
        // getNeet methods for its counts.
        ChapterTestListAdapter testListAdapter = new ChapterTestListAdapter(getBaseActivity(), finalTestListData, subjectId, (int) textbookId, getArguments());
        testListAdapter.setCallbackListener(this);
        testListAdapter.setDataCallbackListener(this);
        rcvTestList.setAdapter(testListAdapter);
    }

    /**
     * This method calls when user tap on "Start" on Test Card for starting test. It launches "TestLauncherActivity".
     * @param testListingData (data for test to start test)
     * @param screenNavigation (screen navigation)
     */
    @Override
    public void startTest(TestListingData testListingData, String screenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }
        // An empty duration or the literal text "null" blocks the start and shows a toast, so the
        // launcher never receives a test without a duration.
        if (TextUtils.isEmpty(testListingData.getDuration()) || testListingData.getDuration().equalsIgnoreCase("null")) {
            getBaseActivity().showShortToast("Test can not be started because of 0 duration");
            return;
        }
        // Mode 2 was stored by getChapterTestsList. In offline mode, the chapter must exist on
        // local storage before the test can open.
        int appNavigationMode = ((BaseActivity) getActivity()).getAppNavigationMode(getArguments());

        if (appNavigationMode == 2 && !isChapterExistsForOfflineMode()) {
            showOfflineMessage();
            return;
        }
        // Writes into the fragment's own argument bundle, so these keys remain for later actions
        // until they are overwritten.
        Bundle passedBundle = getArguments();
        passedBundle.putString("passedTestName", testListingData.getTestDisplayName());
        passedBundle.putString("testId", testListingData.getTestId());
        passedBundle.putInt("testStcMapId", testListingData.getTestStcMapId());
        passedBundle.putString("testType", testListingData.getTestType());
        passedBundle.putString("testFeature", testListingData.getTestFeature());
        passedBundle.putInt("testCategory", 1); //1=Chapter
        passedBundle.putInt("IS_PAUSE", testListingData.getIsPause());
        passedBundle.putString("testScreenNavigation", "TestInstruction");

        // A missing or non-numeric expiration id becomes 0 through AppUtils.parseInt with a
        // default of 0.
        passedBundle.putInt("TestExpirationId", AppUtils.parseInt(testListingData.getTestExpirationId(), 0));

        passedBundle.putString("TEST_MARKS", testListingData.getTestmarks());
        passedBundle.putString("TOTAL_QUESTIONS", testListingData.getNoOfQuestions());

        String chapterName = passedBundle.getString("CHAPTER_NAME");
        passedBundle.putString("CHAPTER_NAME", chapterName);

        // Start info is attached only when the card holds a TestStartInfoData. setOffModeData
        // places it there after an offline stats refresh.
        if (testListingData.getData() != null &&
                testListingData.getData() instanceof TestStartInfoData) {
            TestStartInfoData startInfoData = (TestStartInfoData) testListingData.getData();
            passedBundle.putSerializable("TestStartInfoData", startInfoData);
        }

        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(passedBundle);
        // Request code 1000 is not handled in onActivityResult. The card updates after this screen
        // through refreshTestCardUi in onResume.
        startActivityForResult(intent, 1000);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);

    }

    /**
     * This method calls when user tap on "Report" on Test Card for launching test report. It launches "TestLauncherActivity".
     * @param testListingData (data for test to launch test report)
     * @param testStatsList (test stat data of test)
     * @param screenNavigation (screen navigation)
     */
    @Override
    public void openTestReportScreen(TestListingData testListingData, List<AttemptHistoryData> testStatsList, String screenNavigation) {
        // Opens the report for a test. It writes the same identifying keys as startTest, but with
        // "View Report" navigation and the test user id taken from the attempt stats.
        Bundle passedBundle = getArguments();
        if (getBaseActivity() == null || passedBundle == null) {
            return;
        }
        // The same offline-mode check as startTest. The report is blocked when the chapter is not
        // available locally.
        int appNavigationMode = ((BaseActivity) getActivity()).getAppNavigationMode(getArguments());

        if (appNavigationMode == 2 && !isChapterExistsForOfflineMode()) {
            showOfflineMessage();
            return;
        }

        passedBundle.putString("passedTestName", testListingData.getTestDisplayName());
        passedBundle.putString("testId", testListingData.getTestId());
        passedBundle.putInt("testStcMapId", testListingData.getTestStcMapId());
        passedBundle.putString("testType", testListingData.getTestType());
        passedBundle.putString("testFeature", testListingData.getTestFeature());
        passedBundle.putInt("testCategory", 1); //1=Chapter
        passedBundle.putString("testScreenNavigation", "View Report");

        String chapterName = passedBundle.getString("CHAPTER_NAME");
        passedBundle.putString("CHAPTER_NAME", chapterName);

        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        // getTestUserId is inherited from TestBaseFragment and derives the user id from this
        // test's attempt history.
        int userId = getTestUserId(testStatsList);
        passedBundle.putInt("testUserId", userId);

        intent.putExtras(passedBundle);
        startActivityForResult(intent, 1001);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * This method calls when user tap on "Solutions" on Test Card for viewing solutions. It launches "TestLauncherActivity".
     * @param testListingData (data for test to launch test answer options and solutions)
     * @param screenNavigation (screen navigation)
     */
    @Override
    public void openViewSolutionsScreen(TestListingData testListingData, String screenNavigation) {
        // Opens solutions with "View Solution" navigation. Unlike the report and start actions,
        // this path does not check offline chapter availability.
        Bundle passedBundle = getArguments();
        if (getBaseActivity()==null || passedBundle==null){
            return;
        }
        passedBundle.putString("testId", testListingData.getTestId());
        passedBundle.putInt("testStcMapId", testListingData.getTestStcMapId());
        passedBundle.putString("testType", testListingData.getTestType());
        passedBundle.putString("testFeature", testListingData.getTestFeature());
        passedBundle.putInt("testCategory", 1); //1=Chapter
        passedBundle.putString("testScreenNavigation", "View Solution");

        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(passedBundle);
        startActivityForResult(intent, 1001);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);

    }


    @Override
    public void onResume() {
        // Runs every time the fragment returns to the foreground, including after
        // TestLauncherActivity closes. This is how cards update after a test or report screen.
        super.onResume();
        refreshTestCardUi();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getBaseActivity()==null){
            return;
        }
        // Only request code 1004 is read here, which comes from openNeetTestPracticeActivity. It
        // must return RESULT_OK with extras, where "updatedQuestionsList" wraps a map from
        // integers to updated questions.
        if (requestCode == 1004
                && Activity.RESULT_OK == resultCode
                && data != null
                && data.getExtras() != null) {
            AppData updatedQuestionsList = (AppData) data.getExtras().getSerializable("updatedQuestionsList");
            if (updatedQuestionsList != null) {
                // The AppData payload is cast to the map type without a check. A payload of
                // another type would fail here.
                HashMap<Integer, TestQuestionData> updatedQuestionsMap = (HashMap<Integer, TestQuestionData>) updatedQuestionsList.getData();
                if (updatedQuestionsMap != null) {
                    refreshItem(updatedQuestionsMap);
                }
            }
        }
    }

    /**
     * First step of the question chain. It requests SLO data for the chapter under the tag
     * "fetch_slos". Success goes to onSloDataFetch. A server error goes to onInternalServerError,
     * which loads local questions instead.
     */
    private void fetchSloIds() {
        Bundle passedBundle = getArguments();
        if (passedBundle == null) {
            return;
        }
        showProgressBar(progressBar);
        int chapter1d = passedBundle.getInt("chapter1d", 0);
        ContentManager contentManager = new ContentManager(new ContentParser(), this);
        // This fragment is passed both to the constructor and as the first argument, so it
        // receives the content-data callback and the API-level error callbacks.
        contentManager.getSloData(this, "fetch_slos", chapter1d);
    }


    /**
     * Returns the live field, not a copy. Changes made by the caller affect the list that
     * refreshItem updates.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetAllQuestionDataArrayList() {
        return questionDataArrayList;
    }

    /**
     * Collects the ids of the previous-year questions and asks TestManager which of them the user
     * has attempted in this subject, textbook and chapter. It returns an empty list when the
     * arguments are missing, and queries with an empty id list when no questions are loaded.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetAllAttemptedQuestionsList() {
        ArrayList<TestQuestionData> attemptedQuestionsList = new ArrayList<>();
        Bundle passedBundle = getArguments();
        if (passedBundle != null) {
            ArrayList<Integer> neetQuestionIdsList = new ArrayList<>();
            if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
                for (TestQuestionData question : questionDataArrayList) {
                    neetQuestionIdsList.add(question.getQuestionId());
                }
            }
            int subjectId = passedBundle.getInt("subjectId", 0);
            int textbookId = (int) passedBundle.getLong("textbookID", 0);
            int chapterId = passedBundle.getInt("chapter1d", 0);
            TestManager testManager = new TestManager();
            attemptedQuestionsList = testManager.getNeetAllAttemptedQuestionsList(neetQuestionIdsList, subjectId, textbookId, chapterId);
        }
        return attemptedQuestionsList;
    }

    /**
     * Uses the same id collection as getNeetAllAttemptedQuestionsList but returns the questions
     * answered correctly.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetCorrectQuestionsList() {
        ArrayList<TestQuestionData> correctQuestionsList = new ArrayList<>();
        Bundle passedBundle = getArguments();
        if (passedBundle != null) {
            ArrayList<Integer> neetQuestionIdsList = new ArrayList<>();
            if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
                for (TestQuestionData question : questionDataArrayList) {
                    neetQuestionIdsList.add(question.getQuestionId());
                }
            }
            int subjectId = passedBundle.getInt("subjectId", 0);
            int textbookId = (int) passedBundle.getLong("textbookID", 0);
            int chapterId = passedBundle.getInt("chapter1d", 0);
            TestManager testManager = new TestManager();
            correctQuestionsList = testManager.getNeetCorrectQuestionsList(neetQuestionIdsList, subjectId, textbookId, chapterId);
        }
        return correctQuestionsList;
    }

    /**
     * Uses the same id collection as the other NEET getters but returns the questions not yet
     * attempted.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetAllUnAttemptedQuestionsList() {
        ArrayList<TestQuestionData> unAttemptedQuestionsList = new ArrayList<>();
        Bundle passedBundle = getArguments();
        if (passedBundle != null) {
            ArrayList<Integer> neetQuestionIdsList = new ArrayList<>();
            if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
                for (TestQuestionData question : questionDataArrayList) {
                    neetQuestionIdsList.add(question.getQuestionId());
                }
            }
            int subjectId = passedBundle.getInt("subjectId", 0);
            int textbookId = (int) passedBundle.getLong("textbookID", 0);
            int chapterId = passedBundle.getInt("chapter1d", 0);
            TestManager testManager = new TestManager();
            unAttemptedQuestionsList = testManager.getAllUnAttemptedQuestionsList(neetQuestionIdsList, subjectId, textbookId, chapterId);
        }
        return unAttemptedQuestionsList;
    }

    /**
     * Opens practice for the given question ids in a fresh bundle rather than the argument bundle,
     * so none of the card keys written by the test actions are passed along.
     */
    @Override
    public void openNeetTestPracticeActivity(String neetQuestionIdStr) {
        Bundle passedBundle = getArguments();
        if (getBaseActivity()==null || passedBundle==null){
            return;
        }
        int subjectId = passedBundle.getInt("subjectId", 0);
        long textbookId = passedBundle.getLong("textbookID", 0);
        int chapterId = passedBundle.getInt("chapter1d", 0);


        Bundle dataToPass = new Bundle();
        dataToPass.putString("testScreenNavigation", "Neet Test Practice");
        dataToPass.putString("passedChapterName", "TODO");
        dataToPass.putString("questionId", neetQuestionIdStr);
        dataToPass.putInt("subjectId", subjectId);
        dataToPass.putLong("textbookID", textbookId);
        dataToPass.putInt("chapter1d", chapterId);

        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(dataToPass);
        // Request code 1004 lets onActivityResult pick up the updated attempt statuses from this
        // screen and refresh the question card.
        startActivityForResult(intent, 1004);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * Receives responses for the previous-year questions, exam types and single-test stats. The
     * progress bar is hidden first for every tag. A null response stops without changes, and an
     * unsuccessful response goes to the shared error handling.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (getBaseActivity()==null){
            return;
        }
        hideProgressBar(progressBar);
        if (appData == null) {
            return;
        }
        if (appData.isSucceeded()) {
            switch (requestTag) {
                case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS":
                    questionDataArrayList = (ArrayList<TestQuestionData>) appData.getData();
                    if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                        //create test listing data for pre yr questions
                        TestListingData testListingData = new TestListingData();
                        testListingData.setData(questionDataArrayList);
                        testListingData.setMnCardType(1);
                        // Inserted at index 0 so the question card sits above any headers and
                        // tests that setTestData has already added. refreshItem depends on this
                        // when it redraws row 0.
                        finalTestListData.add(0, testListingData);
                        setTestListAdapter();
                    }
                    break;
                // Continues the online chain. The exam type ids are turned into the filter for the
                // test list request.
                case "request_tag_get_exam_type":
                    onExamTypeApiResponse(appData);
                    break;
                // Reached only from the online branch of refreshTestCardUi. The offline branch
                // calls the same handler directly.
                case "request_tag_get_single_o_test_stats":
                    handleSingleTestStatsResponse(appData);
                    break;
            }
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {

    }

    /**
     * Only the SLO request is handled. A server error there switches to the previous-year
     * questions stored locally for the chapter, so the question card can still appear. Errors for
     * other tags are ignored.
     */
    @Override
    public void onInternalServerError(String message, String requestTag) {
        if ("fetch_slos".equals(requestTag)){
            Bundle passedBundle = getArguments();
            if (getBaseActivity()==null || passedBundle==null){
                return;
            }
            int subjectId = passedBundle.getInt("subjectId", 0);
            long textbookId = passedBundle.getLong("textbookID", 0);
            int chapter1d = passedBundle.getInt("chapter1d", 0);
            hideProgressBar(progressBar);
            TestManager testManager = new TestManager();
            // This local lookup runs on the calling thread. If it returns nothing, no card is
            // added and the test rows are left as they are.
            ArrayList<TestQuestionData> allQuestionsList = testManager.getAllTestQuestionsListByChapter(subjectId, textbookId, chapter1d);
            if (allQuestionsList != null && !allQuestionsList.isEmpty()) {
                questionDataArrayList = allQuestionsList;

                if (allQuestionsList != null && allQuestionsList.size() > 0) {
                    //create test listing data for pre yr questions
                    TestListingData testListingData = new TestListingData();
                    testListingData.setData(questionDataArrayList);
                    testListingData.setMnCardType(1);
                    // Placed at index 0 for the same reason as in onAPIResponse, so both ways of
                    // loading questions put the card in the same position.
                    finalTestListData.add(0, testListingData);

                    setTestListAdapter();
                }
            }
        }
    }

    /**
     * This method refresh the item in the Neet test list after changing the question's attempt status.
     *
     * @param updatedQuestionsMap (updated neet practice question list)
     */
    private void refreshItem(HashMap<Integer, TestQuestionData> updatedQuestionsMap) {
        // Copies the returned attempt data into the matching loaded questions, then redraws row 0,
        // which is where the question card is inserted. The adapter is read before the null check
        // on rcvTestList, so that check does not guard the read.
        ChapterTestListAdapter testListAdapter = (ChapterTestListAdapter) rcvTestList.getAdapter();
        if (rcvTestList != null && testListAdapter != null
                && questionDataArrayList != null && !questionDataArrayList.isEmpty()
                && updatedQuestionsMap != null && !updatedQuestionsMap.isEmpty()) {
            // Matches by question id against every loaded question. With 3 updates and 20 loaded
            // questions, this makes 60 comparisons. Updates whose id is not loaded are skipped.
            for (Map.Entry<Integer, TestQuestionData> updatedQuestionEntry : updatedQuestionsMap.entrySet()) {
                TestQuestionData updatedQuestionData = updatedQuestionEntry.getValue();
                for (int i = 0; i < questionDataArrayList.size(); i++) {
                    // Question ids are compared with ==, which compares values here because they
                    // are primitive ints from getQuestionId.
                    if (updatedQuestionData.getQuestionId() == questionDataArrayList.get(i).getQuestionId()) {
                        questionDataArrayList.get(i).setUserAnswerStatus(updatedQuestionData.getUserAnswerStatus());
                        questionDataArrayList.get(i).setAttemptStatus(updatedQuestionData.getAttemptStatus());
                    }
                }
            }

            testListAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Applies a stats map to every test card whose mapping id is a key in the map. Only
     * positionToRefresh is redrawn, so matched cards at other positions get new data without being
     * redrawn.
     */
    private void handleSingleTestStatsResponse(AppData appData) {
        progressBar.setVisibility(View.GONE);
        if (appData == null || finalTestListData.isEmpty()) {
            return;
        }
        // The map is keyed by getTestMappingId values, which are testStcMapId in offline mode and
        // testId online.
        HashMap<String, List<AttemptHistoryData>> testStatsMap = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
        //update stats of test in finaltestlist
        List<AttemptHistoryData> attemptHistoryDataList = null;
        for (int i = 0; i < finalTestListData.size(); i++) {
            TestListingData data = finalTestListData.get(i);
            // Only type 2 rows are test cards. Headers (type 3) and the question card (type 1) are
            // skipped.
            if (data != null && data.getMnCardType() == 2) {
                String testMapId = getTestMappingId(data);
                if (testStatsMap != null && !testStatsMap.isEmpty() && testStatsMap.containsKey(testMapId)){
                    attemptHistoryDataList = testStatsMap.get(testMapId);
                    data.setAttemptsList(attemptHistoryDataList);
                    setOffModeData(data);
                }
            }
        }

        ChapterTestListAdapter adapter = (ChapterTestListAdapter) rcvTestList.getAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(positionToRefresh);
        }
    }

    /**
     * In offline mode only, this rebuilds the card's start info from the offline store when a
     * positive test user exists for testIdToRefresh. The user is looked up by testIdToRefresh
     * rather than by the card's own id.
     */
    private void setOffModeData(TestListingData data) {
        //get start related info of each test on basis on test user id
        int appNavigationMode = ((BaseActivity) getActivity()).getAppNavigationMode(getArguments());
        if (appNavigationMode == 2) {
            OfflineController offlineController = new OfflineController(getActivity());
            int offlineTestUserId = offlineController.getTestUserId(testIdToRefresh);
            if (offlineTestUserId > 0) {
                OfflineTestManager testManager = new OfflineTestManager();
                // The card's data is replaced only when start info is found, so a missing record
                // keeps whatever the card held before.
                TestStartInfoData testStartInfoData = testManager.getTestStartInfoData(data);
                if (testStartInfoData != null) {
                    data.setData(testStartInfoData);
                }
            }
        }
    }

    /**
     * Builds the key used to match a card against the stats map. Offline, testStcMapId 42 becomes
     * "42". Online, the testId string is used as it is.
     */
    String getTestMappingId(TestListingData data) {
        String testMappingId="";
        int appNavigationMode = ((BaseActivity) getActivity()).getAppNavigationMode(getArguments());
        if (appNavigationMode == 2) {
            testMappingId = testMappingId+data.getTestStcMapId();
        }else {
            testMappingId = data.getTestId();
        }
        return testMappingId;
    }

    /**
     * Ui refresh is managed here according to flag ,  set in adapter
     */
    private void refreshTestCardUi() {
        // Does nothing until the adapter exists and the list has rows. This covers the first
        // onResume, which runs before any data has arrived.
        if (rcvTestList == null || rcvTestList.getAdapter() == null
                || finalTestListData == null || finalTestListData.isEmpty()
                || getActivity() == null) {
            return;
        }

        ChapterTestListAdapter adapter = (ChapterTestListAdapter) rcvTestList.getAdapter();
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (adapter != null && newProfileData != null) {
            // The adapter sets refresh, positionToRefresh and testIdToRefresh when a card action
            // needs updated stats. The values are copied so the response handler can use them
            // later.
            if (adapter.refresh) {
                positionToRefresh = adapter.positionToRefresh;
                testIdToRefresh = adapter.testIdToRefresh;

                int appNavigationMode = ((BaseActivity) getActivity()).getAppNavigationMode(getArguments());
                // Online, stats for the one test are requested from the API and return to
                // onAPIResponse. Offline, they are read from the local store on a background
                // thread and handed to handleSingleTestStatsResponse on the UI thread.
                if (appNavigationMode == 1) {

                    String userId = "" + newProfileData.getUserId();
                    TestManager testManager = new TestManager(new TestParser(), this);
                    // The user id comes from the application's stored profile. The method returns
                    // earlier when that profile is null, so no request is sent without it.
                    testManager.getTestStatsforSingleTest(userId, testIdToRefresh, "request_tag_get_single_o_test_stats","");
                } else {
                    OfflineController offlineController = new OfflineController(getActivity());
                    int testUserId = offlineController.getTestUserId(testIdToRefresh);
                    QuavodorApplication.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            OfflineTestManager offlineTestManager = new OfflineTestManager();
                            // The offline test user is looked up on the calling thread before the
                            // background task starts. The final argument is false.
                            AppData appData = offlineTestManager.getTestStats("" + testIdToRefresh, testUserId, false);
                            QuavodorApplication.getInstance().runOnUiThread(() -> {
                                if (appData != null) {
                                    handleSingleTestStatsResponse(appData);
                                }
                                hideProgressBar(progressBar);
                            });

                        }
                    });
                }
            }
        }
    }

    /**
     * When the tab becomes visible, it records the chapter as recently studied, using defaults
     * "Chapter", "Chapter Test" and a null image when keys are missing. It also sends a WebEngage
     * screen-navigated event. The arguments are read without a null check.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Bundle passedDataBundle = getArguments();

        if (isVisibleToUser) {
            String chapterName = passedDataBundle.getString("CHAPTER_NAME", "Chapter");
            String subTitle = passedDataBundle.getString("subTitle", "Chapter Test");
            String imageUrl = passedDataBundle.getString("imageUrl", null);
            markAsRecentStudied(chapterName,subTitle,imageUrl);
            //Web engage screen tracking
            WebEngage.get().analytics().screenNavigated("Chapter_Tests");
        }
    }

    /**
     * Builds the exam type filter, always starting with 0 so chapter tests are included. For
     * example, exam types 3 and 5 give "0,3,5". An empty or null list gives "0", so only chapter
     * tests are requested.
     */
    private void onExamTypeApiResponse(AppData appData) {
        ArrayList<Integer> examTypeIdsList = new ArrayList<>();
        examTypeIdsList.add(0);
        testExamTypeDataList = (ArrayList<TestExamTypeData>) appData.getData();
        if (testExamTypeDataList != null && !testExamTypeDataList.isEmpty()) {
            for (TestExamTypeData examTypeData : testExamTypeDataList) {
                int typeId = examTypeData.getExamNameTypeId();
                examTypeIdsList.add(typeId);
            }
        }
        getDptAndChapterTestList(TextUtils.join(",", examTypeIdsList));
    }

    /**
     * Returns false whenever the mode is not 2. Both callers check the mode first, so the local
     * chapter lookup runs only offline.
     */
    private boolean isChapterExistsForOfflineMode() {
        boolean isChapterAvailable = false;
        Bundle passedBundle = getArguments();
        int chapterId = passedBundle.getInt("chapter1d", 0);
        int appNavigationMode = ((BaseActivity) getActivity()).getAppNavigationMode(getArguments());
        if (appNavigationMode == 2) {
            OfflineService offlineService = new OfflineService(getActivity());
            isChapterAvailable = offlineService.isChapterExists(chapterId);
        }
        return isChapterAvailable;
    }

    /**
     * Shows offline access alert message to user through Custom Popup Dialog.
     */
    private void showOfflineMessage() {
        // Chooses between an SD card popup and a toast. The popup is used when the course subject
        // is accessible and the ask-again preference is set. The toast is used when there is no
        // internet. When access is missing but the device is online, nothing is shown.
        Bundle passedData = getArguments();
        if (getBaseActivity() == null || passedData == null) {
            return;
        }
        int subjectId = passedData.getInt("subjectId", 0);
        long textbookId = passedData.getLong("textbookID", 0);
        long chapterId = passedData.getInt("chapter1d", 0);
        int courseId = QuavodorApplication.getInstance().getCourseId();
        AccessModel accessModel = new AccessModel(getActivity());
        boolean hasAccess = accessModel.hasAccess(courseId, subjectId);
        String alertMessage;
        // The popup message is built from up to three parts. For example, offline with card number
        // 3 it reads "Please insert SD card A3 of <course name>  to access it offline or connect
        // to internet".
        if (hasAccess && SharedPrefUtils.getAskAgainForSDCard()) {
            CourseSubjectTextbookMapModel courseSubjectTextbookMapModel = new CourseSubjectTextbookMapModel(getActivity());
            // The card number for this textbook and chapter chooses the message. 0 asks the user
            // to activate other cards, a positive number names the card to insert, and a negative
            // value adds no middle text.
            int cardNumber = courseSubjectTextbookMapModel.getCardNumber((int) textbookId, (int) chapterId);
            JSONObject courseData = Quavodor.offlineController.getCourse(QuavodorApplication.getInstance().getCourseId());
            alertMessage = "";

            if (AppUtils.isInternetConnected(getActivity())) {
                alertMessage = alertMessage + "Video is getting played using mobile data. ";
            }
            if (cardNumber == 0) {
                alertMessage = alertMessage + "Please activate other SD cards to access it offline";
            } else if (cardNumber > 0) {
                alertMessage = alertMessage + "Please insert SD card A" + cardNumber + " of " + courseData.optString("name") + "  to access it offline";
            }
            if (AppUtils.isInternetConnected(getActivity())) {
                alertMessage = alertMessage + "  and save on data usage.";
            } else {
                alertMessage = alertMessage + " or connect to internet";
            }
            if (alertMessage.length() > 0) {
                // The callback receives the user's choice. When it is not selected, the
                // don't-ask-again preference is saved, and later calls then skip the popup branch.
                getBaseActivity().showCustomPopupMessage(alertMessage, true, isSelected -> {
                    if (!isSelected) {
                        SharedPrefUtils.setDontAskAgainForSDCard();
                    }
                });
            }
        } else if (!AppUtils.isInternetConnected(getActivity())) {
            // Reached when the popup branch does not apply and there is no connection, so the user
            // is told to reconnect.
            getBaseActivity().showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

}
