/*
 * Shows a test's question palette: counts of questions by status, plus a grid of question cells
 * grouped into part tabs and section headers. setBundleData reads the arguments bundle, fills the
 * counts through TestManager, groups the questions by part id, builds one tab per part, and gives
 * each part's list to a QuestionPartAdapter in an 8-column grid. Each part's list gets a section
 * header card added before its sections. Pause, stop and status-filter clicks go to the
 * bottom-sheet callback listener, and filter clicks are also logged as user events. Set the
 * listener before the view is created, because each adapter receives the listener reference held
 * at the moment it is built.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.test.main_test.controller.adapters.QuestionPartAdapter;
import com.quavodor.modules.test.main_test.model.data.QuestionPartData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One click handler serves the pause and stop buttons and every status-filter row, choosing the
 * action by view id.
 */
public class TestMetaDataInfoFragment extends Fragment implements View.OnClickListener {
    private TabLayout tabLayout;
    /**
     * Part id to part name, kept in first-appearance order so that its entries line up index by
     * index with partIds and with the tabs.
     */
    private Map<Integer, String> partIdNameMap = new LinkedHashMap<>();
    /**
     * Part ids in the order their first question appears; index k is the part shown by tab k.
     */
    private List<Integer> partIds = new ArrayList<>();
    /**
     * Questions of each part, indexed by tab position; only built when there is more than one
     * part.
     */
    private List<List<QuestionPartData>> partQuestionList;
    private ArrayList<QuestionPartData> testQuestionDataList = new ArrayList<>();
    private RecyclerView rvQuestions;
    private ImageView ivPause;
    private ImageView ivStop;
    private TextView tvAttemptedCount, tvNotAttemptedCount, tvAttemptedAndMarkedCount, tvNotAttemptedAndMarkedCount,
            tvNotSeenCount, tvNotConsideredForEvaluationCount, tvTestTaker, tvTestTypeAndQuestionNo;
    private LinearLayout rlAttempted, rlNotAttempted, rlAttemptedAndMarked, rlNotAttemptedAndMarked,
            rlNotConsideredForEvaluation, rlNotSeen, rlFooter, llLabel;
    /**
     * List currently bound to the grid, with section header cards included; the not-considered
     * filter scans it.
     */
    List<QuestionPartData> adapterQuestionList;
    private TestMetaDataInfoBottomSheet.MetaDataInfoBottomSheetCallbackListener callBackListener;
    /**
     * Number of sections found by the most recent getAdapterQuestionList call; passed to each new
     * adapter.
     */
    private int sectionNumber;
    /**
     * Part id to preselect, read from "questionPart"; -1 means no preselection.
     */
    private int testPart;
    private NestedScrollView nestedScrollView;

    /**
     * The bundle is expected to carry QuestionPartDataList, plus the optional keys questionPart,
     * passedTestName, IS_PAUSE, testCategory, testType and currentQuestionIndex.
     */
    public static TestMetaDataInfoFragment newInstance(Bundle bundle) {
        TestMetaDataInfoFragment testMetaDataInfoFragment = new TestMetaDataInfoFragment();
        testMetaDataInfoFragment.setArguments(bundle);
        return testMetaDataInfoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be found before setBundleData runs, because it writes into them. It also
        // dereferences the bundle, so the fragment must be created with arguments, as newInstance
        // does.
        View view = inflater.inflate(R.layout.fragment_test_meta_data_info, null, false);
        initUi(view);
        setBundleData(getArguments());
        return view;
    }

