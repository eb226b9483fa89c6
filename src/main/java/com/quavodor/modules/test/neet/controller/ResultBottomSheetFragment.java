/*
 * Shows the outcome of one answered practice question in a bottom sheet dialog. It shows a right
 * or wrong banner, the correct option letter, why the chosen option is wrong, the underlying
 * concept, the reference, the solution and the possible cases. Each text section is rendered in a
 * WebView and hidden when its text is empty. Everything comes from the arguments bundle: a
 * serialized TestQuestionData under "questionData", a comma-separated "questionId" list and an
 * "isLastQuestionReached" flag. setupDialog inflates the layout, loads the MathJax page, binds
 * views in initUi, hooks the sheet behaviour and finally fills content in setData. Next, back and
 * dismiss events go to the host fragment set through setCallBackListener.
 */
package com.quavodor.modules.test.neet.controller;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

import static android.content.ContentValues.TAG;

/**
 * Bottom sheet whose button label and click action depend on how many question ids were passed and
 * whether the last question has been reached.
 */
public class ResultBottomSheetFragment extends BottomSheetDialogFragment {
    private View fabSubmit;
    private FloatingActionButton fab;
    private BottomSheetInteractionListener bottomSheetInteractionListener;
    private WebView wvWrongOptionDescription, wvUnderlyingConceptDescription, wvReferenceWithNcertDescription;
    private WebView wvAnswerExplanationDescription, wvPossibleDescription;
    private ImageView ivResultLogoStatus;
    private TextView tvMsgTitle;
    private TextView tvMsg;
    private TextView btnPracticeSimilarQuestion;
    private TextView tvCorrectAnswer;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Built by splitting the "questionId" argument on commas; more than one entry selects the
     * next/end behaviour, otherwise the button acts as "Back".
     */
    String[] questionIds=null;
    boolean isLastQuestionReached=false;
    private TestPracticeQuestionFragment hostFragment;
    /**
     * MathJax page text, read in setupDialog before setData so loadHtmlInWebView can prefix it to
     * content containing math markup.
     */
    private String mathJx;
    /**
     * Inflated content view, kept so setData can find and hide section containers by id.
     */
    private View root;

