/*
 * Shows a test's solved questions one per page and lets the user jump between them through a
 * separate drawer screen. onCreate reads the intent extras, shows a progress dialog and requests
 * the questions, either online through TestManager or offline through
 * OfflineBackgroundTaskManager. The answer arrives in onAPIResponse, which calls setUpData.
 * setUpData may merge the saved attempt history into each question and sort the questions by
 * outcome, then builds the pager. The floating button label tracks the current question. The
 * ResultReceiver passed to the drawer moves the pager to the question the user picks there.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.offline.model.manager.OfflineBackgroundTaskManager;
import com.quavodor.modules.test.main_test.controller.fragments.ViewSolutionsReportFragmentNew;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestDrawerData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ViewSolutionsReportActivityNew extends BaseActivity implements OnAPIResponseListener, BaseActivity.onProgressDialogDismissListener {
    ViewPager viewPager;
    TabLayout tabLayout;
    public int subjectColorId = R.color.color_primary;
    public int testId;
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<>();
    TextView fab;
    private boolean isShowTopHeader;
    private AttemptHistoryData attemptHistoryData;
    private ArrayList<TestQuestionData> correctQuestionDataList = new ArrayList<TestQuestionData>();
    private ArrayList<TestQuestionData> inCorrectQuestionDataList = new ArrayList<TestQuestionData>();
    private ArrayList<TestQuestionData> skippedQuestionDataList = new ArrayList<TestQuestionData>();
    private int subjectId;
    private int textbookId;
    private int chapterId;
    private int currentPosition = 0;
    private int testCategory;
    private String testFeature,testType;
    LinearLayout ll_fragmentContainer;
    /**
     * The drawer screen sends a question id back under "TestQuestionId". The pager moves to the
     * first question with that id, and nothing changes if no question matches.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            for (int i = 0; i < testQuestionDataList.size(); i++) {
                if (testQuestionDataList.get(i).getQuestionId() == resultData.getInt("TestQuestionId")) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_attempt_history_activity);
        // The dialog stays up until one of the response callbacks hides it.
        showProgressDialog();
        fab=findViewById(R.id.tvFabLabel);
        findViewById(R.id.fabContainer).setVisibility(View.VISIBLE);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            subjectColorId = bundle.getInt("subjectColorId", R.color.color_primary);
            // testId arrives as a string and is parsed with 0 as the fallback value.
            // getTGTestQuestions later sends this int form.
            testId = AppUtils.parseInt(bundle.getString("testId", ""), 0);
            isShowTopHeader = bundle.getBoolean("ViewSolutions", false);
            attemptHistoryData = (AttemptHistoryData) bundle.getSerializable("AttemptHistoryData");
            testCategory = bundle.getInt("testCategory", -1);
            subjectId = bundle.getInt("subjectId", -1);
            textbookId = (int)bundle.getLong("textbookID", -1);
            // The keys are read exactly as the sender wrote them, and each missing key falls back
            // to -1.
            chapterId = bundle.getInt("chapter1d", -1);
            testFeature = bundle.getString("testFeature", "");
            testType=bundle.getString("testType", "");
            // This replaces the value read from "ViewSolutions" just above. The header flag ends
            // up true only when testType is exactly "2".
            isShowTopHeader = testType.equals("2");
        }
        getTestQuestionsData();
        setupToolbar();
    }

    /**
     * The request only starts here. The pager is built later, in onAPIResponse, once the questions
     * have arrived.
     */
    private void getTestQuestionsData() {
        Bundle bundle = getIntent().getExtras();
        int testCategory = bundle.getInt("testCategory", -1);
        // Category 5 uses the parsed int testId. Every other category sends the raw "testId"
        // string extra.
        if (testCategory == 5) {
            getTGTestQuestions();
        } else {

            String testId = getIntent().getStringExtra("testId");
            int navigation = getAppNavigationMode(getIntent().getExtras());
            // Navigation mode 1 fetches over the network. Any other mode hands the whole extras
            // bundle to the offline task. Both paths use the same request tag, so onAPIResponse
            // handles them the same way.
            if (navigation == 1) {
              new TestManager(new TestParser(), this).getTestQuestions("request_tag_get_questions", "" + testId);
            } else {
                new OfflineBackgroundTaskManager("request_tag_get_questions", bundle, this).execute();
            }
        }
    }

    public void getTGTestQuestions() {
        new TestManager(new TestParser(), this).getTGTestQuestions("request_tag_get_questions",testId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setupToolbar() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Solution");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar fixed instead of letting it scroll off with
        // the content.
        params.setScrollFlags(0);
        appBarLayout.setBackgroundColor(getResources().getColor(subjectColorId));
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.GONE);

        // The drawer data is rebuilt from the current question list on every tap, so it shows the
        // latest merged history.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // build one drawer entry per question
                ArrayList<TestDrawerData> list = new ArrayList<TestDrawerData>();
                for (int i = 0; i < testQuestionDataList.size(); i++) {
                    TestDrawerData testDrawerData = new TestDrawerData();
                    testDrawerData.setTestQuestionId(testQuestionDataList.get(i).getQuestionId());
                    testDrawerData.setTestQuestionFlow(testQuestionDataList.get(i).getQuestionFlow());
                    // A question counts as reviewed only when it has a history entry and that
                    // entry's review flag is set. Questions with no history are marked not
                    // reviewed.
                    if (testQuestionDataList.get(i).getLastresumedQuestionHistory() != null && testQuestionDataList.get(i).getLastresumedQuestionHistory().getIsReview())
                        testDrawerData.setIsReviewed(true);
                    else
                        testDrawerData.setIsReviewed(false);

                    // This is the same attempted rule that setUpLists uses: a history entry must
                    // exist and its chosen option must be non-empty.
                    if (testQuestionDataList.get(i).getLastresumedQuestionHistory() != null && !testQuestionDataList.get(i).getLastresumedQuestionHistory().getChoosenOption().equals("")) {
                        testDrawerData.setIsAttempted(true);
                    } else {
                        testDrawerData.setIsAttempted(false);
                    }
                    // isCorrect is set by setUpLists only when the header flag is false. Otherwise
                    // the value comes straight from the parsed question.
                    testDrawerData.setIsCorrect(testQuestionDataList.get(i).isCorrect());
                    testDrawerData.setTestSectionId(testQuestionDataList.get(i).getTestSectionId());
                    testDrawerData.setTestPartId(testQuestionDataList.get(i).getTestPartId());
                    testDrawerData.setTestPartName(testQuestionDataList.get(i).getTestPartName());
                    testDrawerData.setMaxQsAttemptable(testQuestionDataList.get(i).getMaxQsAttemptable());
                    list.add(testDrawerData);
                }
                Intent intent = new Intent(ViewSolutionsReportActivityNew.this, ViewSolutionsDrawerActivity.class);
                intent.putExtra("subjectColorId", subjectColorId);
                intent.putExtra("receiver", resultReceiver);
                // The drawer list has the same order as the pager, so currentPosition picks the
                // part of the question on screen. For example, on page 3 it sends the part id of
                // the fourth entry. The isEmpty check skips this extra when there are no
                // questions.
                if (!list.isEmpty())
                    intent.putExtra("testPart", list.get(currentPosition).getTestPartId());
                intent.putExtra("ViewSolutions", isShowTopHeader);
                Bundle bundle = new Bundle();
                bundle.putSerializable("testQuestionDataList", list);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // This listener is attached when onCreate runs, before any adapter exists. It only fires
        // once setUpViewPager has set one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                MLog.d("getposition","  Position  "+position+"  PositionOffset    "+positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // currentPosition is saved here so the drawer can open on the part of the visible
                // question.
                currentPosition = position;
                int questionFlow=((ViewSolutionsViewPagerAdapter)viewPager.getAdapter()).getTestQuestionDataList().get(position).getQuestionFlow();
                String testPartName=((ViewSolutionsViewPagerAdapter)viewPager.getAdapter()).getTestQuestionDataList().get(position).getTestPartName();
                // The label shows the question's flow number, not its page index. A question with
                // flow 7 shows "Q.7" wherever it sits in the pager.
                fab.setText("Q."+questionFlow);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Each question lands in exactly one list. A question with a history entry and a non-empty
     * chosen option goes to correct or incorrect, following the history's correctness flag, which
     * is also copied onto the question. Everything else goes to skipped.
     */
    private void setUpLists() {
        // sort questions into correct, incorrect and skipped lists
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            if (testQuestionDataList.get(i).getLastresumedQuestionHistory() != null && !testQuestionDataList.get(i).getLastresumedQuestionHistory().getChoosenOption().equals("")) {
                if (testQuestionDataList.get(i).getLastresumedQuestionHistory().getIsCorrect()) {
                    testQuestionDataList.get(i).setIsCorrect(true);
                    correctQuestionDataList.add(testQuestionDataList.get(i));
                } else {
                    testQuestionDataList.get(i).setIsCorrect(false);
                    inCorrectQuestionDataList.add(testQuestionDataList.get(i));
                }
            } else {
                skippedQuestionDataList.add(testQuestionDataList.get(i));
            }
        }
    }
    /**
     * The adapter is set even when the list is empty, so the pager shows no pages. The early
     * return then skips the label update, which would fail on an empty list.
     */
    private void setUpViewPager(){
        ViewSolutionsViewPagerAdapter fragmentPagerAdapter = new ViewSolutionsViewPagerAdapter(getSupportFragmentManager(), testQuestionDataList);
        viewPager.setAdapter(fragmentPagerAdapter);
        if (testQuestionDataList.isEmpty()) {
            return;
        }
        String testPartName=((ViewSolutionsViewPagerAdapter)viewPager.getAdapter()).getTestQuestionDataList().get(0).getTestPartName();
        int questionFlow=((ViewSolutionsViewPagerAdapter)viewPager.getAdapter()).getTestQuestionDataList().get(0).getQuestionFlow();
        fab.setText("Q."+questionFlow);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // The dialog is hidden for every response. If appData is null or not succeeded, no adapter
        // is set and the pager stays empty.
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            if (requestTag.equals("request_tag_get_questions")) {
                setUpData(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        hideProgressDialog();
        // Server errors and parsing failures both show their message and close the screen, since
        // nothing can be shown without questions.
        showShortToast(errorMessage);
        finish();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        hideProgressDialog();
        showShortToast(e.getMessage());
        finish();
    }

    private void setUpData(AppData appData) {
        // This replaces the empty list created with the field. The adapter and the drawer button
        // both read this new reference from here on.
        testQuestionDataList = (ArrayList<TestQuestionData>) appData.getData();
        // History is merged only for solution views whose testType is not "2". In the other case
        // the questions are shown as parsed and the three outcome lists stay empty.
        if (!isShowTopHeader) {
            // The questions are indexed by id so each history entry is matched in one lookup. If
            // two questions share an id, the later one wins the map slot and only it receives
            // history.
            Map<Integer, TestQuestionData> testQuestionIdVsTestQuestionData = new HashMap<Integer, TestQuestionData>();
            for (int i = 0; i < testQuestionDataList.size(); i++) {
                testQuestionIdVsTestQuestionData.put(testQuestionDataList.get(i).getQuestionId(), testQuestionDataList.get(i));
            }
            if (attemptHistoryData != null && attemptHistoryData.getQuestionHistory() != null && attemptHistoryData.getQuestionHistory().size() > 0) {
                for (int i = 0; i < attemptHistoryData.getQuestionHistory().size(); i++) {
                    TestQuestionData testQuestionData = testQuestionIdVsTestQuestionData.get(attemptHistoryData.getQuestionHistory().get(i).getTestQuestionId());
                    // History entries whose id matches no loaded question are ignored.
                    if (testQuestionData != null) {
                        testQuestionData.setLastresumedQuestionHistory(attemptHistoryData.getQuestionHistory().get(i));
                    }

                }
            }
            setUpLists();
        }
        setUpViewPager();
    }

    @Override
    public void progressDialogDismissed() {
    }


    /**
     * This is an inner class, so getItem can read the activity's subject, chapter and textbook ids
     * and the intent. FragmentStatePagerAdapter discards the state of off-screen pages and calls
     * getItem again when they return.
     */
    public class ViewSolutionsViewPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<TestQuestionData> testQuestionDataList;

        public ViewSolutionsViewPagerAdapter(FragmentManager fragmentManager, ArrayList<TestQuestionData> testQuestionDataList) {
            super(fragmentManager);
            this.testQuestionDataList = testQuestionDataList;
        }

        /**
         * This replaces the list reference only; the adapter's count follows the new list's size.
         */
        public void setQuestionList(ArrayList<TestQuestionData> testQuestionDataList) {
            this.testQuestionDataList = testQuestionDataList;
        }
        public ArrayList<TestQuestionData> getTestQuestionDataList(){
            return testQuestionDataList;
        }

        @Override
        public Fragment getItem(int position) {
            // The navigation mode is read again from the intent each time a page is created. Each
            // fragment then gets the same online or offline mode used for loading.
            int navigation = getAppNavigationMode(getIntent().getExtras());
            // Each fragment gets its question, its page index and the activity's ids. textbookId
            // was read from a long extra and narrowed to int.
            return ViewSolutionsReportFragmentNew.create(testQuestionDataList.get(position), position, subjectId, chapterId,textbookId, navigation);
        }

        @Override
        public int getCount() {
            return testQuestionDataList.size();
        }
    }
}
