/*
 * Shows the current course's sample paper tests as a list and opens TestLauncherActivity for the
 * card the user acts on. On view creation it asks TestManager for the list, with this fragment as
 * listener. The success callbacks mark each result as card type 2 and merge the results into
 * finalTestListData, which backs a freshly built SamplePaperTestListAdapter. A question card of
 * type 1, built from a question list, may be inserted at index 0 of the same list. On resume, or
 * when a started test returns, the adapter's refresh flag decides whether stats for one test are
 * fetched again and copied into the matching cards.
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
import com.quavodor.modules.test.main_test.controller.adapters.SamplePaperTestListAdapter;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as listener for list fetches from TestManager, for card button actions from the adapter,
 * for general API responses and for view clicks.
 */
public class DashboardSamplePaperTestListingFragment extends TestBaseFragment implements View.OnClickListener, TestManager.TestDataFetchListener, TestConstants.TestBtnActionCallbackListener, OnAPIResponseListener {

    private ProgressBar progressBar;
    private RecyclerView rcvTestList;
    private TextView tvNodata;
    /**
     * Copied from the adapter in refreshTestCardUi; positionToRefresh picks the row that
     * handleSingleTestStatsResponse redraws, and testIdToRefresh is the test whose stats are
     * requested.
     */
    private int positionToRefresh;
    private int testIdToRefresh;

    /**
     * Backing list handed to every new adapter: an optional question card of type 1 at index 0,
     * followed by test cards of type 2.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();
    /**
     * Questions shown by the question card; refreshItem updates their answer and attempt status in
     * place, then redraws row 0.
     */
    private ArrayList<TestQuestionData> questionDataArrayList = new ArrayList<>();

    /**
     * The arguments may carry subjectId, textbookID and chapter1d, which onInternalServerError
     * reads; onHandleCommonError does nothing while they are null.
     */
    public static DashboardSamplePaperTestListingFragment newInstance(Bundle bundle) {
        DashboardSamplePaperTestListingFragment fragment = new DashboardSamplePaperTestListingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setUpToolBar(view);
        setClickListener();
        // The fetch starts only after initUi, so the progress bar, list and no-data text exist
        // when the callbacks arrive.
        getSamplePapersTestList();
    }

