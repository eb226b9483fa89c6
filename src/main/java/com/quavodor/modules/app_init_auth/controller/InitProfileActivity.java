/*
 * Shows a form for first name, last name and e-mail, filled from the NewProfileData held by
 * QuavodorApplication. When that profile exists, the server profile is also fetched; both requests
 * answer through onAPIResponse, told apart by their tag. If the fetched profile already has a
 * first name and an e-mail, AppNavigationManager moves on without showing the form; otherwise the
 * fields are filled again. Continue checks the first name and e-mail, sends the update and then
 * navigates from the updated profile. Each request opens a progress dialog, and every response
 * callback closes it first.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.webengage.sdk.android.WebEngage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Onboarding step for a profile without a first name or email, as after a mobile sign-up. The
 * values are saved to the server profile and navigation goes on from the updated profile.
 */
public class InitProfileActivity extends BaseActivity implements OnAPIResponseListener {

    private EditText etFirstName, etLastName, etEmail;
    private TextInputLayout tiFirstName, tiEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_profile);
        makeStatusBarDim();
        initViews();
        // Shows the locally known values at once; they are filled again when the server profile
        // arrives.
        fillKnownValues();
        // A password sign-up keeps only ids, board and grade locally: the name and e-mail it
        // sent are read back from the server profile before asking for them again.
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData != null) {
            showProgressDialog();
            new AuthManager(new AuthParser(), this).getUserProfileData("USER_PROFILE_TAG", profileData.getUserId());
        }
        AppUtils.hideKeyboardOnLoadingScreen(this);
        sendScreenView("Init Profile Screen");
    }

    private void initViews() {
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmail = findViewById(R.id.etEmail);
        tiFirstName = findViewById(R.id.tiFirstName);
        tiEmail = findViewById(R.id.tiEmail);
        // Done on the e-mail keyboard runs the same path as the continue button; returning false
        // leaves the event to the default handling.
        etEmail.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onContinue(null);
            }
            return false;
        });
        // onContinue ignores its view argument, which is why the editor action can pass null.
        findViewById(R.id.tvContinue).setOnClickListener(this::onContinue);
    }

    /**
     * Only non-empty values are written, so a blank value from the profile never clears text
     * already in a field.
     */
    private void fillKnownValues() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData == null) {
            return;
        }
        if (!TextUtils.isEmpty(profileData.getFirstName())) {
            etFirstName.setText(profileData.getFirstName());
        }
        if (!TextUtils.isEmpty(profileData.getLastName())) {
            etLastName.setText(profileData.getLastName());
        }
        if (!TextUtils.isEmpty(profileData.getEmail())) {
            etEmail.setText(profileData.getEmail());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent each time the activity starts, including when it comes back from the background.
        WebEngage.get().analytics().screenNavigated("Signup_Profile_Details");
    }

    public void onContinue(View view) {
        AppUtils.hideKeyboardOnLeavingScreen(this, etEmail);
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData == null) {
            // Without a profile there is no user id to send the update for.
            profileIsNull();
            return;
        }
        // && stops at the first failure, so the e-mail is checked, and its error shown, only once
        // the first name passes; the last name is optional and may be empty.
        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etFirstName, "Please enter first name", tiFirstName)
                && FormValidatorBuilder.buildAppFormValidator(this).isEmailIdValid(etEmail, tiEmail)) {
            Map<String, String> params = new HashMap<>();
            // Values are trimmed before sending; the same trimmed values are reused if the answer
            // leaves them out.
            params.put("first_name", etFirstName.getText().toString().trim());
            params.put("last_name", etLastName.getText().toString().trim());
            params.put("email", etEmail.getText().toString().trim());
            showProgressDialog();
            new AuthManager(new AuthParser(), this).updateProfile("UPDATE_USER_PROFILE_TAG", params, profileData.getUserId());
        }
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        // A failure for either request goes to handleCommonErrors and the user stays on the form.
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        switch (tag) {
            case "USER_PROFILE_TAG":
                // The result is read from the application's NewProfileData, not from the data
                // argument.
                NewProfileData fetched = QuavodorApplication.getInstance().getNewProfileData();
                // The form is skipped only when both are present; a profile with only a name fills
                // the form and waits for the user.
                if (!TextUtils.isEmpty(fetched.getFirstName()) && !TextUtils.isEmpty(fetched.getEmail())) {
                    new AppNavigationManager().navigate(this, fetched);
                } else {
                    fillKnownValues();
                }
                break;
            case "UPDATE_USER_PROFILE_TAG":
                NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                // The entered values are kept when the answer leaves them out, so navigation does
                // not return to this screen.
                if (TextUtils.isEmpty(profileData.getFirstName()) || TextUtils.isEmpty(profileData.getEmail())) {
                    profileData.setFirstName(etFirstName.getText().toString().trim());
                    profileData.setLastName(etLastName.getText().toString().trim());
                    profileData.setEmail(etEmail.getText().toString().trim());
                    // The patched profile is passed to updateUserProfile before navigation reads
                    // it.
                    new AuthManager().updateUserProfile(profileData);
                }
                // Runs in both cases, so a successful update always leaves this screen.
                new AppNavigationManager().navigate(this, profileData);
                break;
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // The message is shown and the form stays open so the user can try again.
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String tag) {
        hideProgressDialog();
        showLongToast(jsonException.getMessage());
    }
}
