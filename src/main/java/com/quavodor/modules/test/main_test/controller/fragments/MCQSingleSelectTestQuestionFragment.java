/*
 * Shows one single-answer multiple-choice test question with four options, and keeps the chosen
 * option in the question data taken from the fragment arguments. initUi binds the views,
 * setClickListener attaches listeners, and setQuestionData renders the HTML into web views and
 * replays any earlier saved selection, so that order must hold. Each option's selected state lives
 * in its row layout's tag as "Selected" or "UnSelected". Clicks on the row, the radio button or
 * the option web view all go through onClick, which clears the other three rows and toggles the
 * chosen one. Every change writes the option number, or an empty string, to the question data and
 * logs analytics events through TestManager.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.widget.RadioGroupPlus;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import org.json.JSONException;

/**
 * Serves as click listener for the option rows, the radio buttons and the two action buttons, and
 * as touch listener for the four option web views.
 */
public class MCQSingleSelectTestQuestionFragment extends TestQuestionTypeBaseFragment implements View.OnClickListener, View.OnTouchListener,OnAPIResponseListener {
    private TextView tvQuestionNumber;
    private TextView btnMarkQuestionForReview;
    private TextView btnClearResponse;
    private RelativeLayout llMarkQuestionForReview;
    private WebView wvQuestion;
    private RadioGroupPlus radioGroup;
    private RadioButton rbtnOptionA;
    private RadioButton rbtnOptionB;
    private RadioButton rbtnOptionC;
    private RadioButton rbtnOptionD;
    private WebView wvOption1;
    private WebView wvOption2;
    private WebView wvOption3;
    private WebView wvOption4;
    private RelativeLayout rlOptionA;
    private RelativeLayout rlOptionB;
    private RelativeLayout rlOptionC;
    private RelativeLayout rlOptionD;
    private WebView wvSolution;
    private ProgressBar progressBar;
    private String mathJx;

    /**
     * Option numbers 1 to 4 map to rows A to D and are the digits stored in the user's
     * selected-option string.
     */
    public interface OptionNo {
        int Option1 = 1;
        int Option2 = 2;
        int Option3 = 3;
        int Option4 = 4;
    }

    /**
     * ____________ Create Instance ______________________
     */

