/*
 * Signs a user in with a login id and password, then records analytics and routes them onward.
 * onCreate starts a country lookup, reads the launch extras and wires up the form. login validates
 * both fields and sends a "LOGIN" request, whose reply comes back to onAPIResponse with that tag.
 * On success the cached profile is updated and saved. handleLoginResponse then either returns
 * RESULT_OK to the caller or fetches the full profile under "USER_PROFILE_TAG", and that reply
 * hands the profile to AppNavigationManager. The country lookup only sets isCurrentCountryIndia,
 * which is read when the login reply is handled.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.model.data.CountryData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.singular.sdk.Singular;
import com.webengage.sdk.android.WebEngage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements OnAPIResponseListener {

    public static final String GRADE_MESSAGE = "App supports only grade VIII to XII";

    private EditText etLoginId;
    private EditText etPassword;
    private TextInputLayout tiLayoutLoginId;
    private TextInputLayout tiLayoutPassword;
    private TextView tvForgotPassword;

    /**
     * Read from the "flow_type" extra. With 1, a successful login returns a result to the caller;
     * with 0, it goes on to the profile fetch and navigation. Any other value leaves this screen
     * open after a successful login.
     */
    private int navigationFlow = 0;
    private boolean showBackNavigation = false;
    private String passedEmail = "";
    /**
     * Stays true until the country lookup replies with a two-letter code. At login its inverse is
     * stored as the profile's international-user flag.
     */
    private boolean isCurrentCountryIndia = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base onCreate runs.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        // Starts an asynchronous lookup. If login completes before it replies, the default of true
        // is used.
        initCountry();
        // Must run before initToolbar, which reads showBackNavigation.
        initNavigationFlow();
        setContentView(R.layout.activity_new_login);
        AppUtils.hideKeyboardOnLoadingScreen(this);
        initUi();
        initToolbar();
        makeStatusBarDim();
        if(getIntent().getExtras()!=null){
            // getString yields null when the key is absent. The isEmpty check below treats null
            // and empty the same, so the field is prefilled only with a real value.
            passedEmail = getIntent().getExtras().getString("email");
        }
        if(!TextUtils.isEmpty(passedEmail))
            etLoginId.setText(passedEmail);
    }

    private void initNavigationFlow() {
        if (getIntent().getExtras() != null) {
            navigationFlow = getIntent().getExtras().getInt("flow_type");
            showBackNavigation = getIntent().getExtras().getBoolean("showBackNavigation", false);
        }
    }

    /**
     * Click handler bound from the layout. It passes the current trimmed login id so
     * ForgotPasswordActivity can prefill it.
     */
    public void forgotPassword(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("email", etLoginId.getText().toString().trim());
        openActivity(ForgotPasswordActivity.class,bundle);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The back arrow appears only when the caller asked for it, and tapping it just finishes
        // this activity.
        if (showBackNavigation) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView tvSignUp = findViewById(R.id.buttonSignUp);
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(RegisterActivity.class);
            }
        });
    }

    public void initUi() {

        etLoginId = findViewById(R.id.etLoginId);
        etPassword = findViewById(R.id.etPassword);
        tiLayoutLoginId = findViewById(R.id.tiLayoutLoginId);
        tiLayoutPassword = findViewById(R.id.tiLayoutPassword);

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits as if the login button was tapped.
                // Returning false lets the keyboard's default Done handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login(null);
                }
                return false;
            }
        });

        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        SpannableString spanString = new SpannableString("Forgot password?");
        // Underlines characters 0 to 16, which covers the whole 16-character string "Forgot
        // password?".
        spanString.setSpan(new UnderlineSpan(), 0,16, 0);
        tvForgotPassword.setText(spanString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The checks are nested, so the password is checked only once the login id is non-blank. Both
     * values are trimmed before sending. The progress dialog stays up until onAPIResponse or an
     * error callback hides it.
     */
    public void login(View view) {

        AppUtils.hideKeyboardOnLeavingScreen(this, etPassword);
        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(
                etLoginId, "Email Id / PSID can not be blank", tiLayoutLoginId)) {

            if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(
                    etPassword, "Password can not be blank", tiLayoutPassword)) {

                String loginId = etLoginId.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                showProgressDialog();
                new AuthManager(new AuthParser(), this).doLogin("LOGIN", loginId, password);
            }
        }
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {

        hideProgressDialog();

        // A null or failed reply for either tag goes to handleCommonErrors.
        if (data != null && data.isSucceeded()) {

            switch (tag) {

                case "LOGIN":
                    NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                    // Prefixing an empty string turns the numeric user id into a String.
                    Singular.setCustomUserId("" + profileData.getUserId());
                    // The typed password and the country flag are copied into the cached profile
                    // before it is saved below.
                    profileData.setPassword(etPassword.getText().toString().trim());
                    profileData.setInternationalUser(!isCurrentCountryIndia);

                    // For grade ids below 11, the stream is fixed to 3 and an event named after
                    // the profile's stream name is sent. For example, a grade id of 9 takes this
                    // branch while 11 skips it.
                    if (profileData.getGradeId() < 11) {
                        profileData.setStream(3);

                        Singular.event(profileData.getStreamName() + "_Stream_Selected");
                        sendFireBaseAnalyticsEvent(profileData.getStreamName() + "_Stream_Selected");
                    }
                    // Persists the modified profile before any navigation happens.
                    new AuthManager().updateUserProfile(profileData);
                    Bundle bundle = new Bundle();
                    bundle.putString("method", "Normal Login");
                    sendFireBaseAnalyticsEvent("login", bundle);
                    Singular.event("login");
                    AppEventsLogger logger = AppEventsLogger.newLogger(this);
                    logger.logEvent("login");
                    handleLoginResponse();
                    break;

                // Only reached through the profile fetch started in navigateForLoggedInUser.
                case "USER_PROFILE_TAG":
                    profileData = QuavodorApplication.getInstance().getNewProfileData();
                    new AppNavigationManager().navigate(this, profileData);
                    break;
            }
        } else {
            handleCommonErrors(data);
        }
    }

    private void clearSession() {
        new AuthManager().updateAllProfileLoggedOut();
        new AuthManager(new AuthParser(), this).logout("LOGOUT");
    }

    private void handleLoginResponse() {

        // With flow 1, the caller gets RESULT_OK and this screen closes. With flow 0, the profile
        // fetch starts.
        if (navigationFlow == 1) {
            setResult(RESULT_OK);
            finish();
        } else if (navigationFlow == 0) {
            navigateForLoggedInUser();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Login");
    }

    private void navigateForLoggedInUser() {
        // Stores navigation flow 2, then starts the profile request. The "Login" tracking event is
        // sent right away rather than after that reply. It carries the user id, plus the install
        // referrer only when one was saved.
        SharedPrefUtils.setNavigationFlow(2);
        getProfileData();
        Map<String,Object> eventData = new HashMap<>();
        eventData.put("UserId",QuavodorApplication.getInstance().getLoggedInUserId());
        String data = SharedPrefUtils.getReferrerString(this);

        if(!TextUtils.isEmpty(data)){
            eventData.put("Install Referrer",data);
        }
        AppUtils.trackWebEngageEvent("Login", eventData);
    }

    private void getProfileData() {
        // The dialog is shown again here because onAPIResponse hid it on the login reply.
        showProgressDialog();
        new AuthManager(new AuthParser(), this).getUserProfileData("USER_PROFILE_TAG", QuavodorApplication.getInstance().getLoggedInUserId());
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Both error callbacks only hide the progress dialog and show the message, leaving the
        // form ready for another attempt.
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String tag) {
        hideProgressDialog();
        showLongToast(jsonException.getMessage());
    }

    private void initCountry() {
        // Uses its own anonymous listener, so the country reply never reaches this activity's
        // onAPIResponse, and its errors are ignored.
        new AuthManager(new AuthParser(), new OnAPIResponseListener() {

            @Override
            public void onAPIResponse(AppData data, String tag) {
                if (data != null && data.isSucceeded()) {
                    String currentCountry = ((CountryData) data).getCountryCode();
                    // Only a two-letter code changes the flag. "IN" in any case sets true, any
                    // other two-letter code sets false, and an empty or differently sized code
                    // keeps the current value.
                    if (!TextUtils.isEmpty(currentCountry) && currentCountry.length() == 2) {
                        if(currentCountry.equalsIgnoreCase("in")) {
                            isCurrentCountryIndia = true;
                        }else {
                            isCurrentCountryIndia = false;
                        }
                    }

                }
            }
            @Override
            public void onInternalServerError(String message, String tag) {
            }

            @Override
            public void onAPIParsingException(JSONException jsonException, String tag) {
            }
        }
        ).getCurrentCountryDetail("current_country_detail");
    }
}
