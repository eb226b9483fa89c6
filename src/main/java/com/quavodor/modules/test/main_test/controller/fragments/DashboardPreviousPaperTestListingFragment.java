/*
 * Shows a dashboard list of past-year test papers and launches test, report and solution screens
 * from it. When the view is created it binds the views, sets the toolbar and asks TestManager for
 * the listing. The listing callbacks tag each test as card type 2, append it to finalTestListData
 * and rebuild the adapter, whose buttons call back into startTest, openTestReportScreen and
 * openViewSolutionsScreen. Each of these opens TestLauncherActivity; on resume or a returned
 * result, refreshTestCardUi requests stats for the one test the adapter flagged. onAPIResponse
 * then routes the stats to handleSingleTestStatsResponse, or puts a question card (type 1) at the
 * head of the list.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.adapters.PastYearPapersTestListAdapter;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the listener for four interfaces, so TestManager, the adapter and API calls all report
 * back into this one fragment and share its list and fields.
 */
public class DashboardPreviousPaperTestListingFragment extends TestBaseFragment implements View.OnClickListener, TestManager.TestDataFetchListener, TestConstants.TestBtnActionCallbackListener, OnAPIResponseListener {

    /**
     * Backing list handed to every adapter built here. A fetch clears it; tests are added as card
     * type 2, and a question card of type 1 may be inserted at index 0.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();
    private RecyclerView rcvTestList;
    private ProgressBar progressBar;
    private TextView tvNodata;
    /**
     * onAPIResponse and onInternalServerError compare the incoming request tag against these
     * constants; tags that match none of them are ignored there.
     */
    private static final String REQUEST_TAG_GET_COURSE_QUESTIONS_PREVIOUS_YEAR_QUESTIONS = "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS";
    private static final String REQUEST_TAG_GET_SINGLE_TEST_STATS = "request_tag_get_single_o_test_stats";
    private static final String REQUEST_TAG_FETCH_SLOs_BY_CHAPTER = "fetch_slos";
    /**
     * The question card is inserted at this index so it sits above the tests, and refreshItem
     * redraws this same position.
     */
    private static final int INITIAL_CARD_POSITION = 0;
    /**
     * Questions wrapped by the type 1 card; refreshItem updates the answer and attempt status of
     * these entries.
     */
    private ArrayList<TestQuestionData> questionDataArrayList = new ArrayList<>();
    /**
     * Copied from the adapter in refreshTestCardUi, so handleSingleTestStatsResponse knows which
     * row to redraw when the stats arrive.
     */
    private int positionToRefresh;
    private int testIdToRefresh;

