/*
 * Shows a 45-second countdown with a progress bar and seconds label while the number is verified
 * by call. The countdown starts as soon as the view is created. When it runs out, the bar and
 * label are hidden and authListener is told that verification timed out. The timer is cancelled in
 * onDestroyView, so it cannot fire after the views are gone.
 */
package com.quavodor.modules.app_init_auth.controller.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.R;

public class DropCallFragment extends AuthFragment {

    private TextView tvSubTitle;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also sets the scale for the progress percentage.
     */
    private final int TIMER_WILL_STOP_IN_SECONDS = 45;
    private CountDownTimer countDownTimer;
    private TextView tvTime;

    public static DropCallFragment newInstance(String isdCode, String mobileNumber) {
        DropCallFragment fragment = new DropCallFragment();
        Bundle args = new Bundle();
        args.putString("isdCode", isdCode);
        args.putString("mobileNumber", mobileNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drop_call, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        tvTime = (TextView)view.findViewById(R.id.tvTime);
        tvSubTitle = (TextView)view.findViewById(R.id.tvSubTitle);
        if (getArguments() != null) {
            String isdCode = getArguments().getString("isdCode");
            String mobileNumber = getArguments().getString("mobileNumber");
            tvSubTitle.setText("Sit back and Relax while we verify your phone number " + isdCode + " " + mobileNumber);
        }
        // The countdown starts with the view, so each new view restarts the full 45 seconds.
        startTimerToResendOtp();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void startTimerToResendOtp() {
        countDownTimer = null;
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        // Ticks once per second. Each tick shows the remaining whole seconds in tvTime and the
        // elapsed percentage on the bar.
        countDownTimer =  new CountDownTimer(TIMER_WILL_STOP_IN_SECONDS*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                // For example, with 15 seconds left, (45 - 15) * 100 / 45 = 66.
                int progress = (TIMER_WILL_STOP_IN_SECONDS - seconds) * 100 / (TIMER_WILL_STOP_IN_SECONDS);
                progressBar.setProgress(progress);
                tvTime.setText(seconds + "");
            }

            public void onFinish() {
                progressBar.setMax(100);
                tvTime.setText("0");
                progressBar.setProgress(100);
                // The 100 ms delay lets the full bar and "0" be drawn before the views are hidden
                // and the timeout is reported.
                progressBar.postDelayed(() -> {
                    progressBar.setVisibility(View.GONE);
                    tvTime.setVisibility(View.GONE);
                    authListener.onDropCallVerificationTimeOut();
                }, 100);
            }
        }.start();
    }

    public void stopTimerToResendOtp() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Cancelled before the views are torn down, so onTick and onFinish never touch released views
     * or report a timeout afterwards.
     */
    @Override
    public void onDestroyView() {
        stopTimerToResendOtp();
        super.onDestroyView();
    }

}
