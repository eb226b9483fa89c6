/*
 * Runs one practice session for a list of multiple-choice questions, showing one question at a
 * time with four HTML options in web views. Questions come from a request made in onViewCreated.
 * If that request hits a server error, they are read from the local database instead. The answer
 * goes back through onAPIResponse or onInternalServerError into testQuestionDataList. A tap on an
 * option toggles its selection and records right or wrong on the current question. Submit saves
 * the question locally, reports the map of updated questions to the host, posts sync rows to the
 * server and opens a result sheet. The sheet's callbacks then advance questionCounter to the next
 * question.
 */
package com.quavodor.modules.test.neet.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionSyncData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * The host activity must implement OnFragmentInteractionListener, and onClickGoBack also casts it
 * to TestPracticeActivity. The two bottom sheets call back into this fragment to go on, dismiss or
 * go back.
 */
public class TestPracticeQuestionFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, ResultBottomSheetFragment.BottomSheetInteractionListener, OnAPIResponseListener, PracticeSimilarQuestionBottomSheetFragment.SimilarQuestionBottomSheetInteractionListener {
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void setToolbarTitle(String toolbarTitle);
        void setUpdateQuestionsId(HashMap<Integer, TestQuestionData> updatedQuestionsMap);
    }

    /**
     * Set in onAttach and cleared in onDetach, so every use checks it for null.
     */
    private OnFragmentInteractionListener mListener;
    private WebView wvQuestion;
    private RelativeLayout rlOptionA, rlOptionB, rlOptionC, rlOptionD;
    private Button btnOptionA, btnOptionB, btnOptionC, btnOptionD;
    private WebView wvOption1, wvOption2, wvOption3, wvOption4;
    private FloatingActionButton fab;
    private ProgressBar progressBar;
    private String mathJx;
    private TextView tvQuestionNumber;
    private TextView tvSubmit;
    private ResultBottomSheetFragment resultBottomSheetFragment;
    /**
     * Index of the question on screen. It is -1 until the first setQuestionData call, which
     * pre-increments it to 0. It equals the list size once every question has been shown.
     */
    private int questionCounter = -1;
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<>();
    /**
     * Guard that lets only one result sheet open at a time. It is reset by a delayed task, by a
     * sheet dismissal or by the end of similar-question practice.
     */
    private boolean isShowBottomSheet = true;

    /**
     * Used by the "All questions visited" popup. Pressing OK closes the whole host activity.
     */
    private DialogInterface.OnClickListener okButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (getActivity() != null) {
                dialog.dismiss();
                getActivity().finish();
            }
        }
    };
    /**
     * Keyed by question id, so submitting the same question again replaces its entry rather than
     * adding a second one.
     */
    private HashMap<Integer, TestQuestionData> updatedQuestionsMap = new HashMap<>();

    /**
     * Option numbers 1 to 4. They are also stored as the user's selected option text and matched
     * as digits inside the answer string.
     */
    public interface OptionNo {
        int Option1= 1;
        int Option2 = 2;
        int Option3 = 3;
        int Option4 = 4;
    }

    public static TestPracticeQuestionFragment newInstance(Bundle bundle) {
        TestPracticeQuestionFragment fragment = new TestPracticeQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener,
        // because the fragment reports titles and updates through it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            // The MathJax text read here is put in front of any question or option HTML that
            // contains a math tag.
            mathJx = FileUtils.getMathJaxFile(getActivity());
        }
        return inflater.inflate(R.layout.fragment_test_question_practice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map is an instance field, so it can still hold entries from an earlier view of the
        // same fragment. Clearing it keeps reported updates to this session.
        if (updatedQuestionsMap != null) {
            updatedQuestionsMap.clear();
        }
        progressBar = view.findViewById(R.id.progressBar);
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgressBar(progressBar);
        }
        wvQuestion = view.findViewById(R.id.wvQuestion);
        initWebView(wvQuestion);
        btnOptionA = view.findViewById(R.id.btnOptionA);
        btnOptionB = view.findViewById(R.id.btnOptionB);
        btnOptionC = view.findViewById(R.id.btnOptionC);
        btnOptionD = view.findViewById(R.id.btnOptionD);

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

        // Must run after all option views are looked up, since it registers listeners on each of
        // them.
        setClickListener();
        tvQuestionNumber = view.findViewById(R.id.tvQuestionNumber);
        fab = view.findViewById(R.id.fab);
        tvSubmit = view.findViewById(R.id.tvSubmit);
        // Called only after fab is assigned, because showSubmitFab returns early while fab is
        // null.
        showSubmitFab(false);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSubmit();
            }
        });

        // With three colors spread evenly, the start color is listed twice, so it fills the first
        // half and then blends to the end color toward the top right.
        setGradient(fab, Color.parseColor("#26A9E1"), Color.parseColor("#12C0BE"));
        getQuestionDataFromApi();
    }

    private void initWebView(WebView webView) {
        // JavaScript is needed for the MathJax rendering of math markup.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    private void loadHtmlInWebView(WebView webView, String html,RelativeLayout wvParentLayout) {
        // The question web view is passed a null parent, so only option rows are hidden or shown.
        // An empty option hides its whole row and skips loading.
        if(wvParentLayout!=null){
            if (TextUtils.isEmpty(html)) {
                wvParentLayout.setVisibility(View.GONE);
                return;
            } else {
                wvParentLayout.setVisibility(View.VISIBLE);
            }
        }
        // Only HTML containing a math tag gets the MathJax text in front of it. Other HTML is
        // loaded unchanged.
        if (html.contains("<math")) {
            html = mathJx + "</div></body></html>" + html;
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            html = "" + html;
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // Each option reacts the same way whether the row, its letter button or its web view is
        // tapped. The other three options are cleared first, and each clear hides the submit
        // button. The tapped option is toggled last, so the button stays visible only when that
        // option ends up selected.
        switch (view.getId()) {
            case R.id.rlOptionA:
            case R.id.btnOptionA:
            case R.id.wvOption1:
                unSelectOptionView(rlOptionB, btnOptionB);
                unSelectOptionView(rlOptionC, btnOptionC);
                unSelectOptionView(rlOptionD, btnOptionD);
                onOptionViewClicked(rlOptionA, btnOptionA, OptionNo.Option1);
                break;

            case R.id.rlOptionB:
            case R.id.btnOptionB:
            case R.id.wvOption2:
                unSelectOptionView(rlOptionA, btnOptionA);
                unSelectOptionView(rlOptionC, btnOptionC);
                unSelectOptionView(rlOptionD, btnOptionD);
                onOptionViewClicked(rlOptionB, btnOptionB, OptionNo.Option2);
                break;

            case R.id.rlOptionC:
            case R.id.btnOptionC:
            case R.id.wvOption3:
                unSelectOptionView(rlOptionA, btnOptionA);
                unSelectOptionView(rlOptionB, btnOptionB);
                unSelectOptionView(rlOptionD, btnOptionD);
                onOptionViewClicked(rlOptionC, btnOptionC, OptionNo.Option3);
                break;

            case R.id.rlOptionD:
            case R.id.btnOptionD:
            case R.id.wvOption4:
                unSelectOptionView(rlOptionA, btnOptionA);
                unSelectOptionView(rlOptionB, btnOptionB);
                unSelectOptionView(rlOptionC, btnOptionC);
                onOptionViewClicked(rlOptionD, btnOptionD, OptionNo.Option4);
                break;
        }
    }

    private void onOptionViewClicked(View view, Button button, int selectedOptionNo) {
        Object tag = view.getTag();
        // A null tag (after onClickNextQuestion) and "UnSelected" both mean unselected. A second
        // tap on a selected option unselects it and records the answer as wrong while keeping that
        // option number.
        if (tag == null || tag.equals("UnSelected")) {
            setUserAnswer(checkUserAnswer(selectedOptionNo), selectedOptionNo);
            selectOptionView(view,button);
        } else {
            setUserAnswer(false, selectedOptionNo);
            unSelectOptionView(view,button);
        }
    }

    private void selectOptionView(View view, Button button) {
        view.setTag("Selected");
        view.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_rectangle_with_blue_border));
        button.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_circle_attempted_option));
        showSubmitFab(true);
    }

    private void unSelectOptionView(View view, Button button) {
        view.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        button.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_circle_notattempted_option));
        view.setTag("UnSelected");
        showSubmitFab(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Web views take their touches, so they report through onTouch rather than onClick. Only
        // ACTION_UP is forwarded, giving one click per tap. Returning true consumes every event,
        // so the web view itself does not handle the touch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.onClick(view);
        }
        return true;
    }

    private void setClickListener() {
        rlOptionA.setOnClickListener(this);
        btnOptionA.setOnClickListener(this);
        wvOption1.setOnTouchListener(this);
        rlOptionB.setOnClickListener(this);
        btnOptionB.setOnClickListener(this);
        wvOption2.setOnTouchListener(this);
        rlOptionC.setOnClickListener(this);
        btnOptionC.setOnClickListener(this);
        wvOption3.setOnTouchListener(this);
        rlOptionD.setOnClickListener(this);
        btnOptionD.setOnClickListener(this);
        wvOption4.setOnTouchListener(this);
    }

    private void openResultBottomSheet(Bundle bundle) {
        if (getActivity() == null) {
            return;
        }

        // Allow the result sheet to be opened again after a short delay, so repeated taps open it only once
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isShowBottomSheet = true;
            }
        }, 2000);
        if (isShowBottomSheet) {
            isShowBottomSheet = false;
            resultBottomSheetFragment = ResultBottomSheetFragment.newInstance(bundle);
            resultBottomSheetFragment.setCallBackListener(this);
            resultBottomSheetFragment.show(getActivity().getSupportFragmentManager(), "ResultBottomSheetFragment");
        }
    }

    private void showSubmitFab(boolean isShowFab) {
        if (fab == null) {
            return;
        }
        if (isShowFab) {
            fab.show();
            tvSubmit.setVisibility(View.VISIBLE);
        } else {
            fab.hide();
            tvSubmit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickNextQuestion() {
        showSubmitFab(false);
        unSelectOptionView(rlOptionA, btnOptionA);
        unSelectOptionView(rlOptionB, btnOptionB);
        unSelectOptionView(rlOptionC, btnOptionC);
        unSelectOptionView(rlOptionD, btnOptionD);
        // unSelectOptionView leaves the tag as "UnSelected". Setting it to null here also counts
        // as unselected in onOptionViewClicked.
        rlOptionA.setTag(null);
        rlOptionB.setTag(null);
        rlOptionC.setTag(null);
        rlOptionD.setTag(null);
        // Advances to the next question, or shows the closing popup when none are left.
        setQuestionData();
    }

    private void getQuestionDataFromApi() {
        if (getActivity() == null || getArguments() == null) {
            return;
        }
        ((BaseActivity) getActivity()).showProgressBar(progressBar);
        Bundle bundle = getArguments();
        String questionIds = bundle.getString("questionId", "");
        int subjectId = bundle.getInt("subjectId", 0);
        // The textbook id is stored as a long and narrowed to int here. The same is done in
        // onInternalServerError, so both paths query with the same exam id.
        int examId = (int) bundle.getLong("textbookID", 0);
        int topicId = bundle.getInt("chapter1d", 0);
        TestManager testManager = new TestManager(new TestParser(subjectId, examId, topicId),this);
        // This request tag is how onAPIResponse and onInternalServerError recognise the question
        // load, as opposed to the sync post.
        testManager.getQuestionDetail("request_tag_get_neet_questions", "" + questionIds);
    }

    private void postQuestionDataToServer(TestQuestionData questionData) {
        if (questionData == null) {
            return;
        }
        int questionId = questionData.getQuestionId();
        int subjectId = questionData.getSubjectId();
        long textbookId = questionData.getTextbookId();
        int topicId = questionData.getChapterId();
        // 1 when the recorded answer is correct, 0 otherwise, including when the user unselected
        // the option before submitting.
        int isAttempted = (questionData.getUserAnswerStatus())? 1 : 0;
        TestManager testManager = new TestManager();
        // A first manager collects the unsynced rows for this question. A second manager, whose
        // parser is built from those rows, posts them. Its response arrives in onAPIResponse under
        // a different tag, which the success branch ignores.
        ArrayList<TestQuestionSyncData> questionSyncDataList = testManager.getUnSyncedTestQuestionsDataList("" + subjectId, "" + textbookId, "" + topicId, "" + questionId, isAttempted, 0);
        testManager = new TestManager(new TestParser(questionSyncDataList), this);
        testManager.postQuestionDataToServer("REQUEST_TAG_POST_QUESTION_DATA_TO_SERVER", questionSyncDataList);
    }

    private void setQuestionData() {
        // Pre-increment: with 3 questions, the calls show indexes 0, 1 and 2, and the fourth call
        // reaches 3 and shows the popup.
        ++questionCounter;
        if (questionCounter >= testQuestionDataList.size()) {
            if(getActivity()!=null) {
                ((BaseActivity) getActivity()).showPopupMessage("All questions visited", "Alert", "Ok", okButtonClickListener);
            }
            return;
        }
        TestQuestionData questionData = getQuestionData();
        if (null == questionData) {
            return;
        }
        if (mListener != null) {
            // Title is exam name, type and year joined by single spaces. Empty parts become "", so
            // a missing type gives two spaces between name and year.
            String title = new StringBuilder().append((TextUtils.isEmpty(questionData.getExamName()) ? "" : questionData.getExamName()))
                    .append(" ").append((TextUtils.isEmpty(questionData.getExamType()) ? "" : questionData.getExamType()))
                    .append(" ").append((!TextUtils.isEmpty(questionData.getExamYear()) ? questionData.getExamYear() : "")).toString();
            mListener.setToolbarTitle(title);
        }
        // Shown 1-based: index 0 is displayed as "Question No. 1".
        tvQuestionNumber.setText("Question No. " + (questionCounter + 1));
        String question = questionData.getQuestion();
        String option1 = questionData.getOption1();
        String option2 = questionData.getOption2();
        String option3 = questionData.getOption3();
        String option4 = questionData.getOption4();

        loadHtmlInWebView(wvQuestion, question,null);
        loadHtmlInWebView(wvOption1, option1,rlOptionA);
        loadHtmlInWebView(wvOption2, option2,rlOptionB);
        loadHtmlInWebView(wvOption3, option3,rlOptionC);
        loadHtmlInWebView(wvOption4, option4,rlOptionD);
    }

    private void setGradient(View view, int startColor, int endColor) {
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{startColor, startColor, endColor});
        view.setBackgroundDrawable(gradient);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if(getActivity()==null){
            return;
        }
        ((BaseActivity) getActivity()).hideProgressBar(progressBar);
        if (appData != null) {
            if (appData.isSucceeded()) {
                // Replaces the list and shows its first question. An empty or null list leaves the
                // screen showing no question.
                if (requestTag.equals("request_tag_get_neet_questions")) {
                    testQuestionDataList = (ArrayList<TestQuestionData>) appData.getData();
                    if(testQuestionDataList != null && !testQuestionDataList.isEmpty()) {
                        setQuestionData();
                    }
                }
            } else {
                ((BaseActivity) getActivity()).handleCommonErrors(appData);
                // A failed response is reported through the common error handling. A failed
                // question load then closes the screen.
                if(getActivity()!=null && "request_tag_get_neet_questions".equals(requestTag)) getActivity().finish();
            }
        }
    }

    @Override
    public void onInternalServerError(String s, String requestTag) {
        if(getActivity()==null){
            return;
        }
        ((BaseActivity) getActivity()).hideProgressBar(progressBar);
        ((BaseActivity) getActivity()).showShortToast(s);
        // Only a failed question load falls back to the database. A failed sync post just shows
        // the toast.
        if (!"request_tag_get_neet_questions".equals(requestTag)) {
            return;
        }

        Bundle bundle = getArguments();
        String questionIds = bundle.getString("questionId", "");
        int subjectId = bundle.getInt("subjectId", 0);
        int examId = (int) bundle.getLong("textbookID", 0);
        int topicId = bundle.getInt("chapter1d", 0);
        ArrayList<Integer> questionIdList = new ArrayList<>();
        // Splits the comma-separated id list, parsing each part with 0 as the default. An empty id
        // string splits into one empty part, so the list still gets one entry.
        String[] questionIdParts =  questionIds.split(",");
        if (questionIdParts != null && questionIdParts.length > 0) {
            for (String strId : questionIdParts) {
                questionIdList.add(AppUtils.parseInt(strId, 0));
            }
        }
        // When the database returns nothing, the screen stays open with no question shown. A list
        // whose first question has no first option closes the activity instead.
        if(!questionIdList.isEmpty()) {
            TestManager testManager = new TestManager();
            ArrayList<TestQuestionData> testQuestionDataList = testManager.getDbTestQuestionsList(questionIdList, subjectId, examId, topicId);
            if(testQuestionDataList != null && !testQuestionDataList.isEmpty()) {
                this.testQuestionDataList = testQuestionDataList;
                if(testQuestionDataList == null || testQuestionDataList.isEmpty() ||
                        TextUtils.isEmpty(this.testQuestionDataList.get(0).getOption1())){
                    getActivity().finish();
                }else{
                    setQuestionData();
                }
            }
        }else{
            getActivity().finish();
        }
    }



    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        if(getActivity()==null) return;
        ((BaseActivity) getActivity()).hideProgressBar(progressBar);
        ((BaseActivity) getActivity()).showShortToast(e.getMessage());
        // A response that cannot be parsed closes the screen, whatever the request was.
        getActivity().finish();
    }

    private boolean checkUserAnswer(int selectedOptionNo) {
        TestQuestionData questionData = getQuestionData();
        if(questionData == null) return false;
        // A plain text match on the digit: with the answer "2,4", options 2 and 4 count as correct
        // and 1 and 3 do not.
        if(questionData.getAnswer().contains("" + selectedOptionNo)) {
            return true;
        }
        return false;
    }


    /**
     * Called on every selection toggle, so the stored status always reflects the most recent tap
     * on the current question.
     */
    private void setUserAnswer(boolean isCorrect, int selectedOptionNo){
        TestQuestionData questionData = getQuestionData();
        if(questionData == null) return;
        questionData.setUserAnswerStatus(isCorrect);
        questionData.setUserSelectedOptions("" + selectedOptionNo);
    }

    private TestQuestionData getQuestionData() {
        // Returns null once questionCounter has run past the end of the list, which is what sends
        // onClickSubmit to the popup.
        if (testQuestionDataList == null || testQuestionDataList.isEmpty() || questionCounter >= testQuestionDataList.size()) {
            return null;
        }
        return testQuestionDataList.get(questionCounter);
    }

    private void onClickSubmit() {
        TestQuestionData questionData = getQuestionData();
        if(questionData != null){
            saveTestQuestionStatus(questionData);
            Bundle bundle = getArguments();
            // Written into the fragment's own arguments bundle, which is also handed to the result
            // sheet. These keys then stay in the arguments after the call.
            bundle.putSerializable("questionData", questionData);
            bundle.putBoolean("isLastQuestionReached", isLastQuestionReached());
            openResultBottomSheet(bundle);
        } else {
            if(getActivity()!=null) {
                ((BaseActivity) getActivity()).showPopupMessage("All questions visited", "Alert", "Ok", okButtonClickListener);
            }
        }
        // Runs on both branches. postQuestionDataToServer returns at once when there is no current
        // question.
        postQuestionDataToServer(questionData);
    }

    private void saveTestQuestionStatus(TestQuestionData questionData) {
        if (getActivity() == null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        int subjectId = bundle.getInt("subjectId", 0);
        long examId = bundle.getLong("textbookID", 0);
        int topicId = bundle.getInt("chapter1d", 0);
        int questionPosition = bundle.getInt("clickedItemPosition", -1);
        // Marked attempted on every submit, correct or not, before it is saved locally and
        // reported.
        questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
        questionData.setUserAnswerStatus(questionData.getUserAnswerStatus());
        updatedQuestionsMap.put(questionData.getQuestionId(), questionData);
        TestManager manager = new TestManager();
        manager.saveTestQuestion(questionData);
        // The whole map is passed each time, so the host receives every question updated so far in
        // this session.
        if (mListener != null) mListener.setUpdateQuestionsId(updatedQuestionsMap);
    }

    @Override
    public void onCompleteSimilarQuestionPractice() {
        if (resultBottomSheetFragment != null) {
            resultBottomSheetFragment.dismiss();
            resultBottomSheetFragment = null;
        }
        // Reopening is allowed at once here instead of waiting for the delayed reset in
        // openResultBottomSheet.
        isShowBottomSheet = true;
        // Moves on exactly as if the next-question action were chosen on the result sheet.
        onClickNextQuestion();
    }

    @Override
    public void onDismissBottomSheet() {
        // Lets the user submit again straight away after closing the sheet.
        isShowBottomSheet = true;
        if (resultBottomSheetFragment != null) {
            resultBottomSheetFragment.dismiss();
            resultBottomSheetFragment = null;
        }
    }

    @Override
    public void onClickGoBack() {
        if (getActivity() == null) {
            return;
        }
        ((TestPracticeActivity) getActivity()).onBackPressed();
    }

    private boolean isLastQuestionReached() {
        MLog.d("questionCounter", " " + questionCounter + "\t" + testQuestionDataList.size());
        // True on the final question: with 5 questions, index 4 satisfies 4 >= 5 - 1.
        return (questionCounter >= testQuestionDataList.size() - 1);
    }
}