    private void setUpToolBar(View view) {
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        dashboardActivity.setTheme(0);
        // Makes this layout's toolbar the host's action bar, so the title set below shows on it;
        // the cast requires the host to be a DashboardActivity.
        dashboardActivity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ActionBar actionBar = dashboardActivity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("Sample Papers");
        }
    }

    private void setClickListener() {
    }

    @Override
    public void onClick(View v) {

    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        rcvTestList = view.findViewById(R.id.rcvTestList);
        tvNodata = view.findViewById(R.id.tvNodata);
        view.findViewById(R.id.app_bar_layout).setVisibility(View.VISIBLE);
    }

    /**
     * With no attached activity no request is sent; otherwise the progress bar is shown until one
     * of the fetch callbacks hides it.
     */
    private void getSamplePapersTestList() {
        if (getBaseActivity() == null)
            return;
        showProgressBar(progressBar);
        int courseId = QuavodorApplication.getInstance().getCourseId();
        TestManager mTestManager = new TestManager();
        // The course id is sent as a string, and the outcome comes back through this fragment's
        // TestDataFetchListener methods.
        mTestManager.fetchDashboardSamplePapersTestListData(this, "get_test_list_tag", courseId + "");
    }

    /**
     * Null or empty results leave finalTestListData unchanged, yet the adapter is still rebuilt,
     * so any list already loaded stays on screen.
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListDataResult) {
        hideProgressBar(progressBar);
        if (testListDataResult != null && !testListDataResult.isEmpty()) {
            // card type 2 marks a sample paper test card
            for (int i = 0; i < testListDataResult.size(); i++) {
                testListDataResult.get(i).setMnCardType(2);
            }
            // Results replace the test cards the list already holds; the question card stays.
            removeTestCards(finalTestListData);
            finalTestListData.addAll(testListDataResult);
        }
        setTestListAdapter();
    }

    /**
     * Performs the same merge as the one-argument version; the stats map is not read here, so
     * cards get attempt lists only through handleSingleTestStatsResponse.
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListDataResult, HashMap<String, List<AttemptHistoryData>> testStatsData) {
        hideProgressBar(progressBar);
        if (testListDataResult != null && !testListDataResult.isEmpty()) {
            for (int i = 0; i < testListDataResult.size(); i++) {
                testListDataResult.get(i).setMnCardType(2);
            }
            removeTestCards(finalTestListData);
            finalTestListData.addAll(testListDataResult);
        }

        setTestListAdapter();
    }

    /**
     * Hides the list and shows the no-data text whatever finalTestListData holds, unlike the
     * failure path, which keeps a loaded list visible.
     */
    @Override
    public void onDataNotFound() {
        if (getBaseActivity() == null)
            return;
        hideProgressBar(progressBar);
        rcvTestList.setVisibility(View.GONE);
        tvNodata.setVisibility(View.VISIBLE);
        tvNodata.setText("No Test Available Yet");
    }

    @Override
    public void onFailureTestListingDataFetch(String error) {
        showShortToast(error);
        if (getBaseActivity() == null)
            return;
        hideProgressBar(progressBar);
        // The no-data text replaces the list only when nothing was loaded before; an existing list
        // stays visible after a failed fetch.
        if (finalTestListData.isEmpty()) {
            rcvTestList.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
            tvNodata.setText("No Test Available Yet");
        }
    }

    @Override
    public void onHandleCommonError(AppData appData) {
        Bundle bundle = getArguments();
        if (getBaseActivity() == null || bundle == null)
            return;
        getBaseActivity().handleCommonErrors(appData);
    }

    /**
     * Builds a new adapter over the shared finalTestListData on each call instead of notifying the
     * old one, and registers this fragment for the card button callbacks.
     */
    private void setTestListAdapter() {

        Bundle bundle = getArguments();
        if (getBaseActivity() == null)
            return;

        SamplePaperTestListAdapter mSamplePaperTestListAdapter = new SamplePaperTestListAdapter(getBaseActivity(), finalTestListData);
        mSamplePaperTestListAdapter.setCallbackListener(this);
        rcvTestList.setAdapter(mSamplePaperTestListAdapter);
    }

    /**
     * Refuses to start when the duration is empty or the text "null". Otherwise it passes the
     * card's fields to TestLauncherActivity with category 7 and request code 1000, whose result
     * makes onActivityResult run refreshTestCardUi.
     */
    @Override
    public void startTest(TestListingData testListingData, String testScreenName) {
        int REQUEST_CODE_INVOKE_TEST = 1000;
        if (getBaseActivity() == null)
            return;
        if (TextUtils.isEmpty(testListingData.getDuration()) || testListingData.getDuration().equalsIgnoreCase("null")) {
            getBaseActivity().showShortToast("Test can not be started because of 0 duration");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("passedTestName", testListingData.getTestDisplayName());
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("IS_PAUSE", testListingData.getIsPause());
        bundle.putString("testScreenNavigation", testScreenName);
        bundle.putInt("testCategory", 7);
        // An expiration id that AppUtils.parseInt cannot read is sent as the default 0.
        bundle.putInt("TestExpirationId", AppUtils.parseInt(testListingData.getTestExpirationId(), 0));
        bundle.putString("TEST_MARKS", testListingData.getTestmarks());
        bundle.putString("TOTAL_QUESTIONS", testListingData.getNoOfQuestions());
        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_INVOKE_TEST);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);

    }

    /**
     * Opens the launcher in report mode with category 6 and the user id that getTestUserId takes
     * from the attempts; request code 1001 has no case in onActivityResult, so its result starts
     * no refresh.
     */
    @Override
    public void openTestReportScreen(TestListingData testListingData, List<AttemptHistoryData> attemptsList, String testScreenName) {
        int REQUEST_CODE_INVOKE_TEST_LAUNCHER = 1001;
        if (getBaseActivity() == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putString("testScreenNavigation", testScreenName);
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("testCategory", 6);
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("testUserId", getTestUserId(attemptsList));

        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_INVOKE_TEST_LAUNCHER);
        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * Solutions open only with a network connection; without one, only a toast is shown. Request
     * code 1005 has no case in onActivityResult.
     */
    @Override
    public void openViewSolutionsScreen(TestListingData testListingData, String testScreenName) {
        int REQUEST_CODE_INVOKE_VIEW_SOLUTION = 1005;
        if (getBaseActivity() == null)
            return;
        boolean isConnectedToInternet = AppUtils.isInternetConnected(getActivity());
        if (isConnectedToInternet) {
            Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("testId", testListingData.getTestId());
            bundle.putBoolean("ViewSolutions", true);
            bundle.putInt("subjectColorId", R.color.color_primary);
            bundle.putString("testFeature", testListingData.getTestFeature());
            bundle.putInt("testCategory", 6);
            bundle.putString("testScreenNavigation", testScreenName);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_INVOKE_VIEW_SOLUTION);
            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        } else {
            ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Each resume checks whether the adapter has flagged a card for refresh, for example after the
     * user returns from a test screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshTestCardUi();
    }

    /**
     * Code 1000, a started test, reruns the card refresh. Code 1004 with RESULT_OK carries an
     * AppData whose data is a map of changed questions, which refreshItem applies to the question
     * card.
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
            case 1004:
                if (Activity.RESULT_OK == resultCode) {
                    if (null != data && data.getExtras() != null) {
                        AppData appData = (AppData) data.getExtras().getSerializable("updatedQuestionsList");
                        if (null != appData) {
                            HashMap<Integer, TestQuestionData> updateQuestionHashMap = (HashMap<Integer, TestQuestionData>) appData.getData();
                            if (null != updateQuestionHashMap) {
                                refreshItem(updateQuestionHashMap);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Handles requests made with this fragment as OnAPIResponseListener. The single-test stats tag
     * updates attempt lists. The previous-year questions tag inserts a type 1 question card at
     * index 0 and rebuilds the adapter, but only when questions came back. Failed responses go to
     * handleCommonErrors.
     */
    @Override
    public void onAPIResponse(AppData appData, String methodTag) {
        if (getBaseActivity() == null)
            return;
        hideProgressBar(progressBar);
        if (appData != null) {

            if (appData.isSucceeded()) {
                switch (methodTag) {
                    case "request_tag_get_single_o_test_stats":
                        handleSingleTestStatsResponse(appData);
                        break;
                    case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS":
                        questionDataArrayList = (ArrayList<TestQuestionData>) appData.getData();
                        if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                            TestListingData testListingData = new TestListingData();
                            testListingData.setData(questionDataArrayList);
                            testListingData.setMnCardType(1);
                            // Inserting at index 0 keeps the question card above the test cards;
                            // refreshItem redraws position 0 on the strength of this.
                            finalTestListData.add(0, testListingData);
                            setTestListAdapter();
                        }
                        break;
                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    /**
     * A parse failure only hides the progress bar; the list keeps its current contents and no
     * message is shown.
     */
    @Override
    public void onAPIParsingException(JSONException exception, String methodTag) {
        if (getBaseActivity() == null)
            return;
        hideProgressBar(progressBar);
    }

    /**
     * Handles only the fetch_slos tag. It loads the chapter's questions through TestManager, using
     * the subject, textbook and chapter ids from the arguments with 0 as the default for each. It
     * then inserts them as the question card at index 0.
     */
    @Override
    public void onInternalServerError(String error, String methodTag) {
        if (methodTag == "fetch_slos") {
            Bundle bundle = getArguments();
            if (getBaseActivity() == null || bundle == null)
                return;

            int subjectId = bundle.getInt("subjectId", 0);
            long textbookId = bundle.getLong("textbookID", 0L);
            int chapter1d = bundle.getInt("chapter1d", 0);
            hideProgressBar(progressBar);
            TestManager mTestmanager = new TestManager();
            ArrayList<TestQuestionData> questionList = mTestmanager.getAllTestQuestionsListByChapter(subjectId, textbookId, chapter1d);
            // When the lookup returns null or an empty list, nothing is added and the adapter is
            // left as it was.
            if(questionList != null && !questionList.isEmpty()){
                questionDataArrayList = questionList;
                if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                    TestListingData testListingData = new TestListingData();
                    testListingData.setData(questionDataArrayList);
                    testListingData.setMnCardType(1);
                    finalTestListData.add(0, testListingData);
                    setTestListAdapter();
                }
            }
        }
    }

    /**
     * Matches each changed question to questionDataArrayList by question id and copies its answer
     * status and attempt status; entries with no matching id are skipped. Example: a map holding
     * question 42 marked as answered updates the list entry whose id is 42, then row 0 is redrawn.
     * The work grows with map size times list size.
     */
    private void refreshItem(HashMap<Integer, TestQuestionData> mQuestionHasMap) {
        RecyclerView.Adapter mChapterTestListAdapter = rcvTestList.getAdapter();
        // Returns without any change when there is no adapter, no question list or an empty map of
        // updates.
        if (rcvTestList == null || mChapterTestListAdapter == null || (questionDataArrayList == null) || questionDataArrayList.isEmpty() || mQuestionHasMap == null || mQuestionHasMap.isEmpty()) {
            return;
        }
        Iterator iterator = mQuestionHasMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, TestQuestionData> entry = (Map.Entry) iterator.next();
            TestQuestionData mDataTobeUpdated = entry.getValue();
            for (int i = 0; i < questionDataArrayList.size(); i++) {
                if (mDataTobeUpdated.getQuestionId() == questionDataArrayList.get(i).getQuestionId()) {
                    questionDataArrayList.get(i).setUserAnswerStatus(mDataTobeUpdated.getUserAnswerStatus());
                    questionDataArrayList.get(i).setAttemptStatus(mDataTobeUpdated.getAttemptStatus());
                }
            }
        }

        mChapterTestListAdapter.notifyItemChanged(0);
    }

    /**
     * Gives each type 2 card whose test id is a key of the returned map that key's attempt list;
     * cards whose ids are absent keep their old lists. All matching cards are updated, but only
     * positionToRefresh is redrawn, so it must be the position saved by refreshTestCardUi.
     */
    private void handleSingleTestStatsResponse(AppData appData) {
        progressBar.setVisibility(View.GONE);
        if (appData == null || finalTestListData.isEmpty()) {
            return;
        }
        HashMap<String, List<AttemptHistoryData>> attemptHistoryDataMap = (HashMap<String, List<AttemptHistoryData>>) appData.getData();

        for (int i = 0; i < finalTestListData.size(); i++) {
            TestListingData testListingData = finalTestListData.get(i);
            if (testListingData != null && testListingData.getMnCardType() == 2) {
                String currentTestId = testListingData.getTestId();
                if (attemptHistoryDataMap.containsKey(currentTestId)) {
                    List<AttemptHistoryData> singleTestAttemptList = attemptHistoryDataMap.get(currentTestId);
                    testListingData.setAttemptsList(singleTestAttemptList);
                }
            }
        }
        SamplePaperTestListAdapter mSamplePaperTestListAdapter = (SamplePaperTestListAdapter) rcvTestList.getAdapter();
        if (mSamplePaperTestListAdapter != null) {
            mSamplePaperTestListAdapter.notifyItemChanged(positionToRefresh);
        }
    }

    /**
     * Stats are fetched again only when the adapter has set its refresh flag and a profile is
     * loaded. The adapter's position and test id are saved first so that
     * handleSingleTestStatsResponse redraws the right row. The user id is sent as a string, and
     * the reply arrives in onAPIResponse under the single-test stats tag.
     */
    private void refreshTestCardUi() {
        if (rcvTestList == null || rcvTestList.getAdapter() == null || finalTestListData == null || finalTestListData.isEmpty()) {
            return;
        }

        SamplePaperTestListAdapter mSamplePaperTestListAdapter = (SamplePaperTestListAdapter) rcvTestList.getAdapter();
        NewProfileData mNewProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (mSamplePaperTestListAdapter != null && mNewProfileData != null) {
            boolean isRefreshRequired = (mSamplePaperTestListAdapter).refresh;
            if (!isRefreshRequired) {
                return;
            }
            positionToRefresh = (mSamplePaperTestListAdapter).positionToRefresh;
            testIdToRefresh = (mSamplePaperTestListAdapter).testIdToRefresh;
            String userId = String.valueOf(mNewProfileData.getUserId());
            TestParser mTestParser = new TestParser();
            TestManager mTestManager = new TestManager(mTestParser, this);
            mTestManager.getTestStatsforSingleTest(userId, testIdToRefresh, "request_tag_get_single_o_test_stats", "");
        }

    }
}
