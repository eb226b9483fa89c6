/*
 * Binds a RecyclerView list that mixes two card kinds, picked by each item's card type: type 1 is
 * a practice card whose counts come from the NeetDataCallbackListener, and type 2 is a test card
 * filled from its TestListingData. Binding a test card first resets it with hideAllViews, then
 * sets duration and time labels, progress, the lock overlay and the button states. Button clicks
 * go to the TestBtnActionCallbackListener to start a test or open a report, or they fetch the
 * syllabus through TestManager with this adapter as the response listener, which then opens a
 * bottom sheet. The context is cast to BaseActivity for toasts, popups and the fragment manager,
 * so it must be one. The data listener is used without a null check, so it must be set before any
 * type-1 card binds.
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
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.test.main_test.controller.fragments.SyllabusPopUpBottomSheet;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestSyllabusData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements OnAPIResponseListener so the syllabus request started in getTestSyllabus reports back
 * to this adapter.
 */
public class LtsTestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnAPIResponseListener {
    private Context context;
    /**
     * Held by reference, so getTestList hands back the caller's own list.
     */
    private List<TestListingData> testList;
    private TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener;
    private TestConstants.NeetDataCallbackListener neetDataCallbackListener;
    /**
     * positionToRefresh, testIdToRefresh and refresh are written only by startTest and are never
     * cleared here; the owner reads them after a test screen returns.
     */
    public int positionToRefresh;
    public int testIdToRefresh;
    public boolean refresh;
    /**
     * Read by SyllabusdataSuccessfull for subjectId and courseId, each defaulting to 0 when
     * absent.
     */
    private Bundle bundle;

    public LtsTestListAdapter(Context context, List<TestListingData> testList, Bundle bundle) {
        this.context = context;
        this.testList = testList;
        this.bundle = bundle;
    }

