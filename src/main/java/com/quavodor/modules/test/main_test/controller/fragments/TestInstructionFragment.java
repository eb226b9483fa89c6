/*
 * Shows the screen before a test starts: the number of questions, the time available written as
 * hours, minutes and seconds, and the instructions, all read from the fragment arguments. The
 * instructions render as HTML in a WebView, and a fallback layout is shown instead when they are
 * empty. Next is the only button with a listener, and its click is forwarded to the host, which
 * must implement FragmentInteractionListener because onAttach casts the context to it. The API
 * response callbacks have empty bodies.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestInstructionsData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class TestInstructionFragment extends TestBaseFragment implements View.OnClickListener,
        OnAPIResponseListener{
    
    private TextView btnNextQuestion;
    private TextView btnPreviousQuestion;

    private WebView wvInstructions;
    private LinearLayout llInstructions;

    private ProgressBar progressBar;
    private TextView tvNoOfQues;
    private TextView tvTime;

    /**
     * Set in onAttach from the host context; the setter can replace it later.
     */
    private TestInstructionFragment.FragmentInteractionListener fragmentInteractionListener;


    public TestInstructionFragment() {
        // Required empty public constructor
    }

    public void setFragmentInteractionListener(TestInstructionFragment.FragmentInteractionListener fragmentInteractionListener) {
        this.fragmentInteractionListener = fragmentInteractionListener;
    }

    public static TestInstructionFragment newInstance(Bundle bundle) {
        TestInstructionFragment fragment = new TestInstructionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static interface FragmentInteractionListener {
        void onClickNextBtn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_test_launcher, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        setTestInstructionData();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast throws a ClassCastException if the host does not implement
        // FragmentInteractionListener.
        fragmentInteractionListener = (TestInstructionFragment.FragmentInteractionListener) context;
    }

    private void initUi(View view) {
        btnNextQuestion = view.findViewById(R.id.btnNextQuestion);
        btnPreviousQuestion = view.findViewById(R.id.btnPreviousQuestion);
        btnNextQuestion.setVisibility(View.VISIBLE);
        // Only forward navigation applies here, so the previous button is hidden and gets no
        // listener.
        btnPreviousQuestion.setVisibility(View.GONE);

        wvInstructions = (WebView) view.findViewById(R.id.wvInstructions);
        llInstructions = (LinearLayout) view.findViewById(R.id.llInstructions);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        tvNoOfQues = (TextView) view.findViewById(R.id.tvNoOfQues);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        // Through the base class, this also reads the MathJax markup and enables JavaScript.
        initWebView(wvInstructions);
    }

    private void setClickListener() {
        btnNextQuestion.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only the next button is registered with this listener; any other id falls through with
        // no effect.
        switch (view.getId()) {
            case R.id.btnNextQuestion:
                if(fragmentInteractionListener != null)
                    fragmentInteractionListener.onClickNextBtn();
                break;
        }
    }


    // --------
    // Data...
    // --------

    private void setTestInstructionData() {
        // Missing instruction data shows a toast and returns before any field is filled.
        TestInstructionsData mTestInstructionsData = getTestInstructionData();
        if (mTestInstructionsData == null) {
            if(getBaseActivity() != null)
                getBaseActivity().showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            AttemptHistoryData attemptHistoryData = (AttemptHistoryData) bundle.getSerializable("attemptHistory");
            int testType = bundle.getInt("testCategory", -1);
            // The time source is chosen in this order: the attempt's remaining time, used as
            // seconds; then, for category 5, the duration; otherwise the duration in minutes
            // converted to seconds. For example, 30 minutes becomes 1800 seconds and reads "30 min
            // ".
            if(attemptHistoryData != null)
                calculateTime(attemptHistoryData.getTime_left());
            else if (testType == 5) {
                // Category 5 duration is already in seconds
                calculateTime(mTestInstructionsData.getDuration());
            } else {
                calculateTime(mTestInstructionsData.getDuration() *60);
            }
        }

        tvNoOfQues.setText("" + mTestInstructionsData.getNoOfQuestions());
        String instrunctions = mTestInstructionsData.getInstructions();
        // The literal text "null", in any case, counts as no instructions.
        if (TextUtils.isEmpty(instrunctions) || instrunctions.equalsIgnoreCase("null")) {
            llInstructions.setVisibility(View.VISIBLE);
            wvInstructions.setVisibility(View.GONE);
        } else {
            llInstructions.setVisibility(View.GONE);
            wvInstructions.setVisibility(View.VISIBLE);
            try {
                // URLEncoder turns spaces into '+', which loadData would show literally, so they
                // are turned back into spaces; a real plus sign is encoded as %2B and survives.
                wvInstructions.loadData(URLEncoder.encode(mTestInstructionsData.getInstructions(), "utf-8").replaceAll("\\+", " "), "text/html; charset=UTF-8", null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        hideProgressBar(progressBar);
    }


    /**
     * Takes seconds. Example: 3725 gives 5 seconds and 62 total minutes, which splits into 2
     * minutes and 1 hour, shown as "01 hour 02 min 05 secs ". A zero part is dropped, so 3600
     * shows "01 hour " and 0 shows an empty text.
     */
    private void calculateTime(int mRemainingTime) {
        int mSec = mRemainingTime % 60;
        int mHour = (mRemainingTime / 60);
        int mMin = mHour % 60;
        mHour /= 60;
        String dHour = getPaddedString(mHour, " hour ");
        String dMin = getPaddedString(mMin, " min ");
        String dSec = getPaddedString(mSec, " secs ");
        tvTime.setText(dHour + dMin + dSec);
    }

    /**
     * Zero or negative values give an empty string, and values from 1 to 9 get a leading zero.
     */
    private synchronized String getPaddedString(int value, String c) {
        String s = "";
        if (value > 0) {
            if (value < 10) {
                s = "0" + value + c;
            } else {
                s = value + c;
            }
        }
        return s;
    }

    private TestInstructionsData getTestInstructionData() {
        if (getArguments() == null)
            return null;

        // Returns null when the "passedInstructionData" entry is missing, which makes
        // setTestInstructionData show its error toast.
        return (TestInstructionsData) getArguments().getSerializable("passedInstructionData");
    }


    // Events from backend..


    @Override
    public void onAPIResponse(AppData data, String responseCode) {

    }

    @Override
    public void onAPIParsingException(JSONException exceptionMessage, String responseCode) {

    }

    @Override
    public void onInternalServerError(String errMsg, String responseCode) {

    }
}
