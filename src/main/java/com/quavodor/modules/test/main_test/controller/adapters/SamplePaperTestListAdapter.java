/*
 * Renders a scrollable list mixing a NEET practice summary card (view type 1) with sample-paper
 * test cards (view type 2), choosing the layout from each item's card type. For test cards,
 * binding first resets visibility and enabled state, then fills in the title, score bar, duration,
 * type label and the take-test and report/solution buttons from the item's access flag, test type
 * and attempt history. Taps are routed to a TestBtnActionCallbackListener, or to a paid-content
 * dialog when access is not "1". The practice card reads its counts from a
 * NeetDataCallbackListener, which must be set before any type-1 item is bound. Starting a test
 * records the position and test id in public fields, which the caller can read later.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.ArrayList;
import java.util.List;

public class SamplePaperTestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set only in startTest, together with testIdToRefresh and refresh, just before the start-test
     * callback fires; the adapter never reads or resets these three fields itself.
     */
    public int positionToRefresh;
    public boolean refresh;
    public int testIdToRefresh;
    private Context context;
    private List<TestListingData> testList;
    private Bundle bundle;
    private int chapterId;
    private TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener;
    private int mTextbookId;
    private int mCurrentSubjectId;
    private TestConstants.NeetDataCallbackListener neetDataCallbackListener;

    /**
     * Stores subject, textbook and bundle context; the chapter id is read as an int from the
     * bundle with a default of 0, so a null bundle or a missing key both leave it at 0.
     */
    public SamplePaperTestListAdapter(Context context, List<TestListingData> testList, int currentSubjectId,
                                      int textbookId, Bundle bundle) {
        this.context = context;
        this.testList = testList;
        mCurrentSubjectId = currentSubjectId;
        mTextbookId = textbookId;
        this.bundle = bundle;
        if (bundle != null) {
            this.chapterId = bundle.getInt("chapter1d", 0);
        }
    }

    /**
     * Shorter form that keeps only the context and list; subject, textbook, chapter and bundle
     * stay at their Java defaults (0 or null).
     */
    public SamplePaperTestListAdapter(Context context, List<TestListingData> testList) {
        this.context = context;
        this.testList = testList;
    }

    public void setCallbackListener(TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener) {
        this.testBtnActionCallbackListener = testBtnActionCallbackListener;
    }

    /**
     * Required for view type 1: setTopicTestCardData calls this listener without a null check, so
     * binding a practice card before this is set throws a NullPointerException.
     */
    public void setDataCallbackListener(TestConstants.NeetDataCallbackListener testBtnDataCallbackListener) {
        this.neetDataCallbackListener = testBtnDataCallbackListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View topicHeaderView = LayoutInflater.from(context).inflate(R.layout.view_practice_question_card,
                        parent, false);
                return new NeetPracticeTestCardViewHolder(topicHeaderView);

            case 2:
                View testView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_adapter_test_list_item, parent, false);
                return new TestCardViewHolder(testView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 1:
                setTopicTestCardData((NeetPracticeTestCardViewHolder) holder, position);
                break;

            case 2:
                TestListingData testListingData = getDataItem(position);
                TestCardViewHolder testHolder = (TestCardViewHolder) holder;
                hideAllViews(testHolder);
                setAllViewsEnableStatus(testHolder);
                setLockView(testListingData.getHasAccess(), testHolder);
                setSamplePaperData(testHolder, position);
                break;
        }
    }

    /**
     * Header counts come from the listener's question lists, not from this item; the item's own
     * data list is only checked for being non-empty. Accuracy uses integer division before the
     * float conversion, e.g. 2 correct of 3 attempted gives 200 / 3 = 66, so the bar shows 66 and
     * the text reads "Accuracy - 66%".
     */
    private void setTopicTestCardData(NeetPracticeTestCardViewHolder holder, int position) {
        holder.tvBtnTestStatus.setText("Start Test");
        holder.itemView.findViewById(R.id.llTopHeaderCard).setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.rlBrowse).setVisibility(View.GONE);

        // Unchecked cast: the item's getData() must hold an ArrayList of TestQuestionData, or this
        // throws ClassCastException.
        ArrayList<TestQuestionData> attemptedQuestion = (ArrayList<TestQuestionData>) getDataItem(position).getData();

        int totalAttempted = neetDataCallbackListener.getNeetAllAttemptedQuestionsList().size();
        int totalCorrect = neetDataCallbackListener.getNeetCorrectQuestionsList().size();
        int totalQuestions = neetDataCallbackListener.getNeetAllQuestionDataArrayList().size();

        // The guard on totalAttempted > 0 prevents a division by zero; with no attempts the
        // accuracy shows 0% and the progress bar keeps whatever value it had.
        if (attemptedQuestion.size() > 0 && totalAttempted > 0) {
            float accuracy = (totalCorrect * 100) / totalAttempted;
            holder.tvAttemptedHeader.setText("Attempted - " + totalAttempted + "/" +
                    totalQuestions);
            holder.progressMeter.setProgress((int) accuracy);
            holder.tvAccuracyHeader.setText("Accuracy - " + (int) accuracy + "%");
        } else {
            holder.tvAttemptedHeader.setText("Attempted - " + totalAttempted + "/" +
                    totalQuestions);
            holder.tvAccuracyHeader.setText("Accuracy - " + "0%");
        }

        holder.tvBtnTestStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers the questions not yet attempted, and falls back to the full list when
                // none remain (or the list is null), so a finished set is re-attempted from the
                // start.
                ArrayList<TestQuestionData> totalQuestions = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();
                if (totalQuestions == null || totalQuestions.isEmpty()) {
                    totalQuestions = neetDataCallbackListener.getNeetAllQuestionDataArrayList();
                }
                List<String> questionIdsList = new ArrayList<>();
                // Builds a comma-separated id string, e.g. questions with ids 12, 0 and 15 (none
                // of them header cards) give "12,15" because id 0 is skipped.
                for (TestQuestionData questionData : totalQuestions) {
                    // skip entries without a question id and header cards
                    if (!(questionData.getQuestionId() == 0)
                            && !(questionData.getMnCardType() == 1)) {
                        questionIdsList.add("" + questionData.getQuestionId());
                    }
                }
                String questionIds = TextUtils.join(",", questionIdsList);
                neetDataCallbackListener.openNeetTestPracticeActivity(questionIds);
            }
        });

        // Card colour and button label follow whether unattempted questions remain: with some left
        // the label is RESUME if anything was attempted, otherwise START; with none left it
        // becomes RE-ATTEMPT and the completion label is shown.
        ArrayList<TestQuestionData> unAttemptedquestionList = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();
        if (unAttemptedquestionList != null && !unAttemptedquestionList.isEmpty()) {
            setGradient(holder.itemView.findViewById(R.id.llTopHeaderCardbg), Color.parseColor("#1590CB"), Color.parseColor("#1BB7FF"));
            // Clamps a negative count to 0; with totalAttempted = 4 the label is RESUME, with 0 it
            // is START.
            int attemptedSize = totalAttempted > 0 ? totalAttempted : 0;
            String startOrResume = attemptedSize > 0 ? "RESUME" : "START";

            holder.tvBtnTestStatus.setText(startOrResume);
            holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.GONE);
        } else {
            setGradient(holder.itemView.findViewById(R.id.llTopHeaderCardbg), Color.parseColor("#FF008F63"), Color.parseColor("#00AE78"));
            holder.tvBtnTestStatus.setText("RE-ATTEMPT");
            holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs the per-field binders in a fixed order; setTakeTestClickListener comes after
     * setTakeTestView, so the listener is attached whatever label or visibility the button ended
     * with. The test type is trimmed, so " 1 " matches "1".
     */
    private void setSamplePaperData(TestCardViewHolder holder, int position) {
        TestListingData testListingData = getDataItem(position);
        String testFeature = testListingData.getTestType().trim();
        String hasAccess = testListingData.getHasAccess().trim();
        List<AttemptHistoryData> attemptsList = testListingData.getAttemptsList();
        setLockView(hasAccess, holder);
        setTestName(holder, position, testListingData);
        setTestProgress(holder, testListingData);
        setTestDuration(holder, testListingData);
        setTestType(holder, testListingData);
        setTakeTestView(testListingData, testFeature, attemptsList, holder);
        setReportOrSolutionView(testListingData, testFeature, attemptsList, hasAccess, holder);
        setTakeTestClickListener(testListingData, attemptsList, holder, position);
    }

    /**
     * The colour array repeats color1, so GradientDrawable places the stops at 0, 0.5 and 1: the
     * first half from bottom-left is solid color1, then it blends to color2 toward the top-right.
     */
    private void setGradient(View view, int color1, int color2) {
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR, new int[]{color1, color1, color2});
        view.setBackgroundDrawable(gd);
    }

    /**
     * Only access "1" starts a test; any other value, including "0", shows the paid dialog
     * instead. Integer.valueOf throws NumberFormatException if the test id is not numeric, and it
     * runs before the callback.
     */
    private void startTest(TestListingData testDetails, String screen, int position) {
        String hasAccess = testDetails.getHasAccess().trim();
        if (hasAccess.equals("1")) {
            positionToRefresh = position;
            testIdToRefresh = Integer.valueOf(testDetails.getTestId());
            refresh = true;
            if (testBtnActionCallbackListener != null) {
                testBtnActionCallbackListener.startTest(testDetails, screen);
            }
        } else {
            showPaidAlert();
        }
    }

    private void onClickViewSolution(TestListingData testDetails) {
        String hasAccess = testDetails.getHasAccess().trim();
        if (hasAccess.equals("1")) {
            if (testBtnActionCallbackListener != null) {
                testBtnActionCallbackListener.openViewSolutionsScreen(testDetails, "View Solution");
            }
        } else {
            showPaidAlert();
        }
    }

    /**
     * Casts the context to BaseActivity, so the adapter must be built with a BaseActivity context,
     * or any locked tap throws ClassCastException.
     */
    private void showPaidAlert() {
        CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
    }

    /**
     * No access check here; setViewReportClickListener performs it before calling this.
     */
    private void onClickViewReport(TestListingData testDetails, List<AttemptHistoryData> attemptsList) {
        if (testBtnActionCallbackListener != null) {
            testBtnActionCallbackListener.openTestReportScreen(testDetails, attemptsList, "View Report");
        }
    }

    /**
     * Written tests (types "2" and "3") always read "Take Test". For MCQ (type "1") the label
     * follows the newest attempt, i.e. index 0. Status 1 gives "Resume". Status 2 gives "Re-Take",
     * and the button is disabled and hidden once the attempt count equals the maximum. Note that
     * setViewEnableStatus(view, true) disables the view.
     */
    private void setTakeTestView(TestListingData testDetails, String testFeature, List<AttemptHistoryData> attemptsList, TestCardViewHolder holder) {
        /* Take Test Button */
        setViewVisibility(holder.tvTakeTest, true);

        if (testFeature.equals("2") ||
                testFeature.equals("3")) {
            holder.tvTakeTest.setText("Take Test");
        } else if (testFeature.equals("1")) {
            if (attemptsList == null || attemptsList.size() == 0) {
                holder.tvTakeTest.setText("Take Test");

            } else {
                if (attemptsList.size() > 0) {
                    if (attemptsList.get(0).getStatus() == 1) {
                        holder.tvTakeTest.setText("Resume");
                    } else if (attemptsList.get(0).getStatus() == 2) {
                        // Integer.parseInt throws on a non-numeric maximum. With a maximum of "3"
                        // and 3 attempts the button is hidden; with 2 attempts it stays enabled.
                        if (Integer.parseInt(testDetails.getTestmaxAttempts()) == attemptsList.size()) {
                            setViewEnableStatus(holder.tvTakeTest, true);
                            holder.tvTakeTest.setVisibility(View.GONE);
                        } else {
                            setViewEnableStatus(holder.tvTakeTest, false);
                        }

                        holder.tvTakeTest.setText("Re-Take");
                    }
                }
            }
        }
    }

    /**
     * The report button starts enabled and visible. Written tests get "View Solutions" wired to
     * the solution screen. MCQ tests get "View Report" and are then disabled when there is no
     * access, no attempt, or only one attempt that is still in progress (status 1).
     */
    private void setReportOrSolutionView(TestListingData testDetails, String testFeature,
                                         List<AttemptHistoryData> attemptsList, String hasAccess,
                                         TestCardViewHolder holder) {
        /* Report or Solution */
        setViewEnableStatus(holder.mTvViewReport, false);
        setViewVisibility(holder.mTvViewReport, true);

        if (testFeature.equals("2") ||
                testFeature.equals("3")) {

            holder.mTvViewReport.setText("View Solutions");
            setSamplePaperSolutionClick(testDetails, holder);

        } else if (testFeature.equals("1")) {
            holder.mTvViewReport.setText("View Report");
            setViewReportClickListener(testDetails, attemptsList, holder.mTvViewReport, false);

            if (hasAccess.equals("0") || attemptsList == null || attemptsList.size() == 0) {
                setViewEnableStatus(holder.mTvViewReport, true);
            } else if (attemptsList.size() > 0) {
                if ((attemptsList.size() == 1) && (attemptsList.get(0).getStatus() == 1)) {
                    setViewEnableStatus(holder.mTvViewReport, true);
                }
            }
        }
    }

    private void setSamplePaperSolutionClick(final TestListingData testDetails, TestCardViewHolder holder) {
        holder.mTvViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickViewSolution(testDetails);
            }
        });
    }

    /**
     * The list is captured when binding, so a tap uses the attempt history the row was bound with.
     * "All tests attempted" needs all four conditions: a non-empty list, a size equal to the
     * maximum string, a newest attempt number equal to the maximum (parsed with a fallback of 0),
     * and a newest status of 2. Example: maximum "3", three entries, newest attempt 3 with status
     * 2 gives the toast; anything else goes to the instruction screen.
     */
    private void setTakeTestClickListener(final TestListingData testDetails,
                                          final List<AttemptHistoryData> attemptsList,
                                          TestCardViewHolder holder, int position) {
        holder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (attemptsList != null && !attemptsList.isEmpty() && testDetails.getTestmaxAttempts().trim().
                        equals("" + attemptsList.size()) && (attemptsList.get(0).getAttempt() ==
                        AppUtils.parseInt(testDetails.getTestmaxAttempts().trim(), 0) &&
                        (testDetails.getAttemptsList().get(0).getStatus() == 2))) {
                    CommonUtils.showToast(context, "All tests attempted");
                } else {
                    startTest(testDetails, "TestInstruction", position);
                }

            }
        });
    }

    /**
     * Access is re-checked at tap time from the item. No attempts, or a single attempt still in
     * progress, only shows a toast; two or more attempts, or one finished attempt, open the
     * report. The mIsLTSTestClicked parameter is not read in the listener.
     */
    private void setViewReportClickListener(final TestListingData testDetails,
                                            final List<AttemptHistoryData> attemptsList,
                                            TextView txtReport, final boolean mIsLTSTestClicked) {
        txtReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hasAccess = testDetails.getHasAccess().trim();
                if (hasAccess.equals("1")) {
                    if (attemptsList == null || attemptsList.size() == 0) {
                        CommonUtils.showToast(context, "None of the tests attempted yet");

                    } else if ((attemptsList.size() == 1) &&
                            (attemptsList.get(0).getStatus() == 1)) {
                        CommonUtils.showToast(context, "None of the tests attempted yet");

                    } else {
                        onClickViewReport(testDetails, attemptsList);
                    }
                } else {
                    showPaidAlert();
                }
            }
        });
    }

    /**
     * Chooses the MCQ or written button layout from the trimmed test type; any other value leaves
     * the buttons unchanged.
     */
    private void setButtonViews(TestCardViewHolder holder, TestListingData testDetails) {
        switch (testDetails.getTestType().trim()) {

            case "1":
                setMcqTestTypeViews(holder, testDetails);
                break;

            case "2":
            case "3":
                setWrittenTestTypeViews(holder, testDetails);
                break;
        }
    }

    /**
     * Decides the MCQ buttons from the newest attempt's status and the total count. Example with a
     * maximum of 3: status 1 with 2 attempts gives Resume plus View Report; status 1 with 1
     * attempt gives Resume only; status 2 with 2 attempts gives Re-take plus View Report; status 2
     * with 3 attempts hides the take button and shows View Report. Finally the take button is
     * enabled only when access is "1".
     */
    private void setMcqTestTypeViews(TestCardViewHolder holder, TestListingData testDetails) {
        String currentTestLastHistoryStatus = "";
        List<AttemptHistoryData> attemptsList = testDetails.getAttemptsList();
        boolean isAccessible = testDetails.getHasAccess().trim().equals("1");

        setViewVisibility(holder.tvTakeTest, true);
        setViewVisibility(holder.mTvTestType, true);
        setTestProgress(holder, testDetails);

        if (attemptsList == null || attemptsList.size() == 0) {
            holder.tvTakeTest.setText("Take Test");
        } else {
            currentTestLastHistoryStatus = String.valueOf(attemptsList.get(0).getStatus());
            if (currentTestLastHistoryStatus.equals("1") && attemptsList.size() > 1) {
                setResumeAndReportData(holder, testDetails);
            } else if ((currentTestLastHistoryStatus.equals("1")) && attemptsList.size() == 1) {
                setResumeData(holder);
            } else if ((currentTestLastHistoryStatus.equals("2")) && attemptsList.size() < Integer.parseInt(testDetails.getTestmaxAttempts())) {
                setReportAndRetakeData(holder);
            } else if (currentTestLastHistoryStatus.equals("2")) {
                if (attemptsList.size() == Integer.parseInt(testDetails.getTestmaxAttempts())) {
                    holder.tvTakeTest.setVisibility(View.GONE);
                }
                setReportData(holder);
            }
        }

        // Runs last so that access overrides whatever enabled state the branches above left;
        // setViewEnableStatus(true) disables.
        if (!isAccessible) {
            setViewEnableStatus(holder.tvTakeTest, false);
        } else {
            setViewEnableStatus(holder.tvTakeTest, true);
        }
    }

    private void setReportAndRetakeData(TestCardViewHolder holder) {
        setReportData(holder);
        setRetakeData(holder);
    }

    /**
     * testDetails is not used; report is set before resume, and each touches a different button.
     */
    private void setResumeAndReportData(TestCardViewHolder holder, TestListingData testDetails) {
        setReportData(holder);
        setResumeData(holder);
    }

    private void setRetakeData(TestCardViewHolder holder) {
        setViewVisibility(holder.tvTakeTest, true);
        holder.tvTakeTest.setText("Re-take");
    }

    private void setReportData(TestCardViewHolder holder) {
        setViewVisibility(holder.mTvViewReport, true);
        holder.mTvViewReport.setText("View Report");
    }

    private void setResumeData(TestCardViewHolder holder) {
        setViewVisibility(holder.tvTakeTest, true);
        holder.tvTakeTest.setText("Resume");
    }

    /**
     * Picks which attempt to score. If the newest attempt is finished (status 2), index 0 is used.
     * If it is in progress and there are earlier ones, index 1 is used, the most recent one before
     * it. Otherwise the bar is hidden. Example: test marks "80" and 60 secured give 75, so the bar
     * is set to 75 and the text passes through truncateZerosAndAppendWithPercent. Float.valueOf
     * throws if the marks string is not numeric.
     */
    private void setTestProgress(TestCardViewHolder holder, TestListingData testDetails) {
        float totalRate = 0.0f;
        float userMarks = 0.0f;
        float marksInPercentile = 0.0f;

        List<AttemptHistoryData> attemptsList = testDetails.getAttemptsList();
        if (attemptsList == null || attemptsList.size() == 0) {
            setViewVisibility(holder.rlProgress, false);
            return;
        } else if (attemptsList.get(0).getStatus() == 2) {
            setViewVisibility(holder.rlProgress, true);
            userMarks = testDetails.getAttemptsList().get(0).getMarksSecured();
            totalRate = Float.valueOf(testDetails.getTestmarks().trim());
            marksInPercentile = getUserPreviousPerformanceRating(totalRate, userMarks);
        } else if (attemptsList.size() > 1) {
            setViewVisibility(holder.rlProgress, true);
            userMarks = attemptsList.get(1).getMarksSecured();
            totalRate = Float.valueOf(testDetails.getTestmarks().trim());
            marksInPercentile = getUserPreviousPerformanceRating(totalRate, userMarks);
        } else {
            setViewVisibility(holder.rlProgress, false);
            return;
        }

        // Negative marks would give a negative percentage; it is clamped to 0 so the bar and label
        // never go below zero.
        if (marksInPercentile < 0) {
            marksInPercentile = 0.0f;
        }

        holder.mTvPercent.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToOneDecimalPlace(marksInPercentile)));
        holder.pbTest.setProgress((int) marksInPercentile);
    }

    /**
     * Written and unnumbered tests always show both buttons with "View Solution";
     * setViewEnableStatus(true) disables both.
     */
    private void setWrittenTestTypeViews(TestCardViewHolder holder, TestListingData testDetails) {
        setViewVisibility(holder.tvTakeTest, true);
        setViewVisibility(holder.mTvViewReport, true);
        holder.mTvViewReport.setText("View Solution");
        setViewEnableStatus(holder.tvTakeTest, true);
        setViewEnableStatus(holder.mTvViewReport, true);
    }

    //test name
    private void setTestName(TestCardViewHolder holder, int position, TestListingData testDetails) {
        // Also writes the name back into the data item as its display name, so this bind mutates
        // the list entry.
        String testTitle = testDetails.getTestName();
        holder.mTvTestTitle.setText(testTitle);
        testDetails.setTestDisplayName(testTitle);
    }

    //test duration
    private void setTestDuration(TestCardViewHolder holder, TestListingData testDetails) {
        // A duration of exactly "0" leaves the duration row hidden, as hideAllViews left it. Empty
        // or the literal text "null" is shown as "0 mins"; "45" becomes "45 mins". The equals call
        // needs a non-null duration.
        String duration = testDetails.getDuration();
        if (!duration.equals("0")) {
            holder.llDuration.setVisibility(View.VISIBLE);
            String min = (!TextUtils.isEmpty(testDetails.getDuration())
                    && !testDetails.getDuration().equalsIgnoreCase("null"))
                    ? testDetails.getDuration() : "0";
            holder.mTvDurationValue.setText(min + " mins");
        }
    }

    //test type
    private void setTestType(TestCardViewHolder holder, TestListingData testDetails) {
        /* Set Test type */
        setViewVisibility(holder.mTvTestType, true);
        // This label uses getTestFeature, while the buttons are chosen from getTestType; other
        // values leave the text from an earlier bind.
        String testFeature = testDetails.getTestFeature();
        if (testFeature.equals("2")) {
            holder.mTvTestType.setText("Written");
        } else if (testFeature.equals("1")) {
            holder.mTvTestType.setText("MCQ");
        } else if (testFeature.equals("3")) {
            holder.mTvTestType.setText("");
        }
    }

    // hide all views
    private void hideAllViews(TestCardViewHolder holder) {
        // Uses INVISIBLE rather than GONE (via setViewVisibility), so the hidden rows keep their
        // space in the layout.
        setViewVisibility(holder.llDuration, false);
        setViewVisibility(holder.rlProgress, false);
        setViewVisibility(holder.rlLockReport, false);
        setViewVisibility(holder.rlLockReport, false);
        holder.mTvDurationValue.setText("");
    }

    /**
     * Passing false enables both buttons; the later binders then disable them where needed.
     */
    private void setAllViewsEnableStatus(TestCardViewHolder holder) {
        setViewEnableStatus(holder.tvTakeTest, false);
        setViewEnableStatus(holder.mTvViewReport, false);
    }

    /**
     * Only "0" shows the lock overlay; any other access value hides it.
     */
    private void setLockView(String hasAccess, TestCardViewHolder holder) {
        /* Set Lock View */
        if (hasAccess.equals("0")) {
            setViewVisibility(holder.rlLockReport, true);
        } else {
            setViewVisibility(holder.rlLockReport, false);
        }
    }

    // helper methods
    private void setViewVisibility(View view, boolean isVisible) {
        // Hiding uses INVISIBLE, never GONE; the few places that need GONE call setVisibility
        // directly.
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flag is inverted relative to View.setEnabled: true disables the view, false enables it.
     */
    private void setViewEnableStatus(TextView view, boolean isDisabled) {
        if (isDisabled) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
    }

    /**
     * An input of exactly ".00" becomes "0%", and "75.00" becomes "75%". A value without ".00"
     * such as "66.7" gets a "%" appended, giving "66.7%". An empty string is returned unchanged
     * with no sign.
     */
    private String truncateZerosAndAppendWithPercent(String marksInPercentile) {
        if (marksInPercentile.equalsIgnoreCase(".00")) {
            marksInPercentile = marksInPercentile.replace(".00", "0%");
        } else {
            marksInPercentile = marksInPercentile.replace(".00", "%");
        }
        if (!TextUtils.isEmpty(marksInPercentile) &&
                !marksInPercentile.endsWith("%")) {
            return marksInPercentile + "%";
        } else {
            return marksInPercentile;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows instead of throwing.
        if (testList == null || testList.size() == 0) {
            return 0;
        }

        return testList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The card type doubles as the view type; onCreateViewHolder and onBindViewHolder handle 1
        // and 2.
        return testList.get(position).getMnCardType();
    }

    private TestListingData getDataItem(int position) {
        return testList.get(position);
    }

    /**
     * A zero or negative total returns 0, which avoids dividing by zero; otherwise 30 of 40 gives
     * 75.0.
     */
    private float getUserPreviousPerformanceRating(float totalRate, float userMarks) {
        if (totalRate <= 0.0f) {
            return 0.0f;
        } else {
            return ((userMarks / totalRate) * 100.0f);
        }
    }

    /*NEET TEST PRACTICE ADAPTER FUNCTIONALITY*/

    class NeetPracticeTestCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once in the constructor and reused on every bind of this recycled
         * holder.
         */
        private  TextView tvAttemptedHeader;
        private  ProgressBar progressMeter;
        private  TextView tvAccuracyHeader;
        private  TextView tvBtnTestStatus;
        private  Switch sw;

        public NeetPracticeTestCardViewHolder(View itemView) {
            super(itemView);
            tvBtnTestStatus = (TextView) itemView.findViewById(R.id.tvBtnTestStatus);
            sw = (Switch) itemView.findViewById(R.id.switch1);

            tvAttemptedHeader = (TextView) itemView.findViewById(R.id.tvAttemptedHeader);
            progressMeter = (ProgressBar) itemView.findViewById(R.id.multiProgress);
            tvAccuracyHeader = (TextView) itemView.findViewById(R.id.tvAccuracyHeader);
        }

    }

    /**
     * Holds the test-row views so that each bind avoids repeated findViewById calls; mView is the
     * row root.
     */
    public class TestCardViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private final TextView mTvTestTitle;
        private final TextView mTvTestType;
        private final TextView mTvDurationValue;
        private final TextView tvTakeTest;
        private final TextView mTvViewReport;
        private final View rlProgress;
        private final View llDuration;
        private final RelativeLayout rlLockReport;
        private final TextView mTvPercent;
        private final ProgressBar pbTest;

        public TestCardViewHolder(View view) {
            super(view);
            mView = view;

            mTvTestTitle = view.findViewById(R.id.tv_test_title);
            mTvTestType = view.findViewById(R.id.tv_test_type);
            mTvDurationValue = view.findViewById(R.id.tv_duration_value);
            tvTakeTest = view.findViewById(R.id.tvTakeTest);
            mTvViewReport = view.findViewById(R.id.btn_view_report);
            rlProgress = view.findViewById(R.id.rl_progress_bar);
            llDuration = view.findViewById(R.id.ll_duration);
            rlLockReport = view.findViewById(R.id.rl_lock_report);
            mTvPercent = view.findViewById(R.id.tv_percent);
            pbTest = view.findViewById(R.id.pb_test);
        }
    }
}