    public void setCallbackListener(TestConstants.TestBtnActionCallbackListener callbackListener) {
        this.testBtnActionCallbackListener = callbackListener;
    }
    public void setDataCallbackListener(TestConstants.NeetDataCallbackListener callbackListener) {
        this.neetDataCallbackListener = callbackListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View neetPraticeView = LayoutInflater.from(context).inflate(R.layout.view_practice_question_card, parent, false);
                return new NeetPracticeTestCardViewHolder(neetPraticeView);
            case 2:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_lts_test_list_item, parent,
                        false);
                return new TestCardViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Test holders are recycled, so hideAllViews clears the previous item's visibility and
        // duration text before setLtsTestData fills the card.
        int viewTyep = getItemViewType(position);
        switch (viewTyep) {
            case 1:
                setNeetPracticeTestCardData((NeetPracticeTestCardViewHolder) holder, position);
                break;
            case 2:
                TestCardViewHolder testCardViewHolder = (TestCardViewHolder) holder;
                hideAllViews(testCardViewHolder);
                setLtsTestData(testCardViewHolder, position);
                break;
        }
    }

    private void setNeetPracticeTestCardData(NeetPracticeTestCardViewHolder holder, int position) {


        holder.tvBtnTestStatus.setText("Start Test");
        holder.itemView.findViewById(R.id.llTopHeaderCard).setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.rlBrowse).setVisibility(View.GONE);


        // The item's data object is cast to a question list and used here only to test for
        // emptiness; the displayed counts come from the listener's lists.
        ArrayList<TestQuestionData> attemptedQuestions = (ArrayList<TestQuestionData>) getDataItem(position).getData();
        int attemptedQuestionCount = neetDataCallbackListener.getNeetAllAttemptedQuestionsList().size();
        int correctAttemptedQuestionCount  = neetDataCallbackListener.getNeetCorrectQuestionsList().size();

        int allQuestion = neetDataCallbackListener.getNeetAllQuestionDataArrayList().size();

        // Accuracy uses integer division before the float conversion, so 7 correct out of 9
        // attempted gives 700 / 9 = 77, shown as "77%". When nothing is attempted, the text shows
        // 0% and the progress meter is not updated in this branch.
        if(attemptedQuestions.size() > 0 && attemptedQuestionCount > 0){
            float accuracy = (correctAttemptedQuestionCount * 100) / attemptedQuestionCount;

            holder.tvAttemptedHeader.setText("Attempted - "+attemptedQuestionCount+"/"+allQuestion);
            holder.progressMeter.setProgress((int)accuracy);
            holder.tvAccuracyHeader.setText("Accuracy - "+(int)accuracy+"%");
        }else{
            holder.tvAttemptedHeader.setText("Attempted - "+attemptedQuestionCount+"/"+allQuestion);

            holder.tvAccuracyHeader.setText("Accuracy - " + 0+"%");
        }


        holder.tvBtnTestStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no unattempted questions remain, every question is sent, so a finished set
                // is practised again in full.
                ArrayList<TestQuestionData> unAttempatedQuestiosList = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();

                if (unAttempatedQuestiosList == null || unAttempatedQuestiosList.isEmpty()){
                    unAttempatedQuestiosList = neetDataCallbackListener.getNeetAllQuestionDataArrayList();
                }

                List<String> idList = new ArrayList<>();

                // Skip entries without a question id and non-question cards
                for (TestQuestionData questionData : unAttempatedQuestiosList) {
                    // Uses & instead of &&, so both getters run, with the same result. For ids 12,
                    // 0, 15 (card type 1) and 20, the joined string is "12,20".
                    if(!(questionData.getQuestionId() == 0) & !(questionData.getMnCardType() == 1)) {
                        idList.add(questionData.getQuestionId()+"");
                    }
                }

                String ids = TextUtils.join(",", idList);
                // Launching the practice screen is left to the listener, which receives only the
                // comma-separated ids.
                neetDataCallbackListener.openNeetTestPracticeActivity(ids);
            }
        });

        ArrayList<TestQuestionData> allUnAttempatedQuestiosList = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();

        // An empty or null unattempted list selects the green gradient, the RE-ATTEMPT label and
        // the completion label. Otherwise the card is blue and shows START, or RESUME once any
        // question has been attempted. This overrides the "Start Test" text set at the top.
        if (allUnAttempatedQuestiosList == null || allUnAttempatedQuestiosList.isEmpty()){
            setGradient(holder.itemView.findViewById(R.id.llTopHeaderCardbg), Color.parseColor("#FF008F63"), Color.parseColor("#00AE78"));
            holder.tvBtnTestStatus.setText("RE-ATTEMPT");
            holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.VISIBLE);
        }else{
            setGradient(holder.itemView.findViewById(R.id.llTopHeaderCardbg), Color.parseColor("#1590CB"), Color.parseColor("#1BB7FF"));
            String btnTxt = "START";
            if(attemptedQuestionCount > 0){
                btnTxt = "RESUME";
            }
            holder.tvBtnTestStatus.setText(btnTxt);
            holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.GONE);
        }

    }

    /**
     * setViewEnableStatus enables the view when passed false, so these two calls turn both buttons
     * back on for a recycled holder.
     */
    private void setLtsTestData(TestCardViewHolder holder, int position) {
        setViewEnableStatus(holder.tvTakeTest, false);
        setViewEnableStatus(holder.mTvViewReport, false);
        final TestListingData testListingData = getDataItem(position);
        setLtsTestDetailData(holder, position, testListingData);
        setProgressView(testListingData, holder);
        // Any hasAccess value other than "0" after trimming hides the lock overlay.
        if (testListingData.getHasAccess().trim().equals("0")) {
            setViewVisibility(holder.rlLockReport, true);
        } else {
            setViewVisibility(holder.rlLockReport, false);
        }
        String testTitle = testListingData.getTestName();
        holder.mTvTestTitle.setText(testTitle);
        testListingData.setTestDisplayName(testTitle);
        // The take-test listener reads this tag when clicked, so one tag covers the Take Test and
        // Resume states.
        holder.tvTakeTest.setTag(position);
        // Only testCanStart "1" branches on the state: 1 shows Take Test, 2 shows Resume, 3 shows
        // View Report and hides the time labels and live icon, and any other state hides the
        // button.
        if (testListingData.getTestCanStart().equals("1")) {
            setViewVisibility(holder.tvTakeTest, true);
            if (testListingData.getTestStateStatus() == 1) {
                holder.tvTakeTest.setText("Take Test");
                holder.tvTakeTest.setTag(position);
                setTakeTestClickListener(holder.tvTakeTest);
            } else if (testListingData.getTestStateStatus() == 2) {
                holder.tvTakeTest.setText("Resume");
                setTakeTestClickListener(holder.tvTakeTest);
            } else if (testListingData.getTestStateStatus() == 3) {
                holder.tvTakeTest.setText("View Report");
                setViewReportClickListener(testListingData, holder.tvTakeTest, true);
                setViewVisibility(holder.tvStartTimeLabelInfo1, false);
                setViewVisibility(holder.tvStartTimeLabelInfo2, false);
                setViewVisibility(holder.tvEndTimeLabelInfo1, false);
                setViewVisibility(holder.tvEndTimeLabelInfo2, false);
                setViewVisibility(holder.rlTestLiveIcon, false);
            } else {
                setViewVisibility(holder.tvTakeTest, false);
            }
        } else {
            // Passing true to setViewEnableStatus disables the button, so "Take Test" shows but
            // cannot be pressed, and no click listener is set in this branch.
            setViewVisibility(holder.tvTakeTest, true);
            holder.tvTakeTest.setText("Take Test");
            setViewEnableStatus(holder.tvTakeTest, true);
            setViewVisibility(holder.rlTestLiveIcon, false);

        }
        // The second button is always relabelled Syllabus here. Its lambda captures the bind-time
        // position and needs a connection before requesting the syllabus.
        setViewVisibility(holder.mTvViewReport, true);
        holder.mTvViewReport.setText("Syllabus");
        holder.mTvViewReport.setTag(position);
        holder.mTvViewReport.setOnClickListener(view -> {
            if (AppUtils.isInternetConnected(context)) {
                getTestSyllabus(position);
            } else {
                ((BaseActivity)context).showLongToast("No Internet Access! Please check your network settings and try again.");
            }
        });
        holder.mView.setTag(position);
    }

    /**
     * An end date that is empty or the text "null" counts as not past. Otherwise the parsed end
     * time is compared with ServerTimerHelper's clock rather than the device clock.
     */
    private boolean isPastDateTest(TestListingData testListingData) {
        String endDate = testListingData.getTestEndDate();
        if (TextUtils.isEmpty(endDate) || endDate.equalsIgnoreCase("null")) {
            return false;
        } else {
            long endTimeInMillis = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(endDate);
            long currentTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            return currentTimeInMillis > endTimeInMillis;
        }
    }


    /**
     * Access "1" with state 3 opens the report, access "1" with any other state shows a toast, and
     * no access shows the paid alert.
     */
    private void setViewReportClickListener(final TestListingData testListingData, TextView txtReport, final boolean isLTS) {
        txtReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (testListingData.getHasAccess().trim().equals("1")) {
                    if (testListingData.getTestStateStatus() != 3)
                        CommonUtils.showToast(context, "None of the tests attempted yet");
                    else
                        onClickViewReport(testListingData);
                } else {
                    showPaidAlert();
                }
            }
        });
    }

    private void showPaidAlert() {
        CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
    }


    /**
     * The position comes from the view's tag at click time rather than from a captured value, so
     * it follows the latest bind of this holder.
     */
    private void setTakeTestClickListener(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int position = (Integer) view.getTag();
                TestListingData testListingData = getDataItem(position);
                startTest(testListingData, "TestInstruction", position);
            }
        });
    }

    /**
     * Progress shows only for state 3. The bar takes the percentage truncated to an int, so 72.8
     * fills to 72, while the text goes through the one-decimal formatter and
     * truncateZerosAndAppendWithPercent.
     */
    private void setProgressView(TestListingData testListingData, TestCardViewHolder holder) {
        if (testListingData.getTestStateStatus() != 3) {
            setViewVisibility(holder.rlProgress, false);
        } else {
            setViewVisibility(holder.rlProgress, true);
            float percentage = testListingData.getPercentage();
            holder.mTvPercent.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToOneDecimalPlace(percentage)));
            holder.pbTest.setProgress((int) percentage);
        }
    }


    /**
     * A duration of "0" hides the start and end labels. Any other value shows the duration, with
     * an empty or "null" duration printed as "0 mins".
     */
    private void setLtsTestDetailData(TestCardViewHolder holder, int position, TestListingData testListingData) {
        String duration = testListingData.getDuration();
        if (!duration.equals("0")) {
            setViewVisibility(holder.llDuration, true);
            String durationValue = TextUtils.isEmpty(testListingData.getDuration()) || testListingData.getDuration().equalsIgnoreCase("null") ? "0" : testListingData.getDuration();
            holder.mTvDurationValue.setText(durationValue + " mins");
            setTimeLabelBelowDuration(holder,testListingData);
        }else {
            setViewVisibility(holder.tvStartTimeLabelInfo1, false);
            setViewVisibility(holder.tvStartTimeLabelInfo2, false);
            setViewVisibility(holder.tvEndTimeLabelInfo1, false);
            setViewVisibility(holder.tvEndTimeLabelInfo2, false);
            setViewVisibility(holder.rlTestLiveIcon, false);
        }
        // The live icon is set last from getTestValidityStatus, overriding what
        // setTimeLabelBelowDuration chose. setLtsTestData can still hide it afterwards for state 3
        // or when the test cannot start.
        if (TestUtils.getTestValidityStatus(testListingData)) {
            setViewVisibility(holder.rlTestLiveIcon, true);
        } else {
            setViewVisibility(holder.rlTestLiveIcon, false);
        }
    }

    /**
     * The start date alone decides whether the labels show; the end date is formatted without its
     * own check. The labels are filled first and then hidden again for a test whose end time has
     * passed.
     */
    private void setTimeLabelBelowDuration(TestCardViewHolder holder, TestListingData testListingData) {
        String startDate = testListingData.getTestStartDate();
        String endDate = testListingData.getTestEndDate();
        if (TextUtils.isEmpty(startDate) || startDate.equalsIgnoreCase("null")) {
            setViewVisibility(holder.tvStartTimeLabelInfo1, false);
            setViewVisibility(holder.tvStartTimeLabelInfo2, false);
            setViewVisibility(holder.tvEndTimeLabelInfo1, false);
            setViewVisibility(holder.tvEndTimeLabelInfo2, false);
            setViewVisibility(holder.rlTestLiveIcon, false);
        } else {
            String testStartDate = DateTimeUtils.getLtsFormattedDate(startDate);
            String testEndDate = DateTimeUtils.getLtsFormattedDate(endDate);
            holder.tvStartTimeLabelInfo1.setText("Start Time:");
            holder.tvStartTimeLabelInfo2.setText(testStartDate);
            setViewVisibility(holder.tvStartTimeLabelInfo1,true);
            setViewVisibility(holder.tvStartTimeLabelInfo2,true);
            holder.tvEndTimeLabelInfo1.setText("End Time: ");
            holder.tvEndTimeLabelInfo2.setText(" "+testEndDate);
            setViewVisibility(holder.tvEndTimeLabelInfo1,true);
            setViewVisibility(holder.tvEndTimeLabelInfo2,true);
            boolean isPastDateTest = isPastDateTest(testListingData);
            if (isPastDateTest) {
                setViewVisibility(holder.tvStartTimeLabelInfo1, false);
                setViewVisibility(holder.tvStartTimeLabelInfo2, false);
                setViewVisibility(holder.tvEndTimeLabelInfo1, false);
                setViewVisibility(holder.tvEndTimeLabelInfo2, false);
                setViewVisibility(holder.rlTestLiveIcon, false);
            }
        }
    }

    /**
     * The three colors are spread evenly from bottom-left to top-right, and gradient1 is repeated,
     * so it is solid over the first half and then blends into gradient2.
     */
    private void setGradient(View view,int gradient1,int gradient2) {
        view.setBackgroundDrawable(new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                new int[] {gradient1, gradient1,gradient2}));
    }

    /**
     * The position is given to TestParser, and the popup later takes the card position from the
     * first returned item's getPosition(). The request tag must match the one checked in
     * onAPIResponse.
     */
    private void getTestSyllabus(int position) {
        TestListingData testData = getDataItem(position);
        TestParser parser = new TestParser(position);
        TestManager testManager = new TestManager(parser, this);
        testManager.getTestSyllabus(testData.getTestId(), "get_test_syllabus_tag");
    }


    /**
     * With access "1", the refresh fields are recorded before the listener call, so they are set
     * even when no listener is attached. Integer.valueOf throws NumberFormatException for a
     * non-numeric test id. Without access, the paid alert is shown.
     */
    private void startTest(TestListingData testData, final String nextScreen, int position) {
        if (testData.getHasAccess().trim().equals("1")) {
            this.positionToRefresh = position;
            this.testIdToRefresh = Integer.valueOf(testData.getTestId());
            refresh = true;
            if (null != testBtnActionCallbackListener) {
                testBtnActionCallbackListener.startTest(testData, nextScreen);
            }
        } else {
            CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
        }

    }


    private void onClickViewReport(TestListingData testData) {
        if (null != testBtnActionCallbackListener) {
            testBtnActionCallbackListener.openTestReportScreen(testData, null, "View Report");
        }
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside the list.
     */
    private TestListingData getDataItem(int position) {
        return testList.get(position);
    }

    /**
     * setViewVisibility hides with INVISIBLE, so these views keep their layout space while hidden.
     */
    private void hideAllViews(TestCardViewHolder holder) {
        setViewVisibility(holder.llDuration, false);
        setViewVisibility(holder.rlProgress, false);
        setViewVisibility(holder.rlLockReport, false);
        holder.mTvDurationValue.setText("");
    }

    /**
     * false maps to INVISIBLE rather than GONE, so hidden views still take up space in the card.
     */
    private void setViewVisibility(View view, boolean isVisible) {
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The parameter works inverted: true disables the view and false enables it.
     */
    private void setViewEnableStatus(TextView textView, boolean disabled) {
        if (disabled) {
            textView.setEnabled(false);
        } else {
            textView.setEnabled(true);
        }
    }

    /**
     * Traces: ".00" becomes "0%", "72.00" becomes "72%", "72.5" gets "%" appended to give "72.5%",
     * and an empty string stays empty.
     */
    private String truncateZerosAndAppendWithPercent(String obtainedMarks) {
        if (obtainedMarks.equalsIgnoreCase(".00")) {
            obtainedMarks = obtainedMarks.replace(".00", "0%");
        } else {
            obtainedMarks = obtainedMarks.replace(".00", "%");
        }
        return !TextUtils.isEmpty(obtainedMarks) && !obtainedMarks.endsWith("%") ? obtainedMarks + "%" : obtainedMarks;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives a count of 0.
        return (null != testList && testList.size() != 0) ? testList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return testList.get(position).getMnCardType();
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (appData != null && appData.isSucceeded()) {
            if (requestTag.equals("get_test_syllabus_tag")) {
                ArrayList<TestSyllabusData> TestSyllabusData = (ArrayList<TestSyllabusData>) appData.getData();
                // A null error message on the first item means success. Any other message is
                // handled as a session-out together with the common error handling. An empty
                // list shows the fixed syllabus popup.
                if (TestSyllabusData != null && !TestSyllabusData.isEmpty() && TestSyllabusData.get(0).getErrorMessage() == null) {
                    SyllabusdataSuccessfull(TestSyllabusData);
                } else {
                    TestSyllabusData data = (TestSyllabusData != null && !TestSyllabusData.isEmpty()) ? TestSyllabusData.get(0) : null;
                    if (TestSyllabusData != null && !TestSyllabusData.isEmpty()) {
                        SessionOut(data.getErrorMessage());
                        ((BaseActivity) context).handleCommonErrors(appData);
                    } else {
                        SyllabusdataFailed("");
                    }
                }

            }
        } else {
            handleErrorResponse();
        }
    }

    @Override
    public void onInternalServerError(String errorDetails, String requestTag) {
        BaseActivity baseActivity = (BaseActivity) context;
        baseActivity.showLongToast(errorDetails);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        BaseActivity baseActivity = (BaseActivity) context;
        baseActivity.showLongToast(e.getMessage());
    }

    /**
     * Builds a fresh AppData with error code 10002 for the activity's common error handling, then
     * shows the server's message as a toast.
     */
    private void SessionOut(String errorMsg) {
        ((BaseActivity) context).handleCommonErrors(new AppData().setErrorCode(10002));
        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Chapter names are joined with ", " and no trailing separator, so Algebra, Geometry and Sets
     * give "Algebra, Geometry, Sets". The list must be non-empty because the first item supplies
     * the textbook name and the card position.
     */
    public void SyllabusdataSuccessfull(List<TestSyllabusData> chapterlist) {
        String chaptersname = "";
        for (int i = 0; i < chapterlist.size(); i++) {
            if (i == chapterlist.size() - 1) {
                chaptersname = chaptersname + chapterlist.get(i).getChapterName();
            } else {
                chaptersname = chaptersname + chapterlist.get(i).getChapterName() + ", ";
            }
        }
        String textbbokname = chapterlist.get(0).getTextbookname();
        String curriculaname = QuavodorApplication.getInstance().getNewProfileData().getBoardName();
        Integer subjectId = bundle.getInt("subjectId", 0);
        Integer courseId = bundle.getInt("courseId", 0);

        String subjectname = "";
        // The subject name is looked up by the course and subject ids from the constructor bundle,
        // and stays blank when no subject matches.
        Subject mSubject = new ContentManager().getSubjectByCourseAndSubjectId(courseId + "", subjectId + "");
        if (null != mSubject) {
            subjectname = mSubject.getSubjectName();
        }
        showSyllabusPopUp(chaptersname, curriculaname, subjectname, textbbokname, chapterlist.get(0).getPosition());
    }

    /**
     * The local bundle shadows the field. The test name comes from the position, so position 0
     * gives "Test-1", and a duration of "45" is shown as "45min".
     */
    private void showSyllabusPopUp(String chaptersname, String curriculumnae, String subjectname, String textbookname, int testposition) {
        final TestListingData testData = getDataItem(testposition);
        Bundle bundle = new Bundle();
        bundle.putString("testname", "Test-" + (testposition + 1));
        bundle.putString("text_duration", testData.getDuration() + "min");
        bundle.putString("text_chaptername", chaptersname);
        bundle.putString("text_curriculumnae", curriculumnae);
        bundle.putString("text_textbookname", textbookname);
        bundle.putString("text_subjectname", subjectname);
        SyllabusPopUpBottomSheet.newInstance(bundle).show(((BaseActivity) context).getSupportFragmentManager(), "SyllabusPopUpBottomSheet");
    }

    /**
     * No message is passed on, and SyllabusdataFailed ignores its argument anyway, showing the
     * fixed popup.
     */
    private void handleErrorResponse() {
        String error_message = "";
        SyllabusdataFailed(error_message);
    }

    /**
     * Every failure path ends in the same "All subjects covered" popup, whatever error text is
     * passed in.
     */
    private void SyllabusdataFailed(String error_msz) {
        BaseActivity baseActivity = (BaseActivity) context;
        baseActivity.showPopupMessage("All subjects covered","Syllabus","OK");
    }


    /**
     * Returns the same list the adapter binds from, so changes to it need a notify call to update
     * the display.
     */
    public List<TestListingData> getTestList() {
        return testList;
    }


    /**
     * A maxScore of 0 or less returns 0 instead of dividing; otherwise, for example, 45 out of 60
     * gives 75.0.
     */
    private float getUserPreviousPerformanceRating(float maxScore,float scoredMarks){
        if(Float.valueOf(maxScore)<=0){
            return 0;
        }
        return (scoredMarks/maxScore)*100;
    }

    /**
     * Looks up each test-card view once per holder. mView is the item root, which setLtsTestData
     * tags with the position.
     */
    public class TestCardViewHolder extends RecyclerView.ViewHolder {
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
        /**
         * The only public view, so code outside the holder can reach the item root and its
         * position tag.
         */
        public final View mView;
        private final TextView tvStartTimeLabelInfo1;
        private final TextView tvStartTimeLabelInfo2;
        private final TextView tvEndTimeLabelInfo1;
        private final TextView tvEndTimeLabelInfo2;
        private final RelativeLayout rlTestLiveIcon;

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
            tvStartTimeLabelInfo1 = view.findViewById(R.id.tvStartTimeLabelInfo1);
            tvStartTimeLabelInfo2 = view.findViewById(R.id.tvStartTimeLabelInfo2);
            tvEndTimeLabelInfo1 = view.findViewById(R.id.tvEndTimeLabelInfo1);
            tvEndTimeLabelInfo2 = view.findViewById(R.id.tvEndTimeLabelInfo2);
            rlTestLiveIcon = view.findViewById(R.id.rlTestLiveIcon);
        }
    }

    /**
     * Caches the practice card's button, the accuracy meter (the multiProgress view) and the two
     * header labels. The switch is looked up but not used by the binding code here.
     */
    class NeetPracticeTestCardViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBtnTestStatus;
        private ProgressBar progressMeter;
        private TextView tvAttemptedHeader;
        private TextView tvAccuracyHeader;
        private Switch sw;

        public NeetPracticeTestCardViewHolder(View itemView) {
            super(itemView);
            tvBtnTestStatus = itemView.findViewById(R.id.tvBtnTestStatus);
            tvAttemptedHeader = itemView.findViewById(R.id.tvAttemptedHeader);
            progressMeter = itemView.findViewById(R.id.multiProgress);
            tvAccuracyHeader = itemView.findViewById(R.id.tvAccuracyHeader);
            sw = itemView.findViewById(R.id.switch1);
        }
    }

}
