package com.quavodor.modules.app_init_auth.controller;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.RequestTagConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.AUTH_TYPE;
import com.quavodor.modules.app_init_auth.controller.fragments.AskMobileFragment;
import com.quavodor.modules.app_init_auth.controller.fragments.AskOTPFragment;
import com.quavodor.modules.app_init_auth.controller.fragments.AuthFragment;
import com.quavodor.modules.app_init_auth.controller.fragments.DropCallFragment;
import com.quavodor.modules.app_init_auth.controller.fragments.GetStartedFragment;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AppSignatureHelper;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.singular.sdk.Singular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Sign-in hub. It starts on GetStartedFragment (sign-up, or the login choices), then registers or
 * logs the user in with a mobile number and an OTP:
 * AskMobileFragment -> DropCallFragment (shown while the OTP is sent, with a 45 s fallback) ->
 * AskOTPFragment -> AuthManager.doRegisterOrLogin, which creates the account or logs into the
 * existing one. After the profile is fetched, a caller that asked for a result (the launch screen,
 * flow_type 1, the default) gets RESULT_OK; flow_type 0 navigates on from here.
 */
public class AuthenticationActivity extends BaseActivity implements AuthFragment.AuthListener, OnAPIResponseListener {

    private static final String TAG_SEND_OTP = "SEND_AUTH_OTP";
    private static final String TAG_REGISTER_OR_LOGIN = "DO_REGISTER_OR_LOGIN";
    private static final String TAG_USER_PROFILE = "USER_PROFILE_TAG";
    private static final String BACK_STACK_DROP_CALL = "drop_call";

    private int navigationFlow = AppNavigationManager.NAVIGATION_FLOW.RETURN_RESULT;

    private CountryDetails selectedCountry;
    private String countryCode;
    private String countryDialCode;
    private String mobileNumber;
    /**
     * App hash for the SMS Retriever, sent with each OTP request; null when it cannot be computed.
     */
    private String smsToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        makeStatusBarDim();