    public static MCQSingleSelectTestQuestionFragment newInstance(Bundle bundle) {
        // The arguments must carry a TestQuestionData under "questionData", because
        // setQuestionData and the review button read it from there.
        MCQSingleSelectTestQuestionFragment fragment = new MCQSingleSelectTestQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * ____________ Override Fragment Methods ______________________
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        // Reads the MathJax file through FileUtils each time the view is created and keeps the
        // result in mathJx.
        mathJx=FileUtils.getMathJaxFile(getActivity());
        return inflater.inflate(R.layout.fragment_test_question_mcq_single_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the listener setup and data loading dereference the view fields that
        // initUi assigns, so calling them first would throw a NullPointerException.
        initUi(view);
        setClickListener();
        setQuestionData();
    }

    /**
     * ____________ Helper Methods ______________________
     */
    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        // The bar stays visible until setQuestionData finishes loading the HTML; if the question
        // data is missing, that method returns early and the bar is never hidden.
        showProgressBar(progressBar);

        tvQuestionNumber = view.findViewById(R.id.tvQuestionNumber);
        llMarkQuestionForReview = view.findViewById(R.id.llMarkQuestionForReview);
        btnMarkQuestionForReview = view.findViewById(R.id.btnMarkQuestionForReview);
        btnClearResponse = view.findViewById(R.id.btnClearResponse);
        wvQuestion = view.findViewById(R.id.wvQuestion);
        initWebView(wvQuestion);

        wvSolution = view.findViewById(R.id.wvSolution);
        // The solution starts hidden, and setQuestionData still loads its HTML, so only visibility
        // keeps it from the user.
        wvSolution.setVisibility(View.GONE);

        radioGroup = view.findViewById(R.id.radioGroupPlus);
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

    /**
     * Option web views get a touch listener instead of a click listener; onTouch forwards the
     * finger-up event to onClick, whose switch lists the web view ids next to the row and radio
     * button ids.
     */
    private void setClickListener() {
        rlOptionA.setOnClickListener(this);
        rbtnOptionA.setOnClickListener(this);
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

    @Override
    public void onClearScreen() {
        // Resets every row to unselected, then writes an empty selection with a false answer
        // status. The "UnSelected" tag makes setUserAnswerSingleChoice store "" each time, so no
        // OPTION_CHOOSEN event fires and only the CLEAR_ALL_OPTION event below is logged.
        unSelectOptionView(rlOptionA, rbtnOptionA);
        unSelectOptionView(rlOptionB, rbtnOptionB);
        unSelectOptionView(rlOptionC, rbtnOptionC);
        unSelectOptionView(rlOptionD, rbtnOptionD);

        setUserAnswerSingleChoice(false, OptionNo.Option1, "UnSelected");
        setUserAnswerSingleChoice(false, OptionNo.Option2, "UnSelected");
        setUserAnswerSingleChoice(false, OptionNo.Option3, "UnSelected");
        setUserAnswerSingleChoice(false, OptionNo.Option4, "UnSelected");

        //analytics
        new TestManager().addUserEvent(TestConstants.UserEvents.CLEAR_ALL_OPTION, "", getQuestionData());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOptionA:
            case R.id.rlOptionA:
            case R.id.wvOption1:
                // Clearing the other three rows first means A is the only row onOptionViewClicked
                // can leave selected; if A was already selected, the same click deselects it and
                // leaves no answer. The B, C and D cases follow the same pattern.
                unSelectOptionView(rlOptionB, rbtnOptionB);
                unSelectOptionView(rlOptionC, rbtnOptionC);
                unSelectOptionView(rlOptionD, rbtnOptionD);

                onOptionViewClicked(rlOptionA, rbtnOptionA, OptionNo.Option1);
                break;
            case R.id.btnOptionB:
            case R.id.rlOptionB:
            case R.id.wvOption2:
                unSelectOptionView(rlOptionA, rbtnOptionA);
                unSelectOptionView(rlOptionC, rbtnOptionC);
                unSelectOptionView(rlOptionD, rbtnOptionD);

                onOptionViewClicked(rlOptionB, rbtnOptionB, OptionNo.Option2);
                break;
            case R.id.btnOptionC:
            case R.id.rlOptionC:
            case R.id.wvOption3:
                unSelectOptionView(rlOptionA, rbtnOptionA);
                unSelectOptionView(rlOptionB, rbtnOptionB);
                unSelectOptionView(rlOptionD, rbtnOptionD);

                onOptionViewClicked(rlOptionC, rbtnOptionC, OptionNo.Option3);
                break;
            case R.id.btnOptionD:
            case R.id.rlOptionD:
            case R.id.wvOption4:
                unSelectOptionView(rlOptionA, rbtnOptionA);
                unSelectOptionView(rlOptionB, rbtnOptionB);
                unSelectOptionView(rlOptionC, rbtnOptionC);

                onOptionViewClicked(rlOptionD, rbtnOptionD, OptionNo.Option4);
                break;

            case R.id.btnClearResponse:
                clearResponse();
                break;
            case R.id.btnMarkQuestionForReview:
                // Reads the question straight from the arguments instead of using getQuestionData;
                // a missing object shows a toast and skips marking.
                TestQuestionData testQuestionData = (TestQuestionData) getArguments().get("questionData");
                if (testQuestionData == null) {
                    showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                }
                markQuestionForReview(testQuestionData);
                setQuestionForReviewBtnUi(btnMarkQuestionForReview, testQuestionData);
                break;
        }

    }

    private void onOptionViewClicked(View rLayout, RadioButton rButton, int currentOptionNo) {
        // When the base class asks for a popup, the message is shown and this row and the stored
        // answer are left unchanged.
        if(isShowCustomPopup(getQuestionData())) {
            showCustomPopupMessage("Alert !", getSpannableString(), () -> {});
            return;
        }
        Object tag = rLayout.getTag();
        // A null tag, on a row never touched, counts as unselected, so the first click selects it.
        // Example: row C tagged "Selected" is clicked, it is retagged "UnSelected", that new tag
        // is passed on, and the stored selection becomes "".
        if (tag != null && !tag.equals("UnSelected")) { //Selected
            unSelectOptionView(rLayout, rButton);
            setUserAnswerSingleChoice(false, currentOptionNo, rLayout.getTag());
        } else { //UnSelected
            selectOptionView(rLayout, rButton);
            // The tag is read after selectOptionView, so it is "Selected" and the option number
            // gets stored; checkUserAnswer decides whether the answer status is true.
            setUserAnswerSingleChoice(checkUserAnswer(currentOptionNo), currentOptionNo, rLayout.getTag());
        }
    }

    private void selectOptionView(View rLayout, RadioButton rButton) {
        rLayout.setTag("Selected");
        rLayout.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_blue_border);
        // Clearing the group before checking drops any radio button the group still has checked,
        // so at most one button shows as checked.
        radioGroup.clearCheck();
        rButton.setChecked(true);
    }

