/*
 * Shows a test's instructions in a WebView and passes taps on the Next button to a host-supplied
 * listener. onViewCreated binds the views, wires the click listener and then renders the
 * TestInstructionsData stored under "passedInstructionData" in the arguments. If that data is
 * missing, a toast is shown and nothing is loaded. The class also implements
 * OnAPIResponseListener: each callback hides the progress bar while the fragment is attached and
 * reports errors by toast or through handleCommonErrors. Taps on Next do nothing until
 * setOnFragmentInteractionListener has been called.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.test.main_test.model.data.TestInstructionsData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import org.json.JSONException;

public class TestLauncherFragment extends TestBaseFragment implements View.OnClickListener, OnAPIResponseListener {

    /**
     * Set only through setOnFragmentInteractionListener. It may stay null, and onClick then
     * ignores the tap.
     */
    private TestLauncherFragmentInteractionListener onFragmentInteractionListener;

    private TextView btnPreviousQuestion;
    private TextView btnNextQuestion;
    private WebView wvQuestion;
    private ProgressBar progressBar;

    /**
     * The bundle should carry the instructions under "passedInstructionData", because
     * setInstructionData reads that key.
     */
    public static TestLauncherFragment newInstance(Bundle bundle) {
        TestLauncherFragment fragment = new TestLauncherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnFragmentInteractionListener(TestLauncherFragmentInteractionListener onFragmentInteractionListener) {
        this.onFragmentInteractionListener = onFragmentInteractionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_launcher, container, false);
    }

    /**
     * The order matters: initUi assigns the view fields that setClickListener and
     * setInstructionData dereference next.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        setInstructionData();
    }

    private void initUi(View rootView) {
        btnNextQuestion = rootView.findViewById(R.id.btnNextQuestion);
        btnPreviousQuestion = rootView.findViewById(R.id.btnPreviousQuestion);

        // This screen only moves forward, so Next is shown and Previous is hidden and never gets a
        // listener.
        btnNextQuestion.setVisibility(View.VISIBLE);
        btnPreviousQuestion.setVisibility(View.GONE);

        wvQuestion = rootView.findViewById(R.id.wvQuestion);
        progressBar = rootView.findViewById(R.id.progressBar);

        initWebView(wvQuestion);
    }

    private void setClickListener(){
        btnNextQuestion.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNextQuestion){
            if(onFragmentInteractionListener != null){
                onFragmentInteractionListener.onClickNextBtn();
            }
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (getBaseActivity() != null) {
            hideProgressBar(progressBar);
        }
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag) {
                    case "request_tag_get_test_instructions":
                        break;
                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // Returns early when no base activity is attached, so a late error never touches the views
        // or shows a toast.
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        showShortToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        showShortToast(exception.getMessage());
    }

    /**
     * The fetch is asynchronous and its result comes back through the callbacks under the same tag
     * as the switch case in onAPIResponse. The progress bar stays visible until one of those
     * callbacks hides it.
     */
    private void getTestInstructionData(){
        showProgressBar(progressBar);
        TestManager mainTestManager = new TestManager(new TestParser(), this);
        mainTestManager.getTestInstructions("request_tag_get_test_instructions", 434343434);
    }

    /**
     * Missing arguments and a missing instructions object both end in the toast and an early
     * return, leaving the WebView empty.
     */
    private void setInstructionData(){
        TestInstructionsData instructionsData = null;
        if (getArguments() != null){
            instructionsData = (TestInstructionsData) getArguments().getSerializable("passedInstructionData");
        }
        if (instructionsData == null){
            if (getBaseActivity() != null) {
                getBaseActivity().showShortToast("Sorry! Something went wrong. Please try again later.");
            }
            return;
        }
        String testInstructionData = instructionsData.getInstructions();
        loadHtmlInWebView(wvQuestion, testInstructionData, null);
        hideProgressBar(progressBar);
    }

    public interface TestLauncherFragmentInteractionListener {
        /**
         * Called once for each tap on Next, and only when a listener has been set.
         */
        void onClickNextBtn();
    }
}
