/*
 * Binds a list of tests to cards that show a name, a type, a duration, a score bar from the latest
 * finished attempt, a lock overlay, a take-test button and a report-or-solutions button. Binding
 * first resets the recycled card by hiding its optional views and enabling both buttons, and then
 * each setter fills one part from the test's type, its access flag and its attempt list. Taps go
 * through an access check: tests with access "1" are passed to the callback listener, and all
 * others open a paid alert. Starting a test also records the row and the test id.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.List;

public class PastYearPapersTestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<TestListingData> testList;
    /**
     * Receives start, report and solution requests; every call site checks for null, so with no
     * listener set those taps do nothing beyond the access check.
     */
    private TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener;
    /**
     * Public fields written only by startTest, just before the listener is called; refresh is set
     * to true there and is never reset in this adapter.
     */
    public int positionToRefresh;
    public int testIdToRefresh;
    public boolean refresh;

    public PastYearPapersTestListAdapter(Context context, List<TestListingData> testList) {
        this.context = context;
        this.testList = testList;
    }

    public void setCallbackListener(TestConstants.TestBtnActionCallbackListener callbackListener) {
        testBtnActionCallbackListener = callbackListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = null;
        switch (viewType) {
            // only the test card type (2) has a view holder
            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_adapter_test_list_item, viewGroup, false);
                return new TestCardViewHolder(view);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Only card type 2 is bound; rows of any other type are left untouched.
        if (getItemViewType(position) == 2) {
            TestListingData testDetails = getDataItem(position);
            TestCardViewHolder viewHolder = (TestCardViewHolder) holder;
            // The reset must come before the setters, because each setter only shows or changes
            // what its own data calls for; without it, a recycled card could keep a previous
            // test's duration, progress or lock.
            hideAllViews(viewHolder);
            setAllViewsEnableStatus(viewHolder);
            setLockView(testDetails.getHasAccess(), viewHolder);
            setSamplePaperData(viewHolder, position);
        }
    }

    private void setSamplePaperData(final TestCardViewHolder viewHolder, final int position) {
        TestListingData testDetails = getDataItem(position);
        // Both strings are trimmed once here and passed to the setters, which compare them against
        // "0", "1", "2" and "3".
        String versionType = testDetails.getTestType().trim();
        String versionAccessStatus = testDetails.getHasAccess().trim();
        final List<AttemptHistoryData> attemptsList = testDetails.getAttemptsList();
        setLockView(versionAccessStatus, viewHolder);
        setTestName(viewHolder, position, testDetails);
        setTestProgress(viewHolder, testDetails);
        setTestDuration(viewHolder, testDetails);
        setTestType(viewHolder, testDetails);
        setTakeTestView(testDetails, versionType, attemptsList, viewHolder);
        setReportOrSolutionView(testDetails, versionType, attemptsList, versionAccessStatus, viewHolder);
        setTakeTestClickListener(testDetails, attemptsList, viewHolder, position);

    }
    private void startTest(TestListingData testListingData, String launchType, int position) {
        // Access means the trimmed string "1"; any other value, including "0", opens the paid
        // alert instead.
        if (testListingData.getHasAccess().trim().equals("1")) {
            positionToRefresh = position;
            // The test id is parsed with Integer.valueOf, so a non-numeric id throws here before
            // the listener is reached.
            testIdToRefresh = Integer.valueOf(testListingData.getTestId());
            refresh = true;
            if (testBtnActionCallbackListener != null) {
                testBtnActionCallbackListener.startTest(testListingData, launchType);
            }
        } else {
            showPaidAlert();
        }
    }

    private void onClickViewSolution(TestListingData testListingData) {
        if (testListingData.getHasAccess().trim().equals("1")) {
            if (testBtnActionCallbackListener != null) {
                testBtnActionCallbackListener.openViewSolutionsScreen(testListingData, "View Solution");
            }
        } else {
            showPaidAlert();
        }
    }

    private void showPaidAlert() {
        // The context must be a BaseActivity, because its fragment manager hosts the alert; any
        // other context fails the cast.
        CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
    }

    private void onClickViewReport(TestListingData testDetails, final List<AttemptHistoryData> attemptsList) {
        if (testBtnActionCallbackListener != null) {
            testBtnActionCallbackListener.openTestReportScreen(testDetails, attemptsList, "View Report");
        }
    }

    private void setTakeTestView(TestListingData testDetails, String versionType, List<AttemptHistoryData> attemptsList, TestCardViewHolder viewHolder) {
        // The button is made visible first, so the GONE set below for exhausted attempts takes
        // effect only on that path.
        setViewVisibility(viewHolder.tvTakeTest, true);
        // Types "2" and "3" always offer a fresh test; only type "1" reads the attempt list, and
        // any other type keeps whatever text the view already held.
        if (versionType.equals("2") || versionType.equals("3")) {
            viewHolder.tvTakeTest.setText("Take Test");
        } else if (versionType.equals("1")) {
            if (attemptsList == null || attemptsList.size() == 0) {
                viewHolder.tvTakeTest.setText("Take Test");
            }  else if (attemptsList.size() > 0) {
                // The first attempt decides the label: status 1 gives Resume and status 2 gives
                // Re-Take; any other status keeps the existing text.
                if (attemptsList.get(0).getStatus() == 1) {
                    viewHolder.tvTakeTest.setText("Resume");
                } else if (attemptsList.get(0).getStatus() == 2) {
                    // Passing true to setViewEnableStatus disables the view. With max attempts "3"
                    // and three attempts, the button is disabled and removed from the layout; with
                    // two attempts it is enabled for a retake.
                    if (Integer.parseInt(testDetails.getTestmaxAttempts()) == attemptsList.size()) {
                        setViewEnableStatus(viewHolder.tvTakeTest, true);
                        viewHolder.tvTakeTest.setVisibility(View.GONE);
                    } else {
                        setViewEnableStatus(viewHolder.tvTakeTest, false);
                    }
                    viewHolder.tvTakeTest.setText("Re-Take");
                }
            }
        }
    }

    private void setReportOrSolutionView(TestListingData testDetails, String versionType, List<AttemptHistoryData> attemptsList, String versionAccessStatus, TestCardViewHolder viewHolder) {
        // Starts enabled (false means enable) and visible; the branches below disable it when a
        // report would have nothing to show.
        setViewEnableStatus(viewHolder.mTvViewReport, false);
        setViewVisibility(viewHolder.mTvViewReport, true);
        if (versionType.equals("2") || versionType.equals("3")) {
            viewHolder.mTvViewReport.setText("View Solutions");
            setSamplePaperSolutionClick(testDetails, viewHolder);
        } else if (versionType.equals("1")) {
            viewHolder.mTvViewReport.setText("View Report");
            setViewReportClickListener(testDetails, attemptsList, viewHolder.mTvViewReport, false);
            // For type "1", the button stays enabled only when access is not "0" and at least one
            // attempt exists, except when the sole attempt has status 1; locked tests and tests
            // with no attempts are disabled.
            if (!versionAccessStatus.equals("0") && attemptsList != null && attemptsList.size() != 0) {
                if (attemptsList.size() > 0 && attemptsList.size() == 1 && attemptsList.get(0).getStatus() == 1) {
                    setViewEnableStatus(viewHolder.mTvViewReport, true);
                }
            } else {
                setViewEnableStatus(viewHolder.mTvViewReport, true);
            }
        }
    }

    private void setSamplePaperSolutionClick(final TestListingData testDetails, TestCardViewHolder viewHolder) {
        viewHolder.mTvViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickViewSolution(testDetails);
            }
        });
    }


    private void setTakeTestClickListener(final TestListingData testDetails, final List<AttemptHistoryData> attemptsList, TestCardViewHolder viewHolder, final int position) {
        viewHolder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The counts are compared as text, so max attempts "3" with three attempts passes.
                // The tap is then blocked with a toast only if the first attempt's number equals
                // the max and its status is 2, for example attempt 3 finished; otherwise the test
                // starts.
                if (attemptsList != null && !attemptsList.isEmpty() && testDetails.getTestmaxAttempts().trim().equals("" + attemptsList.size())) {
                    if (attemptsList.get(0).getAttempt() == AppUtils.parseInt(testDetails.getTestmaxAttempts().trim(), 0) && testDetails.getAttemptsList().get(0).getStatus() == 2) {
                        CommonUtils.showToast(context, "All tests attempted");
                        return;
                    }
                }

                // Every other tap goes through the access check in startTest with the launch type
                // TestInstruction.
                startTest(testDetails, "TestInstruction", position);
            }
        });
    }


    private void setViewReportClickListener(final TestListingData testDetails, final List<AttemptHistoryData> attemptsList, TextView txtReport, final boolean isLTS) {
        txtReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (testDetails.getHasAccess().trim().equals("1")) { // check if access granted or not
                    if (attemptsList == null || attemptsList.size() == 0) {
                        CommonUtils.showToast(context, "None of the tests attempted yet");
                        return;
                    }
                    // A single attempt with status 1 counts as nothing attempted, which matches
                    // the disabled state set in setReportOrSolutionView.
                    if (attemptsList.size() == 1 && attemptsList.get(0).getStatus() == 1) {
                        CommonUtils.showToast(context, "None of the tests attempted yet");
                        return;
                    }
                    onClickViewReport(testDetails, attemptsList);
                } else {
                    showPaidAlert();
                }
            }
        });
    }

    private void setTestProgress(TestCardViewHolder viewHolder, TestListingData testDetails) {
        float probability, marks = 0, maxMarks;
        List<AttemptHistoryData> attemptsList = testDetails.getAttemptsList();
        if (attemptsList != null && attemptsList.size() != 0) {
            setViewVisibility(viewHolder.rlProgress, true);
            // The score comes from the first attempt if its status is 2, or else from the second
            // attempt when there is one; a lone unfinished attempt hides the bar.
            if (attemptsList.get(0).getStatus() == 2) {
                marks = testDetails.getAttemptsList().get(0).getMarksSecured();
            } else if (attemptsList.size() > 1) {
                marks = attemptsList.get(1).getMarksSecured();
            } else {
                setViewVisibility(viewHolder.rlProgress, false);
                return;
            }
            // Test marks are parsed as a float from trimmed text; for example, 45 marks out of 60
            // gives 75.0 percent.
            maxMarks =   Float.valueOf(testDetails.getTestmarks().trim());
            probability = getUserPreviousPerformanceRating(maxMarks, marks);
            // Negative marks would give a negative percentage, so it is clamped to 0; values above
            // 100 are not clamped.
            if (probability < 0) {
                probability = 0;
            }
            String asPercent = TestUtils.formatUpToOneDecimalPlace(probability);
            viewHolder.mTvPercent.setText(truncateZerosAndAppendWithPercent(asPercent));
            // The bar takes the percentage truncated to an int, so 75.9 shows as 75.
            viewHolder.pbTest.setProgress((int) probability);
        } else {
            setViewVisibility(viewHolder.rlProgress, false);
        }
    }


    private void setTestName(TestCardViewHolder viewHolder, int position, TestListingData testDetails) {
        String testName = testDetails.getTestName();
        viewHolder.mTvTestTitle.setText(testName);
        // Also writes the name back into the data item as its display name, so binding changes the
        // item itself.
        testDetails.setTestDisplayName(testName);
    }

    private void setTestDuration(TestCardViewHolder viewHolder, TestListingData testDetails) {
        // A duration of "0" leaves the row hidden from the reset; empty text or the word "null"
        // shows as 0 mins.
        if ((!testDetails.getDuration().equals("0"))) {
            viewHolder.llDuration.setVisibility(View.VISIBLE);
            String durationValue = (!TextUtils.isEmpty(testDetails.getDuration()) && !testDetails.getDuration().equalsIgnoreCase("null")) ? testDetails.getDuration() : "0";
            viewHolder.mTvDurationValue.setText(durationValue + " mins");
        }
    }

    private void setTestType(TestCardViewHolder viewHolder, TestListingData testDetails) {
        setViewVisibility(viewHolder.mTvTestType, true);
        String testFeature = testDetails.getTestFeature();
        // Feature "3" shows an empty label; values other than 1, 2 or 3 keep the view's previous
        // text.
        if (testFeature.equals("3")) {
            viewHolder.mTvTestType.setText("");
        } else if (testFeature.equals("1")) {
            viewHolder.mTvTestType.setText("MCQ");
        } else if (testFeature.equals("2")) {
            viewHolder.mTvTestType.setText("Written");
        }
    }

    private TestListingData getDataItem(int position) {
        return testList.get(position);
    }

    private void hideAllViews(TestCardViewHolder viewHolder) {
        setViewVisibility(viewHolder.llDuration, false);
        setViewVisibility(viewHolder.rlProgress, false);
        setViewVisibility(viewHolder.rlLockReport, false);
        setViewVisibility(viewHolder.rlLockReport, false);
        viewHolder.mTvDurationValue.setText("");
    }

    private void setAllViewsEnableStatus(TestCardViewHolder viewHolder) {
        setViewEnableStatus(viewHolder.tvTakeTest, false);
        setViewEnableStatus(viewHolder.mTvViewReport, false);
    }

    private void setLockView(String versionAccessStatus, TestCardViewHolder viewHolder) {
        if (versionAccessStatus.equals("0")) {
            setViewVisibility(viewHolder.rlLockReport, true);
        } else {
            setViewVisibility(viewHolder.rlLockReport, false);
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so hidden views keep their space and the card layout
     * does not shift.
     */
    private void setViewVisibility(View view, boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flag works in reverse: true disables the view and false enables it.
     */
    private void setViewEnableStatus(TextView textView, boolean disable) {
        if (disable) {
            textView.setEnabled(false);
        } else {
            textView.setEnabled(true);
        }
    }

    /**
     * Turns formatted text into a percent label. ".00" alone becomes "0%" and "75.00" becomes
     * "75%", and any text without a trailing % gets one, so "75.5" becomes "75.5%".
     */
    private String truncateZerosAndAppendWithPercent(String asPercent) {
        String txtProbability;

        if(asPercent.equalsIgnoreCase(".00")){
            txtProbability = asPercent.replace(".00", "0%");

        }else {
            txtProbability = asPercent.replace(".00", "%");
        }
        if (!TextUtils.isEmpty(txtProbability)) {
            if (!txtProbability.endsWith("%")) {
                txtProbability = txtProbability + "%";
            }
        }
        return txtProbability;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (testList != null && testList.size() != 0) ? testList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The data item's card type picks the holder, and only type 2 has a layout here.
        return testList.get(position).getMnCardType();
    }

    /**
     * Looks up each child view once in the constructor, so binding does not search the view tree
     * again.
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

    /**
     * Holds a switch, a progress meter and three text views, each looked up by id from its item
     * view.
     */
    class NeetPracticeTestCardViewHolder extends RecyclerView.ViewHolder {
        private Switch sw;
        private ProgressBar progressMeter;
        private TextView tvBtnTestStatus;
        private TextView tvAccuracyHeader;
        private TextView tvAttemptedHeader;

        public NeetPracticeTestCardViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBtnTestStatus = (TextView) itemView.findViewById(R.id.tvBtnTestStatus);
            tvAttemptedHeader = (TextView) itemView.findViewById(R.id.tvAttemptedHeader);
            progressMeter = (ProgressBar) itemView.findViewById(R.id.multiProgress);
            tvAccuracyHeader = (TextView) itemView.findViewById(R.id.tvAccuracyHeader);
            sw = (Switch) itemView.findViewById(R.id.switch1);
        }
    }

    /**
     * Returns the marks as a percentage of totalMarks, so 45 of 60 gives 75; it returns 0 when
     * totalMarks is zero or negative, which avoids dividing by zero.
     */
    private float getUserPreviousPerformanceRating(float totalMarks, float marks) {
        if (totalMarks <= 0) {
            return 0;
        }

        return (marks / totalMarks) * 100;
    }
}
