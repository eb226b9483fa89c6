/*
 * Shows a full-height bottom sheet that fetches a set of similar practice questions by id and
 * walks the user through them one at a time. setupDialog inflates and wires the layout and starts
 * the request, onAPIResponse stores the returned list, and setQuestionData renders the question at
 * questionCounter into WebViews. Tapping an option toggles a single selection and records
 * correctness on the current TestQuestionData. Submitting shows a result dialog and posts the
 * attempt; from that dialog the user either advances or, on the last question, sees a completion
 * view while the registered listener is told practice is finished.
 */
package com.quavodor.modules.test.neet.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionSyncData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;

import org.json.JSONException;

public class PracticeSimilarQuestionBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener,
        View.OnTouchListener, OnAPIResponseListener {
    /**
     * Tag that onAPIResponse matches to recognise the similar-questions reply; replies under any
     * other tag are ignored on success.
     */
    private static final String REQUEST_TAG_GET_SIMILAR_QUESTIONS = "request_tag_get_similar_questions";
    private View rootView;
    /**
     * Replaced wholesale by the list in the API response. It starts empty, so getQuestionData
     * returns null until questions arrive.
     */
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<>();
    /**
     * Index of the question on screen. It starts at -1 because setQuestionData increments before
     * reading, so the first call shows index 0.
     */
    private int questionCounter = -1;
    private Button btnOptionA;
    private Button btnOptionB;
    private Button btnOptionC;
    private Button btnOptionD;
    private RelativeLayout rlOptionA;
    private RelativeLayout rlOptionB;
    private RelativeLayout rlOptionC;
    private RelativeLayout rlOptionD;
    private ProgressBar progressBar;
    private WebView wvQuestion;
    private String mathJx;
    private WebView wvOption1;
    private WebView wvOption2;
    private WebView wvOption3;
    private WebView wvOption4;
    private TextView tvQuestionNumber;
    CoordinatorLayout layoutCompletePqParent;
    CoordinatorLayout main_content;
    /**
     * Receives onCompleteSimilarQuestionPractice. It stays null unless setCallBackListener is
     * called, and then completion is only shown locally.
     */
    private SimilarQuestionBottomSheetInteractionListener similarQuestionBottomSheetInteractionListener;
    private FloatingActionButton fabSubmit;
    private FloatingActionButton fab;
    private TextView tvSubmit;

    /**
     * The argument must implement SimilarQuestionBottomSheetInteractionListener for this
     * assignment to compile. It has to be set before the user reaches the end of the questions to
     * receive the completion callback.
     */
    public void setCallBackListener(TestPracticeQuestionFragment mContext) {
        this.similarQuestionBottomSheetInteractionListener = mContext;
    }

    public PracticeSimilarQuestionBottomSheetFragment() {
    }

    /**
     * Stores the comma-free-or-not id string exactly as given and the originating question in the
     * arguments bundle. getSimilarQuestionIds reads back the id string, and
     * postQuestionDataToServer reads the question's subject, textbook and chapter ids.
     */
    public static PracticeSimilarQuestionBottomSheetFragment newInstance(String similarQuestionIds, TestQuestionData testQuestionData) {
        PracticeSimilarQuestionBottomSheetFragment fragment = new PracticeSimilarQuestionBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("similarQuestionIds", similarQuestionIds);
        bundle.putSerializable("questionData", testQuestionData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Building the content here, instead of in onCreateView, means the views exist as soon as the
     * dialog is set up. The network request therefore starts before the sheet is shown.
     */
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        rootView = View.inflate(getContext(), R.layout.fragment_test_question_practice_screen, null);
        dialog.setContentView(rootView);
        initUi(rootView);
        getQuestionDataFromApi();

        // Resizing waits for onShow because the design_bottom_sheet container that setupFullHeight
        // looks up belongs to the shown BottomSheetDialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                bottomSheetDialog = (BottomSheetDialog) dialogInterface;
                setupFullHeight(bottomSheetDialog);
            }
        });
    }

    BottomSheetBehavior behavior;
    BottomSheetDialog bottomSheetDialog;


    /**
     * Looks up every view, configures the WebViews and attaches listeners. It must run before
     * getQuestionDataFromApi and setQuestionData, which use progressBar, the option views and
     * tvQuestionNumber.
     */
    private void initUi(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        tvSubmit = (TextView) view.findViewById(R.id.tvSubmit);
        // The submit button starts hidden and is shown only once an option is selected.
        showSubmitFab(false);
        main_content = (CoordinatorLayout) view.findViewById(R.id.main_content);
        layoutCompletePqParent = (CoordinatorLayout) view.findViewById(R.id.layoutCompletePqParent);
        // The completion overlay stays hidden until animateCompletedPqView reveals it after the
        // last question.
        layoutCompletePqParent.setVisibility(View.GONE);

        if (getActivity() != null)
            ((BaseActivity) getActivity()).showProgressBar(progressBar);

        // The MathJax HTML prefix is loaded once here and reused by loadHtmlInWebView for every
        // question or option containing MathML.
        mathJx = FileUtils.getMathJaxFile(getActivity());

        wvQuestion = (WebView) view.findViewById(R.id.wvQuestion);
        initWebView(wvQuestion);

        btnOptionA = (Button) view.findViewById(R.id.btnOptionA);
        btnOptionB = (Button) view.findViewById(R.id.btnOptionB);
        btnOptionC = (Button) view.findViewById(R.id.btnOptionC);
        btnOptionD = (Button) view.findViewById(R.id.btnOptionD);

        rlOptionA = (RelativeLayout) view.findViewById(R.id.rlOptionA);
        rlOptionB = (RelativeLayout) view.findViewById(R.id.rlOptionB);
        rlOptionC = (RelativeLayout) view.findViewById(R.id.rlOptionC);
        rlOptionD = (RelativeLayout) view.findViewById(R.id.rlOptionD);

        wvOption1 = (WebView) view.findViewById(R.id.wvOption1);
        wvOption2 = (WebView) view.findViewById(R.id.wvOption2);
        wvOption3 = (WebView) view.findViewById(R.id.wvOption3);
        wvOption4 = (WebView) view.findViewById(R.id.wvOption4);

        tvQuestionNumber = (TextView) view.findViewById(R.id.tvQuestionNumber);

        initWebView(wvOption1);
        initWebView(wvOption2);
        initWebView(wvOption3);
        initWebView(wvOption4);

        setClickListener();

        ImageView tvClose = (ImageView) view.findViewById(R.id.tvClose);
        tvClose.setVisibility(View.VISIBLE);

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvDone = (TextView) view.findViewById(R.id.tvDone);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // fabSubmit is the same view as fab (both R.id.fab), so showSubmitFab and this click
        // handler act on one button.
        fabSubmit = (FloatingActionButton) view.findViewById(R.id.fab);
        fabSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: hiding first prevents a second submit. The dialog reads the
                // answer status that setUserAnswer already stored, and the post then uses that
                // same status.
                showSubmitFab(false);
                showAnswerResultDialog();
                postQuestionDataToServer();
            }
        });
    }

    /**
     * Returns the question this sheet was opened for, not one of the fetched similar questions. It
     * is null when no arguments were set.
     */
    private TestQuestionData getPassedQuestionData() {
        Bundle bundle = getArguments();
        if (bundle == null)
            return null;
        return (TestQuestionData) bundle.getSerializable("questionData");
    }

    /**
     * Builds a sync record for the current similar question and sends it through TestManager.
     * Subject, textbook and chapter come from the originally passed question, while the question
     * id and correctness come from the question on screen. Results arrive in this fragment's
     * onAPIResponse under a tag it does not handle on success.
     */
    private void postQuestionDataToServer() {

        TestQuestionData passedQuestionData = getPassedQuestionData();
        TestQuestionData testQuestionData = getQuestionData();
        if (testQuestionData == null)
            return;

        int mQuestionId = testQuestionData.getQuestionId();


        int mSubjectId =passedQuestionData.getSubjectId();
        long mTextbookExerciseId = passedQuestionData.getTextbookId();
        int mChapterId = passedQuestionData.getChapterId();

        // Correctness is encoded as 1 or 0 from the status last written by setUserAnswer.
        int mIsCorrect = testQuestionData.getUserAnswerStatus() ? 1 : 0;

        int isFromPracticeUserAnswer =1;

        ArrayList<TestQuestionSyncData> sendQuestionSyncList = new TestManager().getUnSyncedTestQuestionsDataList("" + mSubjectId, "" + mTextbookExerciseId,
                "" + mChapterId, "" + mQuestionId, mIsCorrect,isFromPracticeUserAnswer);
        new TestManager(new TestParser(sendQuestionSyncList), this).postQuestionDataToServer("REQUEST_TAG_POST_QUESTION_DATA_TO_SERVER", sendQuestionSyncList);

    }

    /**
     * JavaScript is enabled so the MathJax script in the prepended header can typeset formulas.
     */
    private void initWebView(WebView mWebView) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    /**
     * Loads HTML into a WebView and, when a parent layout is given, hides that option row for
     * empty content. The question view passes null, so it always loads. Content containing "<math"
     * gets the MathJax header plus closing div/body/html tags prepended. For example,
     * "<math>…</math>" becomes mathJx + "</div></body></html>" + "<math>…</math>".
     */
    private void loadHtmlInWebView(WebView webView, String htmlData, RelativeLayout wvParentLayout) {
        if (wvParentLayout != null) {
            if (TextUtils.isEmpty(htmlData)) {
                wvParentLayout.setVisibility(View.GONE);
                return;
            }

            wvParentLayout.setVisibility(View.VISIBLE);
        }

        // Only MathML content pays the cost of loading MathJax. Plain HTML is loaded directly.
        if (htmlData.contains("<math")) {
            String mathJxCombined = mathJx + "</div></body></html>";
            webView.loadDataWithBaseURL(null, mathJxCombined + htmlData, "text/html", "UTF-8", null);
        } else {
            webView.loadDataWithBaseURL(null, "" + htmlData, "text/html", "UTF-8", null);
        }
    }

    /**
     * Each option has three tap targets (row, letter button, content WebView) all routed to this
     * fragment. WebViews get touch listeners instead of click listeners because onTouch forwards
     * ACTION_DOWN to onClick.
     */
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

    /**
     * Makes the options behave as single choice. Every branch first resets the other three rows,
     * then toggles the tapped one. Because unSelectOptionView hides the submit button and
     * selectOptionView shows it, the button ends up visible only if the tapped option ends
     * selected.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rlOptionA:
            case R.id.btnOptionA:
            case R.id.wvOption1:
                unSelectOptionView(rlOptionB, btnOptionB);
                unSelectOptionView(rlOptionC, btnOptionC);
                unSelectOptionView(rlOptionD, btnOptionD);

                onOptionViewClicked(rlOptionA, btnOptionA, TestPracticeQuestionFragment.OptionNo.Option1);
                break;

            case R.id.rlOptionB:
            case R.id.btnOptionB:
            case R.id.wvOption2:
                unSelectOptionView(rlOptionA, btnOptionA);
                unSelectOptionView(rlOptionC, btnOptionC);
                unSelectOptionView(rlOptionD, btnOptionD);
                onOptionViewClicked(rlOptionB, btnOptionB, TestPracticeQuestionFragment.OptionNo.Option2);
                break;

            case R.id.rlOptionC:
            case R.id.btnOptionC:
            case R.id.wvOption3:
                unSelectOptionView(rlOptionA, btnOptionA);
                unSelectOptionView(rlOptionB, btnOptionB);
                unSelectOptionView(rlOptionD, btnOptionD);
                onOptionViewClicked(rlOptionC, btnOptionC, TestPracticeQuestionFragment.OptionNo.Option3);
                break;

            case R.id.rlOptionD:
            case R.id.btnOptionD:
            case R.id.wvOption4:
                unSelectOptionView(rlOptionA, btnOptionA);
                unSelectOptionView(rlOptionB, btnOptionB);
                unSelectOptionView(rlOptionC, btnOptionC);

                onOptionViewClicked(rlOptionD, btnOptionD, TestPracticeQuestionFragment.OptionNo.Option4);
                break;
        }
    }

    /**
     * The row's tag holds the selection state. A null or "UnSelected" tag means the tap selects,
     * storing whether the option is correct; any other tag means the tap deselects and stores the
     * answer as wrong. The option number is written in both cases.
     */
    private void onOptionViewClicked(View rlOption, Button btnOption, int optionNo) {
        Object obj = rlOption.getTag();
        if (obj == null || obj.equals("UnSelected")) {
            setUserAnswer(checkUserAnswer(optionNo), optionNo);
            selectOptionView(rlOption, btnOption);
        } else {
            setUserAnswer(false, optionNo);
            unSelectOptionView(rlOption, btnOption);
        }
    }

    /**
     * Matches by substring, so an answer string that lists several digits accepts any of them. For
     * example, with answer "2", option number 2 gives "2".contains("2") and returns true. It
     * returns false when there is no current question.
     */
    private boolean checkUserAnswer(int optionNo) {
        TestQuestionData data = getQuestionData();
        if (data == null)
            return false;
        String correctAnswer = data.getAnswer();
        if (correctAnswer.contains("" + optionNo))
            return true;
        return false;
    }

    /**
     * Writes onto the TestQuestionData object held in testQuestionDataList. showAnswerResultDialog
     * and postQuestionDataToServer later read the same object.
     */
    private void setUserAnswer(boolean isCorrect, int optionNo) {
        TestQuestionData data = getQuestionData();
        if (data == null)
            return;
        data.setUserAnswerStatus(isCorrect);
        data.setUserSelectedOptions("" + optionNo);
    }

    /**
     * The "Selected" tag is what makes the next tap on this row deselect it in
     * onOptionViewClicked.
     */
    private void selectOptionView(final View rlOption, Button btnOption) {

        rlOption.setTag("Selected");

        rlOption.setBackground(getActivity().getResources().
                getDrawable(R.drawable.shape_rectangle_with_blue_border));
        btnOption.setBackground(getActivity().getResources().
                getDrawable(R.drawable.shape_circle_attempted_option));

        showSubmitFab(true);

    }

    /**
     * Besides resetting the row's look, this hides the submit button. Any deselect, including the
     * resets in onClick and setQuestionData, removes the ability to submit until an option is
     * chosen again.
     */
    private void unSelectOptionView(View rlOption, Button btnOption) {

        rlOption.setBackground(getActivity().getResources().
                getDrawable(R.drawable.rectangleshape));
        btnOption.setBackground(getActivity().getResources().
                getDrawable(R.drawable.shape_circle_notattempted_option));

        rlOption.setTag("UnSelected");

        showSubmitFab(false);
    }

    /**
     * Turns a touch on an option WebView into a selection on ACTION_DOWN. Returning true for every
     * event consumes the gesture, so the WebView itself does not handle the touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onClick(view);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Sets the sheet container's height to the full display height in pixels and forces the
     * expanded state. This way the practice screen opens fully instead of peeking.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Requires the context to be an Activity for the cast to succeed. heightPixels is the display
     * height reported by the default display.
     */
    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Shows a non-cancelable result popup based on the stored answer status. For a wrong answer,
     * the correct letter comes from getOption, so an answer of "3" reads "The correct answer is
     * 'C'". Its buttons either advance to the next question or simply close, leaving the current
     * question on screen.
     */
    private void showAnswerResultDialog() {
        Context context = getActivity();
        if (context == null)
            return;
        TestQuestionData testQuestionData = getQuestionData();
        if (testQuestionData == null)
            return;
        boolean isAnswerRight = testQuestionData.getUserAnswerStatus();
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = ((BaseActivity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.view_dialog_your_answer_result, null);
        dialog.setView(view);
        dialog.show();
        // Because the dialog cannot be dismissed by back or an outside tap, the user must choose
        // one of its two buttons.
        dialog.setCancelable(false);

        ImageView ivResultLogoStatus = (ImageView) view.findViewById(R.id.ivResultLogoStatus);
        TextView tvMsgTitle = (TextView) view.findViewById(R.id.tvMsgTitle);
        TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        TextView tvCorrectAnswer = (TextView) view.findViewById(R.id.tvCorrectAnswer);

        if (isAnswerRight) {
            ivResultLogoStatus.setBackgroundResource(R.drawable.shape_circle_green_gradeint);
            ivResultLogoStatus.setImageResource(R.drawable.ic_thumbs_up);
            tvMsgTitle.setText(context.getResources().getString(R.string.yay));
            tvMsg.setText(context.getResources().getString(R.string.right_answer));
            tvMsgTitle.setTextColor(Color.parseColor("#339E65"));
            tvMsg.setTextColor(Color.parseColor("#339E65"));
        } else {
            ivResultLogoStatus.setBackgroundResource(R.drawable.shape_circle_orange_gradeint);
            ivResultLogoStatus.setImageResource(R.drawable.ic_thumbs_down);
            tvMsgTitle.setText(context.getResources().getString(R.string.OOPS));
            tvMsg.setText(context.getResources().getString(R.string.wrong_answer));
            tvCorrectAnswer.setVisibility(View.VISIBLE);
            String answerOption =
                    getOption(testQuestionData.getAnswer());

            tvCorrectAnswer.setText("The correct answer is '" + answerOption + "'");
        }

        TextView tvNextQuestion = (TextView) view.findViewById(R.id.tvNextQuestion);
        tvNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decides between finishing and loading the next question from the current index.
                // The dialog is closed in both branches before the screen changes.
                if (isLastQuestionReached()) {
                    dialog.cancel();
                    onCompletePq();
                } else {
                    dialog.cancel();
                    setQuestionData();
                }
            }
        });

        TextView tvViewOptions = (TextView) view.findViewById(R.id.tvViewOptions);
        tvViewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the popup. The submit button was hidden on submit and stays hidden
                // until an option is tapped again.
                dialog.cancel();
            }
        });
    }

    /**
     * True when the current index is at or past the last element. For example, with 3 questions,
     * counter 2 gives 2 >= 2, so the next step is completion rather than setQuestionData.
     */
    private boolean isLastQuestionReached() {
        MLog.d("questionCounter", " " + questionCounter + "\t" + testQuestionDataList.size());
        if (questionCounter >= testQuestionDataList.size() - 1) {
            return true;
        }

        return false;
    }

    /**
     * Unlike the end-of-list branch in setQuestionData, this keeps the sheet open and shows the
     * completion overlay before notifying the listener.
     */
    private void onCompletePq() {
        animateCompletedPqView();
        if (similarQuestionBottomSheetInteractionListener != null)
            similarQuestionBottomSheetInteractionListener.onCompleteSimilarQuestionPractice();
    }

    /**
     * Clears every option's selection, advances questionCounter and renders the new question. Tags
     * are nulled after unSelectOptionView set them to "UnSelected"; onOptionViewClicked treats
     * both values as unselected. When the counter passes the end of the list, the sheet is
     * dismissed and the listener notified, but only if a listener was registered.
     */
    private void setQuestionData() {
        showSubmitFab(false);
        unSelectOptionView(rlOptionA, btnOptionA);
        unSelectOptionView(rlOptionB, btnOptionB);
        unSelectOptionView(rlOptionC, btnOptionC);
        unSelectOptionView(rlOptionD, btnOptionD);
        rlOptionA.setTag(null);
        rlOptionB.setTag(null);
        rlOptionC.setTag(null);
        rlOptionD.setTag(null);

        // Incremented before the bounds check, so from the initial -1 the first call lands on
        // index 0.
        questionCounter++;
        if (questionCounter < testQuestionDataList.size()) {
            TestQuestionData testQuestionData = getQuestionData();
            if (testQuestionData == null)
                return;

            String question = testQuestionData.getQuestion();
            String option1 = testQuestionData.getOption1();
            String option2 = testQuestionData.getOption2();
            String option3 = testQuestionData.getOption3();
            String option4 = testQuestionData.getOption4();


            // The displayed number is one-based while questionCounter is zero-based.
            tvQuestionNumber.setText("Question No. " + (questionCounter + 1));
            loadHtmlInWebView(wvQuestion, question, null);
            loadHtmlInWebView(wvOption1, option1, rlOptionA);
            loadHtmlInWebView(wvOption2, option2, rlOptionB);
            loadHtmlInWebView(wvOption3, option3, rlOptionC);
            loadHtmlInWebView(wvOption4, option4, rlOptionD);
        } else {
            if (similarQuestionBottomSheetInteractionListener != null) {
                dismiss();
                similarQuestionBottomSheetInteractionListener.onCompleteSimilarQuestionPractice();
            }
        }
    }

    /**
     * Falls back to an empty string when the key is absent. getQuestionDataFromApi then skips the
     * request.
     */
    private String getSimilarQuestionIds() {
        Bundle bundle = getArguments();
        if (bundle == null)
            return null;
        return bundle.getString("similarQuestionIds", "");
    }

    /**
     * Needs both an attached activity and arguments. The similar-question request is only issued
     * for a non-empty id string, and its result comes back through onAPIResponse under
     * REQUEST_TAG_GET_SIMILAR_QUESTIONS.
     */
    private void getQuestionDataFromApi() {
        if (getActivity() == null)
            return;
        if (getArguments() == null)
            return;
        ((BaseActivity) getActivity()).showProgressBar(progressBar);
        String similarQuestionIds = getSimilarQuestionIds();
        if (!TextUtils.isEmpty(similarQuestionIds))
            new TestManager(new TestParser(), this).getSimilarQuestionsDetail(REQUEST_TAG_GET_SIMILAR_QUESTIONS, similarQuestionIds);
    }

    /**
     * Hides the progress bar for every response before checking it. A failed response goes to the
     * activity's common error handling.
     */
    @Override
    public void onAPIResponse(AppData data, String tag) {
        if (getActivity() == null)
            return;

        ((BaseActivity) getActivity()).hideProgressBar(progressBar);
        if (data == null)
            return;

        if (data.isSucceeded()) {
            switch (tag) {
                case REQUEST_TAG_GET_SIMILAR_QUESTIONS:
                    // The list is replaced even when it is null or empty. getQuestionData guards
                    // both cases, and nothing is rendered for them.
                    testQuestionDataList = (ArrayList<TestQuestionData>) data.getData();
                    if (testQuestionDataList != null && !testQuestionDataList.isEmpty()) {
                        setQuestionData();
                    }
                    break;
            }
        } else {
            ((BaseActivity) getActivity()).handleCommonErrors(data);
        }
    }

    /**
     * Shows the server message as a short toast. The list and counter are left unchanged.
     */
    @Override
    public void onInternalServerError(String message, String tag) {

        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).hideProgressBar(progressBar);
        ((BaseActivity) getActivity()).showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).hideProgressBar(progressBar);
        ((BaseActivity) getActivity()).showShortToast(e.getMessage());
    }

    /**
     * Returns the question at questionCounter, or null while no list is loaded or once the counter
     * has moved past its end. Callers rely on setQuestionData having advanced the counter from -1
     * before a non-empty list is read.
     */
    private TestQuestionData getQuestionData() {
        if (testQuestionDataList == null || testQuestionDataList.isEmpty() || questionCounter >= testQuestionDataList.size())
            return null;
        return testQuestionDataList.get(questionCounter);
    }

    /**
     * Reveals the completion layout and slides the frml view in from below. Clearing the animation
     * on end leaves the view in its final laid-out position.
     */
    public void animateCompletedPqView() {
        if (getActivity() == null)
            return;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        main_content.setVisibility(View.VISIBLE);
        layoutCompletePqParent.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.frml).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.findViewById(R.id.frml).clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Keeps the floating button and its "submit" label in step. It does nothing if called before
     * initUi has found the button.
     */
    private void showSubmitFab(boolean isShow) {
        if (fab == null)
            return;
        if (isShow) {
            fab.show();
            tvSubmit.setVisibility(View.VISIBLE);
        } else {
            fab.hide();
            tvSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the stored answer string to its option letter. Any value other than "1" to "4",
     * including a multi-digit answer, yields an empty string.
     */
    private String getOption(String answer) {
        switch (answer) {
            case "1":
                return "A";
            case "2":
                return "B";
            case "3":
                return "C";
            case "4":
                return "D";
            default:
                return "";
        }
    }

    /**
     * Implemented by the host that opened the sheet. It is called once the user finishes the
     * similar questions, either from the result dialog on the last question or when
     * setQuestionData runs past the end of the list.
     */
    public interface SimilarQuestionBottomSheetInteractionListener {
        public void onCompleteSimilarQuestionPractice();
    }
}