        String passedEmail = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            navigationFlow = extras.getInt(AppNavigationManager.NAVIGATION_FLOW.TYPE, AppNavigationManager.NAVIGATION_FLOW.RETURN_RESULT);
            passedEmail = extras.getString("email");
        }

        ArrayList<String> appSignatures = new AppSignatureHelper(this).getAppSignatures();
        if (!appSignatures.isEmpty()) {
            smsToken = appSignatures.get(0);
        }

        if (savedInstanceState == null) {
            showFragment(GetStartedFragment.newInstance(), null);
            // An account that already exists for this email logs in with its password.
            if (!TextUtils.isEmpty(passedEmail)) {
                Bundle bundle = new Bundle();
                bundle.putString("email", passedEmail);
                bundle.putBoolean("showBackNavigation", true);
                openActivity(LoginActivity.class, bundle);
            }
        } else {
            countryCode = savedInstanceState.getString("country_code");
            countryDialCode = savedInstanceState.getString("country_dial_code");
            mobileNumber = savedInstanceState.getString("mobile_number");
            // Restored fragments lose their listener.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AuthFragment) {
                    ((AuthFragment) fragment).setAuthListener(this);
                }
            }
        }
        sendScreenView("Authentication Screen");
    }

    private void showFragment(AuthFragment fragment, String backStackName) {
        fragment.setAuthListener(this);
        if (backStackName == null && getSupportFragmentManager().findFragmentById(R.id.authFragmentContainer) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.authFragmentContainer, fragment)
                    .commitNow();
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.authFragmentContainer, fragment)
                .addToBackStack(backStackName)
                .commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("country_code", countryCode);
        outState.putString("country_dial_code", countryDialCode);
        outState.putString("mobile_number", mobileNumber);
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.authFragmentContainer);
    }

    /**
     * Takes the waiting screen off the back stack, which shows the mobile number screen again.
     */
    private void removeDropCallScreen() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (getCurrentFragment() instanceof DropCallFragment && !fragmentManager.isStateSaved()) {
            fragmentManager.popBackStackImmediate(BACK_STACK_DROP_CALL, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void showAskOtpScreen(boolean startResendTimer) {
        removeDropCallScreen();
        AskOTPFragment askOTPFragment = AskOTPFragment.newInstance(countryCode,
                countryDialCode, mobileNumber);
        showFragment(askOTPFragment, null);
        if (startResendTimer && askOTPFragment.getView() != null) {
            askOTPFragment.stopTimerToResendOtp();
            askOTPFragment.startTimerToResendOtp();
        }
    }

    private String getOtpStatusKey() {
        return SharedPrefUtils.getOTPStatusKey(countryCode, mobileNumber);
    }

    private void sendOtp() {
        showProgressDialog();
        new AuthManager(new AuthParser(), this).sendAuthenticationOTP(TAG_SEND_OTP,
                countryDialCode, mobileNumber, smsToken);
    }

    /*************************** AuthListener *****************************/

    @Override
    public void onGetStarted() {
        showFragment(AskMobileFragment.newInstance(), null);
    }

    @Override
    public void onMobileNumberFilled(CountryDetails selectedCountry, String mobile) {
        this.selectedCountry = selectedCountry;
        this.countryCode = selectedCountry.getCountryCode();
        this.countryDialCode = selectedCountry.getCountryDialCode();
        this.mobileNumber = mobile;
        // An OTP already sent to this number and not yet used is not sent again.
        if (SharedPrefUtils.isOtpSent(getOtpStatusKey())) {
            showAskOtpScreen(false);
            return;
        }
        showFragment(DropCallFragment.newInstance(selectedCountry.getCountryDialCode(), mobile), BACK_STACK_DROP_CALL);
        sendOtp();
    }

    /**
     * The OTP request did not come back within the waiting time: the OTP screen opens so the user
     * can type a code that arrives late or ask for a new one.
     */
    @Override
    public void onDropCallVerificationTimeOut() {
        if (getCurrentFragment() instanceof DropCallFragment) {
            hideProgressDialog();
            showAskOtpScreen(true);
        }
    }

    @Override
    public void resendOTPSms() {
        sendOtp();
    }

    @Override
    public void onOTPReceived(String otp) {
        Map<String, String> params = new HashMap<>();
        params.put("isd", countryDialCode);
        params.put("mobile", mobileNumber);
        params.put("otp", otp);
        params.put("verificationType", String.valueOf(AuthManager.VERIFICATION_TYPE.OTP));
        params.put("login", "1");
        params.put("networkType", AppUtils.getAvailableNetworkType(this));
        showProgressDialog();
        new AuthManager(new AuthParser(), this).doRegisterOrLogin(TAG_REGISTER_OR_LOGIN, params);
    }

    /*************************** API responses *****************************/

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        if (data == null || !data.isSucceeded()) {
            onRequestFailed(data, tag);
            return;
        }
        switch (tag) {
            case TAG_SEND_OTP:
                SharedPrefUtils.otpSentOnce(true, getOtpStatusKey());
                showLongToast("OTP sent to your mobile number");
                Fragment current = getCurrentFragment();
                if (current instanceof AskOTPFragment) {
                    ((AskOTPFragment) current).stopTimerToResendOtp();
                    ((AskOTPFragment) current).startTimerToResendOtp();
                } else {
                    showAskOtpScreen(false);
                }
                break;
            case TAG_REGISTER_OR_LOGIN:
                onRegisteredOrLoggedIn((NewProfileData) data);
                break;
            case TAG_USER_PROFILE:
                finishAuthentication();
                break;
        }
    }

    private void onRegisteredOrLoggedIn(NewProfileData response) {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData == null || !new AuthManager().isUserLoggedIn()) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        SharedPrefUtils.otpSentOnce(false, getOtpStatusKey());
        boolean isSignUp = response.getLoginType() == AUTH_TYPE.REGISTER;
        SharedPrefUtils.setNavigationFlow(isSignUp ? AppNavigationManager.APP_NAVIGATION_FLOW.SIGN_UP
                : AppNavigationManager.APP_NAVIGATION_FLOW.LOGIN);
        if (isSignUp) {
            new AuthManager(new AuthParser(), this).activateFreeTrial(RequestTagConstants.ACTIVATE_FREE_TRIAL,
                    QuavodorApplication.getInstance().getLoginCookieValue());
        }

        Singular.setCustomUserId("" + profileData.getUserId());
        Bundle bundle = new Bundle();
        bundle.putString("method", "Mobile OTP");
        sendFireBaseAnalyticsEvent(isSignUp ? "sign_up" : "login", bundle);
        Singular.event(isSignUp ? "sign_up" : "login");
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("UserId", profileData.getUserId());
        String referrer = SharedPrefUtils.getReferrerString(this);
        if (!TextUtils.isEmpty(referrer)) {
            eventData.put("Install Referrer", referrer);
        }
        AppUtils.trackWebEngageEvent(isSignUp ? "Sign_Up" : "Login", eventData);

        // The register-or-login answer carries only the ids, board and grade; the rest of the
        // profile is fetched before moving on.
        showProgressDialog();
        new AuthManager(new AuthParser(), this).getUserProfileData(TAG_USER_PROFILE, profileData.getUserId());
    }

    private void onRequestFailed(AppData data, String tag) {
        switch (tag) {
            case TAG_SEND_OTP:
                removeDropCallScreen();
                handleCommonErrors(data);
                break;
            case TAG_REGISTER_OR_LOGIN:
                Fragment current = getCurrentFragment();
                if (data != null && current instanceof AskOTPFragment && !TextUtils.isEmpty(data.getErrorMessage())) {
                    ((AskOTPFragment) current).setErrorMessage(data.getErrorMessage());
                } else {
                    handleCommonErrors(data);
                }
                break;
            case TAG_USER_PROFILE:
                handleCommonErrors(data);
                // The user is logged in already; the profile is fetched again after sign-in.
                if (new AuthManager().isUserLoggedIn()) {
                    finishAuthentication();
                }
                break;
            default:
                handleCommonErrors(data);
        }
    }

    private void finishAuthentication() {
        if (isFinishing()) {
            return;
        }
        if (navigationFlow == AppNavigationManager.NAVIGATION_FLOW.RETURN_RESULT) {
            setResult(RESULT_OK);
            finish();
        } else {
            new AppNavigationManager().navigate(this, QuavodorApplication.getInstance().getNewProfileData());
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showLongToast(message);
        if (TAG_SEND_OTP.equals(tag)) {
            removeDropCallScreen();
        } else if (TAG_USER_PROFILE.equals(tag) && new AuthManager().isUserLoggedIn()) {
            finishAuthentication();
        }
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String tag) {
        hideProgressDialog();
        showLongToast(jsonException.getMessage());
        if (TAG_SEND_OTP.equals(tag)) {
            removeDropCallScreen();
        } else if (TAG_USER_PROFILE.equals(tag) && new AuthManager().isUserLoggedIn()) {
            finishAuthentication();
        }
    }
}
