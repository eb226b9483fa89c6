/*
 * Shows one multiple-select test question with four options in WebViews and records which options
 * the user picked. The question comes from the "questionData" entry of the fragment arguments and
 * is read again on each answer change through getQuestionData. onViewCreated must bind the views,
 * then attach listeners, then load the data, because each step uses the fields the one before it
 * fills. Each option's state is kept twice: as a "Selected"/"UnSelected" tag on its row view, and
 * in the question's comma-separated option list such as "1,3". Clicking the row, the checkbox or
 * the WebView flips the tag, and the list is then rebuilt from that tag.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import org.json.JSONException;

public class MCQMultipleSelectTestQuestionFragment extends TestQuestionTypeBaseFragment implements View.OnClickListener, View.OnTouchListener, OnAPIResponseListener {

    private ProgressBar progressBar;
    private TextView tvQuestionNumber;
    private WebView wvQuestion;
    private TextView btnMarkQuestionForReview;
    private String mathJx;

    private CountDownTimer countDownTimer;
    private CheckBox rbtnOptionA, rbtnOptionB, rbtnOptionC, rbtnOptionD;
    /**
     * The tag on each row view records whether that option is selected, and onOptionViewClicked
     * reads it to decide whether to select or unselect. A null tag, as on freshly inflated rows,
     * counts as unselected.
     */
    private RelativeLayout rlOptionA, rlOptionB, rlOptionC, rlOptionD;
    private WebView wvOption1, wvOption2, wvOption3, wvOption4;
    private RelativeLayout llMarkQuestionForReview;
    private TextView btnClearResponse;
    private WebView wvSolution;


    /**
     * The bundle must hold a TestQuestionData under "questionData". setQuestionData and the review
     * button read it from there and show a toast instead when it is missing.
     */
    public static MCQMultipleSelectTestQuestionFragment newInstance(Bundle bundle) {
        MCQMultipleSelectTestQuestionFragment mCQMultipleSelectTestQuestionFragment = new MCQMultipleSelectTestQuestionFragment();
        mCQMultipleSelectTestQuestionFragment.setArguments(bundle);
        return mCQMultipleSelectTestQuestionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mathJx = FileUtils.getMathJaxFile(getActivity());
        return inflater.inflate(R.layout.fragment_test_question_mcq_multiple_select, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initUi must come before setClickListener and setQuestionData, since both use the fields
        // initUi assigns.
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        setQuestionData();
    }

    /*
        1. Init UI elements
        2. Set other views visibility
    */
    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        llMarkQuestionForReview = view.findViewById(R.id.llMarkQuestionForReview);
        btnMarkQuestionForReview = view.findViewById(R.id.btnMarkQuestionForReview);
        btnClearResponse = view.findViewById(R.id.btnClearResponse);
        // The spinner stays up until setQuestionData has loaded every WebView. If the arguments
        // hold no question, it is never hidden.
        showProgressBar(progressBar);
        tvQuestionNumber = view.findViewById(R.id.tvQuestionNumber);

        wvQuestion = view.findViewById(R.id.wvQuestion);
        initWebView(wvQuestion);

        wvSolution = view.findViewById(R.id.wvSolution);
        // The solution WebView is bound and hidden here. setQuestionData still loads the solution
        // HTML into it, but nothing in this class makes it visible.
        wvSolution.setVisibility(View.GONE);

        rbtnOptionA = view.findViewById(R.id.btnOptionA);
        rbtnOptionB = view.findViewById(R.id.btnOptionB);
        rbtnOptionC = view.findViewById(R.id.btnOptionC);
        rbtnOptionD = view.findViewById(R.id.btnOptionD);

        rlOptionA = view.findViewById(R.id.rlOptionA);
        rlOptionB = view.findViewById(R.id.rlOptionB);
        rlOptionC = view.findViewById(R.id.rlOptionC);
        rlOptionD = view.findViewById(R.id.rlOptionD);

        wvOption1 = view.findViewById(R.id.wvOption1);
        wvOption2 = view.findViewById(R.id.wvOption2);
        wvOption3 = view.findViewById(R.id.wvOption3);
        wvOption4 = view.findViewById(R.id.wvOption4);

        initWebView(wvOption1);
        initWebView(wvOption2);
        initWebView(wvOption3);
        initWebView(wvOption4);
    }

    /*
        1. Add click listener to views
    */
    private void setClickListener() {
        rlOptionA.setOnClickListener(this);
        rbtnOptionA.setOnClickListener(this);
        // WebViews get a touch listener rather than a click listener. onTouch forwards each
        // ACTION_UP to onClick, whose switch handles the wvOption ids the same way as the row and
        // checkbox.
        wvOption1.setOnTouchListener(this);

        rlOptionB.setOnClickListener(this);
        rbtnOptionB.setOnClickListener(this);
        wvOption2.setOnTouchListener(this);

        rlOptionC.setOnClickListener(this);
        rbtnOptionC.setOnClickListener(this);
        wvOption3.setOnTouchListener(this);

        rlOptionD.setOnClickListener(this);
        rbtnOptionD.setOnClickListener(this);
        wvOption4.setOnTouchListener(this);

        btnMarkQuestionForReview.setOnClickListener(this);
        btnClearResponse.setOnClickListener(this);
    }

    /**
     * Does the same as clearResponse, except that it doesn't call onClearResponse afterwards.
     */
    @Override
    public void onClearScreen() {
//        Clear object data

        unSelectOptionView(rlOptionA, rbtnOptionA);
        unSelectOptionView(rlOptionB, rbtnOptionB);
        unSelectOptionView(rlOptionC, rbtnOptionC);
        unSelectOptionView(rlOptionD, rbtnOptionD);

        // Each call removes one number from the saved list and sends an event while the list is
        // still non-empty. Starting from "1,3", the first call leaves "3" and sends it, the second
        // sends "3" again, and the last two send nothing.
        setUserAnswerMultipleChoice(false, OptionNo.Option1, "UnSelected");
        setUserAnswerMultipleChoice(false, OptionNo.Option2, "UnSelected");
        setUserAnswerMultipleChoice(false, OptionNo.Option3, "UnSelected");
        setUserAnswerMultipleChoice(false, OptionNo.Option4, "UnSelected");
    }

    /*
     *    Handle click events
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnMarkQuestionForReview:
                // Reads the arguments instead of calling getQuestionData, so a missing question
                // gives a toast here.
                TestQuestionData testQuestionData = (TestQuestionData)getArguments().get("questionData");
                if (testQuestionData == null) {
                    showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                }
                markQuestionForReview(testQuestionData);
                setQuestionForReviewBtnUi(btnMarkQuestionForReview, testQuestionData);
                break;

            case R.id.btnClearResponse:
                clearResponse();
                break;

            // The row, its checkbox and its WebView all lead to the same handler, so any of them
            // toggles option A.
            case R.id.rlOptionA:
            case R.id.btnOptionA:
            case R.id.wvOption1:
                onOptionViewClicked(rlOptionA, rbtnOptionA, OptionNo.Option1);
                break;

            case R.id.rlOptionB:
            case R.id.btnOptionB:
            case R.id.wvOption2:
                onOptionViewClicked(rlOptionB, rbtnOptionB, OptionNo.Option2);
                break;

            case R.id.rlOptionC:
            case R.id.btnOptionC:
            case R.id.wvOption3:
                onOptionViewClicked(rlOptionC, rbtnOptionC, OptionNo.Option3);
                break;

            case R.id.rlOptionD:
            case R.id.btnOptionD:
            case R.id.wvOption4:
                onOptionViewClicked(rlOptionD, rbtnOptionD, OptionNo.Option4);
                break;
        }
    }

    /**
     * Toggles one option unless isShowCustomPopup says answering is blocked, in which case only
     * the alert is shown and neither views nor data change. The updated tag is passed on, and
     * setUserAnswerMultipleChoice uses it to decide whether to add or remove userSelectedOptionNo.
     */
    private void onOptionViewClicked(View optionView, CheckBox checkView, int userSelectedOptionNo) {

        if(isShowCustomPopup(getQuestionData())) {
            showCustomPopupMessage("Alert !", getSpannableString(), () -> {});
            return;
        }

        // Null means the row has never been touched or restored, and is handled like "UnSelected".
        Object objPreSelectedTag = optionView.getTag();
        if(objPreSelectedTag == null || objPreSelectedTag.equals("UnSelected")) {
            selectOptionView(optionView, checkView);
            // selectOptionView has just set the tag to "Selected", so the option number is added.
            // The answer status comes from checkUserAnswer for this option.
            setUserAnswerMultipleChoice(checkUserAnswer(userSelectedOptionNo), userSelectedOptionNo, optionView.getTag());
        } else {
            unSelectOptionView(optionView, checkView);
            // The answer status is set to false on every unselect, even when other options stay
            // selected.
            setUserAnswerMultipleChoice(false, userSelectedOptionNo, optionView.getTag());
        }
    }


    /**
     * Changes only the view (tag, border, checkbox) and not the saved answer. Callers that change
     * the answer must also call setUserAnswerMultipleChoice.
     */
    private void selectOptionView(View optionView, CheckBox checkView) {
        optionView.setTag("Selected");
        optionView.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_blue_border);
        checkView.setChecked(true);

    }

    private void unSelectOptionView(View optionView, CheckBox checkView) {
        optionView.setTag("UnSelected");
        optionView.setBackgroundResource(R.drawable.shape_round_rect_hollow_with_gray_border_1);
        checkView.setChecked(false);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger-up action counts as a click, so a press that moves or is cancelled does
        // not toggle.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onClick(v);
        }
        // Returning false leaves the event unconsumed, so the WebView still gets the whole touch
        // sequence.
        return false;
    }

    private void setQuestionData() {
        TestQuestionData testQuestionData = (TestQuestionData)getArguments().get("questionData");
        if (testQuestionData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        // Runs before the views are filled in and before the saved options are restored.
        markQuestionAttemptStatus(testQuestionData);

        // The stored index is zero-based and the addition happens before the string concatenation,
        // so index 0 shows "1" and index 9 shows "10".
        tvQuestionNumber.setText(testQuestionData.getQuestionIndex() + 1 + "");
        String question = testQuestionData.getQuestion();

        loadHtmlInWebView(wvQuestion, question, null);

        String option1 = testQuestionData.getOption1();
        String option2 = testQuestionData.getOption2();
        String option3 = testQuestionData.getOption3();
        String option4 = testQuestionData.getOption4();

        // The row view for each option is passed along with its WebView, while the question and
        // solution pass null.
        loadHtmlInWebView(wvOption1, option1, rlOptionA);
        loadHtmlInWebView(wvOption2, option2, rlOptionB);
        loadHtmlInWebView(wvOption3, option3, rlOptionC);
        loadHtmlInWebView(wvOption4, option4, rlOptionD);

        String solution = testQuestionData.getSolution();

        loadHtmlInWebView(wvSolution, solution, null);
        hideProgressBar(progressBar);
        llMarkQuestionForReview.setVisibility(View.VISIBLE);
        setQuestionForReviewBtnUi(btnMarkQuestionForReview, testQuestionData);

        hideProgressBar(progressBar);
//        Pre select already selected option
        makePreSelectedOptionsEnabled(testQuestionData);

        resetObjectState(testQuestionData);
    }

    /**
     * Restores a saved answer by selecting its option views. If nothing is saved, the views keep
     * their inflated state with no tag, which onOptionViewClicked treats as unselected.
     */
    private void makePreSelectedOptionsEnabled(TestQuestionData testQuestionData) {

        String option = testQuestionData.getUserSelectedOptions();
        if(TextUtils.isEmpty(option)) {
            return;
        }
        // All four are reset to "UnSelected" first so that only the saved options below end up
        // selected.
        unSelectOptionView(rlOptionA, rbtnOptionA);
        unSelectOptionView(rlOptionB, rbtnOptionB);
        unSelectOptionView(rlOptionC, rbtnOptionC);
        unSelectOptionView(rlOptionD, rbtnOptionD);

        String optionNumbers[] = option.split(",");
        if(optionNumbers == null || optionNumbers.length <= 0) {
            return;
        }

        // Values other than "1" to "4" are ignored. Only the views are updated, so the saved
        // answer stays as it is and no event is sent.
        for (String optionNumber : optionNumbers) {
            switch (optionNumber) {
                // OptionNo constants plus "" are compile-time constant strings, so they can serve
                // as switch labels matching the split parts "1" to "4".
                case OptionNo.Option1 + "":
                    selectOptionView(rlOptionA, rbtnOptionA);
                    break;

                case OptionNo.Option2 + "":
                    selectOptionView(rlOptionB, rbtnOptionB);
                    break;

                case OptionNo.Option3 + "":
                    selectOptionView(rlOptionC, rbtnOptionC);
                    break;

                case OptionNo.Option4 + "":
                    selectOptionView(rlOptionD, rbtnOptionD);
                    break;
            }
        }
    }
    /*
      Set user answer flag and selected option_no.
      Also, add event if selected options are not empty
         */
    private void setUserAnswerMultipleChoice(boolean status, int optionNo, Object preSelectedTag) {

        // Does nothing when there is no question data, which leaves the views and the saved answer
        // out of step.
        TestQuestionData testQuestionData = getQuestionData();
        if (testQuestionData == null) {
            return;
        }
        // The status is stored on every call, before the option list changes.
        testQuestionData.setUserAnswerStatus(status);

//        Get selected options (eg. 1,3 etc)
        String userSelectedOptions = testQuestionData.getUserSelectedOptions();

        // Any tag other than null or "UnSelected" counts as a selection. The number is appended
        // only if the list doesn't already hold it, so "1" plus 3 gives "1,3".
        if(preSelectedTag != null && !preSelectedTag.equals("UnSelected")) {
//          If selected
            if (TextUtils.isEmpty(userSelectedOptions)) {
//              first time
                userSelectedOptions = optionNo + "";
            } else if(!userSelectedOptions.contains(optionNo+"")) {
//              append
                userSelectedOptions =  userSelectedOptions + ","+ optionNo;
            }
            // The list is stored in the order options were clicked, not in sorted order.
            testQuestionData.setUserSelectedOptions(userSelectedOptions);
        } else {
            if(!TextUtils.isEmpty(userSelectedOptions)) {
                if(userSelectedOptions.contains(optionNo+"")) {
                    // Removing the number leaves its comma behind, so a doubled comma is merged and
                    // a leading or trailing comma is stripped next. Unselecting 1 from "1,3" gives "3".
                    userSelectedOptions = userSelectedOptions.replace(optionNo+"", "").replace(",,", ",");
                }
                if(userSelectedOptions.startsWith(",")) {
                    userSelectedOptions = userSelectedOptions.replaceFirst(",","");
                }
                if(userSelectedOptions.endsWith(",")) {
                    userSelectedOptions = userSelectedOptions.substring(0, userSelectedOptions.length() - 1);
                }
            }
            // Stored even when it is empty, so unselecting the last option leaves an empty string.
            testQuestionData.setUserSelectedOptions(userSelectedOptions);

        }

        // An event is sent with the full current list after each change that leaves at least one
        // option selected. Removing the last option sends nothing.
        if(!TextUtils.isEmpty(userSelectedOptions)) {
            new TestManager().addUserEvent(TestConstants.UserEvents.OPTION_CHOOSEN, userSelectedOptions,  testQuestionData);
        }
    }

    /**
     * Option numbers used both as ints and, after + "", as the text in the saved list.
     */
    public interface OptionNo {
        int Option1 = 1;
        int Option2 = 2;
        int Option3 = 3;
        int Option4 = 4;
    }

    /**
     * Unselects all four rows and takes each number out of the saved list, then passes the
     * question to onClearResponse. The same intermediate events are sent as in onClearScreen.
     */
    protected void clearResponse() {
        unSelectOptionView(rlOptionA, rbtnOptionA);
        unSelectOptionView(rlOptionB, rbtnOptionB);
        unSelectOptionView(rlOptionC, rbtnOptionC);
        unSelectOptionView(rlOptionD, rbtnOptionD);

        setUserAnswerMultipleChoice(false, OptionNo.Option1, "UnSelected");
        setUserAnswerMultipleChoice(false, OptionNo.Option2, "UnSelected");
        setUserAnswerMultipleChoice(false, OptionNo.Option3, "UnSelected");
        setUserAnswerMultipleChoice(false, OptionNo.Option4, "UnSelected");

        onClearResponse(getQuestionData());
    }

    @Override
    public void onAPIResponse(AppData mAppData, String requestTag) {
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
    }

    @Override
    public void onInternalServerError(String errorMsg, String requestTag) {
    }
}
