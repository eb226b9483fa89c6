/*
 * Lists board-paper solution tests for a subject and course in a RecyclerView and sends the user
 * from a listed test to the launcher or solutions screens. Opening the view inflates the layout,
 * then requests the test list from TestManager. The listing callback tags every item as card type
 * 2, appends it to finalTestListData and rebuilds the adapter. A second chain, fetchSloIds then
 * onSloDataFetch then onAPIResponse, loads previous-year questions, keeps them in
 * questionDataArrayList and inserts them as a type 1 card at the head of the same list. If the SLO
 * request returns a server error, questions that TestManager returns for the chapter fill that
 * card instead. The adapter calls back into this fragment to start tests, to open reports or
 * solutions, and to ask for attempted, correct or unattempted questions built from
 * questionDataArrayList.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.activities.ViewSolutionsReportActivityNew;
import com.quavodor.modules.test.main_test.controller.adapters.BoardPaperSolutionTestListAdapter;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the listener for every request it starts (test list, SLO data, generic API responses)
 * and as the adapter's callback target, so each result is applied to this fragment's own fields
 * and views.
 */
public class BoardPapersSolutionTestListingFragment extends TestBaseFragment implements View.OnClickListener,
        TestManager.TestDataFetchListener, TestConstants.TestBtnActionCallbackListener,
        TestConstants.NeetDataCallbackListener, OnAPIResponseListener, ContentManager.ContentDataFetchListener {
    private ProgressBar progressBar;
    private RecyclerView rcvTestList;
    private TextView tvNodata;
    /**
     * Backs the RecyclerView, and its order is the display order. The same instance is handed to
     * every adapter built in setTestListAdapter, so the type 2 test cards and the type 1
     * previous-year card live in one list.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();

    /**
     * Arguments read later are subjectId and courseId as ints for the list request, textbookID as
     * a long and chapter1d as an int; each missing key reads as 0.
     */
    public static BoardPapersSolutionTestListingFragment newInstance(Bundle bundle) {
        BoardPapersSolutionTestListingFragment fragment = new BoardPapersSolutionTestListingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_listing, container, false);
    }

    /**
     * initUi must run before the fetch, because the fetch shows progressBar and its callbacks
     * touch rcvTestList and tvNodata, which stay null until they are found there.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        getBoardPaperSolutionsTestList();
    }

    private void initUi(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        rcvTestList = (RecyclerView) view.findViewById(R.id.rcvTestList);
        tvNodata = (TextView) view.findViewById(R.id.tvNodata);
    }

    /**
     * Starts the previous-year question chain only while a BaseActivity is attached. Whichever
     * callback ends that chain hides the progress bar again.
     */
    private void getNeetTestQuestions() {
        if (getBaseActivity() == null) {
            return;
        }
        showProgressBar(this.progressBar);
        fetchSloIds();
    }

    /**
     * The ids are sent as strings: for subjectId 12 and courseId 5 the request gets "12", "5" and
     * the constant "4" under the tag get_test_list_tag. Without an attached activity or arguments,
     * nothing is requested and no progress bar is shown.
     */
    private void getBoardPaperSolutionsTestList() {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        showProgressBar(progressBar);
        finalTestListData.clear();
        int subjectId = bundle.getInt("subjectId", 0);
        int lmsId = bundle.getInt("courseId", 0);
        new TestManager().fetchBoardPaperSolutionsTestListData(this, "get_test_list_tag", "" + subjectId, "" + lmsId, "4");
    }

    /**
     * Each received item is marked card type 2, so the adapter can tell it from the type 1
     * previous-year card. For example, three tests arriving after a type 1 card leave the list as
     * types [1, 2, 2, 2]. A null or empty result still reaches setTestListAdapter, so the screen
     * shows whatever finalTestListData already holds; the no-data text appears only through
     * onDataNotFound.
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListingDataList) {
        hideProgressBar(progressBar);
        if (testListingDataList != null && (!testListingDataList.isEmpty())) {
            for (int i = 0; i < testListingDataList.size(); i++) {
                testListingDataList.get(i).setMnCardType(2);
            }
            // Results are appended to the list, which is cleared each time the test list fetch
            // starts, so a repeated fetch does not add the same tests again.
            finalTestListData.addAll(testListingDataList);
        }
        setTestListAdapter();
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListingDataList, HashMap<String, List<AttemptHistoryData>> testStatsHashMap) {
        // The listing arrives here once its stats are merged into the items; it is shown as the
        // listing alone is.
        onSuccessTestListingDataFetch(testListingDataList);
    }

    /**
     * Second step of the previous-year chain. With the SLO selection returned by ContentManager, a
     * TestManager built around a TestParser for this subject, textbook and chapter requests
     * previous-year questions. The answer comes back to onAPIResponse under
     * REQUEST_TAG_GET_PRE_YEAR_QUESTIONS. textbookID is stored as a long and narrowed to int for
     * the parser.
     */
    @Override
    public void onSloDataFetch(List<SloData> sloData, String selectedSlos) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        showProgressBar(this.progressBar);
        int subjectId = bundle.getInt("subjectId", 0);
        long textbookID = bundle.getLong("textbookID", 0);
        int chapter1d = bundle.getInt("chapter1d", 0);
        TestManager testManager = new TestManager(new TestParser(subjectId, (int) textbookID, chapter1d), this);
        testManager.getPreviousyearQuestions("REQUEST_TAG_GET_PRE_YEAR_QUESTIONS", selectedSlos);
    }

    /**
     * Switches the screen to its empty state by hiding the list and showing tvNodata; nothing
     * happens when no BaseActivity is attached.
     */
    @Override
    public void onDataNotFound() {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        rcvTestList.setVisibility(View.GONE);
        tvNodata.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the progress bar and shows the message; finalTestListData and the current adapter
     * are left as they are.
     */
    @Override
    public void onFailureTestListingDataFetch(String message) {
        hideProgressBar(progressBar);
        showShortToast(message);
    }

    /**
     * Hands the error to the hosting BaseActivity, and only while the fragment is attached and has
     * arguments.
     */
    @Override
    public void onHandleCommonError(AppData appData) {
        Bundle bundle = getArguments();
        if (getBaseActivity() != null && bundle != null) {
            getBaseActivity().handleCommonErrors(appData);
        }
    }

    /**
     * Builds a new adapter on every call over the shared finalTestListData, passing the subject,
     * the textbook and the full arguments. This fragment is registered both for button actions and
     * for the Neet data queries. Because the adapter is replaced rather than notified, the whole
     * list is redrawn after every append or insertion.
     */
    private void setTestListAdapter() {
        Bundle bundle = getArguments();
        if (getBaseActivity() != null && bundle != null) {
            int subjectId = bundle.getInt("subjectId", 0);
            long textbookID = bundle.getLong("textbookID", 0);
            BoardPaperSolutionTestListAdapter boardPaperSolutionTestListAdapter = new BoardPaperSolutionTestListAdapter(getBaseActivity(), finalTestListData, subjectId, (int) textbookID, getArguments());
            boardPaperSolutionTestListAdapter.setCallbackListener(this);
            boardPaperSolutionTestListAdapter.setDataCallbackListener(this);
            rcvTestList.setAdapter(boardPaperSolutionTestListAdapter);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Launches TestLauncherActivity for a fresh attempt, copying every value it needs from the
     * list item; testScreenNavigation is passed on exactly as the adapter gave it. Request code
     * 1000 separates this launch from the report launch (1001) and the practice launch (1004).
     */
    @Override
    public void startTest(TestListingData testListingData, String testScreenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("passedTestName", testListingData.getTestName());
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("IS_PAUSE", testListingData.getIsPause());
        bundle.putString("testScreenNavigation", testScreenNavigation);
        bundle.putInt("testCategory", 0);
        // The expiration id arrives as a string and is parsed by AppUtils.parseInt, which is given
        // 0 as the fallback.
        bundle.putInt("TestExpirationId", AppUtils.parseInt(testListingData.getTestExpirationId(), 0));
        bundle.putString("TEST_MARKS", testListingData.getTestmarks());
        bundle.putString("TOTAL_QUESTIONS", testListingData.getNoOfQuestions());
        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1000);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * Opens the report of a previous attempt in TestLauncherActivity. The intent carries only the
     * extras bundle built below, with the textbook under textbookId and the chapter under
     * chapterId. The display name is written into the fragment's own arguments, not into the
     * intent. testUserId is derived from the attempt history by getTestUserId.
     */
    @Override
    public void openTestReportScreen(TestListingData testListingData, List<AttemptHistoryData> attemptHistoryList, String testScreenNavigation) {
        Bundle bundle = this.getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        bundle.putString("passedTestName", testListingData.getTestDisplayName());
        int subjectId = bundle.getInt("subjectId", 0);
        long testBookId = bundle.getLong("textbookID", 0);
        int chapter1d = bundle.getInt("chapter1d", 0);
        Bundle extras = new Bundle();
        extras.putString("testScreenNavigation", testScreenNavigation);
        extras.putString("testId", testListingData.getTestId());
        extras.putString("testType", testListingData.getTestType());
        extras.putString("testFeature", testListingData.getTestFeature());
        extras.putInt("subjectId", subjectId);
        extras.putLong("textbookId", testBookId);
        extras.putInt("chapterId", chapter1d);
        extras.putInt("testUserId", getTestUserId(attemptHistoryList));
        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, 1001);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * Solutions open only when AppUtils reports a network connection; otherwise a toast says there
     * is no internet access. The screen is started with startActivity, so no result comes back.
     */
    @Override
    public void openViewSolutionsScreen(TestListingData testListingData, String TestScreenNavigation) {
        Bundle bundle = this.getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        if (AppUtils.isInternetConnected(getActivity())) {
            Intent intent = new Intent(getActivity(), ViewSolutionsReportActivityNew.class);
            intent.putExtra("testId", testListingData.getTestId());
            intent.putExtra("ViewSolutions", true);
            intent.putExtra("subjectColorId", R.color.color_primary);
            intent.putExtra("testCategory", 6);
            intent.putExtra("subjectId", bundle.getInt("subjectId", 0));
            intent.putExtra("testFeature", testListingData.getTestFeature());
            Bundle extras = new Bundle();
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getBaseActivity() == null) {}
    }

    /**
     * First step of the previous-year chain: asks ContentManager for the SLOs of chapter chapter1d
     * under the tag fetch_slos. Success continues in onSloDataFetch, and a server error under this
     * tag continues in onInternalServerError. Without arguments nothing starts.
     */
    private void fetchSloIds() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        showProgressBar(progressBar);
        int chapterId = bundle.getInt("chapter1d", 0);
        ContentManager contentManager = new ContentManager(new ContentParser(), this);
        contentManager.getSloData(this, "fetch_slos", chapterId);
    }

    /**
     * Holds the latest set of previous-year questions, replaced on each load. The Neet query
     * methods take their question ids from it, so they pass an empty id list until a load has
     * completed.
     */
    private ArrayList<TestQuestionData> questionDataArrayList = new ArrayList<>();

    /**
     * Handles only the fetch_slos tag; server errors for other requests are ignored. For the SLO
     * request it skips the SLO step, asks TestManager for all questions of the subject, textbook
     * and chapter, and builds the same type 1 card as onAPIResponse when any come back.
     */
    @Override
    public void onInternalServerError(String errorTitle, String requestTag) {
        if ("fetch_slos".equals(requestTag)) {
            Bundle bundle = getArguments();
            if (getBaseActivity() == null || bundle == null) {
                return;
            }
            int subjectId = bundle.getInt("subjectId", 0);
            long textbookID = bundle.getLong("textbookID", 0);
            int chapterId = bundle.getInt("chapter1d", 0);
            hideProgressBar(progressBar);
            ArrayList<TestQuestionData> chapterQuestions = new TestManager().getAllTestQuestionsListByChapter(subjectId, textbookID, chapterId);
            if (chapterQuestions != null && (!chapterQuestions.isEmpty())) {
                questionDataArrayList = chapterQuestions;
                if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                    TestListingData previousYearQuestionsCard = new TestListingData();
                    previousYearQuestionsCard.setData(questionDataArrayList);
                    previousYearQuestionsCard.setMnCardType(1);
                    // Previous-year questions go in as one card of type 1 at index 0, ahead of the
                    // type 2 test cards. Each successful response inserts another such card,
                    // because only a new test list fetch clears the list.
                    finalTestListData.add(0, previousYearQuestionsCard);
                    setTestListAdapter();
                }
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {

    }

    /**
     * The progress bar is hidden before the null check, so even a null response ends the loading
     * state. On success only REQUEST_TAG_GET_PRE_YEAR_QUESTIONS is handled; unsuccessful responses
     * of any tag go to handleCommonErrors.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        if (appData == null) {
            return;
        }
        boolean isAppDataSuccessful = appData.isSucceeded();
        if (isAppDataSuccessful) {
            switch (requestTag) {
                case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS": {
                    // The payload is cast to a list of TestQuestionData and replaces
                    // questionDataArrayList even when it is null or empty. A card is added only
                    // when it holds at least one question.
                    questionDataArrayList = (ArrayList<TestQuestionData>) appData.getData();
                    if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                        TestListingData testListingData = new TestListingData();
                        testListingData.setData(questionDataArrayList);
                        testListingData.setMnCardType(1);
                        finalTestListData.add(0, testListingData);
                        setTestListAdapter();
                    }
                    break;
                }
            }
        } else {
            handleCommonErrors(appData);
        }
    }

    private void setClickListener() {

    }

    /**
     * Returns the field itself rather than a copy, so a caller sees a later replacement only by
     * calling again.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetAllQuestionDataArrayList() {
        return questionDataArrayList;
    }

    /**
     * Collects the id of every question in questionDataArrayList, converting each through
     * Integer.valueOf. It then asks TestManager for the attempted ones in this subject, textbook
     * and chapter.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetAllAttemptedQuestionsList() {
        ArrayList<TestQuestionData> allTestQuestionsList = new ArrayList<>();
        Bundle bundle = this.getArguments();
        ArrayList<Integer> questionIds = new ArrayList<>();
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData testQuestionData : questionDataArrayList) {
                questionIds.add(Integer.valueOf(testQuestionData.getQuestionId()));
            }
        }
        int subjectId = bundle.getInt("subjectId", 0);
        int textbookID = (int) bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);
        allTestQuestionsList = new TestManager().getNeetAllAttemptedQuestionsList(questionIds, subjectId, textbookID, chapterId);

        return allTestQuestionsList;
    }

    /**
     * Collects question ids the same way as the attempted query. When the fragment has no
     * arguments it returns an empty list without calling TestManager.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetCorrectQuestionsList() {
        ArrayList<TestQuestionData> correctQuestionsList = new ArrayList<>();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            ArrayList<Integer> questionIds = new ArrayList<>();
            if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
                for (TestQuestionData testQuestionData : questionDataArrayList) {
                    questionIds.add(Integer.valueOf(testQuestionData.getQuestionId()));
                }
            }
            int subjectId = bundle.getInt("subjectId", 0);
            int textbookID = (int) bundle.getLong("textbookID", 0);
            int chapterId = bundle.getInt("chapter1d", 0);
            correctQuestionsList = new TestManager().getNeetCorrectQuestionsList(questionIds, subjectId, textbookID, chapterId);
        }
        return correctQuestionsList;
    }

    /**
     * Mirrors the attempted query, but asks TestManager for the unattempted questions among the
     * same ids.
     */
    @Override
    public ArrayList<TestQuestionData> getNeetAllUnAttemptedQuestionsList() {
        ArrayList<TestQuestionData> allTestQuestionsList = new ArrayList<>();
        Bundle bundle = this.getArguments();
        ArrayList<Integer> questionIds = new ArrayList<>();
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData testQuestionData : questionDataArrayList) {
                questionIds.add(Integer.valueOf(testQuestionData.getQuestionId()));
            }
        }
        int subjectId = bundle.getInt("subjectId", 0);
        int textbookID = (int) bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);
        allTestQuestionsList = new TestManager().getAllUnAttemptedQuestionsList(questionIds, subjectId, textbookID, chapterId);
        return allTestQuestionsList;
    }

    /**
     * Opens practice for the given question ids in TestLauncherActivity with request code 1004.
     * Subject, textbook and chapter are forwarded under the same keys the fragment's arguments
     * use.
     */
    @Override
    public void openNeetTestPracticeActivity(String allQuestionIds) {

        Bundle arguments = this.getArguments();
        if (getBaseActivity() == null || arguments == null) {
            return;
        }
        int subjectId = arguments.getInt("subjectId", 0);
        long textbookID = arguments.getLong("textbookID", 0);
        int chapter1d = arguments.getInt("chapter1d", 0);
        String chapterName = "TODO";

        Bundle extras = new Bundle();
        extras.putString("testScreenNavigation", "Neet Test Practice");
        extras.putString("passedChapterName", chapterName);
        extras.putString("questionId", allQuestionIds);
        extras.putInt("subjectId", subjectId);
        extras.putLong("textbookID", textbookID);
        extras.putInt("chapter1d", chapter1d);
        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, 1004);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }
}
