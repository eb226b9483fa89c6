/*
 * Shows a question that takes a written answer. setQuestionData reads the TestQuestionData stored
 * under "questionData", updates its attempt status, shows the question number and renders the
 * question HTML. The user can toggle a review mark through btnMarkQuestionForReview, which updates
 * the same argument object and refreshes the button. The options label and the clear-response
 * button are hidden on this screen. loadHtmlInWebView is overridden to prepend MathJax for content
 * containing "<math", using mathJx, which onCreateView reads before onViewCreated runs.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.utils.TestConstants;

public class WrittenTypeTestQuestionFragment extends TestQuestionTypeBaseFragment implements View.OnClickListener {

    private TextView btnMarkQuestionForReview;
    private TextView btnClearResponse;
    private WebView wvQuestion;
    private TextView tvQuestionNumber;
    private ImageView ivClose;
    private LinearLayout llMarkQuestionForReview;
    private ProgressBar progressBar;
    /**
     * Read in onCreateView, which runs before onViewCreated calls setQuestionData and, through it,
     * loadHtmlInWebView.
     */
    private String mathJx;

    /**
     * The bundle should hold the question under "questionData", because both setQuestionData and
     * onClick read that key.
     */
    public static WrittenTypeTestQuestionFragment newInstance(Bundle bundle) {
        WrittenTypeTestQuestionFragment fragment = new WrittenTypeTestQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mathJx= FileUtils.getMathJaxFile(getActivity());
        return inflater.inflate(R.layout.fragment_test_question_written_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initUi must assign the view fields before setClickListener and setQuestionData use them.
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        setQuestionData();
    }

    private void setClickListener(){
        btnMarkQuestionForReview.setOnClickListener(this);
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        // Shown while the question loads. setQuestionData hides it only at its end, so the error
        // return leaves it showing.
        showProgressBar(progressBar);

        ivClose = view.findViewById(R.id.ivClose);
        tvQuestionNumber = view.findViewById(R.id.tvQuestionNumber);
        wvQuestion = view.findViewById(R.id.wvQuestion);
        initWebView(wvQuestion);
        llMarkQuestionForReview = view.findViewById(R.id.llMarkQuestionForReview);
        btnMarkQuestionForReview = view.findViewById(R.id.btnMarkQuestionForReview);
        btnClearResponse = view.findViewById(R.id.btnClearResponse);
        TextView tvOptionsLabel = view.findViewById(R.id.tvOptionsLabel);

        // INVISIBLE keeps the label's space in the layout, while GONE removes the clear-response
        // button entirely.
        tvOptionsLabel.setVisibility(View.INVISIBLE);
        btnClearResponse.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnMarkQuestionForReview){
            // Reads the same argument object on every tap. markQuestionForReview changes it, and
            // the button redraw then reflects the new state.
            TestQuestionData testQuestionData = (TestQuestionData)getArguments().get("questionData");
            if(testQuestionData == null){
                showShortToast("Sorry! Something went wrong. Please try again later.");
                return;
            }

            markQuestionForReview(testQuestionData);
            setQuestionForReviewBtnUi(btnMarkQuestionForReview, testQuestionData);
        }
    }

    private void setQuestionData(){
        TestQuestionData testQuestionData = (TestQuestionData)getArguments().get("questionData");
        if(testQuestionData == null){
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        // The status is recorded as soon as the question is shown, before anything is rendered.
        markQuestionAttemptStatus(testQuestionData);

        // getQuestionIndex is zero-based, so index 0 is shown as "1".
        int questionNumber = testQuestionData.getQuestionIndex() + 1;
        tvQuestionNumber.setText(questionNumber + "");

        String questionText = testQuestionData.getQuestion();
        loadHtmlInWebView(wvQuestion, questionText, null);

        llMarkQuestionForReview.setVisibility(View.VISIBLE);
        setQuestionForReviewBtnUi(btnMarkQuestionForReview, testQuestionData);
        hideProgressBar(progressBar);
    }

    @Override
    public void loadHtmlInWebView(WebView webView, String htmlData, RelativeLayout rlText) {
        if(rlText != null) {
            if (TextUtils.isEmpty(htmlData)) {
                rlText.setVisibility(View.GONE);
                return;
            } else {
                rlText.setVisibility(View.VISIBLE);
            }
        }

        if(!TextUtils.isEmpty(htmlData)){
            if(htmlData.contains("<math")){
                String finalData = "";
                finalData += mathJx + "</div></body></html>";
                finalData += htmlData;
                webView.loadDataWithBaseURL(null,  finalData, "text/html", "UTF-8", null);
            } else {
                String finalData = "";
                finalData += htmlData;
                webView.loadDataWithBaseURL(null,  finalData, "text/html", "UTF-8", null);
            }
        }
    }

    private void setAttemptStatus(TestQuestionData testQuestionData){
        // The mark flag picks the marked or unmarked pair, and a null or "" getUserSelectedOptions
        // picks the not-attempted member of that pair. For example, a marked question with a
        // non-empty response becomes ATTEMPTED_AND_MARKED.
        if(testQuestionData == null){
            return;
        }

        // 4: marked, not answered; 3: marked and answered; 2: not answered; 1: answered
        if(testQuestionData.isMarkQuestionStatus()){
            if(TextUtils.isEmpty(testQuestionData.getUserSelectedOptions())){
                testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED);
            } else {
                testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED);
            }
        } else {
            if(TextUtils.isEmpty(testQuestionData.getUserSelectedOptions())){
                testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED);
            } else {
                testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
            }
        }
    }

    /**
     * Empty, so a clear-screen request leaves this fragment unchanged.
     */
    @Override
    public void onClearScreen() {
    }
}