    /**
     * Looks up every view this fragment writes to, then attaches click listeners. setClickListener
     * comes last because it needs the views already found.
     */
    private void initUi(View view) {
        rvQuestions = view.findViewById(R.id.rvQuestions);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        ivPause = view.findViewById(R.id.ivPause);
        ivStop = view.findViewById(R.id.ivStop);
        tvAttemptedCount = view.findViewById(R.id.tvAttemptedQuestionCount);
        tvNotAttemptedCount = view.findViewById(R.id.tvNotAttemptedQuestionCount);
        tvAttemptedAndMarkedCount = view.findViewById(R.id.tvAttemptedAndMarkedQuestionCount);
        tvNotAttemptedAndMarkedCount = view.findViewById(R.id.tvNotAttemptedAndMarkedQuestionCount);
        tvNotConsideredForEvaluationCount = view.findViewById(R.id.tvNotConsideredForEvaluationCount);
        tvNotSeenCount = view.findViewById(R.id.NotSeenQuestionCount);
        tvTestTaker = (TextView) view.findViewById(R.id.tvTestTaker);
        tvTestTypeAndQuestionNo = (TextView) view.findViewById(R.id.tvTestTypeAndQuestionNo);
        llLabel = view.findViewById(R.id.llLabel);
        rlAttempted = view.findViewById(R.id.rlAttempted);
        rlNotAttempted = view.findViewById(R.id.rlNotAttempted);
        rlAttemptedAndMarked = view.findViewById(R.id.rlAttemptedAndMarked);
        rlNotAttemptedAndMarked = view.findViewById(R.id.rlNotAttemptedAndMarked);
        rlNotConsideredForEvaluation = view.findViewById(R.id.rlNotConsideredForEvaluation);
        rlNotSeen = view.findViewById(R.id.rlNotSeen);
        rlFooter = view.findViewById(R.id.rlFooter);
        setClickListener();
    }

    /**
     * TestManager returns counts keyed by status code: 0 not seen, 1 attempted, 2 not attempted, 3
     * attempted and marked, 4 not attempted and marked. It also returns 5 for total questions and
     * 6 for the maximum attemptable. Each get is unboxed into an int, so the map must hold all
     * seven keys.
     */
    public void setTopHeaderViewData() {
        TestManager testManager = new TestManager();
        LinkedHashMap<Integer, Integer> linkedHashMap = testManager.getFilteredQuestionsPartCount(testQuestionDataList);
        int attemptedCount = linkedHashMap.get(1);
        int notAttemptedCount = linkedHashMap.get(2);
        int attemptedAndMarked = linkedHashMap.get(3);
        int notAttemptedAndMarked = linkedHashMap.get(4);
        int notSeen = linkedHashMap.get(0);
        int totalQuestions = linkedHashMap.get(5);
        int maxAttempableQs = linkedHashMap.get(6);
        tvAttemptedCount.setText("" + attemptedCount);
        tvNotAttemptedCount.setText("" + notAttemptedCount);
        tvAttemptedAndMarkedCount.setText("" + attemptedAndMarked);
        tvNotAttemptedAndMarkedCount.setText("" + notAttemptedAndMarked);
        tvNotSeenCount.setText("" + notSeen);
        // Questions beyond the attemptable limit are shown as not considered. For example, 60
        // total with 50 attemptable shows 10. For 40 total with 50 attemptable, -10 is clamped to
        // 0.
        int notConsidered = totalQuestions - maxAttempableQs;
        if (notConsidered < 0) {
            notConsidered = 0;
        }
        tvNotConsideredForEvaluationCount.setText("" + notConsidered);

        // The test taker's first name comes from the application-wide profile. When no profile is
        // loaded the label is set to an empty string.
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        String firstName = "";
        if (newProfileData != null) {
            firstName = newProfileData.getFirstName();
        }
        tvTestTaker.setText(firstName);
    }

    private void setClickListener() {
        ivPause.setOnClickListener(this);
        ivStop.setOnClickListener(this);
        rlAttempted.setOnClickListener(this);
        rlNotAttempted.setOnClickListener(this);
        rlAttemptedAndMarked.setOnClickListener(this);
        rlNotAttemptedAndMarked.setOnClickListener(this);
        rlNotConsideredForEvaluation.setOnClickListener(this);
        rlNotSeen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The event payload is built only when arguments exist. It carries currentQuestionIndex
        // (default 0) as its question flow, and every filter event below is logged only when it is
        // non-null.
        TestQuestionData testQuestionData = null;
        Bundle args = getArguments();
        if (args != null) {
            testQuestionData = new TestQuestionData();
            testQuestionData.setQuestionFlow(getArguments().getInt("currentQuestionIndex", 0));
        }
        switch (v.getId()) {
            case R.id.ivPause:
                if (callBackListener != null) {
                    callBackListener.onclickPauseBtn();
                }
                break;
            case R.id.ivStop:
                if (callBackListener != null) {
                    callBackListener.onclickStopBtn();
                }
                break;
            // Each filter case highlights its own row and resets the other five rows to the white
            // border, so only one row looks selected at a time. It then passes the same status
            // code that setTopHeaderViewData uses as a count key.
            case R.id.rlAttempted:
                rlAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_blue_border);
                rlNotAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotSeen.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotConsideredForEvaluation.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);

