/*
 * Shows a list of test cards for one subject and course, optionally headed by one card of chapter
 * questions, and launches the test, report, solutions and practice screens from it. When the view
 * is created, the listing is requested from TestManager, and its callbacks swap the test cards in
 * finalTestListData and rebuild the adapter. A separate chain goes from SLO ids to a previous-year
 * question request and inserts the question card at position 0. If the SLO request hits a server
 * error, the questions stored for the chapter are used instead. When the user returns to the
 * screen, the fragment asks the adapter whether a card needs fresh stats and, if so, fetches stats
 * for that one test and patches the matching cards. The fragment arguments supply subjectId,
 * courseId, textbookID and chapter1d to the requests.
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
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.activities.ViewSolutionsReportActivityNew;
import com.quavodor.modules.test.main_test.controller.adapters.LtsTestListAdapter;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Listens on several channels at once: TestManager listing callbacks, adapter button and
 * question-card callbacks, generic API responses routed by request tag, and content (SLO)
 * callbacks. The tag strings passed to each request must match the switch cases in onAPIResponse
 * and the check in onInternalServerError.
 */
public class LtsTestListingFragment extends TestBaseFragment implements View.OnClickListener, 
        TestManager.TestDataFetchListener, TestConstants.TestBtnActionCallbackListener
        , TestConstants.NeetDataCallbackListener, OnAPIResponseListener, ContentManager.ContentDataFetchListener {

    private ProgressBar progressBar;
    private RecyclerView rcvTestList;
    /**
     * Test cards are replaced on each successful fetch; the question card, if present, stays.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();
    private TextView tvNodata;
    /**
     * Adapter position of the card whose stats were last requested. It is copied in
     * refreshTestCardUi and read when the single-test stats response arrives, so it must be set
     * before that request goes out.
     */
    private int positionToRefresh;
    /**
     * Test id copied from the adapter together with positionToRefresh and sent with the
     * single-test stats request.
     */
    private int testIdToRefresh;
    /**
     * Questions behind the question card. The adapter reads this same list through
     * getNeetAllQuestionDataArrayList, and refreshItem updates its elements in place. It is
     * replaced by each successful previous-year response and can become null if that response
     * carries no data, which is why its readers check for null.
     */
    private ArrayList<TestQuestionData> questionDataArrayList = new ArrayList<>();

    /**
     * The arguments should carry subjectId, courseId, textbookID (as a long) and chapter1d;
     * missing keys fall back to 0 and are still sent in requests.
     */
    public static LtsTestListingFragment newInstance(Bundle args) {
        LtsTestListingFragment fragment = new LtsTestListingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUi must run before getLTSTestList, because the fetch shows the progress bar that
        // initUi binds.
        initUi(view);
        setClickListener();
        getLTSTestList();
    }

    /**
     * initializes UI
     *
     * @param view
     */
    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        rcvTestList = view.findViewById(R.id.rcvTestList);
        tvNodata = view.findViewById(R.id.tvNodata);
    }

    /**
     * fetch questions for test screen
     */
    private void getNeetTestQuestions() {
        if (getBaseActivity() == null) {
            return;
        }
        showProgressBar(progressBar);

        // Starts the question-card chain: the SLO ids are fetched first, then onSloDataFetch
        // requests the questions for those ids.
        fetchSloIds();
    }

    private void getLTSTestList() {
        Bundle bundle = getArguments();
        // Without a hosting activity or arguments, nothing is requested and the progress bar is
        // never shown.
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        showProgressBar(progressBar);
        // Missing ids default to 0 and are sent as the string "0"; for example, subjectId 12 is
        // sent as "12".
        int subjectId = bundle.getInt("subjectId", 0);
        int courseId = bundle.getInt("courseId", 0);
        TestManager testManager = new TestManager();
        String requestGetUrl = "get_test_list_tag";
        String subjectID = subjectId + "";
        String courseID = courseId + "";
        String qstType = "2";
        // Results come back through onSuccessTestListingDataFetch, onFailureTestListingDataFetch
        // or onDataNotFound, because this fragment is passed as the listener.
        testManager.fetchLtsTestListData(this, requestGetUrl, subjectID, courseID, qstType);
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListingDataList, HashMap<String, List<AttemptHistoryData>> testStatsHashMap) {
        // The listing arrives here once its stats are merged into the items; it is shown as the
        // listing alone is.
        onSuccessTestListingDataFetch(testListingDataList);
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListingDataList) {
        hideProgressBar(progressBar);
        removeTestCards(finalTestListData);
        if (testListingDataList != null && !testListingDataList.isEmpty()) {
            for (int i = 0; i < testListingDataList.size(); i++) {
                // Type 2 marks a test card, and handleSingleTestStatsResponse only patches cards
                // of this type; type 1 is the question card.
                testListingDataList.get(i).setMnCardType(2);
            }
            finalTestListData.addAll(testListingDataList);
        }
        // The adapter is rebuilt even when the new list is null or empty.
        setTestListAdapter();
    }

    @Override
    public void onFailureTestListingDataFetch(String error) {
        hideProgressBar(progressBar);
        // The progress bar is hidden and the error text is shown as a toast; the current cards
        // stay as they were.
        showShortToast(error);
    }

    @Override
    public void onSloDataFetch(List<SloData> sloDataList, String commaSepSloIds) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        showProgressBar(progressBar);
        int subjectId = bundle.getInt("subjectId", 0);
        long textbookID = bundle.getLong("textbookID", 0l);
        int chapterId = bundle.getInt("chapter1d", 0);
        // Only the comma-separated SLO ids are used, and the SloData list itself is ignored.
        // textbookID is stored as a long and narrowed to int for the parser.
        TestManager testManager = new TestManager(new TestParser(subjectId, (int) textbookID, chapterId), this);
        // The response returns to onAPIResponse under this tag, where the question card is added.
        testManager.getPreviousyearQuestions("REQUEST_TAG_GET_PRE_YEAR_QUESTIONS", commaSepSloIds);
    }

    @Override
    public void onDataNotFound() {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);

        // The list is hidden rather than cleared, so any card already in finalTestListData stays
        // in the adapter but is not visible.
        rcvTestList.setVisibility(View.GONE);
        tvNodata.setVisibility(View.VISIBLE);
        tvNodata.setText("No Test Available Yet");
    }

    @Override
    public void onHandleCommonError(AppData appData) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        getBaseActivity().handleCommonErrors(appData);
    }

    /**
     * Sets the adapter of the test list.
     */
    private void setTestListAdapter() {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }

        int subjectId = bundle.getInt("subjectId", 0);
        long textbookID = bundle.getLong("textbookID", 0l);

        // A fresh adapter is created and attached on each call, with this fragment registered for
        // both its button callbacks and its question-card callbacks.
        LtsTestListAdapter adapter = new LtsTestListAdapter(getBaseActivity(), finalTestListData, getArguments());
        adapter.setCallbackListener(this);
        adapter.setDataCallbackListener(this);
        rcvTestList.setAdapter(adapter);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String responseTAG) {
        hideProgressBar(progressBar);
        // The parsing exception and tag are not inspected; any parse failure shows the same
        // generic message.
        showShortToast("Something went wrong. Please try again.");
    }

    @Override
    public void startTest(TestListingData mTestData, String testScreenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }

        String duration = mTestData.getDuration();
        // A missing duration, including the literal text "null", blocks the launch; any other
        // value, even "0", passes this check.
        if (TextUtils.isEmpty(duration) || duration.equalsIgnoreCase("null")) {
            getBaseActivity().showShortToast("Test can not be started because of 0 duration");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("passedTestName", mTestData.getTestDisplayName());
        bundle.putString("testId", mTestData.getTestId());
        bundle.putString("testType", mTestData.getTestType());
        bundle.putString("testFeature", mTestData.getTestFeature());
        bundle.putInt("IS_PAUSE", mTestData.getIsPause());
        bundle.putString("testScreenNavigation", testScreenNavigation);
        bundle.putInt("testCategory", 2);
        // A missing or non-numeric expiration id becomes 0, the fallback given to
        // AppUtils.parseInt.
        bundle.putInt("TestExpirationId", AppUtils.parseInt(mTestData.getTestExpirationId(), 0));
        bundle.putString("TEST_END_DATE", mTestData.getTestEndDate());
        bundle.putString("TEST_MARKS", mTestData.getTestmarks());
        bundle.putString("TOTAL_QUESTIONS", mTestData.getNoOfQuestions());
        Intent testIntent = new Intent(getActivity(), TestLauncherActivity.class);
        testIntent.putExtras(bundle);
        // Request code 1000 makes onActivityResult refresh the card's stats when the test screen
        // returns.
        startActivityForResult(testIntent, 1000);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    @Override
    public void openTestReportScreen(TestListingData mTestData, List<AttemptHistoryData> attemptsList, String testScreenNavigation) {
        // TestUtils decides from the test's end date and feature whether the report may open; if
        // it may not, the user is told when reports become available.
        if (TestUtils.canNavigateToReportScreen(mTestData.getTestEndDate(), mTestData.getTestFeature())) {
            Bundle bundle = getArguments();
            if (getBaseActivity() == null || bundle == null) {
                return;
            }
            // This writes the test name into the fragment's own arguments bundle, so it stays
            // there for later reads of getArguments.
            bundle.putString("passedTestName", mTestData.getTestDisplayName());
            int subjectId = bundle.getInt("subjectId", 0);
            long textbookID = bundle.getLong("textbookID", 0l);
            int chapterId = bundle.getInt("chapter1d", 0);
            Bundle launcherExtras = new Bundle();
            launcherExtras.putString("testScreenNavigation", testScreenNavigation);
            launcherExtras.putString("testId", mTestData.getTestId());
            launcherExtras.putString("testType", mTestData.getTestType());
            launcherExtras.putString("testFeature", mTestData.getTestFeature());
            launcherExtras.putInt("testCategory", 2);
            launcherExtras.putInt("subjectId", subjectId);
            launcherExtras.putLong("textbookID", textbookID);
            launcherExtras.putInt("chapter1d", chapterId);
            launcherExtras.putString("testFeature", mTestData.getTestFeature());
            // The test user id is derived from the card's attempt history by getTestUserId.
            launcherExtras.putInt("testUserId", getTestUserId(attemptsList));
            Intent testIntent = new Intent(getActivity(), TestLauncherActivity.class);
            testIntent.putExtras(launcherExtras);
            // Request code 1001 has no case in onActivityResult, so after this screen the card is
            // refreshed only through onResume.
            startActivityForResult(testIntent, 1001);
            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        } else {
            if (getBaseActivity() == null) {
                return;
            }

            String endMilage = mTestData.getTestEndDate();
            // No popup appears when the end date is empty or the text "null".
            if (!TextUtils.isEmpty(endMilage) && !endMilage.equalsIgnoreCase("null")) {

                long endTime = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(endMilage);
                // The end time is shown as the date in the MMM dd yyyy pattern, a comma, then the
                // time in the hh:mm aa pattern, on the line after the message.
                String date = DateTimeUtils.getDate(AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(endMilage), "MMM dd yyyy") + ","
                        + DateTimeUtils.formatTimeInAmPm(endTime, "hh:mm aa");
                String msg = "Reports will be available after" + "\n" + date;
                getBaseActivity().showPopupMessage(msg, "Info", "OK");

            }
        }
    }

    /**
     * Opens the view solutions screen.
     *
     * @param mTestData, TestScreenNavigation
     */

    @Override
    public void openViewSolutionsScreen(TestListingData mTestData, String TestScreenNavigation) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }
        // The solutions screen opens only with a network connection; otherwise a toast is shown
        // and nothing starts.
        if (AppUtils.isInternetConnected(getActivity())) {
            Intent viewSolutionActivity = new Intent(getActivity(), ViewSolutionsReportActivityNew.class);
            viewSolutionActivity.putExtra("testId", mTestData.getTestId());
            viewSolutionActivity.putExtra("ViewSolutions", true);
            viewSolutionActivity.putExtra("subjectColorId", R.color.color_primary);
            viewSolutionActivity.putExtra("testCategory", 2);
            viewSolutionActivity.putExtra("subjectId", bundle.getInt("subjectId", 0));
            viewSolutionActivity.putExtra("testFeature", mTestData.getTestFeature());
            Bundle b = new Bundle();
            viewSolutionActivity.putExtras(b);

            startActivity(viewSolutionActivity);
        } else {
            ((BaseActivity) getActivity())
                    .showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }


    /**
     * Button click handling
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * set click listener
     */
    private void setClickListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen checks whether the adapter has flagged a card for a stats
        // refresh.
        refreshTestCardUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getBaseActivity() == null) {
            return;
        }

        // Only 1000 (a started test) and 1004 (the practice screen) are handled; other request
        // codes are ignored here.
        switch (requestCode) {
            case 1000:
                refreshTestCardUi();
                break;
            case 1004:
                if (Activity.RESULT_OK == resultCode && data != null && data.getExtras() != null) {
                    // The practice screen returns the updated questions as an AppData wrapping a
                    // map. Its keys are not used, only the question ids inside the values.
                    AppData appData = (AppData) data.getExtras().getSerializable("updatedQuestionsList");
                    if (appData != null) {
                        HashMap<Integer, TestQuestionData> mTestQuestionHashMap = (HashMap<Integer, TestQuestionData>) appData.getData();
                        if (mTestQuestionHashMap != null) {
                            refreshItem(mTestQuestionHashMap);
                        }
                    }
                }
                break;
        }

    }

    private void fetchSloIds() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        showProgressBar(progressBar);
        int chapterId = bundle.getInt("chapter1d", 0);
        ContentManager contentManager = new ContentManager(new ContentParser(), this);
        // Results go to onSloDataFetch, or on a server error to onInternalServerError under the
        // "fetch_slos" tag, which falls back to the stored questions.
        contentManager.getSloData(this, "fetch_slos", chapterId);
    }

    @Override
    public ArrayList<TestQuestionData> getNeetAllQuestionDataArrayList() {
        // Returns the same list instance held in the field, so the adapter sees in-place changes
        // made by refreshItem.
        return questionDataArrayList;
    }

    @Override
    public ArrayList<TestQuestionData> getNeetAllAttemptedQuestionsList() {
        ArrayList<TestQuestionData> allAttemptedQuestionsList = new ArrayList<>();
        Bundle bundle = getArguments();
        ArrayList<Integer> allQuestionIdList = new ArrayList<>();
        // Collects the ids of the question-card questions; with no questions, the id list sent to
        // TestManager is empty.
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData mTQD : questionDataArrayList) {
                allQuestionIdList.add(mTQD.getQuestionId());
            }
        }

        int subjectId = bundle.getInt("subjectId", 0);
        int textbookID = (int) bundle.getLong("textbookID", 0l);
        int chapterId = bundle.getInt("chapter1d", 0);

        TestManager testManager = new TestManager();
        // TestManager filters the ids to the attempted ones, scoped by subject, textbook (narrowed
        // to int) and chapter.
        allAttemptedQuestionsList = testManager.getNeetAllAttemptedQuestionsList(allQuestionIdList, subjectId, textbookID, chapterId);
        return allAttemptedQuestionsList;
    }

    @Override
    public ArrayList<TestQuestionData> getNeetCorrectQuestionsList() {
        ArrayList<TestQuestionData> neetCorrectQuestions = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle == null) {
            // With no arguments, an empty list is returned without querying.
            return neetCorrectQuestions;
        }
        ArrayList<Integer> allQuestionIdList = new ArrayList<>();
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData mTQD : questionDataArrayList) {
                allQuestionIdList.add(mTQD.getQuestionId());
            }
        }

        int subjectId = bundle.getInt("subjectId", 0);
        int textbookID = (int) bundle.getLong("textbookID", 0l);
        int chapterId = bundle.getInt("chapter1d", 0);

        TestManager testManager = new TestManager();
        // Same id collection as for attempted questions, but TestManager returns the correctly
        // answered ones.
        neetCorrectQuestions = testManager.getNeetCorrectQuestionsList(allQuestionIdList, subjectId, textbookID, chapterId);
        return neetCorrectQuestions;
    }

    @Override
    public ArrayList<TestQuestionData> getNeetAllUnAttemptedQuestionsList() {
        ArrayList<TestQuestionData> allUnAttemptedQuestions = new ArrayList<>();
        Bundle bundle = getArguments();
        ArrayList<Integer> allQuestionIdList = new ArrayList<>();
        if (questionDataArrayList != null && !questionDataArrayList.isEmpty()) {
            for (TestQuestionData mTQD : questionDataArrayList) {
                allQuestionIdList.add(mTQD.getQuestionId());
            }
        }

        int subjectId = bundle.getInt("subjectId", 0);
        int textbookID = (int) bundle.getLong("textbookID", 0l);
        int chapterId = bundle.getInt("chapter1d", 0);

        TestManager testManager = new TestManager();
        // Returns the questions among the collected ids that TestManager reports as not attempted.
        allUnAttemptedQuestions = testManager.getAllUnAttemptedQuestionsList(allQuestionIdList, subjectId, textbookID, chapterId);
        return allUnAttemptedQuestions;
    }

    @Override
    public void openNeetTestPracticeActivity(String allQuestionIds) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null) {
            return;
        }

        int subjectId = bundle.getInt("subjectId", 0);
        long textbookID = bundle.getLong("textbookID", 0l);
        int chapterId = bundle.getInt("chapter1d", 0);

        Bundle launcherExtras = new Bundle();
        launcherExtras.putString("testScreenNavigation", "Neet Test Practice");
        launcherExtras.putString("passedChapterName", "TODO");
        // allQuestionIds is passed through unchanged as the questionId extra.
        launcherExtras.putString("questionId", allQuestionIds);

        launcherExtras.putInt("subjectId", subjectId);
        launcherExtras.putLong("textbookID", textbookID);
        launcherExtras.putInt("chapter1d", chapterId);
        Intent testIntent = new Intent(getActivity(), TestLauncherActivity.class);
        testIntent.putExtras(launcherExtras);
        // Request code 1004 routes the returned answers to refreshItem through onActivityResult.
        startActivityForResult(testIntent, 1004);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestGetUrl) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        // This local shadows the field, which is assigned from it in the previous-year case.
        ArrayList<TestQuestionData> questionDataArrayList;
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestGetUrl) {
                    case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS":
                        questionDataArrayList = (ArrayList<TestQuestionData>) appData.getData();
                        // The field is replaced before the size check, so a null or empty response
                        // still drops the previous questions while adding no card.
                        this.questionDataArrayList = questionDataArrayList;
                        if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                            TestListingData testListingData = new TestListingData();
                            testListingData.setData(this.questionDataArrayList);
                            testListingData.setMnCardType(1);
                            // Index 0 puts the question card above the test cards; refreshItem
                            // relies on this when it notifies position 0.
                            finalTestListData.add(0, testListingData);

                            setTestListAdapter();
                        }

                        break;
                    case "request_tag_get_single_o_test_stats":
                        handleSingleTestStatsResponse(appData);
                        break;
                }
            } else {
                // An unsuccessful response goes to the shared error handling. A null appData only
                // hides the progress bar.
                handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String responseTag) {
        if (responseTag == "fetch_slos") {
            Bundle bundle = getArguments();
            if (getBaseActivity() == null || bundle == null) {
                return;
            }

            ArrayList<TestQuestionData> questionDataArrayList;
            int subjectId = bundle.getInt("subjectId", 0);
            long textbookID = bundle.getLong("textbookID", 0l);
            int chapterId = bundle.getInt("chapter1d", 0);

            hideProgressBar(progressBar);
            // fall back to the questions stored for this chapter
            TestManager testManager = new TestManager();
            questionDataArrayList = testManager.getAllTestQuestionsListByChapter(subjectId, textbookID, chapterId);
            // Unlike the API path, an empty fallback leaves the existing questions in place.
            if (!(questionDataArrayList == null || questionDataArrayList.isEmpty())) {
                this.questionDataArrayList = questionDataArrayList;
            }

            // The card is built from the field, which at this point holds the fallback questions.
            if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                TestListingData testListingData = new TestListingData();
                testListingData.setData(this.questionDataArrayList);
                testListingData.setMnCardType(1);
                finalTestListData.add(0, testListingData);

                setTestListAdapter();
            }
        }
    }

    private void refreshItem(HashMap<Integer, TestQuestionData> mTestQuestionHashMap) {
        LtsTestListAdapter adapter = (LtsTestListAdapter) rcvTestList.getAdapter();
        if (rcvTestList == null || adapter == null) {
            return;
        }
        if (questionDataArrayList == null || questionDataArrayList.isEmpty()
                || mTestQuestionHashMap == null || mTestQuestionHashMap.isEmpty()) {
            return;
        }
        // For each returned question, every held entry with the same question id takes its answer
        // status and attempt status; unmatched ids are skipped. With 5 returned and 40 held, this
        // makes 200 comparisons.
        for (Map.Entry<Integer, TestQuestionData> entry : mTestQuestionHashMap.entrySet()) {
            TestQuestionData mTQD = entry.getValue();
            for (int i = 0; i < questionDataArrayList.size(); i++) {
                if (mTQD.getQuestionId() == questionDataArrayList.get(i).getQuestionId()) {
                    questionDataArrayList.get(i).setUserAnswerStatus(mTQD.getUserAnswerStatus());
                    questionDataArrayList.get(i).setAttemptStatus(mTQD.getAttemptStatus());
                }
            }
        }
        // Only position 0, where the question card is inserted, is redrawn.
        adapter.notifyItemChanged(0);
    }

    private void handleSingleTestStatsResponse(AppData appData) {
        progressBar.setVisibility(View.GONE);
        if (appData != null && !finalTestListData.isEmpty()) {
            // The response maps test id to attempt history. Only type-2 cards whose id appears in
            // it get a new list; the others keep theirs.
            HashMap<String, List<AttemptHistoryData>> testStatsHashMap = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
            for (int i = 0; i < finalTestListData.size(); i++) {
                TestListingData mTestData = finalTestListData.get(i);
                if (mTestData != null && mTestData.getMnCardType() == 2) {
                    String testId = mTestData.getTestId();
                    if (testStatsHashMap.containsKey(testId)) {
                        mTestData.setAttemptsList(testStatsHashMap.get(testId));
                    }
                }
            }
            LtsTestListAdapter adapter = (LtsTestListAdapter) rcvTestList.getAdapter();
            if (adapter != null) {
                // Every matching card is updated in the data, but only the position recorded in
                // refreshTestCardUi is redrawn.
                adapter.notifyItemChanged(positionToRefresh);
            }
        }
    }

    private void refreshTestCardUi() {
        // Nothing is requested before the first adapter is set or while the list is empty.
        if (rcvTestList == null || rcvTestList.getAdapter() == null
                || finalTestListData == null || finalTestListData.isEmpty()) {
            return;
        }
        LtsTestListAdapter adapter = (LtsTestListAdapter) rcvTestList.getAdapter();
        // No stats request is made until the application holds a profile, since its user id is
        // sent.
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (adapter != null && newProfileData != null) {
            // The adapter's refresh flag decides whether a card needs new stats. Its position and
            // test id are captured here for the response handler.
            if (adapter.refresh) {
                positionToRefresh = adapter.positionToRefresh;
                testIdToRefresh = adapter.testIdToRefresh;
                String userId = newProfileData.getUserId() + "";

                TestManager testManager = new TestManager(new TestParser(), this);
                // Stats for this one test and the current user come back to onAPIResponse under
                // the matching tag, which calls handleSingleTestStatsResponse.
                testManager.getTestStatsforSingleTest(userId, testIdToRefresh, "request_tag_get_single_o_test_stats", "");
            }
        }
    }
}
