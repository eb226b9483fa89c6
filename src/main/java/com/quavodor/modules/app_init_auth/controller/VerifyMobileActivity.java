/*
 * Verifies the user's mobile number with an OTP. On creation it takes an app signature as the SMS
 * token, starts the SMS Retriever and shows the number from the shared NewProfileData. It then
 * either sends an OTP through AuthManager or, when SharedPrefUtils already records a send for that
 * number, only starts the resend countdown. A code can be typed or can arrive through the
 * retriever or SMS_RECEIVED broadcasts, and every path ends in verifyMobile. Results come back to
 * onAPIResponse keyed by SEND_AUTH_OTP or VERIFY_OTP; a verified number updates the profile,
 * clears the sent flag and hands off to AppNavigationManager, and onDestroy releases the receivers
 * and the timer.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.UserPermission;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AppSignatureHelper;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.user.controller.activities.EditMobileNumber;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.singular.sdk.Singular;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class VerifyMobileActivity extends BaseActivity implements BaseActivity.PermissionListener, OnAPIResponseListener {

    EditText etOtp;
    TextInputLayout tilOtp;
    TextView tvResend, tvMobile;
    /**
     * One receiver object serves both the SMS_RECEIVED filter and the SMS Retriever filter, and
     * bReceiversRegistered guards the single unregister call.
     */
    private BroadcastReceiver broadcastReceiver;
    private boolean bReceiversRegistered = false;
    private CountDownTimer countDownTimer;
    /**
     * Length of the countdown before Resend OTP becomes clickable; it also scales the progress
     * bar.
     */
    private final int TIMER_WILL_STOP_IN_SECONDS = 30;
    private ProgressBar progressBar;
    final int EDIT_MOBILE_NUMBER_REQUEST_CODE = 100;
    /**
     * First app signature hash, passed with each OTP request; it stays null when no signature is
     * returned.
     */
    String smsToken = null;
    /**
     * Holds the parsed national number and forms part of the OTP-sent flag key. It keeps "NA" when
     * the number is missing or cannot be parsed, so all such cases share one key.
     */
    String mobileNumber = "NA";
    private final String SMS_RECEIVED_ACTION_BROADCAST_TAG = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        // Only the first signature is used; with an empty or null list, smsToken stays null and is
        // still passed to sendAuthenticationOTP.
        ArrayList<String> appSignatures = new AppSignatureHelper(this).getAppSignatures();
        if (appSignatures != null && !appSignatures.isEmpty()) {
            smsToken = appSignatures.get(0);
        }
        startListeningSMSThroughGMSPlayService();
        initUI();
        initMobileNumber();
        initToolbar();
        makeStatusBarDim();
        // initMobileNumber must run before this line because it sets mobileNumber, which forms the
        // key with region IN. If a send is already recorded for this number, the screen only
        // restarts the countdown and does not send again.
        if (SharedPrefUtils.isOtpSent(SharedPrefUtils.getOTPStatusKey("IN", mobileNumber))) {
            showLongToast("Please wait for the OTP");
            stopTimerToAutoRedirectOnOTPScreen();
            startTimerToAutoRedirectOnOTPScreen();
        } else {
            sendSms();
        }
        registerSMSReceivers();
        // Pressing Done on the keyboard submits the OTP; returning false lets the default editor
        // action run as well.
        etOtp.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                verifyMobile(null);
            }
            return false;
        });
        sendScreenView("Verify Mobile Number OTP Screen");
    }

    private void initUI() {

        setContentView(R.layout.activity_verify_mobile);
        etOtp = (EditText) findViewById(R.id.etOtp);
        tvResend = (TextView) findViewById(R.id.tvResend);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        tilOtp = (TextInputLayout) findViewById(R.id.tilOtp);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        AppUtils.hideKeyboardOnLoadingScreen(this);
    }

    private void startListeningSMSThroughGMSPlayService() {

        // Starting the retriever is independent of the broadcast registration, and its success or
        // failure is only logged, so a failure leaves typing and the SMS_RECEIVED path available.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
                MLog.d("SmsRetriever", "onSuccess");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failed to start retriever, inspect Exception for more details
                e.printStackTrace();
                MLog.d("SmsRetriever", "onFailure");
            }
        });
    }

    /**
     * Parses the stored number with region IN and keeps only its national part, so the country
     * code is dropped. A null number, a parse failure or a result that is not all digits shows Add
     * Mobile and leaves the field unchanged. A missing ISD code is displayed as +91 but is not
     * written back to the profile.
     */
    private void initMobileNumber() {

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        String isdCode = newProfileData.getIsdCode();
        if(isdCode == null){
            isdCode="+91";
        }
        if (newProfileData.getMobileNumber() == null) {
            tvMobile.setText("Add Mobile");
            return;
        }

        // This local shadows the field, and the field is assigned only after the parsed value
        // passes the digit check.
        String mobileNumber;

        try {

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            PhoneNumber number = phoneUtil.parse(newProfileData.getMobileNumber(), "IN");
            mobileNumber = number.getNationalNumber() + "";

        } catch (NumberParseException e) {

            mobileNumber = null;
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(mobileNumber) || !TextUtils.isDigitsOnly(mobileNumber)) {

            tvMobile.setText("Add Mobile");
            return;
        } else {
            this.mobileNumber = mobileNumber;
        }
        tvMobile.setText(isdCode+"  "+mobileNumber);
    }

    /**
     * The edit screen opens for a result handled in onActivityResult; the WebEngage event is sent
     * only in the sign-up flow, whether or not the user saves.
     */
    public void editMobile(View view) {

        openActivityForResult(EditMobileNumber.class, null, EDIT_MOBILE_NUMBER_REQUEST_CODE);
        if(SharedPrefUtils.isItSignUpFlow()){
            AppUtils.trackWebEngageEvent("Number_Edit_Signup", new HashMap<>());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a saved edit, the old OTP is cleared, the new number is reloaded and a fresh OTP
        // is sent; a cancelled edit changes nothing.
        if (requestCode == EDIT_MOBILE_NUMBER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            etOtp.setText("");
            initMobileNumber();
            sendSms();
        }
    }

    private void registerSMSReceivers() {

        IntentFilter intentFilter = new IntentFilter();
        // Set at registration time so that unregisterSMSReceivers releases the receiver in
        // onDestroy.
        bReceiversRegistered = true;
        intentFilter.addAction(SMS_RECEIVED_ACTION_BROADCAST_TAG);
        broadcastReceiver = new BroadcastReceiver() {

            final SmsManager sms = SmsManager.getDefault();

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent != null && intent.getAction() != null) {
                    switch (intent.getAction()) {
                        // Retriever broadcast: only a SUCCESS status is acted on and every other
                        // status is ignored; the code is taken from the message text by
                        // AppUtils.findCodeInSMSNewApproach.
                        case SmsRetriever.SMS_RETRIEVED_ACTION:

                            Bundle extras = intent.getExtras();
                            if (extras == null) {
                                return;
                            }

                            Status status = ((Status) extras.get(SmsRetriever.EXTRA_STATUS));
                            if (status == null) {
                                return;
                            }
                            switch (status.getStatusCode()) {

                                case CommonStatusCodes.SUCCESS:
                                    // Get SMS message contents
                                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                                    String code = AppUtils.findCodeInSMSNewApproach(message);
                                    if (code != null) {
                                        autoFillCode(code);
                                    }
                                    break;
                            }
                            break;
                        // Plain SMS broadcast: any non-null value from AppUtils.parseSMS is
                        // treated as the code and submitted.
                        case SMS_RECEIVED_ACTION_BROADCAST_TAG:
                            String messageLowerCase = AppUtils.parseSMS(intent);
                            if (messageLowerCase != null) {
                                autoFillCode(messageLowerCase);
                            }
                    }
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
        // The same receiver is registered a second time; this filter requires the SmsRetriever
        // sender permission, so only a sender holding it can deliver retriever broadcasts.
        registerReceiver(broadcastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null);
    }

    private void unregisterSMSReceivers() {

        // One unregisterReceiver call removes the receiver from both filters, and clearing the
        // flag keeps a second call from unregistering again, which would throw.
        if (bReceiversRegistered && broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }

    /**
     * Moves the cursor to the end, then starts verification at once, so an auto-read code is
     * submitted without a tap.
     */
    private void autoFillCode(String code) {

        etOtp.setText(code);
        etOtp.setSelection(code.length());
        verifyMobile(null);
    }

    private void startTimerToAutoRedirectOnOTPScreen() {

        // The previous timer is only dropped here, not cancelled; every caller first runs
        // stopTimerToAutoRedirectOnOTPScreen, so two countdowns never tick at once.
        countDownTimer = null;
        countDownTimer = new CountDownTimer(TIMER_WILL_STOP_IN_SECONDS * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                tvResend.setTextColor(getResources().getColor(R.color.text_secondary));
                tvResend.setText("Resend OTP in " + seconds + " sec");
                // Cleared on every tick so Resend cannot be tapped while the countdown runs.
                tvResend.setOnClickListener(null);
                // Progress is the elapsed share of the countdown in integer math; for example, 20
                // seconds left gives (30-20)*100/30 = 33.
                int progress = (TIMER_WILL_STOP_IN_SECONDS-seconds)*100/TIMER_WILL_STOP_IN_SECONDS;
                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
                progressBar.setProgress(progress);
            }

            public void onFinish() {

                SpannableString content = new SpannableString("Resend OTP");
                // The span covers indices 0 to 10, the full length of "Resend OTP", so changing
                // that text requires changing the end index too.
                content.setSpan(new UnderlineSpan(), 0, 10, 0);
                tvResend.setText(content);
                tvResend.setTextColor(getResources().getColor(R.color.link_color));
                tvResend.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        sendSms();
                        sendGAEvents("Verify Mobile", "Click", "Resend OTP");
                    }
                });
                // Indeterminate mode replaces the filled bar once the wait is over.
                progressBar.setIndeterminate(true);
            }

        }.start();

    }

    @Override
    public void onDestroy() {

        // Receivers and the timer are released here so no broadcast or tick reaches the views of a
        // destroyed screen.
        super.onDestroy();
        unregisterSMSReceivers();
        stopTimerToAutoRedirectOnOTPScreen();
    }

    private void stopTimerToAutoRedirectOnOTPScreen() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Sends at once when READ_SMS is granted; otherwise it shows a rationale with request tag 8,
     * which the permission callbacks below match.
     */
    private void checkSmsPermission() {

        if (checkPermission(Manifest.permission.READ_SMS)) {

            sendSms();
        } else {

            UserPermission userPermission = new UserPermission();

            userPermission.setIcon(new IconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_smartphone).color(Color.WHITE));
            userPermission.setRequestMessage("To auto fill OTP allow Quavodor to read OTP SMS").setTitle("OTP");
            userPermission.setPermissionGrantListener(this).setManifestPermission(Manifest.permission.READ_SMS)
                    .setPermissionRequestTag(8);
            showPermissionReason(userPermission);
        }
    }

    /**
     * Uses getMobile10 from the profile, not the parsed field. When that value is null, nothing is
     * sent, no dialog appears and the countdown does not restart.
     */
    private void sendSms() {

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        String mobileNumber = newProfileData.getMobile10();

        if (mobileNumber != null) {

            showProgressDialog();
            AuthManager authManager = new AuthManager(new AuthParser(), this);
            authManager.sendAuthenticationOTP("SEND_AUTH_OTP", newProfileData.getIsdCode(), mobileNumber, smsToken);
            // Resend stays unclickable until the SEND_AUTH_OTP response restarts the timer.
            tvResend.setOnClickListener(null);
        }
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Verify Mobile Number");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
    }

    /**
     * Tag 8 is the READ_SMS request from checkSmsPermission; the OTP is sent whether permission is
     * granted or denied, and only a permanent denial calls openAppInfoActivity instead.
     */
    @Override
    public void permissionGranted(int permissionReqCode) {

        switch (permissionReqCode) {
            case 8:
                sendSms();
                break;
            default:
                break;
        }
    }

    @Override
    public void permissionDenied(int permissionReqCode) {

        switch (permissionReqCode) {
            case 8:
                sendSms();
                break;
            default:
                break;
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionReqCode) {

        switch (permissionReqCode) {
            case 8:
                openAppInfoActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Also called with null from the Done key and from auto-fill. Blank input shows its error on
     * tilOtp and sends nothing, and the entered code is trimmed before sending, so " 1234 " goes
     * out as 1234.
     */
    public void verifyMobile(View view) {

        AppUtils.hideKeyboardOnLeavingScreen(this, etOtp);

        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etOtp, "Please fill OTP", tilOtp)) {

            AuthManager authManager = new AuthManager(new AuthParser(), this);
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            showProgressDialog();
            authManager.verifyMobileOtp("VERIFY_OTP", newProfileData.getMobile10()+"", etOtp.getText().toString().trim());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again when the user returns from the edit screen, so this screen event is
        // logged again.
        WebEngage.get().analytics().screenNavigated("Otp_screen");
    }

    @Override
    public void onAPIResponse(AppData appData, String flagKey) {

        // Hidden first for every outcome; null data goes to the else branch and then to
        // handleCommonErrors.
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (flagKey) {
                case "SEND_AUTH_OTP":
                    // Records the send for this number so that a recreated screen waits instead of
                    // resending, then starts a fresh countdown.
                    SharedPrefUtils.otpSentOnce(true, SharedPrefUtils.getOTPStatusKey("IN", mobileNumber));
                    showLongToast("OTP sent to your mobile number");
                    stopTimerToAutoRedirectOnOTPScreen();
                    startTimerToAutoRedirectOnOTPScreen();
                    return;
                case "VERIFY_OTP":

                    // The VERIFY_OTP result is a boolean; true marks the number verified and moves
                    // on, while false leaves the user here with no message.
                    boolean block = (boolean) appData.getData();
                    if (block) {

                        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                        newProfileData.setIsMobileVerified(1);
                        AuthManager authManager = new AuthManager();
                        authManager.updateUserProfile(newProfileData);
                        if(SharedPrefUtils.isItSignUpFlow()) {
                            sendFireBaseAnalyticsEvent("Mobile_Verified");
                            Singular.event("Mobile_Verified");
                        }
                        AppNavigationManager appNavigationManager = new AppNavigationManager();
                        appNavigationManager.navigate(this,newProfileData);
                        // Cleared after navigation so that a later visit with this number sends a
                        // new OTP.
                        SharedPrefUtils.otpSentOnce(false, SharedPrefUtils.getOTPStatusKey("IN", mobileNumber));
                        Map<String, Object> attibMap = new HashMap<>();
                        attibMap.put("UserId", newProfileData.getUserId());
                        AppUtils.trackWebEngageEvent("Mobile Number Verified", attibMap);
                        QuavodorApplication.getInstance().initWebEngageUser();
                    }

                    return;
                default:
                    return;
            }
        } else {
            handleCommonErrors(appData);
            restartResendTimerAfterFailedSend(flagKey);
        }
    }

    /**
     * Only a failed send restarts the countdown, so Resend becomes clickable again after 30
     * seconds; a failed verify leaves the timer as it is.
     */
    private void restartResendTimerAfterFailedSend(String flagKey) {

        if ("SEND_AUTH_OTP".equals(flagKey)) {
            stopTimerToAutoRedirectOnOTPScreen();
            startTimerToAutoRedirectOnOTPScreen();
        }
    }

    @Override
    public void onInternalServerError(String message, String flagKey) {

        // Errors keep the user on this screen; a failed send restarts the resend countdown.
        hideProgressDialog();
        showLongToast(message);
        restartResendTimerAfterFailedSend(flagKey);
    }

    @Override
    public void onAPIParsingException(JSONException e, String flagKey) {

        hideProgressDialog();
        showLongToast(e.getMessage());
        restartResendTimerAfterFailedSend(flagKey);
    }
}
