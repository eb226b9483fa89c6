/*
 * Pre-fills the ISD code and number from the profile held by the application, lets the user change
 * the code through the country picker and sends the pair through AuthManager.updateProfile. The
 * fields isdCode and currentMobile carry state between onCreate, onActivityResult and
 * saveMobileNumber. isdCode is what will be sent, and currentMobile is the number as it was on
 * opening, used to detect a save that changes nothing. The progress dialog shown before the
 * request is hidden by each of the three callbacks, and only a successful reply ends the screen.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.controller.PickCountryActivity;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Changes the user's mobile number: ISD code (picked with PickCountryActivity) and number. The
 * number is saved on the server as the profile's "isd" and "mobile"; the updated profile is
 * stored and the screen returns RESULT_OK, so the caller can send a new OTP. Back returns
 * RESULT_CANCELED.
 */
public class EditMobileNumber extends BaseActivity implements OnAPIResponseListener {

    /**
     * Request code that onActivityResult matches to pick out the picker's result.
     */
    private static final int PICK_COUNTRY = 3;
    /**
     * Used when the profile has no usable ISD code.
     */
    private static final String DEFAULT_ISD = "+91";

    private TextView tvIsdCode;
    private EditText etMobileNo;
    private TextInputLayout tiMobile;
    private String isdCode = DEFAULT_ISD;
    /**
     * The number as loaded, without its ISD prefix; stays empty when the profile has none.
     */
    private String currentMobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mobile_number);
        tvIsdCode = findViewById(R.id.tvIsdCode);
        etMobileNo = findViewById(R.id.etMobileNo);
        tiMobile = findViewById(R.id.tiMobile);
        Button btnSave = findViewById(R.id.btnSave);
        setupToolbar();

        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (profile != null) {
            // An empty code and the literal text "null" both count as missing.
            if (!TextUtils.isEmpty(profile.getIsdCode()) && !profile.getIsdCode().equalsIgnoreCase("null")) {
                isdCode = profile.getIsdCode();
            }
            String mobile = profile.getMobileNumber();
            if (!TextUtils.isEmpty(mobile) && !mobile.equalsIgnoreCase("null")) {
                // the stored number may carry the ISD code in front
                currentMobile = mobile.startsWith(isdCode) ? mobile.substring(isdCode.length()) : mobile;
            }
        }
        tvIsdCode.setText(isdCode);
        tvIsdCode.setOnClickListener(this::onIsdClick);
        etMobileNo.setText(currentMobile);
        // Puts the cursor at the end of the pre-filled number.
        etMobileNo.setSelection(currentMobile.length());
        btnSave.setOnClickListener(v -> saveMobileNumber());
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Mobile Number");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Opens the country list to choose the ISD code.
     */
    public void onIsdClick(View view) {
        // No extras are passed; the picked country comes back to onActivityResult under
        // PICK_COUNTRY.
        openActivityForResult(PickCountryActivity.class, null, PICK_COUNTRY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the current code as it is.
        if (requestCode == PICK_COUNTRY && resultCode == RESULT_OK && data != null) {
            CountryDetails country = (CountryDetails) data.getSerializableExtra("selected_country");
            if (country != null) {
                // Only the shown code changes here; nothing is saved until Save is pressed.
                isdCode = country.getCountryDialCode();
                tvIsdCode.setText(isdCode);
            }
        }
    }

    /**
     * Leading zeros are dropped before the number is checked, as on the sign-in screen. An
     * unchanged number is not sent again.
     */
    private void saveMobileNumber() {
        String mobile = etMobileNo.getText().toString().trim();
        // Stops at one character, so an input of only zeros keeps a single 0: "00" becomes "0" and
        // "0098" becomes "98".
        while (mobile.length() > 1 && mobile.charAt(0) == '0') {
            mobile = mobile.substring(1);
        }
        // The stripped number is written back to the field because the validator reads the field,
        // not this local string.
        etMobileNo.setText(mobile);
        etMobileNo.setSelection(mobile.length());
        if (!FormValidatorBuilder.buildAppFormValidator(this).isMobileNumberValid(etMobileNo, tiMobile)) {
            return;
        }
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        String savedIsd = profile != null ? profile.getIsdCode() : null;
        // The check compares against the profile's stored code, not the default. A profile with no
        // code saved never counts as unchanged, even when the number is the same.
        if (mobile.equals(currentMobile) && isdCode.equals(savedIsd)) {
            showShortToast("No changes to save");
            return;
        }
        // The server gets the code and the number as separate fields, the number without its
        // prefix.
        Map<String, String> params = new HashMap<>();
        params.put("isd", isdCode);
        params.put("mobile", mobile);
        showProgressDialog();
        // The reply comes back to onAPIResponse, which does not check this tag.
        new AuthManager(new AuthParser(), this).updateProfile("UPDATE_USER_PROFILE_TAG", params,
                QuavodorApplication.getInstance().getLoggedInUserId());
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            if (profile != null) {
                // This AuthManager has no parser or listener; it is used only to store the profile
                // object the application holds.
                new AuthManager().updateUserProfile(profile);
            }
            showShortToast("Mobile number updated");
            // RESULT_OK carries no data, so the caller learns of the change only from the result
            // code.
            setResult(RESULT_OK);
            finish();
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // On a failure the progress dialog is hidden and the screen stays open, so the user can
        // try again.
        hideProgressDialog();
        showLongToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        hideProgressDialog();
        showLongToast(jsonException.getMessage());
    }
}
