/*
 * Shows the OTP entry step for one country and mobile number, passed in as arguments. When the
 * view is created, it starts the Play services SMS Retriever and registers a receiver for its
 * broadcast. A retrieved message is scanned for a code, which is filled in and submitted
 * automatically. Manual entry is submitted through the Next button or the keyboard's Done action.
 * Submission checks that the field is not blank and passes the code to authListener. A 30-second
 * countdown gates the Resend OTP link. The countdown restarts on entry when SharedPrefUtils
 * records that an OTP was already sent for this country and number. The receiver and timer are
 * released in onDestroy.
 */
package com.quavodor.modules.app_init_auth.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.validator.FormValidatorBuilder;

public class AskOTPFragment extends AuthFragment {

    private TextInputLayout tilOtp;
    private EditText etOtp;
    private TextView tvSubTitle;
    private TextView tvResend;
    private ProgressBar progressBar;
    /**
     * Length of the resend countdown. It also scales the progress bar, so changing it changes
     * both.
     */
    private final int TIMER_WILL_STOP_IN_SECONDS = 30;
    private CountDownTimer countDownTimer;

    /**
     * Together with countryCode, this builds the SharedPrefUtils key that tracks whether an OTP is
     * pending for this number.
     */
    private String mobileNumber;
    private String countryCode;

    public static AskOTPFragment newInstance(String countryCode, String isdCode, String mobileNumber) {
        AskOTPFragment fragment = new AskOTPFragment();
        Bundle args = new Bundle();
        args.putString("countryCode", countryCode);
        args.putString("isdCode", isdCode);
        args.putString("mobileNumber", mobileNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            countryCode = getArguments().getString("countryCode");
            mobileNumber = getArguments().getString("mobileNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ask_otp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The retriever task only arms Play services. The message itself arrives through the
        // receiver registered a few lines below.
        startListeningSMSThroughGMSPlayService();

        initViews(view);
        registerSMSReceivers();

        if (SharedPrefUtils.isOtpSent(SharedPrefUtils.getOTPStatusKey(countryCode, mobileNumber))) {
            showLongToast("Please wait for the OTP");
            // Cancel first, because startTimerToResendOtp drops the old timer reference without
            // cancelling it, and two timers would otherwise update the same views.
            stopTimerToResendOtp();
            startTimerToResendOtp();
        }
    }

    /**
     * Shows an error under the OTP field and moves focus there. The TextWatcher clears the error
     * as soon as the user edits the text.
     */
    public void setErrorMessage(String errorMessage) {
        tilOtp.setErrorEnabled(true);
        tilOtp.setError(errorMessage);
        etOtp.requestFocus();
    }

    private void initViews(View view) {
        AppUtils.hideKeyboardOnLoadingScreen(getBaseActivity());
        tvResend = (TextView)view.findViewById(R.id.tvResend);
        etOtp = (EditText)view.findViewById(R.id.etOtp);
        tvSubTitle = (TextView)view.findViewById(R.id.tvSubTitle);
        if (getArguments() != null) {
            String isdCode = getArguments().getString("isdCode");
            String mobileNumber = getArguments().getString("mobileNumber");
            tvSubTitle.setText("Sit back and Relax while we verify your phone number " + isdCode + " " + mobileNumber);
        }
        tilOtp = (TextInputLayout)view.findViewById(R.id.tilOtp);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        // Returning false leaves the Done action unconsumed, so the keyboard's default handling
        // still runs after submitting.
        etOtp.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitOTPMobile();
            }
            return false;
        });

        etOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilOtp.setErrorEnabled(false);
                tilOtp.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        view.findViewById(R.id.tvNext).setOnClickListener(v -> {
            submitOTPMobile();
        });

    }

    /**
     * Shared by the Next button, the Done key and the SMS auto-fill path. A blank field makes the
     * validator show "Please fill OTP", and the listener is not called.
     */
    public void submitOTPMobile() {
        String otp = etOtp.getText().toString().trim();
        AppUtils.hideKeyboardOnLeavingScreen(getBaseActivity(), etOtp);
        FormValidatorBuilder formValidatorBuilder = FormValidatorBuilder
                .buildAppFormValidator(getBaseActivity());
        if (formValidatorBuilder.isNotBlank(etOtp, "Please fill OTP", tilOtp)) {
            authListener.onOTPReceived(otp);
        }
    }

    private BroadcastReceiver broadcastReceiver;
    private boolean bReceiversRegistered = false;
    /**
     * Builds a fresh receiver for SMS_RETRIEVED_ACTION and records that one is registered, so
     * unregisterSMSReceivers knows whether there is anything to release.
     */
    private void registerSMSReceivers() {
        // Releases any earlier receiver first, so repeated calls never leave two receivers
        // delivering the same code.
        unregisterSMSReceivers();
        IntentFilter intentFilter = new IntentFilter();
        bReceiversRegistered = true;

        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (intent.getAction() == null)
                        return;

                    switch (intent.getAction()) {
                        case SmsRetriever.SMS_RETRIEVED_ACTION:
                            Bundle extras = intent.getExtras();
                            if (extras == null)
                                return;
                            Status status = null;
                            if (extras != null) {
                                status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                            }

                            if (status == null) {
                                return;
                            }

                            // Only a SUCCESS status is handled. Other codes, such as a retriever
                            // timeout, fall through and are ignored.
                            switch (status.getStatusCode()) {
                                case CommonStatusCodes.SUCCESS:

                                    String otpLikeTextMessage = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                                    // If no code is found, code is null and the message is ignored;
                                    // otherwise the code is filled in and submitted.
                                    final String code =AppUtils.findCodeInSMSNewApproach(otpLikeTextMessage);
                                    if(code!=null)
                                        autoFillCode(code);
                                    break;
                            }
                            break;
                    }
                }
            }
        };
        // Passing SmsRetriever.SEND_PERMISSION means only broadcasters holding that permission can
        // deliver to this receiver.
        getActivity().registerReceiver(broadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    /**
     * Unregisters only if the flag says a receiver is active, then clears both the flag and the
     * reference. A second call is therefore a no-op.
     */
    private void unregisterSMSReceivers() {
        if (bReceiversRegistered) {
            if (broadcastReceiver != null) {
                getBaseActivity().unregisterReceiver(broadcastReceiver);
                bReceiversRegistered = false;
                broadcastReceiver = null;
            }
        }
    }

    /**
     * Success and failure are only logged. No retry is made, so a failure simply leaves manual
     * entry as the path forward.
     */
    private void startListeningSMSThroughGMSPlayService() {

        SmsRetrieverClient client = SmsRetriever.getClient(getActivity());

        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("SmsRetriever", "onSuccess");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                Log.d("SmsRetriever", "onFailure");
            }
        });
    }

    /**
     * Clears the pending-OTP flag for this number before submitting, so re-entering the screen
     * does not restart the wait countdown for a code already used.
     */
    private void autoFillCode(String code) {
        etOtp.setText(code); // setText
        etOtp.setSelection(code.length());
        SharedPrefUtils.otpSentOnce(false, SharedPrefUtils.getOTPStatusKey(countryCode, mobileNumber));
        submitOTPMobile();
    }

    /**
     * Counts down 30 seconds in one-second ticks. Each tick shows the seconds left, keeps the link
     * disabled and fills the bar. onFinish turns the text into an underlined, clickable "Resend
     * OTP".
     */
    public void startTimerToResendOtp() {
        countDownTimer = null;
        countDownTimer =  new CountDownTimer((long)TIMER_WILL_STOP_IN_SECONDS*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);

                tvResend.setTextColor(getResources().getColor(R.color.text_secondary));
                tvResend.setText("Resend OTP in " + seconds + " sec.");
                tvResend.setOnClickListener(null);

                // Share of time elapsed as a percentage. For example, with 20 seconds left, (30 -
                // 20) * 100 / 30 = 33.
                int progress = (TIMER_WILL_STOP_IN_SECONDS - seconds) * 100 / (TIMER_WILL_STOP_IN_SECONDS);

                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
                progressBar.setProgress(progress);
            }

            public void onFinish() {
                SpannableString content = new SpannableString("Resend OTP");
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                tvResend.setText(content);
                tvResend.setTextColor(getResources().getColor(R.color.link_color));
                // The handler removes itself after one click, so repeated taps cannot request
                // several SMS. The link becomes clickable again only when a new countdown
                // finishes.
                tvResend.setOnClickListener(view -> {
                    SharedPrefUtils.otpSentOnce(false, SharedPrefUtils.getOTPStatusKey(countryCode, mobileNumber));
                    authListener.resendOTPSms();
                    tvResend.setOnClickListener(null);
                });
            }
        }.start();
    }

    public void stopTimerToResendOtp() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Releases the broadcast receiver and the countdown so neither calls back into a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSMSReceivers();
        stopTimerToResendOtp();
    }
}
