/*
 * Shows the result summary of one finished test attempt: score, correct and incorrect counts, a
 * percentage or percentile on a circular progress bar, rank and attempt date. It also has buttons
 * that open the time-taken, topic-wise and solutions report screens, and it sends a "test_result"
 * analytics event. The create factory packs every input into the arguments Bundle, and onCreate
 * and onCreateView read them back into fields. setReport then uses the navigation mode to choose
 * between two paths. One uses the counts stored in AttemptHistoryData; the other recounts the
 * attempt from the serialized question list. The analytics call runs last because it reads
 * correctQuesCount, which only the online path assigns.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.test.main_test.controller.activities.TimeTakenReportActivity;
import com.quavodor.modules.test.main_test.controller.activities.TopicWiseReportActivity;
import com.quavodor.modules.test.main_test.controller.activities.ViewSolutionsReportActivityNew;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestUtils;
import com.quavodor.modules.test.main_test.widget.CircleProgressBar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttemptHistoryFragmentNew extends Fragment {

    /**
     * Filled from the arguments Bundle in both onCreate and onCreateView, so they always reflect
     * what create stored. testId comes from getTestId, so it can hold the test user id instead of
     * the test id.
     */
    private int testId
            , subjectId
            , textbookId
            , chapterId;
    private float max_marks;
    /**
     * percentile is kept as the raw argument string; null, empty and the literal "null" all mean
     * no percentile, and the report then shows a computed percentage instead.
     */
    private String percentile, testFeature;
    private AttemptHistoryData attemptHistoryData;
    private int navigationFrom;
    private int testCategory, totalNoOfQues;
    /**
     * View references bound in onCreateView; setReport writes into them, so it must run only after
     * they are bound.
     */
    TextView tvCorrect;

    TextView tvRank;

    LinearLayout llRank;
    TextView tvRankHeading;


    TextView tvIncorrect;
    TextView tvScore;
    TextView tvtestDate;
    CircleProgressBar progressPercent;
    TextView tvPercentage;
    TextView tvTotalQues;
    TextView tvTopperScore;
    TextView tvPercentile;

    TextView tvpercentileHeading;




    /**
     * Fixed colour resource for the progress bar, which is also passed on to each report activity
     * it opens.
     */
    private int subjectColorId=R.color.color_primary;
    /**
     * Assigned only by setOnlineReport; getUserPreviousPerformanceRating and trackWebEngageEvent
     * read it, so in offline mode it stays 0.
     */
    int correctQuesCount=0;
    /**
     * Written by setOfflineReport and read later by the background task that stores it, so it must
     * be set before that task is queued.
     */
    float percentage=0;

    /**
     * Copies each value into a fresh Bundle under fixed keys that onCreate, onCreateView,
     * trackWebEngageEvent and setOfflineReport read back. Of the caller's bundle, only the
     * navigation mode is kept; the rest of it is dropped.
     */
    public static AttemptHistoryFragmentNew create(Bundle bundle, int subjectId, int textbookId, int chapterId, String testFeature, int testId,
                                                int testUserId
            , int testCategory
            , int totalNoOfQues
            , float max_marks
            , String percentile
            , AttemptHistoryData attemptHistoryData
            , int navigationFrom
            , String chapterName
            , String testName, String currentRank, String refRank,ArrayList<TestQuestionData> testQuestionDataList) {

        AttemptHistoryFragmentNew instance = new AttemptHistoryFragmentNew();
        Bundle instanceArgs = new Bundle();
        instanceArgs.putInt("testId", testId);
        instanceArgs.putInt("testCategory", testCategory);
        instanceArgs.putInt("totalQues", totalNoOfQues);
        instanceArgs.putFloat("maxMarks", max_marks);
        instanceArgs.putString("percentile", percentile);
        instanceArgs.putSerializable("AttemptHistoryData", attemptHistoryData);
        instanceArgs.putInt("navigationFrom", navigationFrom);
        instanceArgs.putInt("subjectId", subjectId);
        instanceArgs.putString("testFeature", testFeature);
        instanceArgs.putInt("textbookId", textbookId);
        instanceArgs.putInt("chapterId", chapterId);
        instanceArgs.putInt("testUserId", testUserId);
        instanceArgs.putString("CHAPTER_NAME", chapterName);
        instanceArgs.putString("passedTestName", testName);
        instanceArgs.putString("rank", currentRank);
        instanceArgs.putString("refRank", refRank);
        instanceArgs.putSerializable("testQuestionDataList", testQuestionDataList);

        // Defaults to mode 1 when the caller's bundle lacks the key; mode 1 selects the online
        // report in setReport.
        instanceArgs.putInt("APP_NAVIGATION_MODE_KEY", bundle.getInt("APP_NAVIGATION_MODE_KEY", 1));

        instance.setArguments(instanceArgs);
        return instance;
    }

    /**
     * Loads the argument values into fields; onCreateView reads them again, so the fields match
     * the arguments whichever callback runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //init data
        testId = getTestId();
        testCategory = getArguments().getInt("testCategory");
        totalNoOfQues = getArguments().getInt("totalQues");
        max_marks = getArguments().getFloat("maxMarks");
        percentile = getArguments().getString("percentile");
        attemptHistoryData = (AttemptHistoryData) getArguments().getSerializable("AttemptHistoryData");
        navigationFrom = getArguments().getInt("navigationFrom");
        subjectId = getArguments().getInt("subjectId");
        textbookId = getArguments().getInt("textbookId");
        chapterId = getArguments().getInt("chapterId");
        testFeature = getArguments().getString("testFeature");

    }

    // category 5 reports are keyed by the test user id instead of the test id
    private int getTestId() {
        // Reads testCategory from the field, not the Bundle, so the result depends on whether
        // testCategory has already been loaded when it is called.
        Bundle bundle = getArguments();
        return testCategory == 5 ?
                bundle.getInt("testUserId") : bundle.getInt("testId");
    }

    /**
     * Inflates the layout and binds views, then reloads the arguments and fills the report. It
     * wires the three report buttons and finally logs the analytics event.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false, so the returned view is added to the container by the
        // fragment system, not here.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.test_attempt_histoty_fragment, container, false);
        tvtestDate=rootView.findViewById(R.id.tvtestDate);
         progressPercent=rootView.findViewById(R.id.progressPercent);
        progressPercent.setColor(getResources().getColor(subjectColorId));
        tvPercentage=rootView.findViewById(R.id.tvPercentage);
        tvTotalQues=rootView.findViewById(R.id.tvTotalQues);
        tvCorrect=rootView.findViewById(R.id.tvCorrect);
        tvIncorrect=rootView.findViewById(R.id.tvIncorrect);
        tvScore=rootView.findViewById(R.id.tvScore);
        tvTopperScore=rootView.findViewById(R.id.tvTopperScore);
        tvPercentile=rootView.findViewById(R.id.tvPercentile);
        tvpercentileHeading=rootView.findViewById(R.id.tvpercentileHeading);
        llRank=rootView.findViewById(R.id.llRank);
        tvRankHeading=rootView.findViewById(R.id.tvRankHeading);
        tvRank=rootView.findViewById(R.id.tvRank);
        //init data
        testId = getTestId();
        // testCategory is reloaded after testId here as well, so later getTestId calls made by the
        // click handlers see the category stored in the arguments.
        testCategory = getArguments().getInt("testCategory");
        totalNoOfQues = getArguments().getInt("totalQues");
        max_marks = getArguments().getFloat("maxMarks");
        percentile = getArguments().getString("percentile");
        attemptHistoryData = (AttemptHistoryData) getArguments().getSerializable("AttemptHistoryData");
        navigationFrom = getArguments().getInt("navigationFrom");
        subjectId = getArguments().getInt("subjectId");
        textbookId = getArguments().getInt("textbookId");
        chapterId = getArguments().getInt("chapterId");
        testFeature = getArguments().getString("testFeature");

        // Rank strings are read here and not kept as fields, because only the rank row below uses
        // them.
        String currentRank = getArguments().getString("rank");
        String refRank = getArguments().getString("refRank");
        //setup UI
        if(attemptHistoryData.getAttempDate()!=0) {
            // An attempt date of 0 is treated as unknown, and the date row is hidden instead of
            // formatted.
            tvtestDate.setText(CommonUtils.getDate(attemptHistoryData.getAttempDate(), "dd MMM yyyy"));
        }else{
            tvtestDate.setVisibility(View.GONE);
        }
        // String concatenation turns the int into text; passing the int itself to setText would be
        // read as a resource id.
        tvTotalQues.setText(""+totalNoOfQues);
        // Must run after every view lookup and the argument reload above, since both report paths
        // write to the bound views and read the fields.
        setReport();

        // Falls back to refRank when no current rank is given; the row is then hidden only if both
        // are empty or the result is the text "null".
        if(TextUtils.isEmpty(currentRank)){
            currentRank=refRank;
        }
        if (TextUtils.isEmpty(currentRank) || currentRank.equalsIgnoreCase("null")) {
            llRank.setVisibility(View.GONE);
        } else {
            llRank.setVisibility(View.VISIBLE);
            tvRank.setText(currentRank);
        }


        TextView tvTimeTaken=rootView.findViewById(R.id.tvTimeTaken);
        // Time-taken is hidden for category 5 and in navigation mode 2; its click handler is still
        // attached but cannot be reached while the view is gone.
        if (testCategory == 5 || ((BaseActivity) getActivity()).getAppNavigationMode(getArguments()) == 2) {
           tvTimeTaken.setVisibility(View.GONE);
        }
        tvTimeTaken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both report buttons check connectivity before opening their screen and show a
                // toast when offline, because those screens are only opened with an internet
                // connection.
                if (AppUtils.isInternetConnected(getActivity())) {
                    Intent intent = new Intent(getActivity(), TimeTakenReportActivity.class);
                    intent.putExtra("testUserId", attemptHistoryData.getTestUserId());
                    intent.putExtra("subjectColorId",subjectColorId);
                    intent.putExtra("testId", getTestId());
                    startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
                }

            }
        });

        TextView tvTopicWiseReport=rootView.findViewById(R.id.tvTopicWiseReport);
        // Topic-wise report is hidden only in navigation mode 2; category 5 keeps it, unlike the
        // time-taken button.
        if(((BaseActivity)getActivity()).getAppNavigationMode(getArguments()) == 2) {
            tvTopicWiseReport.setVisibility(View.GONE);
        }
        tvTopicWiseReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isInternetConnected(getActivity())) {
                    Intent intent = new Intent(getActivity(), TopicWiseReportActivity.class);
                    intent.putExtra("testUserId", attemptHistoryData.getTestUserId());
                    intent.putExtra("subjectColorId",subjectColorId);
                    intent.putExtra("testId", getTestId());
                    startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
                }


            }
        });

        TextView tvViewSolutions=(TextView)rootView.findViewById(R.id.tvViewSolutions);
        // Opens solutions with no connectivity check, so this button also works in offline mode.
        tvViewSolutions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ViewSolutionsReportActivityNew.class);
                    Bundle bundle=new Bundle();
                    // The test id is passed as a String here, while the other report activities
                    // receive it as an int under the same key.
                    bundle.putString("testId",""+getTestId());
                    bundle.putString("testFeature",testFeature);
                    bundle.putInt("testCategory",testCategory);
                    bundle.putInt("subjectId",subjectId);
                    bundle.putLong("textbookID", textbookId);
                    bundle.putInt("chapter1d",chapterId);
                    bundle.putInt("subjectColorId",subjectColorId);
                    bundle.putSerializable("AttemptHistoryData", attemptHistoryData);
                    // Forwards the navigation mode with the same default of 1, so the solutions
                    // screen chooses its mode the same way this fragment does.
                    bundle.putInt("APP_NAVIGATION_MODE_KEY", getArguments().getInt("APP_NAVIGATION_MODE_KEY", 1));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        // Runs after setReport so that correctQuesCount has already been filled in online mode.
        trackWebEngageEvent();
        return rootView;
    }

    /**
     * Turns a formatted number into a percent label. Exactly ".00" becomes "0%"; otherwise every
     * ".00" is replaced by "%", e.g. "45.00" becomes "45%". Text with no ".00", such as "45.5",
     * gets "%" appended. Empty input returns empty.
     */
    private String truncateZerosAndAppendWithPercent(String percentage) {

        String p="";
        if(percentage.equalsIgnoreCase(".00")){
            p= percentage.replace(".00", "0%");
        }else{
            p= percentage.replace(".00", "%");
        }
        // Skips appending to an empty result, so an empty input yields "" rather than a lone "%".
        if(!TextUtils.isEmpty(p)) {
            if (!p.endsWith("%")) {
                p = p + "%";
            }
        }
        return p;
    }

    /**
     * Returns a 0–100 score with two rules. With navigationFrom above 0 it is the rounded share of
     * correct questions, e.g. 7 of 9 gives 777.8/9... that is 700/9 = 77.8, which rounds to 78.
     * Otherwise it is mark/total*100 unrounded, e.g. 36 of 50 gives 72. A total of 0 or less
     * returns 0 in both cases.
     */
    private float getUserPreviousPerformanceRating(float total, float mark) {
        if (navigationFrom > 0 )
            return totalNoOfQues <= 0 ? 0 : Math.round((correctQuesCount * 100f) / totalNoOfQues);
        else {
            return total <= 0 ? 0 : (mark / total) * 100;
        }
    }

    /**
     * Builds the attribute map for the "test_result" event. Each attribute is added only when its
     * value is non-empty or positive, so zero counts and missing names are left out.
     */
    private void trackWebEngageEvent(){
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // With no profile loaded the event is skipped entirely, not sent with fewer attributes.
        if (newProfileData == null) {
            return;
        }
        Map<String, Object> attributes = new HashMap<String, Object>();

        if(!TextUtils.isEmpty(newProfileData.getStreamName())) {
            attributes.put("stream_name", newProfileData.getStreamName());
        }

        if(!TextUtils.isEmpty(newProfileData.getGradeName())) {
            attributes.put("class_name", newProfileData.getGradeName());
        }

        // Course and subject names come from ContentManager lookups; when nothing is found the
        // attribute is simply omitted.
        CourseData courseData=new ContentManager().getCurrentCourseData();
        if(courseData!=null && !TextUtils.isEmpty(courseData.getName())){
            attributes.put("course",courseData.getName());
        }

        // The Bundle-based attributes are added only when arguments are present; the attempted and
        // correct counts after this block are added either way.
        Bundle bundle = getArguments();
        if(bundle!=null) {
            String chapterName = bundle.getString("CHAPTER_NAME", "");
            if (!TextUtils.isEmpty(chapterName)) {
                attributes.put("chapter_name", chapterName);
            }

            int subjectId=bundle.getInt("subjectId",0);
            Subject subject=new ContentManager().getSubjectByCourseAndSubjectId(""+ QuavodorApplication.getInstance().getCourseId(),""+subjectId);
            String subjectName=subject==null?"":subject.getSubjectName();
            if(!TextUtils.isEmpty(subjectName)){
                attributes.put("subject",subjectName);
            }

            String testFeature=bundle.getString("testFeature","");

            // The feature code is added only when TestConstants maps it to a non-empty display
            // name.
            if(!TextUtils.isEmpty(testFeature) && !TextUtils.isEmpty(TestConstants.getTestFeatureName(testFeature))) {
                attributes.put("test type", TestConstants.getTestFeatureName(testFeature));
            }

            // Casting to int truncates, so a maximum of 49.5 is reported as 49.
            int max_marks_=(int)max_marks;
            if(max_marks_>0){
                attributes.put("test marks",max_marks_);
            }

            // Marks secured go through their string form and are then truncated, e.g. 12.75 is
            // sent as 12, and a score below 1 is not sent at all.
            int marksSecured=(int)Float.valueOf(attemptHistoryData.getMarksSecured().toString()).floatValue();
            if(marksSecured>0){
                attributes.put("test marks obtained",marksSecured);
            }

            if(totalNoOfQues>0){
                attributes.put("test questions",totalNoOfQues);
            }

            String testName= bundle.getString("passedTestName","");

            if(!TextUtils.isEmpty(testName)){
                attributes.put(" test name",testName);
            }
        }

        // The attempted count comes from the stored attempt data in both report modes.
        int attemptQustions=attemptHistoryData.getTotalQuesAttempt();
        if(attemptQustions>0){
            attributes.put("test attempted questions",attemptQustions);
        }

        // Only setOnlineReport assigns correctQuesCount, so in offline mode this attribute is
        // never sent.
        if(correctQuesCount>0) {
            attributes.put("test correct answers", correctQuesCount);
        }

        AppUtils.trackWebEngageEvent("test_result", attributes);
    }




    /**
     * Navigation mode 1 uses the stored attempt counts; any other mode recounts from the question
     * list passed in the arguments.
     */
    private void setReport() {

        if (((BaseActivity) getActivity()).getAppNavigationMode(getArguments()) == 1) {
            setOnlineReport();
        } else {
            setOfflineReport();
        }
    }

    /**
     * Recounts the attempt from the serialized question list. A question counts as attempted when
     * its last resumed history has a non-empty chosen option. Correct answers add that question's
     * marks; wrong ones only raise the wrong count. Unattempted questions change nothing.
     */
    private void setOfflineReport() {


        float marks = 0;
        int correct=0;
        int wrong=0;

        // Null or empty lists skip the loop, leaving correct, wrong and marks at 0 and the
        // percentage field unchanged.
        ArrayList<TestQuestionData> testQuestionDataList= (ArrayList<TestQuestionData>) getArguments().getSerializable("testQuestionDataList");
       if(testQuestionDataList!=null && testQuestionDataList.size()>0){

           for(int  i=0; i<testQuestionDataList.size();i++){
               if(testQuestionDataList.get(i)!=null){

                   boolean isAttempted=false;
                   // Only the last resumed history decides whether a question was attempted; a
                   // null history counts as skipped.
                   if(testQuestionDataList.get(i).getLastresumedQuestionHistory()!=null && !testQuestionDataList.get(i).getLastresumedQuestionHistory().getChoosenOption().equals("")){
                       isAttempted=true;
                   }

                   if (testQuestionDataList.get(i).getAttemptStatus() != TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED) {
                       testQuestionDataList.get(i).getAttemptStatus();
                   }

                   //check for all attempted ques
                   if (isAttempted) {

                       // Correctness is read only for attempted questions, so a skipped question
                       // never counts as wrong.
                       if (testQuestionDataList.get(i).isCorrect()) {
                           //check for correct ans
                           correct++;
                           marks = marks + testQuestionDataList.get(i).getMarks();
                       } else {
                           wrong++;
                       }
                   }
               }
               // Recomputed after every question from the running marks total, so the value left
               // after the loop reflects all marks, e.g. 18 marks of 40 gives 45.
               percentage = (marks / max_marks) * 100;

           }



       }



        tvCorrect.setText(""+correct);
        // Rounds marks to two decimals and then strips trailing zeros, e.g. 12.345 becomes 1234.5,
        // rounds to 1235, gives 12.35, while 12.50 is shown as "12.5".
        String marksSecured = new BigDecimal(Math.round(marks * 100) / 100f).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        // Maps the zero case to "0" so the score field shows no decimals for an empty result.
        marksSecured=marksSecured.equals("0.00")?"0":marksSecured;
        tvScore.setText(marksSecured);
        tvIncorrect.setText(""+wrong);

        //update marks
        QuavodorApplication.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs through the application's background runner and stores the offline
                // percentage against this attempt's test user id and testId, so the value is saved
                // as well as shown.
                TestListingData testListingData=new TestListingData();
                testListingData.setPercentage(percentage);
                testListingData.setTestUserId(attemptHistoryData.getTestUserId());
                testListingData.setTestId(""+testId);
                new TestManager().updateTestPercentageForOfflineMode(testListingData);
            }
        });


        //set percentile
        if (percentile == null || percentile.equals("null") || percentile.equals("")) {
            // With no percentile, the heading switches to "Percentage" and the computed value is
            // shown, clamped so it never drops below 0.
            tvpercentileHeading.setText("Percentage");
            float shownPercentage=percentage<0?0:percentage;
            tvPercentile.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToOneDecimalPlace(shownPercentage)));

            tvPercentage.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToOneDecimalPlace(shownPercentage)));
            // The progress bar gets the same clamped value that the two labels show.
            progressPercent.setProgressWithAnimation(shownPercentage);
        } else {
            tvpercentileHeading.setText("Percentile");
            // The percentile text is shown as given with "%" appended, without the reformatting
            // used for percentages.
            tvPercentile.setText(percentile + "%");
            tvPercentage.setText(percentile+ "%");

            // Float.valueOf parses the percentile text, so it must be numeric text here.
            progressPercent.setProgressWithAnimation(Float.valueOf(percentile));

        }

    }

    /**
     * Fills the report from the stored attempt counts instead of recounting the questions.
     */
    private void setOnlineReport() {

        // Uses the same two-decimal rounding and zero-stripping as the offline score, e.g. 7.5 is
        // shown as "7.5" and 8.0 as "8".
        String marksSecured = new BigDecimal(Math.round(attemptHistoryData.getMarksSecured() * 100) / 100f).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        marksSecured=marksSecured.equals("0.00")?"0":marksSecured;
        tvScore.setText(marksSecured);
        tvIncorrect.setText(""+attemptHistoryData.getIncorrectQues());


        // Category 5 takes correct as total questions minus incorrect and skipped, e.g. 30 − (8 +
        // 4) = 18. Other categories subtract from the attempted count instead, e.g. 25 − (6 + 2) =
        // 17.
        if (testCategory == 5)
            correctQuesCount = totalNoOfQues - (attemptHistoryData.getIncorrectQues() +  attemptHistoryData.getSkippedQues());
        else
            correctQuesCount = attemptHistoryData.getTotalQuesAttempt() - (attemptHistoryData.getIncorrectQues() + attemptHistoryData.getSkippedQues());

        // The correctQuesCount field set above also feeds the percentage below and the analytics
        // event sent later.
        tvCorrect.setText(""+correctQuesCount);


        //set percentile
        if (percentile == null || percentile.equals("null") || percentile.equals("")) {
            tvpercentileHeading.setText("Percentage");
           // This local percentage shadows the field, so the online path never updates the value
           // used by the offline background save.
           float percentage = getUserPreviousPerformanceRating(max_marks, attemptHistoryData.getMarksSecured());
            // Clamped at 0 before display, matching the offline path.
            percentage=percentage<0?0:percentage;
            tvPercentile.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToOneDecimalPlace(percentage)));
            tvPercentage.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToOneDecimalPlace(percentage)));
            progressPercent.setProgressWithAnimation(percentage);
        } else {
            // Same percentile display as offline: the raw text with "%" and the parsed value on
            // the progress bar.
            tvpercentileHeading.setText("Percentile");
            tvPercentile.setText(percentile + "%");
            tvPercentage.setText(percentile+ "%");
            progressPercent.setProgressWithAnimation(Float.valueOf(percentile));

        }

    }


}
