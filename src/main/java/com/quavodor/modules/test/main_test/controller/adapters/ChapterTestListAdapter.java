/*
 * Binds a RecyclerView list of chapter test entries to three card layouts, chosen by each item's
 * card type: 3 is a test-level header, 2 is a test card and 1 is a practice-question summary card.
 * The constructor reads the chapter id and access flag from the bundle, and that access flag later
 * decides locks, disabled buttons and the paid alert. Test cards are bound in a fixed order: reset
 * views, then name, duration, type-specific buttons and progress, then click listeners. Clicks are
 * routed by button caption to the TestBtnActionCallbackListener. The practice card pulls every
 * count and question list from the NeetDataCallbackListener, so both listeners must be set before
 * binding.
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
import com.quavodor.modules.offline.vendor.mnoffline.controller.OfflineController;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:Acts as a connector between chapter test listing recycler view
 * and the list of chapter test available
 */
public class ChapterTestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives start-test, report and solution requests; each call site checks it for null, so
     * clicks do nothing while it is unset.
     */
    private TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener;
    private List<TestListingData> testList;
    private Context context;
    private int chapterId;
    private Bundle bundle;
    /**
     * Access flag read from the bundle; only the value 1 grants chapter-level access, and it stays
     * 0 when no bundle is given.
     */
    private int hasAccess;
    private TestConstants.NeetDataCallbackListener neetDataCallbackListener;

    /**
     * Set by startTest so the host can refresh the row it launched: true once a test is started,
     * with the test id and adapter position it came from.
     */
    public boolean refresh;
    public int testIdToRefresh;
    public int positionToRefresh;

    private int mTextbookId;
    private int mCurrentSubjectId;

    /**
     * @constructor ChapterTestListAdapter
     * @description Receives a list of test which this adapter class uses to bind the data to
     * <p>
     * chapter test listing screen.
     */
    public ChapterTestListAdapter(Context context, List<TestListingData> testList, int currentSubjectId, int mTextbookId, Bundle bundle) {
        this.context = context;
        this.testList = testList;
        mCurrentSubjectId = currentSubjectId;
        this.mTextbookId = mTextbookId;
        this.bundle = bundle;

        // With a null bundle both chapterId and hasAccess keep their default 0, so every test
        // behaves as locked.
        if (bundle != null) {
            // The key is used exactly as spelled; a missing key yields 0.
            chapterId = bundle.getInt("chapter1d", 0);
            hasAccess = bundle.getInt("hasAccess");
        }
    }

    public void setCallbackListener(TestConstants.TestBtnActionCallbackListener callbackListener) {
        testBtnActionCallbackListener = callbackListener;
    }

    public void setDataCallbackListener(TestConstants.NeetDataCallbackListener callbackListener) {
        neetDataCallbackListener = callbackListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;

        // The view type comes from getItemViewType, which is the item's card type, so each case
        // must match a layout the bind switch casts to.
        switch (viewType) {
            // test level card
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_test_level_list_item, parent, false);

                return new TestLevelViewHolder(view);

            // test card
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_test_list_item, parent, false);

                return new TestCardViewHolder(view);

            // neet practice card
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.view_practice_question_card, parent, false);

                return new NeetPracticeTestCardViewHolder(view);

        }

        // Card types other than 1, 2 or 3 get no holder here, so the data list must only hold
        // those three types.
        return null;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Re-reads the card type so the cast below matches the holder created in
        // onCreateViewHolder for the same type.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 3:
                setTestLevelData((TestLevelViewHolder) holder, position);
                break;

            case 2:
                TestCardViewHolder testCardViewHolder = (TestCardViewHolder) holder;
                
                // Recycled test cards keep the visibility of their previous item, so duration,
                // progress and lock views are reset before the new data decides what to show.
                hideAllViews(testCardViewHolder);

                setChapterTestData(testCardViewHolder, position);

                break;

            case 1:
                NeetPracticeTestCardViewHolder neetPracticeTestCardViewHolder = (NeetPracticeTestCardViewHolder) holder;
                setNeetPracticeTestCardData(neetPracticeTestCardViewHolder, position);

        }

    }

    /**
     * @param holder   NeetPracticeTestCardViewHolder
     * @param position int
     * @description set the neet practice card data
     */
    private void setNeetPracticeTestCardData(NeetPracticeTestCardViewHolder holder, int position) {

        // This caption is provisional; the unattempted-list check at the end of this method always
        // overwrites it with START, RESUME or RE-ATTEMPT.
        holder.tvBtnTestStatus.setText("Start Test");
        holder.itemView.findViewById(R.id.llTopHeaderCard).setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.rlBrowse).setVisibility(View.GONE);

        TestListingData testListingData = getDataItem(position);
        // The item's data is cast to ArrayList, so a practice-card item must carry an ArrayList of
        // TestQuestionData.
        ArrayList<TestQuestionData> testQuestionDataArrayList = (ArrayList<TestQuestionData>) testListingData.getData();

        // All three counts come from the data listener rather than from the item, so
        // neetDataCallbackListener must be set before this card binds.
        int totalAttempted = neetDataCallbackListener.getNeetAllAttemptedQuestionsList().size();
        int totalCorrect = neetDataCallbackListener.getNeetCorrectQuestionsList().size();
        int totalQuestions = neetDataCallbackListener.getNeetAllQuestionDataArrayList().size();

        // Requires at least one attempt before dividing, so a zero denominator never reaches the
        // percent calculation.
        if (testQuestionDataArrayList.size() > 0 && totalAttempted > 0) {

            // The division runs in int before the float conversion, so the fraction is dropped: 7
            // correct out of 9 attempted gives 700 / 9 = 77, shown as 77% and set as progress 77.
            float currentPercent = (totalCorrect * 100) / totalAttempted;
            holder.tvAttemptedHeader.setText("Attempted - " + totalAttempted + "/" + totalQuestions);
            holder.progressMeter.setProgress((int) currentPercent);
            holder.tvAccuracyHeader.setText("Accuracy - " + (int) currentPercent + "%");

        } else {
            holder.tvAttemptedHeader.setText("Attempted - " + totalAttempted + "/" + totalQuestions);
            holder.tvAccuracyHeader.setText("Accuracy - " + 0 + "%");
        }

        // The question list is read at click time, not bind time, so the test opens with whatever
        // the listener reports when tapped.
        holder.tvBtnTestStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<TestQuestionData> unAttemptedQuestions = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();

                // Once every question has been attempted, the whole question set is used, so a
                // re-attempt covers all questions.
                if (unAttemptedQuestions == null || unAttemptedQuestions.isEmpty()) {
                    unAttemptedQuestions = neetDataCallbackListener.getNeetAllQuestionDataArrayList();
                }

                List<String> list = new ArrayList<>();

                // Entries with question id 0 or card type 1 are skipped because they are not real
                // questions; the single | still evaluates both checks.
                for (TestQuestionData data : unAttemptedQuestions) {
                    if (data.getQuestionId() == 0 | data.getMnCardType() == 1)
                        continue;

                    list.add(data.getQuestionId() + "");
                }

                // Builds a comma-separated id string, for example ids 12, 15 and 20 become
                // "12,15,20", which is what the practice activity receives.
                String listAsString = TextUtils.join(",", list);

                neetDataCallbackListener.openNeetTestPracticeActivity(listAsString);
            }
        });

        // An empty or missing unattempted list marks the set as completed and selects the
        // completion gradient, RE-ATTEMPT caption and completion label.
        ArrayList<TestQuestionData> unAttemptedQuestions = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();

        if (unAttemptedQuestions == null || unAttemptedQuestions.isEmpty()) {
            setGradient(holder.itemView.findViewById(R.id.llTopHeaderCardbg), Color.parseColor("#FF008F63"), Color.parseColor("#00AE78"));
            holder.tvBtnTestStatus.setText("RE-ATTEMPT");
            holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.VISIBLE);
        } else {
            setGradient(holder.itemView.findViewById(R.id.llTopHeaderCardbg), Color.parseColor("#1590CB"), Color.parseColor("#1BB7FF"));

            String btnCaption = "START";

            // START is shown until something has been attempted; any attempt makes it RESUME while
            // unattempted questions remain.
            if (totalAttempted > 0) {
                btnCaption = "RESUME";
            }

            holder.tvBtnTestStatus.setText(btnCaption);
            holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.GONE);
        }

    }

    /**
     * @param viewHolder TestLevelViewHolder
     * @param position   int
     * @description set the test level card data
     */
    private void setTestLevelData(final TestLevelViewHolder viewHolder, final int position) {
        // Header cards only show the test name.
        TestListingData testListingData = getDataItem(position);

        String testName = testListingData.getTestName();
        viewHolder.mTvTestTitle.setText(testName);

        // Writes the shown name back into the model as its display name, so later screens that
        // read the display name get the same text as the card.
        testListingData.setTestDisplayName(testName);
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @param position           int
     * @description set the data to the test view card
     */
    private void setChapterTestData(final TestCardViewHolder testCardViewHolder, final int position) {
        // The order matters: setButtonViews sets captions that setClickListeners may reset and
        // that handleTestBtnClick later reads to choose an action.
        TestListingData testListingData = getDataItem(position);

        setTestName(testCardViewHolder, position, testListingData);

        setTestDuration(testCardViewHolder, testListingData);

        setButtonViews(testCardViewHolder, testListingData);

        setClickListeners(testCardViewHolder, position);
    }

    /**
     * @param view      View
     * @param startColor int
     * @param endColor int
     * @description apply gradient programmatically on view
     */
    private void setGradient(View view, int startColor, int endColor) {
        // Repeating the start color puts the three stops at 0, 0.5 and 1, so the first half from
        // bottom-left to centre stays solid and the blend toward the end color happens only in the
        // second half.
        int[] colors = {
                startColor,
                startColor,
                endColor
        };
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
        // Replaces any existing background of the view with the new gradient drawable.
        view.setBackgroundDrawable(gd);
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @param position           int
     * @description set the click listeners to the buttons present on the test view card
     */
    private void setClickListeners(final TestCardViewHolder testCardViewHolder, final int position) {
        // Enabled first because a recycled holder may still be disabled from an earlier item; the
        // checks below disable it again where needed.
        setViewDisabled(testCardViewHolder.mTvViewReport, false);

        TestListingData testListingData = getDataItem(position);
        final List<AttemptHistoryData> attemptsList = testListingData.getAttemptsList();

        // The type string is trimmed so values with surrounding spaces still match "1".
        String testType = testListingData.getTestType().trim();

        // Stores the adapter position on the button as its tag; the listener itself uses the
        // position captured when this card was bound.
        testCardViewHolder.tvTakeTest.setTag(position);

        // "1" is an MCQ test
        if (testType.equals("1")) {
            testCardViewHolder.mTvViewReport.setText("View Report");

            // The report button is disabled without access, with no attempt list, with an empty
            // list, or when the only attempt is still in progress, so there is never a report to
            // open in those cases.
            if (!hasChapterLevelAccess() || attemptsList == null) {
                setViewDisabled(testCardViewHolder.mTvViewReport, true);
            } else {
                if (attemptsList.size() == 0) {
                    setViewDisabled(testCardViewHolder.mTvViewReport, true);
                } else if (attemptsList.size() > 0) {
                    if (attemptsList.size() == 1) {
                        // status 1 means the only attempt is still in progress
                        if (attemptsList.get(0).getStatus() == 1) {
                            setViewDisabled(testCardViewHolder.mTvViewReport, true);
                        }
                    }
                }
            }
        }

        // The take button always sends "Take Test", so Resume and Re-take captions also lead to
        // startTest.
        testCardViewHolder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTestBtnClick("Take Test", position, attemptsList);
            }
        });

        testCardViewHolder.mTvViewReport.setTag(position);
        // The action depends on the caption at click time: "View Report" opens the report and
        // "View Solution", set for written tests, opens solutions.
        testCardViewHolder.mTvViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTestBtnClick(testCardViewHolder.mTvViewReport.getText().toString(), position, attemptsList);
            }
        });
    }

    /**
     * @param clickedViewCaption String
     * @param position           int
     * @description start the intent corresponding to the button pressed from the test list card
     */
    private void handleTestBtnClick(String clickedViewCaption, int position, List<AttemptHistoryData> attemptsList) {
        TestListingData testListingData = getDataItem(position);

        // Captions are compared ignoring case; a caption matching none of the three does nothing.
        if (clickedViewCaption.equalsIgnoreCase("Take Test")) {
            startTest(testListingData, position);
        } else if (clickedViewCaption.equalsIgnoreCase("View Report")) {
            onClickViewReport(testListingData, attemptsList);
        } else if (clickedViewCaption.equalsIgnoreCase("View Solution")) {
            onClickViewSolution(testListingData);
        }

    }

    /**
     * @param testListingData TestListingData
     * @param position        int
     * @description start the intent for starting test
     */
    private void startTest(TestListingData testListingData, int position) {
        // Without chapter-level access the paid alert is shown instead of the test.
        if (hasChapterLevelAccess()) {
            // Records which row and test were started so the host can refresh only that entry
            // afterwards; Integer.valueOf throws if the test id is not numeric.
            positionToRefresh = position;
            testIdToRefresh = Integer.valueOf(testListingData.getTestId());
            refresh = true;

            if (testBtnActionCallbackListener != null) {
                testBtnActionCallbackListener.startTest(testListingData, "");
            }
        } else {
            // The context must be a BaseActivity, since the alert needs its fragment manager.
            CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
        }
    }

    /**
     * @param testListingData TestListingData
     * @description open the screen to show the test solutions
     */
    private void onClickViewSolution(TestListingData testListingData) {
        // Passes an empty string as the last argument, as the report and start calls do.
        if (testBtnActionCallbackListener != null) {
            testBtnActionCallbackListener.openViewSolutionsScreen(testListingData, "");
        }
    }

    /**
     * @param testListingData TestListingData
     * @param attemptsList    List<AttemptHistoryData>
     * @description open the screen to show report card
     */
    private void onClickViewReport(TestListingData testListingData, List<AttemptHistoryData> attemptsList) {
        if (testBtnActionCallbackListener != null) {
            testBtnActionCallbackListener.openTestReportScreen(testListingData, attemptsList, "");
        }
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @param testListingData    TestListingData
     * @description set the views on test card based on the type of test (MCQ/Written)
     */
    private void setButtonViews(final TestCardViewHolder testCardViewHolder, TestListingData testListingData) {
        String testType = testListingData.getTestType().trim();

        // Only types "1" and "2" get buttons and type labels; any other value leaves the card with
        // just the name and duration.
        switch (testType) {
            // MCQ
            case "1":
                setMcqTestTypeViews(testCardViewHolder, testListingData);

                break;

            // Written
            case "2":
                setWrittenTestTypeViews(testCardViewHolder, testListingData);

                break;

        }
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @param testListingData    TestListingData
     * @description set the views with test type MCQ
     */
    private void setMcqTestTypeViews(final TestCardViewHolder testCardViewHolder, TestListingData testListingData) {
        // The code treats index 0 as the most recent attempt and its status as the current state.
        List<AttemptHistoryData> attemptsList = testListingData.getAttemptsList();

        boolean hasChapterLevelAccess = hasChapterLevelAccess();

        // Re-enables the take button because a recycled card may have been disabled when its
        // previous item had used up its attempts.
        setViewDisabled(testCardViewHolder.tvTakeTest, false);

        setViewVisibility(testCardViewHolder.mTvTestType, true);
        testCardViewHolder.mTvTestType.setText("MCQ");

        // Progress is only shown for MCQ tests; written tests never show a score.
        setTestProgress(testCardViewHolder, testListingData);

        // With no attempts the card offers Take Test, and the lock overlay is shown when access is
        // missing.
        if (attemptsList == null || attemptsList.isEmpty()) {
            testCardViewHolder.tvTakeTest.setVisibility(View.VISIBLE);
            testCardViewHolder.tvTakeTest.setVisibility(View.VISIBLE);
            testCardViewHolder.tvTakeTest.setText("Take Test");

            if (!hasChapterLevelAccess) {
                setViewVisibility(testCardViewHolder.rlLockReport, true);
            }
        } else {
            // "1" is in progress, "2" is completed
            String attemptStatus = String.valueOf(attemptsList.get(0).getStatus());

            // Status 1 is in progress and status 2 is completed; for example, with 3 maximum
            // attempts and 2 attempts whose latest is completed, 2 < 3 gives Report plus Re-take,
            // while 3 attempts give only the report and hide the take button.
            if (attemptStatus.equals("1") && attemptsList.size() > 1) {
                setResumeAndReportData(testCardViewHolder, testListingData);
            } else if (attemptStatus.equals("1") && attemptsList.size() == 1) {
                setResumeData(testCardViewHolder);
            } else if (attemptStatus.equals("2") && attemptsList.size() < AppUtils.parseInt(testListingData.getTestmaxAttempts(), 0)) {
                setReportAndRetakeData(testCardViewHolder);
            } else if (attemptStatus.equals("2")) {
                // The take button is hidden only when the count equals the maximum exactly; the
                // maximum is parsed with 0 as the fallback argument.
                if (attemptsList.size() == AppUtils.parseInt(testListingData.getTestmaxAttempts(), 0)) {
                    setViewDisabled(testCardViewHolder.tvTakeTest, true);

                    testCardViewHolder.tvTakeTest.setVisibility(View.GONE);
                }

                // Every completed latest attempt keeps the report button visible, whether or not
                // retakes remain.
                setReportData(testCardViewHolder);
            }
        }
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @description set the Report and Retake buttons visibility
     */
    private void setReportAndRetakeData(TestCardViewHolder testCardViewHolder) {
        // Used when the latest attempt is completed and attempts remain.
        setReportData(testCardViewHolder);
        setRetakeData(testCardViewHolder);
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @param testListingData    TestListingData
     * @description set the report and resume buttons visibility
     */
    private void setResumeAndReportData(TestCardViewHolder testCardViewHolder, TestListingData testListingData) {
        // Used when an attempt is in progress and an earlier one exists, so there is both a report
        // and something to resume.
        setReportData(testCardViewHolder);
        setResumeData(testCardViewHolder);
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @description set the retake button visibility
     */
    private void setRetakeData(TestCardViewHolder testCardViewHolder) {
        // Reuses the take button with a new caption; the click still starts the test.
        setViewVisibility(testCardViewHolder.tvTakeTest, true);
        testCardViewHolder.tvTakeTest.setText("Re-take");
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @description set the report button visibility
     */
    private void setReportData(TestCardViewHolder testCardViewHolder) {
        setViewVisibility(testCardViewHolder.mTvViewReport, true);
        testCardViewHolder.mTvViewReport.setText("View Report");
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @description set the resume button visibility
     */
    private void setResumeData(TestCardViewHolder testCardViewHolder) {
        setViewVisibility(testCardViewHolder.tvTakeTest, true);
        testCardViewHolder.tvTakeTest.setText("Resume");
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @param testListingData    TestListingData
     * @description set the test progress header visibility and display the progress
     */
    private void setTestProgress(TestCardViewHolder testCardViewHolder, TestListingData testListingData) {
        // The score shown is from the latest completed attempt: index 0 when it is completed,
        // otherwise index 1 when an earlier attempt exists.
        List<AttemptHistoryData> attemptsList = testListingData.getAttemptsList();

        if (attemptsList == null || attemptsList.size() == 0) {
            setViewVisibility(testCardViewHolder.rlProgress, false);
        } else {
            setViewVisibility(testCardViewHolder.rlProgress, true);

            float percent;
            // A single in-progress attempt has no score, so that case hides the progress bar and
            // returns early.
            float marksScored = 0;

            // status 2 means the latest attempt is completed
            if (attemptsList.get(0).getStatus() == 2) {
                marksScored = testListingData.getAttemptsList().get(0).getMarksSecured();
            } else if (attemptsList.size() > 1) {
                marksScored = attemptsList.get(1).getMarksSecured();
            } else {
                setViewVisibility(testCardViewHolder.rlProgress, false);
                return;
            }

            // The total marks must be a numeric string; Float.valueOf throws otherwise.
            float totallMarks = Float.valueOf(testListingData.getTestmarks().trim());

            // navigation mode 2 is offline mode
            if (((BaseActivity) context).getAppNavigationMode(bundle) == 2) {
                // Navigation mode 2 is offline mode, where the stored percentage is used instead
                // of computing it from marks. A non-positive user id from the bundle is looked up
                // through OfflineController by test id.
                int testUserId = bundle.getInt("testUserId", 0);
                if (testUserId <= 0) {
                    OfflineController offlineController = new OfflineController(context);

                    testUserId = offlineController.getTestUserId(AppUtils.parseInt(testListingData.getTestId(), 0));
                }

                // The stored percentage is also copied into the model; with no stored record the
                // percent is 0.
                TestManager mTestManager = new TestManager();
                TestListingData offlineTestListingData = mTestManager.getTestDataForOfflineMode(testUserId, AppUtils.parseInt(testListingData.getTestId(), 0));
                if (offlineTestListingData != null) {
                    percent = offlineTestListingData.getPercentage();
                    testListingData.setPercentage(percent);
                } else {
                    percent = 0;
                }
            } else {
                // Online, the percent comes from marks: 36 scored out of 50 gives 72.
                percent = getUserPreviousPerformanceRating(totallMarks, marksScored);
            }

            // Negative results are clamped so the label and progress never go below 0.
            if (percent < 0) {
                percent = 0;
            }

            // The label keeps one decimal place while the progress bar gets the truncated int, so
            // 72.5 shows as 72.5% and sets progress 72.
            testCardViewHolder.mTvPercent.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToOneDecimalPlace(percent)));
            testCardViewHolder.pbTest.setProgress((int) percent);
        }
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @param testListingData    TestListingData
     * @description set the views with test type Written
     */
    private void setWrittenTestTypeViews(final TestCardViewHolder testCardViewHolder,
                                         TestListingData testListingData) {
        // Written tests always show both buttons; the report button is given the solution caption
        // so its click opens solutions.
        setViewVisibility(testCardViewHolder.tvTakeTest, true);
        setViewVisibility(testCardViewHolder.mTvViewReport, true);
        setViewVisibility(testCardViewHolder.mTvViewReport, true);

        setViewVisibility(testCardViewHolder.mTvTestType, true);
        testCardViewHolder.mTvTestType.setText("Written");

        // This caption is what handleTestBtnClick matches to call onClickViewSolution.
        testCardViewHolder.mTvViewReport.setText("View Solution");

        // Without access only the lock overlay is added; the buttons stay visible.
        if (!hasChapterLevelAccess()) {
            setViewVisibility(testCardViewHolder.rlLockReport, true);
            setViewVisibility(testCardViewHolder.rlLockReport, true);
        }
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @param position           int
     * @param testListingData    TestListingData
     * @description set the test name on the test card
     */
    private void setTestName(final TestCardViewHolder testCardViewHolder, int position,
                             TestListingData testListingData) {
        String testName = testListingData.getTestName();
        testCardViewHolder.mTvTestTitle.setText(testName);

        testListingData.setTestDisplayName(testName);
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @param testListingData    TestListingData
     * @description set the test duration on the test card
     */
    private void setTestDuration(final TestCardViewHolder testCardViewHolder, TestListingData testListingData) {
        // A duration of "0" leaves the duration row hidden, as hideAllViews left it.
        String duration = testListingData.getDuration();

        if (duration.equals("0")) {
            return;
        }
        testCardViewHolder.llDuration.setVisibility(View.VISIBLE);

        String testTimer = "0";

        // Empty or literal "null" durations show as "0"; otherwise the text is used as given, so
        // "30" becomes "30 mins".
        if (TextUtils.isEmpty(testListingData.getDuration())) {
            testTimer = "0";
        } else {
            if (testListingData.getDuration().equalsIgnoreCase("null")) {
                testTimer = "0";
            } else {
                testTimer = testListingData.getDuration();
            }
        }

        testCardViewHolder.mTvDurationValue.setText(testTimer + " mins");
    }

    /**
     * @param position int
     * @return TestListingData
     * @description return the TestListingData object for a specific card for a position
     */
    private TestListingData getDataItem(int position) {
        // Throws for positions outside the list; positions come from RecyclerView within
        // getItemCount.
        return testList.get(position);
    }

    /**
     * @param testCardViewHolder TestCardViewHolder
     * @description make all the views on card invisible
     */
    private void hideAllViews(final TestCardViewHolder testCardViewHolder) {
        // Uses INVISIBLE, so these views keep their layout space while hidden.
        setViewVisibility(testCardViewHolder.llDuration, false);
        setViewVisibility(testCardViewHolder.rlProgress, false);
        setViewVisibility(testCardViewHolder.rlLockReport, false);
        setViewVisibility(testCardViewHolder.rlLockReport, false);

        testCardViewHolder.mTvDurationValue.setText("");
    }

    /**
     * @param view        View
     * @param visibleMode boolean true sets View.VISIBLE, false sets View.INVISIBLE
     * @description change visibility of the argument
     */
    private void setViewVisibility(View view, boolean visibleMode) {
        // Hiding uses INVISIBLE, not GONE, so the card's layout does not shift when a view is
        // hidden.
        if (visibleMode) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param view         TextView
     * @param disabledMode boolean true disables View, false enables view
     * @description enable or disable the argument
     */
    private void setViewDisabled(TextView view, boolean disabledMode) {
        // Only toggles the enabled state; visibility is handled separately.
        if (disabledMode) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
    }

    /**
     * @param val String
     * @return String after appending %
     * @description replace a trailing ".00" with "%" and make sure the value ends with "%"
     */
    private String truncateZerosAndAppendWithPercent(String val) {
        String currentperformanceRating;

        // A bare ".00" becomes "0%", "45.00" becomes "45%", and any other value such as "45.5"
        // gets "%" appended by the check below.
        if (val.equalsIgnoreCase(".00")) {
            currentperformanceRating = val.replace(".00", "0%");
        } else {
            currentperformanceRating = val.replace(".00", "%");
        }

        // Empty strings are returned unchanged without a percent sign.
        if (!TextUtils.isEmpty(currentperformanceRating) && !currentperformanceRating.endsWith("%"))
            currentperformanceRating = currentperformanceRating + "%";

        return currentperformanceRating;
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero items, so binding never reads a null list.
        return (testList != null && testList.size() != 0) ? testList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's card type doubles as the view type: 1 practice card, 2 test card, 3 level
        // header.
        return testList.get(position).getMnCardType();

    }

    /**
     * @description Holds the neet practice card layout views
     */
    class NeetPracticeTestCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of the practice-question card; the button caption and click behaviour are set on
         * every bind.
         */
        private TextView tvBtnTestStatus;
        private TextView tvAttemptedHeader;
        private ProgressBar progressMeter;
        private TextView tvAccuracyHeader;
        private Switch sw;

        public NeetPracticeTestCardViewHolder(View itemView) {
            super(itemView);

            tvBtnTestStatus = (TextView) itemView.findViewById(R.id.tvBtnTestStatus);
            tvAttemptedHeader = (TextView) itemView.findViewById(R.id.tvAttemptedHeader);
            progressMeter = (ProgressBar) itemView.findViewById(R.id.multiProgress);
            tvAccuracyHeader = (TextView) itemView.findViewById(R.id.tvAccuracyHeader);
            sw = (Switch) itemView.findViewById(R.id.switch1);
        }
    }

    /**
     * @description Holds the test level card layout views
     */
    public class TestLevelViewHolder extends RecyclerView.ViewHolder {
        /**
         * Header card views; the title is its only bound view.
         */
        private final TextView mTvTestTitle;
        public final View mView;

        public TestLevelViewHolder(View view) {
            super(view);

            mView = view;
            mTvTestTitle = (TextView) view.findViewById(R.id.tv_test_title);
        }
    }

    /**
     * @description Holds the test card layout views
     */
    public class TestCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of a test card shared by MCQ and written tests; rlLockReport is the lock overlay
         * shown when access is missing.
         */
        private final TextView mTvTestTitle;
        private final TextView mTvTestType;
        private final TextView mTvDurationValue;
        public final View mView;
        private final TextView tvTakeTest;
        private final View rlProgress;
        private final TextView mTvViewReport;
        private final View llDuration;
        private final RelativeLayout rlLockReport;
        private final TextView mTvPercent;
        private final ProgressBar pbTest;

        public TestCardViewHolder(View view) {

            super(view);
            mView = view;

            mTvTestTitle = (TextView) view.findViewById(R.id.tv_test_title);
            mTvTestType = (TextView) view.findViewById(R.id.tv_test_type);

            mTvDurationValue = (TextView) view.findViewById(R.id.tv_duration_value);
            tvTakeTest = (TextView) view.findViewById(R.id.tvTakeTest);

            mTvViewReport = (TextView) view.findViewById(R.id.btn_view_report);
            rlProgress = view.findViewById(R.id.rl_progress_bar);
            llDuration = view.findViewById(R.id.ll_duration);
            rlLockReport = (RelativeLayout) view.findViewById(R.id.rl_lock_report);

            mTvPercent = (TextView) view.findViewById(R.id.tv_percent);
            pbTest = (ProgressBar) view.findViewById(R.id.pb_test);
        }

    }

    /**
     * Every lock, disabled report button and paid-alert decision in this adapter goes through this
     * check.
     */
    private boolean hasChapterLevelAccess() {
        return hasAccess == 1;
    }

    /**
     * @param maxMarks    float
     * @param marksSecure float
     * @description used to find out the user previous test performance rating
     */
    private float getUserPreviousPerformanceRating(float maxMarks, float marksSecure) {
        // A zero or negative maximum returns 0 instead of dividing by it.
        if (maxMarks <= 0)
            return 0f;

        // Gives a percentage of the maximum, for example 18 of 40 gives 45.0; a negative score
        // gives a negative value, which the caller clamps to 0.
        return ((marksSecure / maxMarks) * 100);
    }
}