    /**
     * The bundle becomes the fragment arguments, so the data survives recreation and is read back
     * by initUi and getQuestionData.
     */
    public static ResultBottomSheetFragment newInstance(Bundle bundle) {
        ResultBottomSheetFragment fragment = new ResultBottomSheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The same fragment is both the listener for this sheet and the host handed on to the
     * similar-question sheet. It is held only in fields, so a recreated instance has no listener
     * until this is called again; every callback site checks for null.
     */
    public void setCallBackListener(TestPracticeQuestionFragment hostFragment){
        this.hostFragment = hostFragment;
        this.bottomSheetInteractionListener = hostFragment;
    }

    /**
     * The window exists by onStart, so the 0.80 dim and the dim flag can be applied to its
     * attributes here.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Set the dim amount
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.80f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    /**
     * The style must be set before the dialog is created, which is why it happens in onCreate and
     * not in setupDialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    /**
     * Order matters here. The content must be set on the dialog before root has the parent whose
     * layout params hold the behaviour. mathJx and initUi must run before setData, which uses
     * both, and the behaviour must be found before setBottomSheetStateListener uses it.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        root = View.inflate(getContext(), R.layout.frag_result_bttom_sheet, null);
        dialog.setContentView(root);
        mathJx= FileUtils.getMathJaxFile(getActivity());
        initUi(root);
        setBottomSheetHeight();
        // The parent of root is the sheet container created by the dialog; its CoordinatorLayout
        // params carry the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) root.getParent())
                .getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // Peek height is set to the content's measured height so the collapsed sheet shows all
            // of it; the height is known only after a layout pass.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes this run only for the first layout pass.
                    root.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                    int bottomSheetHeight = root.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(bottomSheetHeight);
                }
            });
        }
        setBottomSheetStateListener();
        setData();
    }

    /**
     * Only the hidden state has an effect. Swiping the sheet away notifies the listener and then
     * dismisses the dialog, so no empty dialog remains; the other states are only logged.
     */
    private void setBottomSheetStateListener() {
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.d(TAG, "State Hidden");
                        if(bottomSheetInteractionListener!=null){
                            bottomSheetInteractionListener.onDismissBottomSheet();
                        }
                        if(getDialog() != null) getDialog().dismiss();
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.d(TAG, "State Expanded");
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.d(TAG, "State Collapsed");
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.d(TAG, "State Dragging");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.d(TAG, "State Settling");
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Binds the five description WebViews with transparent backgrounds and JavaScript enabled. It
     * then sets the floating button label from the arguments. For example, "12,15,20" gives three
     * ids and shows "NEXT\nQuestion", or "END" when the last question is reached. "12" or an empty
     * string gives one element and shows "Back".
     */
    private void initUi(View root) {
        wvWrongOptionDescription = root.findViewById(R.id.wvWrongOptionDescription);
        wvWrongOptionDescription.setBackgroundColor(Color.TRANSPARENT);
        initWebView(wvWrongOptionDescription);
        wvUnderlyingConceptDescription = root.findViewById(R.id.wvUnderlyingConceptDescription);
        wvUnderlyingConceptDescription.setBackgroundColor(Color.TRANSPARENT);
        initWebView(wvUnderlyingConceptDescription);
        wvReferenceWithNcertDescription = root.findViewById(R.id.wvReferenceWithNcertDescription);
        wvReferenceWithNcertDescription.setBackgroundColor(Color.TRANSPARENT);
        initWebView(wvReferenceWithNcertDescription);
        wvAnswerExplanationDescription = root.findViewById(R.id.wvAnswerExplanationDescription);
        wvAnswerExplanationDescription.setBackgroundColor(Color.TRANSPARENT);
        initWebView(wvAnswerExplanationDescription);
        wvPossibleDescription = root.findViewById(R.id.wvPossibleDescription);
        wvPossibleDescription.setBackgroundColor(Color.TRANSPARENT);
        initWebView(wvPossibleDescription);

        final CoordinatorLayout cl = root.findViewById(R.id.clFabNextQuestion);
        final FloatingActionButton fabNextQuestion = root.findViewById(R.id.fabNextQuestion);
        final TextView tvFabNextQuestion=root.findViewById(R.id.tvFabNextQuestion);
        this.tvCorrectAnswer = root.findViewById(R.id.tvCorrectAnswer);

        if (getArguments() != null) {
            isLastQuestionReached = getArguments().getBoolean("isLastQuestionReached",false);
            String questionId = getArguments().getString("questionId","");
            // split never returns null; an empty string yields one empty element, so the length
            // test alone decides the mode.
            questionIds=questionId.split(",");
            if (questionIds!=null && questionIds.length>1) {
                if(isLastQuestionReached) {
                    tvFabNextQuestion.setText("END");
                }else{
                    tvFabNextQuestion.setText("NEXT\nQuestion");
                }
            }else {
                tvFabNextQuestion.setText("Back");
            }
        }

        // Mirrors the label logic. For "next", the listener is called before the sheet is
        // dismissed. For "end" and "back", the sheet is dismissed first and then onClickGoBack
        // fires.
        fabNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionIds!=null&& questionIds.length>1){


                    if(isLastQuestionReached){
                        dismiss();
                        if(bottomSheetInteractionListener!=null){
                            bottomSheetInteractionListener.onClickGoBack();
                        }
                    }else{
                        if(bottomSheetInteractionListener!=null){
                            bottomSheetInteractionListener.onClickNextQuestion();
                        }
                        dismiss();
                    }

                }else {
                    dismiss();
                    if(bottomSheetInteractionListener!=null){
                        bottomSheetInteractionListener.onClickGoBack();
                    }
                }
            }
        });
        this.btnPracticeSimilarQuestion = root.findViewById(R.id.btnPracticeSimilarQuestion);
        // The button is hidden by setData when the question has no similar question ids.
        btnPracticeSimilarQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSimilarQuestionBottomSheet("");
            }
        });
        this.ivResultLogoStatus = root.findViewById(R.id.ivResultLogoStatus);
        this.tvMsgTitle = root.findViewById(R.id.tvMsgTitle);
        this.tvMsg = root.findViewById(R.id.tvMsg);
    }

    /**
     * Opens the similar-question sheet with the question's similar ids, or "" when no data is
     * present, plus the same question data. The host fragment is forwarded so that sheet reports
     * to the same listener.
     */
    private void openSimilarQuestionBottomSheet(String msg) {
        if(getActivity()!=null){
            TestQuestionData testQuestionData=getQuestionData();
            PracticeSimilarQuestionBottomSheetFragment fragment = PracticeSimilarQuestionBottomSheetFragment.newInstance(
                    testQuestionData!=null?testQuestionData.getSimilarQuestionIds():"",getQuestionData());
            fragment.show(getActivity().getSupportFragmentManager(), "PracticeSimilarQuestionBottomSheetFragment");
            fragment.setCallBackListener(hostFragment);
        }
    }

    /**
     * Applied to every description WebView so the MathJax scripts can run and text is decoded as
     * UTF-8.
     */
    private void initWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    /**
     * Content containing a "<math" tag is prefixed with the MathJax page and closing markup. Other
     * content is loaded unchanged. Both are loaded with a null base URL as UTF-8 HTML.
     */
    private void loadHtmlInWebView(WebView webView, String text) {
        if (text.contains("<math")) {
            text = mathJx + "</div></body></html>" + text;
            webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
        } else {
            String summary = "" + text;
            webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
        }

        // Dismiss the sheet on back press.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the dialog does not also handle it; the
                // listener is told before the dialog closes.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(bottomSheetInteractionListener!=null){
                        bottomSheetInteractionListener.onDismissBottomSheet();
                    }
                    if(getDialog() != null) getDialog().dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Does nothing without question data or a root view. A right answer shows the green thumbs-up
     * banner and hides the wrong-option section and the correct-answer line. For a wrong answer
     * with answer "3" and user choice "1", it shows "The correct answer is 'C'" and "WHY OPTION
     * 'A' IS WRONG" with the getdR1 text. It hides that section if the text is empty.
     */
    private void setData() {
        TestQuestionData testQuestionData=getQuestionData();
        if(testQuestionData==null || root==null){
            return;
        }
        Boolean status = testQuestionData.getUserAnswerStatus();
        Context activity = getActivity();
        if (activity != null) {
            if (status) {
                this.ivResultLogoStatus.setBackgroundResource(R.drawable.shape_circle_green_gradeint);
                this.ivResultLogoStatus.setImageResource(R.drawable.ic_thumbs_up);
                this.tvMsgTitle.setText(activity.getResources().getString(R.string.yay));
                this.tvMsg.setText(activity.getResources().getString(R.string.right_answer));
                this.tvMsgTitle.setTextColor(Color.parseColor("#339E65"));
                this.tvMsg.setTextColor(Color.parseColor("#339E65"));
                root.findViewById(R.id.llWrongOptionDescription).setVisibility(View.GONE);
                tvCorrectAnswer.setVisibility(View.GONE);
            } else {
                this.ivResultLogoStatus.setBackgroundResource(R.drawable.shape_circle_orange_gradeint);
                this.ivResultLogoStatus.setImageResource(R.drawable.ic_thumbs_down);
                this.tvMsgTitle.setText(activity.getResources().getString(R.string.OOPS));
                this.tvMsg.setText(activity.getResources().getString(R.string.wrong_answer));
                tvCorrectAnswer.setVisibility(View.VISIBLE);
                tvCorrectAnswer.setText("The correct answer is '"+getOption(testQuestionData.getAnswer())+"'");


                String whyOption= testQuestionData.getUserSelectedOptions();
                root.findViewById(R.id.llWrongOptionDescription).setVisibility(View.VISIBLE);
                ((TextView)root.findViewById(R.id.TvWrongOptionTitle)).setText("WHY OPTION '"+getOption(whyOption)+"' IS WRONG");
                String a =getWhyOptionIsWongText(testQuestionData,whyOption);
                if(TextUtils.isEmpty(a)){
                    root.findViewById(R.id.llWrongOptionDescription).setVisibility(View.GONE);
                }else{
                    loadHtmlInWebView(wvWrongOptionDescription, a);
                }

            }
        }
        // Null and empty both become "", so each section below is hidden rather than loading empty
        // content.
        String underlyingConceptText = TextUtils.isEmpty(testQuestionData.getUnderlyingConcept()) ? "" : testQuestionData.getUnderlyingConcept();
        if (TextUtils.isEmpty(underlyingConceptText)) {
            root.findViewById(R.id.llUnderlyingConcept).setVisibility(View.GONE);
        } else {
            loadHtmlInWebView(wvUnderlyingConceptDescription, underlyingConceptText);
        }
        String referenceText = TextUtils.isEmpty(testQuestionData.getNcertReference()) ? "" : testQuestionData.getNcertReference();
        if (TextUtils.isEmpty(referenceText)) {
            root.findViewById(R.id.llReferenceWithNcert).setVisibility(View.GONE);
        } else {
            loadHtmlInWebView(wvReferenceWithNcertDescription, referenceText);
        }
        // The shared parent is hidden only when both the concept and the reference sections are
        // hidden.
        if (TextUtils.isEmpty(underlyingConceptText) && TextUtils.isEmpty(referenceText)) {
            root.findViewById(R.id.llUnderlyingConceptAndNcertParent).setVisibility(View.GONE);
        }

        String solutionText = testQuestionData.getSolution();
        if (TextUtils.isEmpty(solutionText)) {
            root.findViewById(R.id.llAnswerExplanation).setVisibility(View.GONE);
        } else {
            loadHtmlInWebView(wvAnswerExplanationDescription, solutionText);
        }
        String possibleCasesText = testQuestionData.getPossibleCases();
        if (TextUtils.isEmpty(possibleCasesText)) {
            root.findViewById(R.id.llPossibleQuestions).setVisibility(View.GONE);
        } else {
            loadHtmlInWebView(wvPossibleDescription, possibleCasesText);
        }
        // Without similar question ids there is nothing to practice, so the button is removed.
        if(TextUtils.isEmpty(testQuestionData.getSimilarQuestionIds())){
            btnPracticeSimilarQuestion.setVisibility(View.GONE);
        }
    }

    /**
     * Reads from the arguments on each call, so it returns null when no bundle was set.
     */
    private TestQuestionData getQuestionData(){
        Bundle bundle=getArguments();
        if(bundle==null){
            return null;
        }
        return (TestQuestionData) bundle.getSerializable("questionData");
    }

    /**
     * Maps option "1" to "4" to the matching getdR text, giving "" when that text is empty or the
     * option is anything else.
     */
    private String getWhyOptionIsWongText(TestQuestionData testQuestionData,String option){
        switch (option) {
            case "1":
                return !TextUtils.isEmpty(testQuestionData.getdR1()) ?
                        testQuestionData.getdR1() : "";
            case "2":
                return !TextUtils.isEmpty(testQuestionData.getdR2()) ?
                        testQuestionData.getdR2() : "";
            case "3":
                return !TextUtils.isEmpty(testQuestionData.getdR3()) ?
                        testQuestionData.getdR3() : "";
            case "4":
                return !TextUtils.isEmpty(testQuestionData.getdR4()) ?
                        testQuestionData.getdR4() : "";
            default:
                return "";
        }


    }

    /**
     * Converts option numbers "1" to "4" into letters "A" to "D"; any other value gives "",
     * leaving empty quotes in the displayed text.
     */
    private String getOption(String option){
        switch (option) {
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
    private void setBottomSheetHeight() {
    }

    /**
     * onClickNextQuestion fires before the sheet is dismissed. onClickGoBack fires after it is
     * dismissed. onDismissBottomSheet fires when the sheet is hidden or back is pressed inside a
     * WebView.
     */
    public interface BottomSheetInteractionListener {
        void onClickNextQuestion();
        void onClickGoBack();
        void onDismissBottomSheet();
    }
}
