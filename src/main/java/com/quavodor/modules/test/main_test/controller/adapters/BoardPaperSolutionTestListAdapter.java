/*
 * Shows a list that mixes one practice-question summary card with board-paper test cards in a
 * RecyclerView, choosing each row's layout and binder from the item's card type (1 practice, 2
 * test). The practice card takes its attempted, correct and unattempted question lists from the
 * NEET data listener and hands the chosen question ids back to it. Test cards show name, location
 * and duration and start the test through the button listener. Before that hand-off, startTest
 * records the row and test id in public fields that the host reads to refresh the row afterwards.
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
import android.widget.Toast;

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

public class BoardPaperSolutionTestListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflation, toasts, connectivity checks and, in showPaidAlert, cast to BaseActivity.
     */
    private Context context;
    private List<TestListingData> testList;
    private Bundle bundle;
    private int chapterId;
    /**
     * Written by startTest just before the listener is told to open a test, so the host can later
     * refresh the row at positionToRefresh for test testIdToRefresh; refresh marks that such a
     * refresh is pending, and nothing in this class sets it back to false.
     */
    public int testIdToRefresh,positionToRefresh ;
    public boolean refresh;

    private TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener;
    private TestConstants.NeetDataCallbackListener neetDataCallbackListener;
    private int mCurrentSubjectId;
    private int mTextbookId;

    /**
     * Reads the chapter id from the bundle under the key "chapter1d", defaulting to 0; a null
     * bundle also leaves chapterId at 0.
     */
    public BoardPaperSolutionTestListAdapter(Context context,
                                             List<TestListingData> testList, int subjectId, int textbookId,Bundle bundle) {
        this.context = context;
        this.testList = testList;
        this.mCurrentSubjectId = subjectId;
        this.mTextbookId = textbookId;
        this.bundle = bundle;
        if(bundle != null)
        this.chapterId =  bundle.getInt("chapter1d", 0);
    }

    /**
     * Leaves subject, textbook, bundle and chapter id at their defaults; the card binders here do
     * not read them.
     */
    public BoardPaperSolutionTestListAdapter(Context context,
                                             List<TestListingData> testList) {
        this.context = context;
        this.testList = testList;
    }

    /**
     * Optional: every use of this listener is null-checked, so without it a start or report click
     * only records the refresh fields.
     */
    public void setCallbackListener(TestConstants.TestBtnActionCallbackListener callbackListener) {
        testBtnActionCallbackListener = callbackListener;
    }

    /**
     * Must be set before any type-1 card is bound, because setNeetPracticeTestCardData and its
     * click handler call this listener without a null check.
     */
    public void setDataCallbackListener(TestConstants.NeetDataCallbackListener callbackListener) {
        neetDataCallbackListener = callbackListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType, which is the item's card type: 2 inflates the test
        // card layout, 1 the practice card layout.
        switch (viewType) {
            case 2:
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.view_adapter_test_list_item, viewGroup, false);
                return new TestCardViewHolder(view);
            case 1:
                View practiceCardView = LayoutInflater.from(context).inflate(R.layout.view_practice_question_card, viewGroup, false);
                return new NeetPracticeTestCardViewHolder(practiceCardView);
            default:
        }
        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Re-reads the card type so the cast matches the holder class onCreateViewHolder built for
        // that same type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 2:
                setBoardPaperSolutionData((TestCardViewHolder) holder,position);
                break;
            case 1:
                setNeetPracticeTestCardData((NeetPracticeTestCardViewHolder) holder,position);
                break;
            default:
                break;
        }

    }

    /**
     * Fills the practice summary card from the NEET listener's question lists rather than from the
     * item itself; the item's data list is only checked for being non-empty. The button caption,
     * header gradient and completion label depend on whether any unattempted questions remain.
     */
    private void setNeetPracticeTestCardData(NeetPracticeTestCardViewHolder holder, final int position) {
        holder.tvBtnTestStatus.setText("Start Test");
        holder.itemView.findViewById(R.id.llTopHeaderCard).setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.rlBrowse).setVisibility(View.GONE);
        ArrayList allDE = (ArrayList) getDataItem(position).getData();
        int totalAttemptedQuestions = neetDataCallbackListener.getNeetAllAttemptedQuestionsList().size();
        int totalCorrectQuestions = neetDataCallbackListener.getNeetCorrectQuestionsList().size();
        int totalQuestions = neetDataCallbackListener.getNeetAllQuestionDataArrayList().size();
        if (allDE.size() > 0 && totalAttemptedQuestions > 0) {
            // The percentage is computed in integer arithmetic before widening to float, so it is
            // truncated: 7 correct of 9 attempted gives 700 / 9 = 77, shown as "Accuracy - 77%"
            // with the meter at 77.
            float accuracyRatio = (totalCorrectQuestions * 100) / totalAttemptedQuestions;
            holder.tvAttemptedHeader.setText("Attempted - " + totalAttemptedQuestions + "/" + totalQuestions);
            holder.progressMeter.setProgress((int) (accuracyRatio));
            holder.tvAccuracyHeader.setText("Accuracy - " + (int) (accuracyRatio) + "%");
        }else{
            // Reached when nothing has been attempted or the item's data is empty; the counts are
            // still shown, with accuracy fixed at 0%.
            holder.tvAttemptedHeader.setText("Attempted - " + totalAttemptedQuestions + "/" + totalQuestions);
            holder.tvAccuracyHeader.setText("Accuracy - " + 0 + "%");
        }
        holder.tvBtnTestStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The list is fetched at click time, not bind time, so it reflects answers given
                // after the card was bound. When no unattempted questions remain, every question
                // is sent again, which is the RE-ATTEMPT case.
                ArrayList<TestQuestionData> unAttempted = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();
                if (unAttempted == null || unAttempted.isEmpty()) {
                    unAttempted = neetDataCallbackListener.getNeetAllQuestionDataArrayList();
                }
                ArrayList questionIds = new ArrayList();
                for (TestQuestionData data : unAttempted) {
                    // Entries with question id 0 or card type 1 are left out, so only real
                    // question ids reach the practice screen.
                    if ((data.getQuestionId() == 0) | (data.getMnCardType() == 1))
                        continue;
                    questionIds.add(data.getQuestionId() + "");
                }
                // Ids are sent as one comma-separated string, for example ids 12, 15 and 20 become
                // "12,15,20"; an empty selection gives an empty string.
                String unAttemtedQuestionIds = TextUtils.join(",", questionIds);
                neetDataCallbackListener.openNeetTestPracticeActivity(unAttemtedQuestionIds);
            }
        });
        ArrayList<TestQuestionData> allUnAttemptedQuestions = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();
        // Exactly one branch always replaces the "Start Test" text set above. A non-empty
        // unattempted list gives a blue header with RESUME or START. An empty list gives a green
        // header, RE-ATTEMPT and the completion label.
        if (allUnAttemptedQuestions != null && !allUnAttemptedQuestions.isEmpty()) {
            setGradient(holder.itemView.findViewById(R.id.llTopHeaderCardbg), Color.parseColor("#1590CB"), Color.parseColor("#1BB7FF"));
            String buttonString = "";
            // Any attempted question turns START into RESUME while unattempted ones remain.
            if (totalAttemptedQuestions > 0) {
                buttonString = "RESUME";
            }else{
                buttonString = "START";
            }
            holder.tvBtnTestStatus.setText(buttonString);
            holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.GONE);
        } else {
            setGradient(holder.itemView.findViewById(R.id.llTopHeaderCardbg), Color.parseColor("#FF008F63"), Color.parseColor("#00AE78"));
            holder.tvBtnTestStatus.setText("RE-ATTEMPT");
            holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a test card as a solution entry: report, lock and progress areas are hidden, and the
     * single button always reads "VIEW SOLUTIONS" and starts the test flow with the board-paper
     * instruction screen.
     */
    private void setBoardPaperSolutionData(TestCardViewHolder holder, int position) {
        final TestListingData testDetails = getDataItem(position);
        setViewVisibility(holder.rlLockReport, false);
        setViewVisibility(holder.rlProgress, false);
        setViewVisibility(holder.tvTakeTest, true );
        setViewVisibility(holder.mTvViewReport, false );
        holder.tvTakeTest.setText("VIEW SOLUTIONS");
        setBoardPaperTestDetailData(holder, testDetails);

        // The location text doubles as the type label under the title.
        String tastType = testDetails.getLocation();
        // Blank, whitespace-only or the literal text "null" all count as no location, so the type
        // label is hidden instead of showing that text.
        if (tastType == null || tastType.trim().equals("") || tastType.equalsIgnoreCase("null")) {
            holder.mTvTestTitle.setText(testDetails.getTestName());
            setViewVisibility(holder.mTvTestType, false);
        } else {
            holder.mTvTestType.setText(tastType);
            setViewVisibility(holder.mTvTestType, true);
            holder.mTvTestTitle.setText(testDetails.getTestName());
        }
        // The position is stored as a tag so the click handler reads the position of the latest
        // bind rather than a captured value.
        holder.mView.setTag(position);
        holder.tvTakeTest.setTag(position);

        holder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mPosition = (int) view.getTag();
                // Offline clicks only show a toast; startTest is not called, so the refresh fields
                // stay as they were.
                if (AppUtils.isInternetConnected(context)) {
                    startTest(testDetails, "Test Instruction Board Paper Solutions", mPosition);
                } else {
                    Toast.makeText(context,
                            "No Internet Access! Please check your network settings and try again.",
                            Toast.LENGTH_LONG).show();

                }
            }
        });
    }
    /**
     * Hides the duration row for a null or "0" duration; otherwise shows, for example, "45 mins".
     */
    private void setBoardPaperTestDetailData(TestCardViewHolder holder, TestListingData testDetails) {
        if (testDetails.getDuration() == null
                || testDetails.getDuration().equals("0")) {
            setViewVisibility(holder.llDuration, false);
        } else {
            setViewVisibility(holder.llDuration, true);
            String duration = testDetails.getDuration() + " mins";
            holder.mTvDurationValue.setText(duration);
        }
    }


    /**
     * Repeating the start colour makes the three colours evenly spaced, so the first half of the
     * bottom-left to top-right gradient is solid startColor and only the second half blends to
     * endColor.
     */
    private void setGradient(View holder, int startColor, int endColor) {
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                new int[]{startColor, startColor, endColor});
        holder.setBackgroundDrawable(gd);
    }

    /**
     * The take button always sends the caption "Take Test", while the report button sends whatever
     * caption it shows at click time, so the caption set during binding decides the action.
     */
    private void setClickListeners(TestCardViewHolder holder, int position) {
        holder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String attemptButtonString = "Take Test";
                handleTestBtnClick(attemptButtonString, position);
            }
        });

        holder.mTvViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reportButtonString = holder.mTvViewReport.getText().toString();
                handleTestBtnClick(reportButtonString, position);
            }
        });
    }

    /**
     * Captions are matched case-insensitively against three fixed texts; any other caption does
     * nothing.
     */
    private void handleTestBtnClick(String clickedViewCaption, int position) {
        TestListingData testDetails = getDataItem(position);
        if (clickedViewCaption.equalsIgnoreCase("Take Test")) {
            startTest(testDetails, "TestInstruction", position);
        } else if (clickedViewCaption.equalsIgnoreCase("View Report")) {
            onClickViewReport(testDetails);
        } else if (clickedViewCaption.equalsIgnoreCase("View Solution")) {
            onClickViewSolution(testDetails);
        }
    }

    /**
     * The refresh fields are written before the listener call, so they are set even when no
     * listener is registered.
     */
    private void startTest(TestListingData testDetails, String TestScreenNavigation, int position) {
        this.positionToRefresh = position;
        // The test id string must parse as an int, otherwise Integer.valueOf throws
        // NumberFormatException before the listener is called.
        this.testIdToRefresh = Integer.valueOf(testDetails.getTestId());
        this.refresh = true;
        if (testBtnActionCallbackListener != null) {
            testBtnActionCallbackListener.startTest(testDetails, TestScreenNavigation);
        }
    }

    /**
     * Only a trimmed access flag of exactly "1" opens solutions; every other value, including "0",
     * shows the paid alert.
     */
    private void onClickViewSolution(TestListingData testDetails) {
        if (testDetails.getHasAccess().trim().equals("1")) {
            if (testBtnActionCallbackListener != null) {
                testBtnActionCallbackListener.openViewSolutionsScreen(testDetails, "View Solution");
            }
        } else {
            showPaidAlert();
        }
    }

    /**
     * Requires the adapter's context to be a BaseActivity; any other context fails the cast with
     * ClassCastException.
     */
    private void showPaidAlert() {
        CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
    }

    /**
     * Passes null as the second argument, so the report screen is opened for the test as a whole.
     */
    private void onClickViewReport(TestListingData testDetails) {
        if (testBtnActionCallbackListener != null) {
            testBtnActionCallbackListener.openTestReportScreen(testDetails, null, "View Report");
        }
    }


    /**
     * Sets the take-button caption from the feature type: "2" and "3" always read "Take Test"; for
     * "1" the first attempt entry decides, status 1 giving "Resume" and status 2 giving "Re-Take".
     * Other feature types leave the caption as it was.
     */
    private void setTakeTestView(TestListingData testDetails, String testFeatureType, List<AttemptHistoryData> attemptsList, TestCardViewHolder holder) {
        setViewVisibility(holder.tvTakeTest, true);

        if (testFeatureType.equals("2") ||
                testFeatureType.equals("3")) {
            holder.tvTakeTest.setText("Take Test");

        } else if (testFeatureType.equals("1")) {
            if (attemptsList == null || attemptsList.size() == 0) {
                holder.tvTakeTest.setText("Take Test");
            } else {
                if (attemptsList.size() > 0) {
                    if (attemptsList.get(0).getStatus() == 1) {
                        holder.tvTakeTest.setText("Resume");
                    } else if (attemptsList.get(0).getStatus() == 2) {
                        // The maximum attempts string must be an integer; Integer.parseInt throws
                        // otherwise. The enable state then depends on whether the attempt count
                        // has reached that maximum, for example 3 of 3.
                        if (Integer.parseInt(testDetails.getTestmaxAttempts()) == attemptsList.size()) {
                            setViewEnableStatus(holder.tvTakeTest, true);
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
     * Shows the secondary button as "View Solutions" for feature types "2" and "3", wired to the
     * solution check, or as "View Report" for type "1", wired to the report check; the enable
     * state is then adjusted from the access flag and attempt list.
     */
    private void setReportOrSolutionView(TestListingData testDetails, String testFeatureType, List<AttemptHistoryData> attemptsList, String hasAccess, TestCardViewHolder holder) {
        setViewEnableStatus(holder.mTvViewReport, false);

        setViewVisibility(holder.mTvViewReport, true);
        if (testFeatureType.equals("2") ||
                testFeatureType.equals("3")) {
            holder.mTvViewReport.setText("View Solutions");
            setSamplePaperSolutionClick(testDetails, holder);
        } else if (testFeatureType.equals("1")) {
            holder.mTvViewReport.setText("View Report");

            setViewReportClickListener(testDetails, attemptsList, holder.mTvViewReport, false);

            if (hasAccess.equals("0")) {
                setViewEnableStatus(holder.mTvViewReport, true);
            } else {
                if (attemptsList == null || attemptsList.size() == 0) {
                    setViewEnableStatus(holder.mTvViewReport, true);
                } else if (attemptsList.size() > 0) {
                    if (attemptsList.size() == 1) {
                        if (attemptsList.get(0).getStatus() == 1) {
                            setViewEnableStatus(holder.mTvViewReport, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * The solution click goes through onClickViewSolution, so access is checked at click time
     * rather than at bind time.
     */
    private void setSamplePaperSolutionClick(final TestListingData testDetails, TestCardViewHolder holder) {
        holder.mTvViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickViewSolution(testDetails);
            }
        });
    }


    /**
     * Blocks a start with a toast only when three checks all hold: the attempt count, as text,
     * equals the trimmed maximum; the first entry's attempt number equals that maximum parsed with
     * fallback 0; and the first entry has status 2. With a maximum of "3", three entries and a
     * first entry of attempt 3 with status 2, the toast shows; with two entries the test starts.
     */
    private void setTakeTestClickListener(final TestListingData testDetails, final List<AttemptHistoryData> attemptsList, TestCardViewHolder holder, final int position) {
        holder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attemptsList != null && testDetails.getTestmaxAttempts().trim().equals("" + attemptsList.size())) {
                    if (attemptsList.get(0).getAttempt() == AppUtils.parseInt(testDetails.getTestmaxAttempts().trim(), 0)) {
                        // Reads the status from the test's own attempts list rather than the
                        // captured attemptsList; both are indexed at 0.
                        if (testDetails.getAttemptsList().get(0).getStatus() == 2) {
                            CommonUtils.showToast(context,"All tests attempted");
                            return;
                        }
                    }
                }
                startTest(testDetails, "TestInstruction", position);
            }
        });
    }

    /**
     * With access, a report opens only after at least one attempt that is not a lone status-1
     * entry: an empty list or a single status-1 entry shows a toast instead. Without access the
     * paid alert is shown. The isLTS argument is not read.
     */
    private void setViewReportClickListener(final TestListingData testDetails, final List<AttemptHistoryData> attemptsList, final TextView txtReport, final boolean isLTS) {
        txtReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (testDetails.getHasAccess().trim().equals("1")) {
                    if (attemptsList == null || attemptsList.size() == 0) {
                        CommonUtils.showToast(context,"None of the tests attempted yet");
                        return;
                    }
                    if (attemptsList.size() == 1
                            && attemptsList.get(0).getStatus() == 1) {
                        CommonUtils.showToast(context,"None of the tests attempted yet");
                        return;
                    }
                    onClickViewReport(testDetails);
                } else {
                    showPaidAlert();
                }
            }
        });

    }

    /**
     * Dispatches on the trimmed test type: "1" uses the MCQ layout, "2" and "3" the written
     * layout, and anything else leaves the buttons untouched.
     */
    private void setButtonViews(TestCardViewHolder holder, TestListingData testDetails) {
        String testType = testDetails.getTestType().trim();
        switch (testType) {
            case "1":
                setMcqTestTypeViews(holder, testDetails);
                break;

            case "2":
            case "3":
                setWrittenTestTypeViews(holder, testDetails);
                break;

            default:
                break;
        }

    }

    /**
     * Chooses captions and visibility from the first attempt entry and the number of entries
     * compared with the maximum allowed attempts, after showing the score progress for the card.
     */
    private void setMcqTestTypeViews(TestCardViewHolder holder,
                                     TestListingData testDetails) {
        List<AttemptHistoryData> attemptHistoryList = testDetails.getAttemptsList();
        boolean checkHasAccess = testDetails.getHasAccess().trim().equals("1");
        holder.tvTakeTest.setVisibility(View.VISIBLE);
        setViewVisibility(holder.mTvTestType, true);
        setTestProgress(holder, testDetails);

        if (attemptHistoryList == null || attemptHistoryList.size() == 0) {
            holder.tvTakeTest.setText("Take Test");
        } else {
            // The status is turned into text so it can be compared with "1" and "2" like the other
            // string codes.
            String status = String.valueOf(attemptHistoryList.get(0).getStatus());
            // Status 1 with more entries shows both report and Resume; status 1 as the only entry
            // shows Resume alone, since no report exists yet.
            if (status.equals("1") && attemptHistoryList.size() > 1) {
                setResumeAndReportData(holder, testDetails);
            } else if (status.equals("1") && attemptHistoryList.size() == 1) {
                setResumeData(holder);
            } else if (status.equals("2") &&
                    attemptHistoryList.size() < Integer.parseInt(testDetails.getTestmaxAttempts())) {
                setReportAndRetakeData(holder);
            } else if (status.equals("2")) {
                // At the maximum, for example 3 of 3, the take button is removed with GONE rather
                // than INVISIBLE so it takes no space; the report stays.
                if (attemptHistoryList.size() == Integer.parseInt(testDetails.getTestmaxAttempts())) {
                    holder.tvTakeTest.setVisibility(View.GONE);
                }
                setReportData(holder);
            }
        }

        if (!checkHasAccess) {
            setViewEnableStatus(holder.tvTakeTest, false);
        } else {
            setViewEnableStatus(holder.tvTakeTest, true);
        }
    }

    private void setReportAndRetakeData(TestCardViewHolder holder) {
        setReportData(holder);
        setRetakeData(holder);
    }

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
     * Shows a score percentage from one attempt: the first entry when its status is 2, otherwise
     * the second entry, and hides the progress area when there are no entries or only one entry
     * that is not status 2.
     */
    private void setTestProgress(TestCardViewHolder holder, TestListingData testDetails) {
        List<AttemptHistoryData> attemptsList = testDetails.getAttemptsList();

        if (attemptsList == null || attemptsList.size() == 0) {
            setViewVisibility(holder.rlProgress, false);
        } else {
            setViewVisibility(holder.rlProgress, true);
            float singleRating;

            if (attemptsList.get(0).getStatus() == 2) {
                singleRating = testDetails.getAttemptsList().get(0).getMarksSecured();
            } else {
                if (attemptsList.size() > 1) {
                    singleRating = attemptsList.get(1).getMarksSecured();
                } else {
                    setViewVisibility(holder.rlProgress, false);
                    return;
                }
            }
            // Total marks are parsed from the trimmed text; a non-numeric value makes
            // Float.valueOf throw NumberFormatException. For example 30 secured of 40 gives 75.
            float marks = getUserPreviousPerformanceRating(Float.valueOf(testDetails.getTestmarks().trim()), singleRating);

            // Negative marks are clamped so the text and bar never go below 0; values above 100
            // are not clamped here.
            if (marks < 0) {
                marks = 0;
            }
            String formattedString = TestUtils.formatUpToOneDecimalPlace(marks);
            formattedString = truncateZerosAndAppendWithPercent(formattedString);
            holder.mTvPercent.setText(formattedString);

            // The bar takes the truncated whole number, so 75.8 draws as 75 while the text keeps
            // its decimals.
            holder.pbTest.setProgress((int) marks);
        }
    }

    /**
     * Written tests always show both buttons, with the secondary one captioned "View Solution",
     * which is the caption handleTestBtnClick matches.
     */
    private void setWrittenTestTypeViews(TestCardViewHolder holder, TestListingData testDetails) {
        setViewVisibility(holder.tvTakeTest, true);
        setViewVisibility(holder.mTvViewReport, true);
        holder.mTvViewReport.setText("View Solution");
        setViewEnableStatus(holder.tvTakeTest, true);
        setViewEnableStatus(holder.mTvViewReport, true);

    }

    /**
     * When the first list item is the practice card (type 1), it occupies position 0, so numbering
     * uses the position as is: position 1 becomes "Test-1". Otherwise position 0 becomes "Test-1".
     * The name is also stored on the item for later screens.
     */
    private void setTestName(TestCardViewHolder holder, int position, TestListingData testDetails) {
        String testdisplayName = "Test-";
        if (getDataItem(0).getMnCardType() != 1) {
            testdisplayName = testdisplayName + (position + 1);
        }else {
            testdisplayName = testdisplayName + (position);
        }
        holder.mTvTestTitle.setText(testdisplayName);
        testDetails.setTestDisplayName(testdisplayName);
    }

    /**
     * Only ever shows the duration row; a "0" duration leaves its visibility as it was, and a null
     * duration throws here.
     */
    private void setTestDuration(TestCardViewHolder holder, TestListingData testDetails) {
        if (!testDetails.getDuration().equals("0")) {
            holder.llDuration.setVisibility(View.VISIBLE);
            String duration = testDetails.getDuration() + " mins";
            holder.mTvDurationValue.setText(duration);
        }
    }

    /**
     * Feature "3" shows an empty label while keeping the label visible; other values leave the
     * previous text.
     */
    private void setTestType(TestCardViewHolder holder, TestListingData testDetails) {
        setViewVisibility(holder.mTvTestType, true);
        String testFeature = testDetails.getTestFeature();
        if (testFeature.equals("2")) {
            holder.mTvTestType.setText("Written");
        } else if (testFeature.equals("1")) {
            holder.mTvTestType.setText("MCQ");
        } else if (testFeature.equals("3")) {
            holder.mTvTestType.setText("");
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, like List.get.
     */
    private TestListingData getDataItem(int position) {
        return testList.get(position);
    }

    /**
     * Hides with INVISIBLE, so the layout keeps the space of the hidden rows.
     */
    private void hideAllViews(TestCardViewHolder holder) {
        setViewVisibility(holder.llDuration, false);
        setViewVisibility(holder.rlProgress, false);
        setViewVisibility(holder.rlLockReport, false);
        setViewVisibility(holder.rlLockReport, false);
        holder.mTvDurationValue.setText("");
    }

    /**
     * Passing false to setViewEnableStatus enables both buttons.
     */
    private void setAllViewsEnableStatus(TestCardViewHolder holder) {
        setViewEnableStatus(holder.tvTakeTest, false);
        setViewEnableStatus(holder.mTvViewReport, false);
    }

    /**
     * An access flag of exactly "0" shows the lock overlay; any other value hides it.
     */
    private void setLockView(String hasAccess, TestCardViewHolder holder) {
        if (hasAccess.equals("0")) {
            setViewVisibility(holder.rlLockReport, true);
        } else {
            setViewVisibility(holder.rlLockReport, false);
        }
    }

    /**
     * Hidden views use INVISIBLE, not GONE, so the row keeps its height and spacing when parts are
     * hidden.
     */
    private void setViewVisibility(View view, boolean isVisible) {
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flag is inverted against setEnabled: true disables the view and false enables it.
     */
    private void setViewEnableStatus(TextView view, boolean isDisabled) {
        if (isDisabled) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give 0, so the adapter can be built before data arrives.
        return (null != testList && testList.size() != 0 ? testList.size() : 0);
    }

    /**
     * Determines the view type for the given position.
     */
    @Override
    public int getItemViewType(int position) {
        // The card type is used directly as the view type: 1 for the practice card, 2 for a test
        // card; other values get no holder from onCreateViewHolder.
        return testList.get(position).getMnCardType();
    }

    /**
     * Holds the views of the practice card layout, looked up once at creation so binding does not
     * search the view tree again.
     */
    class NeetPracticeTestCardViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBtnTestStatus;
        private TextView tvAttemptedHeader;
        private ProgressBar progressMeter;
        private TextView tvAccuracyHeader;
        private Switch sw;

        public NeetPracticeTestCardViewHolder(View view) {
            super(view);
            this.tvBtnTestStatus = (TextView) view.findViewById(R.id.tvBtnTestStatus);
            this.tvAttemptedHeader = (TextView) view.findViewById(R.id.tvAttemptedHeader);
            this.progressMeter = (ProgressBar) view.findViewById(R.id.multiProgress);
            this.tvAccuracyHeader = (TextView) view.findViewById(R.id.tvAccuracyHeader);
            this.sw = (Switch) view.findViewById(R.id.switch1);
        }
    }

    /**
     * Caches the test card's views once per inflated row; the binders reuse them each time the row
     * is recycled for another position.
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

        public TestCardViewHolder(View testcardView) {
            super(testcardView);

            mView = testcardView;
            mTvTestTitle = (TextView) testcardView.findViewById(R.id.tv_test_title);
            mTvTestType = (TextView) testcardView.findViewById(R.id.tv_test_type);
            mTvDurationValue = (TextView) testcardView.findViewById(R.id.tv_duration_value);
            tvTakeTest = (TextView) testcardView.findViewById(R.id.tvTakeTest);
            mTvViewReport = (TextView) testcardView.findViewById(R.id.btn_view_report);
            rlProgress = testcardView.findViewById(R.id.rl_progress_bar);
            llDuration = testcardView.findViewById(R.id.ll_duration);
            rlLockReport = (RelativeLayout) testcardView.findViewById(R.id.rl_lock_report);
            mTvPercent = (TextView) testcardView.findViewById(R.id.tv_percent);
            pbTest = (ProgressBar) testcardView.findViewById(R.id.pb_test);
        }
    }

    /**
     * Turns the formatted score into a percent label: exactly ".00" becomes "0%", a ".00" inside
     * is replaced by "%", so "75.00" becomes "75%", and any other non-empty text gets "%"
     * appended, so "75.5" becomes "75.5%". Empty input stays empty.
     */
    private String truncateZerosAndAppendWithPercent(String formattedString){
        String endString = "";
        if(formattedString.equalsIgnoreCase(".00")){
            endString = formattedString.replace(".00", "0%");
        }else{
            endString = formattedString.replace(".00","%");
        }

        if(!TextUtils.isEmpty(endString) && !endString.endsWith("%")){
            endString = endString+"%";
        }
        return endString;
    }

    /**
     * Returns the secured share of the total as a percentage, for example 30 of 40 gives 75; a
     * total of zero or less gives 0 instead of dividing by it.
     */
    private float getUserPreviousPerformanceRating(float totallMarks, float userMarks) {
        if (totallMarks <= 0) {
            return 0;
        }
        return (userMarks / totallMarks) * 100;
    }
}
