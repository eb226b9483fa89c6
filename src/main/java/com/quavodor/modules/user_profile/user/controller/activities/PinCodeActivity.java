/*
 * Asks the user for a six-character pin code, checks its length locally, asks the server whether
 * it is a valid area code and, if so, saves it to the profile and finishes with RESULT_OK. Both
 * server calls report back through the single onAPIResponse callback and are told apart by tag. A
 * "validate_pincode" answer of true starts savePinCodeOnServer, and its "UPDATE_USER_PROFILE_TAG"
 * answer copies the code into the shared NewProfileData and closes the screen. The keyboard's Done
 * action and savePinCode both enter this path, while the back key is ignored.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PinCodeActivity extends BaseActivity implements OnAPIResponseListener{

    EditText etPinCode;
    TextInputLayout tilPinCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that BaseActivity's setup already sees this value.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pincode);

        etPinCode = (EditText) findViewById(R.id.etPinCode);
        tilPinCode = (TextInputLayout) findViewById(R.id.tilPinCode);

        initToolbar();

        makeStatusBarDim();

        etPinCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // No view is involved when the request comes from the keyboard, so null is
                    // passed; savePinCode never reads its argument.
                    savePinCode(null);
                }
                // Returning false leaves the Done action unconsumed, so the input method still
                // does its default handling.
                return false;
            }
        });

        etPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the error shown by a previous failed check, so a stale message
                // does not stay under the new text.
                tilPinCode.setErrorEnabled(false);
                tilPinCode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sendScreenView("Ask Pin Code Screen");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("Pin Code");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
    }

    /**
     * Takes a View so it can act as a click handler. The analytics event below is sent whether or
     * not the local check passes.
     */
    public void savePinCode(View view){

        AppUtils.hideKeyboardOnLeavingScreen(PinCodeActivity.this, etPinCode);

        String pinCode = etPinCode.getText().toString().trim();

        if (isPinCodeValid(pinCode)) {
            showProgressDialog();
            // The reply comes back to onAPIResponse with the "validate_pincode" tag, and that
            // callback hides the progress dialog shown above.
            new AuthManager(new AuthParser(), this).validatePinCode("validate_pincode", pinCode);
        }

        sendGAEvents("SignUp","Click","Save Pin Code");
    }

    /**
     * Only the length of the trimmed text is checked, and the error is shown on the layout as a
     * side effect. For example, "56001" gets "Pin code must be 6 digits long" and an empty field
     * gets "Enter pin code".
     */
    private boolean isPinCodeValid(String pinCode) {

        if (!TextUtils.isEmpty(pinCode) && pinCode.length() == 6) {
            return true;
        } else {
            if (TextUtils.isEmpty(pinCode) )
                tilPinCode.setError("Enter pin code");
            else
                tilPinCode.setError("Pin code must be 6 digits long");
        }

        return false;
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {

        // Hidden on every reply, because both requests in the chain show the dialog before they
        // are sent.
        hideProgressDialog();

        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "validate_pincode":
                    if (null != appData.getData()) {
                        // For this tag the payload is expected to be a Boolean; false keeps the
                        // user here with an error and focus back in the field.
                        boolean isValidPinCode = (boolean) appData.getData();
                        if (isValidPinCode) {
                            savePinCodeOnServer();
                        } else {
                            tilPinCode.setError("Invalid area pin code");
                            etPinCode.requestFocus();
                        }
                    }
                    break;

                case "UPDATE_USER_PROFILE_TAG":
                    NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                    // Reads the field again instead of a saved copy, so the locally stored code is
                    // whatever the field holds when the server replies.
                    profileData.setPinCode(etPinCode.getText().toString().trim());
                    new AuthManager().updateUserProfile(profileData);
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        } else {
            // A null reply or a failed one goes to BaseActivity's shared error handling, which is
            // also used for unknown tags.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing here, so the screen is not left through back navigation.
        return;
    }

    private void savePinCodeOnServer() {
        Map<String, String> profileData = new HashMap<>();
        // Sends only the "pincode" key for the logged-in user. The reply arrives as
        // "UPDATE_USER_PROFILE_TAG".
        profileData.put("pincode", etPinCode.getText().toString().trim());
        showProgressDialog();
        new AuthManager(new AuthParser(), this).updateProfile("UPDATE_USER_PROFILE_TAG",
                profileData, QuavodorApplication.getInstance().getLoggedInUserId());
    }

    @Override
    public void onInternalServerError(String resultMessage, String tag) {
        hideProgressDialog();
        showLongToast(resultMessage);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }
}
