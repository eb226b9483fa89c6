/*
 * Lists the sample paper tests for the subject and course given in the arguments, and can put a
 * card of previous-year questions above them. onViewCreated clears finalTestListData and asks
 * TestManager for the listing; each listed test becomes a card of type 2 and the adapter is
 * rebuilt. The questions card is built by a separate chain: getNeetTestQuestions, then
 * fetchSloIds, then onSloDataFetch, then onAPIResponse, which inserts a card of type 1 at index 0.
 * If the SLO fetch fails, onInternalServerError builds the card from questions stored locally for
 * the chapter. Adapter callbacks open TestLauncherActivity with request codes 1000, 1001, 1004 or
 * 1005. Returning from a test asks for that test's attempt stats, and returning from practice
 * merges the updated answers into questionDataArrayList.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.adapters.ChapterTestListAdapter;
import com.quavodor.modules.test.main_test.controller.adapters.SamplePaperTestListAdapter;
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

public class SamplePaperTestListingFragment extends TestBaseFragment implements View.OnClickListener,
        TestManager.TestDataFetchListener, TestConstants.TestBtnActionCallbackListener,
        TestConstants.NeetDataCallbackListener, OnAPIResponseListener, ContentManager.ContentDataFetchListener {

    private ProgressBar progressBar;
    private RecyclerView rcvTestList;
    private TextView tvNodata;
    /**
     * Holds both kinds of card in display order; when present, the questions card sits at index 0
     * because it is always inserted there. It is cleared when the view is created; otherwise
     * entries are only ever added here, never removed.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();
    /**
     * Copied from the adapter in refreshTestCardUi; it is the one row redrawn once the single-test
     * stats arrive in handleSingleTestStatsResponse.
     */
    private int positionToRefresh;
    /**
     * Test id copied from the adapter along with positionToRefresh and sent as the stats request's
     * test id.
     */
    private int testIdToRefresh;
    /**
     * Questions backing the type 1 card, shared by the neet getters and refreshItem. It is
     * replaced wholesale by the API response, which may be null, or by the local fallback.
     */
    private ArrayList<TestQuestionData> questionDataArrayList = new ArrayList<>();

    public static SamplePaperTestListingFragment newInstance(Bundle args) {
        SamplePaperTestListingFragment samplePaperTestListingFragment = new SamplePaperTestListingFragment();
        samplePaperTestListingFragment.setArguments(args);
        return samplePaperTestListingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_listing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        // The list is cleared before the fetch so that a recreated view does not append the
        // listing a second time to the cards it already holds.
        finalTestListData.clear();
        getSamplePapersTestList();
    }

    private void setClickListener() {

    }

    private void initUi(View fragmentView) {
        progressBar = fragmentView.findViewById(R.id.progressBar);
        rcvTestList = fragmentView.findViewById(R.id.rcvTestList);
        tvNodata = fragmentView.findViewById(R.id.tvNodata);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Shows the spinner before the SLO lookup; the questions card only appears once both the SLO
     * and question requests succeed.
     */
    private void getNeetTestQuestions() {
        if (getBaseActivity() == null) {
            return;
        }
        showProgressBar(progressBar);
        fetchSloIds();
    }

    private void getSamplePapersTestList() {
        Bundle args = getArguments();
        if (getBaseActivity() == null || args == null) {
            return;
        }
        showProgressBar(progressBar);
        // Missing keys fall back to 0, so the request then carries "0" for that id.
        int subjectId = args.getInt("subjectId", 0);
        // The listing takes its textbook id from the int "courseId", whereas the adapter and
        // launch bundles use the long "textbookID".
        int textBookId = args.getInt("courseId", 0);
        // Both test type codes are sent to the server as one comma-joined string.
        String testType = "3,5";
        TestManager testManager = new TestManager();
        String requestTag = "get_test_list_tag";
        testManager.fetchSamplePapersTestListData(SamplePaperTestListingFragment.this, requestTag, "" + subjectId, "" + textBookId, testType);
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListingData) {
        hideProgressBar(progressBar);
        // A null or empty listing adds nothing, but the adapter is still rebuilt below, so any
        // questions card already in the list stays visible.
        if (testListingData != null && !testListingData.isEmpty()) {
            for (int i = 0; i < testListingData.size(); i++) {
                // Type 2 marks a test card. handleSingleTestStatsResponse only attaches attempt
                // stats to cards of this type, so the questions card (type 1) is never matched
                // against a test id.
                testListingData.get(i).setMnCardType(2);
            }
            // Appended after any questions card, so the questions card keeps index 0.
            finalTestListData.addAll(testListingData);
        }
        setTestListAdapter();
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListingData, HashMap<String, List<AttemptHistoryData>> hashMap) {
        // The listing arrives here once its stats are merged into the items; it is shown as the
        // listing alone is.
        onSuccessTestListingDataFetch(testListingData);
    }

    @Override
    public void onDataNotFound() {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        // The list is hidden and replaced by the message, even if a questions card was already
        // shown.
        rcvTestList.setVisibility(View.GONE);
        tvNodata.setVisibility(View.VISIBLE);
        tvNodata.setText("No Test Available Yet");
    }

    @Override
    public void onFailureTestListingDataFetch(String messageFromServer) {
        hideProgressBar(progressBar);
        showShortToast(messageFromServer);
    }

    @Override
    public void onHandleCommonError(AppData appData) {
        Bundle args = getArguments();
        if (getBaseActivity() == null || args == null) {
            return;
        }
        getBaseActivity().handleCommonErrors(appData);
    }

    /**
     * A new adapter is built on each call, over the same finalTestListData list. The fragment is
     * passed as both callback listeners, so button actions on a card come back to startTest,
     * openTestReportScreen or openViewSolutionsScreen, and the questions card reads its data
     * through the getNeet methods.
     */
    private void setTestListAdapter() {
        Bundle args = getArguments();
        if (getBaseActivity() == null || args == null) {
            return;
        }
        int subjectId = args.getInt("subjectId", 0);
        // The long is narrowed to int; a value above Integer.MAX_VALUE would wrap to a negative
        // id.
        int textBookId = (int) args.getLong("textbookID", 0);
        SamplePaperTestListAdapter chapterTestListAdapter =
                new SamplePaperTestListAdapter(getBaseActivity(), finalTestListData, subjectId, textBookId, getArguments());
        chapterTestListAdapter.setCallbackListener(this);
        chapterTestListAdapter.setDataCallbackListener(this);
        rcvTestList.setAdapter(chapterTestListAdapter);
    }

    @Override
    public void openViewSolutionsScreen(TestListingData testListingData, String testScreenNavigation) {
        Bundle args = getArguments();
        if (getBaseActivity() == null || args == null) {
            return;
        }
        // The connectivity check runs before launching, so no intent is built when offline.
        boolean isInternetConnected = AppUtils.isInternetConnected(getActivity());
        if (!isInternetConnected) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("testId", testListingData.getTestId());
        bundle.putBoolean("ViewSolutions", true);
        bundle.putInt("subjectColorId", R.color.color_primary);
        bundle.putInt("subjectId", args.getInt("subjectId", 0));
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("testCategory", 6);
        bundle.putString("testScreenNavigation", testScreenNavigation);
        intent.putExtras(bundle);
        // onActivityResult takes no action for this code; only onResume's refreshTestCardUi runs
        // on return.
        int requestCode = 1005;
        startActivityForResult(intent, requestCode);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    @Override
    public void startTest(TestListingData testListingData, String testScreenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("passedTestName", testListingData.getTestDisplayName());
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("IS_PAUSE", testListingData.getIsPause());
        bundle.putString("testScreenNavigation", testScreenNavigation);
        bundle.putInt("testCategory", 6);
        // The expiration id is stored as a string on the listing item and parsed here, with 0
        // passed as the fallback.
        bundle.putInt("TestExpirationId", AppUtils.parseInt(testListingData.getTestExpirationId(), 0));
        bundle.putString("TEST_MARKS", testListingData.getTestmarks());
        bundle.putString("TOTAL_QUESTIONS", testListingData.getNoOfQuestions());

        // Code 1000 makes onActivityResult call refreshTestCardUi, which re-requests the attempt
        // stats for the card the adapter flagged.
        int requestCode = 1000;
        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    @Override
    public void openTestReportScreen(TestListingData testListingData, List<AttemptHistoryData> attemptHistoryResponse,
                                     String testScreenNavigation) {
        Bundle args = getArguments();
        if (getBaseActivity() == null || args == null) {
            return;
        }
        // This writes into the fragment's own arguments bundle, not the launch bundle, so the name
        // stays in getArguments() after this call.
        args.putString("passedTestName", testListingData.getTestDisplayName());
        int subId = args.getInt("subjectId", 0);
        long textBookId = args.getLong("textbookID", 0);
        int chapterId = args.getInt("chapter1d", 0);

        Bundle bundle = new Bundle();
        bundle.putString("testScreenNavigation", testScreenNavigation);
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("testCategory", 6);
        bundle.putInt("subjectId", subId);
        bundle.putLong("textbookID", textBookId);
        bundle.putInt("chapter1d", chapterId);
        bundle.putString("testFeature", testListingData.getTestFeature());
        int rId = 1001;
        // The attempt history passed in by the adapter is turned into the user id for the report
        // screen by getTestUserId.
        bundle.putInt("testUserId", getTestUserId(attemptHistoryResponse));

        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, rId);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including the return from any launched screen. It does nothing
        // unless the adapter has set its refresh flag.
        refreshTestCardUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getBaseActivity() == null) {
            return;
        }
        if (requestCode == 1000) {
            refreshTestCardUi();
        } else if (requestCode == 1004 && Activity.RESULT_OK == resultCode) {
            // coming back from neet test practice with the updated questions
            if (data != null && data.getExtras() != null) {
                // The practice screen returns an AppData whose data is a map from an Integer key
                // to the updated TestQuestionData.
                AppData appData = (AppData) data.getExtras().getSerializable("updatedQuestionsList");
                if (appData != null) {
                    HashMap<Integer, TestQuestionData> updatedQuestionDataHashMap = (HashMap<Integer, TestQuestionData>) appData.getData();
                    if (updatedQuestionDataHashMap != null) {
                        refreshItem(updatedQuestionDataHashMap);
                    }
                }
            }
        }
    }


    /**
     * The SLO list for the chapter is requested first, because the previous-year questions are
     * fetched by the comma-separated SLO ids it yields. The "fetch_slos" tag is what
     * onInternalServerError checks to choose the local fallback.
     */
    private void fetchSloIds() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        showProgressBar(progressBar);
        int chapterId = args.getInt("chapter1d", 0);
        new ContentManager(new ContentParser(), this).getSloData(this, "fetch_slos", chapterId);
    }


    @Override
    public void onSloDataFetch(List<SloData> sloDataList, String csvSloIds) {
        Bundle args = getArguments();
        if (getBaseActivity() == null || args == null) {
            return;
        }
        showProgressBar(progressBar);
        int subjectId = args.getInt("subjectId", 0);
        int textBookId = (int) args.getLong("textbookID", 0);
        int chapterId = args.getInt("chapter1d", 0);
        // This TestManager gets a parser built with the subject, textbook and chapter ids and
        // reports back to this fragment. The result arrives in onAPIResponse under the tag below.
        TestManager testManager = new TestManager(new TestParser(subjectId, textBookId, chapterId), SamplePaperTestListingFragment.this);
        String neetTestRequestTag = "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS";
        testManager.getPreviousyearQuestions(neetTestRequestTag, csvSloIds);
    }


    @Override
    public ArrayList<TestQuestionData> getNeetAllQuestionDataArrayList() {
        return questionDataArrayList;
    }

    @Override
    public ArrayList<TestQuestionData> getNeetAllAttemptedQuestionsList() {
        // Collects the ids of the questions currently on the card, then has TestManager pick the
        // attempted ones for this subject, textbook and chapter. With no questions, an empty id
        // list is passed.
        ArrayList<TestQuestionData> returnData = new ArrayList<>();
        Bundle args = getArguments();
        ArrayList<Integer> chapterNeetQuestionIdsList = new ArrayList<>();
        if (!(questionDataArrayList == null || questionDataArrayList.isEmpty())) {
            for (TestQuestionData testQuestionData : questionDataArrayList) {
                chapterNeetQuestionIdsList.add(testQuestionData.getQuestionId());
            }
        }
        // Unlike getNeetCorrectQuestionsList, this does not return early when the arguments are
        // null.
        int subjectId = args.getInt("subjectId", 0);
        int textBookId = (int) args.getLong("textbookID", 0);
        int chapterId = args.getInt("chapter1d", 0);
        TestManager testManager = new TestManager();
        returnData = testManager.getNeetAllAttemptedQuestionsList(
                chapterNeetQuestionIdsList, subjectId, textBookId, chapterId);
        return returnData;
    }

    @Override
    public ArrayList<TestQuestionData> getNeetCorrectQuestionsList() {
        // Returns an empty list when there are no arguments. Otherwise it filters the card's
        // question ids down to the correctly answered ones through TestManager.
        ArrayList<TestQuestionData> returnData = new ArrayList<>();
        Bundle args = getArguments();
        if (args == null) {
            return returnData;
        }
        ArrayList<Integer> neetCorrectQuestionIdsList = new ArrayList<>();
        if (!(questionDataArrayList == null || questionDataArrayList.isEmpty())) {
            for (TestQuestionData testQuestionData : questionDataArrayList) {
                neetCorrectQuestionIdsList.add(testQuestionData.getQuestionId());
            }
        }
        int subjectId = args.getInt("subjectId", 0);
        int textBookId = (int) args.getLong("textbookID", 0);
        int chapterId = args.getInt("chapter1d", 0);
        TestManager testManager = new TestManager();
        returnData = testManager.getNeetCorrectQuestionsList(neetCorrectQuestionIdsList, subjectId, textBookId, chapterId);
        return returnData;
    }

    @Override
    public ArrayList<TestQuestionData> getNeetAllUnAttemptedQuestionsList() {
        // Same id collection as getNeetAllAttemptedQuestionsList, but it asks TestManager for the
        // questions not yet attempted.
        ArrayList<TestQuestionData> returnData = new ArrayList<>();
        Bundle args = getArguments();
        ArrayList<Integer> chapterNeetQuestionIdsList = new ArrayList<>();
        if (!(questionDataArrayList == null || questionDataArrayList.isEmpty())) {
            for (TestQuestionData testQuestionData : questionDataArrayList) {
                chapterNeetQuestionIdsList.add(testQuestionData.getQuestionId());
            }
        }
        int subjectId = args.getInt("subjectId", 0);
        int textBookId = (int) args.getLong("textbookID", 0);
        int chapterId = args.getInt("chapter1d", 0);
        TestManager testManager = new TestManager();
        returnData = testManager.getAllUnAttemptedQuestionsList(
                chapterNeetQuestionIdsList, subjectId, textBookId, chapterId);
        return returnData;
    }

    @Override
    public void openNeetTestPracticeActivity(String questionIdStringToBeSent) {
        Bundle args = getArguments();
        if (getBaseActivity() == null || args == null) {
            return;
        }
        int subjectId = args.getInt("subjectId", 0);
        long textBookId = args.getLong("textbookID", 0);
        int chapterId = args.getInt("chapter1d", 0);

        Bundle bundle = new Bundle();
        bundle.putString("testScreenNavigation", "Neet Test Practice");
        bundle.putString("passedChapterName", "TODO");
        bundle.putString("questionId", questionIdStringToBeSent);
        bundle.putInt("subjectId", subjectId);
        bundle.putLong("textbookID", textBookId);
        bundle.putInt("chapter1d", chapterId);

        // Code 1004 with RESULT_OK brings back the updated question map that onActivityResult
        // passes to refreshItem.
        int requestCode = 1004;
        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }


    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        // A null response only hides the spinner and leaves the list untouched.
        if (appData == null) {
            return;
        }
        if (!appData.isSucceeded()) {
            // Failed responses go to the shared error handler for every tag, before the tag is
            // looked at.
            handleCommonErrors(appData);
            return;
        }
        switch (tag) {
            case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS":
                // The field is replaced even when the response is null or empty. The getters treat
                // a null list as having no questions.
                questionDataArrayList = (ArrayList<TestQuestionData>) appData.getData();
                if (questionDataArrayList == null || questionDataArrayList.size() <= 0) {
                } else {
                    /* add the questions card at the top of the list and set the adapter again */
                    TestListingData testListingData = new TestListingData();
                    testListingData.setData(questionDataArrayList);
                    testListingData.setMnCardType(1);
                    // Index 0 keeps the questions card above all test cards. A second successful
                    // response would add another card at index 0.
                    finalTestListData.add(0, testListingData);
                    setTestListAdapter();
                }
                break;
            case "request_tag_get_single_o_test_stats":
                handleSingleTestStatsResponse(appData);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Only a failed SLO fetch has a fallback; server errors under any other tag are ignored
        // here.
        if (tag == "fetch_slos") {
            Bundle args = getArguments();
            if (getBaseActivity() == null || args == null) {
                return;
            }
            int subjectId = args.getInt("subjectId", 0);
            long textBookId = args.getLong("textbookID", 0);
            int chapterId = args.getInt("chapter1d", 0);

            hideProgressBar(progressBar);
            TestManager testManager = new TestManager();
            // Questions already stored on the device for this chapter stand in for the server's
            // previous-year questions.
            ArrayList<TestQuestionData> questionDataArrayListResponse = testManager.getAllTestQuestionsListByChapter(subjectId, textBookId, chapterId);
            if (questionDataArrayListResponse == null || questionDataArrayListResponse.isEmpty()) {
                // With nothing stored locally, the method returns with questionDataArrayList
                // unchanged and no card added; the spinner is already hidden.
                return;
            } else {
                questionDataArrayList = questionDataArrayListResponse;
            }
            if (questionDataArrayList == null || questionDataArrayList.size() <= 0) {
            } else {
                /* add the questions card at the top of the list and set the adapter again */
                TestListingData testListingData = new TestListingData();
                testListingData.setData(questionDataArrayList);
                testListingData.setMnCardType(1);
                finalTestListData.add(0, testListingData);
                setTestListAdapter();
            }
        }

    }

    private void refreshItem(HashMap<Integer, TestQuestionData> updatedQuestionDataHashMap) {
        SamplePaperTestListAdapter chapterTestListAdapter = (SamplePaperTestListAdapter) rcvTestList.getAdapter();
        if (rcvTestList == null || chapterTestListAdapter == null || questionDataArrayList == null || questionDataArrayList.isEmpty()
                || updatedQuestionDataHashMap == null || updatedQuestionDataHashMap.isEmpty()) {
            return;
        }
        // Each updated question is matched by id against every question on the card, so m updates
        // over n questions take m times n comparisons (3 updates over 40 questions makes 120).
        // Only the answer status and attempt status are copied onto the matching entry.
        for (Map.Entry<Integer, TestQuestionData> allData : updatedQuestionDataHashMap.entrySet()) {
            TestQuestionData testQuestionData = allData.getValue();
            for (int i = 0; i < questionDataArrayList.size(); i++) {
                if (testQuestionData.getQuestionId() == questionDataArrayList.get(i).getQuestionId()) {
                    questionDataArrayList.get(i).setUserAnswerStatus(testQuestionData.getUserAnswerStatus());
                    questionDataArrayList.get(i).setAttemptStatus(testQuestionData.getAttemptStatus());
                }
            }
        }
        // Position 0 is redrawn because that is where the questions card is always inserted.
        chapterTestListAdapter.notifyItemChanged(0);
    }

    private void handleSingleTestStatsResponse(AppData appData) {
        progressBar.setVisibility(View.GONE);
        if (appData == null || finalTestListData.isEmpty()) {
            return;
        }
        // The stats map is keyed by test id string. Type 2 cards whose id is missing from the map
        // keep their previous attempts list.
        HashMap<String, List<AttemptHistoryData>> hashMap = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
        for (int i = 0; i < finalTestListData.size(); i++) {
            TestListingData data = finalTestListData.get(i);
            if (data != null && data.getMnCardType() == 2) {
                String testId = data.getTestId();
                if (hashMap.containsKey(testId)) {
                    data.setAttemptsList(hashMap.get(testId));
                }
            }
        }
        SamplePaperTestListAdapter adapter = (SamplePaperTestListAdapter) rcvTestList.getAdapter();
        if (adapter != null) {
            // Only the remembered row is redrawn. For example, if positionToRefresh is 3 and the
            // map holds stats for test "42", the card with that id gets the new list, but only row
            // 3 is rebound.
            adapter.notifyItemChanged(positionToRefresh);
        }
    }

    private void refreshTestCardUi() {
        if (rcvTestList == null) {
            return;
        }

        RecyclerView.Adapter adapter = rcvTestList.getAdapter();
        if (adapter == null || finalTestListData == null || finalTestListData.isEmpty()) {
            return;
        }

        SamplePaperTestListAdapter refreshableTestListAdapter = (SamplePaperTestListAdapter) rcvTestList.getAdapter();
        NewProfileData userData = QuavodorApplication.getInstance().getNewProfileData();

        if (refreshableTestListAdapter == null || userData == null) {
            return;
        }

        // The adapter's refresh flag decides whether a stats request is made. The position and
        // test id are copied first, because handleSingleTestStatsResponse reads positionToRefresh
        // when the answer arrives.
        if (refreshableTestListAdapter.refresh) {
            positionToRefresh = refreshableTestListAdapter.positionToRefresh;
            testIdToRefresh = refreshableTestListAdapter.testIdToRefresh;
            String userId = "" + userData.getUserId();

            TestManager testManager = new TestManager(new TestParser(), this);
            String testStats = "request_tag_get_single_o_test_stats";
            // An empty attempt count is sent with the request. The response reaches onAPIResponse
            // under the stats tag and is handled by handleSingleTestStatsResponse.
            String numberOfAttempts = "";
            testManager.getTestStatsforSingleTest(userId,
                    testIdToRefresh,
                    testStats,
                    numberOfAttempts);

        }
    }

}
