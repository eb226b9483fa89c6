/*
 * Lists tests for one tab that are loaded from the local database and lets the user filter them,
 * start one, or open its report. A 100 ms delayed DbDataFetchTask returns rows to onDataFetch,
 * which fills finalTestListData and filterDataMap and shows them through a new LtsTestListAdapter.
 * The filter bottom sheet returns a selection to applyFilters, which shows either the master list
 * or sorted clones of the matching tests. After a test launch returns, or on resume,
 * refreshTestCardUi asks TestManager for one test's stats if the adapter has set its refresh flag.
 * handleSingleTestStatsResponse then writes the new attempts and derived state into the shown
 * list, the master list and the database.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.test.main_test.controller.DbDataFetchTask;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.adapters.LtsTestListAdapter;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Serves as the callback target for the adapter's buttons, API responses, the filter sheet's
 * result and the database fetch.
 */
public class DashboardLtsTestListingFragment extends TestBaseFragment implements View.OnClickListener,
        TestConstants.TestBtnActionCallbackListener, OnAPIResponseListener, TestFilterBottomSheet.TestFilterBottomSheetCallbackListener, DbDataFetchTask.DbDataFetchCallbackListener {
    /**
     * Master list: type-2 test cards from the database, plus a type-1 card at index 0 when the
     * previous-year questions response arrives. Shown as is when the "all" filter is chosen.
     */
    private List<TestListingData> finalTestListData = new ArrayList<>();
    /**
     * Rebuilt on each filter; this same list object is handed to the adapter, so clearing it also
     * clears what the adapter reads back.
     */
    private List<TestListingData> filteredTestListData = new ArrayList<>();
    /**
     * Exam name id to exam name, in first-seen order. A repeated id keeps one key and the last
     * name seen. It is never cleared, so ids from every fetch stay in it.
     */
    private LinkedHashMap<Integer, String> filterDataMap = new LinkedHashMap<>();
    /**
     * Null until the first applyFilters call; it is handed back to the sheet each time the sheet
     * is opened.
     */
    private ArrayList<Integer> appliedFilterList;
    private FloatingActionButton fabTestFilter;
    private ProgressBar progressBar;
    private RecyclerView rcvTestList;
    private TextView tvNodata;
    /**
     * Copied from the adapter in refreshTestCardUi. Once the stats response arrives, it is the
     * only row that gets redrawn.
     */
    private int positionToRefresh;
    private int testIdToRefresh;
    private ArrayList<TestQuestionData> questionDataArrayList = new ArrayList<>();

    /**
     * The tab goes into the arguments under "tab". The whole bundle is also handed to each
     * adapter.
     */
    public static DashboardLtsTestListingFragment newInstance(String tab) {
        DashboardLtsTestListingFragment fragment = new DashboardLtsTestListingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tab", tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_lts_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        showProgressBar(progressBar);
        // Without arguments no fetch starts, and the progress bar shown above stays visible.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String tab = bundle.getString("tab", "ACTIVE");
            getTestListFromDb(tab);
        }
    }

    private void getTestListFromDb(String tab) {
        // The no-argument Handler posts to the looper of the calling thread, here the main thread.
        // The task's result comes back through onDataFetch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new DbDataFetchTask(DashboardLtsTestListingFragment.this, tab).execute();
            }
        }, 100);
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        rcvTestList = view.findViewById(R.id.rcvTestList);
        tvNodata = view.findViewById(R.id.tvNodata);
        fabTestFilter = view.findViewById(R.id.fabTestFilter);
        fabTestFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks that arrive after the fragment is detached from its activity.
                if (getActivity() == null) {
                    return;
                }
                openTestFilterBottomSheet();
            }
        });
    }

    /**
     * Sends the current exam map and selection as serializable extras. The user's choice comes
     * back through applyFilters.
     */
    private void openTestFilterBottomSheet() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("filterDataMap", filterDataMap);
        bundle.putSerializable("appliedFilterList", appliedFilterList);
        TestFilterBottomSheet bottomSheet = TestFilterBottomSheet.newInstance(bundle);
        bottomSheet.setCallbackListener(this);
        bottomSheet.show(getBaseActivity().getSupportFragmentManager(), "testFilterBottomSheet");
    }

    /**
     * For each master entry, the matching clone is added once for each equal id in the selection.
     * For example, entries with exam ids 5, 7, 5 and selection [5] give two cards. A selection of
     * [5, 5] would add every match twice.
     */
    private void setFilteredList(ArrayList<Integer> selectedFilterFeatureList) {
        // clear previous filter list
        filteredTestListData.clear();
        // Detaching the adapter first means the RecyclerView keeps no adapter if nothing matches,
        // so later refreshTestCardUi calls return early.
        rcvTestList.setAdapter(null);

        // create filter list
        if (finalTestListData != null && !finalTestListData.isEmpty()) {
            for (int i = 0; i < finalTestListData.size(); i++) {
                TestListingData listingData = finalTestListData.get(i);
                // get clone to set updated test card type
                TestListingData cloneListingData = getClone(listingData);
                cloneListingData.setMnCardType(2);

                for (int testFeature : selectedFilterFeatureList) {
                    if (cloneListingData.getExamNameId() == testFeature) {
                        filteredTestListData.add(cloneListingData);
                    }
                }
            }
        }

        // set filtered test list to adapter
        if (filteredTestListData != null && !filteredTestListData.isEmpty()) {
            // Ascending by test index, so a test with index 3 comes before one with index 8.
            Collections.sort(filteredTestListData, (lhs, rhs) -> lhs.getTestIndex() - rhs.getTestIndex());
            setTestListAdapter(filteredTestListData);
        } else {
            tvNodata.setVisibility(View.VISIBLE);
            tvNodata.setText("No Test Available Yet");
        }
    }

    /**
     * A fresh adapter is made on each call. refreshTestCardUi and handleSingleTestStatsResponse
     * later read this list back through getTestList.
     */
    private void setTestListAdapter(List<TestListingData> testList) {
        if (getBaseActivity() == null) {
            return;
        }
        LtsTestListAdapter adapter = new LtsTestListAdapter(getBaseActivity(), testList, getArguments());
        adapter.setCallbackListener(this);
        rcvTestList.setAdapter(adapter);
        rcvTestList.setVisibility(View.VISIBLE);
        tvNodata.setVisibility(View.GONE);
    }

    @Override
    public void startTest(final TestListingData testData, String testScreenNavigation) {
        if (getBaseActivity() == null) {
            return;
        }
        // A blank duration, or the literal text "null", blocks the launch with a toast.
        if (TextUtils.isEmpty(testData.getDuration()) || testData.getDuration().equalsIgnoreCase("null")) {
            getBaseActivity().showShortToast("Test can not be started because of 0 duration");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("passedTestName", testData.getTestDisplayName());
        bundle.putString("testId", testData.getTestId());
        bundle.putString("testType", testData.getTestType());
        bundle.putString("testFeature", testData.getTestFeature());
        bundle.putInt("IS_PAUSE", testData.getIsPause());
        bundle.putString("testScreenNavigation", testScreenNavigation);
        // An expiration id that cannot be parsed is sent as 0.
        int expirationId = AppUtils.parseInt(testData.getTestExpirationId(), 0);
        bundle.putInt("TestExpirationId", expirationId);
        bundle.putInt("testCategory", 3);
        bundle.putString("TEST_END_DATE", testData.getTestEndDate());
        bundle.putString("TEST_MARKS", testData.getTestmarks());
        bundle.putString("TOTAL_QUESTIONS", testData.getNoOfQuestions());

        Intent resultIntent = new Intent(getActivity(), TestLauncherActivity.class);
        resultIntent.putExtras(bundle);
        // Request code 1000 makes onActivityResult refresh the card. Code 1001, used for reports,
        // gets no refresh there.
        startActivityForResult(resultIntent, 1000);

        getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    @Override
    public void openTestReportScreen(final TestListingData testListingData, List<AttemptHistoryData> attemptsList, String testScreenNavigation) {
        // If the report is not yet available, the else branch shows when it will be instead of
        // opening it.
        boolean isReportAvailable = TestUtils.canNavigateToReportScreen(testListingData.getTestEndDate(), testListingData.getTestFeature());
        if (isReportAvailable) {
            if (getBaseActivity() == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("passedTestName", testListingData.getTestDisplayName());
            bundle.putString("testScreenNavigation", testScreenNavigation);
            bundle.putString("testId", testListingData.getTestId());
            bundle.putString("testType", testListingData.getTestType());
            bundle.putString("testFeature", testListingData.getTestFeature());
            bundle.putInt("testCategory", 3);
            bundle.putString("testFeature", testListingData.getTestFeature());
            bundle.putInt("testUserId", testListingData.getTestUserId());

            Intent resultIntent = new Intent(getActivity(), TestLauncherActivity.class);
            resultIntent.putExtras(bundle);
            startActivityForResult(resultIntent, 1001);

            getBaseActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
        } else {
            if (getBaseActivity() == null) {
                return;
            }
            String testEndDate = testListingData.getTestEndDate();
            // With no usable end date the tap does nothing, because no release time can be shown.
            if (TextUtils.isEmpty(testEndDate) || testEndDate.equalsIgnoreCase("null")) {
                return;
            }
            long endMillis = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testEndDate);
            // The date uses the "MMM dd yyyy" pattern and the time uses a 12-hour "hh:mm aa"
            // clock. They are joined after a line break with a comma and no space.
            String date = DateTimeUtils.getDate(AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testEndDate), "MMM dd yyyy");
            String time = DateTimeUtils.formatTimeInAmPm(endMillis, "hh:mm aa");
            String displayString = "Reports will be available after" + "\n" + date + "," + time;
            getBaseActivity().showPopupMessage(displayString, "Info", "OK");
        }
    }

    /**
     * Solutions are not opened from this listing, so the callback does nothing.
     */
    @Override
    public void openViewSolutionsScreen(TestListingData testListingData, String TestScreenNavigation) {
    }

    @Override
    public void onClick(View v) {
        // nothing to do
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs again when the launcher returns, together with onActivityResult. Each call
        // sends a stats request for as long as the adapter's refresh flag stays set.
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
        }
    }

    @Override
    public void onAPIResponse(AppData data, String TAG) {
        if (getBaseActivity() == null) {
            return;
        }
        // The spinner is hidden for every response that arrives while attached, even one with null
        // data.
        hideProgressBar(progressBar);
        if (data == null) {
            return;
        }
        if (data.isSucceeded()) {
            switch (TAG) {
                case "request_tag_get_single_o_test_stats":
                    handleSingleTestStatsResponse(data);
                    break;

                case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS":
                    // A non-empty question list becomes a type-1 card at the head of the master
                    // list. The adapter is then rebuilt from the master list, so any active filter
                    // view is replaced by the full list.
                    questionDataArrayList = (ArrayList<TestQuestionData>) data.getData();
                    if (questionDataArrayList != null && questionDataArrayList.size() > 0) {
                        TestListingData dummyData = new TestListingData();
                        dummyData.setData(questionDataArrayList);
                        dummyData.setMnCardType(1);
                        finalTestListData.add(0, dummyData);
                        setTestListAdapter(finalTestListData);
                    }
                    break;

                default:
                    break;
            }
        } else {
            // Failed responses, from either request tag, go to the shared error handling.
            handleCommonErrors(data);
        }
    }

    /**
     * Server and parsing errors only stop the spinner. No message is shown here.
     */
    @Override
    public void onInternalServerError(String errorMessage, String TAG) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
    }

    @Override
    public void onAPIParsingException(JSONException e, String TAG) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
    }

    /**
     * Works in two passes. The first copies attempts onto the rows shown now. The second updates
     * the master list and the database, then copies the derived state back onto the shown clones.
     */
    private void handleSingleTestStatsResponse(AppData data) {
        progressBar.setVisibility(View.GONE);
        if (data == null || rcvTestList == null || rcvTestList.getAdapter() == null) {
            return;
        }
        LtsTestListAdapter testAdapter = (LtsTestListAdapter) rcvTestList.getAdapter();
        List<TestListingData> testListData = testAdapter.getTestList();
        if (testListData == null || testListData.isEmpty()) {
            return;
        }
        // update corresponding updated testlistdata
        HashMap<String, List<AttemptHistoryData>> attemptsMap = (HashMap<String, List<AttemptHistoryData>>) data.getData();
        for (int i = 0; i < testListData.size(); i++) {
            TestListingData listingData = testListData.get(i);
            // Only type-2 cards are updated. The type-1 questions card is skipped.
            if (listingData != null && listingData.getMnCardType() == 2) {
                String testStcMapId = listingData.getTestId();
                if (attemptsMap.containsKey(testStcMapId)) {
                    listingData.setAttemptsList(attemptsMap.get(testStcMapId));
                }
            }
        }

        // update db
        for (int i = 0; i < finalTestListData.size(); i++) {
            TestListingData listingData = finalTestListData.get(i);
            if (listingData != null && listingData.getMnCardType() == 2) {
                String testStcMapId = listingData.getTestId();
                if (attemptsMap.containsKey(testStcMapId)) {
                    listingData.setAttemptsList(attemptsMap.get(testStcMapId));
                    updateTestListDataInDb(listingData, testStcMapId, listingData.getAttemptsList(), listingData.getTestCategory());
                    for (TestListingData shownData : testListData) {
                        // Skips the entry itself and copies state only onto separate objects with
                        // the same id, that is, the clones a filter made.
                        if (shownData != null && shownData != listingData && shownData.getMnCardType() == 2
                                && TextUtils.equals(testStcMapId, shownData.getTestId())) {
                            shownData.setTestStateStatus(listingData.getTestStateStatus());
                            shownData.setPercentage(listingData.getPercentage());
                            shownData.setTestUserId(listingData.getTestUserId());
                        }
                    }
                }
            }
        }

        if (testAdapter != null) {
            // Only the adapter-reported position is redrawn, even though other rows' data may have
            // changed above.
            testAdapter.notifyItemChanged(positionToRefresh);
        }
    }

    private void refreshTestCardUi() {
        // Returns when there is no adapter or its list is empty, for example after a filter
        // matched nothing.
        if (rcvTestList == null || rcvTestList.getAdapter() == null ||
                ((LtsTestListAdapter) rcvTestList.getAdapter()).getTestList() == null ||
                ((LtsTestListAdapter) rcvTestList.getAdapter()).getTestList().isEmpty()) {
            return;
        }
        LtsTestListAdapter adapter = (LtsTestListAdapter) rcvTestList.getAdapter();
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (adapter != null && profileData != null) {
            // A request is sent only when the adapter has flagged a card. Its position and test id
            // are saved for the response.
            if (adapter.refresh) {
                positionToRefresh = adapter.positionToRefresh;
                testIdToRefresh = adapter.testIdToRefresh;
                // The numeric user id is sent as text, so user 42 becomes "42".
                String studentTestUserId = profileData.getUserId() + "";
                // This fragment is passed in as the listener, so the result arrives in
                // onAPIResponse under the stats tag.
                TestManager testManager = new TestManager(new TestParser(), this);
                testManager.getTestStatsforSingleTest(studentTestUserId, testIdToRefresh, "request_tag_get_single_o_test_stats", "");
            }
        }
    }

    /**
     * Copies fields one by one. The card type is not copied, so callers must set it, as
     * setFilteredList does.
     */
    private TestListingData getClone(TestListingData data) {
        TestListingData cloneData = new TestListingData();
        cloneData.setTestId(data.getTestId());
        cloneData.setTestUserId(data.getTestUserId());
        cloneData.setNoOfQuestions(data.getNoOfQuestions());
        cloneData.setTestIndex(data.getTestIndex());
        cloneData.setTestStartDate(data.getTestStartDate());
        cloneData.setTestStartTimeInMillis(data.getTestStartTimeInMillis());
        cloneData.setTestEndDate(data.getTestEndDate());
        cloneData.setTestEndTimeInMillis(data.getTestEndTimeInMillis());
        cloneData.setTestName(data.getTestName());
        cloneData.setTestmarks(data.getTestmarks());
        cloneData.setDuration(data.getDuration());
        cloneData.setIsPaid(data.getIsPaid());
        cloneData.setIsPause(data.getIsPause());
        cloneData.setHasAccess(data.getHasAccess());
        cloneData.setTestmaxAttempts(data.getTestmaxAttempts());
        cloneData.setTestFeature(data.getTestFeature());
        cloneData.setTestType(data.getTestType());
        cloneData.setTestActualName(data.getTestActualName());
        cloneData.setTestDisplayName(data.getTestDisplayName());
        cloneData.setTestExpirationId(data.getTestExpirationId());
        cloneData.setTestGradeId(data.getTestGradeId());
        cloneData.setTestCanStart(data.getTestCanStart());
        cloneData.setLocation(data.getLocation());
        cloneData.setPreNotes(data.getPreNotes());
        cloneData.setPostNotes(data.getPostNotes());
        cloneData.setClassId(data.getClassId());
        cloneData.setCourseId(data.getCourseId());
        cloneData.setDifficultyLevel(data.getDifficultyLevel());
        cloneData.setTestCategory(data.getTestCategory());
        cloneData.setAttemptsList(data.getAttemptsList());
        cloneData.setExamName(data.getExamName());
        cloneData.setExamNameId(data.getExamNameId());
        cloneData.setExamTypeId(data.getExamTypeId());

        // copy test stats
        cloneData.setPercentage(data.getPercentage());
        cloneData.setTestStateStatus(data.getTestStateStatus());

        return cloneData;
    }

    @Override
    public void applyFilters(ArrayList<Integer> appliedFilterList) {
        // The selection is stored before any check, so even an empty one is what the sheet
        // receives next time. An empty or null selection leaves the list on screen unchanged.
        this.appliedFilterList = appliedFilterList;
        if (appliedFilterList == null || appliedFilterList.isEmpty()) {
            return;
        }
        // Only a selection made of just the "all" id shows the master list. A selection such as
        // [all, 5] goes through setFilteredList and matches the "all" id like any other exam id.
        if (appliedFilterList.size() == 1 && appliedFilterList.get(0).intValue() == TestFilterBottomSheet.allFilterItemId) {
            setTestListAdapter(finalTestListData);
            return;
        }
        setFilteredList(appliedFilterList);
    }

    private void updateTestListDataInDb(TestListingData testListingData, String testStcMapId, List<AttemptHistoryData> attemptsList, int testCategory) {
        // Nothing is read or written when there are no attempts.
        if(attemptsList == null || attemptsList.isEmpty()){
            return;
        }
        TestManager testManager = new TestManager();
        // Looks up the stored record by test id and category. If none is found, neither the
        // database nor the in-memory entry is changed.
        TestListingData storedTestData = testManager.getTestData(testStcMapId, testCategory);
        // latest attempt status 1 -> state 2, status 2 -> state 3 (completed), otherwise state 1
        int status = 2;
        if (attemptsList.get(0).getStatus() == 2) {
            if (storedTestData != null) {
                // A completed latest attempt also marks the stored record with completion value 4.
                storedTestData.setIsTestCompleted(4);
            }
            status = 3;
        } else if (attemptsList.get(0).getStatus() == 1) {
            status = 2;
        } else {
            status = 1;
        }

        float uPercentage = getUserPercentage(storedTestData, attemptsList);
        if (storedTestData != null) {
            storedTestData.setTestStateStatus(status);
            storedTestData.setPercentage(uPercentage);
            int testUserId = getTestUserId(attemptsList);
            storedTestData.setTestUserId(testUserId);
            // The database is written before the in-memory entry is updated. The caller then
            // copies these values onto any shown clones.
            testManager.updateTestDataInDb(storedTestData);
            testListingData.setTestStateStatus(status);
            testListingData.setPercentage(uPercentage);
            testListingData.setTestUserId(testUserId);
        }
    }

    @Override
    public void onDataFetch(List<TestListingData> testListingData) {
        // Each fetched row becomes a type-2 card and adds its exam id and name to the filter map.
        if(testListingData != null && !testListingData.isEmpty()){
            for (int i = 0; i < testListingData.size(); i++) {
                TestListingData listingData = testListingData.get(i);
                listingData.setMnCardType(2);
                filterDataMap.put(listingData.getExamNameId(), listingData.getExamName());
            }
            // Replaces the tests the list already holds, keeping any card-type 1 entry.
            removeTestCards(finalTestListData);
            finalTestListData.addAll(testListingData);
            setTestListAdapter(finalTestListData);
            // The filter button is made visible only here, after a non-empty fetch.
            fabTestFilter.setVisibility(View.VISIBLE);
        } else {
            // On an empty fetch the master list and adapter are left as they were, and only the
            // no-data text is shown.
            tvNodata.setVisibility(View.VISIBLE);
            tvNodata.setText("No Test Available Yet");
        }
        // The spinner started in onViewCreated is hidden in both branches.
        hideProgressBar(progressBar);
    }
}
