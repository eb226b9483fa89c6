/*
 * Shows the live test screen as four tabs after two chained requests. On view creation it fetches
 * exam types through TestManager, with this fragment as OnAPIResponseListener.
 * onExamTypeApiResponse joins the exam type ids into a comma list and starts the LTS test list
 * fetch. When that fetch reports success with stats, or no data, setUpTabs builds an
 * LtsTestPagerAdapter with the ACTIVE, UPCOMING, MISSED and COMPLETED titles. The fetched list
 * itself is not kept in this fragment.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.adapters.LtsTestPagerAdapter;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestExamTypeData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class DashboardTestFragment extends TestBaseFragment implements TestManager.TestDataFetchListener, OnAPIResponseListener {

    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Exam types from the latest exam type response; their ids make up the filter sent with the
     * LTS list request.
     */
    private ArrayList<TestExamTypeData> mTestExamTypeDataList = new ArrayList<>();

    /**
     * Tab titles, listed in the order in which setUpTabs adds them to the pager.
     */
    public interface LtsTestTabTitle {
        String ACTIVE = "ACTIVE";
        String UPCOMING = "UPCOMING";
        String MISSED = "MISSED";
        String COMPLETED = "COMPLETED";
    }

    public static DashboardTestFragment newInstance() {
        return new DashboardTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setUpToolBar(view);
        // The exam type request must come first, because the test list request needs the ids it
        // returns.
        getExamTypeIdsFromApi();
    }

    private void setUpToolBar(View view) {
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        dashboardActivity.setTheme(0);
        dashboardActivity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ActionBar actionBar = dashboardActivity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("Live Test");
        }
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        viewPager = view.findViewById(R.id.view_pager_dashboard_test);
        tabLayout = view.findViewById(R.id.tab_layout_dashboard_test);
    }

    /**
     * Requests the course's LTS tests under two tags, one for the list and one for the stats; a
     * success that includes stats arrives in the two-argument callback.
     */
    private void getLTSTestList(String examTypeIds) {
        if (getBaseActivity() == null)
            return;
        showProgressBar(progressBar);
        int courseId = QuavodorApplication.getInstance().getCourseId();
        TestManager mTestManager = new TestManager();
        mTestManager.fetchDashboardLtsTestListData(this, "get_test_list_tag", "get_test_stats_lts_tag", courseId + "", "2", 3, examTypeIds);
    }

    private void getExamTypeIdsFromApi() {
        if (getBaseActivity() == null)
            return;
        showProgressBar(progressBar);
        TestParser mTestParser = new TestParser();
        TestManager mTestManager = new TestManager(mTestParser, this);
        mTestManager.getExamTypeFromApi("request_tag_get_exam_type");
    }

    /**
     * Creates a new pager adapter on each call, on the child fragment manager so that the tab
     * pages belong to this fragment, then links and shows the tab strip.
     */
    private void setUpTabs() {
        List<String> tabTiles = new ArrayList<>();
        tabTiles.add(LtsTestTabTitle.ACTIVE);
        tabTiles.add(LtsTestTabTitle.UPCOMING);
        tabTiles.add(LtsTestTabTitle.MISSED);
        tabTiles.add(LtsTestTabTitle.COMPLETED);
        LtsTestPagerAdapter mLtsTestPagerAdapter = new LtsTestPagerAdapter(getChildFragmentManager(), tabTiles);
        viewPager.setAdapter(mLtsTestPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
    }


    /**
     * A success without stats only hides the progress bar; no tabs are built on this path.
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListDataResult) {
        hideProgressBar(progressBar);
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListDataResult, HashMap<String, List<AttemptHistoryData>> testStatsData) {
        hideProgressBar(progressBar);
        setUpTabs();
    }

    /**
     * Tabs are built even when no tests are found, just as on a success with stats.
     */
    @Override
    public void onDataNotFound() {
        hideProgressBar(progressBar);
        setUpTabs();
    }

    @Override
    public void onFailureTestListingDataFetch(String error) {
        hideProgressBar(progressBar);
        showShortToast(error);
    }

    @Override
    public void onHandleCommonError(AppData appData) {
        if (getBaseActivity() == null) return;
        getBaseActivity().handleCommonErrors(appData);
    }

    /**
     * Only the exam type tag is handled; a failed response of any tag goes to handleCommonErrors.
     */
    @Override
    public void onAPIResponse(AppData appData, String methodTag) {
        if (getBaseActivity() == null)
            return;
        hideProgressBar(progressBar);
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (methodTag) {

                    case "request_tag_get_exam_type":
                        onExamTypeApiResponse(appData);
                        break;
                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String methodTag) {
        if (getBaseActivity() == null) return;
        hideProgressBar(progressBar);
        getBaseActivity().showShortToast(exception.getMessage());
    }

    /**
     * Server errors hide the progress bar and show the error text; no tabs are built, so the
     * screen stays without pages.
     */
    @Override
    public void onInternalServerError(String error, String methodTag) {
        if (getBaseActivity() == null) return;
        hideProgressBar(progressBar);
        getBaseActivity().showShortToast(error);
    }

    /**
     * Example: exam types with ids 4 and 7 give the string "0,4,7", while a null or empty list
     * gives "0".
     */
    private void onExamTypeApiResponse(AppData appData) {
        // exam type id 0 is always requested in addition to the ones returned by the API
        ArrayList<Integer> mTestExamTypeIdList = new ArrayList<>();
        mTestExamTypeIdList.add(0);
        // The cast requires the exam type response to carry an ArrayList of TestExamTypeData in
        // its data.
        mTestExamTypeDataList = (ArrayList<TestExamTypeData>) appData.getData();

        if (null != mTestExamTypeDataList && !mTestExamTypeDataList.isEmpty()) {
            for (TestExamTypeData mTestExamTypeData : mTestExamTypeDataList) {
                mTestExamTypeIdList.add(mTestExamTypeData.getExamNameTypeId());
            }
        }
        String examTypes = TextUtils.join(",", mTestExamTypeIdList);
        getLTSTestList(examTypes);
    }
}