    private void unSelectOptionView(View rLayout, RadioButton rButton) {
        rLayout.setTag("UnSelected");
        rLayout.setBackgroundResource(R.drawable.shape_round_rect_hollow_with_gray_border_1);
        // Unchecks this button and then clears the whole group, which also unchecks any other
        // button in it.
        rButton.setChecked(false);
        radioGroup.clearCheck();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only finger-up counts as a tap; returning false lets the web view still handle the touch
        // itself, for example to scroll.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onClick(v);
        }
        return false;
    }

    private void setQuestionData() {
        TestQuestionData testQuestionData = (TestQuestionData) getArguments().get("questionData");
        if (testQuestionData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }

        markQuestionAttemptStatus(testQuestionData);
        // The stored index is zero-based, so index 4 is shown as question 5.
        int questionIndex = testQuestionData.getQuestionIndex() + 1;
        tvQuestionNumber.setText(questionIndex + "");

        String question = (testQuestionData.getQuestion());
        loadHtmlInWebView(wvQuestion, question,null);

        String option1 = (testQuestionData.getOption1());
        String option2 = (testQuestionData.getOption2());
        String option3 = (testQuestionData.getOption3());
        String option4 = (testQuestionData.getOption4());
        loadHtmlInWebView(wvOption1, option1, rlOptionA);
        loadHtmlInWebView(wvOption2, option2, rlOptionB);
        loadHtmlInWebView(wvOption3, option3, rlOptionC);
        loadHtmlInWebView(wvOption4, option4, rlOptionD);

        String solution = (testQuestionData.getSolution());
        loadHtmlInWebView(wvSolution, solution,null);

        llMarkQuestionForReview.setVisibility(View.VISIBLE);
        setQuestionForReviewBtnUi(btnMarkQuestionForReview, testQuestionData);

        hideProgressBar(progressBar);
        // Restoring the earlier answer must follow rendering and listener setup, because it reuses
        // onOptionViewClicked, which changes row tags, radio state and the stored answer.
        showLastCorrectOptionEnabled(testQuestionData);
        resetObjectState(testQuestionData);
    }

    private void showLastCorrectOptionEnabled(TestQuestionData testQuestionData) {
        String userSelectedOption = testQuestionData.getUserSelectedOptions();
        // With no saved answer the rows keep their default null tag, which later clicks treat as
        // unselected.
        if (TextUtils.isEmpty(userSelectedOption)) {
            return;
        }

        // All rows are reset first so that each replayed onOptionViewClicked call selects its row
        // and does not toggle it off.
        unSelectOptionView(rlOptionA, rbtnOptionA);
        unSelectOptionView(rlOptionB, rbtnOptionB);
        unSelectOptionView(rlOptionC, rbtnOptionC);
        unSelectOptionView(rlOptionD, rbtnOptionD);

        String[] items = userSelectedOption.split(",");   // option numbers "1" to "4"
        if (items == null || items.length <= 0)
            return;

        // Each item replays a click, which also records the option and logs an OPTION_CHOOSEN
        // event again. With a list such as "1,3", every listed row is processed in turn and the
        // stored selection ends as "3", the last one. Items other than "1" to "4", such as " 2"
        // with a space, match no case and are skipped.
        for (String item : items) {
            switch (item) {
                case "1":
                    onOptionViewClicked(rlOptionA, rbtnOptionA, OptionNo.Option1);
                    break;
                case "2":
                    onOptionViewClicked(rlOptionB, rbtnOptionB, OptionNo.Option2);
                    break;
                case "3":
                    onOptionViewClicked(rlOptionC, rbtnOptionC, OptionNo.Option3);
                    break;
                case "4":
                    onOptionViewClicked(rlOptionD, rbtnOptionD, OptionNo.Option4);
                    break;
            }
        }
    }

    private void setUserAnswerSingleChoice(boolean userAnswerStatus, int currentOptionNo, Object tag) {
        TestQuestionData testQuestionData = getQuestionData();
        if (testQuestionData == null) {
            return;
        }
        testQuestionData.setUserAnswerStatus(userAnswerStatus);

        testQuestionData.getUserSelectedOptions();
        String currentUserSelectedOption = "";
        // Only a selected tag yields a value: option 2 selected gives "2", and an unselected or
        // null tag gives "". Either result overwrites whatever was stored, since a single choice
        // keeps at most one number.
        if (tag != null && !tag.equals("UnSelected"))
            currentUserSelectedOption += currentOptionNo;

        testQuestionData.setUserSelectedOptions(currentUserSelectedOption); // set current selected option
        // Analytics records only selections, never deselections.
        if(!TextUtils.isEmpty(currentUserSelectedOption)) {
            //user event analytics for option selection
            new TestManager().addUserEvent(TestConstants.UserEvents.OPTION_CHOOSEN, currentUserSelectedOption,testQuestionData);
        }
    }

    protected void clearResponse() {
        // Delegates to the base class with the current question data, and onClearResponse decides
        // how the response is cleared.
        onClearResponse(getQuestionData());
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

    }

    @Override
    public void onInternalServerError(String error, String requestTag) {

    }

    @Override
    public void onAPIParsingException(JSONException error, String requestTag) {

    }
}