    /**
     * The arguments bundle is read later: onHandleCommonError needs it to be non-null, and
     * onInternalServerError reads subjectId, textbookID and chapter1d from it.
     */
    public static DashboardPreviousPaperTestListingFragment newInstance(Bundle testBundleData) {
        DashboardPreviousPaperTestListingFragment testListingFragment = new DashboardPreviousPaperTestListingFragment();
        testListingFragment.setArguments(testBundleData);
        return testListingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_listing, container, false);
    }

    /**
     * The views must be bound before the fetch starts, because the fetch callbacks use
     * progressBar, rcvTestList and tvNodata.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setUpToolBar(view);
        setClickListener();
        getPreviousYearQuestions();
    }

    /**
     * Casts the host to DashboardActivity, so hosting this fragment in any other activity throws
     * ClassCastException here.
     */
    private void setUpToolBar(View view) {
        DashboardActivity dbActivity = (DashboardActivity) getActivity();
        dbActivity.setTheme(0);
        dbActivity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ActionBar dbActionBar = dbActivity.getSupportActionBar();

        if (dbActionBar != null) {
            dbActionBar.setDisplayHomeAsUpEnabled(false);
            dbActionBar.setTitle("Past Year Papers");
        }
    }


    private void setClickListener() {
    }


    private void initUi(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        rcvTestList = (RecyclerView) view.findViewById(R.id.rcvTestList);
        tvNodata = (TextView) view.findViewById(R.id.tvNodata);
        view.findViewById(R.id.app_bar_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Skips the fetch when detached. Clearing first makes each fetch replace the list instead of
     * adding to it; the course level id is fixed and sent as text, e.g. 315 becomes "315".
     */
    private void getPreviousYearQuestions() {
        if (getBaseActivity() == null) return;
        finalTestListData.clear();
        showProgressBar(progressBar);
        int courseLevelId = 315;
        TestManager testManager = new TestManager();
        testManager.fetchCourseLevelPreviousYearQuestions(this, "get_test_list_tag", courseLevelId + "");
    }

    /**
     * Marks every fetched item as card type 2, the test card type that
     * handleSingleTestStatsResponse updates, then appends it. The list is cleared when a fetch
     * starts, so each fetch replaces it. An empty or null result still rebuilds the adapter.
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> tlRespData) {
        hideProgressBar(progressBar);
        if (tlRespData != null && !tlRespData.isEmpty()) {
            int size = tlRespData.size();
            for (int i = 0; i < size; i++) {
                tlRespData.get(i).setMnCardType(2);
            }
            finalTestListData.addAll(tlRespData);
        }
        setTestListAdapter();
    }

    /**
     * Treats the list the same way as the single-argument overload and ignores the attempt-history
     * map; attempts are filled in later by handleSingleTestStatsResponse.
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> tlRespDataList, HashMap<String, List<AttemptHistoryData>> attemptHistoryResponseData) {
        hideProgressBar(progressBar);
        if (tlRespDataList != null && !tlRespDataList.isEmpty()) {
            int size = tlRespDataList.size();
            for (int i = 0; i < size; i++) {
                tlRespDataList.get(i).setMnCardType(2);
            }
            finalTestListData.addAll(tlRespDataList);
        }
        setTestListAdapter();
    }

    /**
     * Hides the list and shows a message, but finalTestListData keeps whatever it held.
     */
    @Override
    public void onDataNotFound() {
        if (getBaseActivity() == null) return;
        hideProgressBar(progressBar);
        rcvTestList.setVisibility(View.GONE);
        tvNodata.setVisibility(View.VISIBLE);
        tvNodata.setText("No Test Available Yet");
    }

    /**
     * Only reports the message; the list and the adapter stay as they were.
     */
    @Override
    public void onFailureTestListingDataFetch(String message) {
        hideProgressBar(progressBar);
        showShortToast(message);
    }

    /**
     * The error is dropped unless the fragment is attached and was created with an arguments
     * bundle.
     */
    @Override
    public void onHandleCommonError(AppData data) {
        Bundle testLauncherData = getArguments();
        if (getBaseActivity() == null || testLauncherData == null) return;
        getBaseActivity().handleCommonErrors(data);
    }

    /**
     * Builds a new adapter over the same shared list each time, and registers this fragment as its
     * callback so the card buttons reach the launch methods below.
     */
    private void setTestListAdapter() {
        if (getBaseActivity() == null)
            return;
        PastYearPapersTestListAdapter pastYearPapersTestListAdapter;
        pastYearPapersTestListAdapter = new PastYearPapersTestListAdapter(getBaseActivity(), finalTestListData);
        pastYearPapersTestListAdapter.setCallbackListener(this);
        rcvTestList.setAdapter(pastYearPapersTestListAdapter);
    }

    /**
     * Refuses to start when the duration is empty or the literal text "null". Request code 1000
     * makes onActivityResult refresh the card on return. TestExpirationId goes through
     * AppUtils.parseInt with 0 as the fallback passed in, and the category sent is 17.
     */
    @Override
    public void startTest(TestListingData dataModel, String testScreenNavigation) {
        if (getBaseActivity() == null)
            return;

        if (TextUtils.isEmpty((dataModel.getDuration())) || dataModel.getDuration().equalsIgnoreCase("null")) {
            getBaseActivity().showShortToast("Test can not be started because of 0 duration");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("passedTestName", dataModel.getTestDisplayName());
        bundle.putString("testId", dataModel.getTestId());
        bundle.putString("testType", dataModel.getTestType());
        bundle.putString("testFeature", dataModel.getTestFeature());
        bundle.putInt("IS_PAUSE", dataModel.getIsPause());
        bundle.putString("testScreenNavigation", testScreenNavigation);
        bundle.putInt("testCategory", 17);
        bundle.putInt("TestExpirationId", AppUtils.parseInt(dataModel.getTestExpirationId(), 0));
        bundle.putString("TEST_MARKS", dataModel.getTestmarks());
        bundle.putString("TOTAL_QUESTIONS", dataModel.getNoOfQuestions());

        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1000);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * Opens the report with category 3 and a testUserId that getTestUserId derives from the
     * attempts list. onActivityResult has no case for 1001, so on return only the onResume refresh
     * runs.
     */
    @Override
    public void openTestReportScreen(TestListingData testListingData, List<AttemptHistoryData> userAttemptsList, String testScreenNavigation) {
        Intent intent;
        Bundle bundle;

        if (getBaseActivity() == null) return;

        bundle = new Bundle();
        bundle.putString("passedTestName", testListingData.getTestDisplayName());
        bundle.putString("testScreenNavigation", testScreenNavigation);
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("testCategory", 3);
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("testUserId", getTestUserId(userAttemptsList));
        intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1001);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * Checks connectivity before building the intent; with no connection it only shows a toast.
     * Request 1005 has no case in onActivityResult either.
     */
    @Override
    public void openViewSolutionsScreen(TestListingData objTestListData, String testScreenNavigation) {
        Intent intent;
        Bundle extras;

        if (getBaseActivity() == null)
            return;
        if (AppUtils.isInternetConnected(getActivity())) {
            intent = new Intent(getActivity(), TestLauncherActivity.class);
            extras = new Bundle();
            extras.putString("testId", objTestListData.getTestId());
            extras.putBoolean("ViewSolutions", true);
            extras.putInt("subjectColorId", R.color.color_primary);
            extras.putString("testScreenNavigation", testScreenNavigation);
            extras.putString("testId", objTestListData.getTestId());
            extras.putString("testType", objTestListData.getTestType());
            extras.putString("testFeature", objTestListData.getTestFeature());
            extras.putInt("testCategory", 3);
            extras.putString("testFeature", objTestListData.getTestFeature());
            intent.putExtras(extras);
            startActivityForResult(intent, 1005);
            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        } else {
            ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Runs on every resume, including the first; refreshTestCardUi does nothing until an adapter
     * exists and the list is non-empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshTestCardUi();
    }

    /**
     * Request 1000 refreshes the flagged test card. Request 1004 expects an AppData under
     * "updatedQuestionsList" whose data is a map from question id to question. The cast is
     * unchecked, so a map of another type fails only when refreshItem reads its values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getBaseActivity() == null)
            return;

        switch (requestCode) {
            case 1000:
                refreshTestCardUi();
                break;
            case 1004: {
                if (Activity.RESULT_OK == resultCode) {
                    if (data != null && data.getExtras() != null) {
                        HashMap<Integer, TestQuestionData> questionIdVsQuestionDataMap = null;
                        AppData appData = (AppData) data.getExtras().getSerializable("updatedQuestionsList");
                        if (appData != null) {
                            questionIdVsQuestionDataMap = (HashMap<Integer, TestQuestionData>) appData.getData();
                            if (questionIdVsQuestionDataMap != null) {
                                refreshItem(questionIdVsQuestionDataMap);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Hides the progress bar for every tag and ignores a null response. An unsucceeded response
     * goes to handleCommonErrors. A non-empty question list is wrapped in a type 1 card placed at
     * index 0, and the adapter is rebuilt.
     */
    @Override
    public void onAPIResponse(AppData response, String requestTag) {
        if (getBaseActivity() == null)
            return;

        hideProgressBar(progressBar);
        if (null != response) {
            if (response.isSucceeded()) {
                switch (requestTag) {
                    case REQUEST_TAG_GET_COURSE_QUESTIONS_PREVIOUS_YEAR_QUESTIONS: {
                        questionDataArrayList = (ArrayList<TestQuestionData>) response.getData();
                        if (null != questionDataArrayList && questionDataArrayList.size() > 0) {
                            TestListingData bookmarkListingItem = new TestListingData();
                            bookmarkListingItem.setData(questionDataArrayList);
                            bookmarkListingItem.setMnCardType(1);
                            finalTestListData.add(INITIAL_CARD_POSITION, bookmarkListingItem);
                            setTestListAdapter();
                        }
                        break;
                    }
                    case REQUEST_TAG_GET_SINGLE_TEST_STATS: {
                        handleSingleTestStatsResponse(response);
                        break;
                    }
                }
            } else {
                handleCommonErrors(response);
            }
        }
    }

    /**
     * Parsing failures are swallowed, so the list stays as it was.
     */
    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
    }

    /**
     * Acts only for the SLO tag, building the question card from
     * TestManager.getAllTestQuestionsListByChapter rather than from the response. Missing argument
     * keys default to 0; for example, no "chapter1d" entry queries chapter 0.
     */
    @Override
    public void onInternalServerError(String error, String requestTag) {
        Bundle testLauncherData = null;

        if (REQUEST_TAG_FETCH_SLOs_BY_CHAPTER.equals(requestTag)) {
            testLauncherData = getArguments();
            if (getBaseActivity() == null || testLauncherData == null) return;
            int targetExamId = testLauncherData.getInt("subjectId", 0);
            long subjectTypeId = testLauncherData.getLong("textbookID", 0);
            int chapterid = testLauncherData.getInt("chapter1d", 0);
            hideProgressBar(progressBar);
            TestManager testManager = new TestManager();
            ArrayList<TestQuestionData> tempQuestionArrayList = testManager.getAllTestQuestionsListByChapter(targetExamId, subjectTypeId, chapterid);
            if (null != tempQuestionArrayList && !tempQuestionArrayList.isEmpty()) {
                questionDataArrayList = tempQuestionArrayList;
                if (null != questionDataArrayList && questionDataArrayList.size() > 0) {
                    TestListingData bookmarkListingItem = new TestListingData();
                    bookmarkListingItem.setData(questionDataArrayList);
                    bookmarkListingItem.setMnCardType(1);
                    finalTestListData.add(INITIAL_CARD_POSITION, bookmarkListingItem);
                    setTestListAdapter();
                }
            }
        }
    }

    /**
     * For each returned question, scans the whole list and copies the answer and attempt status
     * onto every entry with the same id. With a map of 3 and a list of 20 that is 60 comparisons.
     * Only row 0, the question card, is redrawn. It returns early when there is no adapter or no
     * question list.
     */
    private void refreshItem(HashMap<Integer, TestQuestionData> questionIdVsQuestionDataMap) {
        PastYearPapersTestListAdapter pastYearPapersTestListAdapter = (PastYearPapersTestListAdapter) rcvTestList.getAdapter();
        if (rcvTestList == null || pastYearPapersTestListAdapter == null || questionDataArrayList == null || questionDataArrayList.isEmpty()) {
            return;
        }

        if (questionIdVsQuestionDataMap != null && !questionIdVsQuestionDataMap.isEmpty()) {
            for (Map.Entry<Integer, TestQuestionData> questionIdVsQuestionDataEntry : questionIdVsQuestionDataMap.entrySet()) {
                TestQuestionData testQuestionData = questionIdVsQuestionDataEntry.getValue();
                for (int questionPos = 0; questionPos < questionDataArrayList.size(); questionPos++) {
                    if (testQuestionData.getQuestionId() == questionDataArrayList.get(questionPos).getQuestionId()) {
                        questionDataArrayList.get(questionPos).setUserAnswerStatus(testQuestionData.getUserAnswerStatus());
                        questionDataArrayList.get(questionPos).setAttemptStatus(testQuestionData.getAttemptStatus());
                    }
                }
            }
            int position = 0;
            pastYearPapersTestListAdapter.notifyItemChanged(position);
        }
    }


    /**
     * Reads the response as a map from test id to attempts and sets the attempts on each type 2
     * card whose id is a key. Cards whose id is missing keep their old attempts. Only
     * positionToRefresh is redrawn, even if several cards changed. Example: for [question card, A,
     * B] with positionToRefresh 2 and a map {B: attempts}, B gets the attempts and row 2 is
     * redrawn.
     */
    private void handleSingleTestStatsResponse(AppData response) {
        progressBar.setVisibility(View.GONE);

        if (response != null && !finalTestListData.isEmpty()) {
            TestListingData tempData;
            HashMap<String, List<AttemptHistoryData>> attemptListHashMap = (HashMap<String, List<AttemptHistoryData>>) response.getData();
            for (int i = 0; i < finalTestListData.size(); i++) {
                tempData = finalTestListData.get(i);
                if (tempData == null || tempData.getMnCardType() != 2) {
                    continue;
                }
                String testId = tempData.getTestId();
                if (attemptListHashMap.containsKey(testId)) {
                    tempData.setAttemptsList(attemptListHashMap.get(testId));
                }
            }
            PastYearPapersTestListAdapter testListAdapter = (PastYearPapersTestListAdapter) rcvTestList.getAdapter();
            if (null != testListAdapter) {
                testListAdapter.notifyItemChanged(positionToRefresh);
            }

        }
    }

    /**
     * Acts only when the adapter's refresh flag is set and a profile is loaded. It copies the
     * flagged position and test id, then requests stats for that test and the current user id as
     * text. The TestManager gets this fragment as its listener, so the result returns to
     * onAPIResponse under REQUEST_TAG_GET_SINGLE_TEST_STATS.
     */
    private void refreshTestCardUi() {
        if (rcvTestList != null && rcvTestList.getAdapter() != null && finalTestListData != null && !finalTestListData.isEmpty()) {
            PastYearPapersTestListAdapter testListAdapter = (PastYearPapersTestListAdapter) rcvTestList.getAdapter();
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();

            if (testListAdapter != null && newProfileData != null) {
                if (testListAdapter.refresh) {
                    positionToRefresh = testListAdapter.positionToRefresh;
                    testIdToRefresh = testListAdapter.testIdToRefresh;
                    String userId = newProfileData.getUserId() + "";
                    TestManager testManager = new TestManager(new TestParser(), this);
                    testManager.getTestStatsforSingleTest(userId, testIdToRefresh, REQUEST_TAG_GET_SINGLE_TEST_STATS, "");
                }
            }
        }


    }
}