                if (testQuestionData != null) {
                    new TestManager().addUserEvent(TestConstants.UserEvents.QUE_FILTER, "ATTEMPTED", testQuestionData);
                }
                if (callBackListener != null) {
                    callBackListener.setFilteredQuestionsParts(1);
                }
                break;
            case R.id.rlNotAttempted:
                rlNotAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_not_attempted_border);
                rlAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotSeen.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotConsideredForEvaluation.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);

                if (testQuestionData != null) {
                    new TestManager().addUserEvent(TestConstants.UserEvents.QUE_FILTER, "NOT_ATTEMPTED", testQuestionData);
                }
                if (callBackListener != null) {
                    callBackListener.setFilteredQuestionsParts(2);
                }
                break;
            case R.id.rlAttemptedAndMarked:
                rlAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_orange_border);
                rlNotAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotSeen.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotConsideredForEvaluation.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);

                if (testQuestionData != null) {
                    new TestManager().addUserEvent(TestConstants.UserEvents.QUE_FILTER, "ATTEMPTED_AND_MARKED", testQuestionData);
                }
                if (callBackListener != null) {
                    callBackListener.setFilteredQuestionsParts(3);
                }
                break;
            case R.id.rlNotAttemptedAndMarked:
                rlNotAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_red_border);
                rlNotAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotSeen.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotConsideredForEvaluation.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                if (testQuestionData != null) {
                    new TestManager().addUserEvent(TestConstants.UserEvents.QUE_FILTER, "NOT_ATTEMPTED_AND_MARKED", testQuestionData);
                }
                if (callBackListener != null) {
                    callBackListener.setFilteredQuestionsParts(4);
                }
                break;
            // This filter passes a question position rather than a status code, and it does not
            // call setFilteredQuestionsParts.
            case R.id.rlNotConsideredForEvaluation:
                rlNotConsideredForEvaluation.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_magenta_border);
                rlNotAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotSeen.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                if (testQuestionData != null) {
                    new TestManager().addUserEvent(TestConstants.UserEvents.QUE_FILTER, "NOT_CONSIDERED_FOR_EVALUATION", testQuestionData);
                }
                // position of the first question that has a limit on attemptable questions
                int questionNo = 0;
                // Scans only the list shown for the current tab, and stops at the first entry
                // whose getMaxQsAttemptable is above zero.
                if (adapterQuestionList != null && !adapterQuestionList.isEmpty()) {
                    for (QuestionPartData questionPartData : adapterQuestionList) {
                        if (questionPartData.getMaxQsAttemptable() > 0) {
                            questionNo = questionPartData.getQuestionFlow();
                            break;
                        }
                    }
                }
                // Subtracts one from a positive flow before handing it on. For example, a first
                // limited question with flow 12 passes 11. No match, or a flow of 0, passes 0.
                if (questionNo > 0) {
                    questionNo = questionNo - 1;
                }
                if (callBackListener != null) {
                    callBackListener.setNotConsideredForEvaluationFilteredQuestionsParts(questionNo);
                }
                break;
            // Not seen keeps the white border even on its own row, unlike the other filters, which
            // highlight themselves.
            case R.id.rlNotSeen:
                rlNotSeen.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotConsideredForEvaluation.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                if (testQuestionData != null) {
                    new TestManager().addUserEvent(TestConstants.UserEvents.QUE_FILTER, "NOT_SEEN", testQuestionData);
                }
                if (callBackListener != null) {
                    callBackListener.setFilteredQuestionsParts(0);
                }
                break;
        }
    }

    /**
     * Public so the palette can be refilled with a new bundle. It replaces the arguments, clears
     * and rebuilds the tabs, and rebinds the grid. Later clicks then read currentQuestionIndex
     * from the new bundle.
     */
    public void setBundleData(final Bundle bundle) {
        setArguments(bundle);
        testPart = bundle.getInt("questionPart", -1);
        // The list must be stored before setTopHeaderViewData, which counts from it, and before
        // setupDataList, which groups it.
        testQuestionDataList = (ArrayList<QuestionPartData>) bundle.getSerializable("QuestionPartDataList");
        setTopHeaderViewData();
        String passedTestName = bundle.getString("passedTestName", "");
        tvTestTypeAndQuestionNo.setText(passedTestName);
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout.invalidate();
        }
        // The listener is attached before setupDataList adds and selects tabs, so selections made
        // while the tabs are built already reach it. That is how a preselected part gets its own
        // grid.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions match partQuestionList indexes because tabs are added in partIds
                // order.
                if (partQuestionList.get(tab.getPosition()) != null) {
                    if (partQuestionList.get(tab.getPosition()).size() > 0) {
                        adapterQuestionList = getAdapterQuestionList(partQuestionList.get(tab.getPosition()));
                        if (adapterQuestionList != null && !adapterQuestionList.isEmpty()) {
                            TestQuestionData testQuestionData = new TestQuestionData();
                            // When the first card is a section header, the flow of the question
                            // after it is logged. A list holding only a header leaves the flow
                            // unset. The logged part id is read from index 0, which a header
                            // copies from its first question.
                            if (adapterQuestionList.get(0).isSectionHeader()) {
                                if (adapterQuestionList.size() > 1) {
                                    testQuestionData.setQuestionFlow(adapterQuestionList.get(1).getQuestionFlow());
                                }
                            } else {
                                testQuestionData.setQuestionFlow(adapterQuestionList.get(0).getQuestionFlow());
                            }
                            new TestManager().addUserEvent(TestConstants.UserEvents.PART_CLICKED, "" + adapterQuestionList.get(0).getPartId(), testQuestionData);
                        }
                        // Each selection builds a new layout manager and adapter, because the span
                        // lookup is tied to the list it was built for.
                        setLayoutManager(adapterQuestionList);
                        QuestionPartAdapter questionPartAdapter = new QuestionPartAdapter(adapterQuestionList, getActivity(), bundle, callBackListener, sectionNumber);
                        rvQuestions.setAdapter(questionPartAdapter);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setupDataList();
        setPauseBtnVisibility(bundle);
        setViewVisibility(bundle);
    }

    /**
     * IS_PAUSE defaults to 0 when absent, which hides the pause button. Any positive value shows
     * it.
     */
    private void setPauseBtnVisibility(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int isPause = bundle.getInt("IS_PAUSE");
        if (isPause > 0) {
            ivPause.setVisibility(View.VISIBLE);
        } else {
            ivPause.setVisibility(View.GONE);
        }
    }

    /**
     * When the header part is flagged, the five status rows are hidden and the not-considered row
     * keeps its visibility. Each findViewById call is made on the row itself with the row's own
     * id.
     */
    private void setViewVisibility(Bundle bundle) {
        if (isShowMetaTopHeaderPart(bundle)) {
            rlAttempted.findViewById(R.id.rlAttempted).setVisibility(View.GONE);
            rlNotAttempted.findViewById(R.id.rlNotAttempted).setVisibility(View.GONE);
            rlAttemptedAndMarked.findViewById(R.id.rlAttemptedAndMarked).setVisibility(View.GONE);
            rlNotAttemptedAndMarked.findViewById(R.id.rlNotAttemptedAndMarked).setVisibility(View.GONE);
            rlNotSeen.findViewById(R.id.rlNotSeen).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when testCategory is 0, or when testType equals "2" ignoring case. The
     * defaults, -1 and "", give false, as does a missing bundle.
     */
    private boolean isShowMetaTopHeaderPart(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        int category = bundle.getInt("testCategory", -1);
        String testType = bundle.getString("testType", "");

        if (category == 0) {
            return true;
        }

        if(testType.equalsIgnoreCase("2")){
            return true;
        }

        return false;
    }

    /**
     * Groups questions by part id in first-appearance order, fills partIdNameMap and partIds,
     * binds the grid and returns the number of parts. For example, part ids 7, 7, 9 give partIds
     * [7, 9] and a return of 2. Each part's name is taken from its first question only.
     */
    private int getTestParts() {
        Map<Integer, List<QuestionPartData>> partQuestionMap = new LinkedHashMap<>();
        partIdNameMap.clear();
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            if (partQuestionMap.containsKey(testQuestionDataList.get(i).getPartId())) {
                partQuestionMap.get(testQuestionDataList.get(i).getPartId()).add(testQuestionDataList.get(i));
            } else {
                List<QuestionPartData> list = new ArrayList<>();
                list.add(testQuestionDataList.get(i));
                partQuestionMap.put(testQuestionDataList.get(i).getPartId(), list);
                partIdNameMap.put(testQuestionDataList.get(i).getPartId(), testQuestionDataList.get(i).getPartName());
            }
        }
        partIds.clear();
        for (Integer i : partQuestionMap.keySet()) {
            partIds.add(i);
        }

        // With several parts the grid first shows part one. With one part the whole list is shown
        // and partQuestionList is left untouched.
        if (partQuestionMap.size() > 1) {
            partQuestionList = new ArrayList<>();
            for (int j = 0; j < partIds.size(); j++) {
                partQuestionList.add(partQuestionMap.get(partIds.get(j)));
            }
            adapterQuestionList = getAdapterQuestionList(partQuestionList.get(0));
            setLayoutManager(adapterQuestionList);
            QuestionPartAdapter questionPartAdapter = new QuestionPartAdapter(adapterQuestionList, getActivity(), getArguments(), callBackListener, sectionNumber);
            rvQuestions.setAdapter(questionPartAdapter);
        } else {
            adapterQuestionList = getAdapterQuestionList(testQuestionDataList);
            setLayoutManager(adapterQuestionList);
            QuestionPartAdapter questionPartAdapter = new QuestionPartAdapter(adapterQuestionList, getActivity(), getArguments(), callBackListener, sectionNumber);
            rvQuestions.setAdapter(questionPartAdapter);
        }
        return partQuestionMap.size();
    }

    /**
     * Builds the list the adapter shows by inserting a section header card before the first
     * question of each new section id. Output order follows the input, so sections A, A, B, A give
     * [Section 1, q1, q2, Section 2, q3, q4]. Here q4 follows q3 rather than A's header. The input
     * items are changed in place: their card type and header flag are overwritten.
     */
    private List<QuestionPartData> getAdapterQuestionList(List<QuestionPartData> partQuestionlist) {
        List<QuestionPartData> adapterQuestionList = new ArrayList<>();
        // Reset here, so sectionNumber always reflects the most recently built list and not a
        // running total across parts.
        sectionNumber = 0;
        Map<Integer, List<QuestionPartData>> sectionMap = new HashMap<>();
        for (int i = 0; i < partQuestionlist.size(); i++) {
            QuestionPartData questionPartData = partQuestionlist.get(i);
            questionPartData.setMnCardType(QuestionPartItem.PART_ITEM);
            if (sectionMap.containsKey(questionPartData.getSectionId())) {
                sectionMap.get(questionPartData.getSectionId()).add(questionPartData);
                questionPartData.setIsSectionHeader(false);
                adapterQuestionList.add(questionPartData);
            } else {
                // first question of a new section: insert a section header card before it
                QuestionPartData sectionHeader = new QuestionPartData();
                sectionHeader.setMnCardType(QuestionPartItem.SECTION_HEADER);
                sectionHeader.setIsSectionHeader(true);
                // Headers are numbered in order of first appearance, starting at 1, within the
                // list being built.
                sectionHeader.setSectionName("Section " + (++sectionNumber));

                List<QuestionPartData> questionPartDataList = new ArrayList<>();
                questionPartDataList.add(questionPartData);
                sectionMap.put(questionPartData.getSectionId(), questionPartDataList);

                // The header copies part name and id from its section's first question, so code
                // reading the first card's part id gets the real part.
                sectionHeader.setPartName(questionPartData.getPartName());
                sectionHeader.setPartId(questionPartData.getPartId());

                adapterQuestionList.add(sectionHeader);
                adapterQuestionList.add(questionPartData);
            }
        }
        return adapterQuestionList;
    }

    /**
     * Clears the shared part state and then regroups. With a null or empty list nothing is
     * regrouped, and the tabs stay as setBundleData left them after removing them.
     */
    private void setupDataList() {
        if (this.partIdNameMap != null) {
            this.partIdNameMap.clear();
        }
        if (this.partIds != null) {
            this.partIds.clear();
        }
        if (this.partQuestionList != null) {
            this.partQuestionList.clear();
        }
        if (testQuestionDataList != null && testQuestionDataList.size() > 0) {
            int testPartsCount = getTestParts();
            if (testPartsCount > 1) {
                tabLayout.setVisibility(View.VISIBLE);
                List<String> partList = new ArrayList<>();
                // Names come out of the LinkedHashMap in insertion order, so tab j is titled for
                // partIds.get(j).
                for (Integer i : partIdNameMap.keySet()) {
                    partList.add(partIdNameMap.get(i));
                }
                for (int j = 0; j < partList.size(); j++) {
                    String partName;
                    // A blank name, or the literal text "null" in any case, is shown as "Part".
                    if (TextUtils.isEmpty(partList.get(j)) || partList.get(j).equalsIgnoreCase("null")) {
                        partName = "Part";
                    } else {
                        partName = partList.get(j);
                    }
                    tabLayout.addTab(tabLayout.newTab().setText(partName));
                }
                // Finds the tab index whose part id equals testPart. It scrolls the strip there
                // and selects that tab, which fires onTabSelected and swaps the grid to that part.
                // An id not found leaves the current selection.
                if(testPart != -1) {
                    for (int k = 0; k < partIds.size(); k++) {
                        if (testPart == partIds.get(k)) {
                            tabLayout.setScrollPosition(k, 0f, true);
                            tabLayout.getTabAt(k).select();
                            break;
                        }
                    }
                }
            } else if (testPartsCount == 0) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Store the listener before the view is created or before setBundleData is called again.
     * Adapters built earlier keep the reference they were given.
     */
    public void setCallBackListener(TestMetaDataInfoBottomSheet.MetaDataInfoBottomSheetCallbackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Uses an 8-column grid. Header cards span 8, a full row. Question cells span 2, so four fit
     * per row. Unknown types, and the -1 from getCardType, also span 2.
     */
    private GridLayoutManager initializeLayoutManager(List<QuestionPartData> adapterQuestionList) {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = getCardType(adapterQuestionList, position);
                switch (viewType) {
                    case QuestionPartItem.META_DATA_INFO_TOP_HEADER_CARD:
                        return 8 / 1;
                    case QuestionPartItem.SECTION_HEADER:
                        return 8 / 1;
                    case QuestionPartItem.PART_ITEM:
                        return 8 / 4;
                    default:
                        return 8 / 4;
                }
            }
        });
        return gridLayoutManager;
    }

    /**
     * Returns -1 instead of throwing when the position cannot be read, for example when it is past
     * the end of the list.
     */
    private int getCardType(List<QuestionPartData> adapterQuestionList, int position) {
        try {
            return adapterQuestionList.get(position).getMnCardType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Builds a grid manager tied to this list and applies it. Nested scrolling is turned off on
     * the RecyclerView, and its size is marked fixed against adapter changes.
     */
    private void setLayoutManager(List<QuestionPartData> adapterQuestionList) {
        GridLayoutManager gridLayoutManager = initializeLayoutManager(adapterQuestionList);
        rvQuestions.setNestedScrollingEnabled(false);
        rvQuestions.setHasFixedSize(true);
        rvQuestions.setLayoutManager(gridLayoutManager);
    }

    /**
     * Card type codes stored through setMnCardType and read back by the span lookup. Header codes
     * take a full row and question cells a quarter row.
     */
    public interface QuestionPartItem {
        int META_DATA_INFO_TOP_HEADER_CARD = 1;
        int SECTION_HEADER = 2;
        int PART_ITEM = 3;
    }
}
